/*
 * Shows the privacy statement by reusing the help page layout and putting the privacy_content
 * string into its manual_content TextView, with an up arrow that finishes the activity.
 */
package cn.dorrerio.tx98cycfile.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import cn.dorrerio.tx98cycfile.R;

/**
 * Shows the privacy statement in the help page layout.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is shared with the help page; the text set below replaces whatever that
        // TextView held.
        setContentView(R.layout.activity_manual_content);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView privacyContent = findViewById(R.id.manual_content);
        privacyContent.setText(R.string.privacy_content);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
