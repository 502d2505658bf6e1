/*
 * Cursor wrapper that turns the current row of a recipe query into a Recipe object, reading each
 * field by column name. The caller must move the cursor to a row before calling getRecipe.
 */
package uk.co.dravenix.slowcookerrecipes.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.dravenix.slowcookerrecipes.recipes.Recipe;
import uk.co.dravenix.slowcookerrecipes.utilities.DebugLog;

public class RecipeCursor extends CursorWrapper {

    public RecipeCursor(Cursor cursor) {
        super(cursor);
    }

    public Recipe getRecipe() {

        String name = getString(getColumnIndex("name"));
        String image = getString(getColumnIndex("image"));

        // Ingredients are stored as JSON array text; for example, ["2 onions","1 carrot"] gives a
        // two-item list. If parsing fails, the error is logged and the recipe keeps whatever was
        // read before the failure. That list is empty when the text itself is not a JSON array.
        List<String> ingredients = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(getString(getColumnIndex("ingredients")));

            for (int i = 0; i < jsonArray.length(); i++) {
                ingredients.add(jsonArray.getString(i));
            }
        } catch (JSONException exception) {
            DebugLog.log("Error getting ingredients from db: " + exception.getMessage());
        }

        String time = getString(getColumnIndex("time"));
        int calories = getInt(getColumnIndex("calories"));
        int servings = getInt(getColumnIndex("servings"));
        String method = getString(getColumnIndex("method"));
        // The flag columns hold integers, and any non-zero value reads as true, so 0 is false
        // while 1 or 2 are true.
        int unlocked = getInt(getColumnIndex("unlocked"));
        int favourite = getInt(getColumnIndex("favourite"));
        int category = getInt(getColumnIndex("category"));

        int pkey = getInt(getColumnIndex("pkey"));

        Recipe recipe = new Recipe();
        recipe.setName(name)
                .setImageName(image)
                .setIngredients(ingredients)
                .setTime(time)
                .setCalories(calories)
                .setServings(servings)
                .setMethod(method)
                .setUnlocked(unlocked == 0 ? false : true)
                .setFavourite(favourite == 0 ? false : true)
                .setCategory(category)
                .setPrimaryKey(pkey);

        return recipe;
    }
}
