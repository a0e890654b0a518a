/*
 * Shows a two-level list of product manual topics read from string-array resources and opens the
 * chosen topic in another screen. Group headers come from the main title array; each group's rows
 * come from one of nine sub-title arrays, chosen by group position in getSubTitle. The adapter
 * keeps no data of its own, so every count and row is read from resources again through
 * getMainTitle and getSubTitle. Tapping a row passes its group and child positions and both titles
 * to ProductContentActivity through openProductContent.
 */
package cn.dorrerio.tx98cycfile.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.dorrerio.tx98cycfile.R;

public class ProductsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        // getSupportActionBar() returns null when the theme has no action bar. The up arrow
        // enabled here arrives as android.R.id.home in onOptionsItemSelected.
        if (null != getSupportActionBar()) {
            //设置返回按钮键
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Fake bold thickens strokes without a bold font, and a negative skew slants glyphs to the
        // right, which gives a bold italic look; group headers use the same two settings.
        TextPaint tp  = ((TextView)(findViewById(R.id.products_index))).getPaint();
        tp.setFakeBoldText(true);
        tp.setTextSkewX(-0.2f);

        ExpandableListView expandableListView = findViewById(R.id.products_index_list);
        // A null indicator removes the list's default expand arrow from group headers.
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(new ProductsListAdapter());

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Titles are fetched by position on each click, so they match what the adapter
                // drew for that row.
                String main = getMainTitle()[groupPosition];
                String[] subs = getSubTitle(groupPosition);
                // The click is reported as handled whether or not a screen opens.
                if (childPosition < subs.length) {
                    String sub = subs[childPosition];
                    openProductContent(groupPosition, childPosition, main, sub);
                }
                return true;
            }
        });
    }

    /**
     * Rows are built from positions alone: no item objects are returned, every id is 0 and ids are
     * not stable.
     */
    private class ProductsListAdapter implements ExpandableListAdapter {

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getGroupCount() {
            // The number of groups must not exceed the nine ids in getSubTitle; group 9 or above
            // would index past that array.
            return getMainTitle().length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getSubTitle(groupPosition).length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        /*
            函数解析：获取该组组件外部控件，大标题相关
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String title = getMainTitle()[groupPosition];

            //如果目录的某一个已经创建过一次，则convertView就不为空，此时就不用创建新的的view
            if (convertView == null) {
                // Inflation happens only when no recycled view is passed in; otherwise the old
                // view is refilled below.
                LayoutInflater inflater = (LayoutInflater) (ProductsActivity.this.getApplicationContext())
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.comm_group_item, null);
            }

            // Both positions are stored as view tags keyed by layout ids. Group rows store -1 as
            // the child index, while child rows store their index, which is 0 or more.
            convertView.setTag(R.layout.comm_group_item, groupPosition);
            convertView.setTag(R.layout.comm_group_sub_item, -1);

            TextView tv = convertView.findViewById(R.id.group_text);
            TextPaint tp = tv.getPaint();
            tp.setFakeBoldText(true);
            tp.setTextSkewX(-0.2f);

            // The text is set on every call because a recycled view may still show another group's
            // title.
            tv.setText(title);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The framework asks only for child positions below getChildrenCount(groupPosition),
            // so this index stays inside the array.
            String subTitle = getSubTitle(groupPosition)[childPosition];

            //如果目录的某一个已经创建过一次，则convertView就不为空，此时就不用创建新的的view
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) (ProductsActivity.this.getApplicationContext())
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.comm_group_sub_item, null);
            }

            // Tags are overwritten on each bind, so a recycled row never keeps the positions of
            // its earlier use.
            convertView.setTag(R.layout.comm_group_item, groupPosition);
            convertView.setTag(R.layout.comm_group_sub_item, childPosition);

            //有的字符串包含html，此时就需要做一下文本转换
            ((TextView)(convertView.findViewById(R.id.group_sub_item_text)))
                    .setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? Html.fromHtml(subTitle, Html.FROM_HTML_MODE_LEGACY)
                            : Html.fromHtml(subTitle));

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // ExpandableListView delivers child clicks to the listener only when this returns
            // true.
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {

        }

        @Override
        public void onGroupCollapsed(int groupPosition) {

        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes this screen; the event is then still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    //打开用户手册页面
    private void openProductContent(int groupPosition, int childPosition, String mainTitle, String subTitle)
    {
        Intent intent = new Intent(this, ProductContentActivity.class);
        // Extras are looked up by key, so renaming any of these four keys changes what the
        // receiving screen finds.
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("childPosition", childPosition);
        intent.putExtra("mainTitle", mainTitle);
        intent.putExtra("subTitle", subTitle);

        startActivity(intent);
    }

    private String[] getSubTitle(int group)
    {
        // The array is rebuilt on each call. Group 0 maps to products_sub_1_title_array, group 1
        // to products_sub_2_title_array, and so on up to group 8.
        final int[] ids =
        {
          R.array.products_sub_1_title_array,
          R.array.products_sub_2_title_array,
          R.array.products_sub_3_title_array,
          R.array.products_sub_4_title_array,
          R.array.products_sub_5_title_array,
          R.array.products_sub_6_title_array,
          R.array.products_sub_7_title_array,
          R.array.products_sub_8_title_array,
          R.array.products_sub_9_title_array
        };

        return  getResources().getStringArray(ids[group]);
    }

    private String[] getMainTitle()
    {
        return getResources().getStringArray(R.array.products_main_title_array);
    }
}
