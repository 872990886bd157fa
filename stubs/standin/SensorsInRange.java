/*
 * Stand-in for the BT04/BT05 temperature loggers (a device, not rebuilt): the sensors within
 * Bluetooth range of the phone. Runs and tests put sensors here with their own values; the
 * stand-in SDK (com.TZONE.Bluetooth) reads and changes them.
 */
package standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorsInRange {

    public static final List<Sensor> sensors = new CopyOnWriteArrayList<>();

    public static class Record {
        public final Date time;
        public final double temperature;
        public final double humidity;

        public Record(Date time, double temperature, double humidity) {
            this.time = time;
            this.temperature = temperature;
            this.humidity = humidity;
        }
    }

    public static class Sensor {
        public String mac;
        public String sn;
        public String name;
        public String model;
        public String firmware;
        public String token;
        public int battery = 100;
        public int rssi = -60;
        public double temperature;
        public double humidity;
        /** Settings: advertising interval (ms), logging intervals in and out of range (s). */
        public int interval = 1000;
        public int saveInterval = 600;
        public int saveInterval2 = 600;
        public double lt = -20;
        public double ht = 60;
        public int transmitPower = 0;
        /** The sensor answers that writing its settings failed. */
        public boolean writeFails;
        public final List<Record> records = new ArrayList<>();

        public Sensor(String mac, String sn, String name, String model, String firmware, String token) {
            this.mac = mac;
            this.sn = sn;
            this.name = name;
            this.model = model;
            this.firmware = firmware;
            this.token = token;
        }
    }

    public static Sensor find(String mac) {
        for (Sensor sensor : sensors) {
            if (sensor.mac.equalsIgnoreCase(mac)) {
                return sensor;
            }
        }
        return null;
    }
}
