package ru.aldevo.util;

import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Small view animations. Where a Boolean "animate" is passed, false applies the end state at once.
 */
public class ViewAnimations {

    @SuppressWarnings("unchecked")
    public static final TypeEvaluator<Integer> ARGB_EVALUATOR = new ArgbEvaluator();

    private static final long FADE_DURATION = 300;

    // Shows the view, fading it in from transparent
    public static void fadeIn(View v, Boolean animate) {
        v.animate().cancel();
        v.setVisibility(View.VISIBLE);
        if (animate) {
            v.setAlpha(0f);
            v.animate().alpha(1f).setDuration(FADE_DURATION).setListener(null);
        } else {
            v.setAlpha(1f);
        }
    }

    // Fades the view out and then hides it
    public static void fadeOut(final View v, Boolean animate) {
        v.animate().cancel();
        if (animate) {
            v.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    v.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            v.setAlpha(0f);
            v.setVisibility(View.INVISIBLE);
        }
    }

    // A short beat of the view: it swells when "up" is true (e.g. liked), shrinks otherwise
    public static void pulse(final View v, Boolean up) {
        final float scale = up ? 1.3f : 0.8f;
        v.animate().cancel();
        v.animate().scaleX(scale).scaleY(scale).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                v.animate().scaleX(1f).scaleY(1f).setDuration(150);
            }
        });
    }

    // Highlights the view once: its background goes from fromColor to toColor and back
    public static void animateBackgroundColor(final View v, int fromColor, int toColor) {
        ValueAnimator animator = ValueAnimator.ofObject(ARGB_EVALUATOR, fromColor, toColor);
        animator.setDuration(750);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
