/*
 * Holds one Bible point (a book, a chapter or a verse), with 0 standing for an absent chapter or
 * verse. tryCreate and tryLoad check every value against BibleBook's chapter and verse counts, so
 * an existing instance always names an existing place. Keys map each point onto a sortable long
 * range, and ranges and DataTypeBase use them for ordering. Navigation steps one verse beyond what
 * the point covers and crosses chapter and book boundaries.
 */
package com.solvolio.datatypes;

/**
 * A whole book, a chapter or a verse, saved as "&lt;data type&gt;.&lt;book&gt;[.&lt;chapter&gt;[.&lt;verse&gt;]]", e.g. "bible.43.3.16".
 */
class BibleReference extends ReferenceBase implements IBibleReference
{
	private final BibleBook m_book;
	private final int m_chapter;
	private final int m_verse;

	/** chapter and verse are 0 when absent. */
	private BibleReference(IBibleDataType dataType, BibleBook book, int chapter, int verse)
	{
		super(dataType);
		m_book = book;
		m_chapter = chapter;
		m_verse = verse;
	}

	/** The reference, or null when the book, chapter or verse does not exist; chapter and verse are 0 when absent. */
	static BibleReference tryCreate(IBibleDataType dataType, int bookNumber, int chapter, int verse)
	{
		BibleBook book = BibleBook.get(bookNumber);
		// A verse needs a chapter, so chapter 0 with a nonzero verse is rejected.
		if (book == null || chapter < 0 || verse < 0 || (chapter == 0 && verse != 0))
			return null;
		if (chapter != 0 && chapter > book.getChapterCount())
			return null;
		// The chapter is nonzero here because of the check above, so the verse count is taken from
		// a real chapter.
		if (verse != 0 && verse > book.getVerseCount(chapter))
			return null;
		return new BibleReference(dataType, book, chapter, verse);
	}

	/** Like tryCreate, with the chapter and verse as text, null or empty when absent. */
	static BibleReference tryCreate(IBibleDataType dataType, int bookNumber, String chapter, String verse)
	{
		int chapterNumber = parseNumber(chapter);
		int verseNumber = parseNumber(verse);
		// A -1 from parseNumber marks text such as "3a", which gives null instead of being treated
		// as absent.
		return chapterNumber < 0 || verseNumber < 0 ? null : tryCreate(dataType, bookNumber, chapterNumber, verseNumber);
	}

	/** Loads "&lt;book&gt;[.&lt;chapter&gt;[.&lt;verse&gt;]]". */
	static BibleReference tryLoad(IBibleDataType dataType, String data)
	{
		// Limit -1 keeps trailing empty parts: "43." gives ["43", ""], and the empty chapter then
		// counts as absent.
		String[] parts = data.split("\\.", -1);
		if (parts.length > 3)
			return null;
		int book = parseNumber(parts[0]);
		// Book 0 and text that is not a number are rejected before any lookup.
		return book <= 0 ? null : tryCreate(dataType, book, parts.length > 1 ? parts[1] : null, parts.length > 2 ? parts[2] : null);
	}

	/** The number, 0 for null or empty text, -1 when the text is not a number. */
	private static int parseNumber(String text)
	{
		if (text == null || text.isEmpty())
			return 0;
		// At most four digits keeps parseInt far from int overflow; "12345" gives -1.
		if (!text.matches("\\d{1,4}"))
			return -1;
		return Integer.parseInt(text);
	}

	BibleBook getBibleBook()
	{
		return m_book;
	}

	int getChapterNumber()
	{
		return m_chapter;
	}

	int getVerseNumber()
	{
		return m_verse;
	}

	@Override
	public int getBook()
	{
		return m_book.getNumber();
	}

	@Override
	public String getChapter()
	{
		return m_chapter != 0 ? String.valueOf(m_chapter) : null;
	}

	@Override
	public String getVerse()
	{
		return m_verse != 0 ? String.valueOf(m_verse) : null;
	}

	@Override
	public IBibleDataType getBibleDataType()
	{
		return (IBibleDataType) getDataType();
	}

