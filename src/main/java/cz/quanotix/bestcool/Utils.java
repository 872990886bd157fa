package cz.quanotix.bestcool;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * ESC/POS commands for the Bluetooth receipt printer.
 */
public class Utils {
    public static final byte[] ESC_ALIGN_CENTER = new byte[]{0x1B, 'a', 0x01};

    public static String byteToHex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /**
     * The "GS v 0" raster command that prints the bitmap: one bit a pixel, eight pixels a byte,
     * set for a dark pixel (luma below 128).
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] out = new byte[8 + rowBytes * height];
        out[0] = 0x1D;
        out[1] = 'v';
        out[2] = '0';
        out[3] = 0;
        out[4] = (byte) rowBytes;
        out[5] = (byte) (rowBytes >> 8);
        out[6] = (byte) height;
        out[7] = (byte) (height >> 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bmp.getPixel(x, y);
                int luma = (int) (0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel));
                if (Color.alpha(pixel) > 127 && luma < 128) {
                    out[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }
}
