package com.solvolio.commonlogos;

import java.util.Set;

/**
 * The part of the product configuration that the reading panels use.
 */
public interface ISharedProductConfiguration
{
	enum ProductConfigurationGuide
	{
		PASSAGE_GUIDE,
		EXEGETICAL_GUIDE,
		TOPIC_GUIDE
	}

	String getDefaultBibleResourceId();

	/**
	 * The saved form of the reference a Bible opens at, e.g. "bible.43.1.1".
	 */
	String getDefaultBibleReference();

	String getStudyBibleResourceId();

	String getCommentaryResourceId();

	/**
	 * The web app URL, without a trailing slash.
	 */
	String getWebAppUrl();

	Set<ProductConfigurationGuide> getGuides();

	/**
	 * @param kind a document kind name, e.g. "Clippings"
	 */
	boolean supportsDocumentKind(String kind);
}
