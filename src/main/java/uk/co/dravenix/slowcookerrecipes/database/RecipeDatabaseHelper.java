package uk.co.dravenix.slowcookerrecipes.database;

import android.content.Context;

public class RecipeDatabaseHelper extends com.b.a.a_2 {

    public RecipeDatabaseHelper(Context context) {
        // The database file is recipe.db at version 9. Keep this number and the one passed to a()
        // in step.
        super(context, "recipe.db", null, 9);
        a(9);
    }
}
