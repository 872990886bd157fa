/*
 * Records one run of a vehicle: the driver, the start and end with their places and place names, a
 * comment, and the SensorReports of the report made for it, with that report's row interval. The
 * places pass through toPlace and toLocation. As a result, each getter builds a fresh Location,
 * and changing a returned Location stores nothing. A transport with no end date is still running,
 * and ReportSetup lists only transports that have one.
 */
package cz.quanotix.bestcool.objects;

import android.location.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One transport of a vehicle, from its start to its end, with the reports made for it. Location
 * does not serialize, so the start and end places are kept as {latitude, longitude}.
 */
public class Transport implements Serializable {

    private static final long serialVersionUID = 7386120495873316842L;

    /**
     * Transports are looked up by this id; for example, the actual_transport preference names the
     * running one.
     */
    private String transportId;
    /**
     * Holds the vehicle's plate as text, not the Vehicle object.
     */
    private String vehicle;
    private String driver;
    private Date startDate;
    /**
     * Stays null while the transport runs. Once set, ReportSetup fills the report's end time from
     * it.
     */
    private Date endDate;
    private double[] startLocation;
    private String startLocationName;
    private double[] endLocation;
    private String endLocationName;
    private String comment;
    /**
     * Minutes between report rows, written when a report is made for this transport; for example,
     * 60 after a report set up with 60.
     */
    private int interval;
    /**
     * One SensorReport per sensor read, in the vehicle's sensor order, so index 0 belongs to the
     * first sensor.
     */
    private ArrayList<SensorReport> reports = new ArrayList<>();

    /**
     * Keeps only latitude at index 0 and longitude at index 1; altitude, time and accuracy are
     * dropped. A null Location stays null.
     */
    private static double[] toPlace(Location location) {
        return location == null ? null : new double[]{location.getLatitude(), location.getLongitude()};
    }

    /**
     * Rebuilds a new Location under the provider name gps from the stored pair; an absent place
     * gives null.
     */
    private static Location toLocation(double[] place) {
        if (place == null) return null;
        Location location = new Location("gps");
        location.setLatitude(place[0]);
        location.setLongitude(place[1]);
        return location;
    }

    public String getTransportId() {
        return transportId;
    }

    public void setTransportId(String transportId) {
        this.transportId = transportId;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Location getStartLocation() {
        return toLocation(startLocation);
    }

    public void setStartLocation(Location startLocation) {
        this.startLocation = toPlace(startLocation);
    }

    public String getStartLocationName() {
        return startLocationName;
    }

    public void setStartLocationName(String startLocationName) {
        this.startLocationName = startLocationName;
    }

    public Location getEndLocation() {
        return toLocation(endLocation);
    }

    public void setEndLocation(Location endLocation) {
        this.endLocation = toPlace(endLocation);
    }

    public String getEndLocationName() {
        return endLocationName;
    }

    public void setEndLocationName(String endLocationName) {
        this.endLocationName = endLocationName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public ArrayList<SensorReport> getReports() {
        return reports;
    }

    /**
     * Replaces the whole list; the old list object is no longer held here.
     */
    public void setReports(ArrayList<SensorReport> reports) {
        this.reports = reports;
    }
}
