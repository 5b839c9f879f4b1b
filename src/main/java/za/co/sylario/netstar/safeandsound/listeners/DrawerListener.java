/*
 * Relays every DrawerLayout callback to the ActionBarDrawerToggle that MainActivity exposes
 * statically, so the toolbar's drawer indicator follows the drawer's slide, state, open and close.
 * Open and close also notify MainActivity's toolbar helper, after the toggle has been updated. The
 * toggle is fetched anew on each callback, so MainActivity must have created it before the drawer
 * raises any event.
 */
package za.co.sylario.netstar.safeandsound.listeners;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import za.co.sylario.netstar.safeandsound.MainActivity;

public class DrawerListener implements DrawerLayout.DrawerListener {
    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        ActionBarDrawerToggle mActionBarDrawerToggle = MainActivity.getActionBarDrawerToggle();
        mActionBarDrawerToggle.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        ActionBarDrawerToggle mActionBarDrawerToggle = MainActivity.getActionBarDrawerToggle();
        mActionBarDrawerToggle.onDrawerOpened(drawerView);
        MainActivity.getToolbarHelper().onDrawerOpened();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        ActionBarDrawerToggle mActionBarDrawerToggle = MainActivity.getActionBarDrawerToggle();
        mActionBarDrawerToggle.onDrawerStateChanged(newState);
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        ActionBarDrawerToggle mActionBarDrawerToggle = MainActivity.getActionBarDrawerToggle();
        mActionBarDrawerToggle.onDrawerClosed(drawerView);
        MainActivity.getToolbarHelper().onDrawerClosed();
    }
}
