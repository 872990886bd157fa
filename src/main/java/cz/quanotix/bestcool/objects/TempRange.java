/*
 * A named temperature limit pair, created and edited on the range definition screen. Saving is
 * refused for an empty name, a name already taken, or limits that do not parse as numbers.
 */
package cz.quanotix.bestcool.objects;

import java.io.Serializable;

/**
 * A named temperature range in °C; sensors refer to it by name.
 */
public class TempRange implements Serializable {

    private static final long serialVersionUID = 6127730485503618249L;

    private String name;
    /**
     * Shown with one decimal, so a typed -25 reads back as -25.0.
     */
    private double downLimit;
    private double upLimit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getDownLimit() {
        return downLimit;
    }

    public void setDownLimit(double downLimit) {
        this.downLimit = downLimit;
    }

    public double getUpLimit() {
        return upLimit;
    }

    public void setUpLimit(double upLimit) {
        this.upLimit = upLimit;
    }
}
