/*
 * Carries one kind and two id lists through an Intent extra; the getters hand out the stored lists
 * themselves. In the shown manager each log names a single id, as changed on a save or as deleted
 * on a delete.
 */
package com.solvolio.commonlogos.documents;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Which documents of one kind were saved or deleted; sent with DocumentManager.ACTION_DOCUMENTS_CHANGED.
 */
public final class DocumentSyncChangeLog implements Parcelable
{
	public DocumentSyncChangeLog(DocumentKind documentKind, List<String> changedDocumentIds, List<String> deletedDocumentIds)
	{
		m_documentKind = documentKind;
		// Copies the lists, so later changes to the caller's lists do not show here.
		m_changedDocumentIds = new ArrayList<>(changedDocumentIds);
		m_deletedDocumentIds = new ArrayList<>(deletedDocumentIds);
	}

	public DocumentKind getDocumentKind()
	{
		return m_documentKind;
	}

	public List<String> getChangedDocumentIds()
	{
		return m_changedDocumentIds;
	}

	public List<String> getDeletedDocumentIds()
	{
		return m_deletedDocumentIds;
	}

	/** The same as getDeletedDocumentIds. */
	public List<String> getDeletedItemIds()
	{
		return m_deletedDocumentIds;
	}

	/** The same as getChangedDocumentIds. */
	public List<String> getModifiedItemIds()
	{
		return m_changedDocumentIds;
	}

	public boolean hasChanges()
	{
		// False only when both lists are empty.
		return !m_changedDocumentIds.isEmpty() || !m_deletedDocumentIds.isEmpty();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// DocumentKind is written as its two strings and rebuilt in createFromParcel; as a data
		// class the rebuilt kind equals the original, so comparisons with registered kinds still
		// match.
		dest.writeString(m_documentKind.getName());
		dest.writeString(m_documentKind.getTitleForNewDocument());
		dest.writeStringList(m_changedDocumentIds);
		dest.writeStringList(m_deletedDocumentIds);
	}

	public static final Creator<DocumentSyncChangeLog> CREATOR = new Creator<DocumentSyncChangeLog>()
	{
		@Override
		public DocumentSyncChangeLog createFromParcel(Parcel source)
		{
			// Reads follow writeToParcel's order: name, title, changed ids, deleted ids; Java
			// evaluates the constructor arguments left to right, so the first string read is the
			// name.
			DocumentKind kind = new DocumentKind(source.readString(), source.readString());
			List<String> changed = new ArrayList<>();
			source.readStringList(changed);
			List<String> deleted = new ArrayList<>();
			source.readStringList(deleted);
			return new DocumentSyncChangeLog(kind, changed, deleted);
		}

		@Override
		public DocumentSyncChangeLog[] newArray(int size)
		{
			return new DocumentSyncChangeLog[size];
		}
	};

	private final DocumentKind m_documentKind;
	private final List<String> m_changedDocumentIds;
	private final List<String> m_deletedDocumentIds;
}
