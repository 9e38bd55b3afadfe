package com.solvolio.commonlogos;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.utility.JsonUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reading history: the Bible references read, newest first, kept as JSON in the "History"
 * preferences.
 */
public final class HistoryManager
{
	private static final String REFERENCE_ITEMS = "ReferenceItems";
	private static final int MAX_ITEMS = 200;

	private final SharedPreferences m_preferences;

	public HistoryManager(Context context)
	{
		m_preferences = context.getApplicationContext().getSharedPreferences("History", Context.MODE_PRIVATE);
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
