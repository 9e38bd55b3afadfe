/*
 * Keeps the user's library as one Records row per resource in a local SQLite database and
 * refreshes it from the library catalog feed. startUpdatingLibrary marks an update as running and
 * queues updateLibrary on a single background thread. That thread fetches the records changed
 * since the stored feed token, applies them in batches of fifty, each in its own transaction, and
 * tells listeners how far it got. Queries build a where clause whose "?" placeholders are bound
 * from an argument list in the same order, then turn rows into ResourceInfo objects holding only
 * the requested fields. Download state changes are written here, broadcast locally by intent, and
 * passed on to the update listeners.
 */
package com.solvolio.digitallibrary;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.JsonWebServiceResponse;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The user's library, one row per resource in the Records table of a local SQLite database, refreshed from the
 * library catalog feed (GET &lt;libraryCatalogApiV2&gt;/records?since=&lt;token&gt;). List fields are stored
 * tab-separated; the download state is kept here, never taken from the feed.
 */
public final class LibraryCatalog implements ILibraryCatalog
{
	private static final String TAG = "LibraryCatalog";
	private static final String DATABASE_NAME = "librarycatalog.db";
	/**
	 * The schema version passed to SQLiteOpenHelper; changes to the stored data are tracked apart
	 * from it, by DATA_VERSION in the Properties table, and applied by runUpgrades.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * The version of the records' data. 1: subjects as the feed gave them; 2: subjects adjusted by SubjectAdjuster.
	 */
	private static final int DATA_VERSION = 2;
	private static final String PROPERTY_DATA_VERSION = "DataVersion";
	/**
	 * The token from the last feed update that fully succeeded, sent as since= so the server
	 * answers with later changes only; without it the whole feed is requested.
	 */
	private static final String PROPERTY_FEED_TOKEN = "FeedToken";
	/**
	 * joinList turns tabs inside a value into spaces, so splitting on this separator gives back
	 * exactly the items that were stored.
	 */
	private static final String LIST_SEPARATOR = "\t";
	/**
	 * Matched as a substring of SupportedPlatforms; an empty SupportedPlatforms column counts as
	 * supporting every platform.
	 */
	private static final String PLATFORM = "Android";
	private static final String EMBEDDED_TRAIT = "embedded";
	/**
	 * Feed records per transaction and per progress notice; 120 records are applied as 50, 50 and
	 * 20, reporting about 0.417, 0.833 and 1.0.
	 */
	private static final int UPDATE_BATCH_SIZE = 50;
	/**
	 * At most this many resource ids go into one IN list, so the number of bound arguments in each
	 * query stays small enough for SQLite.
	 */
	private static final int MAX_SQL_ARGUMENTS = 500;

