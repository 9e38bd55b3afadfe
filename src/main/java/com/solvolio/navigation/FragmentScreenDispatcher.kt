/*
 * Turns screen navigation into fragment transactions and runs them one at a time. go and goBack
 * each wrap a Transaction in a TransactionRunner and hand it to TransactionQueue, which runs a
 * runner only when no other is current. The runner lets ScreenHistory record add, remove, enter
 * and exit steps on the Transaction, then commits it. Commit runs the exit, add, enter and remove
 * steps in that order, commits the fragment adds at once, and starts one AnimatorSet once every
 * step has reported ready. Committing the removals and the history state, and freeing the queue,
 * all wait for that animation to end.
 */
package com.solvolio.navigation

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.solvolio.animation.onAnimationEnd
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.WorkspaceAnimationFragment
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class FragmentScreenDispatcher(private val activity: AppCompatActivity, private val contentId: Int, private val aboveContentId: Int, private val belowContentId: Int) : ScreenDispatcher()
{
	private val transactionQueue: TransactionQueue = TransactionQueue()

	@Synchronized
	override fun go(navigation: ScreenNavigation, screenHistory: ScreenHistory)
	{
		Log.d(TAG, "Navigating to ${navigation.screen.name}")

		val transaction = createTransaction(screenHistory)

		// The history change runs inside the runner, so a navigation made while an earlier
		// transaction is still animating waits until that one reports committed.
		transactionQueue.addLast(TransactionRunner(transaction) {
			screenHistory.go(navigation, transaction)

			setStatusBarColor(navigation.screen)

			transaction.commit()
		})
	}

	@Synchronized
	override fun goBack(screenHistory: ScreenHistory): Boolean
	{
		// The result reflects the history when goBack is called, before the queued step runs, so
		// true means the back step was accepted, not that it has finished.
		val canGoBack = screenHistory.canGoBack()

		if(canGoBack)
		{
			val transaction = createTransaction(screenHistory)

			transactionQueue.addLast(TransactionRunner(transaction) {
				val screen = screenHistory.goBack(this, transaction)

				if(screen != null)
				{
					setStatusBarColor(screen)

					transaction.commit()
				}
				else
				{
					Log.e(TAG, "Dropped go back command issued during transaction")

					// With nothing to commit, calling onCommitted directly frees the queue;
					// without it, every later runner would stay blocked behind this one.
					transaction.onCommitted()
				}
			})
		}

		return canGoBack
	}

	fun saveState(bundle: Bundle)
	{
		// Cancelling clears the waiting runners and stops the running animation, so no removal or
		// history commit fires after state is saved.
		transactionQueue.cancel()

		bundle.putInt("com.solvolio.navigation.FragmentScreenDispatcher:StatusBarColor", activity.window.statusBarColor)
	}

	fun restoreState(bundle: Bundle)
	{
		// getInt returns -1 when the key is missing, and the color is applied only when the result
		// is something else.
		val statusBarColor = bundle.getInt("com.solvolio.navigation.FragmentScreenDispatcher:StatusBarColor", -1)

		if(statusBarColor != -1)
			activity.window.statusBarColor = statusBarColor
	}

	private fun createTransaction(screenHistory: ScreenHistory): Transaction
	{
		return Transaction(activity.supportFragmentManager, screenHistory, contentId, aboveContentId, belowContentId)
	}

	private fun setStatusBarColor(screen: Screen)
	{
		// Styled attributes are resolved only while the activity is alive, because a queued runner
		// can run after the activity begins finishing.
		if(!activity.isFinishing && !activity.isDestroyed)
			activity.window.statusBarColor = ContextUtility.obtainStyledColorAttribute(activity, screen.statusBarColor)
	}

	internal class Transaction(private val fragmentManager: FragmentManager, private val history: ScreenHistory, private val contentId: Int, private val aboveContentId: Int, private val belowContentId: Int): ITransaction
	{
		override var state: Any? = null

		var onCommitted: () -> Unit = { }

		// Adds and removals use separate transactions: adds commit inside commit() so entering
		// screens exist, while removals commit only after the animation so exiting screens stay in
		// place while they animate.
		private val addTransaction = fragmentManager.beginTransaction()
		private val removeTransaction = fragmentManager.beginTransaction()
		private val animatorSet = AnimatorSet()
		private val builder: AnimatorSet.Builder
		private var cancelled: AtomicBoolean = AtomicBoolean()
		private var canStart: AtomicBoolean = AtomicBoolean()
		// Each counter holds the number of steps of one kind that have not yet reported ready.
		private var enters: AtomicInteger = AtomicInteger(0)
		private var exits: AtomicInteger = AtomicInteger(0)
		private var adds: AtomicInteger = AtomicInteger(0)
		private var removes: AtomicInteger = AtomicInteger(0)

		private val addOperations: MutableList<AddOperation> = mutableListOf()
		private val removeOperations: MutableList<RemoveOperation> = mutableListOf()
		private val enterOperations: MutableList<EnterOperation> = mutableListOf()
		private val exitOperations: MutableList<ExitOperation> = mutableListOf()

		init
		{
			// A 0-to-1 ValueAnimator anchors the builder so enter and exit animators can join it
			// with `with`, and the set still plays and ends when no screen animates.
			builder = animatorSet.play(ValueAnimator.ofInt(0, 1))
		}

		override fun add(toAdd: ScreenNavigation)
		{
			addOperations.add(AddOperation(toAdd, contentId, aboveContentId, belowContentId))
		}

		override fun remove(toRemove: ScreenNavigation)
		{
			removeOperations.add(RemoveOperation(toRemove))
		}

		override fun enter(toEnter: ScreenNavigation)
		{
			enterOperations.add(EnterOperation(toEnter))
		}

		override fun exit(toExit: ScreenNavigation)
		{
			exitOperations.add(ExitOperation(toExit))
		}

		fun commit()
		{
			if(cancelled.get())
				return

			val fragments: MutableMap<String, Fragment> = mutableMapOf()

			for(operation in exitOperations)
			{
				// The counter is raised before the step runs, so a step that reports ready
				// straight away brings it back to zero rather than below.
				waitFor(exits)

				operation.execute(fragmentManager, builder) { reportReady(exits) }
			}

			// Adds run before enters so the fragments map holds newly created fragments when
			// EnterOperation looks them up.
			for(operation in addOperations)
			{
				waitFor(adds)

				operation.execute(fragmentManager, fragments, addTransaction) { reportReady(adds) }
			}

			for(operation in enterOperations)
			{
				waitFor(enters)

				operation.execute(fragmentManager, fragments, builder) { reportReady(enters) }
			}

			for(operation in removeOperations)
			{
				waitFor(removes)

				operation.execute(fragmentManager, removeTransaction) { reportReady(removes) }
			}

			addTransaction.commitAllowingStateLoss()

			// canStart turns true only after every step has been issued, so a tryStart called
			// earlier by a step that reported at once sees false and does nothing.
			canStart.getAndSet(true)

			tryStart()
		}

		fun cancel(): Boolean
		{
			// getAndSet makes cancel return true only for the first call on a transaction.
			val result = cancelled.getAndSet(true)

			animatorSet.removeAllListeners()
			animatorSet.cancel()

			return !result
		}

		private fun waitFor(integer: AtomicInteger)
		{
			integer.getAndIncrement()
		}

		private fun reportReady(integer: AtomicInteger)
		{
			integer.getAndDecrement()

			tryStart()
		}

		// Runs the animations once commit has finished and every operation has reported ready
		private fun tryStart()
		{
			if(canStart.get() && enters.get() == 0 && exits.get() == 0 && adds.get() == 0 && removes.get() == 0 && !cancelled.get())
			{
				// Clearing canStart stops a later reportReady from starting the set a second time.
				canStart.getAndSet(false)

				animatorSet.onAnimationEnd {
					// Even after the animation ends, a cancelled transaction commits no removals,
					// no history state and does not free the queue.
					if(!cancelled.get())
					{
						this.removeTransaction.commitAllowingStateLoss()

						this.history.commitState(this.state)

						this.onCommitted()
					}
				}

				animatorSet.start()
			}
		}
	}

	companion object
	{
		private const val TAG: String ="FragScreenDispatcher"
	}

	private class TransactionRunner(val transaction: Transaction, val run: () -> Unit)
	{
		override fun equals(other: Any?): Boolean
		{
			// Two runners are equal only when both the transaction and the lambda compare equal.
			return this === other || other is TransactionRunner && transaction == other.transaction && run == other.run
		}

		override fun hashCode(): Int
		{
			var result = transaction.hashCode()
			result = 31 * result + run.hashCode()
			return result
		}

		override fun toString(): String
		{
			return "TransactionRunner(transaction=$transaction, run=$run)"
		}
	}

	private class TransactionQueue()
	{
		private val queue = ArrayDeque<TransactionRunner>()
		private var current: TransactionRunner? = null

		@Synchronized
		fun addLast(transactionRunner: TransactionRunner)
		{
			this.queue.addLast(transactionRunner)

			runNext()
		}

		@Synchronized
		fun cancel()
		{
			this.queue.clear()

			this.current?.transaction?.cancel()

			this.current = null
		}

		@Synchronized
		private fun runNext()
		{
			// current stays set until the running transaction calls onCommitted, so at most one
			// runner runs at a time.
			if(this.current == null && this.queue.size != 0)
			{
				val current = this.queue.pollFirst()

				// Hooking the transaction's completion to the queue is what advances it to the
				// next runner.
				current.transaction.onCommitted = { onCommitted() }

				this.current = current

				current.run.invoke()
			}
		}

		@Synchronized
		private fun onCommitted()
		{
			this.current = null

			runNext()
		}
	}

	/** The base of the queued add, remove, enter and exit steps. */
	private abstract class Operation

	private class AddOperation(private val toAdd: ScreenNavigation, private val contentId: Int, private val aboveContentId: Int, private val belowContentId: Int): Operation()
	{
		fun execute(fragmentManager: FragmentManager, fragments: MutableMap<String, Fragment>, addTransaction: FragmentTransaction, onReady: () -> Unit)
		{
			if(toAdd.screen is FragmentScreen)
			{
				val dependency = toAdd.screen.dependency

				// A dependency screen's fragment is added first if the manager does not have it
				// yet. It is not put in the fragments map, so only its own screen's add can supply
				// it to EnterOperation.
				if(dependency is FragmentScreen)
				{
					val dependencyTag = dependency.getTag()
					var dependencyFragment = fragmentManager.findFragmentByTag(dependencyTag)

					if(dependencyFragment == null)
					{
						dependencyFragment = dependency.createFragment()

						addTransaction.add(dependency.level.getViewId(), dependencyFragment!!, dependencyTag)

						// The screen is stored under "Screen" in the fragment's arguments, merged
						// with any arguments it already had.
						val bundle = (dependencyFragment!!.arguments ?: Bundle()).apply { putParcelable("Screen", dependency) }

						dependencyFragment.arguments = bundle
					}
				}

				val tag = toAdd.screen.getTag()
				var fragment = fragmentManager.findFragmentByTag(tag)

				if(fragment == null)
				{
					fragment = toAdd.screen.createFragment()

					addTransaction.add(toAdd.screen.level.getViewId(), fragment!!, tag)

					val bundle = (fragment.arguments ?: Bundle()).apply { putParcelable("Screen", toAdd.screen) }

					fragment.arguments = bundle
				}

				// Recording the fragment here lets EnterOperation find it before addTransaction
				// has been applied and findFragmentByTag can see it.
				fragments[tag] = fragment!!

				onReady()
			}
			else
				onReady()
		}

		private fun ScreenLevel.getViewId(): Int
		{
			return when(this)
			{
				// Each ScreenLevel maps to the container id the dispatcher was built with, for
				// example ABOVE_CONTENT to aboveContentId.
				ScreenLevel.CONTENT -> contentId
				ScreenLevel.BELOW_CONTENT -> belowContentId
				ScreenLevel.ABOVE_CONTENT -> aboveContentId
			}
		}
	}

	private class RemoveOperation(private val toRemove: ScreenNavigation): Operation()
	{
		fun execute(fragmentManager: FragmentManager, removeTransaction: FragmentTransaction, onReady: () -> Unit)
		{
			if(toRemove.screen is FragmentScreen)
			{
				val fragment = fragmentManager.findFragmentByTag(toRemove.screen.getTag())

				if(fragment != null)
				{
					removeTransaction.remove(fragment)

					onReady()
				}
				else
					onReady()
			}
			else
				onReady()
		}
	}

	private class EnterOperation(private val toEnter: ScreenNavigation): Operation()
	{
		fun execute(fragmentManager: FragmentManager, fragments: MutableMap<String, Fragment>, builder: AnimatorSet.Builder, onReady: () -> Unit)
		{
			val screen = toEnter.screen
			val tag = screen.getTag()
			// The fragments map is checked first because a fragment added in this transaction may
			// not yet be known to the manager.
			val fragment = fragments[tag] ?: fragmentManager.findFragmentByTag(tag)

			if(fragment != null)
			{
				if(screen is FragmentScreen && toEnter.animate)
				{
					if(fragment is WorkspaceAnimationFragment)
					{
						// onReady waits until the fragment is visible and its enter animator has
						// joined the set, which keeps tryStart from starting the set before then.
						fragment.onVisible {
							fragment.createEnterAnimator().apply {
								// For animated workspace fragments, the Navigable call is made
								// only after the enter animation ends, and right away in every
								// other case.
								onAnimationEnd { navigate(fragment) }

								builder.with(this)

								onReady()
							}
						}
					}
					else
					{
						navigate(fragment)

						onReady()
					}
				}
				else
				{
					navigate(fragment)

					onReady()
				}
			}
			else
				onReady()
		}

		private fun navigate(fragment: Fragment)
		{
			if(fragment is Navigable)
				fragment.navigate(Bundle().apply {  putParcelable("Screen", toEnter.screen) })
		}
	}

	private class ExitOperation(private val toExit: ScreenNavigation): Operation()
	{
		fun execute(fragmentManager: FragmentManager, builder: AnimatorSet.Builder, onReady: () -> Unit)
		{
			if(toExit.screen is FragmentScreen)
			{
				val fragment = fragmentManager.findFragmentByTag(toExit.screen.getTag())

				// Only a WorkspaceAnimationFragment adds an exit animator. Other screens, or a
				// missing fragment, report ready at once and leave nothing to animate.
				if(fragment != null && fragment is WorkspaceAnimationFragment)
				{
					fragment.onVisible{
						fragment.createExitAnimator().apply {
							builder.with(this)

							onReady()
						}
					}
				}
				else
					onReady()
			}
			else
				onReady()
		}
	}
}
