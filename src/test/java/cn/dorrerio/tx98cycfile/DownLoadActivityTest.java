/*
 * Robolectric tests of the download screen, reached as a user reaches it: the main screen is
 * launched, the first file row is swiped open and its 下载 button tapped. Before each test the
 * Bluetooth adapter is on, one bonded device named TA-01 is listed, and a sequence file dl.bin is
 * saved. Tapping a device row and confirming the dialog starts the download, whose outcome shows
 * in the tip text and, on success, in the frame SignalDevice received. Other tests cover
 * permissions, discovery and unregistering the receiver.
 */
package cn.dorrerio.tx98cycfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrerio.tx98cycfile.Activity.DownLoadActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import signaldevice.SignalDevice;

@RunWith(RobolectricTestRunner.class)
public class DownLoadActivityTest {
    private BluetoothDevice device;

    @Before
    public void bondedDeviceAndFile() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = namedDevice("00:11:22:33:44:01", "TA-01");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Currents start at 100, so the four current bytes written are 100 to 103; each step is
        // freq, lowFreq, light, duration.
        AppDriver.writeSequence("dl.bin", 100, new int[]{1, 1, 1, 50}, new int[]{9, 2, 3, 60});
    }

    @Test
    public void downloadSendsTheFrameAndTheDeviceAcceptsIt() throws Exception {
        grantPermissions();
        DownLoadActivity download = openDownload().get();
        // The bonded device is listed at once, with no search.
        assertEquals(Arrays.asList("TA-01"), devices(download));
        SignalDevice signal = new SignalDevice(device).start();

        downloadTo(download, 0);

        assertEquals(" 提示：序列文件下载成功！", waitForResult(download));
        // 15 bytes: two header bytes, the step count 2, the currents 100 to 103, then four codes
        // per step (1, 1, 1, 50 and 9, 2, 3, 60); any bytes after these are not compared.
        assertArrayEquals(new byte[]{(byte) 0xFE, (byte) 0xEF, 2, 100, 101, 102, 103, 1, 1, 1, 50, 9, 2, 3, 60},
                Arrays.copyOf(signal.frame(), 15));
    }

    @Test
    public void aGarbledFrameLeavesTheFailureTip() throws Exception {
        grantPermissions();
        DownLoadActivity download = openDownload().get();
        // With noiseAt(3) the download must end in the failure tip, not in success.
        new SignalDevice(device).noiseAt(3).start();

        downloadTo(download, 0);

        assertEquals(" 提示：数据校验失败。", waitForResult(download));
        // The UUID is the standard Serial Port Profile one; a socket for it on this device must
        // not report a connection after the failure.
        assertFalse(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).isConnected());
    }

    @Test
    public void leavingTheScreenUnregistersItsReceiver() throws Exception {
        grantPermissions();
        ActivityController<DownLoadActivity> download = openDownload();

        // Leaving through the home button and destroying the activity must leave no receiver for
        // ACTION_FOUND on the application.
        shadowOf(download.get()).clickMenuItem(android.R.id.home);
        download.pause().stop().destroy();

        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
    }

    @Test
    public void withoutThePermissionsDownloadShowsTheFailureAndOpensNothing() throws Exception {
        // No permissions are granted here, so the app's checks find them missing.
        Activity main = AppDriver.launch().get();
        ListView files = main.findViewById(R.id.CycFile_List);
        AppDriver.swipe(files, 0, 300);
        AppDriver.tapText(files, "下载");

        assertEquals("蓝牙权限获取失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // only the permission requests were started
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
    }

    @Test
    public void aSearchAddsTheFoundDevicesNamedTaOrTb() throws Exception {
        grantPermissions();
        DownLoadActivity download = openDownload().get();

        // The same menu item starts the search and shows by its title whether one runs: 停止搜索 while
        // discovering, 重新搜索 after ACTION_DISCOVERY_FINISHED.
        shadowOf(download).clickMenuItem(R.id.connect_rescan);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        assertEquals("停止搜索", shadowOf(download).getOptionsMenu().findItem(R.id.connect_rescan).getTitle().toString());
        // Search results arrive as ACTION_FOUND broadcasts, each sent by hand with the device in
        // EXTRA_DEVICE.
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, namedDevice("00:11:22:33:44:02", "TB-02")));
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, namedDevice("00:11:22:33:44:03", "XY-03")));
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

        // TB-02 is added after the bonded TA-01, and XY-03 is left out.
        assertEquals(Arrays.asList("TA-01", "TB-02"), devices(download));
        assertEquals("重新搜索", shadowOf(download).getOptionsMenu().findItem(R.id.connect_rescan).getTitle().toString());
    }

    private static BluetoothDevice namedDevice(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** What the user allows when the app asks. */
    private static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Swipes the saved file's row and taps 下载. */
    private static ActivityController<DownLoadActivity> openDownload() throws Exception {
        Activity main = AppDriver.launch().get();
        ListView files = main.findViewById(R.id.CycFile_List);
        AppDriver.swipe(files, 0, 300);
        AppDriver.tapText(files, "下载");
        // Builds the activity from the intent the tap started, copied through a Parcel as Android
        // would copy it.
        return AppDriver.started(main, DownLoadActivity.class);
    }

    private static void downloadTo(DownLoadActivity download, int position) {
        AppDriver.tapRow((ListView) download.findViewById(R.id.download_list_scaned_device), position);
        // The row tap shows a confirmation dialog; its positive button begins the download.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /** The tip once the download thread has shown its result, waiting no longer than the app does. */
    private static String waitForResult(DownLoadActivity download) throws InterruptedException {
        TextView tip = download.findViewById(R.id.down_load_tip);
        // The result comes from another thread, so the loop sleeps 20 ms and idles the main
        // looper, for at most 5 seconds; on timeout the current text is returned and the caller's
        // assert fails with it.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline
                && !tip.getText().toString().matches(".*(成功！|失败。)")) {
            Thread.sleep(20);
            AppDriver.idle();
        }
        return tip.getText().toString();
    }

    private static void broadcast(Intent intent) {
        // The main looper is idled so that registered receivers have handled the intent before the
        // next step.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        AppDriver.idle();
    }

    private static List<String> devices(DownLoadActivity download) {
        // Each row as the texts of its visible TextViews, joined by spaces.
        return AppDriver.rows((ListView) download.findViewById(R.id.download_list_scaned_device));
    }
}
