/*
 * A list of Sensor objects that keeps a parallel list of their serial numbers.
 */
package cz.quanotix.bestcool;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class to hold sensors data
 */
public class Sensors extends ArrayList<Sensor> implements Serializable {

    /**
     * Kept in step only through add(Sensor) and remove(int); other list changes leave it
     * untouched.
     */
    private ArrayList<String> serials = new ArrayList<>();

    private static final long serialVersionUID = 7155651911241768138L;

    @Override
    public boolean add(Sensor object) {
        serials.add(object.getSN());
        return super.add(object);
    }

    @Override
    public Sensor remove(int index) {
        serials.remove(index);
        return super.remove(index);
    }

    public ArrayList<String> getSerials() {
        return serials;
    }
}
