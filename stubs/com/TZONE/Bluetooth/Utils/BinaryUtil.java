/*
 * Stand-in for the sensor vendor's Bluetooth SDK (served by no registry), written from the app's
 * calls: byte array helpers.
 */
package com.TZONE.Bluetooth.Utils;

import java.io.ByteArrayOutputStream;

public class BinaryUtil {
    public static byte[] CloneRange(byte[] data, int start, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, start, out, 0, length);
        return out;
    }

    public static byte[] MultipleMerge(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
