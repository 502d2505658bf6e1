/*
 * Connects a RecipeListAdapter.ViewHolder to the views of one inflated row: the constructor finds
 * six views by id and stores them in the holder's fields, and unbind sets those fields back to
 * null. Utils.findRequiredViewAsType throws if an id is missing or the view has the wrong type,
 * with the field name in the message.
 */
package uk.co.dravenix.slowcookerrecipes.recipes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import uk.co.dravenix.slowcookerrecipes.R;

public class RecipeListAdapter$ViewHolder_ViewBinding<T extends RecipeListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public RecipeListAdapter$ViewHolder_ViewBinding(T target, View view) {
    this.target = target;

    target.bg = Utils.findRequiredViewAsType(view, R.id.recipe_picture_simple_drawee_view, "field 'bg'", SimpleDraweeView.class);
    target.title = Utils.findRequiredViewAsType(view, R.id.recipe_name_textview, "field 'title'", TextView.class);
    target.mBottomScrimView = Utils.findRequiredView(view, R.id.bottom_scrim_view, "field 'mBottomScrimView'");
    target.mTimeTextView = Utils.findRequiredViewAsType(view, R.id.sub_title, "field 'mTimeTextView'", TextView.class);
    target.mTimeImageView = Utils.findRequiredViewAsType(view, R.id.time_image_view, "field 'mTimeImageView'", ImageView.class);
    target.mLockImageView = Utils.findRequiredViewAsType(view, R.id.lock_image_button, "field 'mLockImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    // A second unbind call finds target null and returns, so repeated calls do nothing; target is
    // cleared last.
    T target = this.target;
    if (target == null) {
      return;
    }
    target.bg = null;
    target.title = null;
    target.mBottomScrimView = null;
    target.mTimeTextView = null;
    target.mTimeImageView = null;
    target.mLockImageView = null;
    this.target = null;
  }
}
