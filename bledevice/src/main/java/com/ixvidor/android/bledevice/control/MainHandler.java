/*
 * Handler with no handling of its own, bound to the looper of the thread that creates it;
 * BLEDevice posts its scan timers on it.
 */
package com.ixvidor.android.bledevice.control;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler
{
  MainHandler(BLEDevice device)
  {
    super();
  }

  public final void handleMessage(Message msg) {
    super.handleMessage(msg);
  }
}
