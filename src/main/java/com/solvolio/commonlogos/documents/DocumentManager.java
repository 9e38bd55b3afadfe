/*
 * Implements DocumentManagerBase's storage hooks on the file system: storeDocument writes the
 * entry's fields beside its content, readStoredContent returns just the "content" member, and
 * loadStore rebuilds the base class's entries from every file at construction. Content is parsed
 * again only when a document is first loaded.
 */
package com.solvolio.commonlogos.documents;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.clippings.ClippingsDocument;

import java.io.File;
import java.io.IOException;

/**
 * The app's document manager: one JSON file per document under the app's files folder, and a local broadcast
 * (ACTION_DOCUMENTS_CHANGED with a DocumentSyncChangeLog) after every save or delete.
 */
public final class DocumentManager extends DocumentManagerBase
{
	public static final String ACTION_DOCUMENTS_CHANGED = "DocumentManager.ACTION_DOCUMENTS_CHANGED";
	public static final String EXTRA_DOCUMENT_SYNC_CHANGE_LOG = "DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG";

	public DocumentManager(Context context)
	{
		m_context = context.getApplicationContext();
		m_folder = new File(m_context.getFilesDir(), "documents");
		// Only Clippings gets a factory; the other kinds load as a plain Document, which writes
		// null content.
		addDocumentKind(new DocumentKind("Clippings", m_context.getString(R.string.documents_new_clippings_title)), ClippingsDocument::new);
		addDocumentKind(new DocumentKind("PassageList", m_context.getString(R.string.documents_new_passage_list_title)), null);
		addDocumentKind(new DocumentKind("Sermon", m_context.getString(R.string.documents_new_sermon_title)), null);
		addDocumentKind(new DocumentKind("ReadingPlan", m_context.getString(R.string.documents_new_reading_plan_title)), null);
		addDocumentKind(new DocumentKind("PrayerList", m_context.getString(R.string.documents_new_prayer_list_title)), null);
		// Must follow the kinds above: addStoredDocument skips files whose kind name is not
		// registered.
		loadStore();
		// Sermons are written elsewhere; the sync service sends the user's sermons in as sermon documents.
		CommonLogosServices.getSyncManager().register("Sermons", (itemName, documents) -> {
			// The synced "id" is used unchanged as the document id; addServiceDocument saves,
			// writing a file and broadcasting, unless that entry already has the same title.
			for (JsonNode synced : documents)
				addServiceDocument(synced.path("id").asText(), getDocumentKind("Sermon"), synced.path("title").asText());
		});
	}

	@Override
	protected void storeDocument(DocumentInfo info, JsonNode content)
	{
		// modified was set by saveDocument just before this call.
		ObjectNode node = JSON.createObjectNode();
		node.put("documentId", info.getDocumentId());
		node.put("kind", info.getDocumentKind().getName());
		node.put("title", info.getTitle());
		node.put("groupId", info.getGroupId());
		node.put("modified", info.getModified());
		node.set("content", content);
		try
		{
			m_folder.mkdirs();
			JSON.writeValue(fileFor(info.getDocumentId()), node);
		}
		catch (IOException e)
		{
			// Thrown unchecked, this leaves saveDocument before onDocumentsChanged, so a failed
			// write sends no broadcast.
			throw new IllegalStateException("Could not save document " + info.getDocumentId(), e);
		}
	}

	@Override
	protected JsonNode readStoredContent(String documentId)
	{
		JsonNode node = readFile(fileFor(documentId));
		// Null for a missing or unreadable file or an absent "content" key; loadContent treats
		// that as no content.
		return node == null ? null : node.get("content");
	}

	@Override
	protected void deleteStoredDocument(String documentId)
	{
		File file = fileFor(documentId);
		// An already missing file is skipped quietly; a failed delete is only logged, and
		// deleteDocument still broadcasts the deletion.
		if (file.exists() && !file.delete())
			Log.e(TAG, "Could not delete " + file);
	}

	@Override
	protected void onDocumentsChanged(DocumentSyncChangeLog changeLog)
	{
		Intent intent = new Intent(ACTION_DOCUMENTS_CHANGED);
		intent.putExtra(EXTRA_DOCUMENT_SYNC_CHANGE_LOG, changeLog);
		LocalBroadcastManager.getInstance(m_context).sendBroadcast(intent);
	}

	private void loadStore()
	{
		// Null until the first save creates the folder.
		File[] files = m_folder.listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			JsonNode node = readFile(file);
			// Unparsable files, logged by readFile, are skipped; a missing or JSON-null groupId
			// stays null.
			if (node != null)
				addStoredDocument(node.path("documentId").asText(), node.path("kind").asText(), node.path("title").asText(),
					node.hasNonNull("groupId") ? node.get("groupId").asText() : null, node.path("modified").asText());
		}
	}

	private static JsonNode readFile(File file)
	{
		if (!file.exists())
			return null;
		try
		{
			return JSON.readTree(file);
		}
		catch (IOException e)
		{
			Log.e(TAG, "Could not read " + file, e);
			return null;
		}
	}

	private File fileFor(String documentId)
	{
		// Every character other than ASCII letters, digits, underscore and hyphen becomes an
		// underscore, e.g. "Document:Clippings:ab12" is stored as "Document_Clippings_ab12.json".
		return new File(m_folder, documentId.replaceAll("[^A-Za-z0-9_-]", "_") + ".json");
	}

	private static final String TAG = "DocumentManager";
	private static final ObjectMapper JSON = new ObjectMapper();

	private final Context m_context;
	private final File m_folder;
}
