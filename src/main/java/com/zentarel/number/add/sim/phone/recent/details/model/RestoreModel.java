/*
 * Holds the name and number of one call read from a backup for the restore list. The bitmap field
 * has no setter.
 */
package com.zentarel.number.add.sim.phone.recent.details.model;

import android.graphics.Bitmap;

public class RestoreModel {

    private String name;
    private String number;
    private Bitmap bitmap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
