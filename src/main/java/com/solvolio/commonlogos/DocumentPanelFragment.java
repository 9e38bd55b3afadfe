/*
 * Holds the shown document's id and info for a reading panel. The id arrives through
 * makePendingRequest or the saved state; reloadDocumentInfo reads the info from the document
 * manager; subclasses hear about it through onDocumentInfoChanged, onDocumentChanged and
 * onDocumentInvalidated. A local broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, applies the manager's change log to this document. m_documentValid remembers an
 * invalidation that happened while there was no view, so it can be reported once the view state is
 * restored.
 */
package com.solvolio.commonlogos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvolio.commonlogos.documents.AddDocumentToFavorite;
import com.solvolio.commonlogos.documents.DocumentManager;
import com.solvolio.commonlogos.documents.DocumentManagerBase;
import com.solvolio.commonlogos.documents.DocumentSyncChangeLog;
import com.solvolio.commonlogos.documents.IDocumentInfo;
import com.solvolio.commonlogos.reading.DocumentPanelArguments;
import com.solvolio.commonlogos.reading.ReadingPanelFragment;

/**
 * Base for reading panes that show one document (clippings, passage list, sermon): keeps the document's info,
 * follows the document manager's change broadcast, and renames, closes or adds the document to favorites.
 */
public abstract class DocumentPanelFragment extends ReadingPanelFragment
{
	protected boolean m_documentValid = true;
	/**
	 * True from onResume until onPause, and false otherwise.
	 */
	protected boolean m_viewsInteractive;

	public void makePendingRequest(DocumentPanelArguments request)
	{
		// Before the fragment is attached only the id is stored; onCreate reads the info later.
		m_documentId = request.getDocumentId();
		if (isAdded())
			reloadDocumentInfo();
	}

	public String getDocumentId()
	{
		return m_documentId;
	}

	public IDocumentInfo getDocumentInfo()
	{
		return m_documentInfo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// An id set by makePendingRequest before onCreate takes priority over the saved one.
		if (savedInstanceState != null && m_documentId == null)
			m_documentId = savedInstanceState.getString(STATE_DOCUMENT_ID);

		// Registered before the first reload, so a change broadcast during that reload is not
		// missed.
		LocalBroadcastManager.getInstance(requireContext()).registerReceiver(m_documentsChangedReceiver,
			new IntentFilter(DocumentManager.ACTION_DOCUMENTS_CHANGED));
		reloadDocumentInfo();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		// Delivers an invalidation that was recorded while no view existed.
		if (!m_documentValid)
			onDocumentInvalidated();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(STATE_DOCUMENT_ID, m_documentId);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		m_viewsInteractive = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		m_viewsInteractive = false;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(m_documentsChangedReceiver);
	}

	/**
	 * Reads the document's info again from the document manager; a document that is gone invalidates the panel.
	 */
	protected void reloadDocumentInfo()
	{
		DocumentManagerBase documentManager = CommonLogosServices.getDocumentManager();
		// A missing document manager is treated the same as a missing document.
		m_documentInfo = documentManager != null ? documentManager.getDocumentInfo(m_documentId) : null;
		if (m_documentInfo != null)
		{
			// Finding the document again clears any earlier invalidation.
			m_documentValid = true;
			onDocumentInfoChanged();
		}
		else
		{
			invalidateDocument();
		}
	}

	/**
	 * Removes every worksheet section that shows the document.
	 */
	public void closeDocumentPanel(String documentId)
	{
		CommonLogosServices.getWorkspaceManager().removeWorksheetSectionsWithDocumentId(documentId);
	}

	protected void addToFavorites()
	{
		if (m_documentInfo != null)
			AddDocumentToFavorite.INSTANCE.addToFavorites(getContext(), m_documentInfo, m_documentInfo.getTitle());
	}

	public abstract String getLocalizedDocumentKind();

	protected abstract boolean isDocumentTitleEditable();

	protected abstract void setDocumentTitleCore(String newTitle);

	/**
	 * The panel was given a document (or its info was read again).
	 */
	protected abstract void onDocumentInfoChanged();

	/**
	 * The document was saved (here or by a sync).
	 */
	protected abstract void onDocumentChanged();

	/**
	 * The document no longer exists.
	 */
	protected abstract void onDocumentInvalidated();

	private void invalidateDocument()
	{
		m_documentValid = false;
		// With no view yet, only the flag is set; onViewStateRestored reports it later.
		if (getView() != null)
			onDocumentInvalidated();
	}

	private final BroadcastReceiver m_documentsChangedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			DocumentSyncChangeLog changeLog = intent.getParcelableExtra(DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG);
			// Broadcasts without a change log, and those arriving before any document is set, are
			// ignored.
			if (changeLog == null || m_documentId == null)
				return;

			// Deletion is checked first, so an id that is both deleted and changed invalidates the
			// panel.
			if (changeLog.getDeletedDocumentIds().contains(m_documentId))
			{
				m_documentInfo = null;
				invalidateDocument();
			}
			else if (changeLog.getChangedDocumentIds().contains(m_documentId))
			{
				DocumentManagerBase documentManager = CommonLogosServices.getDocumentManager();
				if (documentManager != null)
					m_documentInfo = documentManager.getDocumentInfo(m_documentId);
				// With no document manager, the earlier info is kept and onDocumentChanged still
				// runs.
				if (m_documentInfo != null)
					onDocumentChanged();
			}
		}
	};

	private static final String STATE_DOCUMENT_ID = "DocumentPanelFragment.DocumentId";

	private String m_documentId;
	private IDocumentInfo m_documentInfo;
}
