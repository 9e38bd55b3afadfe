// Stand-in for the Bible comparison API (GET /bible-comparison/v1/comparison?baseResource=&resources=&reference=&limit=):
// verse-by-verse word diffs of the sample Bibles (stubs/data/resources plus the extra translation in
// stubs/data/comparison) against the base Bible, with a chapter break where the chapter changes.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BibleComparisonHandler extends StandInHandler
{
	private static final Pattern TOKEN = Pattern.compile("\\S+");

	public BibleComparisonHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/bible-comparison";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("GET") || !request.path.equals("/v1/comparison"))
			throw request.notFound();
		Map<String, Map<String, String>> bibles = bibles();
		String baseId = request.query.getOrDefault("baseResource", "");
		List<String> ids = new ArrayList<>();
		if (bibles.containsKey(baseId))
			ids.add(baseId);
		for (String id : request.query.getOrDefault("resources", "").split(","))
		{
			if (bibles.containsKey(id) && !ids.contains(id))
				ids.add(id);
		}
		if (ids.isEmpty())
			throw new HttpError(404, "None of the resources is a Bible here");
		int[] start = SampleTexts.parseMilestone(request.query.get("reference"));
		if (start == null)
			throw new HttpError(400, "reference is not a Bible reference: " + request.query.get("reference"));
		int limit = Math.max(1, Integer.parseInt(request.query.getOrDefault("limit", "10")));
		boolean ignoreCase = "true".equals(request.query.get("ignoreCase"));
		boolean ignorePunctuation = "true".equals(request.query.get("ignorePunctuation"));

		// verse order: every verse any of the Bibles has, in canonical order
		List<String> verses = new ArrayList<>();
		for (String id : ids)
		{
			for (String verse : bibles.get(id).keySet())
			{
				if (!verses.contains(verse))
					verses.add(verse);
			}
		}
		verses.sort((a, b) -> Arrays.compare(SampleTexts.parseMilestone(a), SampleTexts.parseMilestone(b)));
		int first = 0;
		while (first < verses.size() && Arrays.compare(SampleTexts.parseMilestone(verses.get(first)), pad(start)) < 0)
			first++;
		int end = Math.min(verses.size(), first + limit);

		ObjectNode result = JSON.createObjectNode();
		if (first < end)
			result.set("reference", reference(verses.get(first)));
		if (first > 0)
			result.put("previousReference", verses.get(first - 1));
		if (end < verses.size())
			result.put("nextReference", verses.get(end));
		ArrayNode comparisons = result.putArray("comparisons");
		int[] previous = null;
		for (int v = first; v < end; v++)
		{
			String verse = verses.get(v);
			int[] parts = SampleTexts.parseMilestone(verse);
			if (previous == null || previous[0] != parts[0] || previous[1] != parts[1])
			{
				ObjectNode chapterBreak = comparisons.addObject();
				chapterBreak.put("kind", "chapterBreak");
				String chapter = "bible." + parts[0] + "." + parts[1];
				chapterBreak.putObject("chapterBreak").put("renderedChapter", SampleTexts.renderReference(chapter)).set("reference", reference(chapter));
			}
			previous = parts;
			ObjectNode item = comparisons.addObject();
			item.put("kind", "verseContent");
			ObjectNode content = item.putObject("verseContent");
			content.set("reference", reference(verse));
			ArrayNode resources = content.putArray("resources");
			String baseText = null;
			for (String id : ids)
			{
				String text = bibles.get(id).get(verse);
				if (text == null)
					continue;
				ObjectNode resource = resources.addObject();
				resource.put("resourceId", id);
				resource.set("resourceReference", reference(verse));
				resource.put("primaryResourceLanguage", "en");
				resource.put("text", text);
				if (baseText == null)
				{
					baseText = text;
					resource.put("percentDifference", 0.0);
				}
				else
				{
					diff(baseText, text, ignoreCase, ignorePunctuation, resource);
				}
			}
		}
		request.reply(result);
	}

	private static int[] pad(int[] reference)
	{
		return new int[] { reference[0], reference.length > 1 ? reference[1] : 0, reference.length > 2 ? reference[2] : 0 };
	}

	private static ObjectNode reference(String milestone)
	{
		ObjectNode reference = JSON.createObjectNode();
		reference.put("raw", milestone);
		reference.put("rendered", SampleTexts.renderReference(milestone));
		reference.put("long", SampleTexts.renderReference(milestone));
		return reference;
	}

	/** Bible resource id to its verse texts by milestone, in reading order. */
	private static Map<String, Map<String, String>> bibles()
	{
		List<JsonNode> resources = new ArrayList<>(SampleTexts.resources());
		File[] extra = DataStore.sampleFile("comparison").listFiles((dir, name) -> name.endsWith(".json"));
		if (extra != null)
		{
			Arrays.sort(extra);
			for (File file : extra)
				resources.add(DataStore.readSample("comparison/" + file.getName()));
		}
		Map<String, Map<String, String>> bibles = new LinkedHashMap<>();
		for (JsonNode resource : resources)
		{
			if (!"Bible".equals(resource.path("type").asText()))
				continue;
			Map<String, String> verses = new LinkedHashMap<>();
			for (SampleTexts.Paragraph paragraph : SampleTexts.paragraphs(resource))
			{
				if (paragraph.milestone == null || paragraph.text.equals(paragraph.articleTitle) || paragraph.text.isEmpty())
					continue;
				verses.merge(paragraph.milestone, paragraph.text, (a, b) -> a + " " + b);
			}
			bibles.put(resource.path("resourceId").asText(), verses);
		}
		return bibles;
	}

	/**
	 * Word diff of text against the base: each run of changed words in text is a segment (offset, length, the base
	 * words it replaces as "removed"); base words missing from text are a zero-length segment at that point.
	 */
	private static void diff(String base, String text, boolean ignoreCase, boolean ignorePunctuation, ObjectNode resource)
	{
		List<int[]> baseTokens = tokens(base);
		List<int[]> tokens = tokens(text);
		String[] a = new String[baseTokens.size()];
		String[] b = new String[tokens.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = normalize(base.substring(baseTokens.get(i)[0], baseTokens.get(i)[1]), ignoreCase, ignorePunctuation);
		for (int j = 0; j < b.length; j++)
			b[j] = normalize(text.substring(tokens.get(j)[0], tokens.get(j)[1]), ignoreCase, ignorePunctuation);
		int[][] lcs = new int[a.length + 1][b.length + 1];
		for (int i = a.length - 1; i >= 0; i--)
			for (int j = b.length - 1; j >= 0; j--)
				lcs[i][j] = a[i].equals(b[j]) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);

		ArrayNode segments = resource.putArray("diffSegments");
		int i = 0;
		int j = 0;
		int changed = 0;
		while (i < a.length || j < b.length)
		{
			if (i < a.length && j < b.length && a[i].equals(b[j]))
			{
				i++;
				j++;
				continue;
			}
			int baseStart = i;
			int textStart = j;
			while ((i < a.length || j < b.length) && !(i < a.length && j < b.length && a[i].equals(b[j])))
			{
				if (j < b.length && (i >= a.length || lcs[i][j + 1] >= lcs[i + 1][j]))
					j++;
				else
					i++;
			}
			changed += Math.max(i - baseStart, j - textStart);
			String removed = i > baseStart ? base.substring(baseTokens.get(baseStart)[0], baseTokens.get(i - 1)[1]) : null;
			ObjectNode segment = segments.addObject();
			if (j > textStart)
			{
				int offset = tokens.get(textStart)[0];
				segment.put("offset", offset);
				segment.put("length", tokens.get(j - 1)[1] - offset);
			}
			else
			{
				segment.put("offset", j < tokens.size() ? tokens.get(j)[0] : text.length());
				segment.put("length", 0);
			}
			if (removed != null)
				segment.put("removed", removed);
		}
		resource.put("percentDifference", Math.round(1000.0 * changed / Math.max(1, Math.max(a.length, b.length))) / 10.0);
	}

	private static List<int[]> tokens(String text)
	{
		List<int[]> tokens = new ArrayList<>();
		Matcher matcher = TOKEN.matcher(text);
		while (matcher.find())
			tokens.add(new int[] { matcher.start(), matcher.end() });
		return tokens;
	}

	private static String normalize(String token, boolean ignoreCase, boolean ignorePunctuation)
	{
		String result = ignorePunctuation ? token.replaceAll("[\\p{P}]", "") : token;
		return ignoreCase ? result.toLowerCase(Locale.ROOT) : result;
	}
}
