/*
 * Stand-in for the sensor vendor's Bluetooth SDK (served by no registry), written from the app's
 * calls: a connection to one sensor of standin.SensorsInRange that checks its token, reads and
 * writes its settings and sends its logged records. Every answer comes later, on the main thread,
 * as a radio answers; a sensor that has left the range answers with a disconnect.
 */
package com.TZONE.Bluetooth.Temperature;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.TZONE.Bluetooth.BLEGattService;
import com.TZONE.Bluetooth.IConfigCallBack;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicHandle;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicType;
import com.TZONE.Bluetooth.Temperature.Model.Device;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import standin.SensorsInRange;

public class ConfigService {
    public boolean IsConnected;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IConfigCallBack callBack;
    private final SensorsInRange.Sensor sensor;
    private Date syncFrom;
    private Date syncTo;

    public ConfigService(BluetoothAdapter adapter, Context context, String mac, long timeout, IConfigCallBack callBack) {
        this.callBack = callBack;
        this.sensor = adapter != null && adapter.isEnabled() && mac != null ? SensorsInRange.find(mac) : null;
        if (sensor != null) {
            answer(() -> {
                IsConnected = true;
                callBack.OnConnected();
                callBack.OnServicesed(new ArrayList<BLEGattService>());
            });
        }
    }

    private static UUID uuid(CharacteristicType type) {
        return new CharacteristicHandle().GetCharacteristicUUID(type);
    }

    private void answer(Runnable answer) {
        handler.post(() -> {
            if (SensorsInRange.sensors.contains(sensor)) {
                answer.run();
            } else {
                Dispose();
            }
        });
    }

    public void CheckToken(String token) {
        answer(() -> callBack.OnWriteCallBack(uuid(CharacteristicType.Token), sensor.token.equals(token)));
    }

    /** Limits the records that the configuration counts and Sync sends to from..to. */
    public void SetSyncDateTime(int mode, Date from, Date to) {
        syncFrom = from;
        syncTo = to;
        answer(() -> callBack.OnWriteCallBack(uuid(CharacteristicType.SyncMode), true));
    }

    public void ReadConfig_BT04(String firmware) {
        readConfig();
    }

    public void ReadConfig_BT04B(String firmware) {
        readConfig();
    }

    public void ReadConfig_BT05(String firmware) {
        readConfig();
    }

    public void ReadConfig_BT05B(String firmware) {
        readConfig();
    }

    /**
     * Name characteristic: the name in UTF-8. Config characteristic: SN (8 ASCII), interval,
     * save interval, save interval out of range (uint16), LT, HT (int16, tenths of °C), transmit
     * power (int8), records in the sync window (uint16).
     */
    private void readConfig() {
        answer(() -> {
            HashMap<String, byte[]> data = new HashMap<>();
            data.put(uuid(CharacteristicType.Name).toString(), sensor.name.getBytes(StandardCharsets.UTF_8));
            ByteBuffer config = ByteBuffer.allocate(21);
            config.put(sensor.sn.getBytes(StandardCharsets.US_ASCII));
            config.putShort((short) sensor.interval).putShort((short) sensor.saveInterval).putShort((short) sensor.saveInterval2);
            config.putShort(BroadcastService.tenths(sensor.lt)).putShort(BroadcastService.tenths(sensor.ht));
            config.put((byte) sensor.transmitPower).putShort((short) records().size());
            data.put(uuid(CharacteristicType.Config).toString(), config.array());
            callBack.OnReadConfigCallBack(true, data);
        });
    }

    public Device GetCofing(HashMap<String, byte[]> data) {
        Device device = new Device();
        device.Name = new String(data.get(uuid(CharacteristicType.Name).toString()), StandardCharsets.UTF_8);
        ByteBuffer config = ByteBuffer.wrap(data.get(uuid(CharacteristicType.Config).toString()));
        byte[] sn = new byte[8];
        config.get(sn);
        device.SN = new String(sn, StandardCharsets.US_ASCII);
        device.Interval = config.getShort() & 0xFFFF;
        device.SaveInterval = config.getShort() & 0xFFFF;
        device.SaveInterval2 = config.getShort() & 0xFFFF;
        device.LT = config.getShort() / 10.0;
        device.HT = config.getShort() / 10.0;
        device.TransmitPower = config.get();
        device.SavaCount = config.getShort() & 0xFFFF;
        return device;
    }

