package com.solvolio.navigation

import android.os.Bundle
import android.util.Log
import java.util.ArrayDeque

/**
 * [ScreenHistory] implementation using an in-memory double-ended queue to track navigation.
 *
 * This implementation maintains the functionality for jumping back to any prior screen in
 * the navigation history individually.
 */
class DequeScreenHistory : ScreenHistory()
{
    companion object
    {
        private const val NAVIGATION_TAG = "DequeScreenHistory"
    }

    /**
     * The double-ended queue that contains the current navigation history and allows queries
     * regarding that history.
     */
    private var navigationDeque = ArrayDeque<ScreenNavigation>()

    override fun canGoBack(): Boolean
    {
        return navigationDeque.size > 1
    }

    override val current: ScreenNavigation?
        get() = navigationDeque.peek()

    @Synchronized override fun go(screenNavigation: ScreenNavigation, transaction: ITransaction)
    {
        // Works on a copy. The live history changes only when the transaction's State is passed
        // back through commitState.
        val deque = navigationDeque.clone()

        val currentNav = deque.peekFirst()
        // A navigation equal to the current head is dropped before any transaction step is
        // recorded.
        if (screenNavigation == currentNav)
        {
            Log.w(NAVIGATION_TAG, "Dropping navigation to same screen: ${screenNavigation.screen}")
            return
        }

        // An ABOVE_CONTENT screen overlays the current one, so the current screen stays entered
        // and stays in the deque.
        if (currentNav != null && screenNavigation.screen.level != ScreenLevel.ABOVE_CONTENT)
        {
            // Exit the current screen if it needs to be fully replaced (i.e., it's not an overlay)
            transaction.exit(currentNav)
            // When the current screen is to be removed from the stack, we need to track its removal
            // in the navigation history, since it was previously tracked when added.
            if (!currentNav.addToHistory)
                deque.removeFirst()

            // Remove the current screen if its retention policy allows it to be removed upon a
            // navigation away from it.
            if (currentNav.screen.retentionPolicy != ScreenRetentionPolicy.KEEP_ALIVE)
                transaction.remove(currentNav)
        }

        // Remove the navigation from the stack (if it's already present) and then push it back on
        deque.remove(screenNavigation)
        // The head is the most recent navigation. Remove-then-addFirst keeps each navigation in
        // the deque at most once and moves it to the front.
        deque.addFirst(screenNavigation)

        // Activate the new screen
        transaction.add(screenNavigation)
        transaction.enter(screenNavigation)
        transaction.state = State(deque)
    }

    @Synchronized
    override fun goBack(
        dispatcher: ScreenDispatcher, transaction: ITransaction
    ): Screen?
    {
        var newDest: Screen? = null
        // With fewer than two entries, nothing is added to the transaction and null is returned.
        if (navigationDeque.size > 1)
        {
            // Unlike go, this changes the live deque straight away rather than through
            // commitState.
            val currentScreen: ScreenNavigation = navigationDeque.removeFirst()
            val nextScreen: ScreenNavigation = navigationDeque.peekFirst()
            newDest = nextScreen.screen

            val currentNavigation =
                ScreenNavigation(dispatcher, this, currentScreen.screen)
            val newNavigation =
                ScreenNavigation(dispatcher, this, nextScreen.screen)
            // Always remove the current navigation
            transaction.exit(currentNavigation)
            transaction.remove(currentNavigation)
            // Always add the new navigation
            transaction.add(newNavigation)
            // Only enter the new screen if it is fully rendered
            if (currentNavigation.screen.level != ScreenLevel.ABOVE_CONTENT)
                transaction.enter(newNavigation)
        }
        return newDest
    }

    @Synchronized override fun commitState(state: Any?)
    {
        if (state is State)
            // Any other value is logged and leaves the history unchanged.
            navigationDeque = state.deque
        else
            Log.e(NAVIGATION_TAG, "Cannot commit invalid state: $state")
    }

    /**
     * State information for persisting the current navigation history.
     *
     * @property deque The current navigation history as an ArrayDeque where each item in the deque is
     * the most recent navigation to that screen in the history.
     */
    data class State(val deque: ArrayDeque<ScreenNavigation>)

    /**
     * Saves any state regarding its current [Screen] navigation history into the [Bundle].
     */
    fun saveState(bundle: Bundle)
    {
        current?.let {
            // Only the head's addToHistory is saved. Every other restored navigation gets true.
            bundle.putBoolean("com.solvolio.navigation.DequeScreenHistory:CurrentHistory", it.addToHistory)
        }
        bundle.putParcelableArrayList("com.solvolio.navigation.DequeScreenHistory:Deque", getState())
    }

    /**
     * Restores the state of the current navigation history of the [Screen]s.
     */
    fun restoreState(bundle: Bundle, dispatcher: ScreenDispatcher)
    {
        val stateBackStackScreens: List<Screen> =
            bundle.getParcelableArrayList<Screen>("com.solvolio.navigation.DequeScreenHistory:Deque").orEmpty()
        // The saved list is in reverse order and push inserts at the front, so the original order
        // returns. Saved [A, B, C] becomes the deque C, B, A with C as head.
        for ((navIndex, screen) in stateBackStackScreens.withIndex()) {
            val addToHistory =
                if (navIndex == (stateBackStackScreens.size - 1))
                    // Defaults to true when no current navigation was saved.
                    bundle.getBoolean("com.solvolio.navigation.DequeScreenHistory:CurrentHistory", true)
                else
                    true
            val navigation = ScreenNavigation(dispatcher, this, screen, addToHistory)
            // Pushes onto the existing deque without clearing it first.
            navigationDeque.push(navigation)
        }
        // Discard screens from the top of the restored nav stack until a workspace screen is reached.
        val validScreenNames = hashSetOf("WorkspaceScreen", "WorkspaceEditorScreen")
        // Empties the deque if no workspace screen is present.
        while (navigationDeque.isNotEmpty() &&
            !validScreenNames.contains(navigationDeque.peekFirst()?.screen?.name)) {
            navigationDeque.removeFirst()
        }
    }

    /**
     * Gets the current state of the navigation history to return when saving the state to a [Bundle].
     *
     * @return The navigation history as a reversed array list, so it can be populated in a valid
     * array and then return the order to their original order in the deque when restoring it.
     */
    private fun getState(): ArrayList<Screen>
    {
        val stateList = ArrayList<Screen>()
        for (navigation in navigationDeque)
            stateList.add(navigation.screen)
        // Reversed so that the head comes last; restoreState depends on this order.
        return ArrayList(stateList.reversed())
    }
}
