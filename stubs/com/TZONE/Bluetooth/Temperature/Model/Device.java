/*
 * Stand-in for the sensor vendor's Bluetooth SDK (served by no registry), written from the app's
 * calls: a sensor's readings and settings, decoded from its advertisement, its configuration or
 * one logged record.
 */
package com.TZONE.Bluetooth.Temperature.Model;

import com.TZONE.Bluetooth.BLE;
import com.TZONE.Bluetooth.Utils.StringConvertUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class Device {
    public String SN;
    public String Name;
    public String MacAddress;
    public String HardwareModel;
    public String Firmware;
    public String Token;
    public String Notes;
    public String Description;
    /** -1000 means no reading, 1000 no battery value or no record count. */
    public double Temperature = -1000;
    public double Humidity = -1000;
    public int Battery = 1000;
    public int RSSI;
    public int Interval;
    public int SaveInterval;
    public int SaveInterval2;
    public double LT;
    public double HT;
    public int TransmitPower;
    public int SavaCount = 1000;
    public Date UTCTime;

    /**
     * Advertisement: AD structures [length][type][data]; type 0x09 is the name, type 0xFF the
     * sensor data: model (2), firmware (1), SN (8 ASCII), temperature (int16, tenths of °C),
     * humidity (uint16, tenths of %, 0xFFFF none), battery (1).
     */
    public void fromScanData(BLE ble) {
        MacAddress = ble.Address;
        RSSI = ble.RSSI;
        byte[] record = ble.ScanRecord;
        int i = 0;
        while (i + 1 < record.length && record[i] != 0) {
            int length = record[i] & 0xFF;
            ByteBuffer data = ByteBuffer.wrap(record, i + 2, length - 1);
            if (record[i + 1] == 0x09) {
                Name = new String(record, i + 2, length - 1, StandardCharsets.UTF_8);
            } else if (record[i + 1] == (byte) 0xFF && length - 1 >= 17) {
                byte[] model = new byte[2];
                data.get(model);
                HardwareModel = StringConvertUtil.bytesToHexString(model);
                Firmware = String.valueOf(data.get() & 0xFF);
                byte[] sn = new byte[8];
                data.get(sn);
                SN = new String(sn, StandardCharsets.US_ASCII);
                Temperature = data.getShort() / 10.0;
                Humidity = humidity(data.getShort());
                Battery = data.get() & 0xFF;
            }
            i += length + 1;
        }
    }

    /** A logged record: time (uint32, seconds since 1970) then the record as GetDataBytes cuts it. */
    public void fromNotificationData(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        UTCTime = new Date((buffer.getInt() & 0xFFFFFFFFL) * 1000L);
        Temperature = buffer.getShort() / 10.0;
        Humidity = humidity(buffer.getShort());
    }

    static double humidity(short value) {
        return value == (short) 0xFFFF ? -1000 : (value & 0xFFFF) / 10.0;
    }
}
