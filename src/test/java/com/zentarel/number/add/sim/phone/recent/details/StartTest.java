/*
 * Checks MainActivity's first screen after launch through the splash activity. With a last-backup
 * time and auto backup stored beforehand, the backup view shows instead of the contacts view, with
 * that time in its text and the auto-backup switch on.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.zentarel.number.add.sim.phone.recent.details.share.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: the launcher brings up MainActivity on its My Backup view.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApp.phone();
    }

    @Test
    public void launcherOpensMainActivityOnMyBackupView() {
        // Both preferences are stored before launch, so MainActivity has to read them while it
        // starts up.
        SharedPrefs.save(TestApp.app(), SharedPrefs.LAST_BACKUP, "09:15:00 01-12-2026");
        SharedPrefs.savePref(TestApp.app(), SharedPrefs.AUTO_BACKUP, true);

        MainActivity main = TestApp.start();

        assertEquals(View.VISIBLE, main.findViewById(R.id.llBackupView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llContactsView).getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.tvLastBackup)).getText().toString()
                .endsWith("Last backup : 09:15:00 01-12-2026"));
        assertTrue(((SwitchButton) main.findViewById(R.id.sbAutoBackup)).isChecked());
    }
}
