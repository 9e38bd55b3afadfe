package com.solvolio.commonlogos;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.utility.JsonUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The reading history: the Bible references read, newest first, kept as JSON in the "History"
 * preferences.
 */
public final class HistoryManager
{
	private static final String REFERENCE_ITEMS = "ReferenceItems";
	private static final String HISTORY_ITEMS = "HistoryItems";
	private static final int MAX_ITEMS = 200;

	private final SharedPreferences m_preferences;
	private final ReadingPanelBackHistoryManager m_panelBackHistoryManager;
	private final ExecutorService m_executor = Executors.newSingleThreadExecutor();

	public HistoryManager(Context context)
	{
		m_preferences = context.getApplicationContext().getSharedPreferences("History", Context.MODE_PRIVATE);
		m_panelBackHistoryManager = new ReadingPanelBackHistoryManager(context);
	}

	/**
	 * The back history of the reading panels.
	 */
	public ReadingPanelBackHistoryManager getPanelBackHistoryManager()
	{
		return m_panelBackHistoryManager;
	}

	/**
	 * Records, in the background, that the panel item was visited: its saved text becomes the newest of
	 * the "HistoryItems" (an earlier copy of it is dropped).
	 */
	public void submitHistoryItemAsync(ReadingPanelHistoryItem item)
	{
		final String savedItem = item.saveToString();
		m_executor.execute(() -> addHistoryItem(savedItem));
	}

	/**
	 * The panel items visited, newest first (those that can still be read).
	 */
	public synchronized List<ReadingPanelHistoryItem> getHistoryItems()
	{
		List<String> savedItems = JsonUtility.fromJson(m_preferences.getString(HISTORY_ITEMS, null), new TypeReference<List<String>>() {});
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
		return items;
	}

	private synchronized void addHistoryItem(String savedItem)
	{
		List<String> items = JsonUtility.fromJson(m_preferences.getString(HISTORY_ITEMS, null), new TypeReference<List<String>>() {});
		if (items == null)
			items = new ArrayList<>();
		items.remove(savedItem);
		items.add(0, savedItem);
		while (items.size() > MAX_ITEMS)
			items.remove(items.size() - 1);
		m_preferences.edit().putString(HISTORY_ITEMS, JsonUtility.toJson(items)).apply();
	}

	/**
	 * Records that reference was read in resourceId. When isPageTurn is true and the newest item is
	 * from the same resource, that item is replaced, so paging through a book leaves one item.
	 */
	public synchronized void addReferenceItem(String resourceId, IBibleReference reference, boolean isPageTurn)
	{
		List<Map<String, String>> items = JsonUtility.fromJson(m_preferences.getString(REFERENCE_ITEMS, null),
				new TypeReference<List<Map<String, String>>>() {});
		if (items == null)
			items = new ArrayList<>();
		if (isPageTurn && !items.isEmpty() && resourceId.equals(items.get(0).get("resourceId")))
			items.remove(0);

		Map<String, String> item = new HashMap<>();
		item.put("resourceId", resourceId);
		item.put("reference", reference.saveToString());
		item.put("time", Long.toString(System.currentTimeMillis()));
		items.add(0, item);
		while (items.size() > MAX_ITEMS)
			items.remove(items.size() - 1);

		m_preferences.edit().putString(REFERENCE_ITEMS, JsonUtility.toJson(items)).apply();
	}
}