    public void WriteConfig_BT04(Device device) {
        writeConfig(device);
    }

    public void WriteConfig_BT04B(Device device) {
        writeConfig(device);
    }

    public void WriteConfig_BT05(Device device) {
        writeConfig(device);
    }

    public void WriteConfig_BT05B(Device device) {
        writeConfig(device);
    }

    /** An empty token leaves the sensor's token as it is. */
    private void writeConfig(Device device) {
        answer(() -> {
            if (sensor.writeFails) {
                callBack.OnWriteConfigCallBack(false);
                return;
            }
            sensor.name = device.Name;
            sensor.interval = device.Interval;
            sensor.saveInterval = device.SaveInterval;
            sensor.saveInterval2 = device.SaveInterval2;
            sensor.lt = device.LT;
            sensor.ht = device.HT;
            sensor.transmitPower = device.TransmitPower;
            if (device.Token != null && !device.Token.isEmpty()) {
                sensor.token = device.Token;
            }
            callBack.OnWriteConfigCallBack(true);
        });
    }

    private List<SensorsInRange.Record> records() {
        List<SensorsInRange.Record> out = new ArrayList<>();
        for (SensorsInRange.Record record : sensor.records) {
            if ((syncFrom == null || !record.time.before(syncFrom)) && (syncTo == null || !record.time.after(syncTo))) {
                out.add(record);
            }
        }
        out.sort(Comparator.comparing((SensorsInRange.Record record) -> record.time));
        return out;
    }

    /**
     * Sends the records of the sync window as notifications: a count frame (2A count 23), a
     * status-1 frame (time of the next record and the step, seconds) wherever the records leave
     * the step, data frames of up to four records (status 0), and an end frame (24 count 23).
     * Frames of status 0 to 3 carry the status in the top 3 bits and an index in the 13 others.
     */
    public void Sync(boolean start) {
        if (!start) return;
        List<SensorsInRange.Record> records = records();
        List<byte[]> frames = new ArrayList<>();
        int count = records.size();
        frames.add(new byte[]{0x2A, (byte) (count >> 8), (byte) count, 0x23});
        int index = 0;
        long expected = -1;
        ByteBuffer data = ByteBuffer.allocate(16);
        for (SensorsInRange.Record record : records) {
            long time = record.time.getTime() / 1000;
            if (time != expected) {
                if (data.position() > 0) {
                    frames.add(frame(0, index++, Arrays.copyOf(data.array(), data.position())));
                    data.clear();
                }
                frames.add(frame(1, index++, ByteBuffer.allocate(8).putInt((int) time).putInt(sensor.saveInterval).array()));
            }
            data.putShort(BroadcastService.tenths(record.temperature));
            data.putShort(record.humidity == -1000 ? (short) 0xFFFF : BroadcastService.tenths(record.humidity));
            if (!data.hasRemaining()) {
                frames.add(frame(0, index++, data.array().clone()));
                data.clear();
            }
            expected = time + sensor.saveInterval;
        }
        if (data.position() > 0) {
            frames.add(frame(0, index, Arrays.copyOf(data.array(), data.position())));
        }
        frames.add(new byte[]{0x24, (byte) (count >> 8), (byte) count, 0x23});
        for (final byte[] frame : frames) {
            answer(() -> callBack.OnReceiveCallBack(uuid(CharacteristicType.Data), frame));
        }
    }

    private static byte[] frame(int status, int index, byte[] payload) {
        byte[] head = {(byte) ((status << 5) | ((index >> 8) & 0x1F)), (byte) index};
        byte[] out = Arrays.copyOf(head, 2 + payload.length);
        System.arraycopy(payload, 0, out, 2, payload.length);
        return out;
    }

    /** The 4-byte records (temperature, humidity) of a data frame; none for other frames. */
    public List<byte[]> GetDataBytes(byte[] data, String hardwareModel, String firmware, int mode) {
        List<byte[]> out = new ArrayList<>();
        if ((data[0] & 0xE0) == 0 && data.length > 2 && (data.length - 2) % 4 == 0) {
            for (int i = 2; i < data.length; i += 4) {
                out.add(Arrays.copyOfRange(data, i, i + 4));
            }
        }
        return out;
    }

    public void Dispose() {
        if (IsConnected) {
            IsConnected = false;
            handler.post(callBack::OnDisConnected);
        }
    }
}
