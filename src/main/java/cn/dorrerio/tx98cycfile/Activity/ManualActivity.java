/*
 * Shows the manual's table of contents as an expandable list built from two string arrays, and
 * opens ManualContentActivity for the chosen entry. The main titles form the groups, and only
 * group 2 has children, taken from the sub-title array; that group starts expanded. Clicking any
 * other group opens its content directly, and clicking a child of group 2 opens that child's
 * content. openManualContent passes the group, the child and both titles as extras. ManualAdapter
 * reads the arrays afresh on every call and keeps no state of its own.
 */
package cn.dorrerio.tx98cycfile.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.dorrerio.tx98cycfile.R;

import java.util.Objects;

public class ManualActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ExpandableListView manualIndexList = findViewById(R.id.manual_index_list);
        // With the indicator removed, no group shows an expand arrow, including groups 0 and 1,
        // which cannot expand.
        manualIndexList.setGroupIndicator(null);
        manualIndexList.setAdapter(new ManualAdapter());
        // Group 2 is the only group with sub-entries, so it is shown open from the start.
        manualIndexList.expandGroup(2);
        manualIndexList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                String mainTitle = getMainTitle()[groupPosition];
                // Group 2 has no page of its own; clicking it only toggles its expansion.
                if (groupPosition != 2) {
                    openManualContent(groupPosition, 0, mainTitle, "");
                }
                // Returning false lets the list run its default expand or collapse handling.
                return false;
            }
        });
        manualIndexList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String mainTitle = getMainTitle()[groupPosition];
                String[] subTitleArr = getSubTitle(groupPosition);
                // Guards against groups with no sub-title array and against positions past the end
                // of the array.
                if (subTitleArr != null && childPosition < subTitleArr.length) {
                    String subTitle = subTitleArr[childPosition];
                    openManualContent(groupPosition, childPosition, mainTitle, subTitle);
                }
                // Returning true marks the child click as handled.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openManualContent(int groupPosition, int childPosition, String mainTitle, String subTitle) {
        Intent contentIntent = new Intent(ManualActivity.this, ManualContentActivity.class);
        contentIntent.putExtra("groupPosition", groupPosition);
        contentIntent.putExtra("childPosition", childPosition);
        contentIntent.putExtra("mainTitle", mainTitle);
        contentIntent.putExtra("subTitle", subTitle);
        startActivity(contentIntent);
    }

    /**
     * Returns the sub-title array only for group 2 and null for any other group, so callers must
     * check for null.
     */
    private String[] getSubTitle(int groupPosition) {
        String[] subTitleArr3 = getResources().getStringArray(R.array.manual_sub_title_3_array);

        switch (groupPosition) {
            case 2:
                return subTitleArr3;
        }
        return null;
    }

    private String[] getMainTitle() {
        return getResources().getStringArray(R.array.manual_main_title_array);
    }

    /**
     * Fixed adapter: observer registration is ignored, every id it returns is 0, hasStableIds is
     * false and isEmpty is always false.
     */
    private class ManualAdapter implements ExpandableListAdapter {

        ManualAdapter() {
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getGroupCount() {
            return getMainTitle().length;
        }

        /**
         * Only group 2 reports children; requireNonNull holds because getSubTitle returns an array
         * for group 2.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            switch (groupPosition) {
                case 0:
                case 1:
                    return 0;
                case 2:
                    return Objects.requireNonNull(getSubTitle(groupPosition)).length;
                default:
                    return 0;
            }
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String tip = getMainTitle()[groupPosition];
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.comm_group_item, null);
            }
            // setTag with a key needs an application resource id, so the layout ids serve as keys;
            // a group view stores its group position and -1 in place of a child position.
            convertView.setTag(R.layout.comm_group_item, groupPosition);
            convertView.setTag(R.layout.comm_group_sub_item, -1);
            TextView txt = convertView.findViewById(R.id.group_text);
            txt.setText(tip);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // This is reached only for group 2, the one group whose getChildrenCount is above 0,
            // so getSubTitle returns an array here.
            String tip = getSubTitle(groupPosition)[childPosition];
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.comm_group_sub_item, null);
            }
            convertView.setTag(R.layout.comm_group_item, groupPosition);
            convertView.setTag(R.layout.comm_group_sub_item, childPosition);
            TextView txt = convertView.findViewById(R.id.group_sub_item_text);
            txt.setText(tip);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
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
}
