package uk.co.dravenix.slowcookerrecipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** What the tests read off the screens, and how they install the app from a store. */
final class Screens {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a second go by, drawing the screen frame by frame as a device would. */
    static void frames(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(canvas);
        }
    }

    /** The recipe names that the grid shows, top to bottom. */
    static List<String> gridNames(HomeActivity home) {
        idle();
        RecyclerView grid = home.findViewById(R.id.data_recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.recipe_name_textview);
            names.add(name.getText().toString());
        }
        return names;
    }

    static void choose(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(item, 0);
    }

    /** The drawable that a grid cell's lock mark shows. */
    static int lockMark(View cell) {
        ImageView mark = cell.findViewById(R.id.lock_image_button);
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    static View cell(HomeActivity home, String name) {
        RecyclerView grid = home.findViewById(R.id.data_recycler_view);
        return grid.getChildAt(gridNames(home).indexOf(name));
    }

    /** The text of the snackbar shown in the layout, or null. */
    static String snackbar(ViewGroup layout) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View text = layout.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** Installs the app from Google Play; a billing service, when given, answers its intent. */
    static void installFromPlay(IBinder billing) {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(),
                "com.android.vending");
        if (billing != null) {
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                    .setPackage("com.android.vending");
            ResolveInfo info = new ResolveInfo();
            info.serviceInfo = new ServiceInfo();
            info.serviceInfo.packageName = "com.android.vending";
            info.serviceInfo.name = "BillingService";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", "BillingService"), billing);
        }
    }
}
