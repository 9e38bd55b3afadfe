package com.solvolio.commonlogos;

import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.util.EnumSet;

/**
 * An AsyncWorkUnit of a kind, so that the work of a runner can be looked for or cancelled by kind.
 * Pending work is the unit running and those queued; cancelPendingWork leaves the running one alone.
 */
public abstract class EnumAsyncWorkUnit<R, K extends Enum<K>> extends AsyncWorkUnit<R>
{
	private final K m_kind;

	protected EnumAsyncWorkUnit(K kind)
	{
		m_kind = kind;
	}

	public K getKind()
	{
		return m_kind;
	}

	/**
	 * Cancels the running and the queued work of the kinds.
	 */
	public static <K extends Enum<K>> void cancelWork(QueuedAsyncTaskRunner<? extends EnumAsyncWorkUnit<?, K>> runner, EnumSet<K> kinds)
	{
		for (EnumAsyncWorkUnit<?, K> work : runner.getWork(true))
		{
			if (kinds.contains(work.getKind()))
				work.getWorkState().cancel();
		}
	}

	/**
	 * Cancels the queued work of the kinds; the unit already running completes.
	 */
	public static <K extends Enum<K>> void cancelPendingWork(QueuedAsyncTaskRunner<? extends EnumAsyncWorkUnit<?, K>> runner, EnumSet<K> kinds)
	{
		for (EnumAsyncWorkUnit<?, K> work : runner.getWork(false))
		{
			if (kinds.contains(work.getKind()))
				work.getWorkState().cancel();
		}
	}

	/**
	 * True when work of the kinds is running or queued; cancelled work counts only when includeCancelled.
	 */
	public static <K extends Enum<K>> boolean hasPendingWork(QueuedAsyncTaskRunner<? extends EnumAsyncWorkUnit<?, K>> runner, EnumSet<K> kinds, boolean includeCancelled)
	{
		for (EnumAsyncWorkUnit<?, K> work : runner.getWork(true))
		{
			if (kinds.contains(work.getKind()) && (includeCancelled || !work.getWorkState().isCancelled()))
				return true;
		}
		return false;
	}

	public static <K extends Enum<K>> boolean hasPendingUncancelledWork(QueuedAsyncTaskRunner<? extends EnumAsyncWorkUnit<?, K>> runner, EnumSet<K> kinds)
	{
		return hasPendingWork(runner, kinds, false);
	}
}
