/*
 * Stand-in for the sensor vendor's Bluetooth SDK (served by no registry), written from the app's
 * calls: the sensor's GATT characteristics.
 */
package com.TZONE.Bluetooth.Temperature.Model;

public enum CharacteristicType {
    Token, SyncMode, Name, Config, Data
}
