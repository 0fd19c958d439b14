/*
 * Checks what MainActivity does on back press and how the more-apps links rotate. The
 * is_ads_removed preference decides between an exit dialog (ads on) and a rating dialog that also
 * links to other apps (ads removed). Opened links are read from the data string of the next
 * started intent. The rotation position is read from the SharedPrefs keys URL_INDEX and COUNT.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.hsalf.smilerating.SmileRating;
import com.zentarel.number.add.sim.phone.recent.details.share.SharedPrefs;
import com.zentarel.number.add.sim.phone.recent.details.util.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Leaving the app, and the more-apps links.
 */
@RunWith(RobolectricTestRunner.class)
public class LeavingTest {

    /**
     * The app's own store page, opened by the rate actions in both exit dialogs.
     */
    private static final String STORE_PAGE = "market://details?id=com.zentarel.number.add.sim.phone.recent.details";

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApp.phone();
    }

    @Test
    public void backWithAdsShowsExitDialogWithNoRateAndYes() {
        MainActivity main = TestApp.start();

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // No only dismisses the dialog; the activity keeps running.
        exit.findViewById(R.id.btnNo).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_app).performClick();
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());

        main.onBackPressed();
        // Only Yes finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWithAdsRemovedShowsRatingAndOtherAppsLinks() {
        SharedPrefs.savePref(TestApp.app(), "is_ads_removed", true);
        String[] urls = MainActivity.EXIT_URLs;
        // EXIT_URLs is static, so it is swapped for two known links here and put back in the
        // finally block, keeping later tests on the real list.
        MainActivity.EXIT_URLs = new String[]{"https://example.com/one", "https://example.com/two"};
        try {
            MainActivity main = TestApp.start();
            main.onBackPressed();
            Dialog rating = ShadowDialog.getLatestDialog();
            ViewGroup faces = rating.findViewById(R.id.smile_rating);

            // Each face is a child of the rating view at the index given by the SmileRating
            // constant. A bad rating only thanks the user, while a great one opens the store page.
            faces.getChildAt(SmileRating.BAD).performClick();
            assertEquals("Thanks for review", ShadowToast.getTextOfLatestToast());
            faces.getChildAt(SmileRating.GREAT).performClick();
            assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());

            // Yes opens EXIT_URLs at URL_INDEX and then stores the next index, wrapping around.
            // With two links the index goes 0 to 1 to 0.
            rating.findViewById(R.id.btn_yes).performClick();
            assertEquals("https://example.com/one", shadowOf(main).getNextStartedActivity().getDataString());
            assertEquals(1, SharedPrefs.getInt(main, "URL_INDEX"));
            rating.findViewById(R.id.btn_yes).performClick();
            assertEquals("https://example.com/two", shadowOf(main).getNextStartedActivity().getDataString());
            assertEquals(0, SharedPrefs.getInt(main, "URL_INDEX"));
        } finally {
            MainActivity.EXIT_URLs = urls;
        }
    }

    @Test
    public void moreAppsOpensTheLinkAtCountAndWraps() {
        // more_apps_data is a static list, so it is cleared before the two known links are added.
        GlobalData.more_apps_data.clear();
        for (String link : new String[]{"https://example.com/a", "https://example.com/b"}) {
            GlobalData.MoreApp app = new GlobalData.MoreApp();
            app.app_link = link;
            GlobalData.more_apps_data.add(app);
        }
        MainActivity main = TestApp.start();

        // get_url opens the link at COUNT and stores the next position, wrapping after the last.
        // The first call opens the first link with COUNT 0 and leaves COUNT at 1; the second call
        // opens the second link and leaves COUNT at 0.
        AccountRedirectActivity.get_url(main);
        assertEquals("https://example.com/a", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(1, SharedPrefs.getInt(main, SharedPrefs.COUNT));
        AccountRedirectActivity.get_url(main);
        Intent second = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, second.getAction());
        assertEquals("https://example.com/b", second.getDataString());
        assertEquals(0, SharedPrefs.getInt(main, SharedPrefs.COUNT));
    }
}
