/*
 * Lets the user back up the device call log to a JSON file and open the saved backups or the
 * favorites. Tapping the backup button checks READ_CALL_LOG, then goForBackup queries the call log
 * newest first into the shared callcursor field. BackgroundTask then walks that cursor on a worker
 * thread, turns each row into a JSON object and passes the array to SaveFile. The cursor is opened
 * by goForBackup and closed by the task, so each backup needs a fresh goForBackup call. A separate
 * storage-permission path, permissionStorage, leads through a one-time privacy dialog to
 * BackupSMSCallActivity. The "last backup" label is read from SharedPrefs in onResume and again
 * after each backup.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarel.number.add.sim.phone.recent.details.SaveMethod.SaveFile;
import com.zentarel.number.add.sim.phone.recent.details.share.SharedPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for all four views wired in initView, and onClick dispatches
 * them by view id.
 */
public class ActivityCallLogsBackup extends AppCompatActivity implements View.OnClickListener {

    public ArrayList<File> availableBackupFiles;
    Activity activity;
    ImageView ivBackupCall, ivFavorite, ivBack;
    LinearLayout llMyBackup;
    private String TAG = ActivityCallLogsBackup.class.getSimpleName();
    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult.
     */
    protected final int PERMISSION_CALL = 401;
    /**
     * Shared by both permission checks. Each check clears it and fills it with the missing
     * permissions. The request that follows sends its contents, so the check must run right before
     * requestPermissions.
     */
    private List<String> listPermissionsNeeded = new ArrayList<>();
    TextView tvLastBackup;
    /**
     * Request code for the app details settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_SETTINGS_CALL = 402;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_logs_backup);
        activity = this;
        initView();
    }

    private void initView() {
        ivBackupCall = findViewById(R.id.ivBackupCall);
        ivBackupCall.setOnClickListener(this);
        ivFavorite = findViewById(R.id.ivFavorite);
        ivFavorite.setOnClickListener(this);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        llMyBackup = findViewById(R.id.llMyBackup);
        llMyBackup.setOnClickListener(this);
        tvLastBackup = findViewById(R.id.tvLastBackup);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty stored string means no backup has been recorded, and the label is then blanked.
        if (!SharedPrefs.getString(activity, SharedPrefs.LAST_BACKUP_CALLS).equals("")) {
            tvLastBackup.setText("Keep your call logs in safe area \nLast backup : " + SharedPrefs.getString(activity, SharedPrefs.LAST_BACKUP_CALLS));
        } else {
            tvLastBackup.setText("");
        }
    }

    /**
     * If both storage permissions are held, this goes straight on. Otherwise it asks only for the
     * missing ones, and the answer arrives in onRequestPermissionsResult under PERMISSION_CALL.
     */
    private void permissionStorage() {
        try {
            boolean isPermissionOn = checkAndRequestPermissions();
            if (isPermissionOn) {
                goToCallBackup();
            } else {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                        (new String[listPermissionsNeeded.size()]), PERMISSION_CALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "show_call_privacy" flag defaults to false, so the privacy dialog is shown until the
     * user accepts it with "don't ask again" ticked.
     */
    private void goToCallBackup() {
        if (SharedPrefs.getBoolean(activity, "show_call_privacy", false)) {
            startActivity(new Intent(activity, BackupSMSCallActivity.class));
        } else {
            showCallPrivacy();
        }
    }

    private void showCallPrivacy() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_privacy);
        final CheckBox cbDonotAskAgain = dialog.findViewById(R.id.cbDonotAskAgain);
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
                // The flag is saved only when the box is ticked. Accepting without it still opens
                // the backup list, but the dialog appears again next time.
                if (cbDonotAskAgain.isChecked()) {
                    SharedPrefs.savePref(activity, "show_call_privacy", true);
                }
                startActivity(new Intent(activity, BackupSMSCallActivity.class));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Collects the storage permissions that are not granted yet.
     *
     * @return true if all permissions are already granted, false if any is missing
     */
    private boolean checkAndRequestPermissions() {
        // Cleared first so entries from an earlier check are not sent twice.
        listPermissionsNeeded.clear();
        int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // For example, if only the read permission is missing, the list holds one entry and this
        // returns false.
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen gives no useful result, so the two permissions are checked again
        // directly.
        if (requestCode == REQUEST_SETTINGS_CALL) {
            // User returned from the app settings screen
            if ((checkReadExternalStorage()) && (checkWriteExternalStorage())) {
                goToCallBackup();
            }
        }
    }

    /**
     * Checks the read external storage permission is enabled or disabled.
     *
     * @return true if enabled, false otherwise.
     */
    private boolean checkReadExternalStorage() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks the write external storage permission is enabled or disabled.
     *
     * @return true if enabled, false otherwise.
     */
    private boolean checkWriteExternalStorage() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_CALL:
                // This looks at the current grant state instead of grantResults, so either
                // permission granted earlier also counts.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    goToCallBackup();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale
                        (this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale
                        (this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Log.e(TAG, "onRequestPermissionsResult: deny");
                } else {
                    // With no rationale after a denial, the system dialog will not appear again.
                    // The user is sent to the app's settings page, and onActivityResult picks up
                    // the return.
                    Log.e(TAG, "onRequestPermissionsResult: dont ask again");
                    new AlertDialog.Builder
                            (this).setTitle("Permissions Required").
                            setMessage("Please allow permission for Storage").
                            setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(uri);
                                    startActivityForResult(intent, REQUEST_SETTINGS_CALL);
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {

                        }
                    }).setCancelable(false).create().show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            // Opens the backup list without any permission check.
            case R.id.llMyBackup:
                startActivity(new Intent(activity, BackupSMSCallActivity.class));
                break;
            // Backing up first needs READ_CALL_LOG.
            case R.id.ivBackupCall:
                permissionREAD_Call();
                break;
            case R.id.ivFavorite:
                startActivity(new Intent(activity, FavoriteActivity.class));
                break;
        }
    }

