package com.zentarel.number.add.sim.phone.recent.details.SaveMethod;

import android.content.Context;
import android.os.Environment;

import com.zentarel.number.add.sim.phone.recent.details.share.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes one backup: StartCode keeps the row count and time, SaveData writes the file.
 */
public class SaveFile {

    private int count;
    private String date;

    public void StartCode(String method, int count, String date) {
        this.count = count;
        this.date = date;
    }

    /**
     * Writes data to external storage "Contacts" + folder, named by the date and method, and
     * records the date as the last call-log backup.
     */
    public void SaveData(Context context, String folder, String method, String data) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Contacts" + folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, date + " (" + count + ")." + method);
        try {
            FileOutputStream outputStream = new FileOutputStream(file, false);
            outputStream.write(data.getBytes());
            outputStream.close();
            SharedPrefs.save(context, SharedPrefs.LAST_BACKUP_CALLS, date);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
