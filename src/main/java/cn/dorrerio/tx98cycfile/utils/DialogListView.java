/*
 * Builds a themed Android dialog that shows a title, a back control and a list where each row
 * displays the "mainTitle" entry of one string map. The Builder collects the context, title, rows
 * and an optional row-click listener through chained setters, and create reads those fields when
 * it is called, so the setters must run before it. create inflates the layout, binds the rows
 * through a SimpleAdapter and wires the back control and row clicks to dismiss the dialog.
 */
package cn.dorrerio.tx98cycfile.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.dorrerio.tx98cycfile.R;

import java.util.HashMap;
import java.util.List;

public class DialogListView extends Dialog {

    public DialogListView(Context context) {
        super(context);
    }

    public DialogListView(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter returns this, so calls can be chained before create.
     */
    public static class Builder {
        private Context mContext;
        private String mTitle;
        private List<HashMap<String,String>> mList;
        private ListView mListView;
        private AdapterView.OnItemClickListener onItemClickListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setListItem(List<HashMap<String,String>> list) {
            this.mList = list;
            return this;
        }

        /**
         * Replaces the context used to build the dialog.
         */
        public Builder setContext(Context context) {
            this.mContext = context;
            return this;
        }

        public Builder setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public DialogListView create() {
            // The inflater comes from the context held at this moment, so setContext must be
            // called before create to take effect.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final DialogListView dialogListView = new DialogListView(mContext, R.style.dialog_list_view);
            // No parent is passed, so the layout's own root layout params are not applied; the
            // next line supplies full width and content-fit height instead.
            View layout = inflater.inflate(R.layout.dialog_list, null);
            dialogListView.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialogListView.setCanceledOnTouchOutside(true);
            // set the Dialog title
            ((TextView) layout.findViewById(R.id.dlg_list_title)).setText(mTitle);
            // the back button dismisses the dialog
            layout.findViewById(R.id.dlg_list_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogListView.dismiss();
                }
            });
            // This field is reassigned on every create call and refers to the list of the most
            // recently built dialog.
            mListView = layout.findViewById(R.id.dlg_list);
            final SimpleAdapter adapter = new SimpleAdapter(
                    mContext,
                    mList,
                    R.layout.dialog_list_item,
                    new String[]{"mainTitle"},
                    new int[]{R.id.dialog_list_item_text}
            );
            mListView.setAdapter(adapter);
            dialogListView.setContentView(layout);
            dialogListView.setCanceledOnTouchOutside(true);

            // With no listener set, row clicks are not handled and leave the dialog open.
            if (onItemClickListener != null){
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The caller's listener runs first and the dialog is dismissed after it
                        // returns.
                        onItemClickListener.onItemClick(adapterView,view,i,l);
                        dialogListView.dismiss();
                    }
                });
            }
            return dialogListView;
        }
    }

}
