// Stand-in for the library reports (Factbook) API under /library-reports/v1: autocomplete, generate (heading and key
// article sections), template sections and the topic hierarchy, over the small topic set in
// stubs/data/factbook/topics.json; the homepage's "on this day" (christianHistory section) from christian-history.json;
// the guides' templates (passages, dictionaries, fromYourLibrary sections) over the sample resources.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LibraryReportsHandler extends StandInHandler
{
	/** The section kinds this stand-in generates; others come back with an error code. */
	private static final String[][] SECTIONS = { { "heading", "Heading" }, { "keyArticle", "Key Article" } };

	/** The sections of each guide's template (a heading has no title of its own); other templates get SECTIONS. */
	private static final Map<String, String[][]> GUIDE_SECTIONS = Map.of(
		"PassageGuide", new String[][] { { "heading", "" }, { "passages", "Commentaries" }, { "fromYourLibrary", "In Your Library" } },
		"ExegeticalGuide", new String[][] { { "heading", "" }, { "passages", "Notes" }, { "dictionaries", "Key Words" } },
		"BibleWordStudy", new String[][] { { "heading", "" }, { "dictionaries", "Dictionaries" }, { "passages", "Bible Uses" } },
		"TopicGuide", new String[][] { { "heading", "" }, { "keyArticle", "Key Article" }, { "passages", "Passages" } });

	public LibraryReportsHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/library-reports";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("POST"))
			throw request.notFound();
		JsonNode body = request.json();
		switch (request.path)
		{
		case "/v1/autocomplete":
			request.reply(autocomplete(body.path("text").asText(""), body.path("limit").asInt(10)));
			return;
		case "/v1/generate":
			request.reply(generate(body));
			return;
		case "/v1/templates/sections":
			request.reply(templateSections(body.path("template").asText("")));
			return;
		case "/v1/hierarchy/roots":
			request.reply(nodes(null));
			return;
		case "/v1/hierarchy/children":
		{
			ObjectNode result = JSON.createObjectNode();
			ArrayNode nodes = result.putArray("nodes");
			for (JsonNode parentId : body.path("parentIds"))
				nodes.addAll((ArrayNode) nodes(parentId.asInt()).path("nodes"));
			request.reply(result);
			return;
		}
		case "/v1/hierarchy/paths":
			request.reply(paths(body.path("uavId").asText("")));
			return;
		default:
			throw request.notFound();
		}
	}

	private static List<JsonNode> topics()
	{
		List<JsonNode> topics = new ArrayList<>();
		DataStore.readSample("factbook/topics.json").path("topics").forEach(topics::add);
		return topics;
	}

	/** How well a topic matches typed text: 1 for its title, less for a title or alias starting with it, 0 for none. */
	private static double score(JsonNode topic, String text)
	{
		String typed = text.trim().toLowerCase(Locale.ROOT);
		if (typed.isEmpty())
			return 0;
		String title = topic.path("title").asText().toLowerCase(Locale.ROOT);
		if (title.equals(typed))
			return 1;
		if (title.startsWith(typed))
			return 0.8;
		for (JsonNode alias : topic.path("aliases"))
		{
			if (alias.asText().toLowerCase(Locale.ROOT).startsWith(typed) || typed.startsWith(alias.asText().toLowerCase(Locale.ROOT)))
				return 0.6;
		}
		return title.contains(typed) ? 0.4 : 0;
	}

	private static ObjectNode autocomplete(String text, int limit)
	{
		List<JsonNode> matches = new ArrayList<>();
		for (JsonNode topic : topics())
		{
			if (score(topic, text) > 0)
				matches.add(topic);
		}
		matches.sort((a, b) -> Double.compare(score(b, text), score(a, text)));
		ObjectNode result = JSON.createObjectNode();
		ArrayNode items = result.putArray("items");
		for (JsonNode topic : matches.subList(0, Math.min(matches.size(), Math.max(limit, 0))))
		{
			ObjectNode item = items.addObject();
			item.putObject("reportKey").put("uavReference", topic.path("uavReference").asText());
			item.put("title", topic.path("title").asText());
			item.put("icon", topic.path("icon").asText("Search"));
			item.set("subtitles", topic.path("subtitles").deepCopy());
			item.put("score", score(topic, text));
		}
		return result;
	}

	/** The topic a report key names: by uavReference, or the best match for its text. */
	private static JsonNode topicFor(JsonNode key)
	{
		String uavReference = key.path("uavReference").asText("");
		String text = key.path("text").asText("");
		JsonNode best = null;
		double bestScore = 0;
		for (JsonNode topic : topics())
		{
			if (!uavReference.isEmpty() && topic.path("uavReference").asText().equals(uavReference))
				return topic;
			double score = score(topic, text);
			if (score > bestScore)
			{
				best = topic;
				bestScore = score;
			}
		}
		return best;
	}

	private static ObjectNode generate(JsonNode body)
	{
		JsonNode topic = topicFor(body.path("key"));
		String reference = body.path("key").path("uavReference").asText("");
		String word = body.path("key").path("text").asText("").trim().toLowerCase(Locale.ROOT);
		ArrayNode passages = passages(topic, reference, word);
		ArrayNode dictionaries = dictionaries(topic, reference, word);
		if (topic == null && passages.isEmpty() && dictionaries.isEmpty() && !reference.startsWith("dayofyear."))
			throw new HttpError(404, "No report for " + body.path("key"));
		ObjectNode result = JSON.createObjectNode();
		ArrayNode sections = result.putArray("sections");
		for (JsonNode requested : body.path("sections"))
		{
			String kind = requested.path("kind").asText();
			ObjectNode section = sections.addObject();
			section.put("kind", kind);
			if (kind.equals("christianHistory"))
			{
				section.putObject("christianHistory").set("items", DataStore.readSample("factbook/christian-history.json"));
			}
			else if (topic != null && kind.equals("heading"))
			{
				ObjectNode heading = section.putObject("heading");
				heading.put("title", topic.path("title").asText());
				heading.put("icon", topic.path("icon").asText("Search"));
				ArrayNode subtitles = heading.putArray("subtitles");
				for (JsonNode subtitle : topic.path("subtitles"))
					subtitles.addObject().put("text", subtitle.asText());
				heading.put("descriptionRichText", topic.path("descriptionRichText").asText());
			}
			else if (topic != null && kind.equals("keyArticle"))
			{
				section.putObject("keyArticle").put("contentRichText", topic.path("keyArticleRichText").asText());
			}
			else if (kind.equals("heading"))
			{
				String title = reference.startsWith("bible.") ? SampleTexts.renderReference(reference) : body.path("key").path("text").asText().trim();
				section.putObject("heading").put("title", title).put("icon", "Search").putArray("subtitles")
					.addObject().put("text", reference.startsWith("bible.") ? "Passage" : "Word");
			}
			else if (kind.equals("passages") && !passages.isEmpty())
			{
				section.putObject("passages").set("items", passages);
			}
			else if (kind.equals("dictionaries") && !dictionaries.isEmpty())
			{
				section.putObject("dictionaries").set("items", dictionaries);
			}
			else if (kind.equals("fromYourLibrary") && !passages.isEmpty())
			{
				ArrayNode items = section.putObject("fromYourLibrary").putArray("items");
				for (JsonNode resource : SampleTexts.resources())
				{
					if (!covering(resource, reference).isEmpty())
						items.add(resourceInfo(resource));
				}
			}
			else
			{
				section.putObject("error").putArray("codes").add("NotAvailable");
			}
		}
		return result;
	}

	/**
	 * The passages of a guide: for a Bible reference the paragraphs of the other sample resources on it, for a topic
	 * the Bible's text of its passages, for a word the Bible's verses that use it.
	 */
	private static ArrayNode passages(JsonNode topic, String reference, String word)
	{
		ArrayNode items = JSON.createArrayNode();
		for (JsonNode resource : SampleTexts.resources())
		{
			boolean bible = "Bible".equals(resource.path("type").asText());
			if (reference.startsWith("bible.") && !bible)
				addPassage(items, resource, reference, covering(resource, reference));
			else if (topic != null && bible)
				topic.path("passages").forEach(passage -> addPassage(items, resource, passage.asText(), covering(resource, passage.asText())));
			else if (!word.isEmpty() && !reference.startsWith("bible.") && bible)
			{
				for (SampleTexts.Paragraph paragraph : SampleTexts.paragraphs(resource))
				{
					if (paragraph.milestone != null && SampleTexts.words(paragraph.text).contains(word))
						addPassage(items, resource, paragraph.milestone, List.of(paragraph.xml));
				}
			}
		}
		return items;
	}

	private static void addPassage(ArrayNode items, JsonNode resource, String reference, List<String> paragraphs)
	{
		if (paragraphs.isEmpty())
			return;
		ObjectNode item = items.addObject();
		item.putObject("reference").put("raw", reference).put("text", SampleTexts.renderReference(reference));
		item.set("resource", resourceInfo(resource));
		item.put("contentRichText", String.join("", paragraphs));
	}

	/** The paragraphs of a resource within a milestone (each runs to the next paragraph that names milestones). */
	private static List<String> covering(JsonNode resource, String milestone)
	{
		List<String> paragraphs = new ArrayList<>();
		for (JsonNode article : resource.path("articles"))
		{
			JsonNode current = JSON.createArrayNode();
			for (JsonNode paragraph : article.path("paragraphs"))
			{
				if (paragraph.path("milestones").size() > 0)
					current = paragraph.path("milestones");
				for (JsonNode value : current)
				{
					if (value.asText().equals(milestone))
						paragraphs.add(paragraph.path("xml").asText());
				}
			}
		}
		return paragraphs;
	}

	/** Dictionary articles: by headword for a word or topic, or those citing the reference's chapter. */
	private static ArrayNode dictionaries(JsonNode topic, String reference, String word)
	{
		ArrayNode items = JSON.createArrayNode();
		int[] chapter = SampleTexts.parseMilestone(reference);
		String headword = topic != null ? topic.path("title").asText().toLowerCase(Locale.ROOT) : word;
		for (JsonNode resource : SampleTexts.resources())
		{
			if (!"Lexicon".equals(resource.path("type").asText()))
				continue;
			for (JsonNode article : resource.path("articles"))
			{
				String title = article.path("title").asText(article.path("id").asText());
				String xml = article.path("paragraphs").toString();
				boolean cites = chapter != null && chapter.length > 1 && xml.contains("Reference=\\\"bible." + chapter[0] + "." + chapter[1] + ".");
				if (cites || (!headword.isEmpty() && title.toLowerCase(Locale.ROOT).equals(headword)))
				{
					ObjectNode group = items.addObject().put("title", title);
					group.set("resource", resourceInfo(resource));
					String text = SampleTexts.paragraphs(resource).stream().filter(p -> p.articleId.equals(article.path("id").asText()) && p.index == 1)
						.map(p -> p.text).findFirst().orElse("");
					group.putArray("items").addObject().putObject("articleLink").put("title", text);
				}
			}
		}
		return items;
	}

	private static ObjectNode resourceInfo(JsonNode resource)
	{
		return JSON.createObjectNode().put("id", resource.path("resourceId").asText()).put("title", resource.path("title").asText());
	}

	private static ObjectNode templateSections(String template)
	{
		ObjectNode result = JSON.createObjectNode();
		ArrayNode sections = result.putArray("sections");
		for (String[] section : GUIDE_SECTIONS.getOrDefault(template, SECTIONS))
			sections.addObject().put("kind", section[0]).put("title", section[1]);
		return result;
	}

	/** The topics under a parent (null: the roots) as hierarchy nodes. */
	private static ObjectNode nodes(Integer parentId)
	{
		ObjectNode result = JSON.createObjectNode();
		ArrayNode nodes = result.putArray("nodes");
		for (JsonNode topic : topics())
		{
			JsonNode parent = topic.path("parentId");
			if (parentId == null ? parent.isNull() || parent.isMissingNode() : parent.asInt(-1) == parentId)
				nodes.addObject().put("id", topic.path("id").asInt());
		}
		return result;
	}

	/** The path of node ids from a root down to the topic with this uavReference. */
	private static ObjectNode paths(String uavId)
	{
		ObjectNode result = JSON.createObjectNode();
		ArrayNode paths = result.putArray("paths");
		List<JsonNode> topics = topics();
		for (JsonNode topic : topics)
		{
			if (!topic.path("uavReference").asText().equals(uavId))
				continue;
			List<Integer> path = new ArrayList<>();
			JsonNode current = topic;
			while (current != null && path.size() < topics.size())
			{
				path.add(0, current.path("id").asInt());
				int parent = current.path("parentId").asInt(-1);
				current = null;
				for (JsonNode candidate : topics)
				{
					if (candidate.path("id").asInt() == parent)
						current = candidate;
				}
			}
			ArrayNode pathNode = paths.addArray();
			path.forEach(pathNode::add);
		}
		return result;
	}
}
