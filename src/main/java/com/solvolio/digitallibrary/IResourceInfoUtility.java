package com.solvolio.digitallibrary;

import java.util.List;

/**
 * Questions about a catalog record, answered from the fields it was read with.
 */
public final class IResourceInfoUtility
{
	private IResourceInfoUtility()
	{
	}

	/**
	 * The user's custom title if set, else the title; "" for a null info.
	 */
	public static String getBestTitle(IResourceInfo info)
	{
		if (info == null)
			return "";
		if (!isNullOrEmpty(info.getCustomTitle()))
			return info.getCustomTitle();
		return info.getTitle() != null ? info.getTitle() : "";
	}

	/**
	 * The custom abbreviated title, else the abbreviated title, else the best title.
	 */
	public static String getBestAbbreviatedTitle(IResourceInfo info)
	{
		if (info == null)
			return "";
		if (!isNullOrEmpty(info.getCustomAbbreviatedTitle()))
			return info.getCustomAbbreviatedTitle();
		if (!isNullOrEmpty(info.getAbbreviatedTitle()))
			return info.getAbbreviatedTitle();
		return getBestTitle(info);
	}

	public static boolean isBible(IResourceInfo info)
	{
		return CommonResourceType.getByTypeName(info.getType()) == CommonResourceType.Bible;
	}

	public static boolean isBibleLike(IResourceInfo info)
	{
		return CommonResourceType.BIBLE_TYPES.contains(CommonResourceType.getByTypeName(info.getType()));
	}

	public static boolean isLocal(IResourceInfo info)
	{
		return info.getDownloadState() != null && info.getDownloadState().isLocal();
	}

	/**
	 * True for a resource whose traits mark it as holding cross references.
	 */
	public static boolean isContainsCrossReferences(IResourceInfo info)
	{
		return info.getTraits().contains("cross-references");
	}

	/**
	 * Media resources may name media files on the web, kept as baggage.
	 */
	public static boolean couldHaveExternalBaggage(IResourceInfo info)
	{
		return CommonResourceType.MEDIA_TYPES.contains(CommonResourceType.getByTypeName(info.getType()));
	}

	/**
	 * True for a text resource that has read-along audio ("audio-target:" trait).
	 */
	public static boolean isAudioTarget(IResourceInfo info)
	{
		return !isNullOrEmpty(getAudioTargetId(info));
	}

	/**
	 * The key of the audio linked to a text resource, from its "audio-target:" trait.
	 */
	public static String getAudioTargetId(IResourceInfo info)
	{
		return getTrait("audio-target:", info.getTraits());
	}

	/**
	 * The key an audio resource reads along with, from its "audio-source:" trait.
	 */
	public static String getAudioSourceId(IResourceInfo info)
	{
		return getTrait("audio-source:", info.getTraits());
	}

	/**
	 * The text after the prefix of the first trait starting with it, or null.
	 */
	public static String getTrait(String prefix, List<String> traits)
	{
		if (traits == null)
			return null;
		for (String trait : traits)
		{
			if (trait != null && trait.startsWith(prefix))
				return trait.substring(prefix.length());
		}
		return null;
	}

	private static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}
}
