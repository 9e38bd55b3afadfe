package com.solvolio.commonlogos;

import android.net.Uri;

import com.solvolio.datatypes.IDataTypeReference;

/**
 * Short ref.ly links for sharing: to a reference ("https://ref.ly/&lt;reference&gt;"), to a reference in a
 * resource ("https://ref.ly/&lt;reference&gt;;&lt;resource&gt;") or to an offset in a resource
 * ("https://ref.ly/o/&lt;resource&gt;/&lt;offset&gt;"); LogosUriUtility.createLogosUriFromReflyUri reads them back.
 */
public final class ReflyUrlUtility
{
	static final String OFFSET_SEGMENT = "o";
	private static final String BASE_URL = "https://ref.ly/";

	private ReflyUrlUtility()
	{
	}

	public static String getReflyUrl(IDataTypeReference reference)
	{
		return BASE_URL + Uri.encode(reference.saveToString());
	}

	public static String getReflyUrl(String resourceId, IDataTypeReference reference)
	{
		return BASE_URL + Uri.encode(reference.saveToString() + ";" + resourceId);
	}

	public static String getReflyUrl(String resourceId, int indexedOffset)
	{
		return BASE_URL + OFFSET_SEGMENT + "/" + Uri.encode(resourceId) + "/" + indexedOffset;
	}
}
