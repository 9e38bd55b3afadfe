package com.solvolio.commonlogos.audio;

import android.util.Log;

import androidx.annotation.Nullable;

import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.MediaMetadata;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceBaggageManager;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceUrlUtility;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.MediaUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ThreadUtility;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Information about the audio tracks for a read along resource.
 */
public final class ReadAlongAudioResource {
    private Resource m_audioResource;
	private String m_title;
	private List<ReadAlongTrackRange> m_trackRanges;

	/**
	 * Creates the object which contains audio information for a read along resource,
	 * or returns null if those audio files cannot be loaded.
	 */
	@Nullable
	public static ReadAlongAudioResource create(String audioResourceId) {
		// Must run off the main thread because init opens the resource and reads baggage text.
		// Returns null if any step of init fails.
		ThreadUtility.verifyThreadIsInBackground();

		ReadAlongAudioResource result = new ReadAlongAudioResource();
		boolean isInitialized = result.init(audioResourceId);
		if (!isInitialized) {
		    return null;
        }
		return result;
	}

	public String getAudioResourceId() {
	    return m_audioResource.getResourceId();
    }

	public int getAudioFileCount() {
		return m_trackRanges.size();
	}

	/**
	 * Returns true when at least one audio track contains the provided index.
	 */
	public boolean isAudioAvailable(int indexedOffset) {
		for (ReadAlongTrackRange trackRange : m_trackRanges) {
			// Both range bounds are inclusive, so an offset equal to start or end counts as
			// covered.
			if (trackRange.start <= indexedOffset && indexedOffset <= trackRange.end) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the TrackInfo that can be used to play the audio file containing the indexedOffset.
	 * Returns the starting track when the indexedOffset is not found and forcePlay is true.
     * Otherwise, returns null.
	 */
	@Nullable
	public TrackInfo getTrackInfo(int indexedOffset, boolean forcePlay) {
		TrackInfo trackInfo = null;
		for (ReadAlongTrackRange trackRange : m_trackRanges) {
			if (trackRange.start <= indexedOffset && indexedOffset <= trackRange.end) {
                // If ranges overlap, the first range in file order wins.
                trackInfo = getTrackInfo(trackRange, indexedOffset);
                break;
 			}
		}

		// An offset outside every range still plays when forcePlay is set, starting at the
		// beginning of track 0. An empty range list returns null even when play is forced.
		if (trackInfo == null && forcePlay && !m_trackRanges.isEmpty()) {
            // If still null, play from beginning of the first track.
            trackInfo = getTrackInfoAtIndex(0);
        }

		return trackInfo;
	}

    @Nullable
    public TrackInfo getTrackInfoAtIndex(int trackIndex) {
        // An offset of -1 means start at 0 ms. An index outside the list throws
        // IndexOutOfBoundsException.
        return getTrackInfo(m_trackRanges.get(trackIndex), -1);
    }

    /**
     * Moves to the next milestone of the currently playing track, or the next track.
     * This method is not optimized to be fast and should be called in a worker thread.
     */
    @Nullable
    public TrackInfo seekForwardTrack(int currentTrackIndex, int currentTime) {
        // A negative current time yields null instead of a seek.
        if (currentTime < 0) {
            return null;
        }

        ReadAlongTrackRange track = m_trackRanges.get(currentTrackIndex);
        if (!track.prepare(m_audioResource)) {
            return null;
        }

        // Only marks tagged MILESTONE take part. Word marks merged into a milestone keep that
        // milestone in the list.
        List<AudioMark> audioMarks = getMilestoneMarks(track.getAudioMarks());
        // A track without milestones skips to the start of the next track, and returns null on the
        // last track.
        if (audioMarks.isEmpty()) {
            int nextIndex = currentTrackIndex + 1;
            if (nextIndex < m_trackRanges.size()) {
                return getTrackInfoAtIndex(nextIndex);
            } else {
                return null;
            }
        }

        // A null mark means currentTime is at or before the first milestone, so the seek lands on
        // that first milestone.
        AudioMark currentAudioMark = getCurrentMilestoneMark(audioMarks, currentTime);
        if (currentAudioMark == null) {
            // Seek to the start of the first milestone of the current track.
            return getTrackInfo(track, audioMarks.get(0).offset);
        } else {
            int index = audioMarks.indexOf(currentAudioMark);
            if (index == audioMarks.size() - 1) {
                // We're at the last milestone, seek to the next audio track.
                int nextIndex = currentTrackIndex + 1;
                if (nextIndex < m_trackRanges.size()) {
                    return getTrackInfoAtIndex(nextIndex);
                } else {
                    return null;
                }
            } else {
                // Seek to the start of the next milestone.
                return getTrackInfo(track, audioMarks.get(index + 1).offset);
            }
        }
    }

    /**
     * This method is not optimized to be fast and should be called in a worker thread.
     */
    @Nullable
    public TrackInfo seekBackTrack(int currentTrackIndex, int currentTime) {
        if (currentTime < 0) {
            return null;
        }

        ReadAlongTrackRange track = m_trackRanges.get(currentTrackIndex);
        if (!track.prepare(m_audioResource)) {
            return null;
        }

        List<AudioMark> audioMarks = getMilestoneMarks(track.getAudioMarks());
        if (audioMarks.isEmpty()) {
            if (currentTrackIndex != 0) {
                return getTrackInfoAtIndex(currentTrackIndex - 1);
            } else {
                return null;
            }
        }

        // With no milestone before currentTime the mark is null, so indexOf returns -1. That case
        // is handled like being in the first milestone.
        AudioMark currentAudioMark = getCurrentMilestoneMark(audioMarks, currentTime);
        int index = audioMarks.indexOf(currentAudioMark);
        // From inside milestone k this goes to the start of milestone k-1, not back to the start
        // of k.
        if (index > 0) {
            // Seek to the start of the previous milestone in the current track.
            return getTrackInfo(track, audioMarks.get(index - 1).offset);
        } else if (currentTrackIndex != 0) {
            // We're in the first milestone, seek to the previous audio track.
            return getTrackInfoAtLastMilestoneMark(currentTrackIndex - 1);
        } else {
            return null;
        }
    }

    /**
     * Prepares the requested track for playback and, if it has milestone marks, returns the TrackInfo
     * for the last such mark.  If the track has no milestone marks, the TrackInfo for the start of the track is returned.
     * This method is not optimized to be fast and should be called in a worker thread.
     */
    @Nullable
    private TrackInfo getTrackInfoAtLastMilestoneMark(int trackIndex) {
        ReadAlongTrackRange track = m_trackRanges.get(trackIndex);
        if (!track.prepare(m_audioResource)) {
            return null;
        }

        List<AudioMark> audioMarks = getMilestoneMarks(track.getAudioMarks());
        if (audioMarks.isEmpty()) {
            // An offset of -1 starts at the beginning of the track.
            return getTrackInfo(track, -1);
        } else {
            return getTrackInfo(track, audioMarks.get(audioMarks.size() - 1).offset);
        }
    }

    @Override
    public boolean equals(Object object) {
	    if (!(object instanceof ReadAlongAudioResource)) {
	        return false;
        }

	    ReadAlongAudioResource other = (ReadAlongAudioResource) object;
	    // Equality and hashCode use only the audio resource id, so title and track ranges are
	    // ignored. Instances from create always have m_audioResource set.
	    return this.m_audioResource.getResourceId().equals(other.m_audioResource.getResourceId());
    }

    @Override
    public int hashCode() {
	    return HashCodeUtility.getHashCode(m_audioResource.getResourceId());
    }

    private ReadAlongAudioResource() {
    }

    private boolean init(String audioResourceId) {
        // Each failure below is logged and makes create return null.
        m_audioResource = LogosServices.getOpenResourceHelper().openResource(audioResourceId);
        if (m_audioResource == null) {
            Log.w("ReadAlongAudioResource", "Audio resource could not be opened " + audioResourceId);
            return false;
        }

        // Get the title of the audio resource.
        IResourceInfo audioResourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(
            audioResourceId, new ResourceFieldSet(ResourceField.TITLE, ResourceField.CUSTOM_TITLE));
        if (audioResourceInfo == null) {
            Log.w("ReadAlongAudioResource", "Could not load audio ResourceInfo for " + audioResourceId);
            return false;
        }
        m_title = IResourceInfoUtility.getBestTitle(audioResourceInfo);

        m_trackRanges = loadTrackRangeList();
        // Null only when the ArticlePositionTimes.txt baggage is missing. A file without valid
        // lines gives an empty list.
        if (m_trackRanges == null) {
            Log.w("ReadAlongAudioResource", "Could not load track range map for " + audioResourceId);
            return false;
        }

        return true;
    }

    private List<AudioMark> getMilestoneMarks(List<AudioMark> audioMarks) {
        List<AudioMark> milestoneMarks = Lists.newArrayList();
        for (AudioMark audioMark : audioMarks) {
            if (audioMark.markTypes.contains(AudioMark.AudioMarkType.MILESTONE)) {
                milestoneMarks.add(audioMark);
            }
        }
        return milestoneMarks;
    }

    private AudioMark getCurrentMilestoneMark(List<AudioMark> audioMarks, int currentTime) {
        // Scans backward for the last milestone strictly before currentTime. With marks at 1000
        // and 5000 ms, a time of 5000 returns the 1000 mark and a time of 1000 returns null.
        for (int i = audioMarks.size() - 1 ; i >= 0 ; i--) {
            AudioMark audioMark = audioMarks.get(i);
            if (audioMark.time < currentTime) {
                return audioMark;
            }
        }
        return null;
    }

	@Nullable
	private List<ReadAlongTrackRange> loadTrackRangeList() {
		String articlePositionTimesStr;
		// Reads under the per-resource SinaiLock that ReadAlongTrackRange.prepare also takes. The
		// lock is released before parsing starts.
		try (CloseableLock ignored = SinaiLock.INSTANCE.lock(getAudioResourceId())) {
            articlePositionTimesStr = m_audioResource.mediaForLocalBaggage("ArticlePositionTimes.txt", WorkState.NONE);
		}
        if (articlePositionTimesStr == null) {
			return null;
		}

		Pattern tab = Pattern.compile("\\t", 0);
		// Only CRLF separates lines. A file with bare LF endings reads as one line and yields no
		// ranges.
		String[] lines = articlePositionTimesStr.split("\\r\\n");

		// Strip a byte-order mark at the start of the text file, which would break parsing of the first line.
		if (lines.length != 0) {
			String firstLine = lines[0];
			if (firstLine.length() != 0 && firstLine.startsWith("\uFEFF")) {
				Log.d("ReadAlongAudioResource",
						"Stripping byte order mark \\uFEFF from start of ArticlePositionTimes.txt in resource " + m_audioResource.getResourceId());
				firstLine = firstLine.substring(1);
				lines[0] = firstLine;
			}
		}

		List<ReadAlongTrackRange> result = Lists.newArrayListWithCapacity(lines.length);
		for (String line: lines) {
			String[] parts = tab.split(line, 0);
			// Each line needs exactly three tab-separated fields: start offset, end offset and
			// article id. Other lines are skipped, and a non-numeric offset throws
			// NumberFormatException out of create.
			if (parts.length == 3) {
				result.add(new ReadAlongTrackRange(
						Long.parseLong(parts[0]),
						Long.parseLong(parts[1]),
						parts[2]));
			}
		}

		return result;
	}

	// Returns null when the track cannot be prepared or the start offset is not found.
	@Nullable
	private TrackInfo getTrackInfo(ReadAlongTrackRange trackRange, int startIndexedOffset) {
		if (!trackRange.prepare(m_audioResource)) {
			return null;
		}

		MediaMetadata mediaMetadata = trackRange.getMediaMetadata();
		int startMilliseconds;
		if (startIndexedOffset == -1) {
			// Start at the beginning.
			startMilliseconds = 0;
		} else {
			startMilliseconds = trackRange.mapIndexedOffsetToTime(startIndexedOffset);
			// Integer.MAX_VALUE from the mapping means the track has no marks to map to.
			if (startMilliseconds == Integer.MAX_VALUE) {
				return null;
			}
		}

		String resourceSourceUrl = mediaMetadata.getName();
		ResourceBaggageManager baggageManager = ResourceBaggageManager.getInstance();
		File resourceLocalFile = null;
		String localFilePath = baggageManager.getLocalFilePath(mediaMetadata);
		if (!StringUtility.isNullOrEmpty(localFilePath)) {
			resourceLocalFile = new File(localFilePath);
		}
		// A downloaded local copy is preferred when it exists on disk, otherwise the metadata name
		// is used as the stream source.
		String dataSource = (resourceLocalFile != null && resourceLocalFile.exists()) ? resourceLocalFile.getPath() : resourceSourceUrl;

		// At the end of the audio, specify startMilliseconds as 0 so the service starts from the beginning.
		if (MediaUtility.isMillisecondsAtEndOfMedia(mediaMetadata, startMilliseconds)) {
			startMilliseconds = 0;
		}

		// Duration comes from the metadata length in seconds converted to milliseconds and
		// narrowed to int.
		return new TrackInfo(
				m_trackRanges.indexOf(trackRange),
				StringUtility.emptyIfNull(mediaMetadata.getPrimaryTitle()),
				trackRange.articleId,
				m_title,
				dataSource,
				ResourceUrlUtility.INSTANCE.getCoverImageUrl(m_audioResource.getResourceId()),
				startMilliseconds,
				(int) TimeUtility.secondsToMilliseconds(mediaMetadata.getVideoLength()),
				trackRange.getAudioMarks(),
				m_audioResource.getResourceId()
		);
	}
}
