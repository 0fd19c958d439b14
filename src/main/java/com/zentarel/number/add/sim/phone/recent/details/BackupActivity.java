/*
 * Lists the .vcf contact backups kept under ContactsBackup/BackupFile on external storage, newest
 * first, with the number of contacts that have phone numbers and their names for each file, and
 * lets the user delete them all. onCreate starts BackupListAsyncTask, which fills two static lists
 * in step on a worker thread, switches the list and empty views on the UI thread, and then binds
 * BackupAdapter to those same lists. A remove-ads purchase runs through BillingProcessor:
 * purchaseItem starts it, onActivityResult passes the result back, and onProductPurchased stores
 * the flag and hides the ad views.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.zentarel.number.add.sim.phone.recent.details.adpter.BackupAdapter;
import com.zentarel.number.add.sim.phone.recent.details.model.CountNameModel;
import com.zentarel.number.add.sim.phone.recent.details.share.Share;
import com.zentarel.number.add.sim.phone.recent.details.share.SharedPrefs;
import com.zentarel.number.add.sim.phone.recent.details.util.GlobalData;
import com.google.android.gms.ads.AdView;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Telephone;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the click listener for the back and delete icons and as the billing callback handler for
 * its own BillingProcessor.
 */
public class BackupActivity extends AppCompatActivity implements View.OnClickListener,
        BillingProcessor.IBillingHandler {

    private static final String TAG = "BackupActivity";
    private RecyclerView rvBackup;
    /**
     * Holds the filtered .vcf files from the last scan, sorted by modification time; it stays null
     * while the backup folder does not exist.
     */
    private File[] allFiles;
    /**
     * Backup files shown in the list, newest first; index i matches index i of count_name_array.
     */
    public static ArrayList<File> al_my_file = new ArrayList<>();
    /**
     * One entry per file in al_my_file, at the same index, holding that file's contact count and
     * joined names.
     */
    public static ArrayList<CountNameModel> count_name_array = new ArrayList<>();
    private BackupAdapter backupAdapter;
    private ImageView ivBack;
    private ImageView ivDelete;
    private TextView tvEmpty;
    BillingProcessor billPr;
    /**
     * ProductKey and LicenseKey start empty and are filled from string resources in onCreate.
     */
    String ProductKey = "";
    String LicenseKey = "";
    private AdView adView;
    ImageView iv_remove_Ads;
    Animation rotation;
    ProgressDialog shareProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        rvBackup = findViewById(R.id.rvBackup);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        rvBackup.setLayoutManager(gridLayoutManager);
        ivBack = findViewById(R.id.ivBack);
        ivDelete = findViewById(R.id.ivDelete);
        adView = findViewById(R.id.adView);
        tvEmpty = findViewById(R.id.tvEmpty);
        ivBack.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        iv_remove_Ads = findViewById(R.id.iv_remove_Ads);
        // Shows the remove-ads icon with a one-time shake only while ads are shown; otherwise the
        // icon is hidden.
        if (Share.isNeedToAdShow(this)) {
            iv_remove_Ads.setVisibility(View.VISIBLE);
            rotation = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
            rotation.setRepeatCount(0);
            iv_remove_Ads.startAnimation(rotation);
        } else {
            iv_remove_Ads.setVisibility(View.GONE);
        }
        // The processor is built while LicenseKey still holds its initial empty value, because the
        // resource lookup comes after this line.
        billPr = new BillingProcessor(this, LicenseKey, this);
        billPr.initialize();
        ProductKey = getString(R.string.ads_product_key);
        LicenseKey = getString(R.string.licenseKey);
        if (Share.isNeedToAdShow(this)) {
            GlobalData.loadAdsBanner(BackupActivity.this, adView);
        }
        iv_remove_Ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("AlbumImagesActivity", "onClick: ");
                purchaseItem();
            }
        });
        // Runs last, after every view field is assigned, because the task's UI callbacks use
        // rvBackup, tvEmpty and ivDelete.
        loadBackupFile();
    }

    /**
     * An exception thrown while starting the task is only printed, so the screen stays on its
     * initial layout.
     */
    private void loadBackupFile() {
        try {
            BackupListAsyncTask backupListAsyncTask = new BackupListAsyncTask();
            backupListAsyncTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            onBackPressed();
        } else if (v == ivDelete) {
            deleteBackups();
        }
    }

    /**
     * Asks for confirmation first; only "Yes" deletes anything, and the dialog cannot be dismissed
     * by tapping outside it.
     */
    private void deleteBackups() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialog);
        builder.setMessage("Are you sure you want to delete backups ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletes each file from the last scan; the return value of delete() is
                        // ignored, so a file that fails to delete is not reported.
                        for (int i = 0; i < al_my_file.size(); i++) {
                            al_my_file.get(i).delete();
                        }
                        // After 500 ms the list is hidden, the empty text shown, the delete icon
                        // dimmed and disabled, and the stored last-backup value set to an empty
                        // string.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rvBackup.setVisibility(View.GONE);
                                tvEmpty.setVisibility(View.VISIBLE);
                                ivDelete.setAlpha(0.5f);
                                ivDelete.setEnabled(false);
                                SharedPrefs.save(BackupActivity.this, SharedPrefs.LAST_BACKUP, "");
                            }
                        }, 500);

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int arg1) {
                        d.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Loads and parses the backup files off the UI thread while a non-cancelable "Loading..."
     * dialog blocks the screen.
     */
    private class BackupListAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BackupActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Clears both shared lists first, so a rescan replaces earlier results instead of
                // appending to them.
                al_my_file.clear();
                count_name_array.clear();
                File myDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "ContactsBackup" + File.separator + "BackupFile");
                Log.e("TAG", "PATH ===>" + myDir);
                if (myDir.exists()) {
                    // Keeps only names ending in ".vcf", so other files in the folder never reach
                    // the list.
                    allFiles = myDir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File file, String s) {
                            return s.endsWith(".vcf");
                        }
                    });
                    // oldest first, so that the reverse below lists the newest first
                    Arrays.sort(allFiles, new Comparator<File>() {
                        @Override
                        public int compare(File object1, File object2) {
                            return Long.compare(object1.lastModified(), object2.lastModified());
                        }
                    });
                }
                // A null array means the folder was missing; that case and an empty folder both
                // end in the same empty-state view.
                if (allFiles != null) {
                    if (allFiles.length > 0) {
                        for (int i = 0; i < allFiles.length; i++) {
                            al_my_file.add(allFiles[i]);
                            try {
                                // Ezvcard.parse(File) can hold several contacts in one file; all()
                                // returns every card it reads.
                                List<VCard> vCardList = Ezvcard.parse(allFiles[i]).all();
                                // Joins each card's formatted name with ", " after it; cards "Ann"
                                // and "Bob" give "Ann, Bob, ".
                                StringBuffer tempValue = new StringBuffer();
                                // Number of contacts in this backup that have at least one phone number
                                int countValue = 0;
                                for (VCard vCard : vCardList) {
                                    List<Telephone> phoneNumbers = vCard.getTelephoneNumbers();
                                    if (vCard.getFormattedName() != null) {
                                        tempValue.append(vCard.getFormattedName().getValue());
                                        tempValue.append(", ");
                                    }
                                    // Counts a card only when it has at least one telephone
                                    // number; with "Ann" having a phone and "Bob" none, the count
                                    // is 1 while both names are still joined.
                                    if (phoneNumbers.size() != 0) {
                                        countValue++;
                                    }
                                }
                                CountNameModel countNameModel = new CountNameModel();
                                countNameModel.setCount(countValue);
                                countNameModel.setName(tempValue.toString());
                                count_name_array.add(countNameModel);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // an unread file still gets its row, so both lists stay in step
                                count_name_array.add(new CountNameModel());
                            }
                        }
                        // Both lists are reversed the same way, so the sort from oldest to newest
                        // becomes newest first and the indexes stay paired.
                        Collections.reverse(al_my_file);
                        reverse(count_name_array);
                        // View changes must run on the UI thread, since doInBackground runs on a
                        // worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rvBackup.setVisibility(View.VISIBLE);
                                tvEmpty.setVisibility(View.GONE);
                                ivDelete.setAlpha(1.0f);
                                ivDelete.setEnabled(true);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rvBackup.setVisibility(View.GONE);
                                tvEmpty.setVisibility(View.VISIBLE);
                                ivDelete.setAlpha(0.5f);
                                ivDelete.setEnabled(false);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rvBackup.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                            ivDelete.setAlpha(0.5f);
                            ivDelete.setEnabled(false);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The adapter receives the static lists themselves, so later changes to them show
                // after notifyDataSetChanged.
                backupAdapter = new BackupAdapter(BackupActivity.this, al_my_file, count_name_array);
                rvBackup.setAdapter(backupAdapter);
                // Keeps the loading dialog up for one more second before dismissing it and
                // refreshing the adapter.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        backupAdapter.notifyDataSetChanged();
                    }
                },1000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reverses the list in place by moving the current last element to index i on each pass. For
     * [a, b, c]: i=0 gives [c, a, b], i=1 gives [c, b, a]. Empty or one-item lists skip the loop.
     */
    public ArrayList<CountNameModel> reverse(ArrayList<CountNameModel> names) {
        int last = names.size() - 1;
        for (int i = 0; i < last; i++) {
            names.add(i, names.remove(last));
        }
        return names;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the application to load its ads when it reports none loaded, each time the screen
        // returns to the foreground.
        if (!MainApplication.getInstance().isLoaded())
            MainApplication.getInstance().LoadAds();
        if (Share.isNeedToAdShow(this)) {
            GlobalData.loadAdsBanner(BackupActivity.this, adView);
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
            iv_remove_Ads.setVisibility(View.GONE);
        }

        // The adapter is null until the first scan finishes; once it exists, returning to the
        // screen redraws it from the shared lists.
        if (backupAdapter != null) {
            backupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Confirms with the user before purchasing; if the processor is null, an error alert is shown
     * instead.
     */
    private void purchaseItem() {
        if (billPr != null) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(R.string.app_name).
                    setMessage(getString(R.string.remove_ad_msg)).
                    setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The wait dialog is dismissed right after purchase() returns,
                                    // so it only covers the call that opens the purchase flow.
                                    shareProgressDialog = ProgressDialog.show(BackupActivity.this, "Please wait", "", true);
                                    billPr.purchase(BackupActivity.this, ProductKey, "");
                                    shareProgressDialog.dismiss();
                                }
                            }).setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Closes any leftover wait dialog when the user declines.
                            if (shareProgressDialog != null && shareProgressDialog.isShowing())
                                shareProgressDialog.dismiss();
                        }
                    }).setCancelable(false);
            android.app.AlertDialog alert = builder.create();
            alert.show();
        } else {
            Log.e("TAG", "onClick: billPr == null");
            if (shareProgressDialog != null && shareProgressDialog.isShowing())
                shareProgressDialog.dismiss();
            Share.showAlert(this, getString(R.string.app_name),
                    getString(R.string.something_wrong));
        }
    }


    /**
     * Passes purchase results to BillingProcessor, which handles those from its own flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billPr != null) {
            if (!billPr.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides the banner and the remove-ads icon on this screen only; the saved preference covers
     * later launches.
     */
    private void removeAds() {
        findViewById(R.id.adView).setVisibility(View.GONE);
        iv_remove_Ads.setVisibility(View.GONE);
    }

    /**
     * Runs after a successful purchase: dismisses any wait dialog, saves "is_ads_removed" as true,
     * hides the ads and tells the user.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        if (shareProgressDialog != null && shareProgressDialog.isShowing())
            shareProgressDialog.dismiss();
        Log.e("onProductPurchased", "Purchased");
        SharedPrefs.savePref(this, "is_ads_removed", true);
        removeAds();
        Share.showAlert(this, getString(R.string.app_name),
                getString(R.string.remove_ads_msg));
    }

    /**
     * Restored history, billing errors and initialization are ignored, so only a completed
     * purchase changes the screen.
     */
    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }
}
