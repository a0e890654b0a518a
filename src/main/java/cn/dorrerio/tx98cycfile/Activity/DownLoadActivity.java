/*
 * Lets the user pick a paired or nearby Bluetooth device whose name starts with "TA" or "TB" and
 * sends it one sequence file over an RFCOMM serial socket. The device list is filled from bonded
 * devices at start and grows as discovery broadcasts arrive. One receiver also answers pairing
 * requests with a fixed PIN and closes the socket when the chosen device drops. Confirming a list
 * entry runs downLoadFile on a new thread, which pairs, connects, sends one framed packet and
 * waits for a three-byte reply. Status from either thread goes through SendTipMsg to a handler
 * that sets the tip text on the UI thread.
 */
package cn.dorrerio.tx98cycfile.Activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrerio.tx98cycfile.Bin.DataSerial;
import cn.dorrerio.tx98cycfile.R;
import cn.dorrerio.tx98cycfile.bluetooth.ClsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class DownLoadActivity extends AppCompatActivity {
    /**
     * Intent extra key under which the caller passes the sequence file name.
     */
    private final static String ARG_FILENAME = "FILE_NAME";

    private final static String PIN = "PIN_PLACEHOLDER";     //配对码
    private final static UUID UUID_CONNECT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");   //蓝牙设备SPP串口通讯代码

    private Menu mMenu;             //菜单项
    private String mParamFileName;  //要下载的文件名

    ListView listView;              //列表
    TextView textViewTip;           //界面提示信息
    /**
     * Changed only on the UI thread, by the receiver and initBondedDevice; the download thread
     * only reads the chosen entry.
     */
    List<BluetoothDevice> deviceList;//蓝牙设备的列表

    /**
     * Set by downLoadFile before bonding, so the receiver can answer that device's pairing request
     * and match its disconnect; null until the first download.
     */
    private BluetoothDevice mSelBlueToothDev;    //选择的蓝牙设备
    /**
     * Opened by downLoadFile; set back to null after a successful send or by closeBluetoothDev.
     */
    private BluetoothSocket mBluetoothSocket;    //连接 socket

    /**
     * Registered for five actions in registerBluetoothBroadcast; onReceive runs on the main
     * thread, so it may change deviceList and the adapter directly.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (BluetoothDevice.ACTION_FOUND.equals(action))  {           //找到设备
                // Bonded devices are skipped because initBondedDevice already listed them, so a
                // paired device is not shown twice.
                if ((device != null) && (device.getBondState() != BluetoothDevice.BOND_BONDED)) {
                    String devName = device.getName();
                    // Same name test as initBondedDevice: at least three characters beginning with
                    // "TA" or "TB"; e.g. "TB1" passes, "TB" and "TC1" do not.
                    if (devName != null && devName.length() > 2 && devName.charAt(0) == 'T' && (devName.charAt(1) == 'A' || devName.charAt(1) == 'B')) {
                        deviceList.add(device);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action))     //配对
                {
                try
                {
                    // If no device has been chosen yet, mSelBlueToothDev is null and the resulting
                    // exception is caught and printed below.
                    abortBroadcast();   // 终止配对广播
                    ClsUtils.setPin(mSelBlueToothDev.getClass(),mSelBlueToothDev,PIN);  // 设置配对码
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))    //断开连接
                {
                //选择的设备断开连接时关闭连接
                if (device != null && mSelBlueToothDev != null && device.getName() != null && device.getName().equals(mSelBlueToothDev.getName()))
                    closeBluetoothDev();
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) { //搜索开始
                // The menu title doubles as the discovery state that onClickMenu reads.
                setMenuName(1);
                SendTipMsg(1);
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {//  搜索结束
                setMenuName(0);
                if(deviceList.size() > 0)
                    SendTipMsg(0);     //Cu = 0 设备列表提示
                else
                    SendTipMsg(2);     //Cu = 2 没有搜索到设备，请开始搜索。
            }
        }
    };  //广播监听

    /**
     * Built with the default looper during activity construction on the main thread, so messages
     * from the download thread are handled on the UI thread; msg.what is a tip code from 0 to 11,
     * and any other code shows only the prefix.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = " 提示：";
            switch (msg.what)
            {
                case 0:
                    str += getResources().getString(R.string.download_tip_scan_list);
                    break;
                case 1:
                    str += "正在搜索设备...";break;
                case 2:
                    str += "没有搜索到设备，请开始搜索。";break;
                case 3:
                    str += "正在配对设备...";break;
                case 4:
                    str += "设备配对失败。";break;
                case 5:
                    str += "正在连接设备...";break;
                case 6:
                    str += "设备连接失败。";break;
                case 7:
                    str += "正在下载数据...";break;
                case 8:
                    str += "数据下载失败。";break;
                case 9:
                    str += "正在校验数据...";break;
                case 10:
                    str += "数据校验失败。";break;
                case 11:
                    str += "序列文件下载成功！";break;
            }
            textViewTip.setText(str);
        }
    };  //线程消息处理

    /**
     * Reads deviceList directly; whoever changes the list must call notifyDataSetChanged, as the
     * receiver and initBondedDevice do.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            //返回该数据对象
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The device's hash code serves as row id; the click listener goes by position and
            // ignores it.
            return deviceList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // The name TextView is stored as the row's tag when first inflated, so a recycled row
            // skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(DownLoadActivity.this).inflate(R.layout.connect_list_item, null);
                textView = convertView.findViewById(R.id.devListItem_devname);
                convertView.setTag(textView);
            } else
                textView = (TextView) convertView.getTag();

            //显示设备名称
            BluetoothDevice device = deviceList.get(position);
            textView.setText(device.getName());
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load);

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // finish() only schedules closing, so the rest of onCreate still runs when no name was
        // passed.
        mParamFileName = getIntent().getStringExtra(ARG_FILENAME);
        if(mParamFileName == null)
            finish();

        textViewTip = findViewById(R.id.down_load_tip);
        listView = findViewById(R.id.download_list_scaned_device);
        deviceList = new ArrayList<>();
        listView.setAdapter(adapter);

        // Bonded devices are listed before the receiver is registered; scanning starts only from
        // the menu, not here.
        initBondedDevice();     // 初始化为已绑定蓝牙设备
        registerBluetoothBroadcast();
        if(deviceList.size() < 1)
            SendTipMsg(2);  //Cu = 2 没有搜索到设备，请开始搜索。
        else
            SendTipMsg(0);  //Cu = 0 设备列表提示

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int index, long id) {
                String tip = "确定将序列文件“" + mParamFileName + "”下载到设备蓝牙名称为“" + deviceList.get(index).getName() + "”的设备中吗？";

                AlertDialog.Builder builder = new AlertDialog.Builder(DownLoadActivity.this);
                builder.setTitle("请确认");
                builder.setMessage(tip);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pairing, connecting and waiting for the reply block for seconds, so the
                        // download runs off the UI thread. IOException or interruption closes the
                        // socket and shows tip 8; failures downLoadFile handles itself return
                        // normally with their own tip.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    downLoadFile(index);
                                } catch (IOException | InterruptedException e) {
                                    e.printStackTrace();
                                    closeBluetoothDev();
                                    SendTipMsg(8);     //Cu = 8 数据下载失败。
                                }
                            }
                        }) .start();
                    }
                });
                builder.setNegativeButton("取消", null).create();
                builder.show();
            }
        });
     }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.connect_menu, menu);
        // Kept for setMenuName and onClickMenu, which read and change the first item's title and
        // so need this to have run first.
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Discovery belongs to the shared adapter, not to this activity, so it is stopped
                // before leaving.
                cancelDiscovery();
                finish();
                break;
            case R.id.connect_rescan:
                onClickMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only flag 0 selects the rescan text; any other value selects the stop text.
     */
    private void setMenuName(int flag)  //flag = 0; 重新搜索, flag = 1; 停止搜索
    {
        if(flag == 0)
            mMenu.getItem(0).setTitle(getString(R.string.download_menu_rescan));
        else
            mMenu.getItem(0).setTitle(getString(R.string.download_menu_stop));
    }

    void onClickMenu()      //搜索或停止搜索
    {
        // A rescan title means no scan is running, so one is started; otherwise the scan is
        // cancelled. The title itself changes only when the discovery broadcasts arrive.
        if(mMenu.getItem(0).getTitle().toString().equals(getString(R.string.download_menu_rescan)))
            startDiscovery();  //搜索
        else
            cancelDiscovery();
    }

    /*下载文件到设备*/
    void downLoadFile(int index) throws IOException, InterruptedException
    {
        // Runs on the worker thread; any running scan is cancelled before bonding and connecting.
        mSelBlueToothDev = deviceList.get(index);

        cancelDiscovery();      //取消搜索
        SendTipMsg(3);     //Cu = 3 正在配对设备...

        //检查并建立配对
        boolean isConnected = true;
        // isConnected starts true so an already bonded device goes straight to connecting; the
        // flag then holds the bond result, later the connect result and finally the reply check.
        if(BluetoothDevice.BOND_BONDED != mSelBlueToothDev.getBondState())
        {
            try
            {
                // The boolean from createBond decides the check below; an exception from either
                // call ends the download with tip 4.
                isConnected = ClsUtils.createBond(mSelBlueToothDev.getClass(), mSelBlueToothDev);
                ClsUtils.cancelPairingUserInput(mSelBlueToothDev.getClass(), mSelBlueToothDev);
            }
            catch (Exception e)
            {
                SendTipMsg(4);     //Cu = 4 设备配对失败。
                return;     //配对失败
            }
        }
        if(!isConnected)
        {
            SendTipMsg(4);     //Cu = 4 设备配对失败。
            return;
        }

        //连接设备
        SendTipMsg(5);     //Cu = 5 正在连接设备……

        try
        {
            // First tries the SPP service UUID; if connect throws, a socket on RFCOMM channel 1 is
            // made through the createRfcommSocket method by reflection and connected instead.
            mBluetoothSocket = mSelBlueToothDev.createRfcommSocketToServiceRecord(UUID_CONNECT);
            mBluetoothSocket.connect();
        }
        catch (IOException e)
        {
            //改用反射方式创建 socket 重试
            try
            {
                mBluetoothSocket = (BluetoothSocket) mSelBlueToothDev.getClass().getMethod("createRfcommSocket", new Class[] { int.class }).invoke(mSelBlueToothDev, 1);
                mBluetoothSocket.connect();
            }
            catch (Exception e1)
            {
                isConnected = false;
            }
        }
        if(!isConnected || mBluetoothSocket.isConnected()  == false)
        {
            SendTipMsg(6);     //Cu = 6 设备连接失败。
            return;
        }

        //下载文件
        int frameLength;
        SendTipMsg(7);     //Cu = 7 正在下载数据...
        // The save-path resource is joined directly to the storage root and the file name, so it
        // must begin and end with a path separator.
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.comm_save_path);
        fileName += mParamFileName;
        DataSerial dSerial = new DataSerial();
        // A false result is turned into an IOException, which the click thread reports as tip 8.
        if(!dSerial.Serialize(fileName, true))
            throw new IOException("cannot read " + fileName);

        OutputStream ostream = mBluetoothSocket.getOutputStream();
        // Frame layout: FE EF, step count, four settings, four bytes per step, then a 4-byte
        // checksum. The step count is an unsigned byte, so at most 200 steps give 7 + 800 + 4 = 811
        // bytes, which fits in 1000. For example, 3 steps give 7 + 12 + 4 = 23 bytes.
        byte[] buffer = new byte[1000];     //用于发送的数组
        buffer[0] = (byte)0xFE; //发送时的起始标志
        buffer[1] = (byte)0xEF; //发送时的起始标志
        buffer[2] = dSerial.m_stepCount;
        buffer[3] = dSerial.m_current_yp;
        buffer[4] = dSerial.m_current_2000;
        buffer[5] = dSerial.m_current_jljs_25;
        buffer[6] = dSerial.m_current_jljs_50;
        frameLength = 7;
        // & 0xFF reads the count as unsigned, so a stored byte of 0xC8 gives 200 steps rather than
        // -56.
        for(int i=0; i<(dSerial.m_stepCount & 0xFF); i++)
        {
            buffer[frameLength++] = dSerial.m_sData[i].freq;
            buffer[frameLength++] = dSerial.m_sData[i].lowFreq;
            buffer[frameLength++] = dSerial.m_sData[i].light;
            buffer[frameLength++] = dSerial.m_sData[i].duration;
        }
        //计算校验和
        int dataSum = 0;
        // Java bytes are signed and are sign-extended before adding: 0xFE adds -2 and 0xEF adds
        // -17. The sum covers header and step bytes only.
        for(int i=0; i<frameLength; i++)
            dataSum += buffer[i];
        // The 32-bit sum is stored low byte first; a sum of -19 (0xFFFFFFED) is sent as ED FF FF
        // FF.
        buffer[frameLength++] = (byte)(dataSum & 0xFF);
        buffer[frameLength++] = (byte)((dataSum >> 8)  & 0xFF);
        buffer[frameLength++] = (byte)((dataSum >> 16) & 0xFF);
        buffer[frameLength++] = (byte)((dataSum >> 24) & 0xFF);

        //数据组织完毕，开始发送
        ostream.write(buffer, 0, frameLength);
        ostream.flush();

        //Cu = 9 正在校验数据...
        SendTipMsg(9);
        int count = 0;
        boolean retVal = false;
        byte[] bytes_in = new byte[8];

        // 读取设备应答
        InputStream istream = mBluetoothSocket.getInputStream();
        if (istream != null)
        {
            try
            {
                // Polls up to five times one second apart. A read of three or more bytes sets the
                // flag from whether they are 55 AA C8 and stops; a poll with nothing available
                // sets it false; a shorter read leaves it unchanged.
                while (count<5)
                {
                    if(istream.available() > 0)
                    {
                        if(istream.read(bytes_in) >= 3)
                        {
                            isConnected = (bytes_in[0] == 0x55) && (bytes_in[1] == (byte)0xAA) && (bytes_in[2] == (byte)0xC8);
                            break;
                        }
                    }
                    else
                        isConnected = false;
                    Thread.sleep(1000);//延时1秒
                    count++;
                }

                istream.close();    //关闭输入流
                retVal = isConnected;
            }
            catch (IOException | InterruptedException ex)
            {
                retVal = false;
            }
        }
        else
            retVal = isConnected;

        // Any failed reply closes the socket and shows tip 10.
        if(!retVal)
        {
            closeBluetoothDev();    //关闭连接
            SendTipMsg(10);     //Cu = 10 数据校验失败。
            return ;
        }
        // The tip is posted before the streams and socket are closed; the half-second pause after
        // closing mirrors closeBluetoothDev.
        SendTipMsg(11);     //下载成功！
        ostream.close();            //关闭输出流
        if(istream != null)
            istream.close();        //关闭输入流
        mBluetoothSocket.close();   //关闭插槽
        Thread.sleep(500);
        mBluetoothSocket = null;
    }
        
    @Override
    protected void onDestroy() {
        // One unregister call removes every filter registered for mReceiver, so the five
        // registrations need no matching calls.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * One receiver is registered once for each action, all handled in mReceiver.onReceive, and
     * unregistered in onDestroy.
     */
    private void registerBluetoothBroadcast()
    {
        String[] actions = new String[] {
                BluetoothAdapter.ACTION_DISCOVERY_STARTED,          //搜索开始
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED,         //搜索结束
                BluetoothDevice.ACTION_FOUND,                       //找到设备
                BluetoothDevice.ACTION_PAIRING_REQUEST,             //配对
                BluetoothDevice.ACTION_ACL_DISCONNECTED             //断开连接
            };
        for (String action : actions)
        {
            IntentFilter filter = new IntentFilter(action);
            registerReceiver(mReceiver, filter);
        }
    }


    /**
     * Tips are posted to the handler so that the text view is only touched on the UI thread, in
     * the order they are sent.
     */
    void SendTipMsg(final int msgCu)
    {
        // Codes are the cases handled in handler.handleMessage.
        handler.sendEmptyMessage(msgCu);
    }

    /*将已绑定的设备添加到设备列表*/
    private void initBondedDevice() {
        // Clearing first lets startDiscovery call this again, dropping devices found by an earlier
        // scan.
        deviceList.clear();
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDeviceSet = btAdapter.getBondedDevices();
        for (BluetoothDevice device : bondedDeviceSet)
        {
            String devName = device.getName();
            if(devName != null && devName.length()>2)
                if(devName.charAt(0) == 'T' && (devName.charAt(1) == 'A' || devName.charAt(1) == 'B'))
                    deviceList.add(device);
        }
        adapter.notifyDataSetChanged();
    }

    /*搜索设备*/
    private void startDiscovery()
    {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // A scan already running is cancelled so the list reload and the new scan start together.
        if (btAdapter.isDiscovering())
            btAdapter.cancelDiscovery();
        initBondedDevice();     //重新载入已配对设备
        btAdapter.startDiscovery();
    }

    /*取消搜索*/
    private void cancelDiscovery()
    {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter.isDiscovering())
            btAdapter.cancelDiscovery();
    }

    /*关闭蓝牙设备*/
    public void closeBluetoothDev()
    {
        // No chosen device means downLoadFile never opened a socket, so there is nothing to close.
        if(mSelBlueToothDev == null)    return ;
        try
        {
            // Closing is skipped when the socket is null or no longer connected.
            if ((mBluetoothSocket != null) && mBluetoothSocket.isConnected())   //有连接则关闭
            {
                mBluetoothSocket.close();   //关闭插槽
                // Called from both the download thread and the receiver, so this pause runs on
                // whichever thread called it.
                Thread.sleep(500);
                mBluetoothSocket = null;
            }
        }
        catch (IOException | InterruptedException ex)
        {
            ex.printStackTrace();
        }
    }
}
