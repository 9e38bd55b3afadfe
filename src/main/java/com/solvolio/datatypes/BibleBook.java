/*
 * Parses BOOK_DATA once, in the static block, into one BibleBook per line, numbered from 1 in line
 * order, and indexes every normalized name of each book in a map. Lookups go through get by number
 * or find by name. find normalizes its input with the same toNameKey used to build the index, so
 * both sides compare alike. Chapter and verse counts come straight from the last field of each
 * line.
 */
package com.solvolio.datatypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A book of the 66-book Protestant canon: its English names and the verse count of each chapter (KJV versification).
 */
final class BibleBook implements IBibleBookFormatInfo
{
	/** One line a book in canonical order: long title|medium title|short title|other names|verse counts by chapter. */
	private static final String[] BOOK_DATA = {
		"Genesis|Gen|Ge|Gn|31,25,24,26,32,22,24,22,29,32,32,20,18,24,21,16,27,33,38,18,34,24,20,67,34,35,46,22,35,43,55,32,20,31,29,43,36,30,23,23,57,38,34,34,28,34,31,22,33,26",
		"Exodus|Exod|Ex|Exo|22,25,22,31,23,30,25,32,35,29,10,51,22,31,27,36,16,27,25,26,36,31,33,18,40,37,21,43,46,38,18,35,23,35,35,38,29,31,43,38",
		"Leviticus|Lev|Le|Lv|17,16,17,35,19,30,38,36,24,20,47,8,59,57,33,34,16,30,37,27,24,33,44,23,55,46,34",
		"Numbers|Num|Nu|Nm,Nb|54,34,51,49,31,27,89,26,23,36,35,16,33,45,41,50,13,32,22,29,35,41,30,25,18,65,23,31,40,16,54,42,56,29,34,13",
		"Deuteronomy|Deut|Dt|De,Deu|46,37,29,49,33,25,26,20,29,22,32,32,18,29,23,22,20,22,21,20,23,30,25,22,19,19,26,68,29,20,30,52,29,12",
		"Joshua|Josh|Jos|Jsh|18,24,17,24,15,27,26,35,27,43,23,24,33,15,63,10,18,28,51,9,45,34,16,33",
		"Judges|Judg|Jdg|Jg,Jdgs|36,23,31,24,31,40,25,35,57,18,40,15,25,20,20,31,13,31,30,48,25",
		"Ruth|Ruth|Ru|Rth|22,23,18,22",
		"1 Samuel|1 Sam|1 Sa|1 Sm,1 S|28,36,21,22,12,21,17,22,27,27,15,25,23,52,35,23,58,30,24,42,15,23,29,22,44,25,12,25,11,31,13",
		"2 Samuel|2 Sam|2 Sa|2 Sm,2 S|27,32,39,12,25,23,29,18,13,19,27,31,39,33,37,23,29,33,43,26,22,51,39,25",
		"1 Kings|1 Kgs|1 Ki|1 Kg,1 K|53,46,28,34,18,38,51,66,28,29,43,33,34,31,34,34,24,46,21,43,29,53",
		"2 Kings|2 Kgs|2 Ki|2 Kg,2 K|18,25,27,44,27,33,20,29,37,36,21,21,25,29,38,20,41,37,37,21,26,20,37,20,30",
		"1 Chronicles|1 Chr|1 Ch|1 Chron|54,55,24,43,26,81,40,40,44,14,47,40,14,17,29,43,27,17,19,8,30,19,32,31,31,32,34,21,30",
		"2 Chronicles|2 Chr|2 Ch|2 Chron|17,18,17,22,14,42,22,18,31,19,23,16,22,15,19,14,19,34,11,37,20,12,21,27,28,23,9,27,36,27,21,33,25,33,27,23",
		"Ezra|Ezra|Ezr||11,70,13,24,17,22,28,36,15,44",
		"Nehemiah|Neh|Ne||11,20,32,23,19,19,73,18,38,39,36,47,31",
		"Esther|Esth|Es|Est|22,23,15,17,14,14,10,17,32,3",
		"Job|Job|Jb||22,13,26,21,27,30,21,22,35,22,20,25,28,22,35,22,16,21,29,29,34,30,17,25,6,14,23,28,25,31,40,22,33,37,16,33,24,41,30,24,34,17",
		"Psalms|Ps|Ps|Psalm,Psa,Pss,Psm|6,12,8,8,12,10,17,9,20,18,7,8,6,7,5,11,15,50,14,9,13,31,6,10,22,12,14,9,11,12,24,11,22,22,28,12,40,22,13,17,13,11,5,26,17,11,9,14,20,23,19,9,6,7,23,13,11,11,17,12,8,12,11,10,13,20,7,35,36,5,24,20,28,23,10,12,20,72,13,19,16,8,18,12,13,17,7,18,52,17,16,15,5,23,11,13,12,9,9,5,8,28,22,35,45,48,43,13,31,7,10,10,9,8,18,19,2,29,176,7,8,9,4,8,5,6,5,6,8,8,3,18,3,3,21,26,9,8,24,13,10,7,12,15,21,10,20,14,9,6",
		"Proverbs|Prov|Pr|Prv,Pro|33,22,35,27,23,35,27,36,18,32,31,28,25,35,33,33,28,24,29,30,31,29,35,34,28,28,27,28,27,33,31",
		"Ecclesiastes|Eccl|Ec|Eccles,Ecc,Qoh|18,26,22,16,20,12,29,17,18,20,10,14",
		"Song of Songs|Song|So|SS,Sng,Song of Solomon,Canticles,Cant|17,17,11,16,16,13,13,14",
		"Isaiah|Isa|Is||31,22,26,6,30,13,25,22,21,34,16,6,22,32,9,14,14,7,25,6,17,25,18,23,12,21,13,29,24,33,9,20,24,17,10,22,38,22,8,31,29,25,28,28,25,13,15,22,26,11,23,15,12,17,13,12,21,14,21,22,11,12,19,12,25,24",
		"Jeremiah|Jer|Je|Jr|19,37,25,31,31,30,34,22,26,25,23,17,27,22,21,21,27,23,15,18,14,30,40,10,38,24,22,17,32,24,40,44,26,22,19,32,21,28,18,16,18,22,13,30,5,28,7,47,39,46,64,34",
		"Lamentations|Lam|La||22,22,66,22,22",
		"Ezekiel|Ezek|Eze|Ezk|28,10,27,17,17,14,27,18,11,22,25,28,23,23,8,63,24,32,14,49,32,31,49,27,17,21,36,26,21,26,18,32,33,31,15,38,28,23,29,49,26,20,27,31,25,24,23,35",
		"Daniel|Dan|Da|Dn|21,49,30,37,31,28,28,27,27,21,45,13",
		"Hosea|Hos|Ho||11,23,5,19,15,11,16,14,17,15,12,14,16,9",
		"Joel|Joel|Joe|Jl|20,32,21",
		"Amos|Amos|Am||15,16,15,13,27,14,17,14,15",
		"Obadiah|Obad|Ob||21",
		"Jonah|Jonah|Jon|Jnh|17,10,10,11",
		"Micah|Mic|Mi||16,13,12,13,15,16,20",
		"Nahum|Nah|Na||15,13,19",
		"Habakkuk|Hab|Hb||17,20,19",
		"Zephaniah|Zeph|Zep|Zp|18,15,20",
		"Haggai|Hag|Hg||15,23",
		"Zechariah|Zech|Zec|Zc|21,13,10,14,11,15,14,23,17,12,17,14,9,21",
		"Malachi|Mal|Ml||14,17,18,6",
		"Matthew|Matt|Mt||25,23,17,25,48,34,29,34,38,42,30,50,58,36,39,28,27,35,30,34,46,46,39,51,46,75,66,20",
		"Mark|Mark|Mk|Mrk,Mr|45,28,35,41,43,56,37,38,50,52,33,44,37,72,47,20",
		"Luke|Luke|Lk|Lu|80,52,38,44,39,49,50,56,62,42,54,59,35,35,32,31,37,43,48,47,38,71,56,53",
		"John|John|Jn|Jhn,Joh|51,25,36,54,47,71,53,59,41,42,57,50,38,31,27,33,26,40,42,31,25",
		"Acts|Acts|Ac||26,47,26,37,42,15,60,40,43,48,30,25,52,28,41,40,34,28,41,38,40,30,35,27,27,32,44,31",
		"Romans|Rom|Ro|Rm|32,29,31,25,21,23,25,39,33,21,36,21,14,23,33,27",
		"1 Corinthians|1 Cor|1 Co||31,16,23,21,13,20,40,13,27,33,34,31,13,40,58,24",
		"2 Corinthians|2 Cor|2 Co||24,17,18,18,21,18,16,24,15,18,33,21,14",
		"Galatians|Gal|Ga||24,21,29,31,26,18",
		"Ephesians|Eph|Ep|Ephes|23,22,21,32,33,24",
		"Philippians|Phil|Php|Pp|30,30,21,23",
		"Colossians|Col|Col||29,23,25,18",
		"1 Thessalonians|1 Thess|1 Th||10,20,13,18,28",
		"2 Thessalonians|2 Thess|2 Th||12,17,18",
		"1 Timothy|1 Tim|1 Ti||20,15,16,16,25,21",
		"2 Timothy|2 Tim|2 Ti||18,26,17,22",
		"Titus|Titus|Tit||16,15,15",
		"Philemon|Phlm|Phm|Philem|25",
		"Hebrews|Heb|He||14,18,19,16,14,20,28,13,28,39,40,29,25",
		"James|Jas|Jm|Jam|27,26,18,17,20",
		"1 Peter|1 Pet|1 Pe|1 Pt|25,25,22,19,14",
		"2 Peter|2 Pet|2 Pe|2 Pt|21,22,18",
		"1 John|1 John|1 Jn|1 Jhn,1 Jo|10,29,24,21,21",
		"2 John|2 John|2 Jn|2 Jhn,2 Jo|13",
		"3 John|3 John|3 Jn|3 Jhn,3 Jo|14",
		"Jude|Jude|Jud|Jd|25",
		"Revelation|Rev|Re|Rv,Revelations,Apocalypse,Apoc|20,29,22,11,14,17,17,13,21,11,19,17,18,20,8,21,18,24,21,15,27,21"
	};

