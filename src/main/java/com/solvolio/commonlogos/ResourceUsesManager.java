package com.solvolio.commonlogos;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Keeps when each resource was last used (the catalog's LastUse column) and tells the app, with a
 * local broadcast, that it changed.
 */
public final class ResourceUsesManager
{
	public static final String ACTION_LAST_USE_CHANGED = "ResourceUsesManager.ACTION_LAST_USE_CHANGED";
	public static final String EXTRA_RESOURCE_ID = "ResourceUsesManager.EXTRA_RESOURCE_ID";

	private final Context m_context;

	public ResourceUsesManager(Context context)
	{
		m_context = context.getApplicationContext();
	}

	/**
	 * Marks the resource as used now; call on a background thread.
	 */
	public void saveResourceUse(String resourceId)
	{
		if (!LogosServices.getLibraryCatalog(m_context).trySetLastUse(resourceId, System.currentTimeMillis()))
			return;
		Intent intent = new Intent(ACTION_LAST_USE_CHANGED);
		intent.putExtra(EXTRA_RESOURCE_ID, resourceId);
		LocalBroadcastManager.getInstance(m_context).sendBroadcast(intent);
	}
}
