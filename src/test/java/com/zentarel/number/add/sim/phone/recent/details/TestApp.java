/*
 * A shared harness that sets the app up as it runs on a phone and launches it the way the launcher
 * does. phone() has to run in each test's setup before any activity is built. start() runs
 * SplashHomeActivity and builds MainActivity from the intent the splash starts, and follow()
 * builds whichever activity another one started. addContact and addCall seed the registered
 * PhoneDataProvider that the app's own queries read from.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;

import com.android.providers.contacts.PhoneDataProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app as it starts on a phone: the host's Contacts and Call Log providers registered,
 * permissions granted, storage mounted; started through its launcher.
 */
public class TestApp {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets up the phone; AsyncTask work runs at once, its results when the main looper idles. */
    public static void phone() throws ReflectiveOperationException {
        // A new process each test: no receivers left from an earlier test's activities.
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // mInstance is a private static field; setting it to null makes the next getInstance call
        // build a fresh manager.
        localBroadcasts.setAccessible(true);
        localBroadcasts.set(null, null);
        // Both the contacts and the call-log authorities resolve to PhoneDataProvider, so rows
        // inserted by the helpers below are what the app reads.
        Robolectric.setupContentProvider(PhoneDataProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneDataProvider.class, CallLog.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // contact_list is static, so contacts loaded in an earlier test are dropped here.
        MainActivity.contact_list.clear();
    }

    /** Launches the launcher activity and follows it to MainActivity. */
    public static MainActivity start() {
        // An empty intent adds no extras, so MainActivity starts as from a plain launch.
        return start(new Intent());
    }

    public static MainActivity start(Intent extras) {
        // setup() carries the splash through create, start and resume. The intent it starts is the
        // one that opens MainActivity.
        Activity splash = Robolectric.buildActivity(SplashHomeActivity.class).setup().get();
        // Extras from the caller, such as a notification's request, are copied onto the splash's
        // intent before MainActivity is built from it.
        Intent main = shadowOf(splash).getNextStartedActivity().putExtras(extras);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Runs the work MainActivity posted while starting, so that tests see its views settled.
        idle();
        return activity;
    }

    /** Follows the last activity that `from` started, past its delayed loading dialogs. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Advancing two seconds lets the delayed loading dialogs close before the test touches the
        // new screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    public static File[] files(File dir) {
        // listFiles returns null when the folder is missing or is not a directory; an empty array
        // takes its place.
        File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving the clock, so delayed
        // tasks stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inserts the contact, then reads its id from the last path segment of the returned URI. When
     * a number is given, it also inserts a phone row under that id; a null number leaves a contact
     * with no phone.
     */
    public static long addContact(String name, String number, boolean starred) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
        Uri uri = app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        long id = Long.parseLong(uri.getLastPathSegment());
        if (number != null) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            app().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
        return id;
    }

    /**
     * Each call gets a fixed 65-second duration and NEW set to 1; a null name is stored as given.
     */
    public static void addCall(String number, String name, long date, int type) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.CACHED_NAME, name);
        call.put(CallLog.Calls.DATE, date);
        call.put(CallLog.Calls.DURATION, 65);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.NEW, 1);
        app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }
}
