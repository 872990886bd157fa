package cz.quanotix.bestcool;

import cz.quanotix.bestcool.objects.ReportData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * The records and statistics read from one sensor for one report. -1000 marks a minimum or
 * maximum that no reading has set yet.
 */
public class Report implements Serializable {

    private static final long serialVersionUID = 2291548764190315617L;

    public String SN;
    public String Name;
    public String Notes;
    public String Description;
    public int SamplingInterval;
    public double LT;
    public double HT;
    public double MinTemp = -1000;
    public double MaxTemp = -1000;
    public double AvgTemp;
    public double MinHumidity = -1000;
    public double MaxHumidity = -1000;
    public double AvgHumidity;
    public Date BeginTime;
    public Date EndTime;
    public ArrayList<ReportData> Data = new ArrayList<>();
    public int DataCount;
    public int Battery;
    public String ProductType;
    public String FirmwareVersion;

    /**
     * Called once the statistics are set. The report keeps its values in the fields above, so
     * there is nothing more to build.
     */
    public void Generate() {
    }
}
