/*
 * Reads what this product offers from the product_* Android resources, with web links and API
 * consumer credentials taken from elsewhere. The constructor does the fixed work once: it resolves
 * a title for each AppFeature, works out the guides from those features, and loads the supported
 * document kinds into a set. Most other getters read their resource again on each call. The web
 * URLs all extend getWebAppUrl, and the consumer token and secret come from the settings model on
 * each call.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.documents.DocumentKind;
import com.solvolio.commonlogos.documents.DocumentManagerBase;
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind;
import com.solvolio.utility.JsonUtility;
import com.solvolio.workspace.model.Workspace;
import com.solvolio.workspace.model.WorkspaceProductConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What this product offers: its features with their titles, its default resources, its web pages
 * and its API consumer credentials. Product facts come from the product_* resources; the web URLs
 * and the consumer token and secret come from the settings.
 */
public final class ProductConfiguration implements ISharedProductConfiguration, WorkspaceProductConfiguration
{
	/**
	 * Holds a feature's title, already resolved from its string resource id when the configuration
	 * is built.
	 */
	public static final class AppFeatureInfo
	{
		private final String m_title;

		public AppFeatureInfo(String title)
		{
			m_title = title;
		}

		public String getTitle()
		{
			return m_title;
		}
	}

	/**
	 * The kinds the all-documents list may show, in the order getDocumentListDocumentKinds returns
	 * them.
	 */
	private static final String[] DOCUMENT_LIST_DOCUMENT_KIND_NAMES = { "Clippings", "PassageList", "Sermon" };

	private final Context m_context;
	private final Resources m_resources;
	/**
	 * Holds one entry for each AppFeature value, because the constructor loops over
	 * AppFeature.values().
	 */
	private final Map<AppFeature, AppFeatureInfo> m_appFeatureInfoMap;
	private final Set<ProductConfigurationGuide> m_guides;
	private final Set<String> m_documentKinds;

	public ProductConfiguration(Context context)
	{
		// The application context is kept rather than the given one, so an Activity passed in is
		// not held for this object's lifetime.
		m_context = context.getApplicationContext();
		m_resources = m_context.getResources();

		// An EnumMap iterates in AppFeature declaration order, so callers walking the map see
		// features in that order.
		Map<AppFeature, AppFeatureInfo> appFeatureInfoMap = new EnumMap<>(AppFeature.class);
		for (AppFeature feature : AppFeature.values())
			appFeatureInfoMap.put(feature, new AppFeatureInfo(m_resources.getString(feature.getTitleResId())));
		// Wrapped as unmodifiable, so callers of getAppFeatureInfoMap cannot add or remove
		// features.
		m_appFeatureInfoMap = Collections.unmodifiableMap(appFeatureInfoMap);

		// The product has the guides whose features it has.
		Set<ProductConfigurationGuide> guides = EnumSet.noneOf(ProductConfigurationGuide.class);
		for (ProductConfigurationGuide guide : ProductConfigurationGuide.values())
		{
			// AppFeature.valueOf throws IllegalArgumentException when a guide's name matches no
			// AppFeature, so construction fails unless each guide has a feature of the same name.
			if (m_appFeatureInfoMap.containsKey(AppFeature.valueOf(guide.name())))
				guides.add(guide);
		}
		m_guides = Collections.unmodifiableSet(guides);

		// A HashSet gives quick lookups in supportsDocumentKind, which needs an exact,
		// case-sensitive match; duplicates in the array collapse.
		m_documentKinds = new HashSet<>(Arrays.asList(m_resources.getStringArray(R.array.product_document_kinds)));
	}

	public Map<AppFeature, AppFeatureInfo> getAppFeatureInfoMap()
	{
		return m_appFeatureInfoMap;
	}

	public String getProductName()
	{
		return m_resources.getString(R.string.app_name);
	}

	public boolean isBibleApp()
	{
		return m_resources.getBoolean(R.bool.product_is_bible_app);
	}

	public boolean isPanelLinkingOnByDefault()
	{
		return m_resources.getBoolean(R.bool.product_panel_linking_on_by_default);
	}

	public boolean hasBibleButton()
	{
		return m_resources.getBoolean(R.bool.product_has_bible_button);
	}

	public boolean hasTextComparison()
	{
		return m_appFeatureInfoMap.containsKey(AppFeature.TEXT_COMPARISON);
	}

