/*
 * Holds a lazily created single instance with a fixed list of three user visual filters, built in
 * the constructor in the order notes, padding, reading plans. Each filter is given the manager
 * when constructed. A change is announced through notifyUserVisualFiltersChanged, which runs each
 * registered listener on the main thread. Callers only ever receive copies of the filter list, and
 * nothing outside the constructor adds to it, so its contents stay the same once built.
 */
package com.solvolio.commonlogos;

import android.os.Handler;
import android.os.Looper;

import com.solvolio.digitallibrary.PaddingUserVisualFilter;
import com.solvolio.digitallibrary.ReadingPlanVisualFilter;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.digitallibrary.visualmarkup.notes.NotesToolVisualFilter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user visual filters (notes, inline search padding, reading plan readings) and who listens for changes to them.
 */
public final class VisualFilterManager
{
	private static VisualFilterManager s_instance;

	private final List<UserVisualFilter> m_userVisualFilters = new ArrayList<>();
	/**
	 * A copy-on-write list lets a listener add or remove listeners while the posted loop is
	 * iterating, without a ConcurrentModificationException.
	 */
	private final List<Runnable> m_changedListeners = new CopyOnWriteArrayList<>();
	/**
	 * Bound to the main looper, so notification can be requested from any thread.
	 */
	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());

	private VisualFilterManager()
	{
		m_userVisualFilters.add(new UserVisualFilter(this, "Notes", true)
		{
			@Override
			public VisualFilter createVisualFilterForResource(String resourceId)
			{
				return new NotesToolVisualFilter();
			}

			@Override
			public boolean isVisibleForResource(String resourceId, EnumSet<ResourceDisplaySettings.DisplayFeature> displayFeatures)
			{
				// Notes show for any non-empty resource id; the display features are not
				// consulted.
				return resourceId != null && !resourceId.isEmpty();
			}

			@Override
			public String getPreferenceKey()
			{
				// The key is the filter's name prefixed with "UserVisualFilterGroups/".
				return "UserVisualFilterGroups/" + getName();
			}
		});
		m_userVisualFilters.add(new PaddingUserVisualFilter(this));
		m_userVisualFilters.add(new UserVisualFilter(this, "ReadingPlans", true)
		{
			@Override
			public VisualFilter createVisualFilterForResource(String resourceId)
			{
				return new ReadingPlanVisualFilter();
			}

			@Override
			public boolean isVisibleForResource(String resourceId, EnumSet<ResourceDisplaySettings.DisplayFeature> displayFeatures)
			{
				return resourceId != null && !resourceId.isEmpty();
			}

			@Override
			public String getPreferenceKey()
			{
				return "UserVisualFilterGroups/" + getName();
			}
		});
	}

	/**
	 * Synchronized so that two threads calling at once cannot create two instances.
	 */
	public static synchronized VisualFilterManager getInstance()
	{
		if (s_instance == null)
			s_instance = new VisualFilterManager();
		return s_instance;
	}

	public List<UserVisualFilter> getUserVisualFilters()
	{
		// A copy, so a caller adding or removing entries leaves the manager's list unchanged.
		return new ArrayList<>(m_userVisualFilters);
	}

	public void addUserVisualFiltersChangedListener(Runnable listener)
	{
		m_changedListeners.add(listener);
	}

	public void removeUserVisualFiltersChangedListener(Runnable listener)
	{
		m_changedListeners.remove(listener);
	}

	/**
	 * Tells the listeners, on the main thread, that a user visual filter was turned on or off.
	 */
	public void notifyUserVisualFiltersChanged()
	{
		// Posted even when already on the main thread, so listeners always run later. The loop
		// sees the listeners registered at the time it runs, not at the time of the call.
		m_mainHandler.post(() -> {
			for (Runnable listener : m_changedListeners)
				listener.run();
		});
	}
}