	/**
	 * The index is the book number minus one.
	 */
	private static final BibleBook[] s_books = new BibleBook[BOOK_DATA.length];
	/**
	 * Maps normalized name keys to books; when two names give the same key, the later put wins.
	 */
	private static final Map<String, BibleBook> s_booksByName = new HashMap<>();

	static
	{
		for (int i = 0; i < BOOK_DATA.length; i++)
		{
			// With limit -1, every empty field is kept as an empty string. For Ezra, fields[3] is
			// empty and fields[4] holds the verse counts.
			String[] fields = BOOK_DATA[i].split("\\|", -1);
			// One count per chapter: Ruth's "22,23,18,22" gives four chapters.
			String[] verseCounts = fields[4].split(",");
			int[] counts = new int[verseCounts.length];
			for (int c = 0; c < counts.length; c++)
				counts[c] = Integer.parseInt(verseCounts[c]);

			// The three titles come first, then any other names; the constructor normalizes each
			// one.
			List<String> names = new ArrayList<>();
			names.add(fields[0]);
			names.add(fields[1]);
			names.add(fields[2]);
			// An empty field would split into one empty name, so it is skipped.
			if (!fields[3].isEmpty())
				for (String name : fields[3].split(","))
					names.add(name);

			// Book numbers start at 1: Genesis is 1.
			BibleBook book = new BibleBook(i + 1, fields[0], fields[1], fields[2], names, counts);
			s_books[i] = book;
			// Every normalized name, the titles included, points at this book in the lookup map.
			for (String name : book.m_nameKeys)
				s_booksByName.put(name, book);
		}
	}

