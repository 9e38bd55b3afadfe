/*
 * Keeps one document's clippings as an in-memory list. readContent rebuilds the list from the
 * stored JSON, and writeContent turns it back into JSON. Editors change it by passing
 * ClippingStateHolder objects to addClipping and updateClipping, or delete clippings by id. Every
 * method that touches the list is synchronized on the document, and getClippings hands out a copy.
 */
package com.solvolio.commonlogos.clippings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solvolio.commonlogos.documents.Document;
import com.solvolio.commonlogos.documents.DocumentInfo;
import com.solvolio.commonlogos.documents.DocumentManagerBase;
import com.solvolio.utility.DateUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A clippings document kept by the document manager; its clippings are its JSON content.
 */
public final class ClippingsDocument extends Document implements IClippingsDocument
{
	public ClippingsDocument(DocumentManagerBase manager, DocumentInfo documentInfo)
	{
		super(manager, documentInfo);
	}

	@Override
	public synchronized List<ClippingBase> getClippings()
	{
		// Returns a snapshot, so callers can iterate while the list changes. The ClippingBase
		// objects themselves are shared.
		return new ArrayList<>(m_clippings);
	}

	@Override
	public synchronized ClippingBase getClipping(long clippingId)
	{
		return m_clippings.get(indexOf(clippingId));
	}

	@Override
	public synchronized void updateClipping(ClippingStateHolder stateHolder)
	{
		// Replaces the entry in place, keeping its position. An id that isn't in the list throws
		// IllegalArgumentException.
		m_clippings.set(indexOf(stateHolder.getClippingId()), stateHolder.toClipping(stateHolder.getClippingId()));
	}

	/**
	 * A new clipping, or one moved here from another document, gets the next free id if its own is taken.
	 */
	@Override
	public synchronized void addClipping(ClippingStateHolder stateHolder)
	{
		long id = stateHolder.getClippingId();
		// A new clipping, or one whose id is already used, gets one more than the highest id
		// present, and at least 1. With ids 3 and 7 it gets 8; in an empty document it gets 1.
		// Gaps left by deletions are not reused.
		if (stateHolder.isNewClipping() || findIndex(id) >= 0)
		{
			id = 1;
			for (ClippingBase clipping : m_clippings)
				id = Math.max(id, clipping.getClippingId() + 1);
		}
		m_clippings.add(stateHolder.toClipping(id));
	}

	@Override
	public synchronized void deleteClipping(long clippingId)
	{
		// indexOf returns an int, so this calls List.remove by position, not by object.
		m_clippings.remove(indexOf(clippingId));
	}

	@Override
	public void save()
	{
		saveDocument();
	}

	@Override
	public void updateLastModified()
	{
		// Only stamps the current time on the DocumentInfo; it does not call save.
		getDocumentInfo().setModified(DateUtility.toIso8601(new Date(), false));
	}

	@Override
	protected synchronized void readContent(JsonNode content)
	{
		// The whole list is replaced. path never returns null: a missing clippings or tags array
		// iterates as empty, and a missing field reads as 0 for the id or as an empty string for
		// text.
		m_clippings.clear();
		for (JsonNode node : content.path("clippings"))
		{
			List<String> tags = new ArrayList<>();
			for (JsonNode tag : node.path("tags"))
				tags.add(tag.asText());
			m_clippings.add(new ClippingBase(node.path("clippingId").asLong(), node.path("resourceId").asText(),
				node.path("startPosition").asText(), node.path("createdAtDate").asText(), Collections.unmodifiableList(tags),
				node.path("title").asText(), node.path("content").asText(), node.path("notes").asText()));
		}
	}

	@Override
	protected synchronized JsonNode writeContent()
	{
		// The key names written here must stay the same as those readContent reads, or saved
		// clippings load with empty fields.
		ObjectNode content = JsonNodeFactory.instance.objectNode();
		ArrayNode clippings = content.putArray("clippings");
		for (ClippingBase clipping : m_clippings)
		{
			ObjectNode node = clippings.addObject();
			node.put("clippingId", clipping.getClippingId());
			node.put("resourceId", clipping.getResourceId());
			node.put("startPosition", clipping.getStartPosition());
			node.put("createdAtDate", clipping.getCreatedAtDate());
			ArrayNode tags = node.putArray("tags");
			for (String tag : clipping.getTags())
				tags.add(tag);
			node.put("title", clipping.serializeRichTextTitle());
			node.put("content", clipping.serializeRichTextContent());
			node.put("notes", clipping.serializeRichTextNotes());
		}
		return content;
	}

	/**
	 * Scans linearly and returns the first match, or -1 when the id is absent.
	 */
	private int findIndex(long clippingId)
	{
		for (int i = 0; i < m_clippings.size(); i++)
		{
			if (m_clippings.get(i).getClippingId() == clippingId)
				return i;
		}
		return -1;
	}

	private int indexOf(long clippingId)
	{
		int index = findIndex(clippingId);
		if (index < 0)
			throw new IllegalArgumentException("No clipping " + clippingId + " in " + getDocumentInfo().getDocumentId());
		return index;
	}

	/**
	 * Guarded by this object's monitor. findIndex and indexOf are called only from synchronized
	 * methods.
	 */
	private final List<ClippingBase> m_clippings = new ArrayList<>();
}
