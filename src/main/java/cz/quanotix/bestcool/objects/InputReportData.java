package cz.quanotix.bestcool.objects;

/**
 * A sensor to read for a report: its name, SN and password.
 */
public class InputReportData {
    private String name;
    private String sn;
    private String heslo;

    public InputReportData(String name, String sn, String heslo) {
        this.name = name;
        this.sn = sn;
        this.heslo = heslo;
    }

    public String getName() {
        return name;
    }

    public String getSn() {
        return sn;
    }

    public String getHeslo() {
        return heslo;
    }
}
