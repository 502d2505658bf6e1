/*
 * Robolectric tests of the recipe detail screen. open clicks a home grid cell and builds the
 * detail activity from the intent it sent, and returnTo sends the detail's result back to home and
 * reads the grid position it carried. The favourite button writes to the shared RecipeRepository,
 * so a separately built HomeActivity sees the change.
 */
package uk.co.dravenix.slowcookerrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import uk.co.dravenix.slowcookerrecipes.recipes.Recipe;
import uk.co.dravenix.slowcookerrecipes.recipes.RecipeRepository;

@RunWith(RobolectricTestRunner.class)
public class RecipeDetailActivityTest {

    @Test
    public void openShowsTheRecipeAndUpOrBackReturnsItsPosition() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Records each position the grid adapter reports changed. After returning and regaining
        // focus, exactly position 3 must have been refreshed.
        final List<Integer> refreshed = new ArrayList<>();
        ((RecyclerView) home.findViewById(R.id.data_recycler_view)).getAdapter()
                .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeChanged(int positionStart, int itemCount) {
                        refreshed.add(positionStart);
                    }
                });

        // Beef Stew shows its time, calories, servings, steps and image.
        RecipeDetailActivity detail = open(home, "Beef Stew");
        assertEquals("Beef Stew", detail.getTitle().toString());
        assertEquals("8 hours", text(detail, R.id.time_text_view));
        assertEquals("480 Calories", text(detail, R.id.calorie_text_view));
        assertEquals("6 Servings", text(detail, R.id.serves_text_view));
        assertTrue(text(detail, R.id.steps_text_view).startsWith("Toss the beef in the flour"));
        assertEquals(R.drawable.beef_stew, shadowOf(((ImageView) detail.findViewById(
                R.id.background_fill_cardview)).getDrawable()).getCreatedFromResId());
        ViewGroup rows = detail.findViewById(R.id.ingredient_holder_layout);
        // The ingredient holder has 13 children. The first ingredient is child 2 and the sixth is
        // child 12.
        assertEquals(1 + 2 * 6, rows.getChildCount());
        assertEquals("1kg stewing beef, cubed", ((TextView) rows.getChildAt(2)).getText());
        assertEquals("1 tbsp tomato puree", ((TextView) rows.getChildAt(12)).getText());
        // While the detail screen is open, the banner lives in its layout. After returning it is
        // detached.
        assertSame(detail.findViewById(R.id.activity_recipe_detail),
                SlowCookerRecipes.adView.getParent());

        detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Up finishes the detail and returns Beef Stew's grid position, 3.
        assertEquals(3, returnTo(home, detail));
        assertNull(SlowCookerRecipes.adView.getParent());
        home.onWindowFocusChanged(true);
        assertEquals(Collections.singletonList(3), refreshed);

        // Back returns Chicken Noodle Soup's position, 0.
        detail = open(home, "Chicken Noodle Soup");
        detail.onBackPressed();
        assertEquals(0, returnTo(home, detail));
    }

    /**
     * Clicks the named cell, checks it was started for a result under request code 1, and builds
     * the detail from that intent.
     */
    private static RecipeDetailActivity open(HomeActivity home, String name) {
        Screens.cell(home, name).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1, opened.requestCode);
        return Robolectric.buildActivity(RecipeDetailActivity.class, opened.intent).setup().get();
    }

    /**
     * Requires the detail to be finishing with RESULT_OK, delivers its result intent to home, and
     * returns extra_adapter_position, or -1 when it is missing.
     */
    private static int returnTo(HomeActivity home, RecipeDetailActivity detail) {
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        shadowOf(home).receiveResult(new Intent(home, RecipeDetailActivity.class),
                Activity.RESULT_OK, result);
        return result.getIntExtra("extra_adapter_position", -1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void favouriteButtonTogglesAndSavesTheMark() {
        // The first dessert, started at position 6 with false, shows the unselected favourite
        // icon.
        Recipe cake = RecipeRepository.getInstance()
                .getRecipesByCategory(Recipe.CATEGORY_THREE).get(0);
        RecipeDetailActivity detail = Robolectric.buildActivity(RecipeDetailActivity.class,
                RecipeDetailActivity.newIntent(RuntimeEnvironment.getApplication(), cake, 6,
                        false)).setup().get();
        FloatingActionButton favourite = detail.findViewById(R.id.fab);
        ViewGroup layout = detail.findViewById(R.id.activity_recipe_detail);
        assertEquals(R.drawable.fav_unselected,
                shadowOf(favourite.getDrawable()).getCreatedFromResId());

        favourite.performClick();
        assertEquals(R.drawable.fav_selected,
                shadowOf(favourite.getDrawable()).getCreatedFromResId());
        assertEquals("Added to favourites", Screens.snackbar(layout));
        // A newly built home screen's favourites list shows the cake, so the mark is kept in the
        // repository.
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_favourite, 0);
        assertEquals(Arrays.asList("Chocolate Lava Cake"), Screens.gridNames(home));

        // A second click clears the mark, leaving the favourites category empty.
        favourite.performClick();
        assertEquals(R.drawable.fav_unselected,
                shadowOf(favourite.getDrawable()).getCreatedFromResId());
        assertEquals("Removed from favourites", Screens.snackbar(layout));
        assertTrue(RecipeRepository.getInstance()
                .getRecipesByCategory(Recipe.CATEGORY_FAVOURITES).isEmpty());
    }
}
