/*
 * Refreshes the stored payed flag without any screen. Each onStartCommand builds a c_2 with the
 * license key from AppHelper and a callback object. When b() is called, that object saves "1" or
 * "0" from billing.e("premium") through AppHelper.savePayedFlag and then stops the service. The
 * other callbacks only log, and onDestroy calls billing.g().
 */
package ru.aldevo.purchase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import c.b.a.a.a.c_2;
import c.b.a.a.a.i_2;

import ru.aldevo.util.AppHelper;

public class PayService extends Service
{
    private static final String developerPayload = null;

    //класс, содержащий методы для работы с платными продуктами
    private c_2 billing;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only through startService.
        return null;
    }

    @Override
    public void onDestroy()
    {
        if (billing != null)
            billing.g();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        billing = new c_2(this, AppHelper.getLicenseKey(this), developerPayload, new c_2.c_3()
        {
            @Override
            public void a() {
                Log.d("PayService", "onPurchaseHistoryRestored");
                for (String sku : billing.d())
                    Log.d("PayService", "Owned Managed Product: " + sku);
                for (String sku : billing.e())
                    Log.d("PayService", "Owned Subscription: " + sku);
            }

            @Override
            public void a(int errorCode, Throwable error) {
                // Errors are only logged: the stored flag is left as it was and the service does
                // not stop itself here.
                Log.d("PayService", "onBillingError: code " + errorCode);
            }

            @Override
            public void a(String sku, i_2 purchase) {
            }

            @Override
            public void b() {
                Boolean flag = billing.e("premium");
                Log.d("PayService", ((flag) ? "" : "not ") + "purchased");

                AppHelper.savePayedFlag(PayService.this, (flag) ? "1" : "0");

                // stopSelf leads to onDestroy, where billing.g() is called.
                PayService.this.stopSelf();
            }
        }
        );

        return super.onStartCommand(intent, flags, startId);
    }
}
