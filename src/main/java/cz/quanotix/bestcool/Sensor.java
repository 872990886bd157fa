/*
 * Holds one sensor's identity (SN, name, MAC, firmware, model, password) and its last reading
 * (temperature, humidity, battery, signal, range, time) as plain fields with matching getters and
 * setters. Only the SN is required by the constructor. It implements Serializable with a fixed
 * serialVersionUID, so serialized sensors stay readable while the field layout stays compatible.
 */
package cz.quanotix.bestcool;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * One temperature sensor of a vehicle, with its last reading. A new sensor is named "Unknown"
 * until it is heard, has the "none" range marker and counts as last seen when it was created.
 */
public class Sensor implements Serializable {

    /**
     * Changing this value makes earlier serialized sensors fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4503175912236482113L;

    /**
     * The identity used by other screens: PickupNewSensor skips a sensor whose SN it already
     * lists, and PickupSensor passes it to SensorSetting.
     */
    private String SN;
    private String name = "Unknown";
    private String MAC;
    private String FW = "";
    private String model = "";
    private double temperature;
    private double humidity;
    /**
     * Java serialization matches fields by name, so renaming this field drops stored battery
     * values on reading.
     */
    private int baterry;
    private int signal;
    private int range;
    private String tempRange = "none";
    private Date last = Calendar.getInstance().getTime();
    /**
     * Null until set; PickupNewSensor hands back whatever text the user typed.
     */
    private String password;

    public Sensor(String SN) {
        this.SN = SN;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public String getFW() {
        return FW;
    }

    public void setFW(String FW) {
        this.FW = FW;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public int getBaterry() {
        return baterry;
    }

    public void setBaterry(int baterry) {
        this.baterry = baterry;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public String getTempRange() {
        return tempRange;
    }

    public void setTempRange(String tempRange) {
        this.tempRange = tempRange;
    }

    public Date getLast() {
        return last;
    }

    public void setLast(Date last) {
        this.last = last;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
