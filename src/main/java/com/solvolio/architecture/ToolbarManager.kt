package com.solvolio.architecture

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.solvolio.commonlogos.app.IBackButtonHandler
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.getString
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.LengthUtility

/**
 * A class to hold state that is common to the Toolbar.
 */
class ToolbarManager(val toolbar: Toolbar, val activity: Activity) {

    private var canNavigateUp = false
    private var backButtonSubscription: Subscription? = null
    private var navigateUp: (() -> Unit)? = null

    /**
     * ToolbarManager.setTitle
     *
     * Update the title of the toolbar
     */
    fun setTitle(titleId: Int) {
        toolbar.title = getString(titleId)
    }

    /**
     * ToolbarManager.showHomeAsUp
     *
     * Set up the toolbar for showing the home as up button, and adjust the padding
     * of the toolbar to match the padding of the kebab menu (if there is none then
     * it must be adjusted)
     */
    fun showHomeAsUp(
        homeAsUp: Boolean,
        isDialog: Boolean,
        hasKebab: Boolean,
        navigateUp: () -> Unit
    ) {
        // Stored for configureBackButton, which reads it, so call this before configureBackButton
        // or no back listener is added.
        canNavigateUp = homeAsUp
        this.navigateUp = navigateUp

        if (homeAsUp) {
            val iconId = when {
                // Dialogs show a close icon; other screens show a back arrow.
                isDialog -> com.solvolio.commonlogos.R.drawable.ic_menu_x_24_blue
                else -> com.solvolio.commonlogos.R.drawable.ic_arrow_back_white_24dp
            }

            val icon = activity.resources.getDrawable(iconId, null)
            // Tints the icon with the theme's toolbarIconColor; SRC_ATOP keeps the icon's shape
            // and replaces its colour.
            icon.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextUtility.obtainStyledColorAttribute(
                    activity,
                    com.solvolio.commonlogos.R.attr.toolbarIconColor
                ), BlendModeCompat.SRC_ATOP
            )
            toolbar.navigationIcon = icon
            toolbar.setNavigationOnClickListener { navigateUp() }
        } else {
            toolbar.navigationIcon = null
        }

        // adjust toolbar padding if no kebab, so title still aligned with other elements
        if (!hasKebab) {
            toolbar.setPadding(
                toolbar.paddingLeft,
                toolbar.paddingTop,
                LengthUtility.scaleDipToPx(17),
                toolbar.paddingBottom
            )
        }
    }

    /**
     * ToolbarManager.setupMenu
     *
     * Adds the given list of menu items to the toolbar.
     */
    fun setupMenu(menuItems: List<ToolbarMenuItem>) {
        toolbar.menu.apply {
            // Clearing first lets setupMenu run again without duplicating items.
            clear()
            for (item in menuItems) {
                // The id doubles as the sort order, so items are ordered by id rather than by list
                // position.
                val menuItem = add(0, item.id, item.id, item.text)
                menuItem?.apply {
                    setShowAsAction(item.showWhen)
                    if (item.icon != null) setIcon(item.icon)
                }
            }

            toolbar.setOnMenuItemClickListener {
                val found = menuItems.firstOrNull { actionItem -> actionItem.id == it.itemId }
                found?.action?.invoke()
                // Returning false for an unmatched id leaves that click to other handlers.
                found != null
            }
        }
    }

    /**
     * ToolbarManager.enableMenuItem
     *
     * An item was found that needs to have its enabled state changed
     */
    fun enableMenuItem(menuId: Int, enable: Boolean) {
        toolbar.menu.findItem(menuId).also {
            it.isEnabled = enable
        }
    }

    /**
     * ToolbarManager.configureBackButton
     *
     * Listen to the back button and acknowledge this fragment's desire to navigate up.
     */
    fun configureBackButton() {
        // Only one subscription is kept; repeated calls add nothing until unconfigureBackButton
        // clears it.
        if (backButtonSubscription == null) {
            if (canNavigateUp) {
                // The activity must implement IBackButtonHandler, or this cast throws.
                backButtonSubscription = (activity as IBackButtonHandler).addBackButtonListener(object : IBackButtonListener {
                    override fun onBackLongPressed(): Boolean = false
                    // The press is always reported as handled, even when navigateUp is null.
                    override fun onBackPressed() = navigateUp?.invoke().run { true }
                })
            }
        }
    }

    /**
     * ToolbarManager.unconfigureBackButton
     *
     * Stop listening to the back button and unsubscribe from any events.
     */
    fun unconfigureBackButton() {
        backButtonSubscription?.unsubscribe()
        backButtonSubscription = null
    }
}
