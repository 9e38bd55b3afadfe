/*
 * Reads the app and display settings from the default shared preferences, falling back to defaults
 * in code or string resources. It also serves as the ResourceDisplaySettings source for the
 * display library. One preference listener, registered in the constructor, passes every changed
 * key first to all app listeners as the raw key. If the key maps to a DigitalLibrarySettings
 * value, it then passes that value to the library's setting listeners. Enum settings are stored as
 * constant names; a missing or unknown name reads as NORMAL.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.solvolio.digitallibrary.ResourceDisplaySettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app settings, kept in the default shared preferences under their setting names. A change of
 * any setting is passed to the OnAppSettingsChangedListeners with the setting's name.
 */
public final class SettingsModel implements ResourceDisplaySettings
{
	public interface OnAppSettingsChangedListener
	{
		/**
		 * Receives the raw preference key of any change, including keys this class has no getter
		 * for.
		 */
		void onAppSettingsChanged(String name);
	}

	/**
	 * Which set of page margins the reader uses.
	 */
	public enum MarginType
	{
		NORMAL,
		READER,
		TABLET
	}

	/**
	 * These keys must equal the ones SettingsActivity writes, or its changes would not be read
	 * here.
	 */
	private static final String SCROLLING_READ_VIEW = "SCROLLING_READ_VIEW";
	private static final String TEXT_SCALE = "TEXT_SCALE";
	private static final String DEFAULT_FONT = "DEFAULT_FONT";
	private static final String ALWAYS_SHOW_PANE_ACTION_BARS = "ALWAYS_SHOW_PANE_ACTION_BARS";
	private static final String AUTOMATIC_WORD_LOOKUP = "AUTOMATIC_WORD_LOOKUP";
	private static final String EXPAND_SELECTIONS = "EXPAND_SELECTIONS";
	private static final String SWIPE_TO_HIGHLIGHT = "SWIPE_TO_HIGHLIGHT";
	private static final String REPORT_TYPOS = "REPORT_TYPOS";
	private static final String DEFAULT_HIGHLIGHT_NOTEBOOK_ID = "DEFAULT_HIGHLIGHT_NOTEBOOK_ID";
	private static final String SERVER_BASE_URL = "ServerBaseUrl";
	private static final String CONSUMER_TOKEN = "ConsumerToken";
	private static final String CONSUMER_SECRET = "ConsumerSecret";
	private static final String COLOR_SCHEME = "COLOR_SCHEME";
	private static final String LINE_SPACING = "LINE_SPACING";
	private static final String MARGIN_TYPE = "MARGIN_TYPE";

	private final Context m_context;
	private final SharedPreferences m_preferences;
	/**
	 * Copy-on-write lists are iterated over a snapshot, so a listener may add or remove listeners
	 * during a callback without a ConcurrentModificationException.
	 */
	private final List<OnAppSettingsChangedListener> m_appSettingsChangedListeners = new CopyOnWriteArrayList<>();
	private final List<OnDigitalLibrarySettingChanged> m_settingChangedListeners = new CopyOnWriteArrayList<>();

	// Held in a field: the preferences keep only a weak reference to their listeners.
	private final SharedPreferences.OnSharedPreferenceChangeListener m_preferenceChangeListener =
			new SharedPreferences.OnSharedPreferenceChangeListener()
			{
				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
				{
					// A null key carries no setting name, so there is nothing to report; this also
					// keeps the switch in toDigitalLibrarySetting from receiving null.
					if (key == null)
						return;
					// App listeners hear every key before the library listeners hear the mapped
					// setting.
					for (OnAppSettingsChangedListener listener : m_appSettingsChangedListeners)
						listener.onAppSettingsChanged(key);
					DigitalLibrarySettings setting = toDigitalLibrarySetting(key);
					if (setting != null)
					{
						for (OnDigitalLibrarySettingChanged listener : m_settingChangedListeners)
							listener.settingChanged(setting);
					}
				}
			};

	public SettingsModel(Context context)
	{
		// The application context is kept so the model does not hold on to a caller's activity.
		m_context = context.getApplicationContext();
		m_preferences = PreferenceManager.getDefaultSharedPreferences(m_context);
		m_preferences.registerOnSharedPreferenceChangeListener(m_preferenceChangeListener);
	}

	/**
	 * The text scale that the "normal" text size setting stands for.
	 */
	public static float getDefaultFontScale()
	{
		return 1.0f;
	}

	public boolean getIsScrollingReadView()
	{
		return m_preferences.getBoolean(SCROLLING_READ_VIEW, false);
	}

	@Override
	public float getTextScale()
	{
		return m_preferences.getFloat(TEXT_SCALE, getDefaultFontScale());
	}

	/**
	 * The name of the reading font; null means the system font.
	 */
	@Nullable
	public String getDefaultFont()
	{
		return m_preferences.getString(DEFAULT_FONT, null);
	}

