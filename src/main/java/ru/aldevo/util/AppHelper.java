/*
 * Static helpers shared across the app. Most read or write the default SharedPreferences: skin,
 * last locale, account, user flags and consent flags. Several keep results in static fields (API
 * url, Android id, account, pay variant, user flags) so later calls skip the lookup. loadUserFlags
 * copies stored flags into the public Boolean fields, which savePayedFlag refreshes after writing
 * the paid value and then sends it when online and both consents are given. The remaining methods
 * wrap platform services (clipboard, notifications, connectivity, job scheduling, dialogs, toasts,
 * activity start) and small conversions for URLs, colours, pixels and arrays.
 */
package ru.aldevo.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.auth.FirebaseUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import ru.aldevo.MyApp;
import ru.aldevo.MyJobService;
import ru.aldevo.aldevo.R;
import ru.aldevo.images.SlideshowDialogActivity;
import ru.aldevo.skin.SkinManager;
import ru.aldevo.model.SlideshowImage;
import ru.aldevo.model.Stopwatch;
import ru.aldevo.model.StopwatchManager;
import ru.aldevo.model.TabStyle;
import ru.aldevo.sync.ActivityPusher;
import ru.aldevo.sync.PayedStatusSender;

public class AppHelper {

    //get current session of timer
    public static Stopwatch getCurrentSession() {
        // The stopwatch state is owned by the StopwatchManager singleton; getStopwatch returns the
        // same object under another name.
        return StopwatchManager.getInstance().getState();
    }

    public static Stopwatch getStopwatch() {
        return getCurrentSession();
    }

    public static int getSkinColor(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Returns -1 until saveSkinColor has stored a value, so callers treat -1 as no saved
        // colour.
        return prefs.getInt("skin_color", -1);
    }

    public static String getSkinName(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getString("skin_name", "skin_1");
    }

    public static Boolean isAccountChanged(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // saveAccount sets this flag to true and nothing in this class clears it.
        return prefs.getBoolean(c.getString(R.string.account_changed), false);
    }

    //get api url
    private static String apiUrl = "";
    public static String getApiUrl(Context c) {
        // The empty string marks the cache as unfilled, so the resource is read on the first call
        // and the static value is reused afterwards for every context.
        if (apiUrl.equals(""))
            apiUrl = c.getString(R.string.url_api);
        return apiUrl;
    }

    public static String getServerUrl(Context c) {
        return getApiUrl(c);
    }

    public static String getLicenseKey(Context c) {
        return c.getString(R.string.license_key);
    }

    /**
     * Read once when the class loads, so a later change of the device locale is not seen here
     * until the process restarts; saveLastLocale and onSyncFinished both use this captured value.
     */
    public static String language = Locale.getDefault().getLanguage();
    public static String country = Locale.getDefault().getCountry();

    public static int shortTimeout = 3000;
    public static int longTimeout = 15000;
    /**
     * These copy the values at class load time; changing shortTimeout or longTimeout later does
     * not change connectTimeout or messageConnectTimeout.
     */
    public static int connectTimeout = shortTimeout;
    public static int messageConnectTimeout = longTimeout;

    /**
     * Arrays.asList gives a fixed-size list, so adding or removing locales at runtime throws; edit
     * this literal instead.
     */
    public static final List<Locale> supportedLocales = Arrays.asList(
            new Locale("en", "US"),
            new Locale("ru", "RU")
    );

    public static Locale getLocale(String lang) {
        // Only the language is compared, so "ru" yields ru_RU; any language not in the list
        // returns null, which callers must handle.
        for (int i=0; i<supportedLocales.size(); i++) {
            if (supportedLocales.get(i).getLanguage().equals(lang))
                return supportedLocales.get(i);
        }
        return null;
    }

    //get last saved locale from preferences
    public static String getLastLocale(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // An empty result means no locale was ever saved, which onSyncFinished uses to detect the
        // first run.
        return prefs.getString("last_locale", "");
    }

