/*
 * Checks that the app keeps the paid status at "0" until the "premium" product is owned, and that
 * the pro post, the ads and the pro badge follow that status. The account is written first, and
 * the stored "0" must appear while nothing reaches the server, because the consents are not yet
 * given. After consent(), a pro post row is seeded and the pay screen is opened; the unpaid status
 * is then sent and the gates stay closed. Owning the product and starting PayService switches the
 * stored flag, the sent flag, AppHelper.isPayed and every gate to paid.
 */
package ru.aldevo.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import ru.aldevo.MainActivity;
import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.posts.PostContentActivity;
import ru.aldevo.testing.AppTest;
import ru.aldevo.util.AppHelper;

public class PurchaseTest extends AppTest {
    private static final String ACCOUNT = "pay@example.com";

    private static String sentPayed() {
        // Returns the "is_payed" entry of what the test server recorded as sent for ACCOUNT, so
        // the waits below can tell "0" from "1".
        return server().getPayedSent(ACCOUNT).get("is_payed");
    }

    /** The pro post 900 as an unpaid user sees it: the offer page (tip 3) with the pay button, or the post. */
    private static void checkGates(boolean paid) {
        // Opens post 900, which the test inserts with tip 1 and is_pro 1, so the Intent extras
        // must match that row.
        PostContentActivity post = Robolectric.buildActivity(PostContentActivity.class,
                new Intent(app(), PostContentActivity.class).putExtra("post_id", "900").putExtra("tip", "1")).setup().get();
        assertEquals(paid ? View.GONE : View.VISIBLE, post.findViewById(R.id.btnPay).getVisibility());
        // The title equals the post name only when the content itself is shown, so this checks
        // both directions: "Pro secret" when paid, anything else when not.
        assertEquals(paid, "Pro secret".equals(((TextView) post.findViewById(R.id.tvTitle)).getText().toString()));
    }

    @Test
    public void paidChecksStayUnpaidUntilThePremiumIsOwned() throws Exception {
        server();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app());
        // commit() writes synchronously, so the account is in place before the scheduled check
        // reads it.
        sp.edit().putString(app().getString(R.string.account), ACCOUNT).commit();
        // MyApp's scheduled check: stored, but not sent without the consents
        waitUntil("job's paid check", 0, () -> "0".equals(sp.getString("is_payed", null)));
        // The pause lets a late send arrive, so the empty map below means nothing was sent rather
        // than not yet sent.
        Thread.sleep(500);
        assertTrue(server().getPayedSent(ACCOUNT).isEmpty());

        consent();
        BabyDatabase db = new BabyDatabase(app());
        db.open();
        // The tables must exist before the raw insert of the pro post.
        db.checkTables();
        db.db.execSQL("insert into posts(id, name, id_parent, tip, html, is_pro) values (?, ?, ?, ?, ?, ?)",
                new Object[] {900, "Pro secret", 0, 1, "<p>pro</p>", 1});
        // the pay screen checks, then offers the purchase, which the store stand-in cancels
        PayContentActivity pay = Robolectric.buildActivity(PayContentActivity.class).setup().get();
        // Runs the posted main-thread work, so the check and the cancelled purchase both finish
        // before the screen is asserted to be closing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        assertEquals("0", sp.getString("is_payed", null));
        waitUntil("unpaid status sent", 0, () -> "0".equals(sentPayed()));
        assertFalse(AppHelper.isPayed);
        checkGates(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // is_first_loading turns false once the start sync of MainActivity is done; the ad and
        // badge views are only asserted after that.
        waitUntil("start sync", 0, () -> !sp.getBoolean("is_first_loading", true));
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ivPro).getVisibility());

        c.b.a.a.a.c_2.ownProduct(app(), "premium");
        // One start command (startId 1) makes the service check again now that the product is
        // owned.
        Robolectric.buildService(PayService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", sp.getString("is_payed", null));
        waitUntil("paid status sent", 0, () -> "1".equals(sentPayed()));
        assertTrue(AppHelper.isPayed);
        checkGates(true);
        pay = Robolectric.buildActivity(PayContentActivity.class).setup().get();
        // With the product owned, the pay screen finishes at once and shows the purchase_payed
        // toast instead of offering the purchase.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        assertEquals(pay.getString(R.string.purchase_payed), ShadowToast.getTextOfLatestToast());
    }
}
