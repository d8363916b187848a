package io.github.yavski.fabspeeddial;

import android.view.MenuItem;

import com.google.android.material.internal.NavigationMenu;

// SKELETON: issue 9 fills this in.
public class SimpleMenuListenerAdapter implements FabSpeedDial.MenuListener {
    @Override
    public boolean onPrepareMenu(NavigationMenu navigationMenu) { return true; }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) { return false; }
}
