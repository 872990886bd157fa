/*
 * Stand-in for the sensor vendor's Bluetooth SDK (served by no registry), written from the app's
 * calls: scans for the sensors in standin.SensorsInRange and reports each one's advertisement,
 * later, on the main thread, as a radio answers.
 */
package com.TZONE.Bluetooth.Temperature;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.TZONE.Bluetooth.BLE;
import com.TZONE.Bluetooth.ILocalBluetoothCallBack;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import standin.SensorsInRange;

public class BroadcastService {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> heard = new HashSet<>();
    private ILocalBluetoothCallBack callBack;
    private volatile boolean scanning;

    public boolean Init(BluetoothAdapter adapter, ILocalBluetoothCallBack callBack) {
        this.callBack = callBack;
        return adapter != null && adapter.isEnabled();
    }

    /** Reports every sensor in range once: OnEntered the first time it is heard, OnUpdate after. */
    public void StartScan() {
        if (callBack == null) return;
        scanning = true;
        for (final SensorsInRange.Sensor sensor : SensorsInRange.sensors) {
            final BLE ble = new BLE(sensor.mac, sensor.rssi, advertisement(sensor));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!scanning) return;
                    if (heard.add(sensor.mac)) {
                        callBack.OnEntered(ble);
                    } else {
                        callBack.OnUpdate(ble);
                    }
                }
            });
        }
    }

    public void StopScan() {
        scanning = false;
    }

    /** The sensor's advertisement in the layout that Device.fromScanData reads. */
    static byte[] advertisement(SensorsInRange.Sensor sensor) {
        byte[] name = sensor.name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer out = ByteBuffer.allocate(2 + name.length + 2 + 17);
        out.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        out.put((byte) 18).put((byte) 0xFF);
        out.putShort((short) Integer.parseInt(sensor.model, 16));
        out.put((byte) Integer.parseInt(sensor.firmware));
        out.put(sensor.sn.getBytes(StandardCharsets.US_ASCII));
        out.putShort(tenths(sensor.temperature));
        out.putShort(sensor.humidity == -1000 ? (short) 0xFFFF : tenths(sensor.humidity));
        out.put((byte) sensor.battery);
        return out.array();
    }

    static short tenths(double value) {
        return (short) Math.round(value * 10);
    }
}
