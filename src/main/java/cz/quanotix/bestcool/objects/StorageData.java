/*
 * Root of everything the app persists: four lists in one serializable object. It is reloaded into
 * MainMenu.storageData by StorageManager.loadStorageData.
 */
package cz.quanotix.bestcool.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Everything the app keeps: StorageManager writes this one object to bestcool.data.
 */
public class StorageData implements Serializable {

    private static final long serialVersionUID = 8816425930195337640L;

    /**
     * Every list starts empty on a new object.
     */
    private ArrayList<Vehicle> vehicles = new ArrayList<>();
    private ArrayList<TempRange> tempRanges = new ArrayList<>();
    private ArrayList<Transport> transports = new ArrayList<>();
    private ArrayList<Printer> printers = new ArrayList<>();

    /**
     * Each getter returns the list itself, so callers add entries in place and then store the
     * whole object again to keep them.
     */
    public ArrayList<Vehicle> getVehicles() {
        return vehicles;
    }

    public ArrayList<TempRange> getTempRanges() {
        return tempRanges;
    }

    public ArrayList<Transport> getTransports() {
        return transports;
    }

    public ArrayList<Printer> getPrinters() {
        return printers;
    }
}
