/*
 * CoordinatorLayout behavior that keeps a view moving with the AppBarLayout. CoordinatorLayout
 * calls layoutDependsOn to find any AppBarLayout sibling, then onDependentViewChanged each time
 * that app bar moves.
 */
package telvoria.com.app.Views.MaterialSearchView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import telvoria.com.app.R;

public class Behavior extends CoordinatorLayout.Behavior<View> {

    private int toolbarHeight;

    /**
     * This constructor form is the one CoordinatorLayout uses when the behavior is named in a
     * layout's layout_behavior attribute.
     */
    public Behavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbarHeight = getToolbarHeight(context);
    }

    /**
     * Reads the theme's actionBarSize in pixels, or 0 if the theme doesn't define it; the
     * TypedArray must be recycled after use.
     */
    public int getToolbarHeight(Context context) {
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.actionBarSize});
        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        return toolbarHeight;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            // Copies the app bar's vertical position: when it scrolls up 56 px to y = -56, the
            // child is shifted up 56 px too.
            child.setTranslationY(dependency.getY());
        }
        // Returning true reports the child as changed on every call.
        return true;
    }

}
