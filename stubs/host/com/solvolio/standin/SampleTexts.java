// The text of the engine stand-in's sample resources (stubs/data/resources/*.json) as the web-service stand-ins search
// it: one entry per paragraph, with its plain text, its runs and the Bible reference (last milestone) it falls in.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SampleTexts
{
	/** English book names, index = book number - 1. */
	static final List<String> BOOKS = Collections.unmodifiableList(Arrays.asList(
		"Genesis", "Exodus", "Leviticus", "Numbers", "Deuteronomy", "Joshua", "Judges", "Ruth", "1 Samuel", "2 Samuel",
		"1 Kings", "2 Kings", "1 Chronicles", "2 Chronicles", "Ezra", "Nehemiah", "Esther", "Job", "Psalms", "Proverbs",
		"Ecclesiastes", "Song of Solomon", "Isaiah", "Jeremiah", "Lamentations", "Ezekiel", "Daniel", "Hosea", "Joel",
		"Amos", "Obadiah", "Jonah", "Micah", "Nahum", "Habakkuk", "Zephaniah", "Haggai", "Zechariah", "Malachi",
		"Matthew", "Mark", "Luke", "John", "Acts", "Romans", "1 Corinthians", "2 Corinthians", "Galatians", "Ephesians",
		"Philippians", "Colossians", "1 Thessalonians", "2 Thessalonians", "1 Timothy", "2 Timothy", "Titus", "Philemon",
		"Hebrews", "James", "1 Peter", "2 Peter", "1 John", "2 John", "3 John", "Jude", "Revelation"));

	private static final Pattern RUN = Pattern.compile("<Run\\s+Text=\"([^\"]*)\"([^>]*)/>");

	/** One paragraph of a sample resource. */
	static final class Paragraph
	{
		final JsonNode resource;
		final String resourceId;
		final String articleId;
		final String articleTitle;
		final int index;
		final String xml;
		/** Plain text without verse numbers. */
		final String text;
		/** The Bible milestone ("bible.43.3.16") the paragraph falls in, or null. */
		final String milestone;

		Paragraph(JsonNode resource, JsonNode article, int index, String xml, String milestone)
		{
			this.resource = resource;
			this.resourceId = resource.path("resourceId").asText();
			this.articleId = article.path("id").asText();
			this.articleTitle = article.path("title").asText();
			this.index = index;
			this.xml = xml;
			this.milestone = milestone;
			StringBuilder text = new StringBuilder();
			for (String[] run : runs(xml))
			{
				if (!run[1].contains("Superscript"))
					text.append(run[0]);
			}
			this.text = text.toString().trim();
		}

		boolean isBible()
		{
			return "Bible".equals(resource.path("type").asText());
		}

		/** "John 3:16" for a verse milestone, else the article title. */
		String title()
		{
			String rendered = renderReference(milestone);
			return rendered != null ? rendered : articleTitle;
		}
	}

	private SampleTexts()
	{
	}

	/** Every sample resource, sorted by file name. */
	static List<JsonNode> resources()
	{
		List<JsonNode> resources = new ArrayList<>();
		File[] files = DataStore.sampleFile("resources").listFiles((dir, name) -> name.endsWith(".json"));
		if (files == null)
			return resources;
		Arrays.sort(files);
		for (File file : files)
			resources.add(DataStore.readSample("resources/" + file.getName()));
		return resources;
	}

	static JsonNode resource(String resourceId)
	{
		for (JsonNode resource : resources())
		{
			if (resource.path("resourceId").asText().equals(resourceId))
				return resource;
		}
		return null;
	}

	/** The paragraphs of one resource in reading order, with the milestone each falls in. */
	static List<Paragraph> paragraphs(JsonNode resource)
	{
		List<Paragraph> paragraphs = new ArrayList<>();
		for (JsonNode article : resource.path("articles"))
		{
			String milestone = null;
			int index = 0;
			for (JsonNode paragraph : article.path("paragraphs"))
			{
				for (JsonNode value : paragraph.path("milestones"))
				{
					if (value.asText().startsWith("bible."))
						milestone = value.asText();
				}
				paragraphs.add(new Paragraph(resource, article, index++, paragraph.path("xml").asText(), milestone));
			}
		}
		return paragraphs;
	}

	/** The runs of a rich-text fragment: {text, other attributes}, entities decoded. */
	static List<String[]> runs(String xml)
	{
		List<String[]> runs = new ArrayList<>();
		Matcher matcher = RUN.matcher(xml);
		while (matcher.find())
			runs.add(new String[] { decode(matcher.group(1)), matcher.group(2) });
		return runs;
	}

	static String decode(String text)
	{
		return text.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&amp;", "&");
	}

	static String encode(String text)
	{
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** "bible.43.3.16" as "John 3:16"; null when it is not a Bible milestone. */
	static String renderReference(String milestone)
	{
		int[] parts = parseMilestone(milestone);
		if (parts == null || parts[0] < 1 || parts[0] > BOOKS.size())
			return null;
		String book = BOOKS.get(parts[0] - 1);
		if (parts.length == 1)
			return book;
		return parts.length == 2 ? book + " " + parts[1] : book + " " + parts[1] + ":" + parts[2];
	}

	/** {book[, chapter[, verse]]} of "bible.B.C.V", or null. */
	static int[] parseMilestone(String milestone)
	{
		if (milestone == null || !milestone.startsWith("bible."))
			return null;
		String[] fields = milestone.substring("bible.".length()).split("-")[0].split("\\.");
		try
		{
			int[] parts = new int[Math.min(fields.length, 3)];
			for (int i = 0; i < parts.length; i++)
				parts[i] = Integer.parseInt(fields[i]);
			return parts;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * A typed reference ("John 3:16", "Gen 1", "1 John 2:3") as {book[, chapter[, verse]]}; null when the text
	 * names no book.
	 */
	static int[] parseTypedReference(String text)
	{
		Matcher matcher = Pattern.compile("^\\s*((?:[1-3]\\s*)?[A-Za-z][A-Za-z ]*?)\\.?\\s*(\\d+)?(?:\\s*[:.]\\s*(\\d+))?\\s*$").matcher(text);
		if (!matcher.matches())
			return null;
		String name = matcher.group(1).replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
		int book = -1;
		for (int i = 0; i < BOOKS.size() && book < 0; i++)
		{
			String candidate = BOOKS.get(i).toLowerCase(Locale.ROOT);
			if (candidate.equals(name) || (name.length() >= 3 && candidate.replace(" ", "").startsWith(name.replace(" ", ""))))
				book = i + 1;
		}
		if (book < 0)
			return null;
		if (matcher.group(2) == null)
			return new int[] { book };
		if (matcher.group(3) == null)
			return new int[] { book, Integer.parseInt(matcher.group(2)) };
		return new int[] { book, Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)) };
	}

	/** Whether a milestone lies inside a reference given as {book[, chapter[, verse]]}. */
	static boolean within(String milestone, int[] reference)
	{
		int[] parts = parseMilestone(milestone);
		if (parts == null || parts.length < reference.length)
			return false;
		for (int i = 0; i < reference.length; i++)
		{
			if (parts[i] != reference[i])
				return false;
		}
		return true;
	}

	/** The words of a query, lower case, without quotes and punctuation. */
	static List<String> words(String query)
	{
		List<String> words = new ArrayList<>();
		for (String word : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}']+"))
		{
			if (!word.isEmpty())
				words.add(word);
		}
		return words;
	}

	/** The paragraph's text as runs, the words of the query in bold (the app highlights bold runs). */
	static String highlight(String text, List<String> words)
	{
		StringBuilder xml = new StringBuilder();
		Matcher matcher = Pattern.compile("[\\p{L}\\p{N}']+|[^\\p{L}\\p{N}']+").matcher(text);
		StringBuilder plain = new StringBuilder();
		while (matcher.find())
		{
			String token = matcher.group();
			if (words.contains(token.toLowerCase(Locale.ROOT)))
			{
				if (plain.length() > 0)
					xml.append("<Run Text=\"").append(encode(plain.toString())).append("\" />");
				plain.setLength(0);
				xml.append("<Run Text=\"").append(encode(token)).append("\" FontBold=\"True\" />");
			}
			else
			{
				plain.append(token);
			}
		}
		if (plain.length() > 0)
			xml.append("<Run Text=\"").append(encode(plain.toString())).append("\" />");
		return xml.toString();
	}
}
