/*
 * Robolectric tests of the diary home screen and one of its sections. They cover which sections
 * the home buttons open, the section's toolbar, child spinner and avatar, the forced trip to the
 * children screen, interstitials for paid and unpaid users, and upgrading a version 1 database.
 * The tests change static state: AppHelper.language is changed, and MyApp's private interstitialAd
 * is replaced through reflection. resetStatics puts both back after each test. insert writes rows
 * straight into the local database, so each section finds its data already there when it is built.
 */
package ru.aldevo.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.ads.h_2;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import ru.aldevo.MyApp;
import ru.aldevo.aldevo.R;
import ru.aldevo.children.ChildrenActivity;
import ru.aldevo.model.DiaryNote;
import ru.aldevo.sync.PayedStatusFetcher;
import ru.aldevo.testing.AppTest;
import ru.aldevo.util.AppHelper;

public class DiaryHomeTest extends AppTest {
    /**
     * Captured when JUnit creates the test instance, before the test body runs, so resetStatics
     * restores the value each test started with.
     */
    private final String language = AppHelper.language;

    @After
    public void resetStatics() throws Exception {
        AppHelper.language = language;
        // interstitialAd is a private static field, reached by reflection. Setting it to null
        // drops the stub readyInterstitial installed.
        Field ad = MyApp.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        ad.set(null, null);
    }

    /**
     * Takes alternating column and value arguments and stores every value as String.valueOf, so
     * ("is_main", 1) writes "1". An odd count fails on the last key. The returned row id lets
     * later rows refer to the child.
     */
    private static long insert(String table, Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return db().insert(table, null, cv);
    }

    /**
     * A depth-first walk that skips Toolbars and any view not shown, children included, so the
     * INVISIBLE ib5 is skipped too. Each clickable view adds the class name of the activity its
     * click started, or null, in layout order.
     */
    private static void clickAll(View view, Activity activity, List<String> opened) {
        if (view instanceof Toolbar || !view.isShown()) {
            return;
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            opened.add(next == null ? null : next.getComponent().getClassName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickAll(((ViewGroup) view).getChildAt(i), activity, opened);
            }
        }
    }

    @Test
    public void eachButtonOfTheDiaryOpensItsSection() {
        // the vaccinations (doctor) section is offered only in Russian and Ukrainian
        DiaryActivity english = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        // With the default language the vaccinations button is INVISIBLE, so clickAll would skip
        // it.
        assertEquals(View.INVISIBLE, english.findViewById(R.id.ib5).getVisibility());

        AppHelper.language = "ru";
        DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        List<String> opened = new ArrayList<>();
        clickAll(diary.findViewById(R.id.rlMain), diary, opened);
        // Eight entries with no null: every clickable view shown in Russian started exactly one
        // activity, in this order.
        assertEquals(Arrays.asList(DiaryNotesActivity.class.getName(), DiaryPhotosActivity.class.getName(),
                DiaryRatesActivity.class.getName(), DiaryTeethActivity.class.getName(),
                DiaryDoctorActivity.class.getName(), DiaryEventsGroupsActivity.class.getName(),
                DiaryTestActivity.class.getName(), ChildrenActivity.class.getName()), opened);
    }

