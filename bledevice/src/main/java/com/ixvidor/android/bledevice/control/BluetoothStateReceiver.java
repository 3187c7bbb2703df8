/*
 * Reacts to adapter on/off broadcasts for the BLEDevice that registers it. Turning on finishes
 * InitBle and resets scanning before sending "open"; turning off asks the adapter to enable again
 * and sends "close".
 */
package com.ixvidor.android.bledevice.control;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvidor.android.bledevice.util.IxvidorConfig;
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

    if (!action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
      return;
    }
    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 
        0);
    // Other states are ignored.
    switch (blueState) {
    // InitBle runs first so the scan objects exist; StopScan then clears the scanning flag and the
    // timers left from before the adapter went off.
    case BluetoothAdapter.STATE_ON: 
      PublicPrintLog.onPrintlnLog("蓝牙开启");

      bleDevice.InitBle();

      bleDevice.StopScan();

      bleDevice.notifyHandlers("open", IxvidorConfig.BLE_ERROR_BLUETOOTH_OPEN);
      break;
    case BluetoothAdapter.STATE_OFF:
      PublicPrintLog.onPrintlnLog("蓝牙关闭");
      bleDevice.adapter.enable();
      bleDevice.notifyHandlers("close", IxvidorConfig.BLE_ERROR_BLUETOOTH_CLOSE);
      break;
    }
  }
}
