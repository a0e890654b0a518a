/*
 * Shows one manual page: the group and child positions from the intent pick a string resource, and
 * the title comes from either the main-title or the sub-title extra. A missing position extra
 * defaults to 0.
 */
package cn.dorrerio.tx98cycfile.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import cn.dorrerio.tx98cycfile.R;

public class ManualContentActivity extends AppCompatActivity {
    private int mGroupPosition;
    private int mChildPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_content);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mGroupPosition = getIntent().getIntExtra("groupPosition", 0);
        mChildPosition = getIntent().getIntExtra("childPosition", 0);
        String mainTitle = getIntent().getStringExtra("mainTitle");
        String subTitle = getIntent().getStringExtra("subTitle");

        // Group 2 pages are sub-entries, so they take the sub-title; every other group takes the
        // main title.
        if (mGroupPosition != 2) {
            setTitle(mainTitle);
        } else {
            setTitle(subTitle);
        }

        showContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showContent() {
        TextView manualContent = findViewById(R.id.manual_content);
        String contentStr = getContentStr();
        manualContent.setText(contentStr);
    }

    /**
     * Groups 0 and 1 ignore the child position, and group 2 maps children 0 to 2 to its three
     * pages; for example, group 2 child 1 gives manual_content_3_2. Any other combination returns
     * an empty string, so the page shows no text.
     */
    private String getContentStr() {
        if (mGroupPosition == 0) {
            return getString(R.string.manual_content_1);
        } else if (mGroupPosition == 1) {
            return getString(R.string.manual_content_2);
        } else if (mGroupPosition == 2) {
            if (mChildPosition == 0) {
                return getString(R.string.manual_content_3_1);
            } else if (mChildPosition == 1) {
                return getString(R.string.manual_content_3_2);
            } else if (mChildPosition == 2) {
                return getString(R.string.manual_content_3_3);
            }
        }
        return "";
    }
}
