package cn.dorrerio.tx98cycfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrerio.tx98cycfile.Activity.AboutActivity;
import cn.dorrerio.tx98cycfile.Activity.ManualActivity;
import cn.dorrerio.tx98cycfile.Activity.ManualContentActivity;
import cn.dorrerio.tx98cycfile.Activity.PrivacyActivity;
import cn.dorrerio.tx98cycfile.Activity.ProductContentActivity;
import cn.dorrerio.tx98cycfile.Activity.ProductsActivity;

import java.io.File;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startListsTheSavedFilesWithTheirTimes() throws Exception {
        AppDriver.writeSequence("a.bin", 100, new int[]{1, 1, 1, 50});
        AppDriver.writeSequence("b.bin", 100);

        Activity main = AppDriver.launch().get();

        assertEquals("序列文件列表", main.getTitle().toString());
        List<String> rows = AppDriver.rows((ListView) main.findViewById(R.id.CycFile_List));
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.get(0).matches("[ab]\\.bin \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(rows.toString(), rows.get(1).matches("[ab]\\.bin \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void swipeDeleteAndConfirmRemovesTheFile() throws Exception {
        File file = AppDriver.writeSequence("a.bin", 100);
        Activity main = AppDriver.launch().get();
        ListView list = main.findViewById(R.id.CycFile_List);

        AppDriver.swipe(list, 0, -300);
        AppDriver.tapText(list, "删除");
        AppDriver.confirm();

        assertFalse(file.exists());
        assertEquals(0, AppDriver.rows(list).size());
    }

    @Test
    public void helpShowsTheIndexAndItsPages() throws Exception {
        Activity main = AppDriver.launch().get();
        shadowOf(main).clickMenuItem(R.id.action_help);
        ManualActivity manual = AppDriver.next(main, ManualActivity.class);
        ListView index = manual.findViewById(R.id.manual_index_list);
        assertEquals(6, AppDriver.rows(index).size());

        AppDriver.tapRow(index, 0);
        ManualContentActivity page = AppDriver.next(manual, ManualContentActivity.class);
        assertEquals(main.getString(R.string.manual_content_1), text(page, R.id.manual_content));

        AppDriver.tapRow(index, 4);
        page = AppDriver.next(manual, ManualContentActivity.class);
        assertEquals("搜索设备", page.getTitle().toString());
        assertEquals(main.getString(R.string.manual_content_3_2), text(page, R.id.manual_content));
    }

    @Test
    public void aboutUsLeadsToTheProductsAndAProductPage() throws Exception {
        Activity main = AppDriver.launch().get();
        shadowOf(main).clickMenuItem(R.id.action_about_us);
        AboutActivity about = AppDriver.next(main, AboutActivity.class);
        about.findViewById(R.id.about_products).performClick();
        ProductsActivity products = AppDriver.next(about, ProductsActivity.class);
        ListView index = products.findViewById(R.id.products_index_list);
        assertEquals(9, AppDriver.rows(index).size());

        AppDriver.tapRow(index, 0);
        AppDriver.tapRow(index, 2);
        ProductContentActivity page = AppDriver.next(products, ProductContentActivity.class);

        assertEquals("产品1-2", page.getTitle().toString());
        assertEquals("产品1-2的介绍页。", text(page, R.id.products_content_text));
        ImageView picture = page.findViewById(R.id.products_content_img);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
    }

    @Test
    public void privacyShowsTheStatement() throws Exception {
        Activity main = AppDriver.launch().get();
        shadowOf(main).clickMenuItem(R.id.action_Privacy);
        PrivacyActivity privacy = AppDriver.next(main, PrivacyActivity.class);
        assertEquals(main.getString(R.string.privacy_content), text(privacy, R.id.manual_content));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
