/*
 * Declares an empty class whose only method has no body.
 */
package com.zentarel.number.add.sim.phone.recent.details.SaveMethod;

public class RestoreFile {

    public void RestoreFile() {
    }

}
