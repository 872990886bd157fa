/*
 * Copies a TZONE Device's UTC time, temperature and humidity into plain fields, so that a record
 * can be stored or passed on as a Serializable value.
 */
package cz.quanotix.bestcool.objects;

import com.TZONE.Bluetooth.Temperature.Model.Device;

import java.io.Serializable;
import java.util.Date;

/**
 * One logged record of a sensor.
 */
public class ReportData implements Serializable {

    private static final long serialVersionUID = 9021746638410057733L;

    public Date RecordTime;
    public double Temperature;
    public double Humidity;

    /**
     * The values are read once here, so reassigning the Device's fields afterwards does not change
     * this copy.
     */
    public ReportData(Device device) {
        this.RecordTime = device.UTCTime;
        this.Temperature = device.Temperature;
        this.Humidity = device.Humidity;
    }
}
