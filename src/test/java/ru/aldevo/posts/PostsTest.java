/*
 * Walks the posts section from MainActivity's buttons through PostsActivity lists,
 * PostsMonthActivity, PostsSearchActivity and PostContentActivity, using the posts PostSync loads
 * from the test server at start. The helpers turn a button or row click into the Intent it
 * started, and open that Intent only after checking its target class, so each step follows the
 * app's own navigation. Lists are read by building each adapter row and taking its title; pages
 * are read from the title view and the HTML last loaded into the WebView. Pro posts are checked
 * both as marked rows and as pages replaced by the "Full version" offer until paid.
 */
package ru.aldevo.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import ru.aldevo.MainActivity;
import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.purchase.PayContentActivity;
import ru.aldevo.testing.AppTest;

public class PostsTest extends AppTest {

    /** The main screen of a user past the privacy steps; its start loads the posts with PostSync. */
    private static MainActivity main() throws InterruptedException {
        server();
        consent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait ends once PostSync has put any post into the local table; idling then lets the
        // screen apply what it posted.
        waitUntil("posts synced", 0, () -> !"0".equals(query("select count(*) from posts")));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Clicks a button of the main screen and returns the Intent it starts. */
    private static Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // Fails at once when a click started a different screen than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        // No adapter, as after a search with no result, gives an empty list of titles.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return names;
    }

    private static View row(ListView list, int i) {
        // Builds a new view for the position with no view to reuse.
        return list.getAdapter().getView(i, null, list);
    }

