package com.solvolio.commonlogos;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bible places the user read last, newest first, kept as saved references (JSON list) in the
 * "SavedPositions" preferences.
 */
public final class SavedPositionsManager
{
	private static final String ITEMS = "Items";
	private static final int MAX_ITEMS = 50;

	private static SavedPositionsManager s_instance;

	private final SharedPreferences m_preferences;

	private SavedPositionsManager(Context context)
	{
		m_preferences = context.getApplicationContext().getSharedPreferences("SavedPositions", Context.MODE_PRIVATE);
	}

	public static synchronized SavedPositionsManager getInstance()
	{
		if (s_instance == null)
			s_instance = new SavedPositionsManager(ApplicationUtility.getApplicationContext());
		return s_instance;
	}

	/**
	 * Makes the reference the newest saved position, dropping an older copy of it.
	 */
	public synchronized void updateItem(IBibleReference reference)
	{
		List<String> items = JsonUtility.fromJson(m_preferences.getString(ITEMS, null), new TypeReference<List<String>>() {});
		if (items == null)
			items = new ArrayList<>();
		String savedReference = reference.saveToString();
		items.remove(savedReference);
		items.add(0, savedReference);
		while (items.size() > MAX_ITEMS)
			items.remove(items.size() - 1);
		m_preferences.edit().putString(ITEMS, JsonUtility.toJson(items)).apply();
	}
}
