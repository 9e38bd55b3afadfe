/*
 * setPaneMenuData rebuilds the bar from scratch each time. Items with an icon become ImageButtons
 * in menu order; the rest go into one PopupMenu behind an overflow button added last. Every click
 * is handed back to PaneMenu.onItemSelected. m_overflowMenuShowing follows the popup through show
 * and its dismiss listener, so isOverflowMenuShowing and closeOverflowMenu can act on it.
 */
package com.solvolio.commonlogos.reading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.resourcedisplay.PaneMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of a pane action bar: one button for each pane menu item with an icon, then an
 * overflow button whose popup lists the items without one.
 */
public class PaneActionBarContainer extends LinearLayout {
    /**
     * Null while the current menu has no overflow items.
     */
    private PopupMenu m_overflowMenu;
    private boolean m_overflowMenuShowing;

    public PaneActionBarContainer(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public PaneActionBarContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setPaneMenuData(final PaneMenu menu) {
        // The old popup is closed before its anchor button is removed, so it does not stay on
        // screen.
        closeOverflowMenu();
        removeAllViews();
        m_overflowMenu = null;

        final List<PaneMenu.PaneMenuItem> overflowItems = new ArrayList<>();
        for (final PaneMenu.PaneMenuItem item : menu.getItems()) {
            // 0 is never a valid Android resource id, so it marks an item without an icon.
            if (item.getIconResourceId() == 0) {
                overflowItems.add(item);
                continue;
            }
            ImageButton button = createButton(item.getIconResourceId(), item.getTitle(getContext()));
            // item is captured per loop pass, so each button selects its own item.
            button.setOnClickListener(v -> menu.onItemSelected(item));
            addView(button);
        }

        // No overflow button when every item has an icon.
        if (overflowItems.isEmpty()) {
            return;
        }

        ImageButton overflowButton = createButton(R.drawable.ic_pane_overflow, getContext().getText(R.string.pane_more_options));
        final PopupMenu overflowMenu = new PopupMenu(getContext(), overflowButton);
        for (int index = 0; index < overflowItems.size(); index++) {
            // The menu item id is the index into overflowItems, which the click listener uses to
            // find the item again. Example: items A (icon), B and C (no icon) give overflow ids 0
            // for B and 1 for C.
            overflowMenu.getMenu().add(Menu.NONE, index, index, overflowItems.get(index).getTitle(getContext()));
        }
        overflowMenu.setOnMenuItemClickListener((MenuItem menuItem) -> {
            menu.onItemSelected(overflowItems.get(menuItem.getItemId()));
            return true;
        });
        // Runs on any dismissal, including a choice or a touch outside, and resets the flag.
        overflowMenu.setOnDismissListener(popupMenu -> m_overflowMenuShowing = false);
        overflowButton.setOnClickListener(v -> {
            overflowMenu.show();
            m_overflowMenuShowing = true;
        });
        m_overflowMenu = overflowMenu;
        addView(overflowButton);
    }

    public boolean isOverflowMenuShowing() {
        return m_overflowMenuShowing;
    }

    public void closeOverflowMenu() {
        if (m_overflowMenu != null && m_overflowMenuShowing) {
            m_overflowMenu.dismiss();
        }
        // Cleared even when there is no popup, so the flag never outlives the menu it describes.
        m_overflowMenuShowing = false;
    }

    private ImageButton createButton(int iconResourceId, CharSequence description) {
        // Passing the borderless style as defStyleAttr gives the buttons the theme's borderless
        // background.
        ImageButton button = new ImageButton(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setImageResource(iconResourceId);
        button.setContentDescription(description);
        // Each button is a square of the pane_action_bar_button_size dimension.
        int size = getResources().getDimensionPixelSize(R.dimen.pane_action_bar_button_size);
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        return button;
    }
}
