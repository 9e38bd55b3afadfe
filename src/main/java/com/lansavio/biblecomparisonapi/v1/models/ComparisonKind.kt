package com.lansavio.biblecomparisonapi.v1.models

import com.fasterxml.jackson.annotation.JsonProperty

/** Kind of a comparison; each value names the matching field of [ComparisonDataDto]. */
enum class ComparisonKind(val value: String) {
    @JsonProperty("verseContent")
    VERSECONTENT("verseContent"),
    @JsonProperty("chapterBreak")
    CHAPTERBREAK("chapterBreak"),
    @JsonProperty("interlinearContent")
    INTERLINEARCONTENT("interlinearContent");
}
