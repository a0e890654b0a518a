package cn.dorrerio.tx98cycfile;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: the launcher activity of the manifest is
 * resolved, taken to visible, and what its first screen shows is printed. The README's start
 * command runs it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = AppDriver.launch().get();
        System.out.println("== " + activity.getTitle());
        for (String row : AppDriver.rows((ListView) activity.findViewById(R.id.CycFile_List))) {
            System.out.println(row);
        }
    }
}
