/*
 * Runs the recipe grid screen: it loads every recipe from RecipeRepository into a two-column
 * RecipeListAdapter, swaps the list when a drawer category is picked, and filters it from the
 * search box. The premium flag is read from default SharedPreferences before the drawer and
 * adapter are built. When the flag is false it also sets up billing by installer store and an
 * interstitial ad. A locked recipe is unlocked in place after the user agrees to see an ad; other
 * taps open RecipeDetailActivity with request code 1. The adapter position returned from that
 * screen drives a targeted refresh when focus comes back.
 */
package uk.co.dravenix.slowcookerrecipes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import uk.co.dravenix.slowcookerrecipes.billing.IabHelper;
import uk.co.dravenix.slowcookerrecipes.billing.IabResult;
import uk.co.dravenix.slowcookerrecipes.billing.Inventory;
import uk.co.dravenix.slowcookerrecipes.billing.Purchase;
import uk.co.dravenix.slowcookerrecipes.recipes.Recipe;
import uk.co.dravenix.slowcookerrecipes.recipes.RecipeListAdapter;
import uk.co.dravenix.slowcookerrecipes.recipes.RecipeRepository;
import uk.co.dravenix.slowcookerrecipes.utilities.DebugLog;

public class HomeActivity extends DrawerActivity
        implements RecipeListAdapter.OnRecipeClickListener {

    private RecyclerView recyclerView;

    private int ingredientPosition = 0;
    private RecipeListAdapter adapter;
    private MaterialDialog dialog;
    private IabHelper billingHelper;
    private InterstitialAd interstitialAd;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Only a successful query changes anything: owning "remove_ads" stores premium and recreates
     * the activity, and not owning it stores false. A failed query leaves the current flag as it
     * is. The loop stops after one pass, because after recreate onCreate reads true and skips
     * billing setup.
     */
    final IabHelper.QueryInventoryListener inventoryListener = new IabHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isFailure()) {
                // handle error
                DebugLog.log("IAB Query Error: " + result);
            } else {
                if (inv.hasPurchase("remove_ads")) {
                    premium = true; setPremium(true);
                } else {
                    premium = false; setPremium(false);
                }
            }
        }
    };

    /**
     * Request code 2 routes the purchase result here through onActivityResult. A successful
     * purchase goes through setPremium(true), which saves the flag and recreates the screen
     * without ads.
     */
    final IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                // handle error
                String errorMsg = getString(R.string.google_iap_purchase_error_toast);
                Snackbar.make(coordinatorLayout, errorMsg, Snackbar.LENGTH_LONG)
                        .setAction("View Recipe", null).show();
            } else {
                premium = true; setPremium(true);
            }
        }
    };

    /**
     * Flips the case of ASCII letters byte by byte: 65..90 gain 32 and 97..122 lose 32, so 'A'
     * (65) becomes 'a' (97) and 'q' (113) becomes 'Q' (81). Digits, '+', '/' and any byte outside
     * those ranges pass through unchanged. Applying it twice gives back the input.
     */
    private String swapLetterCase(String s) {
        byte[] b = s.getBytes();
        for (int i = 0; i < b.length; i++) {
            if (b[i] >= 65 && b[i] <= 90) {
                b[i] = (byte) (b[i] - 65 + 97);
            } else if (b[i] >= 97 && b[i] <= 122) {
                b[i] = (byte) (b[i] - 97 + 65);
            }
        }
        return new String(b);
    }

    /**
     * Must run before loadInterstitialAd or onRecipeClick use interstitialAd, because both
     * dereference it.
     */
    private void initInterstitialAd() {
        String interstitialAdUnitId = getString(R.string.ad_unit_id_interstitial);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Starts a new load right after each close, so an ad may be ready for the next
                // unlock.
                loadInterstitialAd();
                DebugLog.log("Interstitial Ad Closed.");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                DebugLog.log("Interstitial Ad Failed to Load. Error Code: " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                DebugLog.log("Interstitial Ad Left Ap.");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                DebugLog.log("Interstitial Ad Loaded.");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                DebugLog.log("Interstitial Ad Opened.");
            }
        });
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        String testDeviceId = getString(R.string.note_2_test_device);
        String amazonTestDeviceId = getString(R.string.amazon_fire_test_device);
        // Skips the request while an ad is already loaded or still loading, so repeated calls
        // don't start overlapping requests.
        if(!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(testDeviceId)
                    .addTestDevice(amazonTestDeviceId)
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    private boolean isPremium() {
        // Falls back to false when the key was never written, so a fresh install starts
        // non-premium.
        return getPreferences().getBoolean("pref_premium", false);
    }

    /**
     * Returns 1 or 2 for the two known installer package names and 0 otherwise. That includes a
     * null installer, because equals is called on the constant.
     */
    private int getInstallerStore() {
        String installer = getPackageManager().getInstallerPackageName(getPackageName());

        if ("com.android.vending".equals(installer)) {
            return  1;
        } else if ("com.amazon.venezia".equals(installer)) {
            return 2;
        } else {
            return 0;
        }
    }

    private void initAmazonBilling() {
        // Amazon in-app billing is not implemented.
    }

    private void initGooglePlayBilling() {
        // Kept case-flipped and restored by swapLetterCase before it is given to IabHelper.
        String encoded = "miibiJanbGKQHKIg9W0baqefaaocaq8amiibcGkcaqeaMet2zhI9hdpWngQjY5tZ51KEsMplEbkx9i9rtyg2uFBjU0VVS4aQJki8cvqRyKtonpio5DKV/s+gVV0N42gyNh7ifPdp0cdaura7tX0piy8xo77w+6vzJPCCiS4S/P8mIxdfNYW7quongSaIdTP9FkLdVlFL4nM8rb4Er7MhnrlNFP3UVvGxcHAIkVpUMsRCdF9ectytzU7YQQbx8XLGvO9k2A5sI/2WrfYhwdI6h03fh29ndM+cazKhQfjnldQVXhXqVXZ7IIVBKv1bpcn6vlrXj+Pcq6LkYC9ohxn0vWojeNJp9nL0w6WeIKdgIWkYvwMd6fTvM/nfIgpeQMKu/qidaqab";
        String base64EncodedPublicKey = swapLetterCase(encoded);
        DebugLog.log("coded string: " + base64EncodedPublicKey);


        billingHelper = new IabHelper(this, base64EncodedPublicKey);
        // Setup finishes asynchronously. On failure storeType falls to 0, so "remove ads" shows
        // the unavailable message and onDestroy skips disposing the helper. On success the
        // inventory query result reaches inventoryListener.
        billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    storeType = 0;
                } else {
                    try {
                        billingHelper.queryInventoryAsync(inventoryListener);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        storeType = 0;
                    }
                }
            }
        });
    }


    @Override
    protected void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        activityTitle = getTitle().toString();

        // Associate a navigation item listener with the drawer
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Reads premium, so onCreate must set it before calling this method.
        if (navigationView != null) {
            navigationView.setItemTextColor(ColorStateList.valueOf(Color.WHITE));
            navigationView.setItemIconTintList(ColorStateList.valueOf(Color.WHITE));

            if (premium) {
                navigationView.getMenu().findItem(R.id.spacer_1).setVisible(false);
            }

            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Stays false for the about item and any unmatched id, so those taps don't
                    // leave a checked item in the drawer.
                    boolean selectedItem = false;

                    // close drawer when item is tapped
                    drawerLayout.closeDrawer(GravityCompat.START);

                    int itemId = menuItem.getItemId();

                    // Each category item replaces the adapter's list with that category from the
                    // repository. The about item only shows a dialog and leaves the list
                    // unchanged.
                    if (itemId == R.id.nav_all) {
                        adapter.setRecipes(RecipeRepository.getInstance()
                                .getRecipesByCategory(Recipe.CATEGORY_ALL));
                        selectedItem = true;
                    } else if (itemId == R.id.nav_soup) {
                        adapter.setRecipes(RecipeRepository.getInstance()
                                .getRecipesByCategory(Recipe.CATEGORY_ONE));
                        selectedItem = true;
                    } else if (itemId == R.id.nav_meat) {
                        adapter.setRecipes(RecipeRepository.getInstance()
                                .getRecipesByCategory(Recipe.CATEGORY_TWO));
                        selectedItem = true;
                    } else if (itemId == R.id.nav_desert) {
                        adapter.setRecipes(RecipeRepository.getInstance()
                                .getRecipesByCategory(Recipe.CATEGORY_THREE));
                        selectedItem = true;
                    } else if (itemId == R.id.nav_beverage) {
                        adapter.setRecipes(RecipeRepository.getInstance()
                                .getRecipesByCategory(Recipe.CATEGORY_FOUR));
                        selectedItem = true;
                    } else if (itemId == R.id.nav_favourite) {
                        adapter.setRecipes(RecipeRepository.getInstance()
                                .getRecipesByCategory(Recipe.CATEGORY_FAVOURITES));
                        selectedItem = true;
                    } else if (itemId == R.id.nav_about) {
                        new MaterialDialog.Builder(HomeActivity.this)
                                .title(R.string.app_name)
                                .iconRes(R.mipmap.ic_launcher)
                                .content(R.string.about_message)
                                .positiveText(R.string.close)
                                .show();
                    }
                    // Runs for every tap, including about, and refreshes the whole grid.
                    adapter.notifyDataSetChanged();

                    return selectedItem;
                }
            });
        }
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setupDrawerToggle();
    }


    public void setCheckedMenuItem(int position) {
        // Any exception is logged and swallowed, for example an index past the menu's size.
        try {
            navigationView.getMenu().getItem(position).setChecked(true);
        } catch (Exception e) {
            DebugLog.log("Unable to set menu position. Exception: " + e.getMessage());
        }
    }

    @Override
    public void onRecipeClick(final int position, SimpleDraweeView view,
                              final Recipe recipe, View scrimView) {
        // Built before the lock check but only used on the else branch, where the tapped image and
        // scrim become shared transition elements.
        Intent intent = RecipeDetailActivity.newIntent(HomeActivity.this, recipe, position, premium);
        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                Pair.create((View)view, "transition_background"),
                Pair.create(scrimView, "transition_bottom_scrim"));

        // A locked recipe shows only when the user is premium. Otherwise the user is asked to
        // watch an ad, and the detail screen is not opened in that case.
        if (!recipe.isUnlocked() && !premium) {

            dialog = new MaterialDialog.Builder(HomeActivity.this)
                    .title("Unlock Recipe")
                    .content("View an advert to unlock this recipe?")
                    .positiveColorRes(R.color.colorPrimary)
                    .positiveText("Yes")
                    .negativeText("No")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            // The unlock is saved through the repository and the cell is redrawn
                            // before the ad is shown. The recipe stays unlocked even when no ad
                            // has loaded yet and nothing is shown. The user must tap again to open
                            // it.
                            recipe.setUnlocked(true);
                            RecipeRepository.getInstance().updateRecipe(recipe);
                            adapter.notifyItemChanged(position);
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                            String message = recipe.getName() + " Recipe unlocked";
                            Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                                    .setAction("View Recipe", null).show();
                        }
                    })
                    .show();
        } else {
            // Request code 1 must match the case in onActivityResult that reads the returned
            // adapter position.
            ActivityCompat.startActivityForResult(HomeActivity.this,
                    intent, 1, activityOptions.toBundle());
        }
    }

    public void setPremium(boolean premium) {
        // Saved with apply before recreate, so the new instance's isPremium() reads the updated
        // value. Passing false only stores it and doesn't rebuild the screen.
        getPreferences().edit().putBoolean("pref_premium", premium).apply();
        this.premium = premium;
        if (premium) { recreate(); }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("++ onActivityResult ++");
        DebugLog.log("requestCode: " + requestCode);
        DebugLog.log("resultCode: " + resultCode);
        if (data != null) {
            DebugLog.log("data: " + data.toString());
        } else {
            DebugLog.log("data: " + "null");
        }

        switch(requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    DebugLog.log("saving ingredient position");
                    // Defaults to 0 when the extra is absent. onWindowFocusChanged treats 0 as
                    // "refresh everything".
                    ingredientPosition = data.getIntExtra("extra_adapter_position", 0);
                }
                break;
            case 2:
                // Code 2 is the request code given to launchPurchaseFlow, so the helper can finish
                // the purchase and call purchaseListener.
                billingHelper.handleActivityResult(requestCode, resultCode, data);
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Read before setupDrawer and before the adapter is created, because both depend on it.
        premium = isPremium();
        setupDrawer();

        ButterKnife.bind(this);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_home);
        recyclerView = (RecyclerView) findViewById(R.id.data_recycler_view);

        if (premium) {
            // Sets the bottom padding equal to the top padding when premium. The other sides keep
            // their current values.
            recyclerView.setPadding(recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(),
                    recyclerView.getPaddingTop());
        }
        recyclerView.setHasFixedSize(true);

        GridLayoutManager glm = new GridLayoutManager(HomeActivity.this, 2);
        recyclerView.setLayoutManager(glm);

        List<Recipe> recipes = RecipeRepository.getInstance()
                .getRecipesByCategory(Recipe.CATEGORY_ALL);
        adapter = new RecipeListAdapter(recipes, this, premium);
        recyclerView.setAdapter(adapter);

        // Checks the first drawer item only on a fresh start, not after a configuration change.
        if (savedInstanceState == null) {
            setCheckedMenuItem(0);
        }

        // Premium users get no billing setup and no interstitial ad. In that case billingHelper
        // and interstitialAd stay null.
        if (!premium) {
            storeType = getInstallerStore();
            switch (storeType) {
                case 1:
                    initGooglePlayBilling();
                    break;
                case 2:
                    initAmazonBilling();
                    break;
                default:
                    break;
            }
            initInterstitialAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            // Both typing and submitting filter the adapter, so results update on every keystroke.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    adapter.filter(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    adapter.filter(query);
                    return true;
                }
            });
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing unlock dialog so it doesn't outlive the activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (storeType == 1) {
            try {
                // flagEndAsync is called before dispose to clear any pending async operation on
                // the helper. Failures are logged and don't stop teardown.
                billingHelper.flagEndAsync();
                billingHelper.dispose();

            } catch (Exception e) {
                Crashlytics.logException(e);
                DebugLog.log("Error disposing Google IAP Helper" + e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.remove_ads:
                // Store 2 has no purchase flow, so the tap does nothing but is still reported as
                // handled.
                if(storeType == 2 ) {
                    // No purchase flow for the Amazon store.
                } else if (storeType == 1) {
                    try {
                        // Clears any async operation still marked as running, which otherwise
                        // could block launching a new purchase flow.
                        billingHelper.flagEndAsync();
                        billingHelper.launchPurchaseFlow(this, "remove_ads",
                                2, purchaseListener);
                        Answers.getInstance().logStartCheckout(new StartCheckoutEvent());
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        String errorMsg = getString(R.string.in_app_purchasing_unavailable_try_again);
                        Snackbar.make(coordinatorLayout, errorMsg, Snackbar.LENGTH_LONG)
                                .setAction("View Recipe", null).show();
                    }
                } else {
                    String errorMsg = getString(R.string.in_app_purchasing_unavailable);
                    Snackbar.make(coordinatorLayout, errorMsg, Snackbar.LENGTH_LONG)
                            .setAction("View Recipe", null).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!premium) { SlowCookerRecipes.showAd(coordinatorLayout); }

            DebugLog.log("last ingredient position: " + ingredientPosition);
            // Only the cell the detail screen reported is redrawn, for example after toggling a
            // favourite. Position 0 can't be told apart from "no result", so it refreshes the
            // whole grid. The value is never reset, so later focus gains redraw the same cell
            // again.
            if (ingredientPosition != 0) {
                adapter.notifyItemChanged(ingredientPosition);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
