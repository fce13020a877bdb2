/*
 * The Application subclass that sets up app-wide services at start-up and gives static access to
 * itself, Firebase authentication and an interstitial ad. The constructor records the instance.
 * onCreate then gets FirebaseAuth, initialises locale, ads and a font override, starts the
 * stopwatch and skin managers and schedules the payment-check job. Last, it starts the analytics
 * and crash-reporting kits. The static helpers read these statics later, so they rely on onCreate
 * having run.
 */
package ru.aldevo;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;

import java.util.Locale;

import lib.locale.helper.LocaleWrapper;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.h_2;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;

import ru.aldevo.aldevo.R;
import ru.aldevo.skin.SkinManager;
import ru.aldevo.model.StopwatchManager;
import ru.aldevo.util.AppHelper;
import ru.aldevo.util.TypefaceOverride;

public class MyApp extends Application {

    private Tracker tracker;

    private static MyApp instance;

    public static MyApp getInstance()
    {
        return instance;
    }

    public static FirebaseAuth getFirebaseAuth()
    {
        return firebaseAuth;
    }

    private static FirebaseAuth firebaseAuth;

    public MyApp()
    {
        // Set in the constructor, so getInstance works as soon as the Application object exists,
        // even before onCreate.
        instance = this;
    }

    private static h_2 interstitialAd;

    public static void loadInterstitialAd() {
        // The ad object is built on the first call and reused; later calls do nothing.
        if (interstitialAd == null) {
            interstitialAd = new h_2(MyApp.getInstance());
            interstitialAd.a(MyApp.getInstance().getString(R.string.fullscreen_ad_id));
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            interstitialAd.a(adRequest);
        }
    }

    public static void showInterstitialAd() {
        // Loading first makes interstitialAd non-null; the && below skips both b() and c()
        // whenever AppHelper.isPayed is true.
        loadInterstitialAd();
        // Show the ad if it's ready.
        if (!AppHelper.isPayed && interstitialAd.b()) {
            interstitialAd.c();
        }
    }

    synchronized
    public Tracker getTracker() {
        // synchronized keeps two threads from each creating a tracker: the first call builds it
        // from R.xml.app_tracker, and later calls reuse it.
        if( tracker == null ) {
            final com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.app_tracker);
        }
        return tracker;
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
        LocaleWrapper.refresh();
    }

    /**
     * Re-reads the app language chosen in the settings (held by LocaleWrapper), so the requests
     * that follow send the current one.
     */
    public static void refreshSettings() {
        AppHelper.language = LocaleWrapper.getLocale().getLanguage();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        firebaseAuth = FirebaseAuth.getInstance();

        // The locale is read right after init with the supported locales, and its language code
        // goes into AppHelper.language, the same field refreshSettings updates.
        LocaleWrapper.init( getApplicationContext(), AppHelper.supportedLocales );
        Locale appLocale = LocaleWrapper.getLocale();
        AppHelper.language = appLocale.getLanguage();

        // AdMob initialization
        com.google.android.gms.ads.MobileAds.initialize( this, getString( R.string.admob_app_id ) );

        TypefaceOverride.overrideFont("SERIF", Typeface.createFromAsset(getAssets(), "fonts/Gabriela-Regular.ttf"));

        Context context = getApplicationContext();

        StopwatchManager.getInstance().init(context);

        SkinManager.getInstance().init(context);
        // A skin is loaded only for pay variant 2, using the name AppHelper stores for this
        // context.
        if( AppHelper.getPayVariant() == 2 ) {
            final String skinName = AppHelper.getSkinName( context );
            SkinManager.getInstance().loadSkin( skinName );
        }

        // This tag must equal the string MyJobService.a compares against, or the job does nothing
        // there.
        AppHelper.scheduleJob(this, "job-check-payed");

        // init AnalyticsTracker
        tracker = getTracker();

        net.danlew.android.joda.JodaTimeAndroid.init( this );

        // Initialize Fabric with the Crashlytics kits
        io.fabric.sdk.android.Fabric.with(this, new Answers(), new com.crashlytics.android.Crashlytics());

        // Answers.getInstance is taken only after Fabric.with has registered the Answers kit just
        // above.
        Answers answers = Answers.getInstance();
        // Log a custom event
        CustomEvent customEvent = new CustomEvent("Application");
        customEvent.putCustomAttribute("state", "started");
        answers.logCustom(customEvent);


        com.google.firebase.messaging.FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }
}
