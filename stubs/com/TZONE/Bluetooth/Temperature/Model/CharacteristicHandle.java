/*
 * Stand-in for the sensor vendor's Bluetooth SDK (served by no registry), written from the app's
 * calls: one UUID per characteristic.
 */
package com.TZONE.Bluetooth.Temperature.Model;

import java.util.UUID;

public class CharacteristicHandle {
    public UUID GetCharacteristicUUID(CharacteristicType type) {
        return UUID.fromString(String.format("0000a1%02x-0000-1000-8000-00805f9b34fb", type.ordinal()));
    }
}