	private final int m_number;
	private final String m_longTitle;
	private final String m_mediumTitle;
	private final String m_shortTitle;
	/**
	 * Names already passed through toNameKey, in the order the static block added them.
	 */
	private final List<String> m_nameKeys;
	private final int[] m_verseCounts;

	private BibleBook(int number, String longTitle, String mediumTitle, String shortTitle, List<String> names, int[] verseCounts)
	{
		m_number = number;
		m_longTitle = longTitle;
		m_mediumTitle = mediumTitle;
		m_shortTitle = shortTitle;
		m_verseCounts = verseCounts;
		// Names are stored normalized so that find can compare keys directly.
		m_nameKeys = new ArrayList<>();
		for (String name : names)
			m_nameKeys.add(toNameKey(name));
	}

	/** The book with the given canonical number, or null. */
	static BibleBook get(int number)
	{
		// Numbers outside 1..book count, such as 0, return null instead of throwing.
		return number >= 1 && number <= s_books.length ? s_books[number - 1] : null;
	}

	static int getBookCount()
	{
		// The number of entries in BOOK_DATA; get accepts 1 up to this value.
		return s_books.length;
	}

	/**
	 * The book named by an English name or abbreviation, ignoring case, spaces and periods ("1 Jn", "I John",
	 * "First John"); a start of a name matches when it fits one book only ("Philip", "Deuter"). Null when none fits.
	 */
	static BibleBook find(String name)
	{
		// The input is normalized like the stored names, so "I John" and "1 Jn." become "1john"
		// and "1jn".
		String key = toNameKey(name);
		// A blank key would be a prefix of every name, so it matches nothing.
		if (key.isEmpty())
			return null;
		// An exact key wins before any prefix search.
		BibleBook book = s_booksByName.get(key);
		if (book != null)
			return book;

		// In the prefix search, a key that starts the names of several books is ambiguous. "jo"
		// starts joshua, job, joel and jonah, so it gives null. "1j" starts only 1 John's names,
		// so it gives that book.
		BibleBook found = null;
		for (BibleBook candidate : s_books)
		{
			for (String nameKey : candidate.m_nameKeys)
			{
				if (nameKey.startsWith(key))
				{
					// Several names of the same book matching is fine; a second, different book
					// ends the search with null.
					if (found != null && found != candidate)
						return null;
					found = candidate;
				}
			}
		}
		// Null when no name starts with the key.
		return found;
	}

