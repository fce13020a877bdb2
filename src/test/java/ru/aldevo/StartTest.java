package ru.aldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.privacy.PrivacyContentActivity;
import ru.aldevo.testing.AppTest;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchAsksForPrivacyAndCreatesTheTables() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyContentActivity.class.getName(), next.getComponent().getClassName());
        BabyDatabase db = new BabyDatabase(main);
        db.open();
        Cursor c = db.db.rawQuery("select count(*) from sqlite_master where type='table' and name in ('posts','children','notes','rates')", null);
        c.moveToFirst();
        assertEquals(4, c.getInt(0));
        c.close();
    }

    @Test
    public void laterLaunchShowsTheMainScreen() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("is_privacy_accepted", true)
                .putBoolean("is_user_data_collection_accepted", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[] {R.id.ib1, R.id.ib4, R.id.ib12}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
    }
}
