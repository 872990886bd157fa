/*
 * One entry in a Transport's report list. It pairs a vehicle's sensor with the Report downloaded
 * from it, which holds the record count and the minimum, maximum and average temperature, together
 * with when the entry was made and whether reading succeeded.
 */
package cz.quanotix.bestcool.objects;

import cz.quanotix.bestcool.Report;
import cz.quanotix.bestcool.Sensor;

import java.io.Serializable;
import java.util.Date;

/**
 * The outcome of reading one sensor for a transport; a skipped sensor has no report.
 */
public class SensorReport implements Serializable {

    private static final long serialVersionUID = 5342087716930475128L;

    private Sensor sensor;
    private Report report;
    private Date created;
    /**
     * False when reading failed and the driver chose to go on without this sensor.
     */
    private boolean successful;

    public Sensor getSensor() {
        return sensor;
    }

    public void setSensor(Sensor sensor) {
        this.sensor = sensor;
    }

    /**
     * Callers check isSuccessful before they read values from this.
     */
    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}
