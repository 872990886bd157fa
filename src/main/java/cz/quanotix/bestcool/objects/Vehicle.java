/*
 * A vehicle keyed by its plate, with its sensors in the order they were added and the time it was
 * last changed. The plate must be unique, because EditVeh refuses a plate that another vehicle
 * already uses.
 */
package cz.quanotix.bestcool.objects;

import cz.quanotix.bestcool.Sensor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A vehicle, found by its plate (spz), with up to four sensors.
 */
public class Vehicle implements Serializable {

    private static final long serialVersionUID = 3925476510348826071L;

    private String spz;
    /**
     * Index order is the display order, so the sensor at index 1 shows as number 2 on the edit
     * screen.
     */
    private ArrayList<Sensor> sensors = new ArrayList<>();
    private Date lastModification;

    public String getSpz() {
        return spz;
    }

    public void setSpz(String spz) {
        this.spz = spz;
    }

    public ArrayList<Sensor> getSensors() {
        return sensors;
    }

    public void setSensors(ArrayList<Sensor> sensors) {
        this.sensors = sensors;
    }

    public Date getLastModification() {
        return lastModification;
    }

    public void setLastModification(Date lastModification) {
        this.lastModification = lastModification;
    }
}
