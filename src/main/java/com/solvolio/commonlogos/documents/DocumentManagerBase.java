package com.solvolio.commonlogos.documents;

import com.fasterxml.jackson.databind.JsonNode;
import com.solvolio.utility.DateUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the user's documents of every kind: finds, creates, renames, saves and deletes them. Where they are stored
 * and who is told of changes is up to the subclass.
 */
public abstract class DocumentManagerBase
{
	/**
	 * Makes the document object for an entry of a given kind.
	 */
	public interface IDocumentFactory
	{
		Document create(DocumentManagerBase manager, DocumentInfo documentInfo);
	}

	public void addDocumentKind(DocumentKind kind, IDocumentFactory factory)
	{
		m_kinds.put(kind.getName(), kind);
		if (factory != null)
			m_factories.put(kind.getName(), factory);
	}

	/**
	 * The kind with the given name, or null if there is none.
	 */
	public DocumentKind getDocumentKind(String name)
	{
		return m_kinds.get(name);
	}

	public synchronized IDocumentInfo getDocumentInfo(String documentId)
	{
		return documentId == null ? null : m_infos.get(documentId);
	}

	public synchronized List<IDocumentInfo> getAllDocumentInfos()
	{
		return new ArrayList<IDocumentInfo>(m_infos.values());
	}

	/**
	 * The documents of one kind, most recently changed first.
	 */
	public synchronized List<IDocumentInfo> getDocumentInfos(DocumentKind kind)
	{
		List<DocumentInfo> infos = new ArrayList<>();
		for (DocumentInfo info : m_infos.values())
		{
			if (info.getDocumentKind().equals(kind))
				infos.add(info);
		}
		Collections.sort(infos, (a, b) -> b.getModified().compareTo(a.getModified()));
		return new ArrayList<IDocumentInfo>(infos);
	}

	/**
	 * The most recently changed document of the kind, or null if there is none.
	 */
	public IDocumentInfo getActiveDocumentInfo(DocumentKind kind)
	{
		List<IDocumentInfo> infos = getDocumentInfos(kind);
		return infos.isEmpty() ? null : infos.get(0);
	}

	/**
	 * The document of the kind with this title (and group), or a new one; a new one is stored on its first save.
	 */
	public synchronized IDocumentInfo findOrCreateDocumentInfo(String title, String groupId, DocumentKind kind)
	{
		for (DocumentInfo info : m_infos.values())
		{
			if (info.getDocumentKind().equals(kind) && info.getTitle().equals(title) &&
				(groupId == null ? info.getGroupId() == null : groupId.equals(info.getGroupId())))
				return info;
		}
		return createDocumentInfo(createDocumentId(kind), kind, title, groupId);
	}

	/**
	 * A new document of the kind, titled with the kind's title for new documents; stored on its first save.
	 */
	public synchronized Document makeNewDocument(DocumentKind kind)
	{
		return createDocumentInfo(createDocumentId(kind), kind, kind.getTitleForNewDocument(), null).getDocument();
	}

	/**
	 * Enters a document that a web service created and keeps (a passage list), under the service's id.
	 */
	public IDocumentInfo addServiceDocument(String documentId, DocumentKind kind, String title)
	{
		DocumentInfo info;
		synchronized (this)
		{
			info = m_infos.get(documentId);
			if (info != null && info.getTitle().equals(title))
				return info;
			if (info == null)
				info = createDocumentInfo(documentId, kind, title, null);
		}
		info.getDocument().setTitle(title);
		info.getDocument().saveDocument();
		return info;
	}

	/**
	 * The title, or the title with the first free " (n)" after it, so no other document of the kind has it.
	 */
	public synchronized String generateUniqueDocumentTitle(String title, String documentId, DocumentKind kind)
	{
		String candidate = title;
		for (int number = 2; isTitleTaken(candidate, documentId, kind); number++)
			candidate = title + " (" + number + ")";
		return candidate;
	}

	public void deleteDocument(IDocumentInfo documentInfo)
	{
		synchronized (this)
		{
			m_infos.remove(documentInfo.getDocumentId());
		}
		deleteStoredDocument(documentInfo.getDocumentId());
		onDocumentsChanged(new DocumentSyncChangeLog(documentInfo.getDocumentKind(), Collections.emptyList(),
			Collections.singletonList(documentInfo.getDocumentId())));
	}

	void saveDocument(Document document)
	{
		DocumentInfo info = document.getDocumentInfo();
		info.setModified(DateUtility.toIso8601(new Date(), false));
		synchronized (this)
		{
			m_infos.put(info.getDocumentId(), info);
		}
		storeDocument(info, document.saveContent());
		onDocumentsChanged(new DocumentSyncChangeLog(info.getDocumentKind(),
			Collections.singletonList(info.getDocumentId()), Collections.emptyList()));
	}

	Document loadDocument(DocumentInfo info)
	{
		IDocumentFactory factory = m_factories.get(info.getDocumentKind().getName());
		Document document = factory != null ? factory.create(this, info) : new Document(this, info);
		document.loadContent(readStoredContent(info.getDocumentId()));
		return document;
	}

	/**
	 * Enters a stored document when the subclass loads its store.
	 */
	protected synchronized void addStoredDocument(String documentId, String kindName, String title, String groupId, String modified)
	{
		DocumentKind kind = m_kinds.get(kindName);
		if (kind != null)
			m_infos.put(documentId, new DocumentInfo(this, documentId, kind, title, groupId, modified));
	}

	protected abstract void storeDocument(DocumentInfo info, JsonNode content);

	protected abstract JsonNode readStoredContent(String documentId);

	protected abstract void deleteStoredDocument(String documentId);

	protected abstract void onDocumentsChanged(DocumentSyncChangeLog changeLog);

	private DocumentInfo createDocumentInfo(String documentId, DocumentKind kind, String title, String groupId)
	{
		DocumentInfo info = new DocumentInfo(this, documentId, kind, title, groupId, DateUtility.toIso8601(new Date(), false));
		m_infos.put(documentId, info);
		return info;
	}

	private static String createDocumentId(DocumentKind kind)
	{
		return "Document:" + kind.getName() + ":" + UUID.randomUUID().toString().replace("-", "");
	}

	private boolean isTitleTaken(String title, String documentId, DocumentKind kind)
	{
		for (DocumentInfo info : m_infos.values())
		{
			if (info.getDocumentKind().equals(kind) && !info.getDocumentId().equals(documentId) && info.getTitle().equalsIgnoreCase(title))
				return true;
		}
		return false;
	}

	private final Map<String, DocumentKind> m_kinds = new LinkedHashMap<>();
	private final Map<String, IDocumentFactory> m_factories = new LinkedHashMap<>();
	private final Map<String, DocumentInfo> m_infos = new LinkedHashMap<>();
}
