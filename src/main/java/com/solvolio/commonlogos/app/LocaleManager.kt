package com.solvolio.commonlogos.app

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import com.solvolio.dotnet.DotNetInitializer
import com.solvolio.utility.net.HttpUtility
import java.util.Locale
import kotlin.jvm.JvmStatic

object LocaleManager
{
    private const val TAG = "LocaleManager"
    
    private var forcedLocale: Locale? = null
        
    /**
     * Forces the app to use the given locale; passing null stops forcing a locale.
     */
    @JvmStatic
    fun forceLocale(language: Locale?)
    {
        // Null clears forcing, but the default Locale set by an earlier call is not restored.
        forcedLocale = language
        
        if (language != null)
        {
            Log.d(TAG, "Forcing locale to $language")

            // Also force the system default Locale to be the same.
            Locale.setDefault(language)
        }
    }

    @JvmStatic
    fun isForcedLocale() = forcedLocale != null
    
    /**
     * Returns a context whose resources use the forced locale, if there is one.
     */
    @JvmStatic
    fun createAppContextForLocale(context: Context): Context 
    {
        // With no forced locale, or one already matching, the same context is returned.
        forcedLocale?.let { forcedLocale ->
            val resources = context.resources
            val configuration = Configuration(resources.configuration)
            // Only the primary locale is compared.
            val contextLocale = configuration.locales[0]
            if (forcedLocale != contextLocale) {
                Log.d(TAG, "Changing context locale to $forcedLocale from $contextLocale")

                configuration.setLocale(forcedLocale)

                // Through API 25 the existing resources are changed and the same context is
                // returned. Later versions return a new context and leave the original untouched.
                return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    // Older APIs update the existing resources in place.
                    resources.updateConfiguration(configuration, resources.displayMetrics)
                    context
                } else {
                    // Create a new context only if necessary.
                    context.createConfigurationContext(configuration)
                }
            }
        }
        
        return context
    }

    /**
     * Creates a [Configuration] object that has been updated with a locale that has been forced
     * by the LocaleManager.
     *
     * If the LocaleManager does not have a forced Locale then an empty Configuration is returned.
     */
    @JvmStatic
    fun createActivityLocaleConfigurationDelta(): Configuration
    {
        Log.d(TAG, "updateConfigurationIfForcedLanguage Locale:${Locale.getDefault()}")

        // Only the locale is set, so applying this delta changes nothing else. Without a forced
        // locale it changes nothing.
        return Configuration().apply {
            forcedLocale?.let { setLocale(it) }
        }
    }

    @JvmStatic
    fun postAppStartInitialization(dotNetInitializer: DotNetInitializer)
    {
        // Passed on even when null, so the .NET side follows the current state.
        dotNetInitializer.forceLocale(forcedLocale)
        
        if (forcedLocale != null)
        {
            // HTTP state is refreshed only when a locale is forced.
            HttpUtility.onLocaleChanged()
        }
    }
}
