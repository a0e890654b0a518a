/*
 * Shows one product page: the group and child positions from the intent choose a picture and a
 * text string, and the sub-title extra becomes the title after HTML conversion. getImgId and
 * getProductsContent each map the same position pair separately. The picture is hidden when
 * getImgId returns -1, while the text lookup has no fallback. Both positions default to 0 when
 * their extras are absent.
 */
package cn.dorrerio.tx98cycfile.Activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrerio.tx98cycfile.R;
import cn.dorrerio.tx98cycfile.utils.Utils;

public class ProductContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_content);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Missing extras give 0, which selects the first entry of the first group.
        int groupPosition = getIntent().getIntExtra("groupPosition", 0);
        int childPosition = getIntent().getIntExtra("childPosition", 0);
        String subTitle = getIntent().getStringExtra("subTitle");

        // Some sub-titles hold html, converted as the products list shows them.
        setTitle(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(subTitle, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(subTitle));
        ImageView contentImg = findViewById(R.id.products_content_img);

        int imgId = getImgId(groupPosition, childPosition);
        // -1 is getImgId's value for no picture; GONE also removes the image's space from the
        // layout.
        if (imgId == -1) {
            contentImg.setVisibility(View.GONE);
        } else {
            contentImg.setImageDrawable(Utils.getDrawable(this, imgId));
        }

        TextView contentText = findViewById(R.id.products_content_text);
        // Lets the TextView scroll long product text by itself.
        contentText.setMovementMethod(new ScrollingMovementMethod());
        contentText.setText(getProductsContent(groupPosition, childPosition));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows are groups and columns are children, so the row lengths bound the valid positions: 6,
     * 6, 7, 3, 2, 1, 1, 2 and 1 entries for groups 0 to 8. A pair outside these, such as group 5
     * child 1, throws ArrayIndexOutOfBoundsException. In row 0 the second column is
     * product_content_1_6, so child 1 shows that text and child 2 shows product_content_1_2.
     */
    private String getProductsContent(int groupPosition, int childPosition) {
        int contentId[][] = {
                {R.string.product_content_1_1, R.string.product_content_1_6,
                        R.string.product_content_1_2, R.string.product_content_1_3,
                        R.string.product_content_1_4, R.string.product_content_1_5},
                {R.string.product_content_2_1, R.string.product_content_2_2,
                        R.string.product_content_2_3, R.string.product_content_2_4,
                        R.string.product_content_2_5, R.string.product_content_2_6},
                {R.string.product_content_3_1, R.string.product_content_3_2,
                        R.string.product_content_3_3, R.string.product_content_3_4,
                        R.string.product_content_3_5, R.string.product_content_3_6,
                        R.string.product_content_3_7},
                {R.string.product_content_4_1, R.string.product_content_4_2,
                        R.string.product_content_4_3},
                {R.string.product_content_5_1, R.string.product_content_5_2},
                {R.string.product_content_6_1},
                {R.string.product_content_7_1},
                {R.string.product_content_8_1, R.string.product_content_8_2},
                {R.string.product_content_9_1}
        };

        return getString(contentId[groupPosition][childPosition]);
    }

    /**
     * Returns a drawable id for the pair, or -1 for no picture. Group 1 has no case and so never
     * gets a picture, and any child not listed within a group also gets -1. For example, group 0
     * child 2 gives product_3h, and group 1 child 0 gives -1. The order of the case labels does
     * not affect the result.
     */
    private int getImgId(int groupPosition, int childPosition) {
        switch (groupPosition) {
            case 0:
                switch (childPosition) {
                    case 2:
                        return R.drawable.product_3h;
                    case 1:
                        return R.drawable.product_cd96_25;
                    case 3:
                        return R.drawable.product_12;
                    case 4:
                        return R.drawable.product_13;
                    case 5:
                        return R.drawable.product_11_2;
                    case 0:
                        return R.drawable.product_1;
                }
                return -1;
            case 2:
                switch (childPosition) {
                    case 0:
                        return R.drawable.product_6;
                    case 1:
                        return R.drawable.product_7;
                    case 2:
                        return R.drawable.product_8;
                    case 3:
                        return R.drawable.product_9;
                    case 4:
                        return R.drawable.product_10;
                    case 6:
                        return R.drawable.product_11;
                    case 5:
                        return R.drawable.product_11_1;
                }
                return -1;
            case 3:
                switch (childPosition) {
                    case 0:
                        return R.drawable.product_5;
                    case 1:
                        return R.drawable.product_5_1;
                    case 2:
                        return R.drawable.product_14;
                }
                return -1;
            case 4:
                switch (childPosition) {
                    case 0:
                        return R.drawable.product_3;
                    case 1:
                        return R.drawable.product_4;
                    case 2:
                        return R.drawable.product_15;
                }
                return -1;
            case 5:
                switch (childPosition) {
                    case 0:
                        return R.drawable.product_15;
                }
                return -1;
            case 6:
                switch (childPosition) {
                    case 0:
                        return R.drawable.product_16;
                }
                return -1;
            case 7:
                switch (childPosition) {
                    case 0:
                        return R.drawable.product_17;
                    case 1:
                        return R.drawable.product_18;
                }
                return -1;
            case 8:
                switch (childPosition) {
                    case 0:
                        return R.drawable.product_8805;
                }
                return -1;
            default:
                return -1;
        }
    }
}
