/*
 * Lists the files in the app's save folder on external storage and lets the user open, send or
 * delete them. onCreate asks for storage permission, makes the folder and wires a slide menu with
 * a download button and a delete button into the list. onResume then rebuilds mCycFileList from
 * the folder and tells mAdapter to redraw. A tap on a row opens CodeListActivity with that file
 * name, and the floating button opens it with no name. The download button goes through the
 * Bluetooth checks to DownLoadActivity, and the delete button removes the file and its row after a
 * confirmation dialog. mCycFileList is the one list that the adapter, the clicks and deletion all
 * index by position.
 */
package cn.dorrerio.tx98cycfile.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorrerio.tx98cycfile.R;
import cn.dorrerio.tx98cycfile.sdlv.SDMenu;
import cn.dorrerio.tx98cycfile.sdlv.SDMenuItem;
import cn.dorrerio.tx98cycfile.sdlv.SlideAndDragListView;
import cn.dorrerio.tx98cycfile.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements SlideAndDragListView.OnMenuItemClickListener{
    /**
     * One slide menu shared by every row; only its first item sets a direction (-1), the second is
     * built without one.
     */
    private SDMenu mSDMenu;
    private SlideAndDragListView<FileList> mListView;
    /**
     * Rows shown by mAdapter, in the same order as the positions passed to the click and menu
     * callbacks; UpdateFileList refills it and DeleteFileList shrinks it.
     */
    private List<FileList> mCycFileList;

    /**
     * One row: the bare file name, without its folder, and its last-modified time already
     * formatted as text.
     */
    static class FileList {
        String fileName;
        String fileModifyDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.main_title1);

        // The storage request does not wait for the user's answer, so CreateDir below can run
        // before the permission is granted.
        request_permission_storage();
        CreateDir();

        // Created empty here and filled in onResume, which runs after onCreate, so the adapter
        // never reads a null list.
        mCycFileList = new ArrayList<>();

        FloatingActionButton fab = findViewById(R.id.fab);

        // The first item carries direction -1, which onMenuItemClick maps to opening the download
        // screen.
        mSDMenu = new SDMenu(true);
        mSDMenu.addItem(new SDMenuItem.Builder()
                .setWidth((int) getResources().getDimension(R.dimen.slv_item_bg_btn_width))
                .setBackground(Utils.getDrawable(this, R.drawable.sdlv_btn_bk_green))
                .setText(getString(R.string.comm_download))
                .setDirection(-1)
                .setTextColor(Color.BLACK)
                .setTextSize(14)
                .build());
        mSDMenu.addItem(new SDMenuItem.Builder()
                .setWidth((int) getResources().getDimension(R.dimen.slv_item_bg_btn_width))
                .setBackground(Utils.getDrawable(this, R.drawable.sdlv_btn_bk_red))
                .setText(getString(R.string.comm_delete))
                .setTextColor(Color.WHITE)
                .setTextSize(14)
                .build());
        mListView = findViewById(R.id.CycFile_List);
        mListView.setMenu(mSDMenu);
        mListView.setAdapter(mAdapter);
        mListView.setOnMenuItemClickListener(this);

        // position indexes mCycFileList directly, relying on the adapter showing that list in
        // order.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, CodeListActivity.class);
                intent.putExtra(getResources().getString(R.string.param_file_name),
                        mCycFileList.get(position).fileName);
                startActivity(intent);
            }
        });
        // Opens CodeListActivity without a file name extra.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, CodeListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here picks up files added or removed while other screens were on top, such as
        // after returning from CodeListActivity or DownLoadActivity.
        UpdateFileList();
    }

    /**
     * Returns 2 after showing the delete dialog and 0 in every other case; the list view
     * interprets the returned code.
     */
    @Override
    public int onMenuItemClick(View v, int itemPosition, int menuItemIndex, int direction) {
        // direction -1 is the download item, 1 the delete item
        switch (direction) {
            case -1:
                openDownLoadActivity(itemPosition);
                break;
            case 1:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("请确认");
                dialog.setMessage("确定要删除此文件吗？");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletion runs only on the positive button; itemPosition is the row index
                        // captured when the menu item was clicked.
                        DeleteFileList(itemPosition);
                    }
                });
                dialog.setNegativeButton("取消", null).create();
                dialog.show();

                return 2;
        }
        return 0;
    }

    /**
     * Three outcomes: missing permissions show an error dialog, a Bluetooth adapter that is
     * already on or can be switched on opens DownLoadActivity with the row's file name, and a
     * failed enable() shows a dialog asking the user to check the settings.
     */
    private void openDownLoadActivity(int position) {
        if (!request_permission_bluetooth()) {
            AlertDialog.Builder builder  = new AlertDialog.Builder(this);
            builder.setTitle("蓝牙权限获取失败");
            builder.setMessage("请开启所申请的蓝牙权限。");
            builder.setPositiveButton(R.string.comm_alert_btn_ok, null).create();
            builder.show();
        } else if (BluetoothAdapter.getDefaultAdapter().isEnabled() || BluetoothAdapter.getDefaultAdapter().enable()) {
            // enable() only starts switching the adapter on, so right after it isEnabled() can
            // still be false; in that case no screen opens and the user has to tap the button
            // again.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Intent intent = new Intent(this, DownLoadActivity.class);
                intent.putExtra(getResources().getString(R.string.param_file_name),
                        mCycFileList.get(position).fileName);
                startActivity(intent);
            }
        } else {
            AlertDialog.Builder builder  = new AlertDialog.Builder(this);
            builder.setTitle("本机蓝牙启动失败");
            builder.setMessage("请在设置中检查蓝牙是否开启。");
            builder.setPositiveButton(R.string.comm_alert_btn_ok, null).create();
            builder.show();
        }
    }

    /**
     * Reads straight from mCycFileList; changes to that list reach the screen only after
     * notifyDataSetChanged.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mCycFileList.size();
        }

        @Override
        public Object getItem(int i) {
            return mCycFileList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // FileList does not override hashCode, so this is the row object's identity hash,
            // which changes each time the list is rebuilt.
            return mCycFileList.get(i).hashCode();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CustomViewHolder holder;

            // The view is inflated and its two TextViews looked up only for a new row view; a
            // recycled view reuses the holder stored in its tag.
            if (view == null) {
                holder = new CustomViewHolder();
                view = LayoutInflater.from(MainActivity.this).inflate(R.layout.sdlv_item_2, null);

                holder.txtName1 = view.findViewById(R.id.txt_item2_1_edit);
                holder.txtName2 = view.findViewById(R.id.txt_item2_2_edit);
                view.setTag(holder);
            }
            else {
                holder = (CustomViewHolder) view.getTag();
            }
            final FileList row = (FileList) getItem(i);
            holder.txtName1.setText(row.fileName);
            holder.txtName2.setText(row.fileModifyDate);

            return view;
        }

        class CustomViewHolder {
            TextView txtName1;
            TextView txtName2;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_help:
                Intent helpIntent = new Intent(MainActivity.this, ManualActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.action_about_us:
                Intent aboutUsIntent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(aboutUsIntent);
                break;
            case R.id.action_Privacy:
                Intent privacyIntent = new Intent(MainActivity.this, PrivacyActivity.class);
                startActivity(privacyIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the folder path by appending the comm_save_path string to the external storage root,
     * and returns true if the folder already exists or mkdirs created it.
     */
    boolean CreateDir() {
        File f;

        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + getResources().getString(R.string.comm_save_path);

        f = new File(path);

        if (!f.isDirectory()) {
            return f.mkdirs();
        } else {
            return true;
        }
    }

    private void request_permission_storage() {
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }
    }

    /**
     * Requests each missing permission among BLUETOOTH, BLUETOOTH_ADMIN and ACCESS_FINE_LOCATION
     * in its own call with code 1001, then checks all three again and returns true only if every
     * one is granted.
     */
    private boolean request_permission_bluetooth() {
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.BLUETOOTH}, 1001);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, 1001);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
        }

        // These checks run right after the requests, which do not wait for an answer, so a
        // permission first asked for in this call still counts as missing and the caller shows its
        // error dialog.
        boolean result = true;
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            result = false;
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            result = false;
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            result = false;
        }
        return result;
    }

    /**
     * Rebuilds the whole list; clearing first keeps repeated calls from onResume from duplicating
     * rows.
     */
    public void UpdateFileList() {
        mCycFileList.clear();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + getResources().getString(R.string.comm_save_path);
        File filePath = new File(path);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // listFiles returns null when the path is not a readable directory, which leaves the list
        // empty; otherwise sub-folders are listed too and the entries come in no guaranteed order.
        File[] files = filePath.listFiles();
        if (files != null) {
            for (File item: files) {
                FileList row = new FileList();
                row.fileName = item.getName();
                // lastModified is in milliseconds since the epoch and is formatted in the device's
                // default time zone with the pattern above.
                row.fileModifyDate = sdf.format(item.lastModified());
                mCycFileList.add(row);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The file name is appended right after the save path, so the comm_save_path string must end
     * with a separator for the path to point into the folder. The row is removed only when the
     * path is an existing plain file and delete succeeds; otherwise the list and the screen stay
     * as they were.
     */
    void DeleteFileList(int position) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + getResources().getString(R.string.comm_save_path);
        path += mCycFileList.get(position).fileName;
        File filePath = new File(path);
        if (filePath.exists() && filePath.isFile()) {
            if (filePath.delete()) {
                // Removing by position shifts the later rows up, which matches how the list view
                // renumbers them after notifyDataSetChanged.
                mCycFileList.remove(position);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
