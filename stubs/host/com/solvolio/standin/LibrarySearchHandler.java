// Stand-in for the library API's search (GET /library/search/basic|bible and /library/search/passagelist): finds the
// query's words, a <Lemma = word> (the word lookup stand-in's lemma: the word itself), or a typed <reference>, in the sample resources' paragraphs (or a collection's, from the collections stand-in's samples).
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LibrarySearchHandler extends StandInHandler
{
	private static final java.util.regex.Pattern LEMMA = java.util.regex.Pattern.compile("(?i)<\\s*Lemma\\s*=\\s*([^>]+)>");

	public LibrarySearchHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/library/search";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("GET"))
			throw request.notFound();
		switch (request.path)
		{
		case "/basic":
			request.reply(page(request, find(request, false, false)));
			return;
		case "/bible":
			request.reply(page(request, find(request, true, false)));
			return;
		case "/passagelist":
			request.reply(passageList(find(request, "true".equals(request.query.get("useCrossRefField")), false)));
			return;
		default:
			throw request.notFound();
		}
	}

	/** The paragraphs that match the request's query, filter and reference range, in library order. */
	protected final List<SampleTexts.Paragraph> find(Request request, boolean bibleOnly, boolean anyWord)
	{
		String query = request.query.getOrDefault("q", "").trim();
		if (query.isEmpty())
			throw new HttpError(400, "q is required");
		Set<String> resourceIds = null;
		String resources = request.query.get("resources");
		if (resources != null && !resources.isEmpty())
			resourceIds = new LinkedHashSet<>(Arrays.asList(resources.split(",")));
		String collection = request.query.getOrDefault("collection", "");
		if ("TopBibles".equals(collection))
			bibleOnly = true;
		// a user's collection ("Collection|CollectionId=<id>"): only its resources
		for (JsonNode sample : DataStore.readSample("resourcecollections/collections.json"))
		{
			if (collection.endsWith("CollectionId=" + sample.path("id").asText()))
				resourceIds = new LinkedHashSet<>(Arrays.asList(JSON.convertValue(sample.path("resourceIds"), String[].class)));
		}
		int[] bookRange = bookRange(request.query.get("referenceFilter"));

		int[] reference = null;
		List<String> words = SampleTexts.words(query);
		java.util.regex.Matcher lemma = LEMMA.matcher(query);
		if (lemma.matches())
			words = SampleTexts.words(lemma.group(1));
		else if (query.startsWith("<") && query.endsWith(">"))
		{
			reference = SampleTexts.parseTypedReference(query.substring(1, query.length() - 1).replaceFirst("(?i)^bible\\s+", ""));
			if (reference == null)
				return new ArrayList<>();
		}

		List<SampleTexts.Paragraph> hits = new ArrayList<>();
		for (JsonNode resource : SampleTexts.resources())
		{
			String resourceId = resource.path("resourceId").asText();
			if (resourceIds != null && !resourceIds.contains(resourceId))
				continue;
			boolean isBible = "Bible".equals(resource.path("type").asText());
			if (bibleOnly && !isBible)
				continue;
			String lastHitMilestone = null;
			for (SampleTexts.Paragraph paragraph : SampleTexts.paragraphs(resource))
			{
				if (bookRange != null && !inBookRange(paragraph.milestone, bookRange))
					continue;
				boolean match;
				if (reference != null)
				{
					match = isBible ? SampleTexts.within(paragraph.milestone, reference) && !paragraph.text.equals(paragraph.articleTitle)
						: mentions(paragraph.xml, reference);
				}
				else
				{
					List<String> paragraphWords = SampleTexts.words(paragraph.text);
					match = anyWord ? words.stream().anyMatch(paragraphWords::contains) : paragraphWords.containsAll(words);
				}
				// a Bible verse is one hit however many paragraphs it spans
				if (match && !(isBible && paragraph.milestone != null && paragraph.milestone.equals(lastHitMilestone)))
				{
					hits.add(paragraph);
					lastHitMilestone = paragraph.milestone;
				}
			}
		}
		return hits;
	}

	/** One page of hits (start, limit) as search results. */
	protected final ObjectNode page(Request request, List<SampleTexts.Paragraph> hits)
	{
		int start = intParameter(request, "start", 0);
		int limit = intParameter(request, "limit", 10);
		String query = request.query.getOrDefault("q", "").trim();
		// a reference search highlights no words
		List<String> words = query.startsWith("<") ? new ArrayList<>() : SampleTexts.words(query);
		ArrayNode results = JSON.createArrayNode();
		for (int i = start; i < Math.min(hits.size(), start + limit); i++)
		{
			SampleTexts.Paragraph hit = hits.get(i);
			ObjectNode result = results.addObject();
			result.put("resourceId", hit.resourceId);
			result.put("resourceTitle", hit.resource.path("title").asText());
			result.put("resourceAbbreviatedTitle", hit.resource.path("abbreviatedTitle").asText());
			result.put("title", hit.title());
			result.put("preview", SampleTexts.highlight(hit.text, words));
			result.put("type", "Resource");
		}
		ObjectNode page = JSON.createObjectNode();
		page.set("results", results);
		page.put("query", request.query.get("q"));
		page.put("start", start);
		page.put("limit", limit);
		return page;
	}

	private static ObjectNode passageList(List<SampleTexts.Paragraph> hits)
	{
		Set<String> references = new LinkedHashSet<>();
		Set<String> resources = new LinkedHashSet<>();
		for (SampleTexts.Paragraph hit : hits)
		{
			if (hit.milestone != null)
				references.add(hit.milestone);
			resources.add(hit.resourceId);
		}
		ObjectNode result = JSON.createObjectNode();
		ArrayNode referenceArray = result.putArray("references");
		references.forEach(referenceArray::add);
		ArrayNode resourceArray = result.putArray("resources");
		resources.forEach(resourceArray::add);
		result.put("total", references.size());
		return result;
	}

	/** Whether rich text links to a passage inside the reference. */
	private static boolean mentions(String xml, int[] reference)
	{
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("Reference=\"(bible\\.[0-9.\\-]+)\"").matcher(xml);
		while (matcher.find())
		{
			if (SampleTexts.within(matcher.group(1), reference))
				return true;
		}
		return false;
	}

	/** {first book, last book} of a range filter such as "bible.1-39" or "bible.40-bible.66". */
	private static int[] bookRange(String filter)
	{
		if (filter == null || !filter.startsWith("bible."))
			return null;
		String[] ends = filter.substring("bible.".length()).split("-");
		try
		{
			int first = Integer.parseInt(ends[0].split("\\.")[0]);
			int last = ends.length > 1 ? Integer.parseInt(ends[1].replace("bible.", "").split("\\.")[0]) : first;
			return new int[] { first, last };
		}
		catch (NumberFormatException e)
		{
			throw new HttpError(400, "referenceFilter is not a range: " + filter);
		}
	}

	private static boolean inBookRange(String milestone, int[] range)
	{
		int[] parts = SampleTexts.parseMilestone(milestone);
		return parts != null && parts[0] >= range[0] && parts[0] <= range[1];
	}

	private static int intParameter(Request request, String name, int defaultValue)
	{
		try
		{
			String value = request.query.get(name);
			return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			throw new HttpError(400, name + " is not a number");
		}
	}
}
