/*
 * Moves and resizes a circular avatar as the Toolbar it depends on slides vertically inside a
 * CoordinatorLayout. On each toolbar move, onDependentViewChanged first lets computeLayoutAnchors
 * cache the starting geometry. It then compares the toolbar's current Y with its starting Y. Once
 * that ratio drops below scaleRatio, the avatar shrinks toward minAvatarSize while its centre
 * slides toward startX. Above that ratio it keeps its full size, stays horizontally centred and
 * only follows the toolbar vertically.
 */
package ru.aldevo.images;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.aldevo.StyleableAttrs;
import ru.aldevo.aldevo.R;

public class AvatarImageBehavior extends CoordinatorLayout.Behavior<CircleImageView> {

    /**
     * Geometry is cached on first use, and each field treats 0 as not yet measured, so a value
     * that really is 0 is re-read on every call.
     */
    private int avatarSize;
    private int toolbarHalfHeight;
    private int toolbarY;
    private float toolbarStartY;
    private float scaleRatio;
    private int startX;
    private int centerX;
    private float minAvatarSize;

    private Context context;

    /**
     * Only minAvatarSize (attribute index 0) is kept from the styled attributes. With null attrs
     * it stays 0, and the avatar can then shrink all the way to size 0.
     */
    public AvatarImageBehavior(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.AvatarImageBehavior);
            ta.getDimension(1, 0);
            ta.getDimension(4, 0);
            ta.getDimension(3, 0);
            ta.getDimension(2, 0);
            minAvatarSize = ta.getDimension(0, 0);
            ta.recycle();
        }
        init();
        float standardPadding = context.getResources().getDimension(R.dimen.spacing_normal);
    }

    private void computeLayoutAnchors(CircleImageView avatar, View dependency) {
        if (toolbarY == 0) {
            toolbarY = (int) dependency.getY();
        }
        if (toolbarHalfHeight == 0) {
            toolbarHalfHeight = dependency.getHeight() / 2;
        }
        if (avatarSize == 0) {
            avatarSize = avatar.getHeight();
        }
        if (centerX == 0) {
            centerX = (int) (avatar.getX() + avatar.getWidth() / 2);
        }
        if (startX == 0) {
            int insetRight = context.getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_content_inset_material);
            // startX is the avatar's target centre X when fully shrunk: the material content inset
            // plus half the minimum size.
            startX = insetRight + (int) minAvatarSize / 2;
        }
        if (toolbarStartY == 0) {
            toolbarStartY = dependency.getY();
        }
        if (scaleRatio == 0) {
            // This is the fraction of the starting Y at which shrinking begins. Example: avatar
            // height 120, minAvatarSize 40, toolbarY 300 and toolbarHalfHeight 28 give 80 / (2 *
            // 272) ≈ 0.147, so shrinking starts once the toolbar's Y is below 14.7% of its start.
            scaleRatio = (avatar.getHeight() - minAvatarSize) / (2 * (toolbarY - toolbarHalfHeight));
        }
    }

    private void init() {
        initDimensions();
    }

    private void initDimensions() {
        context.getResources().getDimension(R.dimen.image_width);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, CircleImageView child, View dependency) {
        // Only Toolbar dependencies cause onDependentViewChanged to run.
        return dependency instanceof Toolbar;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, CircleImageView child, View dependency) {
        computeLayoutAnchors(child, dependency);
        int toolbarYpos = (int) toolbarStartY; //the position at which animations starts (toolbar is at the top)
        // This is 1 while the toolbar sits at its start position and falls toward 0 as it moves
        // up; for example, Y 150 from a start of 300 gives 0.5.
        float startingAnimationRatio = dependency.getY() / toolbarYpos;

        if (startingAnimationRatio < scaleRatio) { //start translation to center and be shrinked translation
            // ratio runs from 0 to 1 across the shrink zone. With scaleRatio 0.147 and
            // startingAnimationRatio 0.0735 it is 0.5, so the size is 120 - 80 * 0.5 = 80.
            float ratio = (scaleRatio - startingAnimationRatio) / scaleRatio;

            // The centre moves from centerX at ratio 0 to startX at ratio 1. Subtracting half the
            // height turns that centre into the left edge, which relies on the view being square.
            float diff = (centerX - startX)*ratio + child.getHeight() / 2;
            // Vertical position follows the toolbar's remaining travel, offset by half the current
            // height so that the centre is what moves.
            float yDiff = (toolbarY - toolbarHalfHeight)*(1-startingAnimationRatio) + child.getHeight() / 2;
            child.setX(centerX - diff);
            child.setY(toolbarY - yDiff);
            float sizeDiff = (avatarSize - minAvatarSize) * ratio;
            ViewGroup.MarginLayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            lp.width = (int) (avatarSize - sizeDiff);
            lp.height = (int) (avatarSize - sizeDiff);
            child.setLayoutParams(lp);
        } else {
            float yDiff = (toolbarY - toolbarHalfHeight)*(1-startingAnimationRatio) + avatarSize / 2;
            child.setX(centerX - child.getWidth() / 2);
            child.setY(toolbarY - yDiff);
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            // Outside the shrink zone the size is reset to the cached avatarSize, which undoes any
            // earlier shrink.
            lp.width = lp.height = avatarSize;
            child.setLayoutParams(lp);
        }
        // Returning true tells CoordinatorLayout that the child's position or size changed.
        return true;
    }
}
