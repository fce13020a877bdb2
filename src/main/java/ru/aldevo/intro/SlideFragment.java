/*
 * Builds one intro page by inflating the given layout. When the skin manager has a group for the
 * page id, it overlays a bitmap copy of each of that group's views, with a white ripple that
 * expands and fades behind it, inside the layout's rl_main frame at the source view's on-screen
 * position. Arguments flow from newInstance through the Bundle to onCreate, then to onCreateView.
 * Ripple animators are collected in animators as they start and cancelled in onDestroyView.
 */
package ru.aldevo.intro;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;

import ru.aldevo.aldevo.R;
import ru.aldevo.intro.slide.SlideGroup;
import ru.aldevo.intro.slide.SlideItem;
import ru.aldevo.skin.SkinManager;
import ru.aldevo.widget.RippleView;
import ru.aldevo.util.ViewAnimations;

public class SlideFragment extends Fragment {

    /**
     * Cubic Bézier with control points (0.4, 0) and (0.2, 1); being static, one instance is shared
     * by every ripple.
     */
    private static final TimeInterpolator interpolator = PathInterpolatorCompat.create(.4f, 0, .2f, 1);

    private int layoutId;
    private int introId;
    // The ripples of the current view, cancelled with it
    private final ArrayList<ValueAnimator> animators = new ArrayList<>();

    // Paints the view with the color of the nearest parent that has a color background
    // (transparent if none) and returns the view's own previous color.
    private int paintParentBackground(View view) {

        Drawable vBg = view.getBackground();
        int backgroundColor = 0x00000000;
        if (vBg instanceof ColorDrawable) {
            backgroundColor = ((ColorDrawable) vBg).getColor();
        }

        int parentColor = 0x00000000;

        ViewParent vp = view.getParent();
        // Walks up the parent chain. The walk ends at the first View parent with a ColorDrawable
        // background, or at a parent that is not a View or has no parent, which leaves the color
        // transparent.
        while (vp != null) {
            if (vp instanceof View) {
                Drawable bg = ((View) vp).getBackground();
                if (bg instanceof ColorDrawable) {
                    parentColor = ((ColorDrawable) bg).getColor();
                    break;
                }
                if (vp.getParent() != null) {
                    vp = vp.getParent();
                    continue;
                }
            }
            vp = null;
        }
        view.setBackgroundColor(parentColor);

        return backgroundColor;
    }

    /**
     * Arguments go into a Bundle so that a fragment the system recreates still gets the same
     * layout and page id; the keys must match those read in onCreate.
     */
    public static SlideFragment newInstance(int layoutResId, int introId) {

        SlideFragment sampleSlide = new SlideFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        args.putInt("introId", introId);

        sampleSlide.setArguments(args);
        return sampleSlide;
    }

    private void startRippleAnimation(RippleView rv) {
        // The radius grows from 0 to the view's own radius. The color holder gets only an end
        // value, so the animator reads the start color from the view and fades the fill to that
        // color with zero alpha.
        PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(RippleView.RADIUS, 0, rv.getRadius());
        PropertyValuesHolder pvhC = PropertyValuesHolder.ofObject(RippleView.FILL_COLOR, ViewAnimations.ARGB_EVALUATOR, ColorUtils.setAlphaComponent(rv.getFillColor(), 0));
        ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(rv, pvhR, pvhC);
        // Each ripple cycle lasts one second and repeats until onDestroyView cancels it.
        animator.setDuration(1000);
        animator.setInterpolator(interpolator);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        animators.add(animator);
    }

    private int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, so the height falls
        // back to 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey("layoutResId")) {
            layoutId = getArguments().getInt("layoutResId");
            introId = getArguments().getInt("introId");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        container.setBackgroundColor(getResources().getColor(R.color.transparent));

        View slideView = inflater.inflate(layoutId, container, false);

        SlideGroup sg = SkinManager.getInstance().findIntroItem(introId);

