/*
 * A WebView whose three constructors all route their context through one helper before reaching
 * WebView's own constructors.
 */
package ru.aldevo;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context) {

        super(createCompatContext(context));

    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {

        super(createCompatContext(context), attrs);

    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(createCompatContext(context), attrs, defStyleAttr);

    }


    // On API 21 and 22 the WebView gets a fresh configuration context
    private static Context createCompatContext(Context context) {

        int ver = Build.VERSION.SDK_INT;

        // The lower bound of 17 keeps createConfigurationContext, which was added in API 17, from
        // being called on earlier versions; only 21 and 22 pass the whole test.
        if (ver >= 17 && (ver == 21 || ver == 22)) {

            return context.createConfigurationContext(new Configuration());

        }

        // Every other version gets the caller's context unchanged.
        return context;

    }

}
