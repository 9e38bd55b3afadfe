/*
 * Builds the share content for a text selection in a resource. The constructor copies what it
 * needs from the selection and position, reading the resource under that resource's lock.
 * loadDataAsync then computes the short, Facebook and Twitter URLs and the subject, and the
 * getters and the Bundle builder simply return those stored values. The getters therefore hold
 * nulls until loadDataAsync has run.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.os.Bundle;

import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.WorkState;

public final class ShareSelectionIntent extends ShareCommonIntentBase
{
	private final String m_resourceId;
	private final String m_resourceVersion;
	private final int m_indexedOffset;
	private final int m_indexedLength;
	private final IBibleReference m_reference;
	private final String m_selectedText;
	private String m_subject;
	private String m_shortUrl;
	private String m_facebookUrl;
	private String m_twitterUrl;

	public ShareSelectionIntent(Context activity, String selectedText, ResourceTextRange selection, ResourcePosition position, IBibleReference reference)
	{
		super(activity);
		m_resourceId = position.getResource().getResourceId();
		// The resource version and indexed offset are read while holding the per-resource lock.
		try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resourceId))
		{
			m_resourceVersion = position.getResource().getVersion();
			m_indexedOffset = position.getIndexedOffset();
			// With no selection range the length is 0.
			m_indexedLength = selection != null ? selection.getIndexedLength() : 0;
		}
		m_reference = reference;
		// Calls trim() directly, so selectedText must not be null.
		m_selectedText = selectedText.trim();
	}

	@Override
	protected void loadDataAsync(WorkState workState)
	{
		// With a Bible reference, Twitter gets the reference link without http and www, and
		// Facebook gets a link built from both resource and reference. Without one, all three URLs
		// come from the resource id and indexed offset.
		if (m_reference != null)
		{
			m_shortUrl = ReflyUrlUtility.getReflyUrl(m_reference);

			m_twitterUrl = UriUtility.removeHttpAndWwwFromUrl(m_shortUrl);

			m_facebookUrl = UriUtility.removeHttpAndWwwFromUrl(ReflyUrlUtility.getReflyUrl(m_resourceId, m_reference));
		}
		else
		{
			m_shortUrl = ReflyUrlUtility.getReflyUrl(m_resourceId, m_indexedOffset);
			m_twitterUrl = m_facebookUrl = UriUtility.removeHttpAndWwwFromUrl(m_shortUrl);
		}

		if (m_reference != null)
		{
			m_subject = m_reference.renderCurrentLocalePlainText();
		}
		else
		{
			IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(m_resourceId, new ResourceFieldSet(ResourceField.TITLE));
			// Falls back to an empty subject when the catalog has no info for the resource.
			m_subject = resourceInfo != null ? resourceInfo.getTitle() : "";
		}
	}

	@Override
	protected String getMessage()
	{
		return m_selectedText;
	}

	@Override
	protected String getMessageUrl()
	{
		return m_shortUrl;
	}

	@Override
	protected String getMessageFacebookUrl()
	{
		return m_facebookUrl;
	}

	@Override
	protected String getMessageTwitterUrl()
	{
		return m_twitterUrl;
	}

	@Override
	protected String generateSubject()
	{
		return m_subject;
	}

	@Override
	protected Bundle generateLansavioExtras()
	{
		Bundle params = new Bundle();
		String content = m_selectedText;
		// Keep the quoted message within 1000 characters, truncating with an ellipsis if needed
		if (content.length() + 2 > 1000)
			content = content.substring(0, 997) + '\u2026';
		params.putString("Message", "\u201c" + content + "\u201d");
		params.putString("Url", m_shortUrl);
		return params;
	}
}
