/*
 * Stand-in for the sensor vendor's Bluetooth SDK (served by no registry), written from the app's
 * calls: a GATT service of a connected sensor; the app only passes the list on.
 */
package com.TZONE.Bluetooth;

public class BLEGattService {
}
