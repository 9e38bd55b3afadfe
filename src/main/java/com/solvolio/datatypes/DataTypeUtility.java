package com.solvolio.datatypes;

import com.solvolio.digitallibrary.CommonResourceType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.List;

public final class DataTypeUtility
{
	private static final IDataTypeManager s_dataTypeManager = new DefaultDataTypeManager();

	private DataTypeUtility()
	{
	}

	public static IDataTypeManager getDataTypeManagerInstance()
	{
		return s_dataTypeManager;
	}

	/** Today as a day of the year ("dayofyear.3.5") for daily devotionals, otherwise as a date ("yearmonthday.2024.3.5"). */
	public static IDataTypeReference getTodayReference(CommonResourceType resourceType)
	{
		Calendar today = Calendar.getInstance();
		String monthAndDay = (today.get(Calendar.MONTH) + 1) + "." + today.get(Calendar.DAY_OF_MONTH);
		if (resourceType == CommonResourceType.DailyDevotional)
			return s_dataTypeManager.tryLoadReference("dayofyear." + monthAndDay);
		return s_dataTypeManager.tryLoadReference("yearmonthday." + today.get(Calendar.YEAR) + "." + monthAndDay);
	}

	/** The reference itself, or the start of a range; null for null. */
	public static IBibleReference getStartPoint(IBibleReference reference)
	{
		if (reference instanceof IBibleReferenceRange)
			return (IBibleReference) ((IBibleReferenceRange) reference).getStartReference();
		return reference;
	}

	/**
	 * The range of the common Bible data type from the first to the last verse that the Bible references among the
	 * given ones cover, converted to that data type; other references are skipped. Null when there is no Bible
	 * reference.
	 */
	public static IBibleReference tryCreateApproximatedBibleReferenceRangeWithConversion(List<? extends IDataTypeReference> references)
	{
		IBibleDataType bibleDataType = CommonDataTypes.getInstance().getBibleDataType();
		ReferenceBase first = null;
		ReferenceBase last = null;
		for (IDataTypeReference reference : references)
		{
			if (!(reference instanceof IBibleReference))
				continue;
			IBibleReference converted = ((IBibleReference) reference).convertToBibleDataType(bibleDataType);
			ReferenceBase start = (ReferenceBase) getStartPoint(converted);
			ReferenceBase end = (ReferenceBase) (converted instanceof IBibleReferenceRange ? ((IBibleReferenceRange) converted).getEndReference() : converted);
			if (first == null || start.getStartKey() < first.getStartKey())
				first = start;
			if (last == null || end.getEndKey() > last.getEndKey())
				last = end;
		}
		return first != null ? bibleDataType.tryCreateReferenceRange((IBibleReference) first, (IBibleReference) last) : null;
	}

	/**
	 * Loads the reference that a URI carries: the scheme-specific part of an opaque URI ("logosref:bible.43.3.16"),
	 * the last path segment of a hierarchical one ("https://example.com/ref/bible.43.3.16"), or the string itself
	 * when it has no scheme. Null when there is none.
	 */
	public static IDataTypeReference tryLoadReferenceFromUri(String uri)
	{
		if (uri == null)
			return null;
		try
		{
			URI parsed = new URI(uri.trim());
			String reference;
			if (parsed.getScheme() == null)
				reference = uri.trim();
			else if (parsed.isOpaque())
				reference = parsed.getSchemeSpecificPart();
			else
			{
				String path = parsed.getPath() != null ? parsed.getPath() : "";
				reference = path.substring(path.lastIndexOf('/') + 1);
			}
			return s_dataTypeManager.tryLoadReference(reference);
		}
		catch (URISyntaxException e)
		{
			return null;
		}
	}
}
