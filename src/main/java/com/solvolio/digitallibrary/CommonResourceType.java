package com.solvolio.digitallibrary;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * The resource types the app treats specially; toString gives the catalog's Type string.
 */
public enum CommonResourceType
{
	Bible("Bible"),
	BibleNotes("BibleNotes"),
	StudyBible("StudyBible"),
	BibleCommentary("BibleCommentary"),
	BibleLectionary("BibleLectionary"),
	DailyDevotional("DailyDevotional"),
	Lexicon("Lexicon"),
	CourseWareText("CourseWareText"),
	Monograph("Monograph"),
	Media("lbx.media");

	public static final Set<CommonResourceType> BIBLE_TYPES = Collections.unmodifiableSet(EnumSet.of(Bible, BibleNotes, StudyBible));
	public static final Set<CommonResourceType> DICTIONARY_TYPES = Collections.unmodifiableSet(EnumSet.of(Lexicon));
	public static final Set<CommonResourceType> MEDIA_TYPES = Collections.unmodifiableSet(EnumSet.of(Media));
	public static final Set<CommonResourceType> ALL_TYPES = Collections.unmodifiableSet(EnumSet.allOf(CommonResourceType.class));

	private final String m_typeName;

	CommonResourceType(String typeName)
	{
		m_typeName = typeName;
	}

	/**
	 * The type for a catalog Type string (case-insensitive; any "lbx.media..." type is Media), or null if unknown.
	 */
	public static CommonResourceType getByTypeName(String typeName)
	{
		if (typeName == null)
			return null;
		for (CommonResourceType type : values())
		{
			if (type.m_typeName.equalsIgnoreCase(typeName))
				return type;
		}
		if (typeName.toLowerCase(Locale.US).startsWith(Media.m_typeName + "."))
			return Media;
		return null;
	}

	@Override
	public String toString()
	{
		return m_typeName;
	}
}
