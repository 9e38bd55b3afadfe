package com.solvolio.commonlogos;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.utility.JsonUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The back history of the reading panels: the places the panels showed, oldest first, kept as the
 * items' saved text (JSON list) in the "History" preferences. It is loaded on a background thread when
 * made; until then the panels add no items.
 */
public final class ReadingPanelBackHistoryManager
{
	private static final String BACK_HISTORY_ITEMS = "BackHistoryItems";
	private static final int MAX_ITEMS = 100;

	private final SharedPreferences m_preferences;
	private final List<ReadingPanelHistoryItem> m_items = new ArrayList<>();
	private int m_nextNavigationId = 1;
	private boolean m_loaded;

	public ReadingPanelBackHistoryManager(Context context)
	{
		m_preferences = context.getApplicationContext().getSharedPreferences("History", Context.MODE_PRIVATE);
		Thread loader = new Thread(this::loadBackHistory, "BackHistoryLoader");
		loader.setDaemon(true);
		loader.start();
	}

	/**
	 * A new id for a navigation, larger than those of the items in the history.
	 */
	public synchronized int getNextNavigationId()
	{
		return m_nextNavigationId++;
	}

	public synchronized boolean hasLoadedBackHistory()
	{
		return m_loaded;
	}

	public synchronized void submitBackHistoryItem(ReadingPanelHistoryItem item)
	{
		m_items.add(item);
		m_nextNavigationId = Math.max(m_nextNavigationId, item.getNavigationId() + 1);
		while (m_items.size() > MAX_ITEMS)
			m_items.remove(0);
		applyBackHistory();
	}

	public synchronized void removeBackHistoryItem(ReadingPanelHistoryItem item)
	{
		if (m_items.remove(item))
			applyBackHistory();
	}

	/**
	 * Saves the history, e.g. after an item in it was changed.
	 */
	public synchronized void applyBackHistory()
	{
		if (!m_loaded)
			return;
		List<String> savedItems = new ArrayList<>(m_items.size());
		for (ReadingPanelHistoryItem item : m_items)
			savedItems.add(item.saveToString());
		m_preferences.edit().putString(BACK_HISTORY_ITEMS, JsonUtility.toJson(savedItems)).apply();
	}

	/**
	 * The newest item of the section, or null.
	 */
	public synchronized ReadingPanelHistoryItem findLastBackHistoryItemForWorksheetSection(String worksheetSectionId)
	{
		for (int index = m_items.size() - 1; index >= 0; index--)
		{
			ReadingPanelHistoryItem item = m_items.get(index);
			if (worksheetSectionId != null && worksheetSectionId.equals(item.getWorksheetSectionId()))
				return item;
		}
		return null;
	}

	/**
	 * The newest item of any of the sections, or null.
	 */
	public synchronized ReadingPanelHistoryItem findLastHistoryItemForWorksheetSections(Collection<String> worksheetSectionIds)
	{
		for (int index = m_items.size() - 1; index >= 0; index--)
		{
			ReadingPanelHistoryItem item = m_items.get(index);
			if (worksheetSectionIds.contains(item.getWorksheetSectionId()))
				return item;
		}
		return null;
	}

	/**
	 * Up to count items, newest first.
	 */
	public synchronized List<ReadingPanelHistoryItem> getLastHistoryItems(int count)
	{
		List<ReadingPanelHistoryItem> items = new ArrayList<>(Math.min(count, m_items.size()));
		for (int index = m_items.size() - 1; index >= 0 && items.size() < count; index--)
			items.add(m_items.get(index));
		return items;
	}

	private void loadBackHistory()
	{
		List<String> savedItems = JsonUtility.fromJson(m_preferences.getString(BACK_HISTORY_ITEMS, null),
				new TypeReference<List<String>>() {});
		List<ReadingPanelHistoryItem> items = new ArrayList<>();
		if (savedItems != null)
		{
			for (String savedItem : savedItems)
			{
				ReadingPanelHistoryItem item = ReadingPanelHistoryItem.tryLoad(savedItem);
				if (item != null)
					items.add(item);
			}
		}
		synchronized (this)
		{
			// Items submitted while loading come after the saved ones.
			m_items.addAll(0, items);
			for (ReadingPanelHistoryItem item : items)
				m_nextNavigationId = Math.max(m_nextNavigationId, item.getNavigationId() + 1);
			m_loaded = true;
		}
	}
}
