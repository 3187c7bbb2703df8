/*
 * Runs when a scan cycle's duration ends: it stops scanning, clears pending timers, and posts
 * DelayedScanTask after scanDelay unless that is 0 or less.
 */
package com.ixvidor.android.bledevice.control;

import com.ixvidor.android.bledevice.util.PublicPrintLog;

final class ScanEndTask
  implements Runnable
{
  private BLEDevice bleDevice;

  ScanEndTask(BLEDevice device)
  {
    bleDevice = device;
  }

  public final void run()
  {
    PublicPrintLog.onPrintlnSystemLn("扫描结束..." + bleDevice.scanDelay);
    try
    {
      // The scanning flag stays true here, so StartScan returns 0 during the pause.
      bleDevice.stopScanning();
      bleDevice.cancelScanTimers();
      if (bleDevice.scanDelay <= 0L) {
        return;
      } else {
        PublicPrintLog.onPrintlnSystemLn("执行延迟扫描操作...");
        bleDevice.handler.postDelayed(bleDevice.restartScanTask, 
            bleDevice.scanDelay);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
