/*
 * Keeps one Download per requested resource id in a map guarded by this object's monitor.
 * startDownloadingResource adds the entry, marks the catalog as downloading, and queues a task on
 * a single-thread executor, so downloads run one after another. The task streams the file into a
 * temporary directory beside the version cache directory, then hands it to ResourceManager to
 * install. finishDownload removes the entry, records the result in the catalog, and shows a
 * notification after a success. A cancel marks the Download, cancels its future and finishes it at
 * once, unless installation has already begun.
 */
package com.solvolio.commonlogos;

import android.util.Log;

import com.solvolio.digitallibrary.DownloadReason;
import com.solvolio.digitallibrary.DownloadState;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.LibraryCatalog;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceManager;
import com.solvolio.utility.FileUtility;

import com.solvolio.utility.android.ApplicationUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads resources one at a time from the library resources service
 * (GET &lt;libraryResourcesService&gt;/&lt;resource id&gt;/&lt;version&gt;), installs them through the
 * ResourceManager and records the outcome in the library catalog.
 */
public final class ResourceDownloadManager
{
	private static final String TAG = "ResourceDownloadManager";
	private static final ResourceDownloadManager s_instance = new ResourceDownloadManager();

	/**
	 * One worker thread, so queued downloads wait until the one ahead has finished.
	 */
	private final ExecutorService m_executor = Executors.newSingleThreadExecutor();
	/**
	 * Keyed by the id exactly as passed in, not the normalized one. An entry lives from start
	 * until finishDownload and is only touched while holding this object's lock.
	 */
	private final Map<String, Download> m_downloads = new HashMap<>();

	public static ResourceDownloadManager getInstance()
	{
		return s_instance;
	}

	private ResourceDownloadManager()
	{
	}

	public void startDownloadingResource(String resourceId, DownloadReason reason)
	{
		startDownloadingResource(resourceId, reason, false);
	}

