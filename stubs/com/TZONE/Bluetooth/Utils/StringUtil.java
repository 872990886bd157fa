/*
 * Stand-in for the sensor vendor's Bluetooth SDK (served by no registry), written from the app's
 * calls: text padding.
 */
package com.TZONE.Bluetooth.Utils;

public class StringUtil {
    /** Pads with leading zeros up to length; a longer text is returned as it is. */
    public static String PadLeft(String text, int length) {
        StringBuilder out = new StringBuilder(text);
        while (out.length() < length) {
            out.insert(0, '0');
        }
        return out.toString();
    }
}
