package uk.co.dravenix.slowcookerrecipes.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class RecipeDatabaseHelper extends SQLiteAssetHelper {

    public RecipeDatabaseHelper(Context context) {
        // The database file is recipe.db at version 9. Keep this number and the one passed to
        // setForcedUpgrade() in step.
        super(context, "recipe.db", null, 9);
        setForcedUpgrade(9);
    }
}