	/**
	 * @param restart true when resuming a download that was left unfinished; a download of the
	 *                resource that is already queued is kept either way
	 */
	public synchronized void startDownloadingResource(final String resourceId, final DownloadReason reason, boolean restart)
	{
		// A second request for an id already present is ignored, so the first request's reason is
		// the one recorded.
		if (m_downloads.containsKey(resourceId))
			return;

		Log.i(TAG, (restart ? "Restarting download of " : "Downloading ") + resourceId);
		final Download download = new Download(reason);
		m_downloads.put(resourceId, download);
		LibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();
		String actualResourceId = libraryCatalog.normalizeToActualResourceId(resourceId);
		// When the catalog cannot normalize the id, its state is left unchanged, but the download
		// is still queued.
		if (actualResourceId != null)
			libraryCatalog.setDownloadState(actualResourceId, DownloadState.DOWNLOADING, reason);
		// The future is assigned while the lock is still held, so startCancelDownloadingResource,
		// which also locks, never sees it unset.
		download.future = m_executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				boolean downloaded = false;
				try
				{
					downloaded = downloadAndInstall(resourceId, download);
				}
				catch (IOException e)
				{
					Log.w(TAG, "Downloading " + resourceId + " failed", e);
				}
				finally
				{
					// Runs on every exit from the task, including runtime exceptions, which arrive
					// here with downloaded still false.
					finishDownload(resourceId, download, downloaded);
				}
			}
		});
	}

	/**
	 * Stops a queued or running download; the resource stays not downloaded. A download that is
	 * already being installed is left to finish.
	 */
	public synchronized void startCancelDownloadingResource(String resourceId)
	{
		Download download = m_downloads.get(resourceId);
		// Once installing is set, the cancel is refused, so an install is never cut off halfway.
		if (download == null || download.installing)
			return;

		download.cancelled = true;
		// A running download ends now too, not when its thread's next read comes (which then changes nothing).
		download.future.cancel(false);
		// Records the failure at once. When the task later calls finishDownload, it returns early
		// because the map no longer holds this Download.
		finishDownload(resourceId, download, false);
	}

	/**
	 * Returns true only after a successful install. It returns false for a resource missing from
	 * the catalog or a cancelled download, and throws IOException for network or file errors after
	 * deleting the temporary directory.
	 */
	private boolean downloadAndInstall(String resourceId, Download download) throws IOException
	{
		LibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();
		IResourceInfo info = libraryCatalog.getResourceInfo(resourceId, new ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.VERSION));
		if (info == null)
		{
			Log.w(TAG, "Resource not in the library catalog: " + resourceId);
			return false;
		}

		String version = info.getVersion();
		ResourceManager resourceManager = ResourceManager.getInstance();
		File cacheDirectory = resourceManager.getResourceVersionCacheDirectory(resourceId, version);
		File downloadDirectory = FileUtility.computeTempDirectory(cacheDirectory.getName(), cacheDirectory.getParentFile());
		// mkdirs also returns false when the directory already exists, so a leftover directory
		// fails the download.
		if (!downloadDirectory.mkdirs())
			throw new IOException("Could not create " + downloadDirectory);

		// Colons become underscores in the file name, so an id "a:b" is saved as "a_b.lbsevp".
		File resourceFile = new File(downloadDirectory, resourceId.replace(':', '_') + ".lbsevp");
		// URLEncoder encodes ":" as "%3A" and spaces as "+", so an id "a:b" becomes the path
		// segment "a%3Ab".
		URL url = new URL(LogosBaseUri.getBaseUri().libraryResourcesService + "/"
			+ URLEncoder.encode(resourceId, "UTF-8") + "/" + URLEncoder.encode(version, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try
		{
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);

			byte[] buffer = new byte[65536];
			// The length is -1 when the server sends none. Progress is then not broadcast;
			// otherwise 32768 of 131072 bytes gives 0.25.
			long length = connection.getContentLengthLong();
			long downloaded = 0;
			try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(resourceFile))
			{
				int count;
				while ((count = input.read(buffer)) != -1)
				{
					// The flag is checked only after a read returns, so a cancel takes effect once
					// the next chunk arrives.
					if (download.cancelled)
						break;
					output.write(buffer, 0, count);
					downloaded += count;
					if (length > 0)
						ResourceDownloadService.broadcastProgress(ApplicationUtility.getApplicationContext(), resourceId, (float) downloaded / length);
				}
			}
		}
		catch (IOException e)
		{
			// Removes the partial file before rethrowing, so a failed download leaves nothing
			// behind.
			FileUtility.deleteRecursively(downloadDirectory);
			throw e;
		}
		finally
		{
			connection.disconnect();
		}

		// The cancel check and the setting of installing share one lock with
		// startCancelDownloadingResource. A cancel therefore either lands before this point and is
		// honoured, or comes after it and is refused.
		synchronized (this)
		{
			if (download.cancelled)
			{
				FileUtility.deleteRecursively(downloadDirectory);
				return false;
			}
			download.installing = true;
		}
		// The install result becomes the downloaded flag that finishDownload records.
		return resourceManager.installLocalResource(resourceId, version, resourceFile, downloadDirectory);
	}

	private void finishDownload(String resourceId, Download download, boolean downloaded)
	{
		synchronized (this)
		{
			// A download ends once: a cancelled one ended when it was cancelled.
			if (m_downloads.get(resourceId) != download)
				return;
			m_downloads.remove(resourceId);
		}
		LibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();
		// Recorded under the requested id, with the reason given when the download was started.
		libraryCatalog.trySetDownloadedResource(resourceId, download.reason, downloaded);
		if (downloaded)
		{
			// When the catalog has no title for the resource, the notification shows the resource
			// id instead.
			IResourceInfo info = libraryCatalog.getResourceInfo(resourceId, new ResourceFieldSet(ResourceField.TITLE, ResourceField.CUSTOM_TITLE));
			LogosServices.getResourceDownloadNotificationManager(ApplicationUtility.getApplicationContext())
				.showDownloadedNotification(resourceId, info != null ? IResourceInfoUtility.getBestTitle(info) : resourceId);
		}
	}

	private static final class Download
	{
		final DownloadReason reason;
		/**
		 * Volatile because the download thread reads it without holding the lock.
		 */
		volatile boolean cancelled;
		/**
		 * Read and written only while holding the manager's lock.
		 */
		boolean installing;
		Future<?> future;

		Download(DownloadReason reason)
		{
			this.reason = reason;
		}
	}
}
