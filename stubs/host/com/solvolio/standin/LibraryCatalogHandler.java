// Stand-in for the library catalog feed (GET /library-catalog/v2/records?since=<token>): the user's library is the
// sample resources of the engine stand-in (stubs/data/resources/*.json); each change gets a new, growing token. A sample's
// "newerVersion" is its version in the catalog once the user has fetched the resource (the publisher's update since); a
// catalog read from the start (since=0: a new install) starts with no resource fetched.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

public final class LibraryCatalogHandler extends StandInHandler
{
	/** The catalog records by resource id, each with the "token" of its last change. */
	static final String RECORDS = "library-catalog";
	static final String STATE = "library-catalog-state";
	static final String SAMPLE_RESOURCES = "resources";
	static final String DOWNLOADS = "library-resource-downloads";

	public LibraryCatalogHandler(DataStore store)
	{
		super(store);
	}

	/** The sample resources' files (stubs/data/resources/*.json), in name order; none when the folder is missing. */
	static File[] sampleResources()
	{
		File[] files = DataStore.sampleFile(SAMPLE_RESOURCES).listFiles((dir, name) -> name.endsWith(".json"));
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	@Override
	public String getPath()
	{
		return "/library-catalog/v2/records";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("GET") || !request.path.isEmpty())
			throw request.notFound();
		long since;
		try
		{
			String value = request.query.get("since");
			since = value == null || value.isEmpty() ? 0 : Long.parseLong(value);
		}
		catch (NumberFormatException e)
		{
			throw new HttpError(400, "since is not a token: " + request.query.get("since"));
		}

		long token;
		ArrayNode records = JSON.createArrayNode();
		synchronized (m_store)
		{
			if (since == 0)
				m_store.entries(DOWNLOADS).keySet().forEach(id -> m_store.remove(DOWNLOADS, id));
			token = update();
			for (JsonNode stored : m_store.list(RECORDS))
			{
				if (stored.path("token").asLong() > since)
				{
					ObjectNode record = stored.deepCopy();
					record.remove("token");
					records.add(record);
				}
			}
		}
		ObjectNode answer = JSON.createObjectNode();
		answer.put("token", token);
		answer.set("records", records);
		request.reply(answer);
	}

	/** Brings the kept catalog in line with the sample resources (new, changed, gone) and returns the current token. */
	private long update() throws IOException
	{
		JsonNode state = m_store.get(STATE, "token");
		long token = state == null ? 0 : state.path("token").asLong();
		long next = token + 1;
		boolean changed = false;

		Map<String, ObjectNode> current = new LinkedHashMap<>();
		for (File file : sampleResources())
		{
			JsonNode resource = JSON.readTree(file);
			ObjectNode record = record(resource);
			if (record != null && resource.hasNonNull("newerVersion") && m_store.get(DOWNLOADS, record.get("resourceId").asText()) != null)
				record.set("version", resource.get("newerVersion"));
			if (record != null)
				current.put(record.get("resourceId").asText(), record);
		}

		for (Map.Entry<String, ObjectNode> entry : current.entrySet())
		{
			JsonNode stored = m_store.get(RECORDS, entry.getKey());
			ObjectNode record = entry.getValue();
			if (stored != null)
			{
				ObjectNode previous = stored.deepCopy();
				previous.remove("token");
				if (!previous.path("deleted").asBoolean() && previous.path("version").equals(record.path("version")))
					continue;
				if (!previous.path("deleted").asBoolean())
					record.set("addedUtc", previous.get("addedUtc"));
			}
			record.put("token", next);
			m_store.put(RECORDS, entry.getKey(), record);
			changed = true;
		}
		for (Map.Entry<String, JsonNode> entry : m_store.entries(RECORDS).entrySet())
		{
			if (!current.containsKey(entry.getKey()) && !entry.getValue().path("deleted").asBoolean())
			{
				ObjectNode deleted = JSON.createObjectNode();
				deleted.put("resourceId", entry.getKey());
				deleted.put("deleted", true);
				deleted.put("token", next);
				m_store.put(RECORDS, entry.getKey(), deleted);
				changed = true;
			}
		}

		if (!changed)
			return token;
		m_store.put(STATE, "token", JSON.createObjectNode().put("token", next));
		return next;
	}

	/** The catalog record of one sample resource file (its own catalog fields, else ones worked out from its content), or null when it names no resource. */
	private static ObjectNode record(JsonNode resource)
	{
		String resourceId = resource.path("resourceId").asText("");
		if (resourceId.isEmpty())
			return null;
		TreeSet<String> dataTypes = new TreeSet<>();
		boolean hasHeadwords = false;
		for (JsonNode article : resource.path("articles"))
		{
			for (JsonNode paragraph : article.path("paragraphs"))
			{
				for (JsonNode milestone : paragraph.path("milestones"))
				{
					String reference = milestone.asText();
					int dot = reference.indexOf('.');
					dataTypes.add(dot < 0 ? reference : reference.substring(0, dot));
				}
				hasHeadwords |= paragraph.path("headwords").size() > 0;
			}
		}
		if (hasHeadwords)
			dataTypes.add("headword");

		long versionSeconds = epochSeconds(resource.path("version").asText(null));
		ObjectNode record = JSON.createObjectNode();
		record.put("resourceId", resourceId);
		for (String field : new String[] { "version", "type", "title", "abbreviatedTitle", "series", "publicationDate", "electronicPublicationDate", "userRating" })
			record.set(field, resource.get(field));
		for (String field : new String[] { "authors", "publishers", "subjects", "traits", "userTags" })
			record.set(field, list(resource.get(field)));
		ArrayNode languages = JSON.createArrayNode();
		if (resource.hasNonNull("language"))
			languages.add(resource.get("language").asText());
		record.set("languages", resource.path("languages").isArray() ? resource.get("languages") : languages);
		ArrayNode platforms = JSON.createArrayNode().add("Android");
		record.set("supportedPlatforms", resource.path("supportedPlatforms").isArray() ? resource.get("supportedPlatforms") : platforms);
		ArrayNode supersets = JSON.createArrayNode();
		if (dataTypes.contains("bible"))
			supersets.add("Bible");
		record.set("referenceSupersets", resource.path("referenceSupersets").isArray() ? resource.get("referenceSupersets") : supersets);
		ArrayNode milestoneDataTypes = JSON.createArrayNode();
		dataTypes.forEach(milestoneDataTypes::add);
		record.set("milestoneDataTypes", resource.path("milestoneDataTypes").isArray() ? resource.get("milestoneDataTypes") : milestoneDataTypes);
		record.put("addedUtc", versionSeconds);
		record.put("lastUpdatedUtc", versionSeconds);
		record.put("deleted", false);
		return record;
	}

	private static JsonNode list(JsonNode value)
	{
		return value != null && value.isArray() ? value : JSON.createArrayNode();
	}

	private static long epochSeconds(String isoDate)
	{
		try
		{
			return isoDate == null ? 0 : Instant.parse(isoDate).getEpochSecond();
		}
		catch (RuntimeException e)
		{
			return 0;
		}
	}
}
