/*
 * Hub screen of the diary: each gotoX method takes a View so the layout can bind it as a click
 * handler, and each opens one section activity through an explicit Intent. onCreate inflates
 * R.layout.diary, calls MyApp.showInterstitialAd, installs the toolbar as the action bar, and then
 * shows, hides or themes views according to AppHelper.getPayVariant(). The up arrow in the toolbar
 * finishes the activity.
 */
package ru.aldevo.diary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lib.locale.helper.LocaleWrapper;

import ru.aldevo.MyApp;
import ru.aldevo.aldevo.R;
import ru.aldevo.children.ChildrenActivity;
import ru.aldevo.util.AppHelper;

public class DiaryActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context this activity builds on passes through LocaleWrapper.wrap.
        // attachBaseContext runs before onCreate, so the wrapped context is in place before the
        // layout is inflated.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Opens ChildrenActivity. It is the only target here that comes from outside the diary
     * package.
     */
    public void gotoListAll(View view) {
        startActivity(new Intent(this, ChildrenActivity.class));
    }

    public void gotoDoctor(View view) {
        startActivity(new Intent(this, DiaryDoctorActivity.class));
    }

    public void gotoPhotos(View view) {
        startActivity(new Intent(this, DiaryPhotosActivity.class));
    }

    public void gotoNotes(View view) {
        startActivity(new Intent(this, DiaryNotesActivity.class));
    }

    public void gotoRates(View view) {
        startActivity(new Intent(this, DiaryRatesActivity.class));
    }

    public void gotoEvents(View view) {
        startActivity(new Intent(this, DiaryEventsGroupsActivity.class));
    }

    public void gotoTest(View view) {
        startActivity(new Intent(this, DiaryTestActivity.class));
    }

    public void gotoTeeth(View view) {
        startActivity(new Intent(this, DiaryTeethActivity.class));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow reports android.R.id.home. It closes this screen rather than
        // starting a parent activity, and every other item goes to the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.diary);

        MyApp.showInterstitialAd();


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        // The null check covers the case where no bar is available. When a bar exists, it shows
        // the up arrow that onOptionsItemSelected handles and hides the title.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        // For variant 1, ib5 and tv5 are hidden first, and the switch makes them visible again
        // only when AppHelper.language is "ru" or "uk". For any other value they stay INVISIBLE,
        // which keeps their space in the layout.
        if (AppHelper.getPayVariant() == 1) {

            findViewById(R.id.ib5).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv5).setVisibility(View.INVISIBLE);

            switch (AppHelper.language) {
                case "ru":
                case "uk":
                    findViewById(R.id.ib5).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv5).setVisibility(View.VISIBLE);
                    break;
            }
        }

        // This is a separate check, not an else. Variant 2 passes the root RelativeLayout to
        // AppHelper.applyThemeBackground, and any other variant leaves the background as inflated.
        if (AppHelper.getPayVariant() == 2) {

            RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlMain);
            AppHelper.applyThemeBackground(rl);
        }
    }

}