    /**
     * Starts the backup when READ_CALL_LOG is held. Otherwise it requests the permission with code
     * PERMISSION_READ_CALL.
     */
    private void permissionREAD_Call() {
        try {
            boolean isPermissionOn = checkAndRequestReadCallPermissions();
            if (isPermissionOn) {
                goForBackup();
            } else {
                ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray
                        (new String[listPermissionsNeeded.size()]), PERMISSION_READ_CALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Cursor callcursor;

    /**
     * Sorting by CallLog.Calls.DATE descending makes the JSON array list the newest call first.
     * The open cursor stays in the field for BackgroundTask, which reads and closes it.
     */
    private void goForBackup() {
        callcursor = activity.getContentResolver()
                .query(Uri.parse("content://call_log/calls"), null, null, null,
                        android.provider.CallLog.Calls.DATE + " DESC");
        if (callcursor.getCount() > 0) {
            new BackgroundTask().execute("json");
        } else {
            // With no rows, no task starts, so the cursor is closed here instead.
            callcursor.close();
            Toast.makeText(activity, "There is no Call History...!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as the storage check, but for READ_CALL_LOG only. It returns true when nothing
     * is missing.
     */
    private boolean checkAndRequestReadCallPermissions() {
        listPermissionsNeeded.clear();
        int readCallLog = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG);
        if (readCallLog != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CALL_LOG);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }
        return true;
    }

    protected final int PERMISSION_READ_CALL = 301;
    /**
     * Path relative to the root given to GetFiles. A root of "/sdcard" gives
     * "/sdcard/Contacts/Call Backup".
     */
    private String filepath = "Contacts/Call Backup";

    public class FileAc extends ListActivity {
        public File allfiles[];

        /**
         * Lists the backup folder's files newest first. A missing folder (listFiles returns null)
         * gives an empty list, while an existing empty folder gives null, so callers must handle
         * both.
         */
        private ArrayList<File> GetFiles(String root) {
            ArrayList<File> Myfiles = new ArrayList<>();
            File backupfile = new File(root + "/" + filepath);
            allfiles = backupfile.listFiles();
            if (allfiles != null) {
                Arrays.sort(allfiles,
                        new Comparator<File>() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public int compare(File object1, File object2) {
                                // Sorts in descending order of lastModified. A file changed at
                                // 2000 against one at 1000 returns -1, so the newer file comes
                                // first, and equal times return 0.
                                return (object2.lastModified() < object1.lastModified()) ? -1 :
                                        ((object2.lastModified() == object1.lastModified()) ? 0 : 1);
                            }
                        });
                if (allfiles.length == 0)
                    return null;
                else {
                    for (int i = 0; i < allfiles.length; i++) {
                        Myfiles.add(allfiles[i]);
                    }
                }
            }
            return Myfiles;
        }

        @Override
        protected void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);
        }

    }

    /**
     * Set by the progress dialog's cancel button and checked once per row in doInBackground.
     */
    public boolean breakflag;
    public boolean restoreflag;
    private ProgressDialog progressDialog;
    public ProgressDialog contentprogress;
    public int progress = 0, ifCancel = 0;
    public int callCount = 0, maxValue = 0;
    JSONObject jsonCall;

    /**
     * The single parameter names the output format. The backup is saved only when it is "json",
     * the value goForBackup passes. It reads the callcursor field opened just before execute().
     */
    public class BackgroundTask extends AsyncTask<String, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            breakflag = false;
            progressDialog = new ProgressDialog(activity);
            // The dialog's maximum is the cursor's row count, so the bar moves one step per
            // call-log entry.
            maxValue = callcursor.getCount();
            progressDialog.setMax(maxValue);
            progress = maxValue;
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            // Cancel both requests AsyncTask cancellation and raises breakflag, so the loop stops
            // after its current row. onCancelled then dismisses the dialog instead of
            // onPostExecute.
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    cancel(true);
                    breakflag = true;
                }
            });
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.e(TAG, "doInBackground: ");
            SaveFile saveFile = new SaveFile();
            // Minute-precision timestamp of the backup, passed to SaveFile together with the
            // format and total row count before any row is read.
            String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            saveFile.StartCode(params[0], maxValue, formattedDate);
            ifCancel = 0;
            callCount = 0;
            JSONArray jArray = new JSONArray();
            while (callcursor.moveToNext()) {
                // Published before the count goes up, so for three rows the bar shows 0, 1 and 2.
                publishProgress(callCount);
                String mobileNumber = null;
                long call_date = 0, call_duration = 0;
                String call_type = null, call_new = null, cached_name = null,
                        cached_number_type = null, cached_number_label = null;
                // If a column lookup or read throws, the fields not yet read keep null or 0. The
                // row is still added, and the dialog is closed while the loop goes on.
                try {
                    mobileNumber = callcursor.getString(callcursor.getColumnIndex("number"));
                    call_date = callcursor.getLong(callcursor.getColumnIndex("date"));
                    call_duration = callcursor.getLong(callcursor.getColumnIndex("duration"));
                    call_type = callcursor.getString(callcursor.getColumnIndex("type"));
                    call_new = callcursor.getString(callcursor.getColumnIndex("new"));
                    cached_name = callcursor.getString(callcursor.getColumnIndex("name"));
                    cached_number_type = callcursor.getString(callcursor.getColumnIndex("numbertype"));
                    cached_number_label = callcursor.getString(callcursor.getColumnIndex("numberlabel"));

                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                callCount++;
                System.out.println("======> Mobile number => " + mobileNumber);
                // These keys, including "new1" for the call's "new" column, are the layout of each
                // entry in the saved file, so any code reading the backup must use the same names.
                jsonCall = new JSONObject();
                try {
                    jsonCall.put("number", mobileNumber);
                    jsonCall.put("date", call_date);
                    jsonCall.put("duration", call_duration);
                    jsonCall.put("type", call_type);
                    jsonCall.put("new1", call_new);
                    jsonCall.put("cached_name", cached_name);
                    jsonCall.put("cached_number_type", cached_number_type);
                    jsonCall.put("cached_number_label", cached_number_label);
                    jArray.put(jsonCall);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // The flag is checked after the row is appended, so the row being processed at
                // cancel time is kept. The rows gathered so far still reach SaveData below.
                if (breakflag) {
                    break;
                }
            }
            // Closed here so the cursor's lifetime ends with the task. Another backup has to call
            // goForBackup again.
            callcursor.close();
            if (params[0] == "json") {
                // The array is written in one call as a single JSON string under the "/Call
                // Backup" folder name.
                saveFile.SaveData(activity, "/Call Backup", params[0], jArray.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Re-reads the stored timestamp so the label shows whatever was saved during the
            // backup. An empty value leaves the label as it was.
            if (!SharedPrefs.getString(activity, SharedPrefs.LAST_BACKUP_CALLS).equals("")) {
                tvLastBackup.setText("Keep your call logs in safe area \nLast backup : " + SharedPrefs.getString(activity, SharedPrefs.LAST_BACKUP_CALLS));
            }
            Toast.makeText(activity, getResources().getString(R.string.finishtoast), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread with the row count sent by publishProgress.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            // Replaces onPostExecute after cancellation, so neither the label update nor the
            // finish toast happens.
            progressDialog.dismiss();
        }
    }
}
