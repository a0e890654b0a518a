/*
 * Shows the about layout with an up arrow in the action bar. A tap on the about_products view
 * opens ProductsActivity. The up arrow finishes this activity, which returns to the one beneath
 * it.
 */
package cn.dorrerio.tx98cycfile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import cn.dorrerio.tx98cycfile.R;

/**
 * A short text about the app, and the way in to the products list.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The support action bar is null under a theme without one, so the up arrow is only set
        // when a bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.about_products).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AboutActivity.this, ProductsActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The home item also reaches the superclass after finish; any other item goes there alone.
        return super.onOptionsItemSelected(item);
    }
}
