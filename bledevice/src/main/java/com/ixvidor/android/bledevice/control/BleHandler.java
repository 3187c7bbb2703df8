package com.ixvidor.android.bledevice.control;

import android.os.Handler;
import android.os.Message;

/**
 * 蓝牙服务处理器;
 * 
 */
final class BleHandler extends Handler {

    /**
     * 构造
     * 
     * @param connection 蓝牙连接
     */
    BleHandler(BleConnection connection) {
        // The no-argument Handler binds to the constructing thread's Looper, which must exist. The
        // connection argument is not stored.
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

}
