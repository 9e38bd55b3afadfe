package com.solvolio.commonlogos;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app how resource downloads progress: a broadcast with the resource id ("ResourceId") and the
 * part downloaded from 0 to 1 ("progress").
 */
public final class ResourceDownloadService
{
	private static final String PROGRESS_ACTION = "com.solvolio.commonlogos.RESOURCE_DOWNLOAD_PROGRESS";

	private ResourceDownloadService()
	{
	}

	public static String getProgressAction()
	{
		return PROGRESS_ACTION;
	}

	static void broadcastProgress(Context context, String resourceId, float progress)
	{
		Intent intent = new Intent(PROGRESS_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("ResourceId", resourceId);
		intent.putExtra("progress", progress);
		context.sendBroadcast(intent);
	}
}