	int getNumber()
	{
		return m_number;
	}

	@Override
	public String getLongTitle()
	{
		return m_longTitle;
	}

	String getMediumTitle()
	{
		return m_mediumTitle;
	}

	String getShortTitle()
	{
		return m_shortTitle;
	}

	int getChapterCount()
	{
		// One entry per chapter in BOOK_DATA, e.g. 4 for Ruth.
		return m_verseCounts.length;
	}

	/** The number of verses of the chapter, or 0 when the book has no such chapter. */
	int getVerseCount(int chapter)
	{
		// For Ruth, getVerseCount(3) is 18, while getVerseCount(5) and getVerseCount(0) are 0.
		return chapter >= 1 && chapter <= m_verseCounts.length ? m_verseCounts[chapter - 1] : 0;
	}

	/** Lower case, without spaces and periods, with a leading I/II/III, First/Second/Third or 1st/2nd/3rd as a digit. */
	private static String toNameKey(String name)
	{
		// Periods become spaces, so "Gen." and "Gen" give the same key. Splitting on runs of
		// whitespace drops trailing empty strings.
		String[] words = name.trim().toLowerCase(Locale.ENGLISH).replace(".", " ").split("\\s+");
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < words.length; i++)
		{
			String word = words[i];
			// A first word is read as an ordinal only when more words follow. A lone "I" stays
			// "i", while "Second Kings" becomes "2kings".
			if (i == 0 && words.length > 1)
			{
				if (word.equals("i") || word.equals("first") || word.equals("1st"))
					word = "1";
				else if (word.equals("ii") || word.equals("second") || word.equals("2nd"))
					word = "2";
				else if (word.equals("iii") || word.equals("third") || word.equals("3rd"))
					word = "3";
			}
			// Words are joined with no separator, so "1 Kgs" and "1Kgs" give the same key, "1kgs".
			key.append(word);
		}
		return key.toString();
	}
}
