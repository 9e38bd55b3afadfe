/*
 * Builds a settings screen in code and shows it in the activity's content area. The activity hands
 * its intent extras to the fragment as arguments. The fragment reads "AppSettings" to choose
 * between behaviour switches and display settings. Each preference uses one of the keys that
 * SettingsModel reads from the default shared preferences, so a change made here reaches
 * SettingsModel's change listeners. The text scale is the one setting written by hand rather than
 * stored by its preference.
 */
package com.solvolio.commonlogos

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import com.solvolio.digitallibrary.FontManager
import com.solvolio.digitallibrary.ResourceDisplaySettings
import kotlin.math.roundToInt

/**
 * Edits the settings that SettingsModel reads. With the boolean extra "AppSettings" it shows the
 * app's reading behaviour settings; otherwise the display settings chosen by the
 * "SettingsToDisplay" extra (all of them when it is absent, e.g. when opened for a "ResourceId").
 */
class SettingsActivity : ApplicationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores it, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = SettingsFragment()
            // Passing the extras as arguments lets "AppSettings" and "SettingsToDisplay" survive
            // recreation along with the fragment.
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            val context = preferenceManager.context
            val screen = preferenceManager.createPreferenceScreen(context)
            // With no arguments the bundle is empty, so the display branch runs with all three
            // settings.
            val arguments = arguments ?: Bundle()
            if (arguments.getBoolean("AppSettings", false)) {
                requireActivity().setTitle(R.string.settings_app_title)
                // Each switch default equals the default of the matching SettingsModel getter, so
                // an unset switch shows what the model returns: EXPAND_SELECTIONS and REPORT_TYPOS
                // start on, the others off.
                addSwitch(screen, SCROLLING_READ_VIEW, R.string.settings_scrolling_read_view, false)
                addSwitch(screen, ALWAYS_SHOW_PANE_ACTION_BARS, R.string.settings_always_show_pane_action_bars, false)
                addSwitch(screen, AUTOMATIC_WORD_LOOKUP, R.string.settings_automatic_word_lookup, false)
                addSwitch(screen, EXPAND_SELECTIONS, R.string.settings_expand_selections, true)
                addSwitch(screen, SWIPE_TO_HIGHLIGHT, R.string.settings_swipe_to_highlight, false)
                addSwitch(screen, REPORT_TYPOS, R.string.settings_report_typos, true)
            } else {
                requireActivity().setTitle(R.string.settings_display_title)
                // Absent (null) falls back to showing theme, text scale and primary font.
                val settingsToDisplay = arguments.getParcelable<SettingsToDisplay>("SettingsToDisplay")
                    ?: SettingsToDisplay(theme = true, textScale = true, primaryFont = true)
                if (settingsToDisplay.theme) {
                    // The stored values are enum names, which SettingsModel.getColorScheme matches
                    // by name. ListPreference pairs entries with entryValues by index, so the
                    // theme names array must follow the order of ColorScheme.values().
                    val schemes = ResourceDisplaySettings.ColorScheme.values().map { it.name }.toTypedArray()
                    screen.addPreference(ListPreference(context).apply {
                        key = COLOR_SCHEME
                        setTitle(R.string.settings_theme)
                        entries = resources.getStringArray(R.array.settings_theme_names)
                        entryValues = schemes
                        // NORMAL matches the fallback in getColorScheme, so the unset and default
                        // cases agree.
                        setDefaultValue(ResourceDisplaySettings.ColorScheme.NORMAL.name)
                        summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                    })
                }
                if (settingsToDisplay.textScale) {
                    addTextScale(screen)
                }
                if (settingsToDisplay.primaryFont) {
                    // Each font name serves as both label and stored value. No default is set, so
                    // getDefaultFont returns null until a font is picked.
                    val fonts = FontManager.StockFontFace.values().map { FontManager.getFontNameForStockFont(it) }.toTypedArray()
                    screen.addPreference(ListPreference(context).apply {
                        key = DEFAULT_FONT
                        setTitle(R.string.settings_primary_font)
                        entries = fonts
                        entryValues = fonts
                        summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                    })
                }
            }
            // The screen is attached only after all its preferences are added.
            preferenceScreen = screen
        }

        private fun addSwitch(screen: androidx.preference.PreferenceScreen, key: String, titleId: Int, default: Boolean) {
            screen.addPreference(SwitchPreferenceCompat(preferenceManager.context).apply {
                this.key = key
                setTitle(titleId)
                setDefaultValue(default)
                // No icon, so the title starts at the edge and wraps rather than being cut.
                isIconSpaceReserved = false
                isSingleLineTitle = false
            })
        }

        /**
         * SettingsModel keeps the text scale as a float (1.0 = normal), so the percent slider is
         * not stored itself but writes the float.
         */
        private fun addTextScale(screen: androidx.preference.PreferenceScreen) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            screen.addPreference(SeekBarPreference(preferenceManager.context).apply {
                // The slider has no key and is not persisted. Its value is loaded from the stored
                // float and written back as a float in the change listener.
                isPersistent = false
                setTitle(R.string.settings_text_scale)
                min = 50
                max = 200
                showSeekBarValue = true
                // The float is shown as a percent; for example, a stored 1.25 shows as 125, and an
                // unset value shows as 100.
                value = (preferences.getFloat(TEXT_SCALE, SettingsModel.getDefaultFontScale()) * 100).roundToInt()
                // newValue is the slider's Int; for example, 130 is written as 1.3f under
                // TEXT_SCALE, which SettingsModel reports as SCALING_FACTOR_2. Returning true lets
                // the slider keep the new value.
                setOnPreferenceChangeListener { _, newValue ->
                    preferences.edit().putFloat(TEXT_SCALE, (newValue as Int) / 100f).apply()
                    true
                }
            })
        }
    }

    private companion object {
        // The preference keys SettingsModel reads.
        const val SCROLLING_READ_VIEW = "SCROLLING_READ_VIEW"
        const val TEXT_SCALE = "TEXT_SCALE"
        const val DEFAULT_FONT = "DEFAULT_FONT"
        const val ALWAYS_SHOW_PANE_ACTION_BARS = "ALWAYS_SHOW_PANE_ACTION_BARS"
        const val AUTOMATIC_WORD_LOOKUP = "AUTOMATIC_WORD_LOOKUP"
        const val EXPAND_SELECTIONS = "EXPAND_SELECTIONS"
        const val SWIPE_TO_HIGHLIGHT = "SWIPE_TO_HIGHLIGHT"
        const val REPORT_TYPOS = "REPORT_TYPOS"
        const val COLOR_SCHEME = "COLOR_SCHEME"
    }
}
