/*
 * Tests two helpers: MoveAdView, the CoordinatorLayout behaviour that scales a bottom banner while
 * a snackbar covers it, and IdGenerator's wrapping counter. The ad test lays out a 320 by 480 px
 * parent by hand, with the stub AdView at the bottom and two 48 px snackbar layouts, then calls
 * the behaviour directly rather than waiting for the layout pass to call it.
 */
package uk.co.dravenix.slowcookerrecipes.utilities;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import uk.co.dravenix.slowcookerrecipes.R;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void adShrinksByTheShareOfAnOverlappingSnackbar() {
        ContextThemeWrapper context =
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        CoordinatorLayout parent = new CoordinatorLayout(context);
        AdView ad = new AdView(context);
        ad.setAdSize(AdSize.SMART_BANNER);
        MoveAdView behavior = new MoveAdView();
        parent.addView(ad, params(Gravity.BOTTOM, behavior));
        View below = new Snackbar.SnackbarLayout(context);
        View above = new Snackbar.SnackbarLayout(context);
        parent.addView(below, params(Gravity.BOTTOM, null));
        parent.addView(above, params(Gravity.TOP, null));
        parent.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 320, 480);

        // The 48 px snackbar is pushed down by 24 px, so half of it stays in view, and the test
        // expects the ad scaled to that share: 24 of 48 px gives 0.5.
        below.setTranslationY(below.getHeight() / 2f);
        behavior.onDependentViewChanged(parent, ad, below);
        assertEquals(0.5f, ad.getScaleY(), 0.01f);
        parent.removeView(below);
        parent.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        // The top snackbar does not cover a bottom ad, so the scale must go back to 1.
        behavior.onDependentViewChanged(parent, ad, above);
        assertEquals(1f, ad.getScaleY(), 0.01f);
    }

    private static CoordinatorLayout.LayoutParams params(int gravity,
                                                         CoordinatorLayout.Behavior behavior) {
        // Width fills the parent and height is 48 px; the snackbars get a null behaviour so only
        // the ad reacts.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 48);
        params.gravity = gravity;
        params.setBehavior(behavior);
        return params;
    }

    @Test
    public void idsWrapToOneAboveTheLargest() {
        // The private static field is read by its name, so renaming counter breaks this test.
        AtomicInteger counter = ReflectionHelpers.getStaticField(IdGenerator.class, "counter");
        // Starting two below the limit shows that nextId returns the counter before advancing it,
        // and that after 0x00FFFFFF it restarts at 1, never 0.
        counter.set(0x00FFFFFE);
        assertEquals(0x00FFFFFE, IdGenerator.nextId());
        assertEquals(0x00FFFFFF, IdGenerator.nextId());
        assertEquals(1, IdGenerator.nextId());
        assertEquals(2, IdGenerator.nextId());
    }
}
