package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.material.internal.NavigationMenu;

// SKELETON: issue 9 fills this in.
public class FabSpeedDial extends LinearLayout {
    public interface MenuListener {
        boolean onPrepareMenu(NavigationMenu navigationMenu);
        boolean onMenuItemSelected(MenuItem menuItem);
    }

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuListener(MenuListener menuListener) {
    }
}
