/*
 * Small working replacement for AppIntro (com.github.paolorotolo.appintro.AppIntro), with the
 * members MyIntroActivity uses: a ViewPager of the added slide fragments with Skip, Next and Done
 * buttons on a bottom bar (layout from getLayoutId(): ids view_pager, indicator_container, bottom,
 * skip, next, done), page dots, optional vibration on the buttons and a zoom page transition.
 */
package com.github.paolorotolo.appintro;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import ru.aldevo.aldevo.R;

/**
 * Runs the intro as a ViewPager over the slide list. updateButtons refreshes the Skip, Next and
 * Done visibility and the page dots on each page change, each addSlide and each button setting.
 * addSlide needs onCreate to have run first, since it uses the adapter. With no slides, index 0 >=
 * -1 counts as the last page, so Done shows instead of Next. Unlike the library, which draws its
 * dots with an indicator view of images, this writes filled and hollow circle characters into a
 * plain TextView.
 */
public abstract class AppIntro extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private FragmentPagerAdapter adapter;
    private View skipButton, nextButton, doneButton;
    private TextView indicator;
    private boolean skipButtonEnabled = true;
    private boolean progressButtonEnabled = true;
    private boolean vibrate = false;
    private int vibrateIntensity = 20;
    private int currentPosition = 0;

    protected int getLayoutId() {
        return R.layout.intro_layout_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(getLayoutId());

        pager = (ViewPager) findViewById(R.id.view_pager);
        skipButton = findViewById(R.id.skip);
        nextButton = findViewById(R.id.next);
        doneButton = findViewById(R.id.done);
        indicator = new TextView(this);
        indicator.setTextColor(0xFFFFFFFF);
        ((ViewGroup) findViewById(R.id.indicator_container)).addView(indicator);

        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment oldFragment = currentPosition < slides.size() ? slides.get(currentPosition) : null;
                currentPosition = position;
                updateButtons();
                onSlideChanged(oldFragment, slides.get(position));
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonFeedback();
                onSkipPressed(currentSlide());
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonFeedback();
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonFeedback();
                onDonePressed(currentSlide());
            }
        });
        updateButtons();
    }

    public void addSlide(@NonNull Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    public void setBarColor(int color) {
        findViewById(R.id.bottom).setBackgroundColor(color);
    }

    public void showStatusBar(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showSkipButton(boolean show) {
        skipButtonEnabled = show;
        updateButtons();
    }

    public void setProgressButtonEnabled(boolean enabled) {
        progressButtonEnabled = enabled;
        updateButtons();
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    // Length of the button vibration in ms
    public void setVibrateIntensity(int intensity) {
        this.vibrateIntensity = intensity;
    }

    // Pages shrink and fade as they slide out
    public void setZoomAnimation() {
        pager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                if (position < -1 || position > 1) {
                    page.setAlpha(0f);
                    return;
                }
                float scale = Math.max(0.85f, 1 - Math.abs(position));
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
            }
        });
    }

    // Called when Done is pressed on the last slide
    public void onDonePressed(Fragment currentFragment) {
    }

    // Called when Skip is pressed
    public void onSkipPressed(Fragment currentFragment) {
    }

    // Called when another slide comes into view
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    private void updateButtons() {
        if (pager == null) {
            return;
        }
        boolean last = pager.getCurrentItem() >= slides.size() - 1;
        skipButton.setVisibility(skipButtonEnabled && !last ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(progressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(progressButtonEnabled && last ? View.VISIBLE : View.GONE);

        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < slides.size(); i++) {
            dots.append(i == pager.getCurrentItem() ? "\u25CF" : "\u25CB");
            if (i < slides.size() - 1) {
                dots.append(' ');
            }
        }
        indicator.setText(dots);
    }

    private void buttonFeedback() {
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(vibrateIntensity);
            }
        }
    }
}
