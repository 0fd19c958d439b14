/*
 * Robolectric tests that drive MainActivity and its child screens against fake call-log and
 * contact data set up through TestApp. Each test seeds data, starts the activity, taps views, lets
 * pending work finish with TestApp.idle, and then checks list contents, visibility, titles, or the
 * intent that was started. TestApp.follow moves a test onto the activity that the previous screen
 * launched.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.zentarel.number.add.sim.phone.recent.details.share.Share;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Browsing: recent calls, contacts, search, details, favourites, keypad and new contact.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApp.phone();
    }

    /**
     * Reads a TextView inside the row at a given adapter position. This works only for rows that
     * are currently laid out, because findViewByPosition returns null for rows off screen.
     */
    private static String text(RecyclerView list, int position, int id) {
        View row = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent and checks that it is a dial intent for exactly this number.
     */
    private static void assertDials(MainActivity main, String number) {
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }

    @Test
    public void recentShowsCallsNewestFirstTwentyFiveAtATime() {
        // Call i gets number "555-01"+(10+i), from i=1 giving "555-0111" to i=30 giving
        // "555-0140". Each call is one minute later than the one before. Even i are incoming, and
        // only i=30 has a cached name.
        for (int i = 1; i <= 30; i++) {
            TestApp.addCall("555-01" + (10 + i), i == 30 ? "Ada Lovelace" : null, 1_700_000_000_000L + i * 60_000L,
                    i % 2 == 0 ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.OUTGOING_TYPE);
        }
        MainActivity main = TestApp.start();

        main.findViewById(R.id.llRecent).performClick();
        TestApp.idle();
        RecyclerView list = main.findViewById(R.id.rvRecent);
        // Newest first, in pages of 25: only 25 of the 30 calls load at first.
        assertEquals(25, list.getAdapter().getItemCount());
        // Row 0 is call 30, the newest. Its cached name is shown in the number field in place of
        // the number.
        assertEquals("Ada Lovelace", text(list, 0, R.id.tvNumber));
        // Row 1 is call 29, which has no name, so its number "555-0139" is shown.
        assertEquals("555-0139", text(list, 1, R.id.tvNumber));
        assertEquals("1m 5s", text(list, 0, R.id.tvTime));
        // Call 30 has even i, so it was seeded as incoming.
        assertEquals("Incoming", text(list, 0, R.id.tvType));
        // Rows scroll out and are bound again for other calls: only incoming ones show ivType1.
        for (int step = 0; step < 10; step++) {
            list.scrollBy(0, list.getChildAt(0).getHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Adapter position p holds call 30-p, so an even p means an even i and an incoming
                // call. Recycled rows must reset ivType1 to GONE for outgoing calls.
                assertEquals(list.getChildAdapterPosition(row) % 2 == 0 ? View.VISIBLE : View.GONE,
                        row.findViewById(R.id.ivType1).getVisibility());
            }
        }

        // Scrolling to the last of the first 25 rows loads the remaining 5, for 30 in total.
        list.scrollToPosition(24);
        TestApp.idle();
        list = main.findViewById(R.id.rvRecent);
        assertEquals(30, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        TestApp.idle();
        list.getLayoutManager().findViewByPosition(0).performClick();
        // Tapping a row with a cached name still dials the number "555-0140", not the name.
        assertDials(main, "555-0140");
    }

    @Test
    public void recentWithNoCallsShowsEmptyMessage() {
        MainActivity main = TestApp.start();

        main.findViewById(R.id.llRecent).performClick();
        TestApp.idle();

        // No seeded calls, so the recent list shows its empty message.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmptyRecent).getVisibility());
    }

    /**
     * Starts MainActivity and switches to the contacts tab, waiting until the list has loaded.
     */
    private MainActivity startOnContacts() {
        MainActivity main = TestApp.start();
        main.findViewById(R.id.llContact).performClick();
        TestApp.idle();
        return main;
    }

    @Test
    public void contactsListsThoseWithNumbersByNameAndRefreshes() {
        TestApp.addContact("Grace Hopper", "555-0200", false);
        TestApp.addContact("Ada Lovelace", "555-0101", false);
        TestApp.addContact("No Number", null, false);
        MainActivity main = startOnContacts();

        RecyclerView list = main.findViewById(R.id.rvContact);
        // "No Number" has no phone, so only 2 of the 3 seeded contacts are counted.
        assertEquals("Contacts(2)", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        // Sorted by name, Ada comes before Grace, even though Grace was seeded first.
        assertEquals("Ada Lovelace", text(list, 0, R.id.tvName));
        assertEquals("555-0200", text(list, 1, R.id.tvNumber));

        // The contact icon on row 1 dials Grace's number directly, without opening the details
        // screen.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.ivContact).performClick();
        assertDials(main, "555-0200");

        TestApp.addContact("Alan Turing", "555-0102", false);
        // Refresh re-reads the provider, so the contact added after start raises the count to 3.
        main.findViewById(R.id.ivRefresh).performClick();
        TestApp.idle();
        assertEquals("Contacts(3)", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void contactsWithNoContactsShowsEmptyMessage() {
        MainActivity main = startOnContacts();

        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmpty).getVisibility());
        // With no contacts, the title still shows the count, as 0.
        assertEquals("Contacts(0)", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void searchFiltersByNameOrNumberWithoutDashes() {
        TestApp.addContact("Ada Lovelace", "555-0101", false);
        TestApp.addContact("Grace Hopper", "555-0200", false);
        MainActivity main = startOnContacts();
        SearchView search = main.findViewById(R.id.searchView);
        RecyclerView list = main.findViewById(R.id.rvContact);

        // Matching ignores case: "GRACE" finds "Grace Hopper".
        search.setQuery("GRACE", false);
        TestApp.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Grace Hopper", text(list, 0, R.id.tvName));

        // Dashes in stored numbers are ignored, so "5550101" matches "555-0101".
        search.setQuery("5550101", false);
        TestApp.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ada Lovelace", text(list, 0, R.id.tvName));

        search.setQuery("nobody", false);
        TestApp.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmpty).getVisibility());
        // A query with no match hides the list and shows the empty message.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void detailsCallsAndEditsTheContactThenContactsReloadOnce() {
        long id = TestApp.addContact("Ada Lovelace", "555-0101", false);
        MainActivity main = startOnContacts();
        RecyclerView list = main.findViewById(R.id.rvContact);

        list.getLayoutManager().findViewByPosition(0).performClick();
        // The details screen reads the tapped contact's name and number from Share.
        ContactDetailsActivity details = TestApp.follow(main, ContactDetailsActivity.class);
        assertEquals("Ada Lovelace", ((TextView) details.findViewById(R.id.tvName)).getText().toString());
        assertEquals("555-0101", ((TextView) details.findViewById(R.id.tvNumber)).getText().toString());

        details.findViewById(R.id.btnCall).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0101", dial.getDataString());

        details.findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The editor intent targets the contact's own ID, found by its number.
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + id, edit.getDataString());

        // Back on MainActivity the list is reloaded once, with what was edited.
        TestApp.addContact("Alan Turing", "555-0102", false);
        // Calling onResume stands in for returning from the editor. MainActivity reloads because
        // editContact raised Share.isEditContact.
        main.onResume();
        TestApp.idle();
        // The flag is cleared by the reload, so later resumes do not reload again.
        assertFalse(Share.isEditContact);
        // The reload picks up Alan Turing, added while the editor was open.
        assertEquals("Contacts(2)", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void favouritesListStarredContactsAndOpenDetails() {
        TestApp.addContact("Ada Lovelace", "555-0101", true);
        TestApp.addContact("Grace Hopper", "555-0200", false);
        MainActivity main = TestApp.start();

        main.findViewById(R.id.ivFavorite).performClick();
        FavoriteActivity favorites = TestApp.follow(main, FavoriteActivity.class);
        RecyclerView list = favorites.findViewById(R.id.rvFavorite);
        // Only Ada is starred, so one of the two contacts is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ada Lovelace", ((TextView) list.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.tvName)).getText().toString());

        list.getLayoutManager().findViewByPosition(0).performClick();
        // Tapping a favourite opens the same details screen used by the contacts tab.
        ContactDetailsActivity details = TestApp.follow(favorites, ContactDetailsActivity.class);
        assertEquals("555-0101", ((TextView) details.findViewById(R.id.tvNumber)).getText().toString());
    }

    @Test
    public void favouritesWithNoneStarredShowsEmptyMessage() {
        TestApp.addContact("Grace Hopper", "555-0200", false);
        MainActivity main = startOnContacts();

        main.findViewById(R.id.ivFavorite).performClick();
        FavoriteActivity favorites = TestApp.follow(main, FavoriteActivity.class);

        // With no starred contact, FavoriteActivity shows tvEmpty.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void keypadOpensDialerAndNewOpensInsertContact() {
        MainActivity main = TestApp.start();

        main.findViewById(R.id.ll_Keypad).performClick();
        // Keypad opens the system dialer with no number.
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.ll_New).performClick();
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // New opens the system insert screen for a contact, identified by the Contacts content
        // type.
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
    }
}
