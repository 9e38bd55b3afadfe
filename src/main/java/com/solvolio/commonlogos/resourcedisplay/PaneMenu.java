package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The options of a reading pane, shown by the pane action bar: items with an icon as buttons, the
 * others in its overflow menu. A chosen item goes to the menu's listener.
 */
public final class PaneMenu {
    private final List<PaneMenuItem> m_items = new ArrayList<>();
    private PaneMenuItemListener m_listener;

    public interface PaneMenuItemListener {
        void onPaneOptionsItemSelected(PaneMenuItem item);
    }

    public PaneMenuItem add(int groupId, int itemId, int order, @Nullable CharSequence title) {
        return addItem(new PaneMenuItem(groupId, itemId, order, title, 0));
    }

    public PaneMenuItem add(int groupId, int itemId, int order, @StringRes int titleResourceId) {
        return addItem(new PaneMenuItem(groupId, itemId, order, null, titleResourceId));
    }

    /** The items, ordered by their order value (items of equal order keep the order they were added in). */
    public List<PaneMenuItem> getItems() {
        return Collections.unmodifiableList(m_items);
    }

    public void setPaneMenuItemListener(@Nullable PaneMenuItemListener listener) {
        m_listener = listener;
    }

    public void onItemSelected(PaneMenuItem item) {
        if (m_listener != null) {
            m_listener.onPaneOptionsItemSelected(item);
        }
    }

    private PaneMenuItem addItem(PaneMenuItem item) {
        int index = m_items.size();
        while (index > 0 && m_items.get(index - 1).getOrder() > item.getOrder()) {
            index--;
        }
        m_items.add(index, item);
        return item;
    }

    public static final class PaneMenuItem {
        private final int m_groupId;
        private final int m_itemId;
        private final int m_order;
        private final CharSequence m_title;
        private final int m_titleResourceId;
        private int m_iconResourceId;

        PaneMenuItem(int groupId, int itemId, int order, @Nullable CharSequence title, int titleResourceId) {
            m_groupId = groupId;
            m_itemId = itemId;
            m_order = order;
            m_title = title;
            m_titleResourceId = titleResourceId;
        }

        public int getGroupId() {
            return m_groupId;
        }

        public int getItemId() {
            return m_itemId;
        }

        public int getOrder() {
            return m_order;
        }

        public PaneMenuItem setIcon(@DrawableRes int iconResourceId) {
            m_iconResourceId = iconResourceId;
            return this;
        }

        /** 0 when the item has no icon. */
        public int getIconResourceId() {
            return m_iconResourceId;
        }

        @Nullable
        public CharSequence getTitle(Context context) {
            return m_titleResourceId != 0 ? context.getText(m_titleResourceId) : m_title;
        }
    }
}
