/*
 * Holds one recipe's text, numbers, flags and image reference, built by chaining setters that each
 * return the same object. setImageName also turns the image name into a drawable resource id in
 * the app's package and then into a Uri for image loading, so it needs
 * SlowCookerRecipes.getContext to be ready. Recipes move between Android components as
 * Parcelables: writeToParcel and the Parcel constructor must handle the fields in exactly the same
 * order, and CREATOR is how the platform rebuilds them.
 */
package uk.co.dravenix.slowcookerrecipes.recipes;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import uk.co.dravenix.slowcookerrecipes.SlowCookerRecipes;

public class Recipe implements Parcelable {

    /**
     * RecipeRepository.getRecipesByCategory gives CATEGORY_ALL and CATEGORY_FAVOURITES special
     * handling, while any other value is matched against the category column.
     */
    public static int CATEGORY_ALL = 0;
    public static int CATEGORY_ONE = 1;
    public static int CATEGORY_TWO = 2;
    public static int CATEGORY_THREE = 3;
    public static int CATEGORY_FOUR = 4;
    public static int CATEGORY_FAVOURITES = 5;

    private String name;
    private String imageName;
    private String time;
    private String method;

    private List<String> ingredients;

    private int calories;
    private int servings;
    private int category;
    private int primaryKey;
    private int imageResId;

    private Uri imageUri;

    private boolean favourite;
    private boolean unlocked;

    /**
     * Starts with an empty list so getIngredients is not null until setIngredients replaces it.
     */
    public Recipe() {
        this.ingredients = new ArrayList<>();
    }

    /**
     * Reads fields in the order writeToParcel writes them, so a change to one must be made in the
     * other too or every later field is misread. A leading 0x01 byte means a list follows; any
     * other byte leaves ingredients null.
     */
    protected Recipe(Parcel in) {
        name = in.readString();
        imageName = in.readString();
        imageResId = in.readInt();
        imageUri = (Uri) in.readValue(Uri.class.getClassLoader());
        if (in.readByte() == 0x01) {
            ingredients = new ArrayList<>();
            in.readList(ingredients, String.class.getClassLoader());
        } else {
            ingredients = null;
        }
        time = in.readString();
        calories = in.readInt();
        servings = in.readInt();
        method = in.readString();
        // Booleans travel as single bytes, and any nonzero byte reads as true.
        unlocked = in.readByte() != 0x00;
        favourite = in.readByte() != 0x00;
        category = in.readInt();
        primaryKey = in.readInt();
    }

    public Recipe setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
        return this;
    }

    public Recipe setCategory(int category) {
        this.category = category;
        return this;
    }

    public Recipe setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
        return this;
    }

    public Recipe setCalories(int calories) {
        this.calories = calories;
        return this;
    }

    public Recipe setServings(int servings) {
        this.servings = servings;
        return this;
    }

    public Recipe setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Keeps imageName, imageResId and imageUri in step, which is why there are no separate setters
     * for the id or the Uri.
     */
    public Recipe setImageName(String imageName) {
        this.imageName = imageName;
        // getIdentifier looks the name up as a drawable in this app's package and returns 0 if no
        // drawable has that name.
        this.imageResId = SlowCookerRecipes.getContext().getResources().getIdentifier(imageName, "drawable", SlowCookerRecipes.getContext().getPackageName());
        // Fresco's request builder turns the resource id into the source Uri that
        // RecipeListAdapter passes to SimpleDraweeView.setImageURI.
        imageUri = ImageRequestBuilder.newBuilderWithResourceId(imageResId).build().getSourceUri();
        return this;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through this recipe.
     */
    public Recipe setIngredients(List<String> ingredients) {
        this.ingredients = ingredients;
        return this;
    }

    public Recipe setMethod(String method) {
        this.method = method;
        return this;
    }

    public Recipe setTime(String time) {
        this.time = time;
        return this;
    }

    public Recipe setFavourite(boolean favourite) {
        this.favourite = favourite;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public String getMethod() {
        return this.method;
    }

    public String getTime() {
        return this.time;
    }

    public List<String> getIngredients() {
        return this.ingredients;
    }

    public int getServings() {
        return this.servings;
    }

    public int getCalories() {
        return this.calories;
    }

    public String getImageName() {
        return this.imageName;
    }

    public boolean isFavourite() {
        return this.favourite;
    }

    public int getCategory() {
        return this.category;
    }

    public boolean isUnlocked() {
        return this.unlocked;
    }

    public int getPrimaryKey() {
        return this.primaryKey;
    }

    public int getImageResId() {return this.imageResId;}

    public Uri getImageUri() {return this.imageUri;}

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format read back by the Parcel constructor; a null ingredient
     * list is written as a single 0x00 byte with no list after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(imageName);
        dest.writeInt(imageResId);
        dest.writeValue(imageUri);
        if (ingredients == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(ingredients);
        }
        dest.writeString(time);
        dest.writeInt(calories);
        dest.writeInt(servings);
        dest.writeString(method);
        dest.writeByte((byte) (unlocked ? 0x01 : 0x00));
        dest.writeByte((byte) (favourite ? 0x01 : 0x00));
        dest.writeInt(category);
        dest.writeInt(primaryKey);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Recipe> CREATOR = new Parcelable.Creator<Recipe>() {
        @Override
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        @Override
        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };
}
