/*
 * Shows the starred contacts in a one-column grid, with an empty-message view when there are none.
 * onCreate wires the adapter once; onResume reloads the list from the contacts provider each time.
 * For each starred contact with a phone, a second query fetches its first number, and the photo
 * thumbnail is loaded if there is one.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zentarel.number.add.sim.phone.recent.details.adpter.FavoriteAdapter;
import com.zentarel.number.add.sim.phone.recent.details.model.ContactModel;

import java.util.ArrayList;

/**
 * Lists the starred contacts that have a phone number.
 */
public class FavoriteActivity extends AppCompatActivity {

    private RecyclerView rvFavorite;
    private TextView tvEmpty;
    private FavoriteAdapter favoriteAdapter;
    /**
     * Replaced by a new list on every resume. The adapter receives it through updateList.
     */
    private ArrayList<ContactModel> favorite_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        rvFavorite = findViewById(R.id.rvFavorite);
        rvFavorite.setLayoutManager(new GridLayoutManager(this, 1));
        tvEmpty = findViewById(R.id.tvEmpty);
        favoriteAdapter = new FavoriteAdapter(this, favorite_list);
        rvFavorite.setAdapter(favoriteAdapter);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up stars or contacts that changed while another screen
        // was on top.
        favorite_list = loadFavorites();
        favoriteAdapter.updateList(favorite_list);
        favoriteAdapter.notifyDataSetChanged();
        // Exactly one of the list and the empty message is visible: an empty result hides the list
        // and shows tvEmpty.
        rvFavorite.setVisibility(favorite_list.isEmpty() ? View.GONE : View.VISIBLE);
        tvEmpty.setVisibility(favorite_list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private ArrayList<ContactModel> loadFavorites() {
        ArrayList<ContactModel> list = new ArrayList<>();
        // STARRED is compared as the string "1", and rows come back sorted by display name in
        // ascending order.
        Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.STARRED + " = ?", new String[]{"1"},
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        // A null cursor gives an empty list, and the screen then shows the empty message.
        if (cur == null) {
            return list;
        }
        while (cur.moveToNext()) {
            // Starred contacts with no phone number are left out entirely.
            if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                Cursor pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID))}, null);
                ContactModel contactModel = new ContactModel();
                contactModel.setName(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                // Takes only the first phone row of the contact. A contact whose phone query
                // returns no row gets "" as its number.
                contactModel.setNumber(pCur.moveToNext() ? pCur.getString(pCur.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER)) : "");
                pCur.close();
                // A null thumbnail URI leaves the photo null. If loading the bitmap throws, the
                // error is logged and the contact is still added without a photo.
                String thumb = cur.getString(cur.getColumnIndex("photo_thumb_uri"));
                if (thumb != null) {
                    try {
                        contactModel.setPhoto(MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(thumb)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                list.add(contactModel);
            }
        }
        cur.close();
        return list;
    }
}
