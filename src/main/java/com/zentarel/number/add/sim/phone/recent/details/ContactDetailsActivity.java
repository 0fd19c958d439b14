/*
 * Shows the photo, name and number that the previous screen stored in Share's static fields, and
 * offers dial and edit actions. Edit looks up the contact ID owning that number and opens the
 * system editor on it. Before doing so it raises Share.isEditContact, so the calling screen can
 * react when the user comes back.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentarel.number.add.sim.phone.recent.details.share.Share;

/**
 * Shows the contact chosen through the Share fields, with call and edit.
 */
public class ContactDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnBack, btnCall, btnEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);

        ImageView ivPhoto = findViewById(R.id.ivPhoto);
        // With no photo stored in Share, the placeholder drawable is shown instead.
        if (Share.user_image != null) {
            ivPhoto.setImageBitmap(Share.user_image);
        } else {
            ivPhoto.setImageResource(R.drawable.image);
        }
        ((TextView) findViewById(R.id.tvName)).setText(Share.user_name);
        ((TextView) findViewById(R.id.tvNumber)).setText(Share.user_number);

        btnBack = findViewById(R.id.btnBack);
        btnCall = findViewById(R.id.btnCall);
        btnEdit = findViewById(R.id.btnEdit);
        btnBack.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btnCall) {
            Intent i = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in. The user still has to
            // place the call.
            i.setData(Uri.parse("tel:" + Share.user_number));
            startActivity(i);
        } else if (view == btnEdit) {
            editContact();
        } else if (view == btnBack) {
            onBackPressed();
        }
    }

    /**
     * Opens the contact editor on the contact that holds this number; MainActivity reloads its
     * list on return.
     */
    private void editContact() {
        // Uses an exact string match against the stored number, so "555-0101" does not match
        // "5550101". Only the contact ID column is fetched.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{Share.user_number}, null);
        if (cursor != null) {
            // Only the first matching row is used. When nothing matches, no editor opens and
            // isEditContact stays unchanged.
            if (cursor.moveToFirst()) {
                // Set before the editor starts, so the flag is already up when this screen or its
                // caller resumes.
                Share.isEditContact = true;
                startActivity(new Intent(Intent.ACTION_EDIT,
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0))));
            }
            cursor.close();
        }
    }
}