        if (sg != null) {
            FrameLayout rl = (FrameLayout) slideView.findViewById(R.id.rl_main);
            ArrayList<SlideItem> items = sg.getItems();
            for (int i=0; i < items.size(); i++) {
                SlideItem item = items.get(i);

                Rect frame = new Rect();
                Window window = getActivity().getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = getStatusBarHeight();
                // This offset is added to each overlay's top margin below: the content area's top
                // minus the status bar height.
                int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop() - statusBarHeight;

                int[] location = new int[2];
                View view = item.getView();

                if (view != null) {

                    ImageView iv = new ImageView(getActivity());
                    Bitmap bmp = item.getBitmap();
                    // A snapshot is taken once per item and cached on it, so a recreated page
                    // reuses the bitmap. If capture throws, the message is logged cut to 100
                    // characters and null is stored, so capture is tried again next time.
                    if (bmp == null) {
                        view.setDrawingCacheEnabled(true);
                        try {
                            bmp = Bitmap.createBitmap(view.getDrawingCache());
                        } catch (Exception e) {
                            Answers answers = Answers.getInstance();
                            CustomEvent event = new CustomEvent("MySlide");
                            String message = String.valueOf(e.getMessage());
                            event.putCustomAttribute("exception", message.substring(0, Math.min(message.length(), 100)));
                            answers.logCustom(event);
                        }
                        view.setDrawingCacheEnabled(false);
                        item.setBitmap(bmp);
                    }
                    iv.setImageBitmap(bmp);
                    iv.setScaleX(view.getScaleX());
                    iv.setScaleY(view.getScaleY());

                    // paintParentBackground sets the parent's color and returns the view's old
                    // one, which is set right back. The view ends with its previous color, or
                    // transparent if its background was not a plain color.
                    view.setBackgroundColor(paintParentBackground(view));

                    iv.setRotation(view.getRotation());
                    // setBackground exists only from API 16; older versions use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        iv.setBackground(null);
                    else
                        iv.setBackgroundDrawable(null);
                    view.getDrawingRect(frame);

                    view.getLocationOnScreen(location);

                    int iw = frame.width();
                    int ih = frame.height();

                    ViewGroup vg = (ViewGroup)view.getParent();
                    vg.getLocationOnScreen(location);

                    // frame starts as the view's local drawing rectangle, and offsetting it by the
                    // parent's screen position plus the view's x and y turns it into screen
                    // coordinates. For a 100×40 view with x 20 and y 30 in a parent at (0, 200),
                    // frame becomes left 20, top 230.
                    frame.offset(location[0] + (int) view.getX(), location[1] + (int) view.getY());

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iw, ih);
                    lp.leftMargin = 0 + frame.left;
                    lp.topMargin = 0 + frame.top + contentViewTop;

                    // The ripple square is three times the larger side and centred on the copy. In
                    // the 100×40 example maxSize is 300, so leftMargin is 20 − 150 + 50 = −80.
                    int maxSize = Math.max(iw, ih);

                    int rippleScale = 3;

                    maxSize = (int) (maxSize * (float) rippleScale);
                    FrameLayout.LayoutParams lpr = new FrameLayout.LayoutParams(maxSize, maxSize);
                    lpr.leftMargin = lp.leftMargin-(maxSize/2) + (iw / 2);
                    lpr.topMargin = lp.topMargin-(maxSize/2) + (ih / 2);

                    RippleView rv = new RippleView(getActivity());
                    rv.setFillColor(getResources().getColor(R.color.white));
                    rv.setRippleSize(iw);
                    rv.setCenterX(maxSize/2);
                    rv.setCenterY(maxSize/2);
                    startRippleAnimation(rv);

                    // The ripple is added before the copy, so FrameLayout draws the copy on top of
                    // it.
                    rl.addView(rv, lpr);

                    rl.addView(iv, lp);
                }
            }
        }

        return slideView;
    }

    @Override
    public void onDestroyView() {
        // The animators repeat forever, so they are cancelled here; clearing the list keeps the
        // next onCreateView from holding the old ones.
        for (ValueAnimator animator : animators) animator.cancel();
        animators.clear();
        super.onDestroyView();
    }

}
