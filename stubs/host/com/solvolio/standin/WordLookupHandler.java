// Stand-in for the library API's word lookup (GET /library/wordLookup/<resourceId>?position=<saved position>): the
// words of the sample-resource paragraph holding the position, each with its indexed offset (the engine stand-in's:
// Run texts plus one character per paragraph end), an English lemma for key-linking and, when the sample dictionary
// has it as a headword, a gloss from its entry.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WordLookupHandler extends StandInHandler
{
	private static final Pattern OFFSET = Pattern.compile("(?i)offset\\W+(\\d+)");
	private static final Pattern WORD = Pattern.compile("[\\p{L}']+");

	public WordLookupHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/library/wordLookup";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("GET") || request.path.length() < 2)
			throw request.notFound();
		String resourceId = request.path.substring(1); // decoded once, as the URL carries it
		JsonNode resource = SampleTexts.resource(resourceId);
		if (resource == null)
			throw new HttpError(404, "No resource " + resourceId);
		Matcher offsetMatcher = OFFSET.matcher(request.query.getOrDefault("position", ""));
		if (!offsetMatcher.find())
			throw new HttpError(400, "position has no offset");
		int position = Integer.parseInt(offsetMatcher.group(1));

		Map<String, String> glosses = glosses();
		ArrayNode words = JSON.createArrayNode();
		int offset = 0;
		for (SampleTexts.Paragraph paragraph : SampleTexts.paragraphs(resource))
		{
			StringBuilder text = new StringBuilder();
			for (String[] run : SampleTexts.runs(paragraph.xml))
				text.append(run[0]);
			int end = offset + text.length();
			if (position >= offset && position <= end)
			{
				Matcher word = WORD.matcher(text);
				while (word.find())
					words.add(wordData(word.group(), offset + word.start(), glosses));
				break;
			}
			offset = end + 1;
		}
		ObjectNode result = JSON.createObjectNode();
		result.set("wordDataList", words);
		request.reply(result);
	}

	private static ObjectNode wordData(String text, int indexedOffset, Map<String, String> glosses)
	{
		String lower = text.toLowerCase(Locale.ROOT);
		ObjectNode word = JSON.createObjectNode();
		word.put("text", text);
		word.put("indexedOffset", indexedOffset);
		word.put("indexedLength", text.length());
		ObjectNode key = word.putObject("wordStudyKey");
		key.put("lemma", "lemma.lbs.en." + lower);
		key.put("surfaceText", text);
		ArrayNode properties = word.putArray("wordProperties");
		properties.addObject().put("property", "language").put("value", "en");
		properties.addObject().put("property", "Lemma").put("value", lower);
		String gloss = glosses.get(lower);
		if (gloss != null)
			properties.addObject().put("property", "Gloss").put("value", gloss);
		return word;
	}

	/** Headword (lower case) to the first sentence of its entry, from the sample Lexicon resources. */
	private static Map<String, String> glosses()
	{
		Map<String, String> glosses = new LinkedHashMap<>();
		for (JsonNode resource : SampleTexts.resources())
		{
			if (!"Lexicon".equals(resource.path("type").asText()))
				continue;
			for (SampleTexts.Paragraph paragraph : SampleTexts.paragraphs(resource))
			{
				if (paragraph.index == 1)
					glosses.putIfAbsent(paragraph.articleTitle.toLowerCase(Locale.ROOT), paragraph.text.split("(?<=\\.)\\s")[0]);
			}
		}
		return glosses;
	}
}
