/*
 * Static helpers for null or empty string checks, for reading the app's version from
 * PackageManager, and for a reflective clean-up of Bluetooth scan clients. releaseBleScanClient
 * always runs stopBleScan first. On API 28 and above it then runs two more reflective steps.
 * stopBleScan walks from the default adapter to the bluetooth manager and then to the gatt object,
 * finding each hidden method through getAccessibleMethod. Each step catches its own exceptions and
 * prints a stack trace, so no failure reaches the caller of releaseBleScanClient.
 */
package com.ixvidor.android.bledevice.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 公共工具类 涵括静态变量、静态简单工具类
 * 
 */
public class IxvidorUtil {

    /** 蓝牙扫描模式（手机低功耗模式） */
    public static int SCAN_MODE_LOW_POWER;

    /** 蓝牙扫描模式（手机平衡模式） */
    public static int SCAN_MODE_BALANCED = 1;

    /** 蓝牙扫描模式（手机高功耗模式） */
    public static int SCAN_MODE_LOW_LATENCY = 2;

    /**
     * 获取一个String, 为空时返回空字符串
     * 
     * @param str 待处理字符串
     * @return String
     */
    public static String getFormatString(String str) {
        // Both null and "" map to "", so callers never get null back; any other string is returned
        // unchanged.
        if (IsEmpty(str)) {
            return "";
        } else {
            return str;
        }
    }

    /**
     * 判断字符串是否为空
     * 
     * @param s 字符串
     * @return boolean
     */
    public static boolean IsEmpty(String s) {
        // TextUtils.isEmpty alone is true for null and for length zero, so a string of spaces such
        // as " " counts as not empty.
        if ((s == null) || (s.equals("")) || (TextUtils.isEmpty(s))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前应用版本号
     * 
     * @param context 上下文
     * @param isCode true返回版本号,false 返回版本名称
     * @return String
     */
    public static String getVersionCode(Context context, boolean isCode) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageName()是当前应用的包名，0表示不附加额外标志
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Both values are logged on every call, whichever one is returned.
            Log.d("AppVersion", "设备版本号：" + packInfo.versionCode + "   名称:" + packInfo.versionName);
            if (isCode) {
                // The int versionCode is joined to "" to make decimal text, so 12 gives "12".
                return packInfo.versionCode + "";
            } else {
                return packInfo.versionName;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            // If the package is not found, the result is "" in both modes, never null.
            return "";
        }

    }

    /**
     * 获取当前应用版本名称
     * 
     * @param context 上下文
     * @return String
     */
    public static String getVersionCode(Context context) {
        // false selects versionName, so this overload returns the version name, not the code.
        return getVersionCode(context, false);
    }

    /**
     * 释放蓝牙扫描客户端
     * 
     * @return boolean
     */
    public static boolean releaseBleScanClient() {
        // Runs on every API level, before the version check.
        stopBleScan();
        if (android.os.Build.VERSION.SDK_INT >= 28) { //9.0
            try {
                accessPackageParserConstructor();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                setHiddenApiWarningShown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns true whatever stopBleScan and the two later steps did.
        return true;
    }

    private static void setHiddenApiWarningShown(){
        Class cls = null;
        try {
            // currentActivityThread is static, so it is invoked with a null receiver. The field
            // mHiddenApiWarningShown is then set to true on the object it returns.
            cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread", new Class[0]);
            declaredMethod.setAccessible(true);
            Object objActivityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(objActivityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过反射访问隐藏类 PackageParser$Package 的构造方法
     */
    private static void accessPackageParserConstructor() throws Exception {

        Class packageClass;
        Constructor constructor = null;
        try {
            // Looks up the String constructor of the nested class PackageParser$Package and makes
            // it accessible. Lookup failures are caught and printed.
            packageClass = Class.forName("android.content.pm.PackageParser$Package");
            constructor = packageClass.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过反射停止并注销系统中编号 0~40 的蓝牙扫描客户端
     */
    private static boolean stopBleScan() {

        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // getBluetoothManager is not public, so the method is taken with getDeclaredMethod and
            // made accessible before invoke.
            Method getBluetoothManagerMethod = BluetoothAdapter.class.getDeclaredMethod("getBluetoothManager");
            getBluetoothManagerMethod.setAccessible(true);
            Object bluetoothManagerObj = getBluetoothManagerMethod.invoke(adapter);
            if (bluetoothManagerObj == null) {
                return false;
            }

            // 获取gatt
            Object iBluetoothGattObj = getGattObject(bluetoothManagerObj);
            // If invoke threw InvocationTargetException, getGattObject returns a plain Object. The
            // unregisterClient lookup below then throws NoSuchMethodException, and the outer catch
            // returns false.
            if (iBluetoothGattObj == null) {
                return false;
            }

            Method unregisterMethod = getAccessibleMethod(iBluetoothGattObj, "unregisterClient", int.class);
            Method stopMethod;
            boolean singleArgStopScan = false;
            // 先查找带 boolean 参数的 stopScan，找不到时退回单参数版本
            try {
                // The two-argument stopScan is tried first. If that lookup throws, the flag
                // switches to the one-argument form. If that lookup fails too, the outer catch
                // returns false.
                stopMethod = getAccessibleMethod(iBluetoothGattObj, "stopScan", int.class, boolean.class);
            } catch (Exception e){
                singleArgStopScan = true;
                stopMethod = getAccessibleMethod(iBluetoothGattObj, "stopScan", int.class);
            }

            // Client ids 0 to 40 inclusive, 41 in all. Every call in the loop swallows its own
            // exception, so a failure on one id does not stop the rest.
            for (int i = 0; i <= 40; i ++) {

                if(!singleArgStopScan){
                    try {
                        stopMethod.invoke(iBluetoothGattObj, i, false);
                    } catch (Exception e) {
                    }
                }
                // 取消扫描
                if (singleArgStopScan) {
                    try {
                        stopMethod.invoke(iBluetoothGattObj, i);
                    } catch (Exception e) {
                    }
                }

                try {
                    // For each id, unregisterClient runs after that id's stopScan.
                    unregisterMethod.invoke(iBluetoothGattObj, i);
                } catch (Exception e) {
                }
            }
            // Clears the accessible flag on both Method objects once the loop is done.
            stopMethod.setAccessible(false);
            unregisterMethod.setAccessible(false);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取系统隐藏对象 IBluetoothGatt bluetoothGatt ;
     * 
     * @param bleManager
     */
    private static Object getGattObject(Object bleManager) throws IllegalAccessException, NoSuchMethodException {
        Method getGattObjectMethod = getAccessibleMethod(bleManager, "getBluetoothGatt");
        // This new Object() is what the method returns when invoke throws
        // InvocationTargetException. IllegalAccessException is passed up to the caller instead.
        Object bluetoothGattObj = new Object();
        try {
            bluetoothGattObj = getGattObjectMethod.invoke(bleManager);
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        }
        return bluetoothGattObj;
    }

    /**
     * 获取 对象指定方法
     * 
     * @param object 对象
     * @param methodName 方法名
     * @param parameterTypes 参数类型
     * @return Method
     */
    private static Method getAccessibleMethod(Object object, String methodName, Class<?>... parameterTypes)
        throws NoSuchMethodException {
        // getDeclaredMethod looks only at methods declared on the runtime class itself, not
        // inherited ones, and throws NoSuchMethodException if there is no match.
        Method method = object.getClass().getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method;
    }
}
