/*
 * Application class that starts crash reporting and the image library, keeps the application
 * context in a static field, and owns one banner AdView shared across screens. onCreate must store
 * the context before calling initAd, since building the ad reads strings and creates the view
 * through that context. Screens move the same AdView in and out of their CoordinatorLayouts with
 * showAd and hideAd, so the single request made in initAd serves all of them.
 */
package uk.co.dravenix.slowcookerrecipes;

import android.app.Application;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import uk.co.dravenix.slowcookerrecipes.utilities.DebugLog;
import uk.co.dravenix.slowcookerrecipes.utilities.MoveAdView;

public class SlowCookerRecipes extends Application {

    private static Context context;
    /**
     * Created in onCreate and rebuilt by showAd if null; a View may have only one parent, so
     * showAd and hideAd detach it before any re-add.
     */
    static AdView adView;

    public static Context getContext() {
        return context;
    }

    public static void showAd(CoordinatorLayout layout) {

        if (adView == null)
            initAd();

        DebugLog.log("App.LoadAd");

        // remove adView from its previous container first
        if (adView.getParent() != null)
            ((ViewGroup) adView.getParent()).removeView(adView);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.animator.bottom_up);

        // add adView to new container
        layout.addView(adView);
        // Plays the bottom_up animation on each show, including when the ad only moves between
        // layouts.
        adView.startAnimation(animation);
        adView.setVisibility(View.VISIBLE);
    }

    public static void hideAd() {
        DebugLog.log("Hide Ad Called");

        // remove adView from its current container first
        if (adView.getParent() != null)
            ((ViewGroup) adView.getParent()).removeView(adView);

        // Hiding leaves the view detached and INVISIBLE; showAd sets it back to VISIBLE when it is
        // reattached.
        if (adView.getVisibility() == View.VISIBLE)
            adView.setVisibility(View.INVISIBLE);
    }

    private static void initAd() {

        String banner_ad_unit = SlowCookerRecipes.getContext().getString(R.string.ad_unit_id_banner);

        String note2Device = getContext().getString(R.string.note_2_test_device);
        String amazonFireDevice = getContext().getString(R.string.amazon_fire_test_device);
        String nexus10Device = getContext().getString(R.string.nexus_10);

        adView = new AdView(context);

        // SMART_BANNER sizes the ad to the screen width; the layout params below anchor it
        // bottom-centre and attach the MoveAdView behaviour.
        AdSize adSize = AdSize.SMART_BANNER;
        adView.setAdSize(adSize);

        adView.setAdUnitId(banner_ad_unit);

        CoordinatorLayout.LayoutParams params =
                new CoordinatorLayout.LayoutParams(
                        CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                        CoordinatorLayout.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.setBehavior(new MoveAdView());

        adView.setLayoutParams(params);


        // Create an adView request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(note2Device)
                .addTestDevice(amazonFireDevice)
                .addTestDevice(nexus10Device)
                .build();

        // The listed devices receive test ads instead of live ones for this request.
        adView.loadAd(adRequest);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        Fresco.initialize(this);
        SlowCookerRecipes.context = getApplicationContext();

        initAd();
    }
}
