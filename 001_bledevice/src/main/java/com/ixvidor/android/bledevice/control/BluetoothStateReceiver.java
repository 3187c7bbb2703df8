package com.ixvidor.android.bledevice.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvidor.android.bledevice.util.PublicPrintLog;

final class BluetoothStateReceiver extends BroadcastReceiver
{
  private BLEDevice bleDevice;

  BluetoothStateReceiver(BLEDevice device)
  {
    super();
    bleDevice = device;
  }

  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if (!action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
      return;
    }
    int blueState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 
        0);
    // 12 and 10 are BluetoothAdapter.STATE_ON and STATE_OFF. Other states are ignored.
    switch (blueState) {
    case 12: 
      PublicPrintLog.onPrintlnLog("蓝牙开启");

      // Re-runs setup and cancels any scan, then sends "open" with what = 9.
      bleDevice.InitBle();

      bleDevice.StopScan();

      bleDevice.notifyHandlers("open", 9);
      break;
    case 10:
      PublicPrintLog.onPrintlnLog("蓝牙关闭");
      // Turning Bluetooth off triggers an immediate enable request, then "close" is sent with what
      // = 8.
      bleDevice.adapter.enable();
      bleDevice.notifyHandlers("close", 8);
      break;
    }
  }
}
