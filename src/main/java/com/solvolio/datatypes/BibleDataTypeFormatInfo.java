package com.solvolio.datatypes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses and renders Bible references in English: "John 3:16", "Gen 1:1-3", "Jn 3", "1 Cor 13", "Gen 1-2",
 * "Gen 1:1-2:3", "Gen 1 - Exod 2". Verses of one-chapter books may omit the chapter ("Jude 5").
 */
class BibleDataTypeFormatInfo implements IBibleDataTypeFormatInfo
{
	static final int LONG = 0;
	static final int MEDIUM = 1;
	static final int SHORT = 2;

	/** A book name (ending in a letter or period), then optionally a chapter and a ':' or '.' verse. */
	private static final Pattern POINT_PATTERN = Pattern.compile("^(.*?[\\p{L}.])\\s*(?:(\\d+)\\s*(?:[:.]\\s*(\\d+))?)?$");
	/** The numbers of a range end that names no book: "18", "4:2". */
	private static final Pattern NUMBERS_PATTERN = Pattern.compile("^(\\d+)\\s*(?:[:.]\\s*(\\d+))?$");

	private final IBibleDataType m_dataType;

	BibleDataTypeFormatInfo(IBibleDataType dataType)
	{
		m_dataType = dataType;
	}

	@Override
	public IBibleBookFormatInfo getBookFormatInfoForBookNumber(int bookNumber)
	{
		return BibleBook.get(bookNumber);
	}

	@Override
	public IDataTypeReference parseReference(String text)
	{
		if (text == null)
			return null;
		String normalized = text.trim().replace('\u2013', '-').replace('\u2014', '-');
		int dash = normalized.indexOf('-');
		try
		{
			BibleReference start = parsePoint(dash < 0 ? normalized : normalized.substring(0, dash).trim(), null);
			if (start == null || dash < 0)
				return start;
			BibleReference end = parsePoint(normalized.substring(dash + 1).trim(), start);
			return end != null ? m_dataType.tryCreateReferenceRange(start, end) : null;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** A book, chapter or verse; with a range start as context, the text may give only a chapter and/or verse. */
	private BibleReference parsePoint(String text, BibleReference context)
	{
		if (context != null)
		{
			Matcher numbers = NUMBERS_PATTERN.matcher(text);
			if (numbers.matches())
			{
				int first = Integer.parseInt(numbers.group(1));
				if (numbers.group(2) != null)
					return BibleReference.tryCreate(m_dataType, context.getBook(), first, Integer.parseInt(numbers.group(2)));
				if (context.getVerseNumber() != 0)
					return BibleReference.tryCreate(m_dataType, context.getBook(), context.getChapterNumber(), first);
				return BibleReference.tryCreate(m_dataType, context.getBook(), first, 0);
			}
		}

		Matcher point = POINT_PATTERN.matcher(text);
		if (!point.matches())
			return null;
		BibleBook book = BibleBook.find(point.group(1));
		if (book == null)
			return null;
		if (point.group(2) == null)
			return BibleReference.tryCreate(m_dataType, book.getNumber(), 0, 0);
		int first = Integer.parseInt(point.group(2));
		if (point.group(3) != null)
			return BibleReference.tryCreate(m_dataType, book.getNumber(), first, Integer.parseInt(point.group(3)));
		if (book.getChapterCount() == 1)
			return BibleReference.tryCreate(m_dataType, book.getNumber(), 1, first);
		return BibleReference.tryCreate(m_dataType, book.getNumber(), first, 0);
	}

	/** "Genesis", "Genesis 1", "Genesis 1:1", "Jude 5"; MEDIUM and SHORT use the abbreviations ("Gen", "Ge"). */
	static String render(BibleReference reference, int style)
	{
		BibleBook book = reference.getBibleBook();
		String title = style == LONG ? book.getLongTitle() : style == MEDIUM ? book.getMediumTitle() : book.getShortTitle();
		if (reference.getChapterNumber() == 0)
			return title;
		if (book.getChapterCount() == 1)
			return reference.getVerseNumber() == 0 ? title : title + " " + reference.getVerseNumber();
		if (reference.getVerseNumber() == 0)
			return title + " " + reference.getChapterNumber();
		return title + " " + reference.getChapterNumber() + ":" + reference.getVerseNumber();
	}

	/** "John 3:16-18", "John 3:16-4:2", "John 3-4", "John 3-4:2"; other ranges as "Genesis 1 - Exodus 2". */
	static String render(BibleReference start, BibleReference end, int style)
	{
		String startText = render(start, style);
		boolean sameBook = start.getBook() == end.getBook();
		if (sameBook && start.getChapterNumber() != 0 && end.getVerseNumber() != 0)
		{
			if (start.getVerseNumber() == 0)
				return startText + "-" + end.getChapterNumber() + ":" + end.getVerseNumber();
			if (start.getChapterNumber() == end.getChapterNumber())
				return startText + "-" + end.getVerseNumber();
			return startText + "-" + end.getChapterNumber() + ":" + end.getVerseNumber();
		}
		if (sameBook && start.getChapterNumber() != 0 && start.getVerseNumber() == 0 && end.getChapterNumber() != 0)
			return startText + "-" + end.getChapterNumber();
		return startText + " - " + render(end, style);
	}
}
