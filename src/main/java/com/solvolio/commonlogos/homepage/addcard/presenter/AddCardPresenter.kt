/*
 * Turns the available add-card kinds into homepage actions, each of which opens the dialog for its
 * kind. A dialog loads its data in a coroutine of this scope and is then shown on the main thread.
 * Chosen rows are applied in order, and a toast confirms the addition.
 */
package com.solvolio.commonlogos.homepage.addcard.presenter

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.addcard.model.AddCardGroupKind
import com.solvolio.commonlogos.homepage.addcard.model.IAddCardRow
import com.solvolio.commonlogos.homepage.addcard.view.DevotionalDialogFragment
import com.solvolio.commonlogos.homepage.addcard.view.DialogFragmentBase
import com.solvolio.commonlogos.homepage.addcard.view.LayoutsDialogFragment
import com.solvolio.commonlogos.homepage.addcard.view.LectionaryDialogFragment
import com.solvolio.commonlogos.homepage.addcard.view.PrayerListDialogFragment
import com.solvolio.commonlogos.homepage.addcard.view.ReadingPlanDialogFragment
import com.solvolio.commonlogos.homepage.domain.HomepageAction
import com.solvolio.utility.android.ApplicationUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AddCardPresenter(val context: Context) : CoroutineScopeBase() {

    /**
     * Kinds whose available flag is false get no action, and each action's callback keeps its own
     * kind.
     */
    fun getTopAddCardActions() =
        AddCardGroupKind.values()
            .filter { it.available }
            .map { HomepageAction(it.title) { showDialog(it) } }

    /**
     * The when is this function's result, so it must cover every kind and a new kind needs a
     * branch here.
     */
    fun showDialog(kind: AddCardGroupKind) = when (kind) {
        AddCardGroupKind.LAYOUT -> showDialogFragment(LayoutsDialogFragment.newInstance())
        AddCardGroupKind.READING_PLAN -> showDialogFragment(ReadingPlanDialogFragment.newInstance())
        AddCardGroupKind.DEVOTIONAL -> showDialogFragment(DevotionalDialogFragment.newInstance())
        AddCardGroupKind.LECTIONARY -> showDialogFragment(LectionaryDialogFragment.newInstance())
        AddCardGroupKind.PRAYER_LIST -> showDialogFragment(PrayerListDialogFragment.newInstance())
    }

    private fun showDialogFragment(dialog: DialogFragmentBase) = launch(defaultErrorHandler) {
        // prepareData finishes before the main-thread child is launched, so show never runs ahead
        // of it.
        dialog.prepareData()
        launch(Dispatchers.Main) {
            // The context must be a FragmentActivity, or this cast fails.
            dialog.show((context as FragmentActivity).supportFragmentManager, "AddCardFragment")
        }
    }

    fun add(toAdd: List<IAddCardRow>) {
        launch(defaultErrorHandler) {
            // Rows run one by one in list order, and the toast is launched only after the loop
            // ends.
            for (row in toAdd) {
                row.action()
            }

            launch(Dispatchers.Main) {
                // An empty list adds nothing and shows no toast.
                if (toAdd.isNotEmpty()) {
                    Toast.makeText(
                        ApplicationUtility.getApplicationContext(),
                        R.string.homepage_add_card_added_mesage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
