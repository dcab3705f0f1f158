/*
 * Read-only price table for one currency's one-, three- and six-month and one-year plans; it has
 * no setters, so its fields keep their defaults (null, 0.0) unless something fills them by
 * reflection.
 */
package net.dalrolia.dbt2odds;

public class PriceList {
    private String currency;
    private double oneMonth, threeMonths, sixMonths, oneYear;

    public String getCurrency() {
        return currency;
    }

    public double getOneMonth() {
        return oneMonth;
    }

    public double getThreeMonths() {
        return threeMonths;
    }

    public double getSixMonths() {
        return sixMonths;
    }

    public double getOneYear() {
        return oneYear;
    }
}
