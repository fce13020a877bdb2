/*
 * Runs a seven-page intro on the AppIntro library, each page a SlideFragment built from its own
 * layout and a numeric id from 1 to 7. Done and Skip both end the activity with RESULT_OK, so the
 * caller sees the same result either way.
 */
package ru.aldevo.intro;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.franmontiel.localechanger.LocaleChanger;

import com.github.paolorotolo.appintro.AppIntro;

import ru.aldevo.aldevo.R;

public class MyIntroActivity extends AppIntro {
    @Override
    protected void attachBaseContext(Context base) {
        // The context is wrapped before super receives it, so resources the activity loads are
        // read through the wrapped context.
        super.attachBaseContext(lib.locale.helper.LocaleWrapper.wrap(base));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.intro_layout_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The second argument is the id SlideFragment uses to look up its skin group, and the
        // order of these calls is the page order.
        addSlide(SlideFragment.newInstance(R.layout.intro_custom_layout1,1));
        addSlide(SlideFragment.newInstance(R.layout.intro_custom_layout2,2));
        addSlide(SlideFragment.newInstance(R.layout.intro_custom_layout3,3));
        addSlide(SlideFragment.newInstance(R.layout.intro_custom_layout4,4));
        addSlide(SlideFragment.newInstance(R.layout.intro_custom_layout5,5));
        addSlide(SlideFragment.newInstance(R.layout.intro_custom_layout6,6));
        addSlide(SlideFragment.newInstance(R.layout.intro_custom_layout7,7));

        // OPTIONAL METHODS
        // Override bar/separator color.
        setBarColor(Color.parseColor("#33b5e5"));
        showStatusBar(true);

        showSkipButton(true);
        setProgressButtonEnabled(true);

        setVibrate(false);
        setVibrateIntensity(30);

        setZoomAnimation();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // Do something when users tap on Done button.
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // Do something when users tap on Skip button.
        setResult(RESULT_OK);
        finish();
    }
}
