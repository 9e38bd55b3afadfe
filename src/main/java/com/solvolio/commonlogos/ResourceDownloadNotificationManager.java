/*
 * Posts and removes the notification that a resource has finished downloading. Each notification
 * uses the resource id as its tag with the shared number NOTIFICATION_ID, so a new notice for a
 * resource replaces the old one and can be cancelled by itself.
 */
package com.solvolio.commonlogos;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * The notifications that tell of finished resource downloads, one per resource (tagged with its id).
 */
public final class ResourceDownloadNotificationManager
{
	private static final String CHANNEL_ID = "ResourceDownloads";
	private static final int NOTIFICATION_ID = 1;

	private final Context m_context;

	public ResourceDownloadNotificationManager(Context context)
	{
		// Only the application context is kept, so the manager holds no activity or service alive.
		m_context = context.getApplicationContext();
	}

	/**
	 * Tells that the resource (by its title) has been downloaded.
	 */
	public void showDownloadedNotification(String resourceId, String title)
	{
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(m_context);
		// While the user has turned notifications off for the app, nothing is posted and no
		// channel is created.
		if (!notificationManager.areNotificationsEnabled())
			return;
		// From Android 8.0 a notification needs a channel; creating one with an id that already
		// exists only updates its name, so it is safe to repeat on each call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
				m_context.getString(R.string.resource_download_notification_channel), NotificationManager.IMPORTANCE_LOW);
			m_context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(m_context, CHANNEL_ID)
			.setSmallIcon(R.drawable.ic_download)
			.setContentTitle(m_context.getString(R.string.resource_download_notification_title))
			.setContentText(title)
			.setAutoCancel(true);
		notificationManager.notify(resourceId, NOTIFICATION_ID, builder.build());
	}

	public void removeNotification(String resourceId)
	{
		// Cancels by the same tag and id that showDownloadedNotification posts with.
		NotificationManagerCompat.from(m_context).cancel(resourceId, NOTIFICATION_ID);
	}
}
