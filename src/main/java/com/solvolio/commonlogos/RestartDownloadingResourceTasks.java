/*
 * Runs in the background to recover downloads that the library catalog still marks as downloading.
 * Downloads of both user reasons are restarted, and automatic ones are marked not downloaded
 * instead of restarted. The callback given to the constructor runs in onPostExecute, after all
 * three loops have finished.
 */
package com.solvolio.commonlogos;

import com.solvolio.digitallibrary.DownloadReason;
import com.solvolio.digitallibrary.LibraryCatalog;
import com.solvolio.utility.android.OurAsyncTask;

/**
 * A task that restarts user downloads left in a downloading state and clears automatic ones.
 */
class RestartDownloadingResourceTasks extends OurAsyncTask<Void, Void, Void>
{
	/**
	 * Callback run once the background work has finished.
	 */
	private final Runnable m_onPostExecute;
	private final ResourceDownloadManager m_resourceDownloadManager;

	public RestartDownloadingResourceTasks(Runnable onPostExecute)
	{
		m_onPostExecute = onPostExecute;
		m_resourceDownloadManager = ResourceDownloadManager.getInstance();
	}

	@Override
	protected Void doInBackground(Void... arg0)
	{
		LibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();

		// Only USER restarts pass the extra true argument; wifi-only restarts use the two-argument
		// overload, so the two reasons are kept in separate loops.
		for (String resourceId : libraryCatalog.getAnyDownloadingResources(DownloadReason.USER))
			m_resourceDownloadManager.startDownloadingResource(resourceId, DownloadReason.USER, true);

		for (String resourceId : libraryCatalog.getAnyDownloadingResources(DownloadReason.USER_WIFI_ONLY))
			m_resourceDownloadManager.startDownloadingResource(resourceId, DownloadReason.USER_WIFI_ONLY);

		// Automatic downloads are not resumed; passing false to trySetDownloadedResource records
		// each as not downloaded.
		for (String resourceId : libraryCatalog.getAnyDownloadingResources(DownloadReason.AUTO))
			libraryCatalog.trySetDownloadedResource(resourceId, DownloadReason.AUTO, false);

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		m_onPostExecute.run();
	}
}