	public boolean hasOnboarding()
	{
		return m_resources.getBoolean(R.bool.product_has_onboarding);
	}

	public boolean showNewSignInIntro()
	{
		return m_resources.getBoolean(R.bool.product_show_new_sign_in_intro);
	}

	public String getTwitterSharingHandle()
	{
		return m_resources.getString(R.string.product_twitter_sharing_handle);
	}

	public List<String> getDefaultDailyReadingResourceIds()
	{
		// Arrays.asList gives a fixed-size list, so adding to or removing from the result throws.
		return Arrays.asList(m_resources.getStringArray(R.array.product_default_daily_reading_resource_ids));
	}

	@Override
	public String getDefaultBibleResourceId()
	{
		return m_resources.getString(R.string.product_default_bible_resource_id);
	}

	@Override
	public String getDefaultBibleReference()
	{
		return m_resources.getString(R.string.product_default_bible_reference);
	}

	@Override
	public String getStudyBibleResourceId()
	{
		return m_resources.getString(R.string.product_study_bible_resource_id);
	}

	@Override
	public String getCommentaryResourceId()
	{
		return m_resources.getString(R.string.product_commentary_resource_id);
	}

	/**
	 * The homepage cards the product offers, as listed in product_home_v2_features.
	 */
	public List<HomepageCardKind> getHomeV2Features()
	{
		List<HomepageCardKind> features = new ArrayList<>();
		// Order follows the resource array; valueOf throws IllegalArgumentException for a name
		// that is not a HomepageCardKind.
		for (String name : m_resources.getStringArray(R.array.product_home_v2_features))
			features.add(HomepageCardKind.valueOf(name));
		return features;
	}

	/**
	 * The kinds of document the all-documents list shows: those of "Clippings", "PassageList" and "Sermon"
	 * that the document manager has.
	 */
	public List<DocumentKind> getDocumentListDocumentKinds()
	{
		List<DocumentKind> kinds = new ArrayList<>();
		DocumentManagerBase documentManager = CommonLogosServices.getDocumentManager();
		// With no document manager yet, the list is empty rather than null.
		if (documentManager == null)
			return kinds;
		for (String name : DOCUMENT_LIST_DOCUMENT_KIND_NAMES)
		{
			DocumentKind kind = documentManager.getDocumentKind(name);
			// Kinds the manager does not know are skipped, so the result may be shorter than
			// three.
			if (kind != null)
				kinds.add(kind);
		}
		return kinds;
	}

	public Set<ProductConfigurationGuide> getGuides()
	{
		return m_guides;
	}

	@Override
	public boolean supportsDocumentKind(String kind)
	{
		return m_documentKinds.contains(kind);
	}

	/**
	 * A new copy of the product's starting workspace on each call; null when it has none.
	 */
	@Override
	public Workspace getDefaultWorkspace()
	{
		String json = m_resources.getString(R.string.product_default_workspace);
		// An empty string means no starting workspace. Otherwise the JSON is parsed on each call,
		// so each caller gets its own object to change.
		return json.isEmpty() ? null : JsonUtility.fromJson(json, Workspace.class);
	}

	@Override
	public String getWebAppUrl()
	{
		return LogosBaseUri.getBaseUri().webAppUrl;
	}

	public String getLogosWebsiteAppUrl()
	{
		return getWebAppUrl();
	}

	public String getSupportVideosUrl()
	{
		// The path is added with a leading slash, so a web app URL ending in "/" would give "//"
		// here and in the links below.
		return getWebAppUrl() + "/support/videos";
	}

	public String getKnowledgebaseUrl()
	{
		return getWebAppUrl() + "/support/knowledgebase";
	}

	public String getForumUrl()
	{
		return getWebAppUrl() + "/forums";
	}

	public String getFeedbackUrl()
	{
		return getWebAppUrl() + "/feedback";
	}

	/**
	 * This app's page in the app store.
	 */
	public Uri getMarketAppInstallUrl()
	{
		// The market: scheme opens the app store listing for this app's own package name.
		return Uri.parse("market://details?id=" + m_context.getPackageName());
	}

	public String getConsumerToken()
	{
		// The settings model is fetched on each call, so a change to the saved token shows on the
		// next call.
		return LogosServices.getSettingsModel(m_context).getConsumerToken();
	}

	public String getConsumerSecret()
	{
		return LogosServices.getSettingsModel(m_context).getConsumerSecret();
	}
}
