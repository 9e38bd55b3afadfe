package com.solvolio.commonlogos.audio;

import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.digitallibrary.MediaMetadata;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ThreadUtility;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Contains the index offset range, an article id, and metadata of a single audio file
 * for a ReadAlongAudioResource.
 */
public final class ReadAlongTrackRange {
	public final long start;
	public final long end;
	public final String articleId;
	private MediaMetadata m_mediaMetadata;
	private List<AudioMark> m_audioMarks;

    private boolean m_prepared;

    /**
     * Start and end are inclusive indexed offsets into the read-along text. Metadata and audio
     * marks stay unloaded until prepare succeeds.
     */
    public ReadAlongTrackRange(long start, long end, String articleId) {
        this.start = start;
        this.end = end;
        this.articleId = articleId;
    }

    /**
     * Background thread only. Once it succeeds, later calls return true at once, while a failed
     * attempt loads again on the next call.
     */
    public boolean prepare(Resource audioResource) {
        ThreadUtility.verifyThreadIsInBackground();

        if (m_prepared) {
            return true;
        }

        try (CloseableLock ignored = SinaiLock.INSTANCE.lock(audioResource.getResourceId())) {
            m_mediaMetadata = audioResource.loadMediaMetadataForArticleId(articleId, WorkState.NONE);
            if (m_mediaMetadata == null) {
                return false;
            }

            // Milestone loading may fail without effect, but word marks are required for the track
            // to count as prepared.
            m_prepared = loadAllAudioMarks(audioResource, m_mediaMetadata);
            return m_prepared;
        }
    }

    public MediaMetadata getMediaMetadata() {
	    // Throws IllegalStateException until prepare has succeeded.
	    Preconditions.checkState(m_prepared);
	    return m_mediaMetadata;
    }

	public List<AudioMark> getAudioMarks() {
         Preconditions.checkState(m_prepared);
	     return m_audioMarks;
    }

	/** Finds the millisecond position for the supplied offset, or Integer.MAX_VALUE if not found. */
	public int mapIndexedOffsetToTime(int offset) {
        Preconditions.checkState(m_prepared);

        // Returns the time of the first mark whose offset is at or after the requested one, else
        // the last mark's time. With marks (10, 500 ms) and (20, 900 ms), offset 5 gives 500, and
        // 15 or 25 give 900.
        int time = Integer.MIN_VALUE;

         // The list is sorted by offset, which are indexed locations in the associated text articles.
		for (AudioMark audioMark : m_audioMarks) {
			int markOffset = audioMark.offset;
			time = audioMark.time;
			if (markOffset >= offset) {
				break;
			}
		}

		// The sentinel survives only when the mark list is empty.
		if (time == Integer.MIN_VALUE) {
            return Integer.MAX_VALUE;
        }

		return time;
	}

    private boolean loadAllAudioMarks(Resource audioResource, MediaMetadata mediaMetadata) {
        // Audio marks contain the offset which corresponds to the readalong text, and the time that
        // the audio is at when the narrator is reading the text. Keyed by time to help process duplicates.
        Map<Integer, AudioMark> timeToMarkMap = Maps.newHashMap();

        // Must load milestones first so that ranking milestones higher (and in-turn lower priority for words).
        loadAudioMarks(timeToMarkMap, AudioMark.AudioMarkType.MILESTONE, audioResource, mediaMetadata);
        if (!loadAudioMarks(timeToMarkMap, AudioMark.AudioMarkType.WORD, audioResource, mediaMetadata)) {
            return false;
        }

        m_audioMarks = Lists.newArrayList();
        m_audioMarks.addAll(timeToMarkMap.values());
        // Sorted by offset only, so marks that share an offset keep the iteration order of the
        // HashMap values.
        Collections.sort(m_audioMarks, new Comparator<AudioMark>() {
            @Override
            public int compare(AudioMark o1, AudioMark o2) {
                return ComparisonChain.start()
                        .compare(o1.offset, o2.offset)
                        .result();
            }
        });

        return true;
    }

    private boolean loadAudioMarks(Map<Integer, AudioMark> timeToMarkMap, AudioMark.AudioMarkType audioMarkType,
            Resource audioResource, MediaMetadata mediaMetadata) {
        ThreadUtility.verifyThreadIsInBackground();

        String audioMarkFileName = mediaMetadata.getMediaAttribute(getMediaAttributeKey(audioMarkType));
        // A missing attribute or an empty mark file reports failure for this mark type.
        if (StringUtility.isNullOrEmpty(audioMarkFileName)) {
            return false;
        }

        String audioMarksStr = audioResource.mediaForLocalBaggage(audioMarkFileName, WorkState.NONE);
        if (StringUtility.isNullOrEmpty(audioMarksStr)) {
            return false;
        }

        if (audioMarksStr.startsWith("\uFEFF")) {
            audioMarksStr = audioMarksStr.substring(1);
        }

        // Fields are split on a single space or tab, and lines on CRLF. Only lines with exactly
        // two fields are used, and non-numeric values throw NumberFormatException.
        Pattern tab = Pattern.compile("[ \\t]", 0);
        String[] lines = audioMarksStr.split("\\r\\n");
        for (String line: lines) {
            String[] parts = tab.split(line, 0);
            if (parts.length != 2) {
                continue;
            }

            int offset = Integer.parseInt(parts[0]);
            int time = Integer.parseInt(parts[1]);

            // Treat marks within a few milliseconds of an existing mark as duplicates.
            boolean isLocalDuplicate = false;
            final int duplicateMillisecondRange = 2;
            // Checks a window of plus or minus 2 ms. A mark at 1002 ms merges into an existing
            // mark at 1000 ms: the existing mark keeps its offset and gains this type, and the
            // newer offset is dropped. Marks of the same type merge the same way.
            for (int dupeCheckTime = time - duplicateMillisecondRange; dupeCheckTime <= time + duplicateMillisecondRange; dupeCheckTime++) {
                if (timeToMarkMap.containsKey(dupeCheckTime)) {
                    isLocalDuplicate = true;
                    // Give priority to the first audio mark type in the map.
                    // This gives milestones higher priority vs. words.
                    AudioMark foundAudioMark = timeToMarkMap.get(dupeCheckTime);
                    foundAudioMark.markTypes.add(audioMarkType);
                    break;
                }
            }
            if (!isLocalDuplicate) {
                timeToMarkMap.put(time, new AudioMark(offset, time, audioMarkType));
            }
        }

        return true;
    }

    private String getMediaAttributeKey(AudioMark.AudioMarkType audioMarkType) {
        switch (audioMarkType) {
            case WORD:
                return "time-code-word-positions";
            case MILESTONE:
                return "time-code-milestone-positions";
            default:
                // Unreachable for WORD and MILESTONE.
                throw new IllegalArgumentException("Unknown AudioMarkType");
        }
    }
}