	public boolean getAlwaysShowPaneActionBars()
	{
		return m_preferences.getBoolean(ALWAYS_SHOW_PANE_ACTION_BARS, false);
	}

	public boolean getAutomaticWordLookup()
	{
		return m_preferences.getBoolean(AUTOMATIC_WORD_LOOKUP, false);
	}

	public boolean getExpandSelections()
	{
		return m_preferences.getBoolean(EXPAND_SELECTIONS, true);
	}

	public boolean getSwipeToHighlight()
	{
		return m_preferences.getBoolean(SWIPE_TO_HIGHLIGHT, false);
	}

	public boolean canReportTypos()
	{
		return m_preferences.getBoolean(REPORT_TYPOS, true);
	}

	@Nullable
	public String getDefaultHighlightNotebookId()
	{
		return m_preferences.getString(DEFAULT_HIGHLIGHT_NOTEBOOK_ID, null);
	}

	public void setDefaultHighlightNotebookId(@Nullable String id)
	{
		// Passing null to putString removes the entry, so the getter then returns null again.
		m_preferences.edit().putString(DEFAULT_HIGHLIGHT_NOTEBOOK_ID, id).apply();
	}

	/**
	 * The base URL of every web service and web page of the app, without a trailing slash.
	 */
	@NonNull
	public String getServerBaseUrl()
	{
		String baseUrl = m_preferences.getString(SERVER_BASE_URL, null);
		// An empty stored value counts as unset and falls back to the string resource.
		if (baseUrl == null || baseUrl.isEmpty())
			baseUrl = m_context.getString(R.string.server_base_url);
		// Trailing slashes are removed one at a time; for example, a value ending in "//" loses
		// both. A value made only of slashes ends up empty.
		while (baseUrl.endsWith("/"))
			baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
		return baseUrl;
	}

	@NonNull
	public String getConsumerToken()
	{
		// A stored value overrides the resource. Unlike the base URL, an empty stored string is
		// returned as is.
		return m_preferences.getString(CONSUMER_TOKEN, m_context.getString(R.string.consumer_token));
	}

	@NonNull
	public String getConsumerSecret()
	{
		return m_preferences.getString(CONSUMER_SECRET, m_context.getString(R.string.consumer_secret));
	}

	public void addOnAppSettingsChangedListener(@NonNull OnAppSettingsChangedListener listener)
	{
		m_appSettingsChangedListeners.add(listener);
	}

	public void removeOnAppSettingsChangedListener(@NonNull OnAppSettingsChangedListener listener)
	{
		m_appSettingsChangedListeners.remove(listener);
	}

	@Override
	public ColorScheme getColorScheme()
	{
		String name = m_preferences.getString(COLOR_SCHEME, null);
		// An unset setting (null) matches no name, so the loop ends and NORMAL is returned.
		for (ColorScheme colorScheme : ColorScheme.values())
		{
			if (colorScheme.name().equals(name))
				return colorScheme;
		}
		return ColorScheme.NORMAL;
	}

	/**
	 * The line spacing as a multiple of the normal spacing.
	 */
	@Override
	public float getLineSpacing()
	{
		// 1.0 means normal line spacing.
		return m_preferences.getFloat(LINE_SPACING, 1.0f);
	}

	public MarginType getMarginType()
	{
		String name = m_preferences.getString(MARGIN_TYPE, null);
		// The lookup works like getColorScheme: a missing or unknown name gives NORMAL.
		for (MarginType marginType : MarginType.values())
		{
			if (marginType.name().equals(name))
				return marginType;
		}
		return MarginType.NORMAL;
	}

	@Override
	public void addOnSettingChanged(OnDigitalLibrarySettingChanged listener)
	{
		m_settingChangedListeners.add(listener);
	}

	@Override
	public void removeOnSettingChanged(OnDigitalLibrarySettingChanged listener)
	{
		m_settingChangedListeners.remove(listener);
	}

	/**
	 * The display setting a preference key stands for, or null when it is not one.
	 */
	@Nullable
	private static DigitalLibrarySettings toDigitalLibrarySetting(String key)
	{
		// These four keys are named differently from their DigitalLibrarySettings constants, so
		// they are mapped by hand. The key must not be null; the listener checks this first.
		switch (key)
		{
			case TEXT_SCALE:
				return DigitalLibrarySettings.SCALING_FACTOR_2;
			case LINE_SPACING:
				return DigitalLibrarySettings.LINE_SPACING_2;
			case COLOR_SCHEME:
				return DigitalLibrarySettings.READ_THEME;
			case DEFAULT_FONT:
				return DigitalLibrarySettings.DEFAULT_READING_FONT;
			default:
				// Any other key maps to a constant with the identical name, found by a linear
				// search; a key with no such constant gives null, and only app listeners hear of
				// it.
				for (DigitalLibrarySettings setting : DigitalLibrarySettings.values())
				{
					if (setting.name().equals(key))
						return setting;
				}
				return null;
		}
	}
}
