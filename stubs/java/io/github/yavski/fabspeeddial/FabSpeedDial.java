// Stand-in for FabSpeedDial of io.github.yavski:fab-speed-dial, which no reachable registry
// serves: a floating action button that opens the menu given by app:fabMenu as labelled buttons
// above it. A tap on an item hands it to the listener and closes the buttons.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.view.SupportMenuInflater;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenu;

public class FabSpeedDial extends LinearLayout {
    public interface MenuListener {
        boolean onPrepareMenu(NavigationMenu navigationMenu);
        boolean onMenuItemSelected(MenuItem menuItem);
    }

    private final int menuRes;
    private MenuListener menuListener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FabSpeedDial);
        menuRes = a.getResourceId(R.styleable.FabSpeedDial_fabMenu, 0);
        a.recycle();

        setOrientation(VERTICAL);
        // Always END; the library reads its position from app:fabGravity.
        setGravity(Gravity.END);
        int margin = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(margin, margin, margin, margin);

        FloatingActionButton fab = new FloatingActionButton(context);
        // Fixed icon and tint; the library reads app:fabDrawable and app:fabDrawableTint instead.
        fab.setImageResource(android.R.drawable.ic_input_add);
        fab.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is the last child; any before it are the open menu's items.
                if (getChildCount() > 1)
                    closeMenu();
                else
                    openMenu();
            }
        });
        addView(fab);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    private void openMenu() {
        NavigationMenu menu = new NavigationMenu(getContext());
        new SupportMenuInflater(getContext()).inflate(menuRes, menu);
        if (menuListener == null || !menuListener.onPrepareMenu(menu))
            return;
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible())
                continue;
            // A plain text button; the library shows each item as a small action button with its
            // icon beside a title label.
            Button button = new Button(getContext());
            button.setText(item.getTitle());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuListener.onMenuItemSelected(item);
                    closeMenu();
                }
            });
            addView(button, getChildCount() - 1);
        }
    }

    private void closeMenu() {
        removeViews(0, getChildCount() - 1);
    }
}
