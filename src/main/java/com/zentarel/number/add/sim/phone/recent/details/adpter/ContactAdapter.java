/*
 * Fills a RecyclerView with contact rows, each showing a photo, a name and a number. Tapping the
 * call icon opens the dialer with that number. Tapping the row stores the contact in static fields
 * of Share and then opens ContactDetailsActivity. When MainApplication.requestNewInterstitial()
 * returns false, the screen opens at once. Otherwise it opens only from the interstitial ad's
 * onAdClosed callback, which also resets the ad state and reloads ads. updateList swaps the
 * backing list and redraws every row.
 */
package com.zentarel.number.add.sim.phone.recent.details.adpter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentarel.number.add.sim.phone.recent.details.ContactDetailsActivity;
import com.zentarel.number.add.sim.phone.recent.details.MainApplication;
import com.zentarel.number.add.sim.phone.recent.details.R;
import com.zentarel.number.add.sim.phone.recent.details.model.ContactModel;
import com.zentarel.number.add.sim.phone.recent.details.share.Share;
import com.google.android.gms.ads.AdListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactView> {

    private Context context;
    /**
     * The empty list is replaced by the constructor argument, so the adapter holds the caller's
     * list and not a copy.
     */
    private ArrayList<ContactModel> list = new ArrayList<>();

    public ContactAdapter(Context context, ArrayList<ContactModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ContactView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list, parent, false);
        return new ContactView(view);
    }

    @Override
    public void onBindViewHolder(ContactView holder, final int position) {


        // The call icon is set again on every bind because holders are reused between positions.
        holder.ivContact.setImageResource(R.drawable.ic_call_black_48dp);

        // This check only guards the reads below; with an empty list getItemCount returns 0, so no
        // row is bound.
        if (list.size() > 0) {
            // A null photo falls back to the placeholder drawable, so a reused row never keeps
            // another contact's bitmap.
            if (list.get(position).getPhoto() != null) {
                holder.ivPhoto.setImageBitmap(list.get(position).getPhoto());
            } else {
                holder.ivPhoto.setImageResource(R.drawable.image);
            }
            holder.tvName.setText(list.get(position).getName());
            holder.tvNumber.setText(list.get(position).getNumber());
        }

        // The click reads the list at the position captured when the row was bound, not at the
        // time of the click.
        holder.ivContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it does
                // not place the call.
                i.setData(Uri.parse("tel:" + list.get(position).getNumber()));
                context.startActivity(i);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainApplication.getInstance().requestNewInterstitial()) {
                    // ContactDetailsActivity reads these static fields, so they must be set before
                    // startActivity.
                    Share.user_image = list.get(position).getPhoto();
                    Share.user_name = list.get(position).getName();
                    Share.user_number = list.get(position).getNumber();
                    Share.user_position = position;
                    Intent i = new Intent(context, ContactDetailsActivity.class);
                    context.startActivity(i);

                } else {
                    // Open the details screen once the interstitial ad is closed
                    MainApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // The listener is detached before the ad and its request are dropped,
                            // and LoadAds then prepares the next ad. The details screen opens only
                            // after this cleanup.
                            MainApplication.getInstance().mInterstitialAd.setAdListener(null);
                            MainApplication.getInstance().mInterstitialAd = null;
                            MainApplication.getInstance().ins_adRequest = null;
                            MainApplication.getInstance().LoadAds();

                            // These are the same Share fields the direct path sets, so the details
                            // screen sees the same data either way.
                            Share.user_image = list.get(position).getPhoto();
                            Share.user_name = list.get(position).getName();
                            Share.user_number = list.get(position).getNumber();
                            Share.user_position = position;

                            Intent i = new Intent(context, ContactDetailsActivity.class);
                            context.startActivity(i);

                        }

                        // These callbacks only call super, so a failed load opens no screen from
                        // this listener.
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }
                    });

                }
            }
        });


    }

    /**
     * The new list replaces the old reference, and notifyDataSetChanged rebinds all visible rows.
     */
    public void updateList(ArrayList<ContactModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The four child views are looked up once, when a row is inflated, and then reused on every
     * bind.
     */
    public class ContactView extends RecyclerView.ViewHolder {

        CircleImageView ivPhoto;
        ImageView ivContact;
        TextView tvNumber, tvName;

        public ContactView(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
            ivContact = itemView.findViewById(R.id.ivContact);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

}
