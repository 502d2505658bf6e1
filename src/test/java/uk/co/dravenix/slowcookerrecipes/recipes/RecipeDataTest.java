/*
 * Checks recipe data at three points: a RecipeCursor turning database rows into Recipe objects, a
 * Recipe surviving a Parcel round trip, and the shared RecipeRepository filtering by category and
 * updating rows by primary key. The cursor test feeds an in-memory MatrixCursor whose eleven
 * columns are looked up by name, so a renamed column in RecipeCursor breaks it. The repository
 * test works on the singleton, marks one favourite and clears it again before it ends.
 */
package uk.co.dravenix.slowcookerrecipes.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dravenix.slowcookerrecipes.R;
import uk.co.dravenix.slowcookerrecipes.database.RecipeCursor;

@RunWith(RobolectricTestRunner.class)
public class RecipeDataTest {

    @Test
    public void cursorReadsJsonIngredientsAndNonZeroFlags() {
        MatrixCursor rows = new MatrixCursor(new String[]{"name", "image", "ingredients", "time",
                "calories", "servings", "method", "unlocked", "favourite", "category", "pkey"});
        // The ingredients here are a JSON array with an empty slot between onion and salt, and the
        // test expects a list of just onion; unlocked 2 reads as true and favourite 0 as false.
        rows.addRow(new Object[]{"Stew", "beef_stew", "[\"onion\",,\"salt\"]", "8 hours", 400, 4,
                "Cook it", 2, 0, 2, 7});
        // Comma-separated text that is not JSON is expected to give an empty list rather than a
        // split one, and favourite 5 shows that any non-zero flag counts as true.
        rows.addRow(new Object[]{"Broth", "minestrone", "onion, salt", "6 hours", 90, 2,
                "Simmer", 0, 5, 1, 8});
        RecipeCursor cursor = new RecipeCursor(rows);

        cursor.moveToFirst();
        Recipe stew = cursor.getRecipe();
        assertEquals(Collections.singletonList("onion"), stew.getIngredients());
        assertTrue(stew.isUnlocked());
        assertFalse(stew.isFavourite());
        // The image column holds a drawable's name, which the recipe turns into that drawable's
        // resource id.
        assertEquals(R.drawable.beef_stew, stew.getImageResId());
        assertEquals(7, stew.getPrimaryKey());
        cursor.moveToNext();
        Recipe broth = cursor.getRecipe();
        assertTrue(broth.getIngredients().isEmpty());
        assertFalse(broth.isUnlocked());
        assertTrue(broth.isFavourite());
        cursor.close();
    }

    @Test
    public void parcelKeepsEveryFieldAndANullIngredientList() {
        Recipe recipe = new Recipe().setName("Stew").setImageName("beef_stew")
                .setIngredients(Arrays.asList("onion", "salt")).setTime("8 hours")
                .setCalories(400).setServings(4).setMethod("Cook it").setUnlocked(true)
                .setFavourite(true).setCategory(2).setPrimaryKey(7);
        Recipe copy = parcelled(recipe);
        assertEquals(Arrays.asList("onion", "salt"), copy.getIngredients());
        assertEquals(Arrays.asList("Stew", "beef_stew", "8 hours", "Cook it", recipe.getImageUri()),
                Arrays.asList(copy.getName(), copy.getImageName(), copy.getTime(),
                        copy.getMethod(), copy.getImageUri()));
        assertEquals(Arrays.asList(400, 4, 2, 7, R.drawable.beef_stew),
                Arrays.asList(copy.getCalories(), copy.getServings(), copy.getCategory(),
                        copy.getPrimaryKey(), copy.getImageResId()));
        assertTrue(copy.isUnlocked() && copy.isFavourite());

        // A null ingredient list must come back null rather than empty, so the parcel form has to
        // keep null apart from an empty list.
        assertNull(parcelled(recipe.setIngredients(null)).getIngredients());
    }

    private static Recipe parcelled(Recipe recipe) {
        Parcel parcel = Parcel.obtain();
        recipe.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end of the data, so without rewinding to 0
        // the CREATOR would read nothing back.
        parcel.setDataPosition(0);
        return Recipe.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void repositoryQueriesCategoriesAndFavouritesAndUpdatesByKey() {
        RecipeRepository repository = RecipeRepository.getInstance();
        List<Recipe> drinks = repository.getRecipesByCategory(Recipe.CATEGORY_FOUR);
        assertEquals(3, drinks.size());
        for (Recipe drink : drinks) {
            assertEquals(Recipe.CATEGORY_FOUR, drink.getCategory());
        }
        // A category query also records that category, which getCategory then returns.
        assertEquals(Recipe.CATEGORY_FOUR, repository.getCategory());

        // The third drink is expected to be Spiced Cider, so this step depends on the repository's
        // order within a category.
        Recipe cider = drinks.get(2).setFavourite(true);
        repository.updateRecipe(cider);
        assertEquals(Collections.singletonList("Spiced Cider"),
                names(repository.getRecipesByCategory(Recipe.CATEGORY_FAVOURITES)));
        // Clearing the flag must empty the favourites again, so an update writes false as well as
        // true.
        repository.updateRecipe(cider.setFavourite(false));
        assertTrue(repository.getRecipesByCategory(Recipe.CATEGORY_FAVOURITES).isEmpty());

        List<String> before = names(repository.getRecipesByCategory(Recipe.CATEGORY_ALL));
        // No recipe has key 999, so this update must change no row: the full list of names stays
        // the same and Ghost never appears.
        repository.updateRecipe(cider.setName("Ghost").setPrimaryKey(999));
        assertEquals(before, names(repository.getRecipesByCategory(Recipe.CATEGORY_ALL)));
    }

    private static List<String> names(List<Recipe> recipes) {
        List<String> names = new ArrayList<>();
        for (Recipe recipe : recipes) {
            names.add(recipe.getName());
        }
        return names;
    }
}
