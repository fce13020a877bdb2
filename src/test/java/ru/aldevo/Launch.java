package ru.aldevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import ru.aldevo.testing.AppTest;

/**
 * Not a test (the name doesn't end in Test, so the test run skips it): the app's start under
 * Robolectric, for a person to see. The stand-in server runs; the consents are given beforehand
 * (as after the first run), so the launcher's Intent opens the main screen, whose shown texts
 * and buttons are printed and which is drawn to target/screenshots/main.png (1080x1920).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch extends AppTest {

    @Test
    public void mainScreen() throws Exception {
        System.out.println("stand-in server: " + server().getBaseUrl());
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("is_privacy_accepted", true)
                .putBoolean("is_user_data_collection_accepted", true).commit();
        // the Intent the launcher sends: ACTION_MAIN, CATEGORY_LAUNCHER, the manifest's activity
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().visible().get();
        for (int i = 0; i < 30; i++) { // the start-up sync runs a few seconds
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getName() + ":");
        print(screen);

        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/main.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageButton) {
            CharSequence label = view.getContentDescription();
            System.out.println("  ImageButton: " + (label != null ? label : view.getResources().getResourceEntryName(view.getId())));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
