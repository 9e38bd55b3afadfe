// Stand-in for the notes web service (notes/v1): each signed-in user's notes and notebooks, with search, facets,
// paging, edits (content, style, anchors, placement, tags, trash, delete) and the notes marking a range of a resource.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class NotesApiHandler extends StandInHandler
{
	private static final int DEFAULT_LIMIT = 100;

	public NotesApiHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/notes/v1";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("POST"))
			throw request.notFound();
		JsonNode user = AccountsHandler.authenticatedUser(m_store, request.header("Authorization"));
		if (user == null)
		{
			request.reply(401, error("Unauthorized", "Sign in first."));
			return;
		}
		String userId = user.path("userId").asText();
		JsonNode body = request.json();
		synchronized (NotesApiHandler.class)
		{
			switch (request.path)
			{
			case "/notes/find":
				request.reply(findNotes(userId, body));
				return;
			case "/notes/get":
				request.reply(getNotes(userId, body));
				return;
			case "/notes/create":
				request.reply(createNotes(userId, body));
				return;
			case "/notes/edit":
				request.reply(editNotes(userId, body));
				return;
			case "/notebooks/find":
				request.reply(findNotebooks(userId, body));
				return;
			case "/notebooks/get":
				request.reply(getNotebooks(userId, body));
				return;
			case "/notebooks/create":
				request.reply(createNotebooks(userId, body));
				return;
			case "/notebooks/edit":
				request.reply(editNotebooks(userId, body));
				return;
			case "/markup/get":
				request.reply(getNotesMarkup(userId, body));
				return;
			default:
				throw request.notFound();
			}
		}
	}

	private ObjectNode findNotes(String userId, JsonNode request)
	{
		boolean trashed = request.path("isTrashed").asBoolean(false);
		Set<String> ids = textSet(request.get("ids"));
		String query = request.path("query").asText("").trim().toLowerCase(Locale.ROOT);
		List<JsonNode> matches = new ArrayList<>();
		for (JsonNode note : m_store.list(notes(userId)))
		{
			if (note.path("isTrashed").asBoolean(false) != trashed)
				continue;
			if (ids != null && !ids.contains(note.path("id").asText()))
				continue;
			if (!query.isEmpty() && !plainText(note).toLowerCase(Locale.ROOT).contains(query))
				continue;
			if (!matchesFilters(note, request.get("filters")))
				continue;
			matches.add(note);
		}
		String dateField = "createdDesc".equals(request.path("sort").asText()) ? "created" : "modified";
		matches.sort(Comparator.comparing((JsonNode note) -> note.path(dateField).asText()).reversed()
				.thenComparing(note -> note.path("id").asText()));

		int start = parseKey(request.path("start").path("noteKey").asText(null));
		int limit = request.path("noteLimit").asInt(DEFAULT_LIMIT);
		int end = Math.min(matches.size(), start + limit);
		ArrayNode page = JSON.createArrayNode();
		for (int index = start; index < end; index++)
			page.add(project(matches.get(index), request.get("noteFields")));

		ObjectNode reply = JSON.createObjectNode();
		reply.set("notes", page);
		reply.put("moreNotes", end < matches.size());
		if (end < matches.size())
			reply.put("nextNoteKey", Integer.toString(end));
		if (request.path("noteTotalField").asBoolean(false))
			reply.put("noteTotal", matches.size());
		if (request.has("facets") && request.get("facets").isArray())
			reply.set("facets", facets(userId, matches, request.get("facets"), request.path("facetFindText").asText("")));
		return reply;
	}

	private ObjectNode getNotes(String userId, JsonNode request)
	{
		ArrayNode results = JSON.createArrayNode();
		for (JsonNode id : request.path("ids"))
		{
			JsonNode note = m_store.get(notes(userId), id.asText());
			if (note != null)
				results.add(JSON.createObjectNode().set("value", project(note, request.get("noteFields"))));
		}
		return JSON.createObjectNode().set("results", results);
	}

	private ObjectNode createNotes(String userId, JsonNode request)
	{
		ArrayNode results = JSON.createArrayNode();
		for (JsonNode given : request.path("notes"))
		{
			ObjectNode note = JSON.createObjectNode();
			String id = m_store.newId();
			String now = now();
			note.put("id", id);
			note.put("created", now);
			note.put("modified", now);
			note.put("isTrashed", false);
			note.put("isDeleted", false);
			note.put("noteKind", given.path("noteKind").asText("note"));
			for (String field : new String[] { "content", "style", "anchors", "tags", "placement" })
			{
				if (given.hasNonNull(field))
					note.set(field, given.get(field));
			}
			m_store.put(notes(userId), id, note);
			results.add(JSON.createObjectNode().set("value", project(note, request.get("noteFields"))));
		}
		return JSON.createObjectNode().set("results", results);
	}

	private ObjectNode editNotes(String userId, JsonNode request)
	{
		JsonNode operation = request.path("operation");
		ArrayNode results = JSON.createArrayNode();
		for (JsonNode id : request.path("ids"))
		{
			JsonNode stored = m_store.get(notes(userId), id.asText());
			if (stored == null)
				continue;
			ObjectNode note = stored.deepCopy();
			for (JsonNode field : operation.path("fieldsToSet"))
			{
				JsonNode value = operation.path("note").get(field.asText());
				if (value == null || value.isNull())
					note.remove(field.asText());
				else
					note.set(field.asText(), value);
			}
			if (operation.hasNonNull("move"))
			{
				String notebookId = operation.path("move").path("notebookId").asText(null);
				if (notebookId == null)
					note.remove("placement");
				else
					note.set("placement", JSON.createObjectNode().put("notebookId", notebookId));
			}
			editTags(note, operation.get("tagsToAdd"), operation.get("tagsToRemove"));
			note.put("modified", now());
			if (note.path("isDeleted").asBoolean(false))
				m_store.remove(notes(userId), id.asText());
			else
				m_store.put(notes(userId), id.asText(), note);
			results.add(JSON.createObjectNode().set("value", project(note, request.get("noteFields"))));
		}
		return JSON.createObjectNode().set("results", results);
	}

	private static void editTags(ObjectNode note, JsonNode tagsToAdd, JsonNode tagsToRemove)
	{
		if ((tagsToAdd == null || tagsToAdd.isNull()) && (tagsToRemove == null || tagsToRemove.isNull()))
			return;
		Map<String, JsonNode> tags = new LinkedHashMap<>();
		for (JsonNode tag : note.path("tags"))
			tags.put(tagText(tag), tag);
		if (tagsToRemove != null)
		{
			for (JsonNode tag : tagsToRemove)
				tags.remove(tagText(tag));
		}
		if (tagsToAdd != null)
		{
			for (JsonNode tag : tagsToAdd)
				tags.putIfAbsent(tagText(tag), tag);
		}
		ArrayNode array = JSON.createArrayNode();
		tags.values().forEach(array::add);
		note.set("tags", array);
	}

	private ObjectNode findNotebooks(String userId, JsonNode request)
	{
		boolean trashed = request.path("isTrashed").asBoolean(false);
		List<JsonNode> matches = new ArrayList<>();
		for (JsonNode notebook : m_store.list(notebooks(userId)))
		{
			if (notebook.path("isTrashed").asBoolean(false) == trashed)
				matches.add(notebook);
		}
		if ("title".equals(request.path("sort").asText()))
			matches.sort(Comparator.comparing(notebook -> notebook.path("title").asText("").toLowerCase(Locale.ROOT)));
		else
			matches.sort(Comparator.comparing((JsonNode notebook) -> notebook.path("modified").asText()).reversed());

		int start = parseKey(request.path("next").asText(null));
		int limit = request.path("limit").asInt(DEFAULT_LIMIT);
		int end = Math.min(matches.size(), start + limit);
		ArrayNode page = JSON.createArrayNode();
		for (int index = start; index < end; index++)
			page.add(withNoteCount(userId, matches.get(index)));
		ObjectNode reply = JSON.createObjectNode();
		reply.set("notebooks", page);
		reply.put("more", end < matches.size());
		if (end < matches.size())
			reply.put("next", Integer.toString(end));
		return reply;
	}

	private ObjectNode getNotebooks(String userId, JsonNode request)
	{
		ArrayNode results = JSON.createArrayNode();
		for (JsonNode id : request.path("ids"))
		{
			JsonNode notebook = m_store.get(notebooks(userId), id.asText());
			if (notebook != null)
				results.add(JSON.createObjectNode().set("value", withNoteCount(userId, notebook)));
		}
		return JSON.createObjectNode().set("results", results);
	}

	private ObjectNode createNotebooks(String userId, JsonNode request)
	{
		ArrayNode results = JSON.createArrayNode();
		for (JsonNode given : request.path("notebooks"))
		{
			ObjectNode notebook = JSON.createObjectNode();
			String id = m_store.newId();
			String now = now();
			notebook.put("id", id);
			notebook.put("created", now);
			notebook.put("modified", now);
			notebook.put("isTrashed", false);
			notebook.put("isDeleted", false);
			notebook.put("title", given.path("title").asText(""));
			m_store.put(notebooks(userId), id, notebook);
			results.add(JSON.createObjectNode().set("value", withNoteCount(userId, notebook)));
		}
		return JSON.createObjectNode().set("results", results);
	}

	private ObjectNode editNotebooks(String userId, JsonNode request)
	{
		JsonNode operation = request.path("operation");
		ArrayNode results = JSON.createArrayNode();
		for (JsonNode id : request.path("ids"))
		{
			JsonNode stored = m_store.get(notebooks(userId), id.asText());
			if (stored == null)
				continue;
			ObjectNode notebook = stored.deepCopy();
			for (JsonNode field : operation.path("fieldsToSet"))
			{
				JsonNode value = operation.path("notebook").get(field.asText());
				if (value != null && !value.isNull())
					notebook.set(field.asText(), value);
			}
			notebook.put("modified", now());
			if (notebook.path("isDeleted").asBoolean(false))
			{
				m_store.remove(notebooks(userId), id.asText());
				removePlacements(userId, id.asText());
			}
			else
			{
				m_store.put(notebooks(userId), id.asText(), notebook);
			}
			results.add(JSON.createObjectNode().set("value", withNoteCount(userId, notebook)));
		}
		return JSON.createObjectNode().set("results", results);
	}

	/** Notes of a deleted notebook stay, in no notebook. */
	private void removePlacements(String userId, String notebookId)
	{
		for (Map.Entry<String, JsonNode> entry : m_store.entries(notes(userId)).entrySet())
		{
			if (notebookId.equals(entry.getValue().path("placement").path("notebookId").asText(null)))
			{
				ObjectNode note = entry.getValue().deepCopy();
				note.remove("placement");
				m_store.put(notes(userId), entry.getKey(), note);
			}
		}
	}

	/**
	 * The untrashed notes anchored to a text range of the resource that meets one of the ranges; each markup is the
	 * part inside the range, with the side(s) where the note goes on beyond it.
	 */
	private ObjectNode getNotesMarkup(String userId, JsonNode request)
	{
		String resourceId = request.path("resource").path("id").asText();
		int limit = request.path("limit").asInt(Integer.MAX_VALUE);
		ArrayNode markups = JSON.createArrayNode();
		ArrayNode notes = JSON.createArrayNode();
		Set<String> listedNotes = new HashSet<>();
		for (JsonNode note : m_store.list(notes(userId)))
		{
			if (note.path("isTrashed").asBoolean(false))
				continue;
			for (JsonNode anchor : note.path("anchors"))
			{
				JsonNode textRange = anchor.path("textRange");
				if (!resourceId.equals(textRange.path("resourceId").asText(null)))
					continue;
				int noteStart = textRange.path("offset").asInt();
				int noteEnd = noteStart + textRange.path("length").asInt();
				for (JsonNode range : request.path("ranges"))
				{
					int rangeStart = range.path("offset").asInt();
					int rangeEnd = rangeStart + range.path("length").asInt();
					if (noteStart >= rangeEnd || noteEnd <= rangeStart || markups.size() >= limit)
						continue;
					int start = Math.max(noteStart, rangeStart);
					int end = Math.min(noteEnd, rangeEnd);
					ObjectNode markup = JSON.createObjectNode();
					markup.put("noteId", note.path("id").asText());
					markup.put("offset", start);
					markup.put("length", end - start);
					boolean overflowsStart = noteStart < rangeStart;
					boolean overflowsEnd = noteEnd > rangeEnd;
					if (overflowsStart || overflowsEnd)
						markup.put("overflow", overflowsStart && overflowsEnd ? "both" : overflowsStart ? "start" : "end");
					markups.add(markup);
					if (listedNotes.add(note.path("id").asText()))
						notes.add(project(note, request.get("noteFields")));
				}
			}
		}
		ObjectNode reply = JSON.createObjectNode();
		reply.set("notes", notes);
		reply.set("markups", markups);
		return reply;
	}

	private boolean matchesFilters(JsonNode note, JsonNode filters)
	{
		if (filters == null || !filters.isArray())
			return true;
		for (JsonNode filter : filters)
		{
			Set<String> wanted = new HashSet<>();
			if (filter.hasNonNull("value"))
				wanted.add(filter.get("value").asText());
			for (JsonNode value : filter.path("values"))
				wanted.add(value.asText());
			if (wanted.isEmpty())
				continue;
			List<String> values = facetValues(note, filter.path("field").asText());
			if (values.stream().noneMatch(wanted::contains))
				return false;
		}
		return true;
	}

	/** A note's terms of a facet field. */
	private static List<String> facetValues(JsonNode note, String field)
	{
		List<String> values = new ArrayList<>();
		switch (field)
		{
		case "noteKind":
			values.add(note.path("noteKind").asText("note"));
			break;
		case "notebook":
			if (note.path("placement").hasNonNull("notebookId"))
				values.add(note.path("placement").path("notebookId").asText());
			break;
		case "tag":
			for (JsonNode tag : note.path("tags"))
				values.add(tagText(tag));
			break;
		case "modified":
		case "created":
			if (note.hasNonNull(field))
				values.add(note.get(field).asText().substring(0, Math.min(7, note.get(field).asText().length())));
			break;
		default:
			for (JsonNode anchor : note.path("anchors"))
			{
				String value = anchorFacetValue(anchor, field);
				if (value != null && !values.contains(value))
					values.add(value);
			}
		}
		return values;
	}

	private static String anchorFacetValue(JsonNode anchor, String field)
	{
		String reference = anchor.path("reference").path("raw").asText(null);
		switch (field)
		{
		case "anchorResource":
			return anchor.path("textRange").path("resourceId").asText(null);
		case "anchorInputId":
			return anchor.path("textRange").path("inputId").asText(null);
		case "anchorKind":
			return anchor.hasNonNull("textRange") ? "textRange" : anchor.hasNonNull("reference") ? "reference"
					: anchor.hasNonNull("headword") ? "headword" : null;
		case "anchorDataType":
			return reference == null ? null : reference.split("\\.")[0];
		case "anchorBibleBook":
			if (reference == null || !reference.startsWith("bible."))
				return null;
			String[] parts = reference.split("\\.");
			return parts.length > 1 ? parts[1] : null;
		default:
			return null;
		}
	}

	private ArrayNode facets(String userId, List<JsonNode> notes, JsonNode requests, String findText)
	{
		String find = findText.toLowerCase(Locale.ROOT);
		ArrayNode facets = JSON.createArrayNode();
		for (JsonNode facetRequest : requests)
		{
			String field = facetRequest.path("field").asText();
			Map<String, Integer> counts = new LinkedHashMap<>();
			for (JsonNode note : notes)
			{
				for (String value : facetValues(note, field))
					counts.merge(value, 1, Integer::sum);
			}
			List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
			entries.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
			int termLimit = facetRequest.path("termLimit").asInt(Integer.MAX_VALUE);
			ArrayNode terms = JSON.createArrayNode();
			for (Map.Entry<String, Integer> entry : entries)
			{
				String label = termLabel(userId, field, entry.getKey());
				if (!find.isEmpty() && !label.toLowerCase(Locale.ROOT).contains(find))
					continue;
				if (terms.size() >= termLimit)
					break;
				ObjectNode term = JSON.createObjectNode();
				term.put("value", entry.getKey());
				term.put("label", label);
				term.put("count", entry.getValue());
				terms.add(term);
			}
			ObjectNode facet = JSON.createObjectNode();
			facet.put("field", field);
			facet.put("label", field);
			facet.set("terms", terms);
			facets.add(facet);
		}
		return facets;
	}

	private String termLabel(String userId, String field, String value)
	{
		if (field.equals("notebook"))
		{
			JsonNode notebook = m_store.get(notebooks(userId), value);
			return notebook == null ? value : notebook.path("title").asText(value);
		}
		return value;
	}

	private JsonNode withNoteCount(String userId, JsonNode notebook)
	{
		String id = notebook.path("id").asText();
		int count = 0;
		for (JsonNode note : m_store.list(notes(userId)))
		{
			if (!note.path("isTrashed").asBoolean(false) && id.equals(note.path("placement").path("notebookId").asText(null)))
				count++;
		}
		return ((ObjectNode) notebook.deepCopy()).put("noteCount", count);
	}

	/** The note with only the fields asked for (all when none are named); the id always. */
	private static JsonNode project(JsonNode note, JsonNode fields)
	{
		if (fields == null || !fields.isArray())
			return note;
		ObjectNode projected = JSON.createObjectNode();
		projected.set("id", note.get("id"));
		for (JsonNode field : fields)
		{
			if (note.has(field.asText()))
				projected.set(field.asText(), note.get(field.asText()));
		}
		return projected;
	}

	/** The words of a note's rich text (its markup left out). */
	private static String plainText(JsonNode note)
	{
		return note.path("content").path("richText").asText("").replaceAll("<[^>]*>", " ");
	}

	private static String tagText(JsonNode tag)
	{
		return tag.path("plain").path("text").asText("");
	}

	private static Set<String> textSet(JsonNode array)
	{
		if (array == null || !array.isArray())
			return null;
		Set<String> set = new HashSet<>();
		array.forEach(item -> set.add(item.asText()));
		return set;
	}

	private static int parseKey(String key)
	{
		try
		{
			return key == null ? 0 : Math.max(0, Integer.parseInt(key));
		}
		catch (NumberFormatException e)
		{
			throw new HttpError(400, "Bad paging key: " + key);
		}
	}

	private static String now()
	{
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	private static ObjectNode error(String code, String message)
	{
		return JSON.createObjectNode().put("code", code).put("message", message);
	}

	private static String notes(String userId)
	{
		return "notes-" + userId;
	}

	private static String notebooks(String userId)
	{
		return "notebooks-" + userId;
	}
}