	private final Context m_context;
	private final CatalogOpenHelper m_openHelper;
	private final LibraryCatalogSqlHelper m_sqlHelper = new LibraryCatalogSqlHelper();
	private final SubjectAdjuster m_subjectAdjuster = new SubjectAdjuster();
	/**
	 * Listeners are called on the update thread while others may add or remove them; a
	 * copy-on-write set lets each notification loop over a snapshot.
	 */
	private final Set<LibraryCatalogUpdateListener> m_listeners = new CopyOnWriteArraySet<>();
	/**
	 * One worker thread, so feed updates never run at the same time; being a daemon it doesn't
	 * keep the process alive.
	 */
	private final ExecutorService m_updateExecutor = Executors.newSingleThreadExecutor(runnable ->
	{
		Thread thread = new Thread(runnable, "LibraryCatalogUpdate");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * Non-null from the moment an update is queued until just before its final notice, which is
	 * what isUpdating reports; volatile because the update thread writes it and other threads read
	 * it.
	 */
	private volatile LibraryCatalogUpdateProgress m_updateProgress;
	/**
	 * Run by trySetLastUse after a LastUse change.
	 */
	private volatile Runnable m_refreshRecentSortCallback;

	public LibraryCatalog(Context context)
	{
		// Keeps the application context, which outlives any single screen, and falls back to the
		// given context when there is none.
		m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		m_openHelper = new CatalogOpenHelper(m_context);
	}

	// ----- upgrades -----

	@Override
	public boolean needsUpgrade()
	{
		// A database with no DataVersion property reads as version 1, so it reports that an
		// upgrade is needed.
		return getDataVersion(getDatabase()) < DATA_VERSION;
	}

	@Override
	public void runUpgrades(RunnableOfT<Integer> progress, int scale)
	{
		SQLiteDatabase db = getDatabase();
		int dataVersion = getDataVersion(db);
		List<String> statements = new ArrayList<>();
		// Version 1 data holds subjects as the feed gave them, so only then are the subject
		// adjustment statements run.
		if (dataVersion < 2)
			statements.addAll(m_subjectAdjuster.getAdjustmentSql());

		// The statements and the new DataVersion commit together; if any statement throws, nothing
		// is kept and the old version is still stored, so the upgrade runs again later.
		db.beginTransaction();
		try
		{
			for (int index = 0; index < statements.size(); index++)
			{
				db.execSQL(statements.get(index));
				if (progress != null)
					progress.run((int) ((long) (index + 1) * scale / (statements.size() + 1)));
			}
			// Written even when no statement ran, so a current database stops reporting
			// needsUpgrade.
			setProperty(db, PROPERTY_DATA_VERSION, String.valueOf(DATA_VERSION));
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		if (progress != null)
			progress.run(scale);
	}

	// ----- updating from the feed -----

	@Override
	public void startUpdatingLibrary()
	{
		// The check and the set happen under one lock, so two callers can't both queue an update;
		// setting progress before execute makes isUpdating true at once.
		synchronized (this)
		{
			if (m_updateProgress != null)
				return;
			m_updateProgress = new LibraryCatalogUpdateProgress(0.0, 0);
		}
		m_updateExecutor.execute(this::updateLibrary);
	}

	@Override
	public boolean isUpdating()
	{
		return m_updateProgress != null;
	}

	@Override
	public LibraryCatalogUpdateProgress getUpdateProgress()
	{
		return m_updateProgress;
	}

	@Override
	public void addLibraryCatalogUpdateListener(LibraryCatalogUpdateListener listener)
	{
		m_listeners.add(listener);
	}

	@Override
	public void removeLibraryCatalogUpdateListener(LibraryCatalogUpdateListener listener)
	{
		m_listeners.remove(listener);
	}

	@Override
	public void setRefreshRecentSortCallback(Runnable callback)
	{
		m_refreshRecentSortCallback = callback;
	}

	private void updateLibrary()
	{
		// Listeners hear about the update on the worker thread, not the caller's.
		notifyLibraryCatalogUpdated(LibraryCatalogUpdateState.UPDATE_STARTING, m_updateProgress);
		// Stays UPDATE_FAILED unless the whole feed was applied and its token stored.
		LibraryCatalogUpdateState finalState = LibraryCatalogUpdateState.UPDATE_FAILED;
		double percentUpdated = 0.0;
		int updatedResources = 0;
		try
		{
			// A null or empty stored token fetches the full feed.
			LibraryCatalogFeed feed = fetchFeed(getProperty(getDatabase(), PROPERTY_FEED_TOKEN));
			// A null feed means the server answered something other than 200; the update ends as
			// failed with nothing changed.
			if (feed != null)
			{
				List<LibraryCatalogFeedRecord> records = feed.getRecords() != null ? feed.getRecords() : Collections.<LibraryCatalogFeedRecord>emptyList();
				for (int start = 0; start < records.size(); start += UPDATE_BATCH_SIZE)
				{
					// subList is a view into records; the batch is only read while
					// applyFeedRecords runs.
					List<LibraryCatalogFeedRecord> batch = records.subList(start, Math.min(records.size(), start + UPDATE_BATCH_SIZE));
					List<String> changedResourceIds = applyFeedRecords(batch);
					updatedResources += changedResourceIds.size();
					// The share of feed records handled so far: after the first batch of 120
					// records this is 50 / 120, about 0.417.
					percentUpdated = (double) (start + batch.size()) / records.size();
					m_updateProgress = new LibraryCatalogUpdateProgress(percentUpdated, updatedResources);
					notifyLibraryCatalogUpdated(LibraryCatalogUpdateState.UPDATE_PROGRESSING, m_updateProgress);
					// Listeners hear about changed resources only for batches that changed
					// something.
					if (!changedResourceIds.isEmpty())
						notifyResourceInfoUpdated(changedResourceIds);
				}
				// Saved only after every batch committed; if a batch throws, the old token stays
				// and the next update asks for the same changes again, which reapply the same way.
				setProperty(getDatabase(), PROPERTY_FEED_TOKEN, String.valueOf(feed.getToken()));
				percentUpdated = 1.0;
				finalState = LibraryCatalogUpdateState.UPDATE_SUCCEEDED;
			}
		}
		catch (WebServiceException | RuntimeException e)
		{
			// RuntimeException covers SQLite errors during a batch as well; batches committed
			// before the failure stay in the database.
			Log.e(TAG, "Updating the library catalog failed", e);
		}

		LibraryCatalogUpdateProgress finalProgress = new LibraryCatalogUpdateProgress(percentUpdated, updatedResources);
		// Cleared before the final notice, so listeners already see isUpdating false and may start
		// a new update from their callback.
		m_updateProgress = null;
		notifyLibraryCatalogUpdated(finalState, finalProgress);
	}

	/**
	 * Null when the server answers anything but 200.
	 */
	private LibraryCatalogFeed fetchFeed(String token) throws WebServiceException
	{
		String uri = LogosBaseUri.getBaseUri().libraryCatalogApiV2 + "/records";
		// The token is URL-encoded before it goes in the query string.
		if (token != null && !token.isEmpty())
			uri += "?since=" + Uri.encode(token);

		WebServiceConnection connection = WebServiceConnection.open(uri);
		try
		{
			JsonWebServiceRequest<LibraryCatalogFeed> request = JsonWebServiceRequest.create(connection, LibraryCatalogFeed.class);
			try
			{
				request.addAuthHeader(true);
			}
			catch (WebServiceException | RuntimeException e)
			{
				// A failure to add the auth header doesn't stop the request; it is sent without
				// authorization.
				Log.w(TAG, "Requesting the library catalog without authorization", e);
			}
			JsonWebServiceResponse<LibraryCatalogFeed> response = request.getJsonResponse();
			if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				Log.w(TAG, "Library catalog feed answered " + response.getStatusCode());
				return null;
			}
			return response.getJsonContent();
		}
		finally
		{
			// Closed on every path, including a non-200 answer and a thrown exception.
			connection.close();
		}
	}

	/**
	 * Adds, changes or deletes the records of one feed batch in one transaction; returns the ids changed.
	 */
	List<String> applyFeedRecords(List<LibraryCatalogFeedRecord> records)
	{
		SQLiteDatabase db = getDatabase();
		List<String> changedResourceIds = new ArrayList<>();
		Map<String, DownloadState> downloadStateChanges = new HashMap<>();
		// Seconds since the epoch, the unit of AddedUtc and LastUpdatedUtc.
		long nowUtc = System.currentTimeMillis() / 1000;

		db.beginTransaction();
		try
		{
			for (LibraryCatalogFeedRecord record : records)
			{
				// Trimmed so it matches stored ids; the ResourceId column compares without case,
				// so "abc" and "ABC" name one record.
				String resourceId = record.getResourceId().trim();
				if (Boolean.TRUE.equals(record.getDeleted()))
				{
					// A deleted record counts as changed only when a row was actually removed.
					if (db.delete("Records", "ResourceId = ?", new String[] { resourceId }) != 0)
						changedResourceIds.add(resourceId);
					continue;
				}

				ContentValues values = createRecordValues(record, resourceId, nowUtc);
				Cursor cursor = db.rawQuery("select RecordId, Version, DownloadState from Records where ResourceId = ?", new String[] { resourceId });
				try
				{
					if (cursor.moveToFirst())
					{
						// The stored state; createRecordValues never sets DownloadState, so an
						// update keeps it unless the check below changes it.
						DownloadState downloadState = parseDownloadState(cursor.getString(2));
						String oldVersion = cursor.getString(1);
						// A downloaded copy whose feed version differs from the stored one becomes
						// NEW_VERSION_AVAILABLE; a record with no version in the feed keeps its
						// state.
						if (downloadState == DownloadState.LOCAL && record.getVersion() != null && !record.getVersion().equals(oldVersion))
						{
							values.put("DownloadState", DownloadState.NEW_VERSION_AVAILABLE.name());
							downloadStateChanges.put(resourceId, DownloadState.NEW_VERSION_AVAILABLE);
						}
						// Updates by RecordId, the row just found.
						db.update("Records", values, "RecordId = ?", new String[] { String.valueOf(cursor.getLong(0)) });
					}
					else
					{
						// Records new to the catalog start as not downloaded.
						values.put("DownloadState", DownloadState.REMOTE.name());
						// The feed's AddedUtc is kept when given; otherwise the time of this
						// update.
						if (!values.containsKey("AddedUtc"))
							values.put("AddedUtc", nowUtc);
						db.insertOrThrow("Records", null, values);
					}
				}
				finally
				{
					cursor.close();
				}
				// Every non-deleted record in the batch is reported as changed, even when its
				// values are the same as before.
				changedResourceIds.add(resourceId);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}

		// Sent after the commit, so a receiver that reads the catalog sees the new state.
		for (Map.Entry<String, DownloadState> change : downloadStateChanges.entrySet())
			sendDownloadStateChanged(change.getKey(), change.getValue());
		return changedResourceIds;
	}

	private ContentValues createRecordValues(LibraryCatalogFeedRecord record, String resourceId, long nowUtc)
	{
		// A record with no title shows, sorts and is searched by its resource id.
		String title = record.getTitle() != null ? record.getTitle() : resourceId;
		List<String> authors = emptyIfNull(record.getAuthors());
		List<String> publishers = emptyIfNull(record.getPublishers());
		// Subjects pass through the same adjustment that DATA_VERSION 2 applies to old data, so
		// new rows need no upgrade.
		List<String> subjects = Arrays.asList(m_subjectAdjuster.adjustSubjects(emptyIfNull(record.getSubjects()).toArray(new String[0])));

		ContentValues values = new ContentValues();
		values.put("ResourceId", resourceId);
		values.put("Version", record.getVersion());
		// A record with no type is stored as a monograph.
		values.put("Type", record.getType() != null ? record.getType() : CommonResourceType.Monograph.toString());
		values.put("Title", title);
		values.put("AbbreviatedTitle", record.getAbbreviatedTitle());
		values.put("SortTitle", createSortTitle(title));
		values.put("Authors", joinList(authors));
		values.put("Publishers", joinList(publishers));
		values.put("Languages", joinList(emptyIfNull(record.getLanguages())));
		values.put("Series", record.getSeries());
		values.put("Subjects", joinList(subjects));
		values.put("Traits", joinList(emptyIfNull(record.getTraits())));
		values.put("SupportedPlatforms", joinList(emptyIfNull(record.getSupportedPlatforms())));
		values.put("ReferenceSupersets", joinList(emptyIfNull(record.getReferenceSupersets())));
		values.put("MilestoneDataTypes", joinList(emptyIfNull(record.getMilestoneDataTypes())));
		values.put("PublicationDate", record.getPublicationDate());
		values.put("ElectronicPublicationDate", record.getElectronicPublicationDate());
		if (record.getAddedUtc() != null)
			values.put("AddedUtc", record.getAddedUtc());
		values.put("LastUpdatedUtc", record.getLastUpdatedUtc() != null ? record.getLastUpdatedUtc() : nowUtc);
		// A rating of zero or less, or none, is stored as NULL.
		if (record.getUserRating() != null && record.getUserRating() > 0)
			values.put("UserRating", record.getUserRating());
		else
			values.putNull("UserRating");
		values.put("UserTags", joinList(emptyIfNull(record.getUserTags())));

		// One space-joined string of title, abbreviated title, authors, publishers, series and
		// subjects; a plain filter matches its words against it with like.
		List<String> searchText = new ArrayList<>();
		searchText.add(title);
		if (record.getAbbreviatedTitle() != null)
			searchText.add(record.getAbbreviatedTitle());
		searchText.addAll(authors);
		searchText.addAll(publishers);
		if (record.getSeries() != null)
			searchText.add(record.getSeries());
		searchText.addAll(subjects);
		values.put("SearchText", TextUtils.join(" ", searchText));
		return values;
	}

	/**
	 * The title without leading punctuation and a leading English article, for sorting.
	 */
	private static String createSortTitle(String title)
	{
		// Skips any leading characters that are not letters or digits, then one leading "the ", "a
		// " or "an " in any case: "...The Book" gives "Book". The length check keeps a title that
		// is only an article, such as "A ", unchanged rather than empty.
		int start = 0;
		while (start < title.length() && !Character.isLetterOrDigit(title.charAt(start)))
			start++;
		String sortTitle = title.substring(start);
		for (String article : new String[] { "the ", "a ", "an " })
		{
			if (sortTitle.length() > article.length() && sortTitle.toLowerCase(Locale.US).startsWith(article))
				return sortTitle.substring(article.length()).trim();
		}
		return sortTitle;
	}

	// ----- queries -----

	@Override
	public int getResourceCount()
	{
		// count(*) always returns a row; the 0 covers an empty cursor only.
		Cursor cursor = getDatabase().rawQuery("select count(*) from Records", null);
		try
		{
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		}
		finally
		{
			cursor.close();
		}
	}

	@Override
	public Cursor getRecords(LibraryCatalogSearchOperation operation)
	{
		// Each appended clause that has "?" placeholders adds its arguments to args at the same
		// time, so args stays in placeholder order; the type, audio, record id and facet clauses
		// add none.
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<>();
		appendInClause(where, args, "DownloadState", getNames(operation.getDownloadStates()));
		if (operation.getTypes() != null)
			m_sqlHelper.append(where, m_sqlHelper.getTypeClause(operation.getTypes()));
		if (operation.getTraitText() != null && !operation.getTraitText().isEmpty())
		{
			m_sqlHelper.append(where, "Traits like ?");
			args.add("%" + operation.getTraitText() + "%");
		}
		m_sqlHelper.append(where, m_sqlHelper.getAudioClause(operation.isAudio()));
		appendFilterClause(where, args, operation.getFilter());
		appendRecordIdClause(where, operation.getRecordIds());
		appendInClause(where, args, "ResourceId", operation.getResourceIdFilter());
		if (operation.getFacetClauses() != null && !operation.getFacetClauses().trim().isEmpty())
			m_sqlHelper.append(where, "(" + operation.getFacetClauses() + ")");

		// Sorted by SortTitle when the operation names no column.
		String sortColumn = operation.getSortColumn() != null && !operation.getSortColumn().isEmpty() ? operation.getSortColumn() : "SortTitle";
		return queryRecords(operation.getFields(), where.toString(), args, sortColumn);
	}

	@Override
	public ImmutableList<ValueCount> getValueCounts(String sql)
	{
		ImmutableList.Builder<ValueCount> valueCounts = ImmutableList.builder();
		Cursor cursor = getDatabase().rawQuery(sql, null);
		try
		{
			while (cursor.moveToNext())
			{
				// A NULL value is counted under the empty string.
				String value = cursor.isNull(0) ? "" : cursor.getString(0);
				valueCounts.add(new ValueCount(value, cursor.getInt(1)));
			}
		}
		finally
		{
			cursor.close();
		}
		return valueCounts.build();
	}

	@Override
	public ResourceInfo getResourceInfo(String resourceId, ResourceFieldSet fields)
	{
		if (resourceId == null)
			return null;
		// The id is trimmed; the column's nocase collation finds the record whatever the case.
		List<ResourceInfo> infos = queryResourceInfos(fields, "ResourceId = ?", Lists.newArrayList(resourceId.trim()), null);
		return infos.isEmpty() ? null : infos.get(0);
	}

	@Override
	public List<ResourceInfo> getResourceInfos(Collection<Long> recordIds, ResourceFieldSet fields)
	{
		// No ids gives an empty list without a query.
		if (recordIds == null || recordIds.isEmpty())
			return new ArrayList<>();
		StringBuilder where = new StringBuilder();
		appendRecordIdClause(where, recordIds);
		return queryResourceInfos(fields, where.toString(), new ArrayList<String>(), "SortTitle");
	}

	@Override
	public List<ResourceInfo> getResourceInfos(Set<DownloadState> downloadStates, boolean includeUnsupportedPlatforms,
			Collection<CommonResourceType> types, Collection<String> resourceIds, ResourceFieldSet fields)
	{
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<>();
		appendInClause(where, args, "DownloadState", getNames(downloadStates));
		if (types != null)
			m_sqlHelper.append(where, m_sqlHelper.getTypeClause(types));
		if (!includeUnsupportedPlatforms)
		{
			m_sqlHelper.append(where, "(SupportedPlatforms = '' or SupportedPlatforms like ?)");
			args.add("%" + PLATFORM + "%");
		}
		// Without ids, one query over the whole catalog sorted by SortTitle.
		if (resourceIds == null)
			return queryResourceInfos(fields, where.toString(), args, "SortTitle");

		List<ResourceInfo> infos = new ArrayList<>();
		// Each chunk gets its own copy of the base clause and arguments plus its own IN list: 1200
		// ids run as queries of 500, 500 and 200.
		for (List<String> chunk : Lists.partition(new ArrayList<>(resourceIds), MAX_SQL_ARGUMENTS))
		{
			StringBuilder chunkWhere = new StringBuilder(where);
			List<String> chunkArgs = new ArrayList<>(args);
			appendInClause(chunkWhere, chunkArgs, "ResourceId", chunk);
			infos.addAll(queryResourceInfos(fields, chunkWhere.toString(), chunkArgs, null));
		}
		// Results come back per chunk in no set order; this puts them in the caller's order.
		return orderByResourceIds(infos, resourceIds);
	}

	@Override
	public List<ResourceInfo> getResourceInfosForResourceIds(Collection<String> resourceIds, ResourceFieldSet fields)
	{
		if (resourceIds == null)
			return new ArrayList<>();
		// Null filters on state and type and including every platform make this a lookup by ids
		// alone.
		return getResourceInfos(null, true, null, resourceIds, fields);
	}

	@Override
	public List<ResourceInfo> getAudioInfos(ResourceFieldSet fields)
	{
		// Both sides of a read-along pair: text with an audio-target trait and audio with an
		// audio-source trait.
		return queryResourceInfos(fields, "Traits like '%audio-source:%' or Traits like '%audio-target:%'", new ArrayList<String>(), "SortTitle");
	}

	@Override
	public List<ResourceInfo> getDevotionalResourceInfos()
	{
		return getResourceInfos(null, false, EnumSet.of(CommonResourceType.DailyDevotional), null, ResourceFieldSet.ALL_FIELDS);
	}

	@Override
	public List<ResourceInfo> getLectionaryResourceInfos()
	{
		return getResourceInfos(null, false, EnumSet.of(CommonResourceType.BibleLectionary), null, ResourceFieldSet.ALL_FIELDS);
	}

	@Override
	public List<Long> getRecordIdsBySeries(String seriesName)
	{
		List<Long> recordIds = new ArrayList<>();
		// A record matches by its catalog series or by the series title the user gave it.
		Cursor cursor = getDatabase().rawQuery("select RecordId from Records where Series = ? or UserSeriesTitle = ? order by SortTitle",
				new String[] { seriesName, seriesName });
		try
		{
			while (cursor.moveToNext())
				recordIds.add(cursor.getLong(0));
		}
		finally
		{
			cursor.close();
		}
		return recordIds;
	}

	@Override
	public Cursor getPreferredBibleCandidates(ResourceFieldSet fields)
	{
		return queryRecords(fields, "Type = ? and (SupportedPlatforms = '' or SupportedPlatforms like ?)",
				Lists.newArrayList(CommonResourceType.Bible.toString(), "%" + PLATFORM + "%"), "SortTitle");
	}

	@Override
	public Cursor getDownloadedBibles(ResourceFieldSet fields)
	{
		return getRecords(new LibraryCatalogSearchOperation.Builder()
				.setDownloadStates(DownloadState.getLocalSet())
				.setTypes(EnumSet.of(CommonResourceType.Bible))
				.setFields(fields)
				.build());
	}

	@Override
	public Cursor getDownloadedResources(ResourceFieldSet fields)
	{
		return getRecords(new LibraryCatalogSearchOperation.Builder()
				.setDownloadStates(DownloadState.getLocalSet())
				.setFields(fields)
				.build());
	}

	@Override
	public boolean isResourceLocal(String resourceId)
	{
		String downloadState = getColumnValue(resourceId, "DownloadState");
		// A record whose state can't be parsed counts as REMOTE, so not local.
		return downloadState != null && parseDownloadState(downloadState).isLocal();
	}

	/**
	 * Embedded resources come with the app (trait "embedded") and are never removed.
	 */
	@Override
	public boolean isEmbeddedResource(String resourceId)
	{
		// An unknown resource gives an empty trait list, so it is not embedded.
		return splitList(getColumnValue(resourceId, "Traits")).contains(EMBEDDED_TRAIT);
	}

	@Override
	public boolean isRecognizedResourceId(String resourceId)
	{
		// The id is recognized when a record matches it after trimming, in any case.
		return normalizeToActualResourceId(resourceId) != null;
	}

	@Override
	public boolean isResourceOfType(CommonResourceType type)
	{
		return getFirstResourceOfType(type) != null;
	}

	@Override
	public String getMostRecentlyUsedResource(CommonResourceType type)
	{
		// Resources never used have NULL LastUse and are left out.
		return queryString("select ResourceId from Records where Type = ? and LastUse is not null order by LastUse desc limit 1", type.toString());
	}

	@Override
	public String getFirstResourceOfType(CommonResourceType type)
	{
		return queryString("select ResourceId from Records where Type = ? order by SortTitle limit 1", type.toString());
	}

	@Override
	public String normalizeResourceId(String resourceId)
	{
		String actualResourceId = normalizeToActualResourceId(resourceId);
		return actualResourceId != null ? actualResourceId : resourceId;
	}

	@Override
	public String normalizeToActualResourceId(String resourceId)
	{
		// Returns the id as the catalog stores it, so a differently cased or padded id comes back
		// in the catalog's spelling; null without a record.
		return getColumnValue(resourceId, "ResourceId");
	}

	@Override
	public List<String> getMilestoneDataTypes(String resourceId)
	{
		return splitList(getColumnValue(resourceId, "MilestoneDataTypes"));
	}

	@Override
	public boolean hasBibleMilestones(String resourceId)
	{
		// Decided from the resource's milestone data type names; an unknown resource has none.
		return DataTypeUtility.getDataTypeManagerInstance().hasBibleDataType(getMilestoneDataTypes(resourceId));
	}

	// ----- download state -----

	@Override
	public List<String> getAnyDownloadingResources(DownloadReason reason)
	{
		List<String> resourceIds = new ArrayList<>();
		// DownloadState and DownloadReason are stored as enum names, so they are compared by name.
		Cursor cursor = getDatabase().rawQuery("select ResourceId from Records where DownloadState = ? and DownloadReason = ?",
				new String[] { DownloadState.DOWNLOADING.name(), reason.name() });
		try
		{
			while (cursor.moveToNext())
				resourceIds.add(cursor.getString(0));
		}
		finally
		{
			cursor.close();
		}
		return resourceIds;
	}

	@Override
	public boolean trySetDownloadedResource(String resourceId, DownloadReason reason, boolean downloaded)
	{
		String actualResourceId = normalizeToActualResourceId(resourceId);
		if (actualResourceId == null)
			return false;
		DownloadState downloadState = downloaded ? DownloadState.LOCAL : DownloadState.REMOTE;
		// A reason is kept only for a downloaded resource; marking it not downloaded clears the
		// reason.
		setDownloadState(actualResourceId, downloadState, downloaded ? reason : null);
		return true;
	}

	@Override
	public boolean tryUninstallResource(String resourceId)
	{
		String actualResourceId = normalizeToActualResourceId(resourceId);
		// Unknown, not downloaded and embedded resources are left alone and report false.
		if (actualResourceId == null || !isResourceLocal(actualResourceId) || isEmbeddedResource(actualResourceId))
			return false;
		// The files are marked for deletion before the catalog marks the resource as not
		// downloaded.
		ResourceManager.getInstance().markResourceForDeletion(actualResourceId);
		setDownloadState(actualResourceId, DownloadState.REMOTE, null);
		return true;
	}

	/**
	 * The tags the user gave the resource; empty when it has none or is not in the catalog.
	 */
	public List<String> getUserTags(String resourceId)
	{
		return splitList(getColumnValue(resourceId, "UserTags"));
	}

	/**
	 * Replaces the tags the user gave the resource; false when it is not in the catalog.
	 */
	public boolean trySetUserTags(String resourceId, List<String> userTags)
	{
		String actualResourceId = normalizeToActualResourceId(resourceId);
		if (actualResourceId == null)
			return false;
		ContentValues values = new ContentValues();
		// Blank tags are dropped and tabs within a tag become spaces.
		values.put("UserTags", joinList(userTags));
		getDatabase().update("Records", values, "ResourceId = ?", new String[] { actualResourceId });
		// Listeners learn of the new tags, such as the read-later tag, at once.
		notifyResourceInfoUpdated(Collections.singletonList(actualResourceId));
		return true;
	}

	/**
	 * Records when the resource was last used (milliseconds since the epoch); false when it is not in the catalog.
	 */
	@Override
	public boolean trySetLastUse(String resourceId, long lastUse)
	{
		String actualResourceId = normalizeToActualResourceId(resourceId);
		if (actualResourceId == null)
			return false;
		ContentValues values = new ContentValues();
		values.put("LastUse", lastUse);
		getDatabase().update("Records", values, "ResourceId = ?", new String[] { actualResourceId });
		// Read once, so a callback replaced on another thread can't change between the null check
		// and the run.
		Runnable refreshRecentSortCallback = m_refreshRecentSortCallback;
		if (refreshRecentSortCallback != null)
			refreshRecentSortCallback.run();
		return true;
	}

	public void setDownloadState(String resourceId, DownloadState downloadState, DownloadReason reason)
	{
		ContentValues values = new ContentValues();
		values.put("DownloadState", downloadState.name());
		// A null reason clears the stored reason.
		values.put("DownloadReason", reason != null ? reason.name() : null);
		getDatabase().update("Records", values, "ResourceId = ?", new String[] { resourceId });
		// Local broadcast receivers hear first, then the catalog update listeners.
		sendDownloadStateChanged(resourceId, downloadState);
		notifyResourceInfoUpdated(Collections.singletonList(resourceId));
	}

	private void sendDownloadStateChanged(String resourceId, DownloadState downloadState)
	{
		Intent intent = new Intent(ACTION_RESOURCE_DOWNLOAD_STATE_CHANGED);
		intent.putExtra(EXTRA_RESOURCE_ID, resourceId);
		intent.putExtra(EXTRA_DOWNLOAD_STATE, downloadState.name());
		LocalBroadcastManager.getInstance(m_context).sendBroadcast(intent);
	}

	// ----- records -----

	/**
	 * A resource info from the cursor's current row, holding the fields of the set; null without a ResourceId.
	 */
	public static ResourceInfo createResourceInfoFromRecord(Cursor cursor, ResourceFieldSet fields)
	{
		// ResourceId is required; a row without it gives null and callers skip it.
		int resourceIdIndex = cursor.getColumnIndex("ResourceId");
		if (resourceIdIndex < 0 || cursor.isNull(resourceIdIndex))
			return null;

		// A null state means the field was not requested, and the info's download state stays
		// null.
		String downloadState = readString(cursor, fields, ResourceField.DOWNLOAD_STATE);
		return new ResourceInfo(
				cursor.getString(resourceIdIndex),
				readString(cursor, fields, ResourceField.VERSION),
				readString(cursor, fields, ResourceField.TYPE),
				readString(cursor, fields, ResourceField.TITLE),
				readString(cursor, fields, ResourceField.CUSTOM_TITLE),
				readString(cursor, fields, ResourceField.ABBREVIATED_TITLE),
				readString(cursor, fields, ResourceField.CUSTOM_ABBREVIATED_TITLE),
				splitList(readString(cursor, fields, ResourceField.AUTHORS)),
				splitList(readString(cursor, fields, ResourceField.LANGUAGES)),
				readString(cursor, fields, ResourceField.SERIES),
				readString(cursor, fields, ResourceField.USER_SERIES_TITLE),
				splitList(readString(cursor, fields, ResourceField.TRAITS)),
				loadReferences(splitList(readString(cursor, fields, ResourceField.REFERENCE_SUPERSETS))),
				downloadState != null ? parseDownloadState(downloadState) : null,
				splitList(readString(cursor, fields, ResourceField.USER_TAGS)));
	}

	private static String readString(Cursor cursor, ResourceFieldSet fields, ResourceField field)
	{
		// A field not in the set reads as null even when the cursor has its column, so each info
		// holds just the fields it was read with.
		if (!fields.contains(field))
			return null;
		int index = cursor.getColumnIndex(field.getColumnName());
		return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
	}

	private static List<IDataTypeReference> loadReferences(List<String> savedReferences)
	{
		List<IDataTypeReference> references = new ArrayList<>();
		for (String savedReference : savedReferences)
		{
			try
			{
				// References are saved as strings; one that can't be loaded is skipped, so the
				// list may be shorter than the stored one.
				IDataTypeReference reference = DataTypeUtility.getDataTypeManagerInstance().tryLoadReference(savedReference);
				if (reference != null)
					references.add(reference);
			}
			catch (RuntimeException e)
			{
				Log.w(TAG, "Unreadable reference superset " + savedReference, e);
			}
		}
		return references;
	}

	private static DownloadState parseDownloadState(String name)
	{
		try
		{
			// A null or unknown name reads as REMOTE.
			return DownloadState.valueOf(name);
		}
		catch (IllegalArgumentException | NullPointerException e)
		{
			return DownloadState.REMOTE;
		}
	}

	private Cursor queryRecords(ResourceFieldSet fields, String where, List<String> args, String orderBy)
	{
		// ResourceId is always selected, since createResourceInfoFromRecord needs it, and is not
		// repeated when the set also names it.
		StringBuilder columns = new StringBuilder("ResourceId");
		for (ResourceField field : fields.getFields())
		{
			if (field != ResourceField.RESOURCE_ID)
				columns.append(", ").append(field.getColumnName());
		}
		String sql = "select " + columns + " from Records" +
				(where.isEmpty() ? "" : " where " + where) +
				(orderBy != null ? " order by " + orderBy : "");
		return getDatabase().rawQuery(sql, args.toArray(new String[0]));
	}

	private List<ResourceInfo> queryResourceInfos(ResourceFieldSet fields, String where, List<String> args, String orderBy)
	{
		List<ResourceInfo> infos = new ArrayList<>();
		Cursor cursor = queryRecords(fields, where, args, orderBy);
		try
		{
			while (cursor.moveToNext())
			{
				ResourceInfo info = createResourceInfoFromRecord(cursor, fields);
				if (info != null)
					infos.add(info);
			}
		}
		finally
		{
			// Closed even when building an info throws.
			DatabaseUtility.closeQuietly(cursor);
		}
		return infos;
	}

	private static List<ResourceInfo> orderByResourceIds(List<ResourceInfo> infos, Collection<String> resourceIds)
	{
		Map<String, ResourceInfo> infosById = new HashMap<>();
		// Keys are upper-cased to match ids the way the nocase ResourceId column does.
		for (ResourceInfo info : infos)
			infosById.put(info.getResourceId().toUpperCase(Locale.US), info);
		List<ResourceInfo> ordered = new ArrayList<>();
		for (String resourceId : resourceIds)
		{
			// Removing the entry means a repeated id yields one info: "abc " and "ABC" both find
			// the same key, and only the first keeps it.
			ResourceInfo info = resourceId != null ? infosById.remove(resourceId.trim().toUpperCase(Locale.US)) : null;
			if (info != null)
				ordered.add(info);
		}
		return ordered;
	}

	/**
	 * One column of a resource's record, found case-insensitively; null without a record.
	 */
	private String getColumnValue(String resourceId, String column)
	{
		if (resourceId == null)
			return null;
		// The id is trimmed, matching how ids are stored.
		return queryString("select " + column + " from Records where ResourceId = ?", resourceId.trim());
	}

	private String queryString(String sql, String arg)
	{
		Cursor cursor = getDatabase().rawQuery(sql, new String[] { arg });
		try
		{
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Appends "column in (?, ...)" for a non-null collection; an empty one matches nothing.
	 */
	private void appendInClause(StringBuilder where, List<String> args, String column, Collection<String> values)
	{
		if (values == null)
			return;
		// A non-null empty collection adds the always-false condition "0", so the query matches
		// nothing; null adds no condition at all.
		if (values.isEmpty())
		{
			m_sqlHelper.append(where, "0");
			return;
		}
		StringBuilder clause = new StringBuilder(column).append(" in (");
		int index = 0;
		for (String value : values)
		{
			clause.append(index++ == 0 ? "?" : ", ?");
			// A null value is bound as the empty string, which no stored ResourceId has since the
			// column is required and ids are trimmed.
			args.add(value != null ? value.trim() : "");
		}
		m_sqlHelper.append(where, clause.append(")").toString());
	}

	private void appendRecordIdClause(StringBuilder where, Collection<Long> recordIds)
	{
		if (recordIds == null)
			return;
		if (recordIds.isEmpty())
		{
			m_sqlHelper.append(where, "0");
			return;
		}
		StringBuilder clause = new StringBuilder("RecordId in (");
		int index = 0;
		for (Long recordId : recordIds)
			clause.append(index++ == 0 ? "" : ", ").append(recordId.longValue());
		m_sqlHelper.append(where, clause.append(")").toString());
	}

	/**
	 * The user's filter: "attribute:text" looks in that column, plain text in SearchText, every word anywhere.
	 */
	private void appendFilterClause(StringBuilder where, List<String> args, String filter)
	{
		if (filter == null || filter.trim().isEmpty())
			return;
		// The column to search comes from the filter's prefix, and the prefix is then removed from
		// the text.
		String searchAttr = m_sqlHelper.getSearchAttrFromFilter(filter.trim());
		String text = m_sqlHelper.removeFilterPrefix(filter.trim(), searchAttr).trim();
		if (text.isEmpty())
			return;
		// Plain text becomes one like clause per word: "grace truth" binds "%grace%" and
		// "%truth%"; a column filter matches its whole text as one pattern.
		List<String> words = searchAttr.equals("SearchText") ? Arrays.asList(text.split("\\s+")) : Collections.singletonList(text);
		for (String word : words)
		{
			m_sqlHelper.append(where, searchAttr + " like ?");
			args.add("%" + word + "%");
		}
	}

	private static List<String> getNames(Set<DownloadState> downloadStates)
	{
		// Null means no state filter, while an empty set becomes an empty list that matches
		// nothing.
		if (downloadStates == null)
			return null;
		List<String> names = new ArrayList<>();
		for (DownloadState downloadState : downloadStates)
			names.add(downloadState.name());
		return names;
	}

	private static String joinList(List<String> values)
	{
		List<String> cleaned = new ArrayList<>();
		for (String value : values)
		{
			// Blank values are dropped and tabs become spaces: ["Smith\tJr", "", "Doe"] is stored
			// as "Smith Jr", a tab, then "Doe".
			if (value != null && !value.trim().isEmpty())
				cleaned.add(value.replace(LIST_SEPARATOR, " ").trim());
		}
		return TextUtils.join(LIST_SEPARATOR, cleaned);
	}

	private static List<String> splitList(String value)
	{
		// Null or empty gives a new empty, modifiable list.
		if (value == null || value.isEmpty())
			return new ArrayList<>();
		return new ArrayList<>(Arrays.asList(value.split(LIST_SEPARATOR)));
	}

	private static <T> List<T> emptyIfNull(List<T> list)
	{
		return list != null ? list : Collections.<T>emptyList();
	}

	// ----- listeners -----

	private void notifyLibraryCatalogUpdated(LibraryCatalogUpdateState state, LibraryCatalogUpdateProgress progress)
	{
		// Called on whichever thread made the change; listeners must move work to their own thread
		// themselves.
		for (LibraryCatalogUpdateListener listener : m_listeners)
			listener.onLibraryCatalogUpdated(state, progress);
	}

	private void notifyResourceInfoUpdated(List<String> resourceIds)
	{
		// Every listener gets the same unmodifiable copy, so none can change what the others see.
		List<String> ids = Collections.unmodifiableList(new ArrayList<>(resourceIds));
		for (LibraryCatalogUpdateListener listener : m_listeners)
			listener.onResourceInfoUpdated(ids);
	}

	// ----- database -----

	private SQLiteDatabase getDatabase()
	{
		// Opens the database on first use, creating the schema through CatalogOpenHelper.
		return m_openHelper.getWritableDatabase();
	}

	private static int getDataVersion(SQLiteDatabase db)
	{
		String dataVersion = getProperty(db, PROPERTY_DATA_VERSION);
		try
		{
			// A missing or unparsable DataVersion counts as 1, the oldest data version, so it gets
			// upgraded.
			return dataVersion != null ? Integer.parseInt(dataVersion) : 1;
		}
		catch (NumberFormatException e)
		{
			return 1;
		}
	}

	private static String getProperty(SQLiteDatabase db, String name)
	{
		Cursor cursor = db.rawQuery("select Value from Properties where Name = ?", new String[] { name });
		try
		{
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	private static void setProperty(SQLiteDatabase db, String name, String value)
	{
		ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("Value", value);
		// Name is the Properties primary key, so the replace conflict mode makes this an insert or
		// an overwrite.
		db.insertWithOnConflict("Properties", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private static final class CatalogOpenHelper extends SQLiteOpenHelper
	{
		/**
		 * ResourceId is unique under nocase collation, so two ids differing only in case can't
		 * both be stored; list columns default to the empty string, which splitList reads as an
		 * empty list.
		 */
		private static final String[] SQL_CREATE_SCHEMA = {
			"create table Records (RecordId integer primary key autoincrement,"
					+ "ResourceId text not null collate nocase unique,Version text,Type text,"
					+ "Title text,CustomTitle text,AbbreviatedTitle text,CustomAbbreviatedTitle text,"
					+ "SortTitle text collate nocase,Authors text not null default '',Publishers text not null default '',"
					+ "Languages text not null default '',Series text,UserSeriesTitle text,"
					+ "Subjects text not null default '',Traits text not null default '',"
					+ "SupportedPlatforms text not null default '',ReferenceSupersets text not null default '',"
					+ "MilestoneDataTypes text not null default '',PublicationDate text,ElectronicPublicationDate text,"
					+ "SearchText text not null default '',DownloadState text not null default 'REMOTE',DownloadReason text,"
					+ "AddedUtc integer,LastUpdatedUtc integer,UserRating integer,UserTags text not null default '',"
					+ "LastUse integer);",
			"create index Records_Type on Records(Type);",
			"create index Records_DownloadState on Records(DownloadState);",
			"create table Properties (Name text primary key,Value text);",
		};

		CatalogOpenHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Builds every table and index of a new database in the order listed.
			for (String statement : SQL_CREATE_SCHEMA)
				db.execSQL(statement);
			// A new catalog is written by this code, so its data is already current.
			setProperty(db, PROPERTY_DATA_VERSION, String.valueOf(DATA_VERSION));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
}
