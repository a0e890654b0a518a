/*
 * Edits one code step (an SDATA) passed in through the launching intent and returns it as the
 * activity result. Five read-only fields show the step's system, carrier frequency, low frequency,
 * light code and duration as names looked up in Tx98ACycDataBase. Tapping a field opens a
 * DialogListView filled from one of five option lists. Each choice writes its code straight into
 * the shared sdata object, so the fields and sdata stay in step. The system has to be chosen
 * before the carrier and low frequency, because both of those lists and their codes are looked up
 * per system.
 */
package cn.dorrerio.tx98cycfile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import cn.dorrerio.tx98cycfile.Bin.SDATA;
import cn.dorrerio.tx98cycfile.Bin.SERIAL_DATA;
import cn.dorrerio.tx98cycfile.Bin.Tx98ACycDataBase;
import cn.dorrerio.tx98cycfile.R;
import cn.dorrerio.tx98cycfile.utils.DialogListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CodeListAddActivity extends AppCompatActivity {

    /**
     * Key under which every option entry stores its display text. Each entry is a one-entry map,
     * which is the form DialogListView.Builder.setListItem is given.
     */
    private static final String MAIN_TITLE = "mainTitle";
    /**
     * Option lists for the five dialogs: system, carrier, low frequency, light code and duration.
     * The carrier and low-frequency lists are rebuilt whenever the system changes.
     */
    private List<HashMap<String, String>> mListZs = new ArrayList<>();
    private List<HashMap<String, String>> mListZp = new ArrayList<>();
    private List<HashMap<String, String>> mListDp = new ArrayList<>();
    private List<HashMap<String, String>> mListDm = new ArrayList<>();
    private List<HashMap<String, String>> mListTm = new ArrayList<>();
    private EditText mEditZs, mEditZp, mEditDp, mEditDm, mEditTm;
    private Tx98ACycDataBase tx98ACycDataBase;
    /**
     * The step being edited. Every dialog choice writes into it, and the save button returns this
     * same object.
     */
    private SDATA sdata = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_list_add);
        // The step arrives as a serializable extra under the same key that save uses to return it.
        // If it is missing, the else branch below closes the activity.
        sdata = (SDATA) getIntent().getSerializableExtra(getResources().getString(R.string.param_list_item));

        tx98ACycDataBase = new Tx98ACycDataBase();
        mEditZs = findViewById(R.id.code_list_edit_zs);
        mEditZp = findViewById(R.id.code_list_edit_zp);
        mEditDp = findViewById(R.id.code_list_edit_dp);
        mEditDm = findViewById(R.id.code_list_edit_dm);
        mEditTm = findViewById(R.id.code_list_edit_tm);
        // The fields are made non-focusable so that a tap opens a choice dialog instead of the
        // keyboard. This keeps every value to one of the listed options.
        mEditZs.setCursorVisible(false);
        mEditZs.setFocusable(false);
        mEditZp.setCursorVisible(false);
        mEditZp.setFocusable(false);
        mEditDp.setCursorVisible(false);
        mEditDp.setFocusable(false);
        mEditDm.setCursorVisible(false);
        mEditDm.setFocusable(false);
        mEditTm.setCursorVisible(false);
        mEditTm.setFocusable(false);

        if (null != sdata) {
            // Names are derived from the stored codes. The system is found from the carrier code
            // first, and the carrier and low-frequency names are then looked up within that
            // system.
            String strZsTag = tx98ACycDataBase.GetZsName(sdata.freq);
            String strZP = tx98ACycDataBase.GetFreqName(strZsTag, sdata.freq);
            String strDP = tx98ACycDataBase.GetlowFreqName(strZsTag, sdata.lowFreq, sdata.freq);
            String strDM = tx98ACycDataBase.GetLightName(sdata.light);
            // duration is stored as an unsigned byte in tenths of a second
            String strTM = String.valueOf((sdata.duration & 0xff) / 10);
            mEditZs.setText(strZsTag);
            mEditZp.setText(strZP);
            mEditDp.setText(strDP);
            mEditDm.setText(strDM);
            mEditTm.setText(strTM);
            // The system list must be built before the loop, which reads its entry at the matching
            // index. That list holds m_strZSType's names in the same order, so index i names the
            // same system. If no name matches, the carrier and low-frequency lists stay empty.
            UpdateListZsData();
            for (int i = 0; i < Tx98ACycDataBase.m_strZSType.length; i++) {
                if (strZsTag.equals(Tx98ACycDataBase.m_strZSType[i])) {
                    UpdateListZpData(mListZs.get(i).get(MAIN_TITLE));
                    UpdateListDpData(mListZs.get(i).get(MAIN_TITLE));
                    break;
                }
            }
            UpdateListDmData();
            UpdateListTmData();
        } else {
            // finish only asks for the activity to close. onCreate still runs to the end and
            // attaches the listeners below.
            this.finish();
        }
        mEditZs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogListView.Builder builder = new DialogListView.Builder(CodeListAddActivity.this);
                builder.setTitle("制式选择");
                builder.setListItem(mListZs);
                builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a system rebuilds the carrier and low-frequency lists, shows
                        // their first entries and puts their codes in the step. This assumes every
                        // system has at least one of each, since get(0) throws on an empty list.
                        String strZsTag = mListZs.get(position).get(MAIN_TITLE);
                        UpdateListZpData(strZsTag);
                        UpdateListDpData(strZsTag);
                        mEditZs.setText(strZsTag);
                        mEditZp.setText(mListZp.get(0).get(MAIN_TITLE));
                        mEditDp.setText(mListDp.get(0).get(MAIN_TITLE));
                        // The codes are resolved from the field texts just set, so the
                        // low-frequency code is looked up against the new first carrier, not the
                        // old one.
                        sdata.freq = tx98ACycDataBase.GetFreqFlag(strZsTag, mEditZp.getText().toString());
                        sdata.lowFreq = tx98ACycDataBase.GetlowFreqFlag(strZsTag, mEditDp.getText().toString(), mEditZp.getText().toString());
                    }
                });
                builder.create().show();
            }
        });

        mEditZp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogListView.Builder builder = new DialogListView.Builder(CodeListAddActivity.this);
                builder.setTitle("载频选择(单位：Hz)");
                builder.setListItem(mListZp);
                builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String strZs = mEditZs.getText().toString();
                        String strZp = mListZp.get(position).get(MAIN_TITLE);
                        // Only the carrier code changes here. The low-frequency list depends on
                        // the system alone, so the current low-frequency choice and sdata.lowFreq
                        // are kept as they are.
                        sdata.freq = tx98ACycDataBase.GetFreqFlag(strZs, strZp);
                        mEditZp.setText(strZp);
                    }
                });
                builder.create().show();
            }
        });

        mEditDp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogListView.Builder builder = new DialogListView.Builder(CodeListAddActivity.this);
                builder.setTitle("低频选择(单位：Hz)");
                builder.setListItem(mListDp);
                builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String strZs = mEditZs.getText().toString();
                        String strZp = mEditZp.getText().toString();
                        String strDp = mListDp.get(position).get(MAIN_TITLE);
                        // The low-frequency code depends on the system and the displayed carrier
                        // as well as the chosen name, so both are read from their fields first.
                        sdata.lowFreq = tx98ACycDataBase.GetlowFreqFlag(strZs, strDp, strZp);
                        mEditDp.setText(strDp);
                    }
                });
                builder.create().show();
            }
        });

        mEditDm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogListView.Builder builder = new DialogListView.Builder(CodeListAddActivity.this);
                builder.setTitle("灯码选择");
                builder.setListItem(mListDm);
                builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String strDm = mListDm.get(position).get(MAIN_TITLE);
                        sdata.light = tx98ACycDataBase.GetLightFlag(strDm);
                        mEditDm.setText(strDm);
                    }
                });
                builder.create().show();
            }
        });

        mEditTm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogListView.Builder builder = new DialogListView.Builder(CodeListAddActivity.this);
                builder.setTitle("发码时长选择(单位：秒)");
                builder.setListItem(mListTm);
                builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String strDu = mListTm.get(position).get(MAIN_TITLE);
                        // Seconds are stored back as tenths in one unsigned byte. For example,
                        // choosing 25 gives 250, which is stored as the byte -6, and onCreate
                        // reads it back as (-6 & 0xff) / 10 = 25.
                        sdata.duration = (byte) ((Integer.parseInt(strDu) * 10) & 0xff);
                        mEditTm.setText(mListTm.get(position).get(MAIN_TITLE));
                    }
                });
                builder.create().show();
            }
        });

        Button myButton = findViewById(R.id.code_list_btn_save);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The edited step goes back under the key it arrived with, so the caller can read
                // it the same way it sent it.
                bundle.putSerializable(getResources().getString(R.string.param_list_item), sdata);// value为需要传入的对象
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        myButton = findViewById(R.id.code_list_btn_cancel);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without setResult gives the caller RESULT_CANCELED and no returned step.
                finish();
            }
        });
    }

    /**
     * Lists every system name from the static type table. Clearing first keeps repeated calls from
     * doubling the entries; the same holds for each Update method below.
     */
    void UpdateListZsData() {
        mListZs.clear();
        HashMap<String, String> map;
        for (String zs : Tx98ACycDataBase.m_strZSType) {
            map = new HashMap<String, String>();
            map.put(MAIN_TITLE, zs);
            mListZs.add(map);
        }
    }

    /**
     * Rebuilds the carrier choices for one system from its frequency records' names, in the order
     * GetFreqList returns them. A newly picked system shows the first of these.
     */
    void UpdateListZpData(String strZSType) {
        mListZp.clear();
        HashMap<String, String> map;
        for (SERIAL_DATA zp : tx98ACycDataBase.GetFreqList(strZSType)) {
            map = new HashMap<String, String>();
            map.put(MAIN_TITLE, zp.getName());
            mListZp.add(map);
        }
    }

    /**
     * Builds the low-frequency choices the same way, from the system's low-frequency records.
     */
    void UpdateListDpData(String strZSType) {
        mListDp.clear();
        HashMap<String, String> map;
        for (SERIAL_DATA dp : tx98ACycDataBase.GetLowFreqList(strZSType)) {
            map = new HashMap<String, String>();
            map.put(MAIN_TITLE, dp.getName());
            mListDp.add(map);
        }
    }

    /**
     * Light-code choices come from the m_light table and do not depend on the system.
     */
    void UpdateListDmData() {
        mListDm.clear();
        HashMap<String, String> map;
        for (SERIAL_DATA dm : tx98ACycDataBase.m_light) {
            map = new HashMap<String, String>();
            map.put(MAIN_TITLE, dm.getName());
            mListDm.add(map);
        }
    }

    /**
     * Duration choices are the whole seconds 2 to 25, which makes 24 entries. They are saved as
     * tenths, and 25 seconds, stored as 250, is the largest listed value and still fits in a byte.
     */
    void UpdateListTmData() {
        mListTm.clear();
        HashMap<String, String> map;
        for (int i = 2; i <= 25; i++) {
            map = new HashMap<String, String>();
            map.put(MAIN_TITLE, String.valueOf(i));
            mListTm.add(map);
        }
    }
}
