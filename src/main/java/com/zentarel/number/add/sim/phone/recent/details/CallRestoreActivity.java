/*
 * Reads a call-log backup file, lists its calls, and restores them on request. onCreate reads the
 * JSON array from the file named by the intent extra into the jsonArray field and builds the
 * display list from it. The Restore button starts a RestoreTask that walks the same array in the
 * background and inserts each call. A toast reports when the task ends.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zentarel.number.add.sim.phone.recent.details.adpter.RestoreAdapter;
import com.zentarel.number.add.sim.phone.recent.details.model.RestoreModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the calls of one call-log backup ("name" extra, under "Contacts/Call Backup") and
 * restores them into the call log, skipping calls that are there already.
 */
public class CallRestoreActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by onCreate, which fills it, and RestoreTask, which reads it. It starts as an empty
     * array, so if the file cannot be read or parsed, a restore inserts nothing.
     */
    private JSONArray jsonArray = new JSONArray();
    private Button btnBack, btnRestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_restore);

        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Contacts/Call Backup/"
                + getIntent().getStringExtra("name"));
        ArrayList<RestoreModel> restore_list = new ArrayList<>();
        try {
            FileInputStream inputStream = new FileInputStream(file);
            // The buffer is sized from the file length cast to int, and the whole file is then
            // decoded as one JSON array.
            byte[] buffer = new byte[(int) file.length()];
            inputStream.read(buffer);
            inputStream.close();
            // If parsing throws, jsonArray keeps its empty value. If a later getJSONObject throws,
            // jsonArray is already set, but the list holds only the rows read before the failure.
            jsonArray = new JSONArray(new String(buffer));
            for (int i = 0; i < jsonArray.length(); i++) {
                RestoreModel restoreModel = new RestoreModel();
                // optString gives "" for a missing key, so a call without a cached name shows an
                // empty name rather than failing.
                restoreModel.setName(jsonArray.getJSONObject(i).optString("cached_name"));
                restoreModel.setNumber(jsonArray.getJSONObject(i).optString("number"));
                restore_list.add(restoreModel);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        RecyclerView rvRestore = findViewById(R.id.rvRestore);
        rvRestore.setLayoutManager(new LinearLayoutManager(this));
        rvRestore.setAdapter(new RestoreAdapter(this, restore_list));
        btnBack = findViewById(R.id.btnBack);
        btnRestore = findViewById(R.id.btnRestore);
        btnBack.setOnClickListener(this);
        btnRestore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btnRestore) {
            // Each tap starts a separate task over the same array. Tapping twice relies on the
            // existence check to skip calls the first task inserted.
            new RestoreTask().execute();
        } else if (view == btnBack) {
            onBackPressed();
        }
    }

    /**
     * Inserts each call by the keys the backup wrote, unless its date, number and type exist.
     */
    @SuppressLint("StaticFieldLeak")
    private class RestoreTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put(CallLog.Calls.NUMBER, c.optString("number"));
                    // getLong throws on a missing or non-numeric date or duration. That ends the
                    // whole loop, and the rows before it stay inserted.
                    values.put(CallLog.Calls.DATE, c.getLong("date"));
                    values.put(CallLog.Calls.DURATION, c.getLong("duration"));
                    values.put(CallLog.Calls.TYPE, c.optString("type"));
                    values.put(CallLog.Calls.NEW, c.optString("new1"));
                    values.put(CallLog.Calls.CACHED_NAME, c.optString("cached_name"));
                    values.put(CallLog.Calls.CACHED_NUMBER_TYPE, c.optString("cached_number_type"));
                    values.put(CallLog.Calls.CACHED_NUMBER_LABEL, c.optString("cached_number_label"));

                    // This is checked per row just before inserting, so a duplicate within the
                    // backup itself is also skipped once its first copy is in the call log.
                    if (!BackupSMSCallActivity.callExists(getContentResolver(), values)) {
                        getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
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
            // The toast shows even when a JSONException stopped the loop early, because the
            // exception is caught inside doInBackground.
            Toast.makeText(CallRestoreActivity.this, getResources().getString(R.string.finishRestore),
                    Toast.LENGTH_LONG).show();
        }
    }
}
