/*
 * Drives the call-log backup feature end to end under Robolectric. Each test starts from
 * TestApp.phone() and seeds the call log through TestApp.addCall. It then reaches
 * ActivityCallLogsBackup from MainActivity's recent and favorite buttons and clicks through
 * backup, the backup list in BackupSMSCallActivity, and restore in CallRestoreActivity. Results
 * are checked as JSON files in backupDir, in the SharedPrefs key LAST_BACKUP_CALLS, in toasts and
 * views, and in the call log's row count. Clicks that start work are followed by TestApp.idle() so
 * posted results reach the views before any assertion.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.providers.contacts.PhoneDataProvider;
import com.zentarel.number.add.sim.phone.recent.details.share.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Call log: reach the screen, back up to .json, list the backups, restore one.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    /**
     * Every backup count and file read in these tests comes from this folder on external storage,
     * so the screens under test must write and list their backups here.
     */
    private final File backupDir = new File(Environment.getExternalStorageDirectory(), "Contacts/Call Backup");

    /**
     * TestApp.phone() registers the providers, grants permissions and makes AsyncTask work run
     * inline; it has to run before any activity is built.
     */
    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApp.phone();
    }

    /**
     * Reaches the call-log screen without meeting the privacy dialog, which
     * recentFavoriteShowsPrivacyUntilAcceptedWithDontAskAgain covers on its own.
     */
    private static ActivityCallLogsBackup openCallLogScreen() {
        MainActivity main = TestApp.start();
        // Storing show_call_privacy as true is what skips the dialog, so the favorite click starts
        // ActivityCallLogsBackup directly.
        SharedPrefs.savePref(main, "show_call_privacy", true);
        // The recent view must be selected first, because the favorite button on it is the one
        // that leads to the call-log screen.
        main.findViewById(R.id.llRecent).performClick();
        main.findViewById(R.id.ivFavorite).performClick();
        return TestApp.follow(main, ActivityCallLogsBackup.class);
    }

    private File[] backups() {
        // TestApp.files returns an empty array while the folder does not yet exist, so length
        // checks also hold before the first backup.
        return TestApp.files(backupDir);
    }

    private static int callCount() {
        // The query has no projection, selection or sort, so the count covers every row in the
        // call log. The restore test uses it to see how many rows were added.
        Cursor cursor = TestApp.app().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void recentFavoriteShowsPrivacyUntilAcceptedWithDontAskAgain() {
        MainActivity main = TestApp.start();
        main.findViewById(R.id.llRecent).performClick();

        // On the first click the privacy dialog appears instead of the screen. Ticking
        // don't-ask-again and accepting both starts the screen and stores show_call_privacy as
        // true.
        main.findViewById(R.id.ivFavorite).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        ((CheckBox) privacy.findViewById(R.id.cbDonotAskAgain)).setChecked(true);
        privacy.findViewById(R.id.tvAcceptAndContinue).performClick();
        assertEquals(ActivityCallLogsBackup.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPrefs.getBoolean(main, "show_call_privacy", false));

        // On the second click the screen starts at once.
        main.findViewById(R.id.ivFavorite).performClick();
        assertEquals(ActivityCallLogsBackup.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The latest dialog is still the first one, which shows that no new privacy dialog was
        // opened.
        assertEquals(privacy, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backupWritesEveryCallToJsonAndShowsLastBackup() throws Exception {
        // The second call is a minute later (60 000 ms). It is missed, and
        // CallLog.Calls.MISSED_TYPE is 3.
        TestApp.addCall("555-0101", "Ada Lovelace", 1_700_000_000_000L, CallLog.Calls.OUTGOING_TYPE);
        TestApp.addCall("555-0200", null, 1_700_000_060_000L, CallLog.Calls.MISSED_TYPE);
        ActivityCallLogsBackup screen = openCallLogScreen();

        screen.findViewById(R.id.ivBackupCall).performClick();
        TestApp.idle();

        assertEquals(1, backups().length);
        assertTrue(backups()[0].getName().endsWith(".json"));
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(backups()[0].toPath())));
        assertEquals(2, calls.length());
        // Index 0 holds the later, missed call, so entries run newest first. Type is stored as the
        // string "3", and new1 carries the NEW column that addCall sets to 1.
        JSONObject newest = calls.getJSONObject(0);
        assertEquals("555-0200", newest.getString("number"));
        assertEquals(1_700_000_060_000L, newest.getLong("date"));
        assertEquals("3", newest.getString("type"));
        assertEquals("1", newest.getString("new1"));
        assertEquals("Ada Lovelace", calls.getJSONObject(1).getString("cached_name"));
        // The backup's file name begins with the stored last-backup value, and the screen's
        // last-backup text ends with that same value.
        String last = SharedPrefs.getString(screen, SharedPrefs.LAST_BACKUP_CALLS);
        assertTrue(backups()[0].getName().startsWith(last));
        assertTrue(((TextView) screen.findViewById(R.id.tvLastBackup)).getText().toString()
                .endsWith("Last backup : " + last));
        assertEquals(screen.getString(R.string.finishtoast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupWithEmptyCallLogToastsAndWritesNoFile() {
        ActivityCallLogsBackup screen = openCallLogScreen();

        screen.findViewById(R.id.ivBackupCall).performClick();
        TestApp.idle();

        // With an empty call log the backup only toasts, and no folder or file appears.
        assertEquals("There is no Call History...!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backups().length);
    }

    /**
     * Opens the backup list from the call-log screen; follow waits past the list's delayed loading
     * dialog.
     */
    private BackupSMSCallActivity openBackups(ActivityCallLogsBackup screen) {
        screen.findViewById(R.id.llMyBackup).performClick();
        return TestApp.follow(screen, BackupSMSCallActivity.class);
    }

    @Test
    public void backupsListNewestFirstRefreshesAndDeletesAll() throws IOException {
        TestApp.addCall("555-0101", "Ada Lovelace", 1_700_000_000_000L, CallLog.Calls.OUTGOING_TYPE);
        ActivityCallLogsBackup screen = openCallLogScreen();
        backupDir.mkdirs();
        // A second backup holding an empty JSON array, dated one day (86 400 000 ms) back, so that
        // it sorts after the backup made next.
        File older = new File(backupDir, "2026-01-01 01:00 (1).json");
        try (FileWriter writer = new FileWriter(older)) {
            writer.write("[]");
        }
        older.setLastModified(System.currentTimeMillis() - 86_400_000L);
        screen.findViewById(R.id.ivBackupCall).performClick();
        TestApp.idle();

        BackupSMSCallActivity list = openBackups(screen);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        assertEquals(2, rows.getAdapter().getItemCount());
        // The backdated file shows at position 1, behind the fresh backup.
        assertEquals(older.getName(), ((TextView) rows.getLayoutManager().findViewByPosition(1)
                .findViewById(R.id.tvFileName)).getText().toString());

        // This file is added behind the list's back; only the refresh click can bring it into the
        // list.
        new File(backupDir, "2025-06-01 01:00 (1).json").createNewFile();
        list.findViewById(R.id.ivRefresh).performClick();
        // Advancing the clock one second lets delayed refresh work run, which a plain idle() would
        // not.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The RecyclerView is looked up again before counting the rows after the refresh.
        rows = list.findViewById(R.id.recyclerview);
        assertEquals(3, rows.getAdapter().getItemCount());

        list.findViewById(R.id.ivDeleteAllD2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        // Confirming delete-all empties the folder, shows the empty message, disables the button
        // and clears LAST_BACKUP_CALLS to an empty string.
        assertEquals(0, backups().length);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_msg).getVisibility());
        assertFalse(list.findViewById(R.id.ivDeleteAllD2).isEnabled());
        assertEquals("", SharedPrefs.getString(list, SharedPrefs.LAST_BACKUP_CALLS));
    }

    @Test
    public void restoreListsTheBackupAndInsertsMissingCallsOnce() {
        TestApp.addCall("555-0101", "Ada Lovelace", 1_700_000_000_000L, CallLog.Calls.OUTGOING_TYPE);
        TestApp.addCall("555-0200", null, 1_700_000_060_000L, CallLog.Calls.MISSED_TYPE);
        ActivityCallLogsBackup screen = openCallLogScreen();
        screen.findViewById(R.id.ivBackupCall).performClick();
        TestApp.idle();
        // A new phone: the call log holds one of the two calls.
        Robolectric.setupContentProvider(PhoneDataProvider.class, CallLog.AUTHORITY);
        // Only the older call is put back, so the backup holds one call the log lacks.
        TestApp.addCall("555-0101", "Ada Lovelace", 1_700_000_000_000L, CallLog.Calls.OUTGOING_TYPE);

        BackupSMSCallActivity list = openBackups(screen);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        rows.getLayoutManager().findViewByPosition(0).performClick();
        // The intent is peeked rather than taken, so that follow can still consume it to build
        // CallRestoreActivity.
        Intent open = shadowOf(list).peekNextStartedActivity();
        assertEquals(backups()[0].getName(), open.getStringExtra("name"));
        CallRestoreActivity restore = TestApp.follow(list, CallRestoreActivity.class);
        RecyclerView calls = restore.findViewById(R.id.rvRestore);
        // Both calls from the file are listed, the newer missed call first.
        assertEquals(2, calls.getAdapter().getItemCount());
        assertEquals("555-0200", ((TextView) calls.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.tvNumber)).getText().toString());

        restore.findViewById(R.id.btnRestore).performClick();
        TestApp.idle();
        // Restore brings the log from one call to two, so only the missing call was inserted.
        assertEquals(2, callCount());
        assertEquals(restore.getString(R.string.finishRestore), ShadowToast.getTextOfLatestToast());

        // A second restore of the same file leaves the count at two: calls already in the log are
        // not inserted again.
        restore.findViewById(R.id.btnRestore).performClick();
        TestApp.idle();
        assertEquals(2, callCount());
    }

    @Test
    public void callLogScreenFavoriteOpensFavourites() {
        ActivityCallLogsBackup screen = openCallLogScreen();

        // On the call-log screen the same favorite id leads on to FavoriteActivity instead.
        screen.findViewById(R.id.ivFavorite).performClick();

        assertEquals(FavoriteActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