	@Override
	String getData()
	{
		StringBuilder data = new StringBuilder().append(m_book.getNumber());
		if (m_chapter != 0)
			data.append('.').append(m_chapter);
		if (m_verse != 0)
			data.append('.').append(m_verse);
		return data.toString();
	}

	@Override
	long getStartKey()
	{
		// Absent parts count from 1, so chapter 43.3 starts at key 43003001.
		return toKey(m_book.getNumber(), m_chapter != 0 ? m_chapter : 1, m_verse != 0 ? m_verse : 1);
	}

	@Override
	long getEndKey()
	{
		// Absent parts take the last chapter and its last verse, so a whole book ends at its final
		// verse.
		int chapter = m_chapter != 0 ? m_chapter : m_book.getChapterCount();
		return toKey(m_book.getNumber(), chapter, m_verse != 0 ? m_verse : m_book.getVerseCount(chapter));
	}

	private static long toKey(int book, int chapter, int verse)
	{
		// Each level has 1000 slots, so the order holds while chapters and verses stay below 1000:
		// 43.3.16 gives 43003016.
		return book * 1000000L + chapter * 1000L + verse;
	}

	/** The last verse this reference covers. */
	BibleReference getLastVerse()
	{
		int chapter = m_chapter != 0 ? m_chapter : m_book.getChapterCount();
		return new BibleReference(getBibleDataType(), m_book, chapter, m_verse != 0 ? m_verse : m_book.getVerseCount(chapter));
	}

	@Override
	public IBibleReference getBibleReferenceAtNextVerse()
	{
		BibleReference last = getLastVerse();
		// Steps from the last covered verse, so the step after chapter 3 is the first verse after
		// that chapter; after the last book the result is null.
		if (last.m_verse < m_book.getVerseCount(last.m_chapter))
			return new BibleReference(getBibleDataType(), m_book, last.m_chapter, last.m_verse + 1);
		if (last.m_chapter < m_book.getChapterCount())
			return new BibleReference(getBibleDataType(), m_book, last.m_chapter + 1, 1);
		BibleBook nextBook = BibleBook.get(m_book.getNumber() + 1);
		return nextBook != null ? new BibleReference(getBibleDataType(), nextBook, 1, 1) : null;
	}

	@Override
	public IBibleReference getBibleReferenceAtPreviousVerse()
	{
		// Steps from the first covered verse; a whole book counts as 1:1, so the step before it is
		// the last verse of the previous book.
		int chapter = m_chapter != 0 ? m_chapter : 1;
		int verse = m_verse != 0 ? m_verse : 1;
		if (verse > 1)
			return new BibleReference(getBibleDataType(), m_book, chapter, verse - 1);
		if (chapter > 1)
			return new BibleReference(getBibleDataType(), m_book, chapter - 1, m_book.getVerseCount(chapter - 1));
		BibleBook previousBook = BibleBook.get(m_book.getNumber() - 1);
		if (previousBook == null)
			return null;
		int lastChapter = previousBook.getChapterCount();
		return new BibleReference(getBibleDataType(), previousBook, lastChapter, previousBook.getVerseCount(lastChapter));
	}

	@Override
	public IBibleReference convertToBibleDataType(IBibleDataType dataType)
	{
		// Book, chapter and verse carry over unchanged and are not checked again against the new
		// data type.
		return dataType.equals(getDataType()) ? this : new BibleReference(dataType, m_book, m_chapter, m_verse);
	}

	@Override
	public String renderCurrentLocalePlainText()
	{
		return BibleDataTypeFormatInfo.render(this, BibleDataTypeFormatInfo.LONG);
	}

	@Override
	public String renderCurrentLocalePlainTextMedium()
	{
		return BibleDataTypeFormatInfo.render(this, BibleDataTypeFormatInfo.MEDIUM);
	}

	@Override
	public String renderCurrentLocalePlainTextShort()
	{
		return BibleDataTypeFormatInfo.render(this, BibleDataTypeFormatInfo.SHORT);
	}
}
