/*
 * Exercises contact backup to vCard files from MainActivity. It covers manual backup, the
 * no-contacts and cannot-write cases, the auto-backup switch with its daily alarm and
 * notification, the My Backup list in BackupActivity, and the remove-ads dialog there. Contacts
 * are seeded into the registered provider through TestApp.addContact. Results are read from
 * backupDir, the SharedPrefs key LAST_BACKUP, toasts and views. Each click that starts work is
 * followed by idling the main looper so that posted results land before the asserts.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.zentarel.number.add.sim.phone.recent.details.share.AlarmBroadcastReceiver;
import com.zentarel.number.add.sim.phone.recent.details.share.Share;
import com.zentarel.number.add.sim.phone.recent.details.share.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Contacts backup: back up to .vcf, auto backup, the My Backup list, remove ads.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsBackupTest {

    /**
     * The folder that manual, alarm-driven and notification-driven backups all write to, and that
     * BackupActivity lists.
     */
    private final File backupDir = new File(Environment.getExternalStorageDirectory(), "ContactsBackup/BackupFile");

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApp.phone();
    }

    private File[] backups() {
        return TestApp.files(backupDir);
    }

    /**
     * Fails unless exactly one backup exists, then returns that file's whole text. This way a test
     * never silently picks one backup among several.
     */
    private String onlyBackup() throws IOException {
        assertEquals(1, backups().length);
        return new String(Files.readAllBytes(backups()[0].toPath()));
    }

    private static int openFiles() {
        // On Linux, /proc/self/fd lists one entry per file descriptor this process holds open, so
        // the count shows streams left unclosed.
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void backupWritesEveryContactsVCardAndShowsLastBackup() throws IOException {
        TestApp.addContact("Ada Lovelace", "555-0101", false);
        TestApp.addContact("Alan Turing", "555-0102", false);
        for (int i = 0; i < 20; i++) {
            // Twenty more contacts with numbers 555-0210 through 555-0229, making 22 in all.
            TestApp.addContact("Contact " + i, "555-02" + (10 + i), false);
        }
        MainActivity main = TestApp.start();
        int openBefore = openFiles();

        main.findViewById(R.id.ivBackup).performClick();
        TestApp.idle();
        // Each contact's vCard stream is closed once it is copied.
        assertTrue(openFiles() < openBefore + 20);

        String vcf = onlyBackup();
        assertTrue(backups()[0].getName().endsWith(".vcf"));
        assertTrue(vcf.contains("FN:Ada Lovelace") && vcf.contains("555-0101"));
        assertTrue(vcf.contains("FN:Alan Turing") && vcf.contains("555-0102"));
        assertEquals("Backup successfully save", ShadowToast.getTextOfLatestToast());
        String last = SharedPrefs.getString(main, SharedPrefs.LAST_BACKUP);
        // The backup is named after the LAST_BACKUP value plus ".vcf", and the same value ends the
        // last-backup text.
        assertEquals(last + ".vcf", backups()[0].getName());
        assertTrue(((TextView) main.findViewById(R.id.tvLastBackup)).getText().toString()
                .endsWith("Last backup : " + last));
    }

    @Test
    public void backupWithNoContactsToastsAndWritesNoFile() {
        MainActivity main = TestApp.start();

        main.findViewById(R.id.ivBackup).performClick();
        TestApp.idle();

        // With no contacts the backup only toasts and creates no file.
        assertEquals("No Contacts in Your Phone", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backups().length);
    }

    @Test
    public void backupThatCannotCreateItsFileSaysSoAndRecordsNoTime() throws IOException {
        TestApp.addContact("Ada Lovelace", "555-0101", false);
        // A plain file where the backup folder belongs: the folder and its file can't be made.
        new File(Environment.getExternalStorageDirectory(), "ContactsBackup").createNewFile();
        MainActivity main = TestApp.start();

        main.findViewById(R.id.ivBackup).performClick();
        TestApp.idle();

        // A failed write shows the something_wrong string and leaves LAST_BACKUP empty, so no time
        // is recorded for a backup that did not happen.
        assertEquals(main.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPrefs.getString(main, SharedPrefs.LAST_BACKUP));
    }

    /**
     * Toggles a view with a real touch: a down and an up at (5, 5) sharing a start time, 50 ms
     * apart, then idles so the switch's handler results land.
     */
    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        TestApp.idle();
    }

    @Test
    public void autoBackupAlarmAsksForBackupByBroadcastAndNotification() throws IOException {
        TestApp.addContact("Ada Lovelace", "555-0101", false);
        MainActivity main = TestApp.start();
        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));

        // Turning the switch on stores AUTO_BACKUP and schedules an alarm that repeats once a day
        // and is aimed at AlarmBroadcastReceiver.
        tap(main.findViewById(R.id.sbAutoBackup));
        assertTrue(SharedPrefs.getBoolean(main, SharedPrefs.AUTO_BACKUP));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The alarm fires: the open MainActivity hears "my_backups" and backs up.
        alarms.fireAlarm(alarm);
        TestApp.idle();
        assertTrue(onlyBackup().contains("FN:Ada Lovelace"));

        // The notification opens MainActivity asking for a backup.
        backups()[0].delete();
        Notification notification = shadowOf(main.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        Intent request = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), request.getComponent().getClassName());
        // The notification's intent extras are carried onto the intent the launcher starts, so
        // MainActivity receives the backup request.
        TestApp.start(request);
        assertTrue(onlyBackup().contains("FN:Ada Lovelace"));

        // Turning the switch off clears AUTO_BACKUP and cancels the alarm.
        tap(main.findViewById(R.id.sbAutoBackup));
        assertFalse(SharedPrefs.getBoolean(main, SharedPrefs.AUTO_BACKUP));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    private BackupActivity openMyBackup(MainActivity main) {
        main.findViewById(R.id.llMyBackup).performClick();
        return TestApp.follow(main, BackupActivity.class);
    }

    @Test
    public void myBackupListShowsBackupsNewestFirstAndDeletesThem() throws IOException {
        TestApp.addContact("Ada Lovelace", "555-0101", false);
        // A contact with no phone row, used to see how the new backup counts it.
        TestApp.addContact("No Number", null, false);
        backupDir.mkdirs();
        // An older backup with two vCards, dated one day back so it lists after the backup made
        // below.
        File older = new File(backupDir, "01:00:00 01-01-2026.vcf");
        try (FileWriter writer = new FileWriter(older)) {
            writer.write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Grace Hopper\r\nTEL:555-0200\r\nEND:VCARD\r\n"
                    + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Alan Turing\r\nTEL:555-0102\r\nEND:VCARD\r\n");
        }
        older.setLastModified(System.currentTimeMillis() - 86_400_000L);
        MainActivity main = TestApp.start();
        main.findViewById(R.id.ivBackup).performClick();
        TestApp.idle();
        String newest = SharedPrefs.getString(main, SharedPrefs.LAST_BACKUP) + ".vcf";

        BackupActivity backup = openMyBackup(main);
        RecyclerView list = backup.findViewById(R.id.rvBackup);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getLayoutManager().findViewByPosition(0);
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals(newest, ((TextView) first.findViewById(R.id.tvFileName)).getText().toString());
        // Two contacts were seeded but the new file's row reports 1, so the contact without a
        // number is not counted.
        assertEquals("1 contacts", ((TextView) first.findViewById(R.id.tvCount)).getText().toString());
        assertEquals(older.getName(), ((TextView) second.findViewById(R.id.tvFileName)).getText().toString());
        assertEquals("2 contacts", ((TextView) second.findViewById(R.id.tvCount)).getText().toString());
        // Names are listed in file order, each followed by a comma and a space, including the
        // last.
        assertEquals("Grace Hopper, Alan Turing, ", ((TextView) second.findViewById(R.id.tvNames)).getText().toString());

        backup.findViewById(R.id.ivDelete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Deleting empties the folder, shows the empty text, disables delete and clears
        // LAST_BACKUP.
        assertEquals(0, backups().length);
        assertEquals(View.VISIBLE, backup.findViewById(R.id.tvEmpty).getVisibility());
        assertFalse(backup.findViewById(R.id.ivDelete).isEnabled());
        assertEquals("", SharedPrefs.getString(main, SharedPrefs.LAST_BACKUP));
    }

    @Test
    public void myBackupListWithoutBackupsShowsEmptyMessage() {
        BackupActivity backup = openMyBackup(TestApp.start());

        assertEquals(View.VISIBLE, backup.findViewById(R.id.tvEmpty).getVisibility());
        assertFalse(backup.findViewById(R.id.ivDelete).isEnabled());
    }

    @Test
    public void removeAdsAsksTheStoreWhichLeavesAdsOn() {
        BackupActivity backup = openMyBackup(TestApp.start());

        backup.findViewById(R.id.iv_remove_Ads).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        // After confirming, ads are still needed and the remove-ads button still shows, since no
        // purchase completes here.
        assertTrue(Share.isNeedToAdShow(backup));
        assertEquals(View.VISIBLE, backup.findViewById(R.id.iv_remove_Ads).getVisibility());
    }
}
