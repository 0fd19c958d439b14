/*
 * Runs a bottom-menu screen with three in-page panels (contact backup, recent calls and a
 * searchable contact list), plus menu items that hand off to the system dialer and the new-contact
 * editor. A backup writes every contact's vCard into one timestamped .vcf file under external
 * storage through BackupAsyncTask. It can be started by the backup button, a local "my_backups"
 * broadcast, or a launching intent whose "notification" extra is "confirm_request"; the
 * auto-backup switch schedules a daily alarm aimed at AlarmBroadcastReceiver. Recent calls are
 * read from the call log 25 rows per page into recent_list, with the next page requested when the
 * list's bottom is reached. Contacts are loaded into the static contact_list by ContactListData
 * and filtered in place by the search listener, and Share.isForRecentCall, set by each tab,
 * decides what the header star button does.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarel.number.add.sim.phone.recent.details.adpter.ContactAdapter;
import com.zentarel.number.add.sim.phone.recent.details.adpter.RecentAdapter;
import com.zentarel.number.add.sim.phone.recent.details.model.ContactModel;
import com.zentarel.number.add.sim.phone.recent.details.model.RecentModel;
import com.zentarel.number.add.sim.phone.recent.details.share.AlarmBroadcastReceiver;
import com.zentarel.number.add.sim.phone.recent.details.share.DisplayMetricsHandler;
import com.zentarel.number.add.sim.phone.recent.details.share.Share;
import com.zentarel.number.add.sim.phone.recent.details.share.SharedPrefs;
import com.google.android.gms.ads.AdListener;
import com.hsalf.smilerating.BaseRating;
import com.hsalf.smilerating.SmileRating;
import com.suke.widget.SwitchButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag used for every Log call in this activity.
     */
    private final static String TAG = "MainActivity";
    /**
     * Opened by backupContacts, written by BackupAsyncTask.get on the worker thread and closed at
     * the end of doInBackground; each backup replaces it with a stream on a new file.
     */
    private FileOutputStream mFileOutputStream = null;
    /**
     * Shared statically; assigned in initView and wired to queryTextListener there.
     */
    public static SearchView searchView;
    /**
     * Request code for the storage permission request made from permissionStorage;
     * onRequestPermissionsResult tells it apart from code 10, which the startup permission request
     * uses.
     */
    protected final int PERMISSION_CALL = 401;
    private RecyclerView rvContact, rvRecent;
    private LinearLayout llContactsView, llRecentView, llBackupView;
    /**
     * Text of each contact's vCard collected during one backup; cleared in
     * BackupAsyncTask.onPreExecute before rows are read.
     */
    private ArrayList<String> vCard;
    /**
     * Cursor over the whole Contacts table for the running backup; opened in backupContacts,
     * walked in the background, its count used for the percentage, and closed either at once when
     * empty or in onPostExecute.
     */
    private Cursor cursor;
    /**
     * File the current backup writes into; deleted again when the contacts query finds no rows.
     */
    private File backupFile;
    /**
     * Shared, static list of contacts that have a phone number; ContactListData refills it, and
     * refresh and the exit path clear it.
     */
    public static ArrayList<ContactModel> contact_list = new ArrayList<>();
    private ContactAdapter contactAdapter;
    private TextView tv_title, tvEmpty, tvLastBackup, tvEmptyRecent;
    private ImageView ivRecentMenu, ivContactsMenu, ivBackupMenu, ivBack, ivFavorite, ivRefresh, ivBackup, ivKeypadMenu, ivNewMenu;
    private LinearLayout llMyBackup, llBackup, llRecent, llContact, ll_New, ll_Keypad;
    private SwitchButton sbAutoBackup;

    /**
     * Grows one page at a time; its size is also the call-log position where the next page starts
     * reading.
     */
    private ArrayList<RecentModel> recent_list = new ArrayList<>();
    /**
     * Initial value uses a pattern without seconds; backupContacts replaces it with a pattern that
     * includes seconds before using it as the file name and the saved last-backup text.
     */
    private String timeStamp = new SimpleDateFormat("HH:mm dd-MM-yyyy").format(new Date());
    /**
     * Checked on every resume by requestStartupPermissions; any that are not granted are requested
     * together with request code 10.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
    };

    /**
     * Single listener instance attached to searchView in initView.
     */
    public SearchView.OnQueryTextListener queryTextListener = new QueryTextListener();

    /**
     * Filters contact_list on every keystroke: a contact matches when its lowercased name contains
     * the query or its number, lowercased with hyphens removed, contains it; for example the
     * number "12-34" becomes "1234", so the query "23" matches it while the query "2-3" does not.
     */
    class QueryTextListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextChange(String query) {
            // Lowercasing both sides makes the match case-insensitive; an empty query matches
            // every contact because every string contains "".
            query = query.toLowerCase();
            ArrayList<ContactModel> filteredModelList = new ArrayList<>();
            for (int i = 0; i < contact_list.size(); i++) {
                if (contact_list.get(i).getName().toLowerCase().contains(query) || contact_list.get(i).getNumber().toLowerCase().replace("-", "").contains(query)) {
                    filteredModelList.add(contact_list.get(i));
                }
            }

            // No match hides the list and shows tvEmpty; any match reverses that.
            if (filteredModelList.size() != 0) {
                rvContact.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
            } else {
                rvContact.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
            }

            if (filteredModelList != null) {
                // A fresh adapter is built on the full list and then handed the filtered list
                // through updateList before it is attached, so the view shows only the matches.
                contactAdapter = new ContactAdapter(MainActivity.this, contact_list);
                contactAdapter.updateList(filteredModelList);
                rvContact.setAdapter(contactAdapter);
                contactAdapter.notifyDataSetChanged();  // data set changed
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView's default behaviour;
            // filtering already happened on text change.
            return false;
        }
    }

    /**
     * Set in the background when the contacts query returns zero rows; onPostExecute reads it to
     * choose the empty layout and resets it.
     */
    private boolean contact_flag = false;
    /**
     * Contact count shown in the title as "Contacts(n)"; updated after each completed load, so it
     * reads 0 until the first one finishes.
     */
    private int count_cont = 0;
    /**
     * Menu icons by position: 0 backup, 1 recent, 2 contacts, 3 keypad, 4 new; selected holds the
     * highlighted version at the same positions.
     */
    private int[] unselected = {R.drawable.ic_backup, R.drawable.ic_recent, R.drawable.ic_contcts,
            R.drawable.ic_kepad, R.drawable.ic_new};
    private int[] selected = {R.drawable.ic_my_backup_select, R.drawable.ic_recent_select, R.drawable
            .ic_contcts_select,
            R.drawable.ic_kepad_select, R.drawable.ic_new_select};
    /**
     * Cursor used only by the recent tab click to compare the call-log size with the last loaded
     * size.
     */
    Cursor recentCallsCursor;
    /**
     * Index into selected for the highlighted menu icon; each tab sets it before calling
     * setMenuIconResource.
     */
    private int selected_pos = 0;
    /**
     * Destinations for the exit dialog's yes button; the saved "URL_INDEX" preference picks the
     * entry and rotates through the array.
     */
    public static String[] EXIT_URLs = new String[]{"https://play.google.com/store/apps/developer?id=Example+Developer"};
    /**
     * Last destination chosen, reused by the exit dialog when opening it throws
     * ActivityNotFoundException.
     */
    public static String EXIT_URL = EXIT_URLs[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // goToCallBackup and showCallPrivacy use this field as their Context, so it is set before
        // anything else runs.
        activity = this;

        //<><><><><><><><><><><> Check Restart App <><><><><><><><><><><><><><><><><><><><><><><>//
        if (Share.RestartAppStorage(MainActivity.this)) {
            // Views are bound, listeners set and the "my_backups" receiver registered only when
            // RestartAppStorage returns true.
            initView();
        }
    }

    /**
     * Binds every view, attaches listeners, restores the last-backup label and the auto-backup
     * switch, registers the local backup receiver, runs a backup when the launching intent asks
     * for one, and opens the backup panel.
     */
    private void initView() {
        sbAutoBackup = findViewById(R.id.sbAutoBackup);
        rvRecent = findViewById(R.id.rvRecent);
        // A one-column grid lays the items out as a vertical list.
        GridLayoutManager mLayoutManagerR = new GridLayoutManager(this, 1);
        rvRecent.setLayoutManager(mLayoutManagerR);

        rvContact = findViewById(R.id.rvContact);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        rvContact.setLayoutManager(mLayoutManager);

        searchView = findViewById(R.id.searchView);
        searchView.setQueryHint("Search...");
        searchView.setOnQueryTextListener(queryTextListener);

        //Important Clicks
        llBackup = findViewById(R.id.llBackup);
        llMyBackup = findViewById(R.id.llMyBackup);
        llRecent = findViewById(R.id.llRecent);
        llContact = findViewById(R.id.llContact);
        ll_New = findViewById(R.id.ll_New);
        ll_Keypad = findViewById(R.id.ll_Keypad);
        llRecentView = findViewById(R.id.llRecentView);
        llBackupView = findViewById(R.id.llBackupView);
        llContactsView = findViewById(R.id.llContactsView);

        // image view
        ivBack = findViewById(R.id.ivBack);
        ivFavorite = findViewById(R.id.ivFavorite);
        ivRefresh = findViewById(R.id.ivRefresh);
        ivBackup = findViewById(R.id.ivBackup);
        ivBackupMenu = findViewById(R.id.ivBackupMenu);
        ivRecentMenu = findViewById(R.id.ivRecentMenu);
        ivContactsMenu = findViewById(R.id.ivContactsMenu);
        ivKeypadMenu = findViewById(R.id.ivKeypadMenu);
        ivNewMenu = findViewById(R.id.ivNewMenu);

        //textview
        tvEmptyRecent = findViewById(R.id.tvEmptyRecent);
        tvEmpty = findViewById(R.id.tvEmpty);
        tv_title = findViewById(R.id.tv_title);
        tvLastBackup = findViewById(R.id.tvLastBackup);

        // The activity itself handles all these clicks; onClick tells the views apart by
        // reference.
        ivBack.setOnClickListener(this);
        llBackup.setOnClickListener(this);
        llMyBackup.setOnClickListener(this);
        llRecent.setOnClickListener(this);
        llContact.setOnClickListener(this);
        llRecentView.setOnClickListener(this);
        llBackupView.setOnClickListener(this);
        ll_New.setOnClickListener(this);
        ll_Keypad.setOnClickListener(this);
        ivBackup.setOnClickListener(this);
        ivFavorite.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);

        // The "Last backup" label is set only when a backup time has been saved; otherwise the
        // layout's own text stays.
        if (SharedPrefs.getString(MainActivity.this, SharedPrefs.LAST_BACKUP).equals("")) {

        } else {
            tvLastBackup.setText("Keep your contacts in safe area \nLast backup : " + SharedPrefs.getString(MainActivity.this, SharedPrefs.LAST_BACKUP));
        }

        // The saved state is applied before the listener is attached, so restoring it does not
        // schedule or cancel the alarm.
        if (SharedPrefs.getBoolean(MainActivity.this, SharedPrefs.AUTO_BACKUP)) {
            sbAutoBackup.setChecked(true);
        } else {
            sbAutoBackup.setChecked(false);
        }

        sbAutoBackup.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The new state is saved first and then read back to choose between scheduling and
                // cancelling.
                SharedPrefs.savePref(MainActivity.this, SharedPrefs.AUTO_BACKUP, isChecked);

                if (SharedPrefs.getBoolean(MainActivity.this, SharedPrefs.AUTO_BACKUP)) {
                    sbAutoBackup.setChecked(true);
                    Intent alarmIntent = new Intent(MainActivity.this,
                            AlarmBroadcastReceiver.class);

                    PendingIntent pending = PendingIntent
                            .getBroadcast(MainActivity.this, 0, alarmIntent, 0);
                    AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                    // cal becomes today at 03:30:00 while calendar holds the current time; turned
                    // on at 01:00 the first alarm fires today at 03:30, turned on at 10:00 it
                    // fires tomorrow at 03:30, and it repeats every INTERVAL_DAY after that.
                    Calendar cal = Calendar.getInstance();
                    Calendar calendar = Calendar.getInstance();

                    cal.set(Calendar.HOUR_OF_DAY, 3);
                    cal.set(Calendar.MINUTE, 30);
                    cal.set(Calendar.SECOND, 0);
                    long timeinmilis = cal.getTimeInMillis();

                    if (timeinmilis >= calendar.getTimeInMillis()) {
                        // RTC alarms do not wake a sleeping device; the broadcast is delivered the
                        // next time the device is awake.
                        alarm.setRepeating(AlarmManager.RTC, timeinmilis, AlarmManager
                                .INTERVAL_DAY, pending);
                    } else {

                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        alarm.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(),
                                AlarmManager.INTERVAL_DAY, pending);
                    }
                } else {
                    sbAutoBackup.setChecked(false);
                    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent i = new Intent(getApplicationContext(), AlarmBroadcastReceiver.class);
                    // same request code as the scheduled alarm, so it matches and is cancelled
                    PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);
                    am.cancel(pi);
                }
            }
        });

        // <>Broadcast Receiver listens for backup requests <><><>//
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("my_backups"));

        // <>Check Intent Value <><><><><><><><><><><><><><><><><><><><><><><><><><><><>//
        Intent activityIntent = getIntent();
        // getStringExtra returns null when the extra is absent, so only an intent carrying
        // "confirm_request" starts a backup here.
        if (activityIntent != null) {
            String notification = activityIntent.getStringExtra("notification");
            if (notification != null) {
                if (notification.equals("confirm_request")) {
                    try {
                        backupContacts();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        // Opens on the backup panel; selected_pos is still 0, so setMenuIconResource highlights
        // the backup icon.
        llBackupView.setVisibility(View.VISIBLE);
        llRecentView.setVisibility(View.GONE);
        llContactsView.setVisibility(View.GONE);
        setMenuIconResource(ivBackupMenu);
    }

    /**
     * Resets all five menu icons to their unselected images, then gives the passed view the image
     * at selected_pos; callers set selected_pos first, for example the recent tab sets 1 and
     * passes ivRecentMenu to get selected[1].
     */
    private void setMenuIconResource(ImageView imageView) {
        ivBackupMenu.setImageResource(unselected[0]);
        ivRecentMenu.setImageResource(unselected[1]);
        ivContactsMenu.setImageResource(unselected[2]);
        ivKeypadMenu.setImageResource(unselected[3]);
        ivNewMenu.setImageResource(unselected[4]);

        imageView.setImageResource(selected[selected_pos]);
    }

    /************************
     //clicks
     ************************/
    @Override
    public void onClick(View view) {
        // Dispatches every click by view reference; each tab also sets Share.isForRecentCall and
        // the star icon, which together decide what ivFavorite does later.
        if (view == ivBackup) {
            // Outside the recent tab the star button opens favorites, so its icon goes back to the
            // star.
            Share.isForRecentCall = false;
            ivFavorite.setImageResource(R.drawable.ic_header_star);


            try {
                backupContacts();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view == llMyBackup) {
            Share.isForRecentCall = false;
            ivFavorite.setImageResource(R.drawable.ic_header_star);
            //for interstitial ads
            if (!MainApplication.getInstance().requestNewInterstitial()) {
                Intent i = new Intent(MainActivity.this, BackupActivity.class);
                startActivity(i);
            } else {
                MainApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // The listener and both ad objects are cleared and LoadAds is called
                        // before navigating, so the next ad is requested on a fresh object.
                        MainApplication.getInstance().mInterstitialAd.setAdListener(null);
                        MainApplication.getInstance().mInterstitialAd = null;
                        MainApplication.getInstance().ins_adRequest = null;
                        MainApplication.getInstance().LoadAds();
                        Intent i = new Intent(MainActivity.this, BackupActivity.class);
                        startActivity(i);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
            }
        } else if (view == llBackup) {
            Share.isForRecentCall = false;
            ivFavorite.setImageResource(R.drawable.ic_header_star);
            llBackupView.setVisibility(View.VISIBLE);
            llRecentView.setVisibility(View.GONE);
            llContactsView.setVisibility(View.GONE);
            ivRefresh.setVisibility(View.GONE);
            tv_title.setText("My Backup");
            selected_pos = 0;

            setMenuIconResource(ivBackupMenu);

        } else if (view == llRecent) {

            // In the recent tab the header button starts the call-log backup flow instead of
            // opening favorites.
            Share.isForRecentCall = true;
            ivFavorite.setImageResource(R.drawable.ic_call_backup);


            llContactsView.setVisibility(View.GONE);
            llBackupView.setVisibility(View.GONE);
            llRecentView.setVisibility(View.VISIBLE);

            ivRefresh.setVisibility(View.GONE);
            tv_title.setText("Recent");
            selected_pos = 1;
            setMenuIconResource(ivRecentMenu);

            // Queried only to compare its row count with recentCallCursorSize from the last load;
            // if the last load saw 120 rows and the log now has 121, the list is cleared and
            // reloaded from its first page, while an equal or smaller count keeps the list as it
            // is.
            recentCallsCursor = getContentResolver().query(Uri.parse("content://call_log/calls"), null, null, null, CallLog.Calls.DATE + " DESC");
            try {

                if (recentCallsCursor != null) {
                    Log.e(TAG, "onClick: RECENT IF");
                    if (recentCallsCursor.getCount() > 0) {
                        Log.e(TAG, "onClick: RECENT IF");

                        if (recentCallsCursor.getCount() > recentCallCursorSize) {
                            Log.e(TAG, "onClick: RECENT IF getCount");
                            recent_list.clear();
                            new LoadRecentCalls().execute();
                        }
                    } else {
                        // An empty or missing call log resets the stored size to 0, so any later
                        // non-empty log triggers a reload.
                        recentCallCursorSize = 0;
                        Log.e(TAG, "onClick: RECENT ELSE");
                        rvRecent.setVisibility(View.GONE);
                        tvEmptyRecent.setVisibility(View.VISIBLE);
                    }

                } else {
                    recentCallCursorSize = 0;
                    Log.e(TAG, "onClick: RECENT ELSE");
                    rvRecent.setVisibility(View.GONE);
                    tvEmptyRecent.setVisibility(View.VISIBLE);
                }
                // This cursor is closed here; LoadRecentCalls opens its own.
                if (recentCallsCursor != null)
                    recentCallsCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view == llContact) {
            // Contacts tab: the refresh button is shown only here.
            Share.isForRecentCall = false;

            ivFavorite.setImageResource(R.drawable.ic_header_star);

            llContactsView.setVisibility(View.VISIBLE);
            llBackupView.setVisibility(View.GONE);
            llRecentView.setVisibility(View.GONE);

            ivRefresh.setVisibility(View.VISIBLE);
            // Uses the count from the last completed load; the task updates the title again when
            // it finishes.
            tv_title.setText("Contacts" + "(" + count_cont + ")");
            selected_pos = 2;
            setMenuIconResource(ivContactsMenu);
            // The list loads only on the first visit while contact_list is empty; later visits
            // reuse it and ivRefresh forces a reload.
            if (contact_list.size() == 0) {
                try {
                    new ContactListData().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (view == ll_Keypad) {
            selected_pos = 3;
            // Above KitKat a bare ACTION_DIAL is used; on older versions an empty "tel:" URI is
            // attached and a toast is shown when no activity can take it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                startActivity(new Intent(Intent.ACTION_DIAL));
            } else {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:"));
                    startActivity(callIntent);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Not support this functionality", Toast
                            .LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

        } else if (view == ll_New) {
            // Opens the system contact editor with empty name, phone and email fields;
            // ActivityNotFoundException is caught so nothing happens when no editor exists.
            selected_pos = 4;
            Intent contactIntent = new Intent(Intent.ACTION_INSERT);
            contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, "");
            contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, "");
            contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, "");
            try {
                startActivity(contactIntent);
            } catch (ActivityNotFoundException ex) {
                ex.getStackTrace();
            }
        } else if (view == ivFavorite) {
            // On the recent tab this starts the storage permission flow that leads to the call-log
            // backup; elsewhere it opens favorites, after the interstitial if one is shown.
            if (Share.isForRecentCall) {
                permissionStorage();
            } else {
                //for interstitial ads
                if (!MainApplication.getInstance().requestNewInterstitial()) {
                    Intent i = new Intent(MainActivity.this, FavoriteActivity.class);
                    startActivity(i);
                } else {
                    MainApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            MainApplication.getInstance().mInterstitialAd.setAdListener(null);
                            MainApplication.getInstance().mInterstitialAd = null;
                            MainApplication.getInstance().ins_adRequest = null;
                            MainApplication.getInstance().LoadAds();
                            Intent i = new Intent(MainActivity.this, FavoriteActivity.class);
                            startActivity(i);
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }
                    });
                }
            }
        } else if (view == ivRefresh) {
            try {
                // Clearing the list and notifying first makes the old rows disappear while the
                // reload runs; the try also covers the case where no adapter is attached yet.
                if (rvContact.getAdapter().getItemCount() > 0) {
                    contact_list.clear();
                    rvContact.getAdapter().notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // ContactListData clears contact_list again in onPreExecute, so the reload never
                // appends to old rows.
                new ContactListData().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view == ivBack) {
            // The header back arrow follows the same path as the system back key.
            MainActivity.this.onBackPressed();
        }
    }

    // <><><><><><><><><> Broadcast Receiver <><><><><><><><><><><><>//
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Local "my_backups" broadcasts arrive here on the main thread, and each one runs
        // backupContacts.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                backupContacts();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the local backup receiver registered in initView.
        super.onDestroy();
        // <><><><><><><><><><><><><><><><><><><><><><><><><><><><>//
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Creates ContactsBackup/BackupFile under the external storage root, names a new .vcf file
     * after the current time, opens a stream on it and queries all contacts; with at least one
     * contact it saves the time as the last backup and starts BackupAsyncTask, otherwise it closes
     * the cursor, deletes the file and shows a toast.
     */
    private void backupContacts() {
        File backupDirectory = new File(Environment.getExternalStorageDirectory().getPath() + File
                .separator + "ContactsBackup" + File.separator + "BackupFile");
        if (!backupDirectory.exists()) {
            backupDirectory.mkdirs();
        }

        // Including seconds gives backups taken within the same minute different file names.
        timeStamp = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy").format(new Date());

        backupFile = new File(backupDirectory.getPath(), timeStamp + ".vcf");

        try {
            if (!backupFile.exists())
                backupFile.createNewFile();

            // Append is false, so any existing file of that name is overwritten from the start.
            mFileOutputStream = new FileOutputStream(backupFile, false);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
            // When the file cannot be created or opened, the backup stops here, before the
            // contacts query.
            return;
        }
        vCard = new ArrayList<String>();

        // Every column of every contact, in the provider's default order; the cursor stays in the
        // field for the task to walk.
        cursor = getContentResolver().query(ContactsContract
                        .Contacts.CONTENT_URI,
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.getCount() > 0) {
            //<><><><><>SAVE IN PREF<><><><><><><><><><><><><><><><><><><><><><><><>//
            SharedPrefs.save(MainActivity.this, SharedPrefs.LAST_BACKUP, timeStamp);
            try {
                new BackupAsyncTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (cursor != null)
                cursor.close();
            // Removes the file created above, which has nothing written to it yet.
            backupFile.delete();
            Toast.makeText(MainActivity.this, "No Contacts in Your Phone", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Writes each contact's vCard to the open backup file on a worker thread while a
     * non-cancelable dialog shows a circular progress bar with the share done.
     */
    @SuppressLint("StaticFieldLeak")
    private class BackupAsyncTask extends AsyncTask<String, String, String> {
        Dialog dialog;
        HoloCircleSeekBar holoCircleSeekBar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_contacts);
                dialog.setCancelable(false);
                // Kept so onProgressUpdate can move the bar; it stays null if the dialog setup
                // threw.
                holoCircleSeekBar = dialog.findViewById(R.id.holoCircleSeekbar);
                dialog.show();
                vCard.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // Walks exactly getCount rows from the first, calling get on each and moving on,
                // so a contact that fails inside get is skipped without stopping the loop.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    get(cursor);
                    // Progress is 1-based, so the last row reports 100 percent.
                    publishProgress("" + (i + 1));
                    cursor.moveToNext();
                }
                try {
                    // All vCards are written before the stream is closed here, still on the worker
                    // thread and before onPostExecute runs.
                    mFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "doInBackground: " + e.getMessage());
            }
            return null;
        }

        /**
         * Builds the contact's vCard URI by appending its lookup key to CONTENT_VCARD_URI, reads
         * that URI through an asset file descriptor, then adds the text to the vCard list and
         * appends it to the backup file; any failure for one contact is logged and that contact is
         * left out.
         */
        public void get(Cursor cursor) {
            final String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract
                    .Contacts.LOOKUP_KEY));
            final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
                    lookupKey);
            FileInputStream fis = null;
            try {
                AssetFileDescriptor fd;
                fd = getContentResolver().openAssetFileDescriptor(uri, "r");
                fis = fd.createInputStream();
                byte[] buf = readBytes(fis);
                fis.read(buf);
                // Decoded with the platform default charset, and getBytes below encodes with the
                // same default.
                String vCard = new String(buf);
                Log.e(TAG, "get: buffer not 0");
                MainActivity.this.vCard.add(vCard);
                mFileOutputStream.write(vCard.getBytes());
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                // closing the stream closes the descriptor it came from
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Copies the stream in 1024-byte chunks until read returns -1 and returns every byte read;
         * an empty stream gives an empty array.
         */
        public byte[] readBytes(InputStream inputStream) throws IOException {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            return byteBuffer.toByteArray();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The published value is the 1-based row count, turned into a whole percentage: row 37
            // of 150 gives 3700 / 150 = 24, and row 150 gives 100.
            Integer val = Integer.parseInt(values[0]);
            holoCircleSeekBar.setMax(100);

            int x = ((val * 100) / (cursor.getCount()));
            holoCircleSeekBar.setValue(x);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();

            }
            // The contacts cursor is closed on the main thread once the background loop is done.
            cursor.close();
            Toast.makeText(MainActivity.this, "Backup successfully save", Toast.LENGTH_SHORT)
                    .show();
            // Shows the timestamp saved when this backup started.
            tvLastBackup.setText("Keep your contacts in safe area \nLast backup : "
                    + SharedPrefs.getString(MainActivity.this, SharedPrefs.LAST_BACKUP));
        }
    }

    /**
     * Looks the number up with the PhoneLookup filter URI and returns the first display name; it
     * returns "" when nothing matches and null only if an exception is thrown before the empty
     * default is set.
     */
    public String getContactName(String phoneNumber, Context context) {
        String contactName = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
                    .encode(phoneNumber));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

            contactName = "";
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactName;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {

        // Code 10 comes from requestStartupPermissions; only the first result is checked, and if
        // it is denied the activity finishes.
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("TAG", "granted");
                } else {
                    finish();
                }
                break;
            }
            // Both storage permissions granted continues to the call-log backup; otherwise, when
            // neither permission should show a rationale, which after a denial means the user
            // chose not to be asked again, a dialog offers this app's settings page.
            case PERMISSION_CALL:
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission
                                .READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    goToCallBackup();
                } else {
                    boolean show1 = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    boolean show2 = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (!show1 && !show2) {
                        Log.e(TAG, "onRequestPermissionsResult: dont ask again");

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Permissions Required")
                                .setMessage("Please allow permission for Storage")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", MainActivity
                                                .this.getApplicationContext().getPackageName(),
                                                null);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setData(uri);
                                        // Request code 402 brings the user back through
                                        // onActivityResult, which re-checks both storage
                                        // permissions.
                                        MainActivity.this.startActivityForResult(intent, 402);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setCancelable(false).create().show();
                    } else {
                        Log.e(TAG, "onRequestPermissionsResult: deny");
                    }
                }
                break;
        }
    }

    private void delayHandler() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume checks the startup permissions and requests any that are missing.
        if (requestStartupPermissions()) {
            delayHandler();
        }
        Log.e(TAG, "onResume:isEditContact " + Share.isEditContact);
        // Share.isEditContact is consumed once here: it is reset and the contact list is reloaded.
        if (Share.isEditContact) {
            Share.isEditContact = false;
            try {
                new ContactListData().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Starts loading an ad whenever none is loaded, so one is ready for the next navigation.
        if (!MainApplication.getInstance().isLoaded()) {
            MainApplication.getInstance().LoadAds();
        }

        Log.e(TAG, "onResume:isEditContact After " + Share.isEditContact);

        //<>><><><><><><><><><><><>Check App Restart<><><><><><><><><><><><><><>//
        try {

            // The label is touched only when RestartAppStorage is true, the same condition under
            // which initView bound it.
            if (Share.RestartAppStorage(MainActivity.this)) {
                if (SharedPrefs.getString(MainActivity.this, SharedPrefs.LAST_BACKUP).equals("")) {

                } else {
                    tvLastBackup.setText("Keep your contacts in safe area \nLast backup : "
                            + SharedPrefs.getString(MainActivity.this, SharedPrefs.LAST_BACKUP));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when all five permissions are granted; otherwise it requests just the missing
     * ones with code 10 and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean requestStartupPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                listPermissionsNeeded.add(permission);
            }
        }
        if (listPermissionsNeeded.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this,
                listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 10);
        return false;
    }

    @Override
    public void onBackPressed() {
        // When Share.isNeedToAdShow is true a dialog with rate, no and yes buttons is shown;
        // otherwise the exit dialog with the smiley rating opens.
        if (Share.isNeedToAdShow(getApplicationContext())) {
            //<><><><><><><><><><><><><><><><>Review Dialog <><><><><><><><><><><><><><><><><><><>//
            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_exit_editing);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button rate_app = dialog.findViewById(R.id.rate_app);
            Button btnNo = dialog.findViewById(R.id.btnNo);
            Button btnYes = dialog.findViewById(R.id.btnYes);

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Yes clears the shared contact list and finishes, at once or after the
                    // interstitial closes.
                    dialog.dismiss();
                    if (rvContact.getAdapter() != null && rvContact.getAdapter().getItemCount
                            () > 0) {
                        contact_list.clear();
                        rvContact.getAdapter().notifyDataSetChanged();
                    }
                    if (!MainApplication.getInstance().requestNewInterstitial()) {
                        contact_list.clear();
                        MainActivity.this.finish();
                    } else {
                        MainApplication.getInstance().mInterstitialAd.setAdListener(new
                                                                                            AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                MainApplication.getInstance().mInterstitialAd.setAdListener(null);
                                MainApplication.getInstance().mInterstitialAd = null;
                                MainApplication.getInstance().ins_adRequest = null;
                                MainApplication.getInstance().LoadAds();
                                contact_list.clear();
                                MainActivity.this.finish();
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                            }
                        });
                    }
                }
            });
            rate_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    try {
                        // The market scheme is tried first; if no app handles it, the same listing
                        // opens as a web page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                                getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" +
                                        getPackageName())));
                    }
                }
            });

            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            // The dialog takes 90 percent of the screen width, for example 972 pixels on a
            // 1080-pixel-wide screen, and wraps its content in height.
            window.setLayout((int) (0.9 * (DisplayMetricsHandler.getScreenWidth())), WindowManager
                    .LayoutParams.WRAP_CONTENT);

            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } else {
            openExitDialog();
        }
    }

    /**
     * Builds the exit dialog: no leaves the app, yes opens the next entry of EXIT_URLs, and a
     * smiley choice either thanks the user or opens the store listing.
     */
    private void openExitDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.choose_category_alert1);
        final SmileRating smileRating = dialog.findViewById(R.id.smile_rating);
        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        Button btn_no = dialog.findViewById(R.id.btn_no);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Finishes the splash activity if it is still alive, brings up the home screen in
                // a new, cleared task, and ends the process with System.exit(0).
                if (SplashHomeActivity.activity != null) {
                    SplashHomeActivity.activity.finish();
                }
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                        .FLAG_ACTIVITY_CLEAR_TASK);
                MainActivity.this.startActivity(startMain);
                System.exit(0);
                MainActivity.this.finish();
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    try {
                        // The saved index picks the entry to open and then moves on, wrapping to 0
                        // after the last one; with a single entry, index 0 opens it and is saved
                        // again as 0, and a saved index at or past the array length opens nothing
                        // and is reset to 0.
                        if (SharedPrefs.getInt(MainActivity.this, "URL_INDEX")
                                < EXIT_URLs.length) {
                            EXIT_URL = EXIT_URLs[SharedPrefs.getInt(MainActivity.this, "URL_INDEX")];
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(EXIT_URL));
                            startActivity(intent);
                        }
                        if (SharedPrefs.getInt(MainActivity.this, "URL_INDEX")
                                < EXIT_URLs.length - 1) {
                            SharedPrefs.save(MainActivity.this, "URL_INDEX",
                                    SharedPrefs.getInt(MainActivity.this, "URL_INDEX") + 1);
                        } else {
                            SharedPrefs.save(MainActivity.this, "URL_INDEX", 0);
                        }
                    } catch (ActivityNotFoundException anfe) {
                        // EXIT_URL was assigned just before startActivity threw, so the same
                        // address is tried a second time.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(EXIT_URL));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        smileRating.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
            @Override
            public void onSmileySelected(@BaseRating.Smiley int smiley, boolean reselected) {
                // Terrible, bad and okay only show a thank-you toast; good and great open the
                // store listing.
                switch (smiley) {
                    case SmileRating.TERRIBLE:
                        Toast.makeText(MainActivity.this, "Thanks for review", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case SmileRating.BAD:
                        Toast.makeText(MainActivity.this, "Thanks for review", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case SmileRating.OKAY:
                        Toast.makeText(MainActivity.this, "Thanks for review", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case SmileRating.GOOD:
                        rate_app();
                        break;
                    case SmileRating.GREAT:
                        rate_app();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens this app's store listing with the market scheme, falling back to the web address when
     * no app handles it.
     */
    private void rate_app() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                    getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store" +
                    "/apps/details?id="
                    + getPackageName())));
        }
    }

    /**
     * Filled by checkAndRequestPermissions and then read by permissionStorage, so the check must
     * run first each time.
     */
    private List<String> listPermissionsNeeded = new ArrayList<>();
    /**
     * Set in onCreate and used as the Context for the call-log privacy flow.
     */
    Activity activity;

    /**
     * Goes straight to the call-log backup when both storage permissions are held; otherwise it
     * requests the missing ones with PERMISSION_CALL and continues in onRequestPermissionsResult.
     */
    private void permissionStorage() {
        try {
            if (checkAndRequestPermissions()) {
                goToCallBackup();
            } else {
                ActivityCompat.requestPermissions(MainActivity.this,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        PERMISSION_CALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The privacy dialog is shown until the user has ticked "do not ask again"; after that the
     * call-log backup screen opens directly.
     */
    private void goToCallBackup() {
        if (SharedPrefs.getBoolean(activity, "show_call_privacy", false)) {
            startActivity(new Intent(MainActivity.this, ActivityCallLogsBackup.class));
        } else {
            showCallPrivacy();
        }
    }

    /**
     * Cancel only dismisses the dialog; accept saves the "show_call_privacy" flag when the box is
     * ticked and opens the call-log backup screen either way.
     */
    private void showCallPrivacy() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_privacy);
        CheckBox cbDonotAskAgain = dialog.findViewById(R.id.cbDonotAskAgain);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvAcceptAndContinue = dialog.findViewById(R.id.tvAcceptAndContinue);
        TextView tvContent = dialog.findViewById(R.id.tvContent);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvAcceptAndContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbDonotAskAgain.isChecked()) {
                    SharedPrefs.savePref(activity, "show_call_privacy", true);
                }
                Intent intent = new Intent(MainActivity.this, ActivityCallLogsBackup.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Only checks: it rebuilds listPermissionsNeeded with whichever storage permissions are not
     * granted and returns true when that list is empty.
     */
    private boolean checkAndRequestPermissions() {
        listPermissionsNeeded.clear();
        int externalwri = ContextCompat.checkSelfPermission(this, Manifest.permission
                .WRITE_EXTERNAL_STORAGE);
        int externalread = ContextCompat.checkSelfPermission(this, Manifest.permission
                .READ_EXTERNAL_STORAGE);

        if (externalwri != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (externalread != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (listPermissionsNeeded.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Size of recent_list when the bottom was reached; the next page's adapter scrolls here so the
     * view stays where the user was.
     */
    long lastPos = 0;

    @SuppressLint("StaticFieldLeak")
    private class LoadRecentCalls extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        // each load reads and closes its own cursor, not one that a later load replaced
        Cursor recentCallsCursor;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Queried on the main thread so recentCallCursorSize is updated before the background
            // read; onClick and onBottomReached compare against it.
            recentCallsCursor = getContentResolver().query(Uri.parse("content://call_log/calls"),
                    null, null, null, CallLog.Calls.DATE + " DESC");

            if (recentCallsCursor != null)
                recentCallCursorSize = recentCallsCursor.getCount();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Reads a full page of 25 when enough rows remain, otherwise the rest: with 60 calls
            // the loads read rows 0-24, then 25-49, then 50-59 through the else branch, after
            // which the list size equals the count and no more pages are asked for.
            int size = recent_list.size() + 25;
            Log.e(TAG, "doInBackground: size" + size);
            if (size <= recentCallsCursor.getCount()) {
                for (int i = recent_list.size(); i < size; i++) {
                    // Rows are reached by absolute position, which depends on the DATE DESC order
                    // being the same on every load.
                    recentCallsCursor.moveToPosition(i);
                    String number = recentCallsCursor.getString(recentCallsCursor.getColumnIndex
                            (CallLog.Calls.NUMBER));
                    String name = recentCallsCursor.getString(recentCallsCursor.getColumnIndex
                            (CallLog.Calls.CACHED_NAME));
                    String call_type = recentCallsCursor.getString(recentCallsCursor
                            .getColumnIndex(CallLog.Calls.TYPE));
                    // Month, day and 12-hour time with an AM/PM marker, without the year.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd hh:mm:ss a");
                    Date callDayTime = new Date(recentCallsCursor.getLong
                            (recentCallsCursor.getColumnIndexOrThrow(CallLog.Calls.DATE)));
                    String dateString = sdf1.format(callDayTime);
                    long callDuration = recentCallsCursor.getLong(recentCallsCursor
                            .getColumnIndexOrThrow(CallLog.Calls.DURATION));

                    // Seconds become minutes and seconds, for example 125 gives "2m 5s".
                    String call_duration = (callDuration / 60) + "m " + (callDuration % 60) + "s";
                    // TYPE is read as a string and parsed; any value other than the five listed
                    // leaves the call type null.
                    switch (Integer.parseInt(call_type)) {
                        case CallLog.Calls.MISSED_TYPE:
                            call_type = "Missed";
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            call_type = "Outgoing";
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            call_type = "Incoming";
                            break;
                        case CallLog.Calls.REJECTED_TYPE:
                            call_type = "Rejected";
                            break;
                        case CallLog.Calls.VOICEMAIL_TYPE:
                            call_type = "Voicemail";
                            break;
                        default:
                            call_type = null;
                            break;
                    }

                    Log.e(TAG, "doInBackground: name: " + name);

                    RecentModel recentModel = new RecentModel();
                    recentModel.setNumber(number);
                    // A missing cached name is stored as "" so the model never holds a null name.
                    if (name == null) {
                        recentModel.setName("");
                    } else {
                        recentModel.setName(name);
                    }

                    recentModel.setCallDate(dateString);
                    recentModel.setCallType(call_type);
                    recentModel.setCallDuration(call_duration);

                    recent_list.add(recentModel);
                }
            } else {
                // Fewer than 25 rows remain, so this reads from the current list size to the last
                // row.
                Log.e(TAG, "doInBackground: else:" + "recent_list:" + recent_list.size() + " " +
                        "recentCallsCursor:" + recentCallsCursor.getCount());

                for (int i = recent_list.size(); i < recentCallsCursor.getCount(); i++) {
                    Log.e(TAG, "doInBackground: else:i:" + i);
                    recentCallsCursor.moveToPosition(i);
                    String number = recentCallsCursor.getString(recentCallsCursor.getColumnIndex
                            (CallLog.Calls.NUMBER));
                    String name = recentCallsCursor.getString(recentCallsCursor.getColumnIndex
                            (CallLog.Calls.CACHED_NAME));
                    String call_type = recentCallsCursor.getString(recentCallsCursor
                            .getColumnIndex(CallLog.Calls.TYPE));
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd hh:mm:ss a");
                    Date callDayTime = new Date(recentCallsCursor.getLong
                            (recentCallsCursor.getColumnIndexOrThrow(CallLog.Calls.DATE)));
                    String dateString = sdf1.format(callDayTime);
                    long callDuration = recentCallsCursor.getLong(recentCallsCursor
                            .getColumnIndexOrThrow(CallLog.Calls.DURATION));

                    String call_duration = (callDuration / 60) + "m " + (callDuration % 60) + "s";
                    switch (Integer.parseInt(call_type)) {
                        case CallLog.Calls.MISSED_TYPE:
                            call_type = "Missed";
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            call_type = "Outgoing";
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            call_type = "Incoming";
                            break;
                        case CallLog.Calls.REJECTED_TYPE:
                            call_type = "Rejected";
                            break;
                        case CallLog.Calls.VOICEMAIL_TYPE:
                            call_type = "Voicemail";
                            break;
                        default:
                            call_type = null;
                            break;
                    }

                    RecentModel recentModel = new RecentModel();
                    recentModel.setNumber(number);
                    if (name == null) {
                        recentModel.setName("");
                    } else {
                        recentModel.setName(name);
                    }

                    recentModel.setCallDate(dateString);
                    recentModel.setCallType(call_type);
                    recentModel.setCallDuration(call_duration);

                    recent_list.add(recentModel);
                }
            }
            // Each page's cursor is closed on the worker thread after its rows are read.
            recentCallsCursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e(TAG, "onPostExecute: ");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Each page attaches a new adapter over the whole list and scrolls to lastPos; after
            // the first page lastPos is 25, which puts the first row of the new page at the top.
            if (recent_list.size() != 0) {
                Log.e(TAG, "RECENT onPostExecute: IF");
                final RecentAdapter recentAdapter = new RecentAdapter(MainActivity.this,
                        recent_list);
                rvRecent.setAdapter(recentAdapter);
                rvRecent.scrollToPosition((int) lastPos);
                rvRecent.setVisibility(View.VISIBLE);
                tvEmptyRecent.setVisibility(View.GONE);
                recentAdapter.setOnBottomReachedListener(new RecentAdapter
                        .OnBottomReachedListener() {
                    @Override
                    public void onBottomReached(int position) {
                        Log.e(TAG, "onBottomReached:recentCallCursorSize: " + recentCallCursorSize
                                + " recent_list:" + recent_list.size());
                        // More pages are loaded only while the list is shorter than the last
                        // counted log size.
                        if (recentCallCursorSize != recent_list.size()) {
                            lastPos = recent_list.size();
                            new LoadRecentCalls().execute();
                        }
                    }
                });
            } else {
                Log.e(TAG, " RECENT onPostExecute: ELSE");
                rvRecent.setVisibility(View.GONE);
                tvEmptyRecent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Call-log row count seen by the latest LoadRecentCalls; reset to 0 when the log is empty or
     * missing.
     */
    int recentCallCursorSize = 0;

    @SuppressLint("StaticFieldLeak")
    private class ContactListData extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Cleared before loading so a reload never duplicates entries.
            MainActivity.contact_list.clear();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ContentResolver cr = getContentResolver();
                // Contacts come sorted by display name, A to Z; zero rows raises contact_flag for
                // onPostExecute.
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                        ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                if (cur != null) {
                    if (cur.getCount() == 0) {
                        contact_flag = true;
                    }
                    while (cur.moveToNext()) {
                        try {
                            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts
                                    ._ID));
                            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts
                                    .DISPLAY_NAME));
                            // The thumbnail column is read by its literal name; it is null when
                            // the contact has no photo.
                            String thumb = cur.getString(cur.getColumnIndex("photo_thumb_uri"));
                            // Contacts whose HAS_PHONE_NUMBER is 0 are skipped, and a value that
                            // fails to parse drops just that contact through the inner catch.
                            if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract
                                    .Contacts.HAS_PHONE_NUMBER))) > 0) {
                                Log.e(TAG, "doInBackground: HAS_PHONE_NUMBER");
                                // One query per contact for its phone rows; only the first number
                                // returned is kept, and "" is kept when none is returned.
                                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +
                                                " = ?", new String[]{id}, null);
                                String phone = "";
                                if (pCur.moveToNext()) {
                                    phone = pCur.getString(pCur.getColumnIndex(ContactsContract
                                            .CommonDataKinds.Phone.NUMBER));
                                }
                                pCur.close();

                                ContactModel contactModel = new ContactModel();
                                if (thumb != null) {
                                    try {
                                        // A thumbnail that cannot be decoded leaves the photo
                                        // unset and the contact is still added.
                                        Bitmap bitmap = MediaStore.Images.Media.getBitmap
                                                (getContentResolver(), Uri.parse(thumb));
                                        contactModel.setPhoto(bitmap);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                contactModel.setName(name);
                                contactModel.setNumber(phone);

                                // The list grows on the worker thread; an adapter is attached to
                                // it only in onPostExecute.
                                contact_list.add(contactModel);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    cur.close();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

            }
            // With no contacts the list is hidden, tvEmpty is shown, the title reads "Contacts(0)"
            // and an adapter over the empty list is attached.
            if (contact_flag) {
                contact_flag = false;
                rvContact.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                Log.e("TAG", "if");
                MainActivity.contact_list.clear();
                count_cont = MainActivity.contact_list.size();
                tv_title.setText("Contacts" + "(" + count_cont + ")");
                contactAdapter = new ContactAdapter(MainActivity.this, contact_list);
                rvContact.setAdapter(contactAdapter);

            } else {
                Log.e("TAG", "contact_list " + MainActivity.contact_list.size());
                rvContact.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
                // The count is the number of contacts that have a phone number.
                count_cont = MainActivity.contact_list.size();
                tv_title.setText("Contacts" + "(" + count_cont + ")");
                contactAdapter = new ContactAdapter(MainActivity.this, contact_list);
                rvContact.setAdapter(contactAdapter);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 402 is the return from the app settings screen; the call-log backup continues only when
        // both storage permissions are now granted.
        if (requestCode == 402) {
            boolean isFiles_read = checkReadExternalStorage();
            boolean isFiles_write = checkWriteExternalStorage();
            if (isFiles_read) {
                if (isFiles_write) {
                    goToCallBackup();
                }
            }
        }
    }

    /**
     * True when READ_EXTERNAL_STORAGE is granted; checkWriteExternalStorage does the same for
     * WRITE_EXTERNAL_STORAGE.
     */
    private boolean checkReadExternalStorage() {
        return ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission
                .READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkWriteExternalStorage() {
        return ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission
                .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
