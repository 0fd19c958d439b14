/*
 * Pairs a count with a name string, which BackupAdapter shows per backup file.
 */
package com.zentarel.number.add.sim.phone.recent.details.model;

public class CountNameModel {

    private int count;
    private String name;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
