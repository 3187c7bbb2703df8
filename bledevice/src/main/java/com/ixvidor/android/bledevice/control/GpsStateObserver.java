/*
 * Watches the allowed location providers setting for BLEDevice; on any change it sends payload -1
 * with what 7 to every registered handler, and the GPS state is only logged.
 */
package com.ixvidor.android.bledevice.control;

import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;

import com.ixvidor.android.bledevice.util.PublicPrintLog;

final class GpsStateObserver extends ContentObserver
{
  private BLEDevice bleDevice;

  GpsStateObserver(BLEDevice device, Handler handle)
  {
    super(handle);
    bleDevice = device;
  }

  public final void onChange(boolean selfChange) {
    super.onChange(selfChange);
    boolean gpsEnabled = bleDevice.locationManager
        .isProviderEnabled(LocationManager.GPS_PROVIDER);
    PublicPrintLog.onPrintlnLog("GPS打开或者关闭...." + gpsEnabled);
    bleDevice.notifyHandlers(-1, 7);
  }

  /**
   * The default two-argument onChange calls the one-argument version, so calling only super here
   * still sends the notification.
   */
  public final void onChange(boolean selfChange, Uri uri) {
    super.onChange(selfChange, uri);
  }
}
