/*
 * Loads a file of cyclic code steps (SDATA) plus four current values through DataSerial, lets the
 * user edit them in a swipeable list, and writes them back to a file. onCreate reads the file name
 * from the intent and calls UpdateData, which fills the current fields and builds mCycCodeList;
 * the adapter and the list view then both work on that same list. Adding and modifying hand one
 * SDATA to CodeListAddActivity with startActivityForResult, and onActivityResult writes the
 * returned step back. The request code is 200 for an add and the list index for a modify.
 * SaveCycFile copies the fields and the list into mDataSerial and serializes it under the name now
 * in the file-name box.
 */
package cn.dorrerio.tx98cycfile.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorrerio.tx98cycfile.Bin.DataSerial;
import cn.dorrerio.tx98cycfile.Bin.SDATA;
import cn.dorrerio.tx98cycfile.Bin.Tx98ACycDataBase;
import cn.dorrerio.tx98cycfile.R;
import cn.dorrerio.tx98cycfile.sdlv.SDMenu;
import cn.dorrerio.tx98cycfile.sdlv.SDMenuItem;
import cn.dorrerio.tx98cycfile.sdlv.SlideAndDragListView;
import cn.dorrerio.tx98cycfile.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CodeListActivity extends AppCompatActivity implements SlideAndDragListView.OnMenuItemClickListener, SlideAndDragListView.OnDragListener {
    /**
     * Intent extra key for the file name; when the extra is absent, UpdateData treats the screen
     * as a new, empty file.
     */
    private static final String ARG_FILENAME = "FILE_NAME";

    private String mParamFileName;
    private SlideAndDragListView<SDATA> mListView;

    private SDMenu mSDMenu;
    /**
     * Created by UpdateData and read by the adapter, the add/modify/delete paths and SaveCycFile.
     * onCreate hands this instance to the list view's drag handling, so replacing it later would
     * leave the list view holding the old list.
     */
    private List<SDATA> mCycCodeList;
    private Tx98ACycDataBase tx98ACycDataBase;
    /**
     * Holds the loaded file between UpdateData and SaveCycFile; saving reuses this object, so any
     * field SaveCycFile does not set keeps the value read at load time.
     */
    private DataSerial mDataSerial;

    private EditText mEditFileName;
    private EditText mEditCurrYp;
    private EditText mEditCurrZpw2000;
    private EditText mEditCurrJljs25;
    private EditText mEditCurrJljs50;

    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mCycCodeList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCycCodeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mCycCodeList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CustomViewHolder viewHolder;
            View view;
            // Inflates a row and caches its TextViews only when no recycled view is offered;
            // recycled rows get their holder back from the view tag.
            if (convertView == null) {
                viewHolder = new CustomViewHolder();
                view = LayoutInflater.from(CodeListActivity.this).inflate(R.layout.sdlv_item_1, null);
                viewHolder.txtNameStepCount = view.findViewById(R.id.code_list_item_step_count);
                viewHolder.txtNameFreq = view.findViewById(R.id.code_list_item_freq);
                viewHolder.txtNameLowFreq = view.findViewById(R.id.code_list_item_low_freq);
                viewHolder.txtNameLight = view.findViewById(R.id.code_list_item_light);
                viewHolder.txtNameDuration = view.findViewById(R.id.code_list_item_duration);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (CustomViewHolder) view.getTag();
            }

            SDATA sdata = (SDATA) getItem(position);
            // The step column is 1-based, so position 0 shows as "1".
            viewHolder.txtNameStepCount.setText(String.valueOf(position + 1));
            // The name looked up from freq is passed into both the frequency and the low-frequency
            // lookups, so the low-frequency label depends on lowFreq and freq together.
            String strZsName = tx98ACycDataBase.GetZsName(sdata.freq);
            viewHolder.txtNameFreq.setText(tx98ACycDataBase.GetFreqName(strZsName, sdata.freq));
            viewHolder.txtNameLowFreq.setText(tx98ACycDataBase.GetlowFreqName(strZsName, sdata.lowFreq, sdata.freq));
            viewHolder.txtNameLight.setText(tx98ACycDataBase.GetLightName(sdata.light));

            float duration;
            // Duration is an unsigned byte in tenths: a stored 50 shows as "5.0" and 255 as
            // "25.5". It is used only for display and is never parsed back.
            duration = (sdata.duration & 0xFF) / 10.0f;
            viewHolder.txtNameDuration.setText(String.format("%.1f", duration));

            return view;
        }

        class CustomViewHolder {
            TextView txtNameStepCount;
            TextView txtNameFreq;
            TextView txtNameLowFreq;
            TextView txtNameLight;
            TextView txtNameDuration;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_list);

        mParamFileName = getIntent().getStringExtra(ARG_FILENAME);

        // An empty name makes UpdateData load defaults instead of reading a file.
        if (mParamFileName == null) {
            mParamFileName = "";
        }

        mEditFileName = findViewById(R.id.code_list_file_name);
        mEditCurrYp = findViewById(R.id.code_list_curr_yp);
        mEditCurrZpw2000 = findViewById(R.id.code_list_curr_2000);
        mEditCurrJljs25 = findViewById(R.id.code_list_curr_jljs25);
        mEditCurrJljs50 = findViewById(R.id.code_list_curr_jljs50);

        FloatingActionButton fab = findViewById(R.id.fab2);

        // Must run before the adapter and drag listener are attached, because it creates
        // mCycCodeList and the adapter's getCount reads it.
        UpdateData();

        mSDMenu = new SDMenu(true);
        // Direction -1 is the case onMenuItemClick sends to ModifyListItem.
        mSDMenu.addItem(new SDMenuItem.Builder()
                .setWidth((int) getResources().getDimension(R.dimen.slv_item_bg_btn_width))
                .setBackground(Utils.getDrawable(this, R.drawable.sdlv_btn_bk_yellow))
                .setDirection(-1)
                .setText(getString(R.string.comm_modity))
                .setTextColor(Color.BLACK)
                .setTextSize(14)
                .build()
        );
        // Sets no direction, so it takes the builder's default; onMenuItemClick deletes only when
        // the direction is 1.
        mSDMenu.addItem(new SDMenuItem.Builder()
                .setWidth((int) getResources().getDimension(R.dimen.slv_item_bg_btn_width))
                .setBackground(Utils.getDrawable(this, R.drawable.sdlv_btn_bk_red))
                .setText(getString(R.string.comm_delete))
                .setTextColor(Color.WHITE)
                .setTextSize(14)
                .build()
        );

        mListView = findViewById(R.id.CycCode_List);
        mListView.setMenu(mSDMenu);
        mListView.setAdapter(mAdapter);
        mListView.setOnMenuItemClickListener(this);
        mListView.setOnDragListener(this, mCycCodeList);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Caps the list at 200 steps. The count is saved in one byte, and modify request
                // codes are list indices 0 to 199, so they never collide with the add code 200.
                if(mCycCodeList.size() >= 200){
                    Snackbar.make(view, "不能插入数据，已达到发码环节最大上限！", Snackbar.LENGTH_LONG)
                            .setAction("好的", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                }
                else{
                    // Starting values for a new step; a duration of 50 shows as "5.0" in the list.
                    SDATA sdata = new SDATA();
                    sdata.freq = 1;
                    sdata.lowFreq = 1;
                    sdata.light = 1;
                    sdata.duration = 50;

                    // Marks an add; onActivityResult appends results with this code instead of
                    // replacing an index.
                    int requestCode = 200;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable(getResources().getString(R.string.param_list_item), sdata);

                    Intent intent = new Intent(CodeListActivity.this, CodeListAddActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, requestCode);
                }
            }
        });

        Button SaveButton = findViewById(R.id.code_list_save);
        SaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SaveCycFile reports failure for a missing name, unparsable current text, or a
                // failed write, and all three show the same failure message.
                if(SaveCycFile()){
                    Snackbar.make(view, "数据保存成功！", Snackbar.LENGTH_LONG)
                            .setAction("好的", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                }
                else{
                    Snackbar.make(view, "数据保存失败！", Snackbar.LENGTH_LONG)
                            .setAction("好的", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                }
            }
        });

        Button Back_Button = findViewById(R.id.code_list_back);
        Back_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Each call builds a new name database, DataSerial and list. The path is the external storage
     * root, then the save-path string resource, then the file name.
     */
    void UpdateData() {
        int i;
        String strFullFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.comm_save_path) + mParamFileName;
        tx98ACycDataBase = new Tx98ACycDataBase();
        mDataSerial = new DataSerial();
        mCycCodeList = new ArrayList<SDATA>();

        if (!mParamFileName.isEmpty()) {
            // The true flag is the read direction; SaveCycFile passes false to write. The result
            // is not checked here, and the fields below are copied from mDataSerial either way.
            mDataSerial.Serialize(strFullFileName, true);

            mEditFileName.setText(mParamFileName);

            // Currents are stored as an unsigned byte in hundredths, so they range from 0.00 to
            // 2.55. For example, a stored byte of 150 shows as "1.50", with the point that
            // SaveCycFile parses in any locale.
            float currentValue = (mDataSerial.m_current_yp & 0xFF) / 100.0f;

            mEditCurrYp.setText(String.format(Locale.ROOT, "%.2f", currentValue));

            currentValue = (mDataSerial.m_current_2000 & 0xFF) / 100.0f;

            mEditCurrZpw2000.setText(String.format(Locale.ROOT, "%.2f", currentValue));

            currentValue = (mDataSerial.m_current_jljs_25 & 0xFF) / 100.0f;

            mEditCurrJljs25.setText(String.format(Locale.ROOT, "%.2f", currentValue));

            currentValue = (mDataSerial.m_current_jljs_50 & 0xFF) / 100.0f;

            mEditCurrJljs50.setText(String.format(Locale.ROOT, "%.2f", currentValue));

            //填入发码循环参数项
            for (i = 0; i < (mDataSerial.m_stepCount & 0xFF); i++){
                mCycCodeList.add(i, mDataSerial.m_sData[i]);
            }
        } else {

            // New file: the list stays empty and the current boxes get the resource defaults.
            mEditFileName.setText(mParamFileName);

            mEditCurrYp.setText(getResources().getText(R.string.default_value_curr_yp));
            mEditCurrZpw2000.setText(getResources().getText(R.string.default_value_curr_zpw2000));
            mEditCurrJljs25.setText(getResources().getText(R.string.default_value_curr_jljs25));
            mEditCurrJljs50.setText(getResources().getText(R.string.default_value_curr_jljs50));
        }
    }

    boolean SaveCycFile() {
        int i;

        // The name is taken from the edit box, so changing it saves to a new file and leaves the
        // loaded one as it was.
        String strFileName = mEditFileName.getText().toString();

        if (TextUtils.isEmpty(strFileName)) {
            mEditFileName.setError(getString(R.string.cycCode_error_not_filename));
            mEditFileName.requestFocus();
            return false;
        }

        // Text is scaled by 100 and truncated, so "1.5" becomes 150. Empty or non-numeric text
        // fails the save before any field of mDataSerial is changed.
        int iYpValue, i2000Value, iJljs25Value, iJljs50Value;
        try {
            iYpValue = (int)(Float.parseFloat(mEditCurrYp.getText().toString()) * 100);
            i2000Value = (int)(Float.parseFloat(mEditCurrZpw2000.getText().toString()) * 100);
            iJljs25Value = (int)(Float.parseFloat(mEditCurrJljs25.getText().toString()) * 100);
            iJljs50Value = (int)(Float.parseFloat(mEditCurrJljs50.getText().toString()) * 100);
        } catch (NumberFormatException e) {
            return false;
        }

        // The add cap of 200 keeps the size within an unsigned byte.
        mDataSerial.m_stepCount = (byte) mCycCodeList.size();
        // Only the low 8 bits are kept, so values wrap: "2.56" gives 256 and is stored as 0, and
        // "3.00" gives 300 and is stored as 44.
        mDataSerial.m_current_yp = (byte)(iYpValue & 0xFF);
        mDataSerial.m_current_2000 = (byte)(i2000Value & 0xFF);
        mDataSerial.m_current_jljs_25 = (byte)(iJljs25Value & 0xFF);
        mDataSerial.m_current_jljs_50 = (byte)(iJljs50Value & 0xFF);

        // Only the first m_stepCount slots are overwritten; slots after them keep whatever m_sData
        // held before.
        for (i = 0; i < (mDataSerial.m_stepCount & 0xFF); i++){
            mDataSerial.m_sData[i] = mCycCodeList.get(i);
        }

        String strFullFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.comm_save_path) + strFileName;

        // True only when a file name is present, the fields parse and the file is written.
        return mDataSerial.Serialize(strFullFileName, false);
    }

    @Override
    public int onMenuItemClick(View v, final int itemPosition, int buttonPosition, int direction) {
        // Sends direction -1 (the modify button) to ModifyListItem and direction 1 to
        // DeleteListItem; any other direction returns 0 and does nothing.
        switch (direction) {
            case -1:
                return ModifyListItem(itemPosition);
            case 1:
                return DeleteListItem(itemPosition);
        }
        return 0;
    }

    private int DeleteListItem(final int pos){

        // Removal waits for the dialog's positive button. The item position counts header views,
        // so they are subtracted to get the list index.
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle("请确认");
        build.setMessage("确定要删除此行吗？");
        build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface,
                                int i) {
                mCycCodeList.remove(pos - mListView.getHeaderViewsCount());
                mAdapter.notifyDataSetChanged();
            }
        });
        build.setNegativeButton("取消", null).create();

        build.show();

        // Returns as soon as the dialog is shown, before the user has confirmed or cancelled.
        return 2;
    }

    private int ModifyListItem(final int pos){

        Bundle bundle = new Bundle();
        // The request code is the item's position, so onActivityResult can put the edited step
        // back at the same index.
        bundle.putSerializable(getResources().getString(R.string.param_list_item), mCycCodeList.get(pos));

        Intent intent = new Intent(CodeListActivity.this, CodeListAddActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, pos);

        return 2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SDATA sdata;

        // Any other result code leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            //解包
            if (requestCode >= 0 && requestCode < 200) {
                if (data != null) {
                    sdata = ((SDATA)data.getSerializableExtra(getResources().getString(R.string.param_list_item)));
                    mCycCodeList.set(requestCode, sdata);
                    mAdapter.notifyDataSetChanged();
                }
            }
            else if(requestCode == 200){
                if (data != null) {
                    sdata = ((SDATA)data.getSerializableExtra(getResources().getString(R.string.param_list_item)));
                    // The 200-step cap is checked only before CodeListAddActivity is launched, not
                    // when the result comes back.
                    mCycCodeList.add(sdata);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The activity does no work of its own on drag start, move or drop.
     */
    @Override
    public void onDragViewStart(int position) {

    }

    @Override
    public void onDragViewMoving(int position) {

    }

    @Override
    public void onDragViewDown(int position) {

    }
}
