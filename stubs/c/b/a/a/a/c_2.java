// Stand-in for the in-app billing BillingProcessor (obfuscated name c_2). There is no store here: it
// answers unpaid (no owned products) unless a test made a product owned with ownProduct (kept, like the
// library's purchase cache, in the app's SharedPreferences), and a started purchase reports a cancelled
// purchase to the handler (c_3), never a purchase.
// Members: static a(Context) = isIabServiceAvailable, a(int,int,Intent) = handleActivityResult,
// a(Activity,String) = purchase, b(String) = getPurchaseListingDetails, a(String) = consumePurchase,
// e(String) = isPurchased, d() = listOwnedProducts, e() = listOwnedSubscriptions, g() = release.
package c.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class c_2 {
    /** Response code of the billing service for a purchase the user cancelled. */
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private c_3 handler;

    /** For tests only: makes a product owned on this install, as a finished purchase would. */
    public static void ownProduct(Context context, String productId) {
        Set<String> owned = ownedProducts(context);
        owned.add(productId);
        saveOwnedProducts(context, owned);
    }

    private static Set<String> ownedProducts(Context context) {
        return new HashSet<>(context.getApplicationContext().getSharedPreferences("billing_purchases", Context.MODE_PRIVATE)
                .getStringSet("owned_products", new HashSet<String>()));
    }

    private static void saveOwnedProducts(Context context, Set<String> owned) {
        context.getApplicationContext().getSharedPreferences("billing_purchases", Context.MODE_PRIVATE)
                .edit().putStringSet("owned_products", owned).commit();
    }

    public c_2(Context context, String licenseKey, String merchantId, c_3 handler) {
        this.context = context;
        this.handler = handler;
        // The handler hears that billing is ready once the caller holds this object, as with the
        // library's service connection.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (c_2.this.handler != null) {
                    c_2.this.handler.b();
                }
            }
        });
    }

    public static boolean a(Context context) {
        return true;
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean a(Activity activity, final String productId) {
        Log.i("BillingProcessor", "purchase of " + productId + " cancelled: no store");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.a(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
                }
            }
        });
        return false;
    }

    public h_2 b(String productId) {
        return null;
    }

    public boolean a(String productId) {
        Set<String> owned = ownedProducts(context);
        boolean consumed = owned.remove(productId);
        saveOwnedProducts(context, owned);
        return consumed;
    }

    public boolean e(String productId) {
        return ownedProducts(context).contains(productId);
    }

    public List<String> d() {
        return new ArrayList<>(ownedProducts(context));
    }

    public List<String> e() {
        return new ArrayList<>();
    }

    public void g() {
        handler = null;
    }

    /** The billing handler (IBillingHandler): a(String, i_2) = onProductPurchased,
     * a() = onPurchaseHistoryRestored, a(int, Throwable) = onBillingError, b() = onBillingInitialized. */
    public interface c_3 {
        void a(String productId, i_2 details);

        void a();

        void a(int errorCode, Throwable error);

        void b();
    }
}