    @Test
    public void sectionGetsToolbarChildSpinnerAndMainPhotoAvatar() {
        long anna = insert("children", "name", "Anna", "birthday", "2023-03-05", "is_main", 1);
        long boris = insert("children", "name", "Boris", "birthday", "2024-01-10", "is_main", 0);
        insert("notes", "id_children", anna, "date", "2024-05-01 10:00", "description", "Anna's note");
        insert("notes", "id_children", boris, "date", "2024-05-02 10:00", "description", "Boris's note");
        // Gives Anna a main photo with a server id, which the avatar then shows.
        insert("photos", "id_children", anna, "id_server", 7, "is_main", 1);
        DiaryNotesActivity notes = Robolectric.buildActivity(DiaryNotesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ActionBar bar = notes.getSupportActionBar();
        assertNotNull(bar);
        // The DISPLAY_HOME_AS_UP bit is set, so the toolbar shows an up arrow.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        Spinner spinner = notes.findViewById(R.id.spinner);
        assertEquals(2, spinner.getCount());
        // Anna is selected first because her row has is_main = 1.
        assertEquals("Anna", spinner.getSelectedItem().toString());
        ListView list = notes.findViewById(R.id.list);
        assertEquals("Anna's note", ((DiaryNote) list.getAdapter().getItem(0)).description);
        ImageView avatar = notes.findViewById(R.id.circle_image);
        assertNull(avatar.getDrawable()); // Anna's main photo is loading

        // choosing Boris makes him the main child and the section shows his notes
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing Boris in the spinner moves is_main to his row in the database.
        assertEquals(String.valueOf(boris), query("select id from children where is_main = 1"));
        assertEquals("Boris's note", ((DiaryNote) list.getAdapter().getItem(0)).description);
        // Boris has no photo row, so the avatar falls back to the bl_icon_baby resource.
        assertEquals(R.drawable.bl_icon_baby, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // the avatar opens the photos
        avatar.performClick();
        ShadowActivity.IntentForResult photos = shadowOf(notes).getNextStartedActivityForResult();
        assertEquals(DiaryPhotosActivity.class.getName(), photos.intent.getComponent().getClassName());
        // The photos screen is opened for a result with request code 112.
        assertEquals(112, photos.requestCode);
    }

    @Test
    public void withNoChildTheSectionOpensChildrenFirstOnce() {
        db();
        DiaryNotesActivity notes = Robolectric.buildActivity(DiaryNotesActivity.class).setup().get();
        ShadowActivity.IntentForResult children = shadowOf(notes).getNextStartedActivityForResult();
        assertEquals(ChildrenActivity.class.getName(), children.intent.getComponent().getClassName());
        // With no child rows, the section opens the children screen for a result with request code
        // 111.
        assertEquals(111, children.requestCode);

        // the children screen returns with the new child, who fills the spinner; it doesn't open again
        insert("children", "name", "Anna", "birthday", "2023-03-05", "is_main", 1);
        shadowOf(notes).receiveResult(children.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // After the result arrives, no second children screen is started.
        assertNull(shadowOf(notes).getNextStartedActivityForResult());
        Spinner spinner = notes.findViewById(R.id.spinner);
        assertEquals("Anna", spinner.getSelectedItem().toString());
    }

    /** An interstitial that has loaded, as AdMob would have one ready; counts the times it is shown. */
    private static int[] readyInterstitial() throws Exception {
        // The anonymous h_2 subclass overrides b to return true and c to add one to shown[0]. An
        // array is used because the inner class can only capture effectively final locals.
        final int[] shown = {0};
        Field ad = MyApp.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        ad.set(null, new h_2(app()) {
            @Override
            public boolean b() {
                return true;
            }

            @Override
            public void c() {
                shown[0]++;
            }
        });
        return shown;
    }

    @Test
    public void theDiaryShowsNoInterstitialToAPaidUser() throws Exception {
        AppHelper.saveAccount(app(), "paid@example.com");
        server().setPayed("paid@example.com", true);
        // The paid flag is set on the server and fetched before the diary opens, so the diary
        // reads the fetched status.
        new PayedStatusFetcher().fetchPayedStatus(app());
        int[] shown = readyInterstitial();
        Robolectric.buildActivity(DiaryActivity.class).setup();
        // With the paid status fetched, c is never called.
        assertEquals(0, shown[0]);

        server().setPayed("paid@example.com", false);
        // The same stub stays installed. After the status is fetched again as unpaid, one diary
        // opening calls c once.
        new PayedStatusFetcher().fetchPayedStatus(app());
        Robolectric.buildActivity(DiaryActivity.class).setup();
        assertEquals(1, shown[0]);
    }

    @Test
    public void aVersion1DatabaseUpgradesToTheCurrentColumns() {
        // the tables of version 1, as the later steps find them
        File file = app().getDatabasePath("bldb");
        // The databases directory may not exist yet, and openOrCreateDatabase needs it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table posts(id integer primary key, name text,id_parent integer,tip integer,html text,favorite integer default 0,del integer default 0);");
        old.execSQL("create table images(name text,id_posts integer);");
        old.execSQL("create table config(last_post text);");
        old.execSQL("create table rates(id integer primary key autoincrement,data text,rost real,ves real,head real,body real,date_edit text,id_server integer,del integer default 0);");
        old.execSQL("create table photos(id integer primary key autoincrement,data text,path text,description text,date_edit text,id_server integer,del integer default 0);");
        old.execSQL("create table notes(id integer primary key autoincrement,date text default null,time text default null,description text,date_edit text,id_server integer,is_remind integer default 0,del integer default 0);");
        old.execSQL("create table norms(id integer primary key,month integer,rost real,ves real,lang text,date_edit text default null,del integer default 0);");
        // Marking the file as version 1 makes the next opening through db() run every upgrade step
        // from there.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = db();
        // Upgraded databases end at version 14.
        assertEquals(14, db.getVersion());
        // Each query names tables or columns that version 1 lacked, and rawQuery throws on a
        // missing one. Opening and closing each cursor is the whole check.
        for (String sql : new String[] {"select num, is_pro from posts", "select src, id_server from feedback",
                "select version, sex from norms", "select version from vaccinations", "select is_main, id_children from photos"}) {
            db.rawQuery(sql, null).close();
        }
        db.close();
    }
}
