package com.torvatec.timetochurch.DataModel;

/**
 * An immutable donation entry: its date, name and amount as Strings.
 */
public class DataModelDonHis {
    private String date,name,amount;

    public DataModelDonHis(String date, String name, String amount) {
        this.date = date;
        this.name = name;
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }
}
