/*
 * Runs the purchase screen for the "premium" product. onCreate checks the static c_2.a(this), then
 * builds billing with the license key from AppHelper and an anonymous callback object, and the
 * real work happens in those callbacks. Once b() is called, initialized becomes true and the
 * boolean from billing.e("premium") is saved through AppHelper.savePayedFlag as "1" or "0". The
 * activity then either finishes with a toast or starts billing.a for "premium". a(String, i_2)
 * saves "1" and finishes; a(int, Throwable) just finishes.
 */
package ru.aldevo.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import c.b.a.a.a.c_2;
import c.b.a.a.a.h_2;
import c.b.a.a.a.i_2;

import ru.aldevo.aldevo.R;
import ru.aldevo.util.AppHelper;

public class PayContentActivity extends Activity implements c_2.c_3
{
    private static final String developerPayload = null;
    
    //контекст
    private Context appContext;
    
    //признак того, что платёжная система инициализирована
    private boolean initialized = false;
    //класс, содержащий методы для работы с платными продуктами
    private c_2 billing;
    
    //обновление статуса покупки
    private void updateStatus()
    {
        // Example: when billing.e("premium") is true the text reads "premium is purchased",
        // otherwise "premium is not purchased".
        TextView tv = findViewById(R.id.productIdTextView);
        tv.setText(String.format("%s is%s purchased",
                "premium",
                (billing.e("premium")) ? "" : " not"));
    }

    /**
     * These listener methods on the activity itself are empty; the object actually passed to the
     * c_2 constructor is the anonymous one in onCreate.
     */
    @Override
    public void a() {
    }

    //вызывается при возникновении ошибки при работе с платёжной системой
    @Override
    public void a(int i, Throwable thrwbl) {
    }

    //вызывается при покупке продукта
    @Override
    public void a(String string, i_2 ti) {
    }

    //оборачиваем базовый контекст
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(lib.locale.helper.LocaleWrapper.wrap(base));
    }

    @Override
    public void b() {
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // billing gets the result first, and only a false return lets the default handling run.
        if (!billing.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    //обработчик нажатия кнопки
    public void onClick(View v) 
    {
        // Until the b() callback sets initialized, every button just shows a toast, so billing is
        // not touched before that point.
        if (!initialized) 
        {
            AppHelper.showToast(appContext, "Billing not initialized.");
            return;
        }

        switch (v.getId()) 
        {
            case R.id.purchaseButton:
                billing.a(this, "premium");
                break;
                
            case R.id.productDetailsButton:
                h_2 details = billing.b("premium");
                AppHelper.showToast(appContext, (details != null) ? details.toString() : "Failed to load SKU details");
                break;
                
            case R.id.consumeButton:
                // The status text is refreshed whatever billing.a("premium") returned; only a true
                // result adds the toast.
                Boolean s = billing.a("premium");
                updateStatus();
                if (s) AppHelper.showToast(appContext, "Successfully consumed");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        appContext = this;

        if (!c_2.a(this)) {
            AppHelper.showToast(appContext, getString(R.string.inapp_billing_service_unavailable));
            // finish() does not return from onCreate, so billing is still constructed below even
            // in this branch.
            finish();
        }

        billing = new c_2(this, AppHelper.getLicenseKey(appContext), developerPayload, new c_2.c_3() {
            @Override
            public void a() {
                Log.d("PayContentActivity", "onPurchaseHistoryRestored");
                for (String sku : billing.d())
                    Log.d("PayContentActivity", "Owned Managed Product: " + sku);
                for (String sku : billing.e())
                    Log.d("PayContentActivity", "Owned Subscription: " + sku);
            }

            //вызывается при возникновении ошибки при работе с платёжной системой
            @Override
            public void a(int errorCode, Throwable error) {
                finish();
            }

            @Override
            public void a(String productPurchased, i_2 details) {
                AppHelper.savePayedFlag(getApplicationContext(), "1");
                AppHelper.showToast(appContext, getString(R.string.msg_thank_you_for_purchase));
                finish();
            }

            @Override
            public void b() {
                // Set first so that button clicks are accepted from this point on.
                initialized = true;
                Boolean flag = billing.e("premium");
                AppHelper.savePayedFlag(PayContentActivity.this, (billing.e("premium")) ? "1" : "0");
                
                // If flag is false, the purchase starts at once without waiting for
                // purchaseButton.
                if (flag)
                {
                    AppHelper.showToast(appContext, getString(R.string.purchase_payed));
                    finish();
                }
                    else billing.a(PayContentActivity.this, "premium");
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // billing is null only if onCreate stopped before assigning it.
        if (billing != null)                        
            billing.g();
        
        super.onDestroy();
    }

}
