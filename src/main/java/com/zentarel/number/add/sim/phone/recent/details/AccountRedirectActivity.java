/*
 * Opens the entry of GlobalData.more_apps_data at a position saved in SharedPrefs under COUNT,
 * then moves that position on by one and saves it again. Repeated calls go through the list in
 * turn and start over at the end. For example, with three entries and a stored 2, the third link
 * opens and 0 is saved.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zentarel.number.add.sim.phone.recent.details.share.SharedPrefs;
import com.zentarel.number.add.sim.phone.recent.details.util.GlobalData;

public class AccountRedirectActivity {
    private static String[] url_array = new String[]{};

    /**
     * Reads the saved index and starts an ACTION_VIEW intent for that entry's app_link. It then
     * saves the next index. Both branches do the same steps, so a stored index of 0 and a non-zero
     * one behave the same. A stored value at or past the list size makes get(index) throw before
     * anything is saved.
     */
    public static void get_url(Context context){
        int index = SharedPrefs.getInt(context,SharedPrefs.COUNT);
        Log.e("TAG", "index => "+index );
        if(index==0){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(GlobalData.more_apps_data.get(index).app_link));
            context.startActivity(intent);
            index++;
            // wrap around when the list has a single entry
            if (index==GlobalData.more_apps_data.size()) {
                index=0;
            }
            SharedPrefs.save(context,SharedPrefs.COUNT,index);
        }else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(GlobalData.more_apps_data.get(index).app_link));
                context.startActivity(intent);
                index++;
                if (index==GlobalData.more_apps_data.size()) {
                    index=0;
                }
                SharedPrefs.save(context,SharedPrefs.COUNT,index);
        }
    }
}
