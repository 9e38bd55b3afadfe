/*
 * Base holder for homepage cards: it binds a card's kebab-menu popup from the card's own actions
 * plus a shared remove action, and reports to the drag helper whether the card can be removed.
 * Dragging raises the card by scaling its elevation.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.HomepageAction
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.commonlogos.homepage.view.PopupMenu
import com.solvolio.commonlogos.homepage.view.drag.ItemTouchHelperViewHolder
import kotlinx.coroutines.Job

abstract class CardViewHolder(val view: View) : RecyclerView.ViewHolder(view), ItemTouchHelperViewHolder {

    /**
     * Read by the drag helper through canRemove; refreshed on each bind.
     */
    private var canRemove: Boolean = false
    private lateinit var cardPopupMenu: PopupMenu
    /**
     * Must be assigned before the user picks the remove action, or the lateinit access throws.
     */
    lateinit var onRemoveListener: (HomepageCard) -> Unit
    var viewHolderJob: Job? = null

    open fun bind(card: HomepageCard) {
        canRemove = card.canRemoveCard
        // Layouts without a kebab menu return here, leaving cardPopupMenu uninitialized.
        val itemMenuButton: ImageView = view.findViewById(R.id.kebab_menu) ?: return
        cardPopupMenu = PopupMenu(getActions(card), view.context)
        cardPopupMenu.showOnClicked(itemMenuButton)
    }

    override fun onItemSelected() {
        // Multiplying on select and dividing on clear restores the elevation, e.g. 2 becomes 10
        // and then 2 again; a zero elevation stays 0.
        view.z *= 5
    }

    override fun onItemClear() {
        view.z /= 5
    }

    override fun canRemove(): Boolean = canRemove

    // The card's own actions followed by the actions shared by all cards
    private fun getActions(card: HomepageCard): List<HomepageAction> =
        card.getActions(view.context) + getCommonCardActions(card)

    private fun getCommonCardActions(card: HomepageCard): List<HomepageAction> {
        // The remove entry appears only for removable cards; it hands the card to
        // onRemoveListener.
        return if (card.canRemoveCard) {
            listOf(
                HomepageAction(getString(R.string.homepage_remove_card)) {
                    this@CardViewHolder.onRemoveListener.invoke(card)
                }
            )
        } else {
            emptyList()
        }
    }
}
