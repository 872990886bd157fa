/*
 * Stand-in for the sensor vendor's Bluetooth SDK (served by no registry), written from the app's
 * calls: what a scan reports.
 */
package com.TZONE.Bluetooth;

public interface ILocalBluetoothCallBack {
    void OnEntered(BLE ble);

    void OnUpdate(BLE ble);

    void OnExited(BLE ble);

    void OnScanComplete();
}
