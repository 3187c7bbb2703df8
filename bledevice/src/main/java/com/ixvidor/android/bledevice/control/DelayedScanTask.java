/*
 * Runnable that ScanEndTask posts after the pause; it starts the next scan cycle through
 * restartScan, which reverts to the default timing.
 */
package com.ixvidor.android.bledevice.control;

import com.ixvidor.android.bledevice.util.PublicPrintLog;

final class DelayedScanTask
  implements Runnable
{
  private BLEDevice bleDevice;

  DelayedScanTask(BLEDevice device)
  {
    bleDevice = device;
  }

  public final void run() {
    try {
      PublicPrintLog.onPrintlnSystemLn("延迟扫描回调，开始新的扫描...");
      bleDevice.restartScan();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
