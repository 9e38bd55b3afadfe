package com.solvolio.commonlogos.documents;

/**
 * The document manager's entry for one document. Ids have the form "Document:&lt;kind&gt;:&lt;unique part&gt;", or are the
 * service's own id for documents the service creates (passage lists).
 */
public final class DocumentInfo implements IDocumentInfo
{
	public DocumentInfo(DocumentManagerBase manager, String documentId, DocumentKind documentKind, String title, String groupId, String modified)
	{
		m_manager = manager;
		m_documentId = documentId;
		m_documentKind = documentKind;
		m_title = title;
		m_groupId = groupId;
		m_modified = modified;
	}

	/**
	 * The part of a document id that stays the same however the id is prefixed: the text after the last colon.
	 */
	public static String getUniquePortionOfDocumentId(String documentId)
	{
		int index = documentId.lastIndexOf(':');
		return index < 0 ? documentId : documentId.substring(index + 1);
	}

	@Override
	public String getDocumentId()
	{
		return m_documentId;
	}

	@Override
	public String getTitle()
	{
		return m_title;
	}

	void setTitle(String title)
	{
		m_title = title;
	}

	@Override
	public DocumentKind getDocumentKind()
	{
		return m_documentKind;
	}

	@Override
	public String getGroupId()
	{
		return m_groupId;
	}

	public String getModified()
	{
		return m_modified;
	}

	public void setModified(String modified)
	{
		m_modified = modified;
	}

	@Override
	public synchronized Document getDocument()
	{
		if (m_document == null)
			m_document = m_manager.loadDocument(this);
		return m_document;
	}

	synchronized void setDocument(Document document)
	{
		m_document = document;
	}

	@Override
	public String toString()
	{
		return m_title;
	}

	private final DocumentManagerBase m_manager;
	private final String m_documentId;
	private final DocumentKind m_documentKind;
	private final String m_groupId;
	private String m_title;
	private String m_modified;
	private Document m_document;
}
