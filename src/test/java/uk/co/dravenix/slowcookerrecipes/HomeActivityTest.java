/*
 * Robolectric tests of the home screen: the two-column recipe grid, drawer categories, the about
 * dialog, name search, the unlock dialog with its interstitial, premium mode, the bottom banner
 * and drawer back handling. Screens helpers read grid cells, names, lock icons and snackbars. The
 * RecipeRepository singleton and the static SlowCookerRecipes.adView are shared between the
 * activities a test builds, which is how changes made through the UI are checked.
 */
package uk.co.dravenix.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import uk.co.dravenix.slowcookerrecipes.recipes.Recipe;
import uk.co.dravenix.slowcookerrecipes.recipes.RecipeRepository;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startShowsEveryRecipeInTwoColumns() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        RecyclerView grid = home.findViewById(R.id.data_recycler_view);

        // All twelve recipes show in two columns. Chicken Noodle Soup shows its time and the
        // unlock icon, while Minestrone shows the lock.
        assertEquals(12, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View soup = Screens.cell(home, "Chicken Noodle Soup");
        assertEquals("6 hours",
                ((TextView) soup.findViewById(R.id.sub_title)).getText().toString());
        assertEquals(R.drawable.unlock, Screens.lockMark(soup));
        assertEquals(R.drawable.lock, Screens.lockMark(Screens.cell(home, "Minestrone")));
    }

    @Test
    public void drawerCategoriesChangeTheGrid() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < drawer.size(); i++) {
            offered.add(String.valueOf(drawer.getItem(i).getTitle()));
        }
        // String.valueOf turns an item with no title into "null", so the list also pins the
        // untitled entry's place between Favourites and About.
        assertEquals(Arrays.asList("All", "Soup", "Meat", "Dessert", "Beverage", "Favourites",
                "null", "About"), offered);

        // Each drawer choice replaces the grid with that category in repository order. Favourites
        // starts empty.
        Screens.choose(home, R.id.nav_meat);
        assertEquals(Arrays.asList("Beef Stew", "Pulled Pork", "Lamb Shanks"),
                Screens.gridNames(home));
        Screens.choose(home, R.id.nav_beverage);
        assertEquals(Arrays.asList("Mulled Wine", "Hot Chocolate", "Spiced Cider"),
                Screens.gridNames(home));
        Screens.choose(home, R.id.nav_favourite);
        assertTrue(Screens.gridNames(home).isEmpty());
    }

    @Test
    public void aboutShowsNameIconTextAndClose() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Screens.choose(home, R.id.nav_about);

        // Choosing About shows a dialog with the app name, the about text, a visible icon and a
        // Close button.
        MaterialDialog about = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(home.getString(R.string.app_name), about.getTitleView().getText().toString());
        assertEquals(home.getString(R.string.about_message),
                about.getContentView().getText().toString());
        assertEquals(View.VISIBLE, about.getIconView().getVisibility());
        assertEquals("Close", about.getActionButton(DialogAction.POSITIVE).getText().toString());
    }

    @Test
    public void searchFiltersTheCurrentCategoryByName() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The options menu is inflated into a MenuBuilder so the search action view exists.
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // Matching ignores case and stays within the current category. "cHoC" finds only Chocolate
        // Lava Cake among desserts, and an empty query restores the whole category.
        search.setQuery("SOUP", true);
        assertEquals(Arrays.asList("Chicken Noodle Soup", "Split Pea Soup"),
                Screens.gridNames(home));
        Screens.choose(home, R.id.nav_desert);
        search.setQuery("cHoC", true);
        assertEquals(Arrays.asList("Chocolate Lava Cake"), Screens.gridNames(home));
        search.setQuery("", false);
        assertEquals(Arrays.asList("Chocolate Lava Cake", "Apple Crumble", "Rice Pudding"),
                Screens.gridNames(home));
    }

    @Test
    public void unlockAsksAndYesUnlocksForGood() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // One-element array so the anonymous subclass can count calls to show.
        final int[] shown = {0};
        InterstitialAd advert = new InterstitialAd(home) {
            @Override
            public void show() {
                shown[0]++;
            }
        };
        // The ad is loaded and then put into the activity's interstitialAd field by reflection, so
        // the activity calls this counting show.
        advert.loadAd(new AdRequest.Builder().build());
        ReflectionHelpers.setField(home, "interstitialAd", advert);
        Screens.choose(home, R.id.nav_meat);

        // Pulled Pork is locked, so the unlock dialog opens. Its negative button dismisses it and
        // leaves the recipe locked.
        Screens.cell(home, "Pulled Pork").performClick();
        MaterialDialog unlock = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unlock Recipe", unlock.getTitleView().getText().toString());
        unlock.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(unlock.isShowing());
        assertFalse(meat().get(1).isUnlocked());

        // Yes on Lamb Shanks unlocks it in the repository, shows the interstitial once, announces
        // it and swaps the icon, without opening the recipe.
        Screens.cell(home, "Lamb Shanks").performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(meat().get(2).isUnlocked());
        assertEquals(1, shown[0]);
        assertEquals("Lamb Shanks Recipe unlocked",
                Screens.snackbar((ViewGroup) home.findViewById(R.id.activity_home)));
        assertEquals(R.drawable.unlock, Screens.lockMark(Screens.cell(home, "Lamb Shanks")));
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    /**
     * Reads category two straight from the singleton, so it sees the unlocks the activity made.
     */
    private static List<Recipe> meat() {
        return RecipeRepository.getInstance().getRecipesByCategory(Recipe.CATEGORY_TWO);
    }

    @Test
    public void premiumHasNoAdsLocksOrRemoveAds() {
        // commit writes the flag before the activity is built, so the activity starts in premium
        // mode.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_premium", true).commit();
        // Focus is granted because the banner attaches on focus gain. Here it must stay detached.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup()
                .windowFocusChanged(true).get();

        assertNull(SlowCookerRecipes.adView.getParent());
        View minestrone = Screens.cell(home, "Minestrone");
        assertEquals(View.INVISIBLE,
                minestrone.findViewById(R.id.lock_image_button).getVisibility());
        // A recipe locked for others opens the detail screen at once.
        minestrone.performClick();
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RecipeDetailActivity.class.getName(), opened.getComponent().getClassName());

        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        // In premium mode, preparing the menu removes remove_ads and the spacer, and the drawer's
        // spacer is hidden.
        home.onPrepareOptionsMenu(menu);
        assertNull(menu.findItem(R.id.remove_ads));
        assertNull(menu.findItem(R.id.spacer_1));
        assertFalse(((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.spacer_1).isVisible());
    }

    @Test
    public void bannerSlidesInAtTheBottomAndShrinksUnderASnackbar() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        CoordinatorLayout layout = home.findViewById(R.id.activity_home);
        AdView banner = SlowCookerRecipes.adView;

        // Focus gain attaches the banner to the coordinator with a slide-in TranslateAnimation.
        // Screens.frames runs it until the banner sits at the bottom at full height.
        home.onWindowFocusChanged(true);
        assertSame(layout, banner.getParent());
        assertTrue(banner.getAnimation() instanceof TranslateAnimation);
        Screens.frames(home);
        assertEquals(layout.getHeight(), banner.getBottom());
        assertEquals(1f, banner.getScaleY(), 0f);

        // A snackbar over the banner shrinks it to about zero height.
        Snackbar.make(layout, "Over the banner", Snackbar.LENGTH_LONG).show();
        Screens.frames(home);
        assertEquals(0f, banner.getScaleY(), 0.01f);
    }

    @Test
    public void drawerToggleOpensAndBackClosesItFirst() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);

        // The home button opens the drawer. The first back only closes it, and the second finishes
        // the activity.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Screens.frames(home);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.onBackPressed();
        Screens.frames(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
