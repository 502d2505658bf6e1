/*
 * The single shared access point to the "recipe" table of the app's SQLite database. It opens a
 * writable database once, when the class loads, reads rows into Recipe lists through RecipeCursor,
 * and writes a recipe back by its pkey column. It also remembers the last category asked for:
 * getRecipesByCategory records it and RecipeListAdapter.setRecipes reads it back through
 * getCategory. Favourites are found by reading every row and keeping the flagged ones, not by a
 * WHERE clause.
 */
package uk.co.dravenix.slowcookerrecipes.recipes;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import uk.co.dravenix.slowcookerrecipes.SlowCookerRecipes;
import uk.co.dravenix.slowcookerrecipes.database.RecipeCursor;
import uk.co.dravenix.slowcookerrecipes.database.RecipeDatabaseHelper;
import uk.co.dravenix.slowcookerrecipes.utilities.DebugLog;

public class RecipeRepository {

    private SQLiteDatabase database;
    /**
     * Created eagerly when the class loads, so SlowCookerRecipes.getContext must already return a
     * context by the first use of this class.
     */
    private static RecipeRepository instance = new RecipeRepository();
    private int category = Recipe.CATEGORY_ALL;

    private RecipeRepository() {
        Context context = SlowCookerRecipes.getContext();
        // If opening the database fails, the exception is thrown on here, at its cause.
        try {
            RecipeDatabaseHelper helper = new RecipeDatabaseHelper(context);
            this.database = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            throw e;
        }
    }

    /**
     * Null whereClause and whereArgs select every row; the caller owns the returned cursor and
     * must close it.
     */
    @SuppressWarnings("resource")
    @SuppressLint("Recycle")
    private RecipeCursor queryRecipes(String whereClause, String[] whereArgs) {
        Cursor cursor = database.query(
                "recipe",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null);
        return new RecipeCursor(cursor);
    }

    public static RecipeRepository getInstance() {
        return instance;
    }

    private ContentValues toContentValues(Recipe recipe) {
        ContentValues values = new ContentValues();
        values.put("name", recipe.getName());
        values.put("image", recipe.getImageName());
        // Ingredients are stored as one JSON array string, e.g. a list of "2 onions" and "1
        // carrot" becomes ["2 onions","1 carrot"].
        values.put("ingredients", new JSONArray(recipe.getIngredients()).toString());
        values.put("time", recipe.getTime());
        values.put("calories", recipe.getCalories());
        values.put("servings", recipe.getServings());
        values.put("method", recipe.getMethod());
        // Booleans are stored as 1 or 0.
        values.put("unlocked", recipe.isUnlocked() ? 1 : 0);
        values.put("favourite", recipe.isFavourite() ? 1 : 0);
        values.put("category", recipe.getCategory());
        values.put("pkey", recipe.getPrimaryKey());
        return values;
    }

    /**
     * Reads all rows and keeps those whose favourite flag is set, building the Recipe a second
     * time for each match it adds.
     */
    private List<Recipe> getFavourites() {
        DebugLog.log("Getting Favourites");
        List<Recipe> recipes = new ArrayList<>();
        RecipeCursor cursor = queryRecipes(null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getRecipe().isFavourite()) {
                DebugLog.log("Favourite Recipe found");
                recipes.add(cursor.getRecipe());
            }
            cursor.moveToNext();
        }
        cursor.close();
        DebugLog.log("Leaving Get Recipes. recipe size: " + recipes.size());
        return recipes;
    }

    public List<Recipe> getRecipesByCategory(int category) {
        // The category is recorded before the query, so asking for favourites also sets it to
        // CATEGORY_FAVOURITES.
        setCategory(category);
        if (category == Recipe.CATEGORY_FAVOURITES) {
            return getFavourites();
        } else {
            List<Recipe> recipes = new ArrayList<>();
            RecipeCursor cursor;
            if (category == Recipe.CATEGORY_ALL) {
                cursor = queryRecipes(null, null);
            } else {
                // The category goes in as a bound string argument, e.g. 3 becomes "3".
                cursor = queryRecipes("category = ?", new String[]{Integer.toString(category)});
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                recipes.add(cursor.getRecipe());
                cursor.moveToNext();
            }
            cursor.close();
            return recipes;
        }
    }

    /**
     * Matches the row by pkey and overwrites every column, pkey included, with the recipe's
     * values; if no row has that key nothing changes and the returned row count is ignored.
     */
    public void updateRecipe(Recipe recipe) {
        int primaryKey = recipe.getPrimaryKey();
        ContentValues values = toContentValues(recipe);
        database.update("recipe",
                values,
                "pkey = ? ",
                new String[]{Integer.toString(primaryKey)});
    }

    public int getCategory() {
        return this.category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
