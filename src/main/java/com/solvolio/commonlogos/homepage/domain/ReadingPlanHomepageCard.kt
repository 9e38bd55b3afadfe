/*
 * Shows a reading plan summary as a homepage card. Its actions and its tap depend on how far the
 * plan has got. Actions launch coroutines in the card's own scope with its default error handler,
 * and navigation moves onto the main dispatcher.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.MainActivity
import com.solvolio.commonlogos.devotions.ReadingPlanSummary
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.LibraryScreen

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

data class ReadingPlanHomepageCard(var readingPlanSummary: ReadingPlanSummary) :
    CoroutineScopeBase(), HomepageCard {
    /**
     * These values are read only at construction, but getActions and action read whatever
     * readingPlanSummary currently holds.
     */
    val readingPlanId: String = readingPlanSummary.readingPlanId
    override val title = readingPlanSummary.title ?: ""
    override val subtitle: String = getString(R.string.reading_plan)
    override val description: String = ""
    val templateId = readingPlanSummary.templateId
    override val kind = HomepageCardKind.READING_PLAN
    override val key = HomepageCardKey(kind, readingPlanId)
    /**
     * The list is built again on each call from the summary's flags. For example, an overdue plan
     * that is neither completed nor up to date gives Done, Adjust, Open document, in that order.
     */
    override fun getActions(context: Context): List<HomepageAction> {
        val actions = mutableListOf<HomepageAction>()
        // Done appears only when the plan is neither completed nor up to date.
        if (!readingPlanSummary.isPlanCompleted && !readingPlanSummary.isPlanUpToDate) {
            actions += HomepageAction(getString(R.string.done)) { markDone() }
        }
        if (readingPlanSummary.isPlanOverdue) {
            actions += HomepageAction(getString(R.string.devotion_item_adjust)) { adjustFromToday() }
        }
        actions += HomepageAction(getString(R.string.homepage_reading_plan_open_document)) { openDocument(context) }

        return actions.toList()
    }

    private fun adjustFromToday(): Job = launch(defaultErrorHandler) {
        readingPlanSummary.adjustFromToday()
    }

    private fun markDone(): Job = launch(defaultErrorHandler) {
        readingPlanSummary.markCurrentReading()
    }

    /**
     * The returned outer job finishes only after its child navigation job on Main has run.
     */
    private fun openDocument(context: Context): Job = launch(defaultErrorHandler) {
        // Navigation has to happen on the main thread
        launch(Dispatchers.Main) {
            ScreenNavigator.get(context)?.goBack()
            ReadingPlanAppCommand(
                ReadingPlanScreenType.READING_PLAN_DOCUMENT.name,
                readingPlanId,
                title
            ).execute()
        }
    }

    override fun action(context: Context) {
        // An incomplete plan opens its current reading. A completed one opens the library's
        // reading tab instead.
        if (!readingPlanSummary.isPlanCompleted) {
            ScreenNavigator.get(context)?.goBack()
            readingPlanSummary.displayCurrentReading()
        } else {
            (context as? MainActivity)?.run {
                ScreenNavigator.get(context)?.goBack()
                openLibrary(LibraryScreen.Tab.READING)
            }
        }
    }

    companion object
}
