/*
 * Stand-in for the sensor vendor's Bluetooth SDK (served by no registry), written from the app's
 * calls: what a connection to one sensor reports.
 */
package com.TZONE.Bluetooth;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public interface IConfigCallBack {
    void OnConnected();

    void OnDisConnected();

    void OnServicesed(List<BLEGattService> services);

    void OnReadCallBack(UUID uuid, byte[] data);

    void OnWriteCallBack(UUID uuid, boolean isSuccess);

    void OnReceiveCallBack(UUID uuid, byte[] data);

    void OnReadConfigCallBack(boolean status, HashMap<String, byte[]> uuids);

    void OnWriteConfigCallBack(boolean status);
}
