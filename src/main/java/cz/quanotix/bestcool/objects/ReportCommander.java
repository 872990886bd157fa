package cz.quanotix.bestcool.objects;

import java.util.ArrayList;
import java.util.Date;

/**
 * What CreateReport is to read: the transport ("" for a plain period), the period, the interval of
 * the report's rows in minutes and the sensors.
 */
public class ReportCommander {
    private String transportId = "";
    private int interval;
    private Date from;
    private Date to;
    private ArrayList<InputReportData> inputReportData = new ArrayList<>();

    public String getTransportId() {
        return transportId;
    }

    public void setTransportId(String transportId) {
        this.transportId = transportId;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    public ArrayList<InputReportData> getInputReportData() {
        return inputReportData;
    }
}
