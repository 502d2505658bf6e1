/*
 * Shrinks an AdView while a snackbar covers it, inside a CoordinatorLayout. layoutDependsOn marks
 * every SnackbarLayout as a dependency, so CoordinatorLayout calls onDependentViewChanged as one
 * moves. That hands off to applyScale, which turns the furthest overlap into one scale for both
 * axes.
 */
package uk.co.dravenix.slowcookerrecipes.utilities;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.List;

public class MoveAdView extends CoordinatorLayout.Behavior {
    public MoveAdView() {
    }

    /**
     * CoordinatorLayout uses this constructor when the behavior is named in XML layout.
     */
    public MoveAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives zero or a negative number: the lowest translationY minus height among overlapping
     * snackbars, so a fully shown 100-pixel snackbar gives -100.
     */
    private float getDependencyOffset(CoordinatorLayout parent, AdView adView) {
        float minOffset = 0f;
        final List<View> dependencies = parent.getDependencies(adView);
        final int size = dependencies.size();

        for (int index = 0; index < size; index++) {
            final View view = dependencies.get(index);

            if ((view instanceof Snackbar.SnackbarLayout)
                    && parent.doViewsOverlap(adView, view)) {
                minOffset = Math.min(minOffset, ViewCompat.getTranslationY(view) - view.getHeight());
            }
        }

        return minOffset;
    }

    public boolean isSnackbarDependency(CoordinatorLayout parent, AdView adView, View dependency) {
        return (dependency instanceof Snackbar.SnackbarLayout);
    }

    /**
     * Scales the ad view down by the share of the snackbar that overlaps it.
     */
    public boolean applyScale(CoordinatorLayout parent, AdView adView, View snackbarLayout) {
        final float offset = getDependencyOffset(parent, adView);
        // With a 100-pixel snackbar, offset -100 gives scale 0 and offset -50 gives 0.5.
        final float percentageHidden = 1.0f - (-offset / snackbarLayout.getHeight());
        adView.setScaleX(percentageHidden);
        adView.setScaleY(percentageHidden);

        return false;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // The cast throws unless the behavior sits on an AdView.
        return isSnackbarDependency(parent, (AdView) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return applyScale(parent, (AdView) child, dependency);
    }
}
