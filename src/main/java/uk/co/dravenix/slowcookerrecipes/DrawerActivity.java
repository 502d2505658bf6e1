/*
 * Base screen for activities with a navigation drawer on the start edge and a shared options menu.
 * A subclass must assign drawerLayout and then call setupDrawerToggle inside its own onCreate.
 * Both steps are needed because onPostCreate and onOptionsItemSelected use drawerToggle without a
 * null check. Opening or closing the drawer invalidates the options menu, which reruns
 * onPrepareOptionsMenu, where the premium flag hides the ad-removal entries.
 */
package uk.co.dravenix.slowcookerrecipes;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class DrawerActivity extends AppCompatActivity {

    protected ActionBarDrawerToggle drawerToggle;
    protected DrawerLayout drawerLayout;
    protected String activityTitle;
    protected NavigationView navigationView;
    /**
     * When true, onPrepareOptionsMenu drops the remove_ads item and its spacer from the menu.
     */
    protected boolean premium;
    // The store the app was installed from: 0 none, 1 Google Play, 2 Amazon.
    protected int storeType;
    protected int navigationIndex = 0;

    protected abstract void setupDrawer();

    protected void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilds the menu so onPrepareOptionsMenu runs again for the new drawer state.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.addDrawerListener(drawerToggle);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does the
        // activity handle back as usual.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Lets the toggle claim the home button press that opens and closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the drawerToggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (premium) {
            menu.removeItem(R.id.remove_ads);
            menu.removeItem(R.id.spacer_1);
        }

        // Always returns true so the menu is shown, with or without the premium removals.
        return true;
    }
}
