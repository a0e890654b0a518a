package cn.dorrerio.tx98cycfile.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Calls BluetoothDevice's pairing methods through reflection on the class the caller passes. What
 * the call throws, a missing method included, reaches the caller.
 */
public class ClsUtils {

    //与设备配对
    public static boolean createBond(Class btClass, BluetoothDevice btDevice) throws Exception {
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDevice);
    }

    //设置配对码
    public static void setPin(Class btClass, BluetoothDevice btDevice, String str) throws Exception {
        Method setPinMethod = btClass.getMethod("setPin", byte[].class);
        setPinMethod.invoke(btDevice, (Object) str.getBytes());
    }

    //取消用户输入
    public static void cancelPairingUserInput(Class btClass, BluetoothDevice btDevice) throws Exception {
        Method cancelMethod = btClass.getMethod("cancelPairingUserInput");
        cancelMethod.invoke(btDevice);
    }
}