    //save last locale to preferences
    public static void saveLastLocale(Context c) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(c).edit();
        prefs.putString("last_locale", language);
        prefs.apply();
    }

    /**
     * All flags stay false until loadUserFlags has run at least once.
     */
    public static Boolean isPayed = false;
    public static Boolean isAdmin = false;
    public static Boolean isModerator = false;
    public static Boolean isBanned = false;
    public static Boolean showDataBeforeYear = false;
    public static void loadUserFlags(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String payedKey = getPayedKey();
        // Values are stored as strings, and only the exact string "1" counts as true; "0", "true"
        // or a missing key all give false.
        isPayed = prefs.getString(payedKey, "0").equals("1");
        isAdmin = prefs.getString("is_admin", "0").equals("1");
        isModerator = prefs.getString("is_moderator", "0").equals("1");
        isBanned = prefs.getString("is_banned", "0").equals("1");
        showDataBeforeYear = prefs.getBoolean(c.getString(R.string.key_show_data_before_year), false);
    }

    public static void refreshProStatus(Context c) {
        // Only reloads the stored flags; it makes no network request.
        loadUserFlags(c);
    }

    // The checkbox has already stored its new value when its click arrives here.
    public static void onShowDataBeforeYearClicked(Activity activity) {
        loadUserFlags(activity);
    }

    public static String getPayedKey() {
        String payedKey = "is_payed2";
        // getPayVariant only ever yields 1, so the key used is "is_payed"; "is_payed2" would apply
        // only to another variant.
        if (AppHelper.getPayVariant() == 1)
            payedKey = "is_payed";
        return payedKey;
    }

    public static int getButtonId(Context c, int tabItemType) {
        // Looks up a view id named "ib" plus the number, for example ib3 for tabItemType 3;
        // getIdentifier returns 0 when no such id exists.
        return c.getResources().getIdentifier("ib" + tabItemType, "id", c.getPackageName());
    }

    public static void onSyncFinished(Context c) {
        String lastLocale = AppHelper.getLastLocale(c);
        // On the first sync the current language is stored, so the comparison below matches and no
        // change is reported.
        if (lastLocale.equals("")) {
            AppHelper.saveLastLocale(c);
            lastLocale = AppHelper.getLastLocale(c);
        }
        if (lastLocale.equals(AppHelper.language)) {
            //do nothing
        } else {
            // The saved locale is not updated in this branch, so every later call keeps notifying
            // until saveLastLocale is called.
            SkinManager.getInstance().notifyLocaleChanged();
        }
    }

    //save skin name in preferences
    public static void saveSkinName(Context c, String name) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(c).edit();
        prefs.putString("skin_name", name);
        prefs.apply();
    }

    //save skin color in preferences
    public static void saveSkinColor(Context c, int color) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(c).edit();
        prefs.putInt("skin_color", color);
        prefs.apply();
    }

    private static String androidId = "";
    public static String getAndroidId(Context c) {
        // Reads the secure setting once and caches it; getAccountCode returns the same value.
        if (androidId.equals(""))
            androidId = Settings.Secure.getString(c.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        return androidId;
    }

    public static String getAccountCode(Context c) {
        return getAndroidId(c);
    }

    //save account in preferences and mark it as changed
    private static String accountCache = "";
    public static void saveAccount(Context c, String email) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(c).edit();
        prefs.putString(c.getString(R.string.account), email);
        prefs.putBoolean(c.getString(R.string.account_changed), true);
        prefs.apply();
        // apply writes to disk asynchronously, but the cache and the in-memory preferences already
        // hold the new value.
        accountCache = email;
    }

    /**
     * Compares the signed-in Firebase user's e-mail (getAccount when nobody is signed in) with
     * the stored account, so a switch to another Google account is seen.
     */
    public static boolean isAccountDifferent(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        String savedAcc = prefs.getString(c.getString(R.string.account), "");
        FirebaseUser firebaseUser = MyApp.getFirebaseAuth().getCurrentUser();
        String currentAcc = firebaseUser != null ? firebaseUser.getEmail() : getAccount(c);
        return !currentAcc.equals(savedAcc);
    }

    //get account from preferences or from firebase user
    public static String getAccount(Context c) {
        // Order of sources: this cache, then the stored account, then the signed-in Firebase
        // user's e-mail. The Firebase e-mail is cached but not written to preferences.
        if (!accountCache.equals(""))
            return accountCache;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        accountCache = prefs.getString(c.getString(R.string.account), "");
        if (accountCache.equals("")) {
            FirebaseUser firebaseUser = MyApp.getFirebaseAuth().getCurrentUser();
            if(firebaseUser != null){
                accountCache = firebaseUser.getEmail();
            }
        }
        // When nothing is found this returns "" and the cache stays empty, so the next call tries
        // all sources again.
        return accountCache;
    }

    public static boolean isSignedIn(Context c) {
        return MyApp.getFirebaseAuth().getCurrentUser() != null;
    }

    //save payed flag in preferences
    public static void savePayedFlag(Context c, String val) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(c).edit();
        prefs.putString(AppHelper.getPayedKey(), val);
        prefs.apply();
        // Reloading right after apply updates isPayed at once, because apply changes the in-memory
        // preferences before writing to disk.
        loadUserFlags(c);
        //send payed status
        if (isOnline(c)) {
            // The status is sent only when the device is online and both privacy and user-data
            // consent are stored as accepted; otherwise only the local value changes.
            if (isPrivacyAccepted(c) && isUserDataAccepted(c))
                new PayedStatusSender(val).sendPayedStatus(c);
        }
    }

    //payment variant, defaults to 1
    private static int payVariant = -1;
    public static int getPayVariant() {
        if (payVariant == -1) {
            payVariant = 1;
        }
        return payVariant;
    }

    public static int getAppType() {
        return getPayVariant();
    }

    public static int getRootStyle() {
        return getPayVariant();
    }

    public static int getVersion() {
        return getPayVariant();
    }

    public static void showLayoutDialog(Context c, int layoutId) {
        // Inflated without a parent, so the layout's root layout params are dropped; the layout
        // must contain a Button with id btnOk or the findViewById result below is null.
        View promptsView = LayoutInflater.from(c).inflate(layoutId, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);
        alertDialogBuilder.setView(promptsView);

        final AlertDialog dialog = alertDialogBuilder.create();

        final Button btnOk = (Button) promptsView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void scheduleJob(Context c, String jobTag) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(c));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag(jobTag)
                .build();

        // mustSchedule throws when the dispatcher cannot schedule the job, unlike schedule, which
        // returns an error code.
        dispatcher.mustSchedule(myJob);
    }

    /**
     * Session values are read on the calling thread before the thread starts, so the push uses
     * them as they were at this moment.
     */
    public static void syncUserInBackground(final Context context) {
        final String stateName = AppHelper.getCurrentSession().getStateName();
        final String sideName = AppHelper.getCurrentSession().getSideName();
        // The thread is started and never joined, so the caller does not wait for the push or see
        // its outcome.
        Thread tSendData = new Thread(new Runnable() {
            @Override
            public void run() {
                new ActivityPusher(stateName, sideName).sendPushActivity(context);
            }
        });
        tSendData.start();
    }

    public static String urlEncode(String url) {
        // Both null and "" return "".
        url = AppHelper.firstNonNull(url, "");
        if (url.equals("")) return "";
        String res = "";
        try {
            // Form encoding, for example "a b&c" becomes "a+b%26c". If the charset name is
            // rejected, the exception is printed and "" is returned.
            res = URLEncoder.encode(url, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String encode(String url) {
        return urlEncode(url);
    }

    public static void copyToClipboard(Context c, String text) {
        ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is only a description attached to the clip; the copied content is text.
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
        AppHelper.showToast(c, c.getString(R.string.text_copied));
    }

    public static void setFont(Context c, TextView textView, String fontName) {
        // The font file must sit under assets/fonts; a new Typeface is built on every call.
        Typeface myCustomFont = Typeface.createFromAsset(c.getAssets(), "fonts/" + fontName);
        textView.setTypeface(myCustomFont);
    }

    public static Boolean isUserDataAccepted(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getBoolean("is_user_data_collection_accepted", false);
    }

    public static Boolean isPrivacyAccepted(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getBoolean("is_privacy_accepted", false);
    }

    public static PendingIntent createServicePendingIntent(Context c, Intent it) {
        // Request code 0 with FLAG_UPDATE_CURRENT means intents that compare equal share one
        // PendingIntent and the newest extras replace older ones. FLAG_IMMUTABLE stops receivers
        // from filling in the intent.
        return PendingIntent.getService(c,
                0,
                it,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void createNotificationChannel(Context c, String id, String name, String description) {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationManager notificationManager =
                    (NotificationManager) c.getSystemService(c.NOTIFICATION_SERVICE);
            // An existing channel is left as it is, so the light colour and vibration below apply
            // only when the channel is first created.
            if (notificationManager.getNotificationChannel(id) != null)
                return;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            // Configure the notification channel.
            channel.enableLights(true);
            channel.setLightColor(c.getColor(R.color.header_red));
            // The pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms and vibrates 1000 ms again.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static boolean isOnline(Context c) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as online.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static void showToast(Context c, String text) {
        Toast toast = Toast.makeText(c, text, Toast.LENGTH_SHORT);
        // The toast is centred on screen instead of at the default bottom position.
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    public static int parseColorOrDefault(String color) {
        int c = 0;
        // An empty string gives 0 (fully transparent). Otherwise Color.parseColor decides, so
        // "#FF0000" becomes 0xFFFF0000, and a malformed string throws IllegalArgumentException.
        if (!color.equals(""))
            c = Color.parseColor(color);
        return c;
    }

    public static int dpToPx(Context c, int dp) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        // The cast truncates; 10 dp at density 2.625 gives 26.25 and returns 26.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    public static void cancelNotification(Context c, int id) {
        NotificationManager nMgr = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(id);
    }

    public static Boolean isImageShare(Intent intent) {
        Boolean isImage = false;
        String action = intent.getAction();
        String type = intent.getType();
        // True only for a single-item ACTION_SEND whose MIME type starts with image/ and that
        // carries a stream Uri; multiple-item shares give false.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ((type.startsWith("image/")) &&
                    ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM) != null)) {
                isImage = true;
            }
        }
        return isImage;
    }

    public static <T> T firstNonNull(T value, T def) {
        return value == null ? def : value;
    }

    /**
     * Ensures that this method is called from main thread.
     */
    public static void checkMainThread() {
        // A background thread without a looper has myLooper() null, so it also fails.
        // IllegalAccessError is an Error, not an Exception, so ordinary catch blocks for Exception
        // do not stop it.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalAccessError("May only call from main thread.");
        }
    }

    public static String[] extractUrls(String input)
    {
        List<String> result = new ArrayList<String>();

        // WEB_URL also matches bare host names without a scheme.
        Matcher m = Patterns.WEB_URL.matcher(input);

        while (m.find()) {
            String url = m.group();
            // This substring test drops matches without a scheme and keeps http and https ones;
            // any match that contains "http" anywhere passes.
            if (url.contains("http"))
                result.add(url);
        }

        return result.toArray(new String[result.size()]);
    }

    public static void openSlideshow(Activity activity, View sharedView, String slideshowTitle, int postPosition, Boolean isMy, ArrayList<SlideshowImage> items, int requestCode) {
        Intent inSlideshow = new Intent();
        inSlideshow.setClass(activity, SlideshowDialogActivity.class);
        inSlideshow.putExtra("title", slideshowTitle);
        inSlideshow.putExtra("position", postPosition);
        inSlideshow.putExtra("is_my_photos", isMy);

        Bundle bundle = new Bundle();
        // The image list travels serialized inside a nested bundle under "images", so
        // SlideshowDialogActivity must read it from the "bundle" extra.
        bundle.putSerializable("images", items);
        inSlideshow.putExtra("bundle", bundle);

        if (Build.VERSION.SDK_INT >= 21) {
            // The transition name is set from a resource and read back, so both activities share
            // the same name; sharedView must not be null on this path.
            ViewCompat.setTransitionName(sharedView, activity.getString(R.string.image_transition));
            // Start our shared element transition and the next Activity
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity,
                    sharedView,
                    ViewCompat.getTransitionName(sharedView));
            Bundle transitionBundle = options.toBundle();
            // A requestCode of -1 means no result is expected; any other value starts the activity
            // for a result with that code.
            if(requestCode == -1)
                activity.startActivity(inSlideshow, transitionBundle);
            else activity.startActivityForResult(inSlideshow, requestCode, transitionBundle);
        } else {
            if(requestCode == -1)
                activity.startActivity(inSlideshow);
            else activity.startActivityForResult(inSlideshow, requestCode);
        }
    }

    public static int[] toIntArray(ArrayList<Integer> list){
        int[] ret = new int[list.size()];
        Iterator<Integer> iterator = list.iterator();
        // The list is walked by iterator in step with the array index, so element order is
        // preserved.
        for(int i = 0;i < ret.length;i++)
        {
            ret[i] = iterator.next().intValue();
        }
        return ret;
    }

    /**
     * The skin's level (the colour saved with saveSkinColor) is preferred, then its order (the
     * skin's background colour); -1 means unset for each, and if both are -1 the background stays
     * unchanged.
     */
    public static void applyThemeBackground(View view) {
        // Without a view or a current skin the method does nothing and the background keeps its
        // current value.
        if (view == null) return;
        TabStyle skin = SkinManager.getInstance().getCurrentSkin();
        if (skin == null) return;
        final int savedColor = skin.getColor();
        if (savedColor != -1)
            view.setBackgroundColor(savedColor);
        else {
            final int skinColor = skin.getBackgroundColor();
            if (skinColor != -1)
                view.setBackgroundColor(skinColor);
        }
    }

    public static void applyRootStyle(View v) {
        // applyRootStyle and prepareLayout only apply the theme background and do nothing else.
        applyThemeBackground(v);
    }

    public static void prepareLayout(View v) {
        applyThemeBackground(v);
    }
}
