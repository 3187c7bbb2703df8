/*
 * Scan callback for API 21 and later, built once by InitBle. Each result's device is forwarded to
 * BLEDevice's handlers, batch results are only logged, and a failure clears the scanning flag and
 * reports STATE_SCAN_BLE_FAIL.
 */
package com.ixvidor.android.bledevice.control;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.ixvidor.android.bledevice.util.IxvidorConfig;
import com.ixvidor.android.bledevice.util.PublicPrintLog;

import java.util.List;

@TargetApi(21)
final class ScanResultCallback extends ScanCallback
{
  private BLEDevice bleDevice;
  
  ScanResultCallback(BLEDevice device)
  {
    super();
    bleDevice = device;
  }

  public final void onScanResult(int callbackType, ScanResult result) {
    super.onScanResult(callbackType, result);
    bleDevice.notifyDeviceFound(result.getDevice());
  }

  public final void onBatchScanResults(List results) {
    super.onBatchScanResults(results);
    PublicPrintLog.onPrintlnLog("扫描进度:" + results);
  }

  public final void onScanFailed(int errorCode) {
    super.onScanFailed(errorCode);
    // The stop timer for this cycle still fires; its stopScanning does nothing now, but it still
    // posts a restart when scanDelay is above 0, so the scan is tried again.
    bleDevice.scanning = false;
    bleDevice.notifyHandlers(IxvidorConfig.STATE_SCAN_BLE_FAIL, IxvidorConfig.IXVIDOR_MSG_BLE_CODE);
    PublicPrintLog.onPrintlnLog("扫描失败..." + errorCode);
  }
}
