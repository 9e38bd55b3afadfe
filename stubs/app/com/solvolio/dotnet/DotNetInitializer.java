// Stand-in for the .NET core's start-up side: holds the locale the core answers in (sent with each
// bridge request to the stand-in server).
package com.solvolio.dotnet;

import androidx.annotation.Nullable;

import java.util.Locale;

public class DotNetInitializer
{
	/** Makes the core use this locale; null returns it to the device's locale. */
	public void forceLocale(@Nullable Locale locale)
	{
		XamarinApi.s_forcedLocale = locale;
	}
}
