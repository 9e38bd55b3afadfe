package com.solvolio.commonlogos;

import com.solvolio.utility.android.ApplicationUtility;

/**
 * The base URIs of the app's web services and web pages, all under the one "ServerBaseUrl"
 * setting (SettingsModel.getServerBaseUrl).
 */
public final class LogosBaseUri
{
	/** The web app, without a trailing slash. */
	public final String webAppUrl;
	/** The library API, with a trailing slash. */
	public final String libraryServerSecure;
	public final String libraryResourcesService;
	public final String libraryCatalogApiV2;
	/** The visual copy API, with a trailing slash. */
	public final String visualCopyService;
	/** The library reports (Factbook) API, with a trailing slash. */
	public final String libraryReportsService;
	/** The Bible comparison API, with a trailing slash. */
	public final String bibleComparisonService;
	/** The mobile API, with a trailing slash. */
	public final String mobileApiService;
	/** The sermons API, with a trailing slash. */
	public final String sermonsService;
	/** The notes API, with a trailing slash. */
	public final String notesService;

	private LogosBaseUri(String baseUrl)
	{
		webAppUrl = baseUrl;
		libraryServerSecure = baseUrl + "/library/";
		libraryResourcesService = baseUrl + "/library-resources";
		libraryCatalogApiV2 = baseUrl + "/library-catalog/v2";
		visualCopyService = baseUrl + "/visual-copy/";
		libraryReportsService = baseUrl + "/library-reports/";
		bibleComparisonService = baseUrl + "/bible-comparison/";
		mobileApiService = baseUrl + "/mobile-api/";
		sermonsService = baseUrl + "/sermons/";
		notesService = baseUrl + "/notes/v1/";
	}

	/**
	 * Built from the current setting on every call, so a changed setting applies at once.
	 */
	public static LogosBaseUri getBaseUri()
	{
		return new LogosBaseUri(LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext()).getServerBaseUrl());
	}
}
