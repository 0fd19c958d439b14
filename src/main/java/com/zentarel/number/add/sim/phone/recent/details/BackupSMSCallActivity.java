/*
 * Shows the call-log backup files kept in a "Contacts/Call Backup" folder under external storage,
 * newest first, and lets the user open, refresh or delete all of them. getBackupList fills the
 * shared availableBackupFiles list through FileAc.GetFiles and hands it to a RecyclerView adapter.
 * Tapping a row checks WRITE_CALL_LOG and then READ_CALL_LOG, and then opens CallRestoreActivity
 * with the file's name. The delete-all task empties the same list and updates the views.
 * BackgroundRestore reads a JSON array from a backup file and inserts each entry into the system
 * call log unless callExists finds a row with the same date, number and type.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarel.number.add.sim.phone.recent.details.call.BackupCallsHistoryAdapter;
import com.zentarel.number.add.sim.phone.recent.details.share.Share;
import com.zentarel.number.add.sim.phone.recent.details.share.SharedPrefs;
import com.zentarel.number.add.sim.phone.recent.details.util.GlobalData;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupSMSCallActivity extends AppCompatActivity implements View.OnClickListener {


    private static final String TAG = "BackupSMSCallActivity";
    private static final int REQUEST_SETTINGS_READ_SMS = 302;
    private static final int REQUEST_SETTINGS_WRITE_SMS = 402;
    private FirebaseAnalytics mFirebaseAnalytics;
    public AlertDialog.Builder builder;
    /**
     * Request codes passed to ActivityCompat.requestPermissions by permissionWriteCall: 301 when
     * READ_CALL_LOG is missing and 401 when WRITE_CALL_LOG is missing.
     */
    protected final int PERMISSION_READ_CALL = 301;
    protected final int PERMISSION_WRITE_CALL = 401;
    /**
     * Scratch list shared by the two checkAndRequest methods. Each clears it first, so afterwards
     * it holds at most the one permission that method found missing, and permissionWriteCall
     * passes exactly that to requestPermissions.
     */
    private List<String> listPermissionsNeeded = new ArrayList<>();
    View view;
    /**
     * Folder path relative to the external storage root. onCreate, GetFiles and the restore task
     * each append it to a root path.
     */
    private String filepath = "Contacts" + "/Call Backup";
    public String root;
    public SharedPreferences.Editor keepeditor;
    public SharedPreferences keepit;
    public String keepmethot;
    /**
     * Set by getBackupList. It is null when the folder exists but holds no files, and empty when
     * the folder cannot be listed. Row positions from the adapter index into it.
     */
    public ArrayList<File> availableBackupFiles;
    public boolean breakflag;
    public int progress = 0, ifCancel = 0, callCount = 0, maxValue = 0;
    JSONObject jsonCall;
    private ProgressDialog progressDialog;
    private TextView tv_msg;

    public ProgressDialog contentprogress;
    Cursor callcursor;
    public ImageView ivDeleteAll2, ivRefresh, iv_back;
    /**
     * Read by the restore loop before each entry; once it is true the loop stops and entries
     * already inserted stay in the call log.
     */
    public boolean restoreflag;
    public String fileName;

    public RecyclerView recyclerView;



    @SuppressLint({"CommitPrefEdits", "WorldReadableFiles", "WorldWriteableFiles"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_message_backup);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        findIDs();
        // Both storage permissions must already be granted. If either is missing, the app's launch
        // intent is started with FLAG_ACTIVITY_CLEAR_TOP instead. Execution continues past this
        // if/else in both branches, so the listeners and the list load below still run.
        if (checkReadExternalStorage() && checkWriteExternalStorage()) {
            builder = new AlertDialog.Builder(BackupSMSCallActivity.this);
            keepit = PreferenceManager.getDefaultSharedPreferences(this);
            root = Environment.getExternalStorageDirectory().toString();
            Log.e(TAG, "onCreate: "+root);
            // The toast appears only when the storage state is neither mounted nor mounted
            // read-only. A read-only mount counts as readable, so it still reaches the mkdirs
            // branch.
            if (!isExternalStorageWritable() && !isExternalStorageReadable()) {
                Toast.makeText(this, getResources().getString(R.string.noexternal), Toast.LENGTH_LONG).show();
            } else {
                File file = new File(root + "/" + filepath);
                if (!file.exists()) {
                    // mkdirs creates both the "Contacts" and the "Call Backup" levels when neither
                    // exists.
                    file.mkdirs();
                }
            }
        } else {

            Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
        }
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (Share.isNeedToAdShow(this)) {
            GlobalData.loadAdsBanner(this, adView);
        }
        // Runs on every create and again from refresh, and builds a new adapter each time the list
        // is non-empty.
        getBackupList();
    }

    AdView adView;

    /**
     * Only checks and never requests: it returns true when READ_CALL_LOG is granted, and otherwise
     * leaves that permission in listPermissionsNeeded for the caller to request.
     */
    private boolean checkAndRequestReadCallPermissions() {
        listPermissionsNeeded.clear();
        int readCall = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        if (readCall != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CALL_LOG);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }
        return true;
    }


    private void getBackupList() {

        //get backup list
        FileAc fileAc = new FileAc();
        // FileAc is created directly only to call GetFiles on the external storage root.
        this.availableBackupFiles = fileAc.GetFiles(Environment.getExternalStorageDirectory().getPath());

        // Both a null result (empty folder) and an empty list (folder not listable) show the "no
        // backups" message and disable delete-all.
        if (availableBackupFiles != null && availableBackupFiles.size() != 0) {


            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            BackupCallsHistoryAdapter backupCallsHistoryAdapter = new BackupCallsHistoryAdapter(this, availableBackupFiles);
            recyclerView.setAdapter(backupCallsHistoryAdapter);

            backupCallsHistoryAdapter.setEventListener(new BackupCallsHistoryAdapter.EventListener() {

                @Override
                public void onDeleteMember(final int position, View view) {

                }

                @Override
                public void onItemViewClicked(int position, View view) {

                    // The adapter was given this same list, so the clicked position maps to the
                    // file in the same order, newest first.
                    fileName = availableBackupFiles.get(position).getName();
                    permissionWriteCall(fileName, position);

                }
            });

            contentprogress = new ProgressDialog(this);
            contentprogress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            contentprogress.setMessage(getResources().getString(R.string.progressMessage));
            contentprogress.show();
            final Handler handler = new Handler();
            // The spinner is closed on a fixed 1000 ms timer on the main-thread Handler. Its
            // closing is not tied to any loading work, since the list is already built at this
            // point.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentprogress.dismiss();
                }
            }, 1000);
            recyclerView.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.GONE);
            setDeletable(true);
        } else {
            recyclerView.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
            setDeletable(false);
        }
    }

    private void findIDs() {

        recyclerView = findViewById(R.id.recyclerview);
        tv_msg = findViewById(R.id.tv_msg);
        ivDeleteAll2 = findViewById(R.id.ivDeleteAllD2);
        iv_back = findViewById(R.id.iv_back);
        ivRefresh = findViewById(R.id.ivRefresh);
        adView = findViewById(R.id.adView);
        ivDeleteAll2.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);

    }



    /**
     * True only when READ_CALL_LOG and WRITE_CALL_LOG are both granted.
     */
    private boolean checkReadWriteCall() {
        int permissionReadCall = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        int permissionWriteCall = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG);

        if (permissionReadCall == PackageManager.PERMISSION_GRANTED && permissionWriteCall == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }

    }


    private boolean checkReadExternalStorage() {
        int permissionReadStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    private boolean checkWriteExternalStorage() {
        int permissionWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }


    /**
     * Writable only in the MEDIA_MOUNTED state.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }



    /**
     * Enables or disables the delete-all icon, and dims it to half opacity while it is disabled.
     */
    public void setDeletable(boolean deletable) {
        if (deletable) {
            ivDeleteAll2.setEnabled(true);
            ivDeleteAll2.setAlpha(1f);
        } else {
            ivDeleteAll2.setEnabled(false);
            ivDeleteAll2.setAlpha(.5f);
        }
    }



    /**
     * Checks write before read. If WRITE_CALL_LOG is missing, only that permission is requested,
     * with code 401, and the read check is not reached on this tap. Once write is granted, a later
     * tap moves on to read (code 301), and only a tap with both granted reaches goForRestore. Any
     * exception is printed and swallowed.
     */
    private void permissionWriteCall(String fileName, int pos) {
        try {
            if (checkAndRequestWriteCallPermissions()) {
                if (checkAndRequestReadCallPermissions()) {
                    goForRestore(fileName, pos);
                } else {
                    ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_READ_CALL);
                }

            } else {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_WRITE_CALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private boolean checkAndRequestWriteCallPermissions() {
        listPermissionsNeeded.clear();
        int writeCall = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG);

        if (writeCall != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CALL_LOG);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }
        return true;
    }

    private void goForRestore(String fileName, int pos) {
        // Only files whose name contains "json" open the restore screen. For example,
        // "calls_backup.json" opens it, while "calls_backup.xml" does nothing.
        if (availableBackupFiles.get(pos).getName().contains("json")) {
            openRestoreScreen(fileName, "json", pos);
        }
    }

    private void openRestoreScreen(String fileName, String method, int pos) {

        // Extras read by CallRestoreActivity: "name" is the file name, "methot" is the format
        // string ("json" here) and "pos" is the row index.
        startActivity(new Intent(this, CallRestoreActivity.class)
                .putExtra("name", fileName)
                .putExtra("methot",method)
                .putExtra("pos",pos)
        );

    }

    /**
     * Runs the restore of one backup file given as params[0], showing a horizontal progress dialog
     * that the user cannot cancel. The progress maximum comes from the file named under the
     * "keepmethot" preference, while the loop reads params[0]. The bar therefore matches the loop
     * only when both name the same file.
     */
    public class BackgroundRestore extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            breakflag = false;

            progressDialog = new ProgressDialog(BackupSMSCallActivity.this);
            progressDialog.setMessage(getResources()
                    .getString(R.string.loading));
            File myDir = new File(root
                    + "/" + filepath);
            try {
                if (keepit.getString("keepmethot", "") != null) {

                    JSONArray jsonArray = new JSONArray(loadJSONFromFile(myDir
                            + "/" + keepit.getString("keepmethot", "")));

                    // The maximum is the entry count. Progress is published as the 0-based index,
                    // so for 3 entries the bar reaches 2 of 3 just before the last entry is
                    // handled.
                    progressDialog.setMax(jsonArray.length());
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();

        }

        /**
         * Maps the whole file read-only and decodes it with the platform default charset. Returns
         * null when the file is missing or reading fails, and the stream is closed in the finally
         * block in either case.
         */
        public String loadJSONFromFile(String myfile) {
            String json = null;

            try {

                FileInputStream inputStream = new FileInputStream(myfile);
                try {
                    FileChannel fc = inputStream.getChannel();
                    MappedByteBuffer bb = fc.map(
                            FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    json = Charset.defaultCharset().decode(bb)
                            .toString();
                } finally {
                    inputStream.close();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return json;

        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Builds the same folder path as onPreExecute, but from the storage directory
                // rather than the root field.
                File SDCardRoot = new File(Environment.getExternalStorageDirectory() + "/" + filepath);

                JSONArray jsonArray = new JSONArray(loadJSONFromFile(SDCardRoot
                        + "/" + params[0]));

                for (int i = 0; i < jsonArray.length(); i++) {

                    // Progress is published before the stop check, so the bar shows the index of
                    // the entry about to be processed.
                    publishProgress(i);
                    if (restoreflag) {
                        break;
                    }
                    JSONObject c = jsonArray.getJSONObject(i);

                    // optString yields "" for a missing key, but getLong throws for a missing or
                    // non-numeric date or duration. That exception leaves the whole loop through
                    // the catch below. For example, in a 3-entry array whose second entry lacks
                    // "date", only the first entry is inserted.
                    String number = c.optString("number");
                    Long date = c.getLong("date");
                    Long duration = c.getLong("duration");
                    String type = c.optString("type");
                    String new1 = c.optString("new1");
                    String name = c.optString("cached_name");
                    String numberType = c.optString("cached_number_type");
                    String numberLabel = c.optString("cached_number_label");


                    ContentValues values = new ContentValues();

                    values.put(CallLog.Calls.NUMBER, number);
                    values.put(CallLog.Calls.DATE, date);
                    values.put(CallLog.Calls.DURATION, duration);
                    values.put(CallLog.Calls.TYPE, type);
                    values.put(CallLog.Calls.NEW, new1);
                    values.put(CallLog.Calls.CACHED_NAME, name);
                    values.put(CallLog.Calls.CACHED_NUMBER_TYPE, numberType);
                    values.put(CallLog.Calls.CACHED_NUMBER_LABEL, numberLabel);


                    // Skips entries already in the call log, so restoring the same file twice does
                    // not duplicate rows.
                    if (!callExists(getContentResolver(), values)) {
                        getContentResolver().insert(CallLog.Calls.CONTENT_URI,
                                values);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Toast toast = Toast.makeText(BackupSMSCallActivity.this,
                    getResources().getString(R.string.finishRestore),
                    Toast.LENGTH_LONG);
            toast.show();
            // Cancel Async Task
            cancel(true);
            // Dismiss dialog
            progressDialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
            progressDialog.dismiss();
        }
    }

    /**
     * Treats a call as present when any row matches date, number and type, each compared as a
     * string. For example, date 1000, number "555" and type "1" become the selection arguments
     * ["1000", "555", "1"]. A null cursor returns false, so the caller inserts.
     */
    static boolean callExists(ContentResolver resolver, ContentValues values) {
        final Cursor cursor = resolver.query(
                CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls._ID},
                "date = ? AND number = ? AND type = ?",
                new String[]{values.getAsString(CallLog.Calls.DATE),
                        values.getAsString(CallLog.Calls.NUMBER),
                        values.getAsString(CallLog.Calls.TYPE)}, null);

        if (cursor != null) {
            boolean result = cursor.getCount() > 0;
            cursor.close();
            return result;
        }

        return false;
    }

    //get all available call backup files
    public class FileAc extends ListActivity {

        public File[] allfiles;

        /**
         * Returns every entry of the backup folder, sorted by last-modified time, newest first. It
         * returns null when the folder is listable but empty, and an empty list when listFiles
         * returns null, for example when the folder does not exist. Entries are not filtered, so
         * subfolders are included.
         */
        private ArrayList<File> GetFiles(String DirectoryPath) {
            ArrayList<File> MyFiles = new ArrayList<>();
            File f = new File(DirectoryPath + "/" + filepath);

            allfiles = f.listFiles();
            if (allfiles != null) {

                // newest first
                Arrays.sort(allfiles, new Comparator<File>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public int compare(File object1, File object2) {
                        // The long difference is reduced to its sign rather than cast to int,
                        // because a gap such as 5,000,000,000 ms would overflow an int and could
                        // flip the order. A newer object2 gives a positive result, which places
                        // object1 after it.
                        long result = object2.lastModified() - object1.lastModified();
                        if (result < 0) {
                            return -1;
                        } else if (result == 0) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });

                if (allfiles.length == 0)
                    return null;
                else {
                    for (int i = 0; i < allfiles.length; i++) {
                        MyFiles.add(allfiles[i]);
                    }
                }
            }
            return MyFiles;
        }

        @Override
        protected void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);
        }

    }

    /**
     * Deletes every listed backup file off the main thread behind a dialog that cannot be
     * cancelled, then resets the saved last-backup value and refreshes the views.
     */
    private class deleteAllFiles extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(BackupSMSCallActivity.this);
            pd.setMessage("Deleting Files Please Wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            if (availableBackupFiles != null) {
                for (int i = 0; i < availableBackupFiles.size(); i++) {
                    if (availableBackupFiles.get(i).exists()) {
                        // The result of delete is ignored, and the list is cleared afterwards
                        // regardless. A file that could not be deleted therefore disappears from
                        // the list but stays on disk until the next refresh lists it again.
                        availableBackupFiles.get(i).delete();
                    }
                }
                availableBackupFiles.clear();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // Clears the stored LAST_BACKUP_CALLS value to "" once the files are gone.
                SharedPrefs.save(BackupSMSCallActivity.this, SharedPrefs.LAST_BACKUP_CALLS, "");

                // After a normal run the list was cleared, so this shows the empty message and
                // disables delete-all.
                if (availableBackupFiles.size() ==0) {
                    recyclerView.setVisibility(View.GONE);
                    tv_msg.setVisibility(View.VISIBLE);
                    setDeletable(false);
                } else {
                    tv_msg.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    setDeletable(true);
                }


                if (recyclerView.getAdapter() != null) {
                    // Makes the adapter rebind its rows after the deletions.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Confirmation dialog that back and outside taps cannot dismiss. "Yes" starts the delete-all
     * task, and "No" only closes the dialog.
     */
    public void alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to delete all backup file from your Call History backup list ?")
                .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new deleteAllFiles().execute();

            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Re-reads the folder, which picks up files added or removed since the list was last built.
     */
    public void refresh() {
        Log.e(TAG, "refresh: --> Call fragment");
        getBackupList();
    }


    @Override
    public void onClick(View view) {
        // Handles only the delete-all and refresh icons, which findIDs registers. The back icon
        // has its own listener set in onCreate.
        switch (view.getId()) {
            case R.id.ivDeleteAllD2:
                alert();
                break;
            case R.id.ivRefresh:
                refresh();
                break;
        }
    }




    private void findIds(){

    }


    private void setListeners(){

    }

    private void setupViewPager(ViewPager viewPager){

    }


}
