/*
 * A Bluetooth printer the app has stored, kept by name and MAC in StorageData's printer list; the
 * actual_printer preference names the chosen one by MAC.
 */
package cz.quanotix.bestcool.objects;

import java.io.Serializable;

/**
 * A Bluetooth receipt printer, chosen by its MAC address.
 */
public class Printer implements Serializable {

    /**
     * Fixed so that printer lists saved earlier can still be deserialized while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1740263398815226554L;

    private String name;
    private String mac;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
