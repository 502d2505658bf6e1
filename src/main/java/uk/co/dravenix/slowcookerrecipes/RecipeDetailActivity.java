/*
 * Shows one recipe passed as a Parcelable extra: image, title, time, calories, servings, method
 * and a list of ingredient rows built at runtime under a fixed header view. The floating button
 * toggles the favourite flag and saves it through RecipeRepository. Every exit path sets the
 * adapter position from the intent as the activity result, so HomeActivity can redraw that grid
 * cell. Back and Up both dismiss a visible snackbar first and only finish on the next press.
 */
package uk.co.dravenix.slowcookerrecipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.dravenix.slowcookerrecipes.recipes.Recipe;
import uk.co.dravenix.slowcookerrecipes.recipes.RecipeRepository;
import uk.co.dravenix.slowcookerrecipes.utilities.IdGenerator;

public class RecipeDetailActivity extends AppCompatActivity {

    private Recipe recipe;
    private FloatingActionButton favouriteButton;
    private int adapterPosition;
    private Snackbar snackbar;
    private boolean premium;

    /**
     * The three extra keys must match those read in onCreate. "extra_adapter_position" is also the
     * key HomeActivity reads from the result.
     */
    public static Intent newIntent(Context c, Recipe recipe, int adapterPosition, boolean premium) {
        Intent i = new Intent(c, RecipeDetailActivity.class);
        i.putExtra("extra_uri", recipe);
        i.putExtra("extra_adapter_position", adapterPosition);
        i.putExtra("extra_is_premium", premium);
        return i;
    }

    private void updateFavouriteIcon() {
        if (recipe.isFavourite()) {
            favouriteButton.setImageResource(R.drawable.fav_selected);
        } else {
            favouriteButton.setImageResource(R.drawable.fav_unselected);
        }
    }

    // Adds one icon and text row per ingredient, each placed below the previous row.
    private void addIngredientRow(RelativeLayout layout, View preView, int position) {
        // Calls itself once per ingredient, so the depth equals the list size. For three
        // ingredients it runs for positions 0, 1 and 2, and each row is placed below the previous
        // row's icon.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView iconImageView = new ImageView(RecipeDetailActivity.this);

        // RelativeLayout rules refer to views by id. generateViewId is only available from API 17,
        // so older devices use IdGenerator instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            iconImageView.setId(View.generateViewId());
        } else {
            iconImageView.setId(IdGenerator.nextId());
        }

        iconImageView.setImageResource(R.drawable.ic_action_name);

        // Even positions (0, 2, 4, ...) get the shaded background on both icon and text, which
        // gives alternating row stripes.
        if (position % 2 == 0) {
            iconImageView.setBackgroundColor(getResources().getColor(R.color.ingredient_bg_color));
        }

        lp1.addRule(RelativeLayout.BELOW, preView.getId());
        layout.addView(iconImageView, lp1);


        TextView textView = new TextView(RecipeDetailActivity.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setId(View.generateViewId());
        } else {
            textView.setId(IdGenerator.nextId());
        }

        textView.setText(recipe.getIngredients().get(position));
        textView.setGravity(Gravity.CENTER_VERTICAL);

        if (position % 2 == 0) {
            textView.setBackgroundColor(getResources().getColor(R.color.ingredient_bg_color));
        }

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        lp2.addRule(RelativeLayout.BELOW, preView.getId());
        lp2.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
        // Aligning top and bottom to the icon gives the text the icon's row height, and
        // CENTER_VERTICAL centres the text within it.
        lp2.addRule(RelativeLayout.ALIGN_BOTTOM, iconImageView.getId());
        lp2.addRule(RelativeLayout.ALIGN_TOP, iconImageView.getId());
        layout.addView(textView, lp2);

        // Stops after the last index. onCreate only makes the first call when the list is
        // non-empty, so get(position) stays in range.
        if (position < recipe.getIngredients().size()-1) {
            addIngredientRow(layout, iconImageView, position + 1);
        }
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("extra_adapter_position", adapterPosition);

        // When hosted inside a parent activity, the result must be set on the parent for it to
        // reach the caller.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, data);

        } else {
            getParent().setResult(Activity.RESULT_OK, data);
        }
    }


    @Override
    public void onBackPressed() {
        // The result is set before the snackbar check, so even a press that only dismisses the
        // snackbar has already recorded it.
        returnResult();
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        } else {
            SlowCookerRecipes.hideAd();
            // The button is hidden before the shared element return transition so it doesn't show
            // during the animation.
            favouriteButton.setVisibility(View.INVISIBLE);
            supportFinishAfterTransition();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_detail);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_recipe_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView imageView = (ImageView) findViewById(R.id.background_fill_cardview);
        favouriteButton = (FloatingActionButton) findViewById(R.id.fab);
        TextView timeTw = (TextView) findViewById(R.id.time_text_view);
        TextView calTw = (TextView) findViewById(R.id.calorie_text_view);
        TextView servesTw = (TextView) findViewById(R.id.serves_text_view);
        TextView methodTw = (TextView) findViewById(R.id.steps_text_view);

        setSupportActionBar(toolbar);
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                // The new state is saved to the repository at once, and the result is set here
                // too, so HomeActivity redraws the cell however the screen is left.
                recipe.setFavourite(!recipe.isFavourite());
                updateFavouriteIcon();
                RecipeRepository.getInstance().updateRecipe(recipe);

                Intent data = new Intent();
                data.putExtra("extra_adapter_position", adapterPosition);
                setResult(Activity.RESULT_OK, data);
                String message = (!recipe.isFavourite()) ? "Removed from favourites" : "Added to favourites";
                snackbar = Snackbar
                        .make(view, message, Snackbar.LENGTH_LONG).setAction("Action", null);
                snackbar.show();
            }
        });

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String time = null;
        String calories = null;
        String serving = null;
        String method = null;

        Bundle data = getIntent().getExtras();
        // With no extras, or a null recipe, the four texts stay null and the text views are set to
        // empty text.
        if (data != null) {
            recipe = data.getParcelable("extra_uri");
            adapterPosition = data.getInt("extra_adapter_position");
            premium = data.getBoolean("extra_is_premium");

            // The premium flag passed in decides whether an ad is shown here and hidden again on
            // Up.
            if (!premium) { SlowCookerRecipes.showAd(coordinatorLayout); }

            if (recipe != null) {
                imageView.setImageResource(recipe.getImageResId());
                setTitle(recipe.getName());

                time = recipe.getTime();
                calories = recipe.getCalories() + " Calories";
                serving = recipe.getServings() + " Servings";
                method = recipe.getMethod();

                updateFavouriteIcon();

                RelativeLayout layout = (RelativeLayout)findViewById(R.id.ingredient_holder_layout);
                View preView = findViewById(R.id.ingredient_text_view);

                if (recipe.getIngredients().size() > 0) {
                    addIngredientRow(layout, preView, 0);
                }
            }
        }


        timeTw.setText(time);
        calTw.setText(calories);
        servesTw.setText(serving);
        methodTw.setText(method);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean requestHandled;
        switch (item.getItemId()) {
            case android.R.id.home:
                returnResult();
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                } else {
                    // Unlike onBackPressed, this path only hides the ad when the user isn't
                    // premium.
                    if (!premium) { SlowCookerRecipes.hideAd(); }
                    favouriteButton.setVisibility(View.INVISIBLE);
                    supportFinishAfterTransition();
                }
                requestHandled = true;
                break;
            default:
                requestHandled = super.onOptionsItemSelected(item);

        }

        return requestHandled;
    }

}
