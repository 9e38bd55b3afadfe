// Stand-in for the .NET core's PassageListsApi: the user's passage list documents, kept by the server
// (collection "passage-lists", each document in the PassageListDto shape).
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class PassageListsApiHandler extends DotNetApiHandler
{
	static final String COLLECTION = "passage-lists";

	public PassageListsApiHandler(DataStore store)
	{
		super(store, "PassageListsApi");
	}

	@Override
	protected JsonNode call(String method, JsonNode request, Request httpRequest) throws Exception
	{
		switch (method)
		{
		case "getPassageLists":
		{
			ArrayNode lists = JSON.createArrayNode();
			for (JsonNode list : m_store.list(COLLECTION))
				lists.add(list);
			return JSON.createObjectNode().set("passageLists", lists);
		}
		case "getPassageList":
		{
			JsonNode list = m_store.get(COLLECTION, text(request, "id"));
			if (list != null && "REFERENCE".equals(text(request, "sortOrder")))
				list = sortedByReference((ObjectNode) list.deepCopy());
			return JSON.createObjectNode().set("passageList", list);
		}
		case "createPassageList":
		{
			String title = text(request, "title");
			if (title == null || title.trim().isEmpty())
				throw new ApiError("InvalidRequest", "A passage list needs a title.");
			String id = UUID.randomUUID().toString();
			ObjectNode list = JSON.createObjectNode();
			list.put("id", id);
			list.put("title", title);
			list.set("resourceIds", request.hasNonNull("resourceIds") ? request.get("resourceIds") : JSON.createArrayNode());
			ArrayNode groups = JSON.createArrayNode();
			if (request.hasNonNull("groups"))
			{
				for (JsonNode group : request.get("groups"))
					groups.add(group(group.hasNonNull("title") ? group.get("title").asText() : null, group.get("items")));
			}
			list.set("groups", groups);
			m_store.put(COLLECTION, id, list);
			return JSON.createObjectNode().set("passageList", list);
		}
		case "addPassageListItems":
		{
			ObjectNode list = existing(request);
			ArrayNode groups = (ArrayNode) list.get("groups");
			if (groups.isEmpty())
				groups.add(group(null, null));
			ArrayNode items = (ArrayNode) groups.get(groups.size() - 1).get("items");
			for (JsonNode item : references(request.get("items")))
				items.add(item);
			return saved(list);
		}
		case "removePassageListItems":
		{
			ObjectNode list = existing(request);
			Set<String> removed = new HashSet<>();
			for (JsonNode item : references(request.get("items")))
				removed.add(item.get("reference").asText());
			for (JsonNode group : list.get("groups"))
			{
				ArrayNode items = (ArrayNode) group.get("items");
				for (int index = items.size() - 1; index >= 0; index--)
				{
					if (removed.contains(items.get(index).path("reference").asText()))
						items.remove(index);
				}
			}
			return saved(list);
		}
		case "updatePassageList":
		{
			ObjectNode list = existing(request);
			String title = text(request, "title");
			if (title == null || title.trim().isEmpty())
				throw new ApiError("InvalidRequest", "A passage list needs a title.");
			list.put("title", title);
			return saved(list);
		}
		case "deletePassageList":
		{
			String id = text(request, "id");
			if (id == null || !m_store.remove(COLLECTION, id))
				throw notFound(id);
			return JSON.createObjectNode();
		}
		case "generateUniquePassageListTitle":
		{
			String title = text(request, "title");
			if (title == null || title.trim().isEmpty())
				throw new ApiError("InvalidRequest", "A title is needed to start from.");
			title = title.trim();
			Set<String> used = new HashSet<>();
			for (JsonNode list : m_store.list(COLLECTION))
				used.add(list.path("title").asText().toLowerCase(Locale.ROOT));
			String unique = title;
			for (int number = 2; used.contains(unique.toLowerCase(Locale.ROOT)); number++)
				unique = title + " (" + number + ")";
			return JSON.createObjectNode().put("title", unique);
		}
		default:
			throw ApiError.unknownMethod("PassageListsApi", method);
		}
	}

	private static String text(JsonNode request, String field)
	{
		JsonNode node = request.get(field);
		return node == null || node.isNull() ? null : node.asText();
	}

	private ObjectNode existing(JsonNode request) throws ApiError
	{
		String id = text(request, "id");
		JsonNode list = id == null ? null : m_store.get(COLLECTION, id);
		if (list == null)
			throw notFound(id);
		return list.deepCopy();
	}

	private JsonNode saved(ObjectNode list)
	{
		m_store.put(COLLECTION, list.get("id").asText(), list);
		return JSON.createObjectNode().set("passageList", list);
	}

	private static ApiError notFound(String id)
	{
		return new ApiError("NotFound", "No passage list has the id " + id + ".");
	}

	private static ObjectNode group(String title, JsonNode items)
	{
		ObjectNode group = JSON.createObjectNode();
		group.put("title", title);
		group.set("items", references(items));
		return group;
	}

	/** The items that have a reference, in the PassageListItemDto shape. */
	private static ArrayNode references(JsonNode items)
	{
		ArrayNode references = JSON.createArrayNode();
		if (items != null)
		{
			for (JsonNode item : items)
			{
				if (item.hasNonNull("reference"))
					references.add(JSON.createObjectNode().put("reference", item.get("reference").asText()));
			}
		}
		return references;
	}

	/** The list with each group's items in reference order (data type, then book, chapter, verse...). */
	private static ObjectNode sortedByReference(ObjectNode list)
	{
		for (JsonNode group : list.path("groups"))
		{
			List<JsonNode> items = new ArrayList<>();
			group.path("items").forEach(items::add);
			items.sort((a, b) -> compareReferences(a.path("reference").asText(), b.path("reference").asText()));
			ArrayNode sorted = JSON.createArrayNode();
			sorted.addAll(items);
			((ObjectNode) group).set("items", sorted);
		}
		return list;
	}

	/** Compares raw references part by part, numbers by value and other parts as text. */
	static int compareReferences(String a, String b)
	{
		String[] left = a.split("[.:+\\-]");
		String[] right = b.split("[.:+\\-]");
		for (int index = 0; index < Math.min(left.length, right.length); index++)
		{
			int result;
			if (left[index].matches("\\d+") && right[index].matches("\\d+"))
				result = new java.math.BigInteger(left[index]).compareTo(new java.math.BigInteger(right[index]));
			else
				result = left[index].compareToIgnoreCase(right[index]);
			if (result != 0)
				return result;
		}
		return Integer.compare(left.length, right.length);
	}
}
