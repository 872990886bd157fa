/*
 * Stand-in for the sensor vendor's Bluetooth SDK (served by no registry), written from the app's
 * calls: one advertisement heard in a scan.
 */
package com.TZONE.Bluetooth;

public class BLE {
    public String Address;
    public int RSSI;
    public byte[] ScanRecord;

    public BLE(String address, int rssi, byte[] scanRecord) {
        Address = address;
        RSSI = rssi;
        ScanRecord = scanRecord;
    }
}
