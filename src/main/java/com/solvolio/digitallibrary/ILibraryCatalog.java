package com.solvolio.digitallibrary;

import android.database.Cursor;

import com.google.common.collect.ImmutableList;
import com.solvolio.utility.RunnableOfT;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The user's library: one record per resource, kept in a local database and refreshed from the library catalog feed.
 */
public interface ILibraryCatalog
{
	/** Local broadcast sent when a record's download state changes, with the two extras below. */
	String ACTION_RESOURCE_DOWNLOAD_STATE_CHANGED = "ILibraryCatalog.ACTION_RESOURCE_DOWNLOAD_STATE_CHANGED";
	String EXTRA_RESOURCE_ID = "ILibraryCatalog.EXTRA_RESOURCE_ID";
	/** The new DownloadState's name. */
	String EXTRA_DOWNLOAD_STATE = "ILibraryCatalog.EXTRA_DOWNLOAD_STATE";

	boolean needsUpgrade();

	/**
	 * Runs the pending data upgrades, reporting progress from 0 to scale.
	 */
	void runUpgrades(RunnableOfT<Integer> progress, int scale);

	/**
	 * Starts refreshing the records from the catalog feed in the background, unless an update is running.
	 */
	void startUpdatingLibrary();

	boolean isUpdating();

	/** The progress of the running update, or null when none runs. */
	LibraryCatalogUpdateProgress getUpdateProgress();

	void addLibraryCatalogUpdateListener(LibraryCatalogUpdateListener listener);

	void removeLibraryCatalogUpdateListener(LibraryCatalogUpdateListener listener);

	/** Run when the records' recent-use order may have changed; null to clear. */
	void setRefreshRecentSortCallback(Runnable callback);

	/** Records when the resource was last used (milliseconds since the epoch); false when it is not in the catalog. */
	boolean trySetLastUse(String resourceId, long lastUse);

	int getResourceCount();

	Cursor getRecords(LibraryCatalogSearchOperation operation);

	/** Runs SQL whose rows are (value, count). */
	ImmutableList<ValueCount> getValueCounts(String sql);

	IResourceInfo getResourceInfo(String resourceId, ResourceFieldSet fields);

	List<ResourceInfo> getResourceInfos(Collection<Long> recordIds, ResourceFieldSet fields);

	/**
	 * Records in any of the download states (all when null), of the types (all when null) and with the ids (all when
	 * null); without includeUnsupportedPlatforms, only records supported on this platform.
	 */
	List<ResourceInfo> getResourceInfos(Set<DownloadState> downloadStates, boolean includeUnsupportedPlatforms,
			Collection<CommonResourceType> types, Collection<String> resourceIds, ResourceFieldSet fields);

	/** The records of the known ids, in the order of the ids. */
	List<ResourceInfo> getResourceInfosForResourceIds(Collection<String> resourceIds, ResourceFieldSet fields);

	List<ResourceInfo> getAudioInfos(ResourceFieldSet fields);

	List<ResourceInfo> getDevotionalResourceInfos();

	List<ResourceInfo> getLectionaryResourceInfos();

	List<Long> getRecordIdsBySeries(String seriesName);

	Cursor getPreferredBibleCandidates(ResourceFieldSet fields);

	Cursor getDownloadedBibles(ResourceFieldSet fields);

	Cursor getDownloadedResources(ResourceFieldSet fields);

	boolean isResourceLocal(String resourceId);

	boolean isEmbeddedResource(String resourceId);

	boolean isRecognizedResourceId(String resourceId);

	boolean isResourceOfType(CommonResourceType type);

	String getMostRecentlyUsedResource(CommonResourceType type);

	String getFirstResourceOfType(CommonResourceType type);

	/** The catalog's spelling of the id, or the id itself when it is not in the catalog. */
	String normalizeResourceId(String resourceId);

	/** The catalog's spelling of the id, or null when it is not in the catalog. */
	String normalizeToActualResourceId(String resourceId);

	List<String> getMilestoneDataTypes(String resourceId);

	boolean hasBibleMilestones(String resourceId);

	List<String> getAnyDownloadingResources(DownloadReason reason);

	/**
	 * Marks the resource downloaded (LOCAL) or not downloaded (REMOTE); false if it has no record.
	 */
	boolean trySetDownloadedResource(String resourceId, DownloadReason reason, boolean downloaded);

	/**
	 * Marks a local resource not downloaded and its installed files for deletion; false if it wasn't local.
	 */
	boolean tryUninstallResource(String resourceId);
}
