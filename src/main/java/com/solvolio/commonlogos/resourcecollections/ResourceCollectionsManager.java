/*
 * Fetches the signed-in user's collections over the network and stores the raw JSON, together with
 * the user's id, in private shared preferences. Answers are always read back from that stored
 * copy. getUserResourceCollections must run in the background. getKeptCollections returns nothing
 * when no one is signed in or when the copy belongs to another user. Storing and reading are
 * synchronized on the single instance, and a broadcast goes out only when the stored list really
 * changes.
 */
package com.solvolio.commonlogos.resourcecollections;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.ThreadUtility;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;
import com.solvolio.utility.net.WebServiceRequest;
import com.solvolio.utility.net.WebServiceResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's resource collections, asked of the collections service ("collections/v1/collections" under
 * the server base URL) and kept in the app's preferences, so they are known offline. A change of them is broadcast
 * locally as ACTION_RESOURCE_COLLECTIONS_CHANGED.
 */
public final class ResourceCollectionsManager
{
	public static final String ACTION_RESOURCE_COLLECTIONS_CHANGED = "ResourceCollectionsManager.ResourceCollectionsChanged";

	private static final String TAG = "ResourceCollections";
	private static final String COLLECTIONS_PATH = "/collections/v1/collections";
	private static final String PREFERENCES_NAME = "ResourceCollections";
	private static final String KEY_USER_ID = "UserId";
	private static final String KEY_COLLECTIONS = "Collections";

	private static ResourceCollectionsManager s_instance;

	private ResourceCollectionsManager()
	{
	}

	/**
	 * A lazy, synchronized singleton; the synchronized methods below lock on this one instance.
	 */
	public static synchronized ResourceCollectionsManager getInstance()
	{
		if (s_instance == null)
			s_instance = new ResourceCollectionsManager();
		return s_instance;
	}

	/**
	 * Asks the collections service for the signed-in user's collections (blocks on the network). When it can't be
	 * reached, the collections it sent last are returned; with no one signed in, none.
	 */
	public List<ResourceCollectionInfo> getUserResourceCollections()
	{
		// Must be called off the main thread, since the fetch below blocks on the network.
		ThreadUtility.verifyThreadIsInBackground();

		OurAccountManager accountManager = OurAccountManager.getInstance();
		if (!accountManager.isAuthenticated())
			return new ArrayList<>();

		String json = fetchCollectionsJson();
		if (json != null)
			keepCollections(accountManager.getUserId(), json);
		// The result is read back from preferences rather than parsed here, so a failed fetch
		// falls back to the last list stored for this same user.
		return getKeptCollections();
	}

	/**
	 * The user's collection with the id, as last fetched; an id not among them gives an empty collection.
	 */
	public ResourceCollectionInfo getResourceCollection(String id)
	{
		if (ResourceCollectionInfo.TOP_BIBLES.getBestId().equals(id))
			return ResourceCollectionInfo.TOP_BIBLES;
		for (ResourceCollectionInfo info : getKeptCollections())
		{
			if (info.getBestId().equals(id))
				return info;
		}
		Log.w(TAG, "Unknown resource collection " + id);
		// An unknown id gets a collection with no title and no ids, so its title is the id and its
		// id list is empty.
		return new ResourceCollectionInfo(id, null, null);
	}

	private String fetchCollectionsJson()
	{
		String uri = LogosServices.getSettingsModel(getContext()).getServerBaseUrl() + COLLECTIONS_PATH;
		try (WebServiceConnection connection = WebServiceConnection.open(uri))
		{
			WebServiceRequest request = new WebServiceRequest(connection);
			request.addAuthHeader(false);
			WebServiceResponse response = request.getResponse();
			// Any status other than 200 counts as a failure and leaves the stored copy as it was.
			if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				Log.w(TAG, "The collections service answered " + response.getStatusCode());
				return null;
			}
			String json = response.getResponseText();
			// A body that doesn't read as a collection list gives null, so it can't overwrite a
			// good stored copy.
			return readCollections(json) != null ? json : null;
		}
		catch (WebServiceException e)
		{
			// Only WebServiceException is caught here; try-with-resources closes the connection
			// either way.
			Log.w(TAG, "Failed to get the resource collections", e);
			return null;
		}
	}

	private synchronized void keepCollections(int userId, String json)
	{
		// The old list is read before writing, so the old and new lists can be compared below.
		List<ResourceCollectionInfo> keptCollections = getKeptCollections();
		getPreferences().edit()
				.putInt(KEY_USER_ID, userId)
				.putString(KEY_COLLECTIONS, json)
				.apply();
		// List equality uses ResourceCollectionInfo.equals, in order. A new user, or a changed,
		// added, removed or reordered collection, sends the broadcast; an identical refetch does
		// not.
		if (!keptCollections.equals(readCollections(json)))
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ACTION_RESOURCE_COLLECTIONS_CHANGED));
	}

	private synchronized List<ResourceCollectionInfo> getKeptCollections()
	{
		SharedPreferences preferences = getPreferences();
		OurAccountManager accountManager = OurAccountManager.getInstance();
		// The copy is tied to the user who fetched it. After a sign-out or a switch of user it is
		// ignored until the next fetch stores a new one.
		if (!accountManager.isAuthenticated() || preferences.getInt(KEY_USER_ID, 0) != accountManager.getUserId())
			return new ArrayList<>();
		List<ResourceCollectionInfo> collections = readCollections(preferences.getString(KEY_COLLECTIONS, null));
		return collections != null ? collections : new ArrayList<ResourceCollectionInfo>();
	}

	private static List<ResourceCollectionInfo> readCollections(String json)
	{
		return JsonUtility.fromJson(json, new TypeReference<List<ResourceCollectionInfo>>() {});
	}

	private static Context getContext()
	{
		return ApplicationUtility.getApplicationContext();
	}

	private static SharedPreferences getPreferences()
	{
		return getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
