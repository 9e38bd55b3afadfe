package com.solvolio.commonlogos;

import android.content.Context;

import com.solvolio.datatypes.IBibleReference;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceTextRange;

/**
 * Shares what the user selected in a resource through the system share sheet.
 */
public final class ShareManager
{
	/**
	 * Shares the selected text with a link to its place: the Bible reference when there is one, else
	 * the position in the resource.
	 */
	public void shareSelection(Context activity, String selectedText, ResourceTextRange selection, ResourcePosition position, IBibleReference reference)
	{
		new ShareSelectionIntent(activity, selectedText, selection, position, reference).share();
	}
}
