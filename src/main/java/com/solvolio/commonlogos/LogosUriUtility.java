package com.solvolio.commonlogos;

import android.net.Uri;

import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.LogosRefUri;
import com.solvolio.digitallibrary.LogosResUri;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourcePosition;

import java.util.List;

/**
 * Builds the app's links to places: logosres: (a place in a resource) and logosref: (a reference in
 * no particular resource), also from ref.ly short links.
 */
public final class LogosUriUtility
{
	private LogosUriUtility()
	{
	}

	/**
	 * A link to the position in the resource if there is one, else to the reference in it; a link to
	 * the reference alone when there is no resource; null when there is nothing to link to.
	 */
	public static Uri createBestLogosUri(String resourceId, String position, String reference)
	{
		boolean hasPosition = position != null && !position.isEmpty();
		boolean hasReference = reference != null && !reference.isEmpty();
		if (resourceId != null && !resourceId.isEmpty())
			return LogosResUri.create(resourceId, hasPosition ? null : (hasReference ? reference : null), hasPosition ? position : null, null, null, null).getUri();
		if (hasReference)
			return Uri.parse(LogosRefUri.SCHEME + ":" + Uri.encode(reference));
		return null;
	}

	/**
	 * The app link for a ref.ly link made by ReflyUrlUtility: "/o/&lt;resource&gt;/&lt;offset&gt;", "/&lt;reference&gt;;&lt;resource&gt;"
	 * or "/&lt;reference&gt;"; null for any other.
	 */
	public static Uri createLogosUriFromReflyUri(Uri reflyUri)
	{
		List<String> segments = reflyUri.getPathSegments();
		if (segments.size() == 3 && ReflyUrlUtility.OFFSET_SEGMENT.equals(segments.get(0)))
		{
			try
			{
				return LogosResUri.create(segments.get(1), null, null, null, null, Integer.valueOf(segments.get(2))).getUri();
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		if (segments.size() != 1 || segments.get(0).isEmpty())
			return null;
		String path = segments.get(0);
		int separator = path.lastIndexOf(';');
		if (separator == -1)
			return Uri.parse(LogosRefUri.SCHEME + ":" + Uri.encode(path));
		return LogosResUri.create(path.substring(separator + 1), path.substring(0, separator), null, null, null, null).getUri();
	}

	/**
	 * The link to the place the request names: its reference, position (saved or loaded), headword,
	 * article and offset.
	 */
	public static LogosResUri createLogosResUriFromResourcePanelNavigationRequest(ResourcePanelNavigationRequest request)
	{
		Resource resource = request.getPrimaryResource();
		String resourceId = resource != null ? resource.getResourceId() : request.storeResourceId;
		String position = request.savedPosition;
		if (position == null && request.position != null)
			position = request.position.saveToString();
		return LogosResUri.create(resourceId,
				request.reference != null ? request.reference.saveToString() : null,
				position,
				request.headword,
				request.articleId,
				request.resourceOffset);
	}

	public static Uri createLogosResUri(String resourceId)
	{
		return LogosResUri.create(resourceId, null, null, null, null, null).getUri();
	}

	public static Uri createLogosResUri(String resourceId, String resourcePosition)
	{
		return LogosResUri.create(resourceId, null, resourcePosition, null, null, null).getUri();
	}

	public static Uri createLogosResUri(ResourcePosition position)
	{
		return createLogosResUri(position.getResource().getResourceId(), position.saveToString());
	}

	public static Uri createLogosRefUri(IDataTypeReference reference)
	{
		return LogosRefUri.create(reference).getUri();
	}

	/**
	 * The resource id of a logosres: link, or null when it is not one.
	 */
	public static String getLogosResResourceId(Uri uri)
	{
		LogosResUri logosResUri = LogosResUri.tryCreate(uri);
		return logosResUri != null ? logosResUri.getResourceId() : null;
	}
}