    private static Intent clickRow(Activity a, int i) {
        shadowOf((ListView) a.findViewById(R.id.list)).performItemClick(i);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tvTitle)).getText().toString();
    }

    private static String html(Activity a) {
        // The page is loaded with loadDataWithBaseURL, so its body is the data of the last such
        // call.
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void ageListOpensTheChildrenThenTheContentAndMarksProRows() throws Exception {
        MainActivity main = main();
        PostsActivity ages = open(PostsActivity.class, click(main, R.id.ib1)).get();
        // The top level lists the three age groups in order.
        assertEquals(Arrays.asList("0-3 months", "3-6 months", "6-12 months"), rows(ages));

        PostsActivity sub = open(PostsActivity.class, clickRow(ages, 1)).get();
        assertEquals("3-6 months", title(sub));
        assertEquals(Arrays.asList("Tummy time", "First teeth"), rows(sub));
        ListView list = sub.findViewById(R.id.list);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ivPro).getVisibility());
        // Only "First teeth" carries the pro mark in this group.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ivPro).getVisibility());

        PostContentActivity content = open(PostContentActivity.class, clickRow(sub, 0)).get();
        assertEquals("Tummy time", title(content));
        assertTrue(html(content).contains("Put the baby on the tummy"));
    }

    @Test
    public void aProSectionMarksAndLocksEveryPostUnderIt() throws Exception {
        MainActivity main = main();
        BabyDatabase db = new BabyDatabase(app());
        db.open();
        // Marks post 3 pro, the row at position 2 of the age list.
        db.db.execSQL("update posts set is_pro=1 where id=?", new Object[] {3}); // as the server marks a section pro
        db.close();
        PostsActivity ages = open(PostsActivity.class, click(main, R.id.ib1)).get();
        assertEquals(View.VISIBLE, row((ListView) ages.findViewById(R.id.list), 2).findViewById(R.id.ivPro).getVisibility());
        PostsActivity section = open(PostsActivity.class, clickRow(ages, 2)).get();
        // The child row at position 1 is marked too, although only its section was changed.
        assertEquals(View.VISIBLE, row((ListView) section.findViewById(R.id.list), 1).findViewById(R.id.ivPro).getVisibility());
        Intent leaf = clickRow(section, 1);
        assertEquals("3", leaf.getStringExtra("tip"));
        // Even with tip forced to "1", the page shows the offer, so the lock comes from the post's
        // section and not only from the Intent.
        PostContentActivity page = open(PostContentActivity.class, leaf.putExtra("tip", "1")).get();
        assertEquals("Full version", title(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnPay).getVisibility());
    }

    @Test
    public void monthButtonsOpenTheListOfTheirMonth() throws Exception {
        PostsMonthActivity months = open(PostsMonthActivity.class, click(main(), R.id.ib2)).get();
        Intent list = null;
        for (int m = 1; m <= 12; m++) {
            // Buttons are found by name; for m = 3, btnMonth3 must send parent_id "103" and month
            // "03".
            months.findViewById(months.getResources().getIdentifier("btnMonth" + m, "id", months.getPackageName())).performClick();
            list = shadowOf(months).getNextStartedActivity();
            assertEquals(String.valueOf(100 + m), list.getStringExtra("parent_id"));
            assertEquals(String.format("%02d", m), list.getStringExtra("month"));
        }
        // After the loop the Intent is December's, from btnMonth12.
        PostsActivity december = open(PostsActivity.class, list).get();
        assertEquals("12 months", title(december));
        assertEquals(Arrays.asList("The twelfth month"), rows(december));
    }

    @Test
    public void aMarkedPostShowsInTheFavouritesUntilUnmarked() throws Exception {
        MainActivity main = main();
        ActivityController<PostsActivity> favourites = open(PostsActivity.class, click(main, R.id.ib3));
        // The favourites list starts empty and shows its empty hint.
        assertEquals(View.VISIBLE, favourites.get().findViewById(R.id.tvPostsEmpty).getVisibility());

        PostsActivity ages = open(PostsActivity.class, click(main, R.id.ib1)).get();
        PostsActivity first = open(PostsActivity.class, clickRow(ages, 0)).get();
        // Row 1 of the first age group is "Newborn sleep".
        PostContentActivity post = open(PostContentActivity.class, clickRow(first, 1)).get();
        ImageButton star = post.findViewById(R.id.ibFavorite);
        star.performClick();
        // The favourites list reloads on resume, so pause and resume pick up the star change.
        favourites.pause().resume();
        assertEquals(Arrays.asList("Newborn sleep"), rows(favourites.get()));
        assertEquals(View.GONE, favourites.get().findViewById(R.id.tvPostsEmpty).getVisibility());

        star.performClick();
        favourites.pause().resume();
        assertTrue(rows(favourites.get()).isEmpty());
        // Unmarking clears the favorite flag in the table as well.
        assertEquals("0", query("select count(*) from posts where favorite=1"));
    }

    @Test
    public void rowsKeepTheirOwnLayoutWhileAMixedListScrolls() throws Exception {
        MainActivity main = main();
        BabyDatabase db = new BabyDatabase(app());
        db.open();
        // Marks every post, so month pages and other posts are mixed in one list.
        db.db.execSQL("update posts set favorite=1"); // the months' pages among the other posts
        db.close();
        ListView list = open(PostsActivity.class, click(main, R.id.ib3)).get().findViewById(R.id.list);
        for (int step = 0; step < 40; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                boolean month = ((TextView) row.findViewById(R.id.tvTitle)).getText().toString().startsWith("Month ");
                // Month pages must be tinted 0xFFECEFF1 and other rows have colour 0; a reused row
                // keeping the previous row's background would fail here.
                assertEquals(month ? 0xFFECEFF1 : 0, ((ColorDrawable) row.getBackground()).getColor());
            }
            list.scrollListBy(100);
        }
        // Forty steps of 100 pixels reach the last row, so every row has been drawn and checked.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
    }

    @Test
    public void ourPlansBadgeIsSetBySyncAndClearedWhenOpened() throws Exception {
        MainActivity main = main();
        // PostSync sets is_our_plans_edited, which the main screen shows as a badge on ib7.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("is_our_plans_edited", false));
        ImageButton plans = main.findViewById(R.id.ib7);
        main.findViewById(R.id.ib5).performClick();
        // Coming back from ib5's page with a cancel refreshes the main screen: the badge drawable
        // is shown, and an unpaid user sees ads and no ivPro.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.bl_main_button_plans_02, shadowOf(plans.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.ivPro).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());

        PostContentActivity page = open(PostContentActivity.class, click(main, R.id.ib7)).get();
        // Opening the plans page clears the flag and puts back the plain button drawable.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("is_our_plans_edited", true));
        assertEquals(R.drawable.bb_2_button_7, shadowOf(plans.getDrawable()).getCreatedFromResId());
        assertEquals("Our plans", title(page));
        assertEquals(View.GONE, page.findViewById(R.id.btnPay).getVisibility());
        assertEquals("Useful to know", title(open(PostContentActivity.class, click(main, R.id.ib8)).get()));
    }

    @Test
    public void aProPostStaysBehindThePurchaseUntilPaid() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.ib5).performClick();
        Intent offerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        PostContentActivity offer = open(PostContentActivity.class, offerIntent).get();
        assertEquals("Full version", title(offer));
        offer.findViewById(R.id.btnPay).performClick();
        Intent pay = shadowOf(offer).getNextStartedActivity();
        // The offer's pay button starts PayContentActivity.
        assertEquals(PayContentActivity.class.getName(), pay.getComponent().getClassName());

        Intent proIntent = new Intent(app(), PostContentActivity.class).putExtra("post_id", "22").putExtra("tip", "3");
        ActivityController<PostContentActivity> pro = open(PostContentActivity.class, proIntent);
        assertEquals("Full version", title(pro.get()));
        // While unpaid, post 22 shows the offer, and its HTML has none of the post's text.
        assertFalse(html(pro.get()).contains("teething"));

        c.b.a.a.a.c_2.ownProduct(app(), "premium");
        Robolectric.buildActivity(PayContentActivity.class, pay).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Resuming reloads the page, which now shows the post itself and hides the pay button.
        pro.pause().resume();
        assertEquals("First teeth", title(pro.get()));
        assertTrue(html(pro.get()).contains("teething"));
        assertEquals(View.GONE, pro.get().findViewById(R.id.btnPay).getVisibility());

        shadowOf(main).receiveResult(offerIntent, Activity.RESULT_CANCELED, null);
        // Once the offer returns, the main screen shows ivPro and hides the ads.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivPro).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void searchFindsPostsAndSendsUnpaidUsersOfProPostsToTheOffer() throws Exception {
        PostsSearchActivity search = open(PostsSearchActivity.class, click(main(), R.id.ib6)).get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar tb = search.findViewById(R.id.toolbar);
        // The search field is the action view of the toolbar's search item.
        SearchView field = (SearchView) tb.getMenu().findItem(R.id.action_search).getActionView();

        // Setting the query without submitting already filters the list.
        field.setQuery("first steps", false);
        assertEquals(Arrays.asList("First steps"), rows(search));
        Intent leaf = clickRow(search, 0);
        assertEquals("32", leaf.getStringExtra("post_id"));
        // A free post opens with its own post_id and tip "1".
        assertEquals("1", leaf.getStringExtra("tip"));

        field.setQuery("teeth", false);
        assertEquals(Arrays.asList("First teeth"), rows(search));
        Intent pro = clickRow(search, 0);
        // A pro post opens with tip "3", which shows the offer to an unpaid user.
        assertEquals("3", pro.getStringExtra("tip"));
        assertEquals("Full version", title(open(PostContentActivity.class, pro).get()));

        field.setQuery("zebra", false);
        // With no match the list has no adapter, and the empty text shows search_not_found.
        assertNull(((ListView) search.findViewById(R.id.list)).getAdapter());
        assertEquals(search.getString(R.string.search_not_found),
                ((TextView) search.findViewById(R.id.tvPostsSearchEmpty)).getText().toString());
    }
}
