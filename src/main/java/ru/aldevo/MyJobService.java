/*
 * Handles the scheduled job tagged job-check-payed, which MyApp schedules at start-up. a builds a
 * c_2 with the license key and a callback. The callback logs the strings from d() and e() and logs
 * any error code. Its b() saves "1" or "0", based on e("premium"), through
 * AppHelper.savePayedFlag, then calls stopSelf. b calls g() on that same c_2 if a created one.
 */
package ru.aldevo;

import android.util.Log;

import c.b.a.a.a.c_2;
import c.b.a.a.a.i_2;

import com.firebase.jobdispatcher.r;
import com.firebase.jobdispatcher.s;

import ru.aldevo.util.AppHelper;

public class MyJobService extends s {
    /**
     * Shared between a and b; it is set only when a sees the matching tag and is null before that.
     */
    private c_2 billingClient;
    private static final String merchantId = null;

    private final String logTag = MyJobService.class.getSimpleName();

    @Override
    public boolean a(final r job) {
        final String TAG = logTag;
        // Any other tag creates nothing, and a still returns false.
        if( job.v().equals("job-check-payed") ) {

            billingClient = new c_2(
                    this,
                    AppHelper.getLicenseKey(this),
                    merchantId,
                    new c_2.c_3() {

                        @Override
                        public void a(String productId, i_2 details) {
                        }

                        @Override
                        public void a() {
                            Log.d(TAG, "onPurchaseHistoryRestored");
                            for (String sku : billingClient.d()) {
                                Log.d(TAG, "Owned Managed Product: " + sku);
                            }
                            for (String sku : billingClient.e()) {
                                Log.d(TAG, "Owned Subscription: " + sku);
                            }
                        }

                        @Override
                        public void a(int errorCode, Throwable error) {
                            Log.d(TAG, "onBillingError: code " + errorCode);
                        }

                        @Override
                        public void b() {
                            final Boolean purchased = billingClient.e("premium");
                            // An empty prefix makes the log line read purchased; otherwise it
                            // reads not purchased.
                            final String isPurchased = purchased  ? "" : "not ";
                            Log.d(TAG, isPurchased + "purchased");
                            // The flag is stored as the string 1 or 0, not as a boolean.
                            AppHelper.savePayedFlag( MyJobService.this, purchased ? "1" : "0" );

                            MyJobService.this.stopSelf();

                        }
                    });
        }
        return false;
    }

    @Override
    public boolean b(r job) {
        if( job.v().equals("job-check-payed")) {
            // b may run when a never built a c_2, so the null check keeps g() from being called on
            // a null field.
            if( billingClient != null ) {
                billingClient.g();
            }
        }
        return false;
    }
}
