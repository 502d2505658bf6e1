/*
 * Shows a list of Recipe objects in a RecyclerView, one row per recipe with its image, name, time
 * and lock icon, and reports row taps to an OnRecipeClickListener. filter changes the list passed
 * in, clearing it and refilling it from RecipeRepository for currentCategory. currentCategory
 * starts at CATEGORY_ALL and changes only when setRecipes copies the repository's last requested
 * category.
 */
package uk.co.dravenix.slowcookerrecipes.recipes;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import uk.co.dravenix.slowcookerrecipes.R;
import uk.co.dravenix.slowcookerrecipes.utilities.DebugLog;

public class RecipeListAdapter extends RecyclerView.Adapter {

    private List<Recipe> recipes;
    private OnRecipeClickListener listener;
    private int currentCategory;
    /**
     * When true, every row's lock icon is made invisible.
     */
    private boolean lockHidden;

    public RecipeListAdapter(List<Recipe> recipes, OnRecipeClickListener listener, boolean lockHidden) {
        this.recipes = recipes;
        this.listener = listener;
        this.currentCategory = Recipe.CATEGORY_ALL;
        this.lockHidden = lockHidden;
    }

    public interface OnRecipeClickListener {
        void onRecipeClick(int position, SimpleDraweeView picture, Recipe recipe, View scrimView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.recipe_picture_simple_drawee_view) SimpleDraweeView bg;
        @BindView(R.id.recipe_name_textview) TextView title;
        @BindView(R.id.bottom_scrim_view) View mBottomScrimView;
        @BindView(R.id.sub_title) TextView mTimeTextView;
        @BindView(R.id.time_image_view) ImageView mTimeImageView;
        @BindView(R.id.lock_image_button) ImageView mLockImageView;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        void bindClickListener(final Recipe recipe, final OnRecipeClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read when the tap happens, so the position matches the
                    // current layout rather than the layout at bind time.
                    listener.onRecipeClick(getLayoutPosition(), bg, recipe, mBottomScrimView);
                }
            });
        }
    }

    /**
     * Matching is a case-insensitive substring test on the name, e.g. "Beef" becomes "beef" and
     * matches "Slow Beef Stew". An empty query puts the whole category back. The list must be
     * mutable because it is cleared in place, and query must not be null.
     */
    public void filter(String query) {
        this.recipes.clear();
        if (query.isEmpty()) {
            this.recipes.addAll(RecipeRepository.getInstance().getRecipesByCategory(currentCategory));
        } else {
            query = query.toLowerCase();
            for (Recipe recipe: RecipeRepository.getInstance().getRecipesByCategory(currentCategory)) {
                if (recipe.getName().toLowerCase().contains(query)) {
                    DebugLog.log("Recipe Name: " + recipe.getName());
                    this.recipes.add(recipe);
                }
            }
        }
        DebugLog.log("\n");
        this.notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the view after swapping
     * lists.
     */
    public void setRecipes(List<Recipe> recipes) {
        this.recipes = recipes;
        this.currentCategory = RecipeRepository.getInstance().getCategory();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipe_recycler_view, parent, false);
        ButterKnife.bind(this, view);
        return new ViewHolder(view);
    }

    /**
     * Fills a recycled holder from the recipe at position.
     */
    public void bindRecipe(ViewHolder holder, int position) {
        Recipe recipe = recipes.get(position);
        holder.bg.setImageURI(recipe.getImageUri());
        holder.title.setText(recipe.getName());
        holder.mTimeTextView.setText(recipe.getTime());
        if (lockHidden) {
            holder.mLockImageView.setVisibility(View.INVISIBLE);
        } else {
            // Unlocked recipes get the unlock drawable and all others the lock drawable.
            if (recipe.isUnlocked()) {
                holder.mLockImageView.setImageResource(R.drawable.unlock);
            } else {
                holder.mLockImageView.setImageResource(R.drawable.lock);
            }
        }
        // Rebound on every bind because a holder may be reused for a different recipe.
        holder.bindClickListener(recipe, listener);
    }

    @Override
    public int getItemCount() {
        return recipes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns this adapter's ViewHolder.
        bindRecipe((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
