package com.solvolio.digitallibrary;

import com.solvolio.commonlogos.LogosServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Checks on resource infos that need the library catalog.
 */
public final class JavaResourceInfoUtility
{
	private static final ResourceFieldSet AUDIO_FIELDS = new ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.TRAITS);

	private JavaResourceInfoUtility()
	{
	}

	/**
	 * True for a resource of a kind the app can show that isn't built into the app.
	 */
	public static boolean isDownloadable(IResourceInfo info)
	{
		ILibraryCatalog catalog = LogosServices.getLibraryCatalog();
		String type = info.getType();
		if (type == null)
		{
			IResourceInfo typeInfo = catalog.getResourceInfo(info.getResourceId(), new ResourceFieldSet(ResourceField.TYPE));
			type = typeInfo != null ? typeInfo.getType() : null;
		}
		return CommonResourceType.getByTypeName(type) != null && !catalog.isEmbeddedResource(info.getResourceId());
	}

	/**
	 * True when the catalog has the audio that a text resource reads along with.
	 */
	public static boolean isAudioSourceAvailable(IResourceInfo info)
	{
		String audioTargetId = IResourceInfoUtility.getAudioTargetId(info);
		if (audioTargetId == null)
			return false;
		for (IResourceInfo audioInfo : LogosServices.getLibraryCatalog().getAudioInfos(AUDIO_FIELDS))
		{
			if (audioTargetId.equals(IResourceInfoUtility.getAudioSourceId(audioInfo)))
				return true;
		}
		return false;
	}

	/**
	 * The infos as a list of IResourceInfo.
	 */
	public static List<IResourceInfo> toJavaResourceInfos(Collection<? extends IResourceInfo> resourceInfos)
	{
		return new ArrayList<>(resourceInfos);
	}
}
