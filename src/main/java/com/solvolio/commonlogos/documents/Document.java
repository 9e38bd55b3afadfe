package com.solvolio.commonlogos.documents;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A document kept by the document manager. Kinds with content of their own (clippings) extend it and read and
 * write that content as JSON.
 */
public class Document
{
	public Document(DocumentManagerBase manager, DocumentInfo documentInfo)
	{
		m_manager = manager;
		m_documentInfo = documentInfo;
	}

	public DocumentInfo getDocumentInfo()
	{
		return m_documentInfo;
	}

	public String getTitle()
	{
		return m_documentInfo.getTitle();
	}

	public void setTitle(String title)
	{
		m_documentInfo.setTitle(title);
	}

	/**
	 * Stores the document (title and content) and tells listeners that documents of its kind changed.
	 */
	public void saveDocument()
	{
		m_manager.saveDocument(this);
	}

	/**
	 * Reads the content written by writeContent; null when the document has none yet.
	 */
	protected void readContent(JsonNode content)
	{
	}

	protected JsonNode writeContent()
	{
		return null;
	}

	void loadContent(JsonNode content)
	{
		if (content != null && !content.isNull())
			readContent(content);
	}

	JsonNode saveContent()
	{
		return writeContent();
	}

	protected final DocumentManagerBase m_manager;
	private final DocumentInfo m_documentInfo;
}
