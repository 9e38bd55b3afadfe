package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonProperty

/** Preconfigured report template; All returns every section choice, the guide templates their guide's sections. */
enum class ReportTemplate(val value: String) {
    @JsonProperty("All")
    ALL("All"),
    @JsonProperty("Factbook")
    FACTBOOK("Factbook"),
    @JsonProperty("PassageGuide")
    PASSAGE_GUIDE("PassageGuide"),
    @JsonProperty("ExegeticalGuide")
    EXEGETICAL_GUIDE("ExegeticalGuide"),
    @JsonProperty("BibleWordStudy")
    BIBLE_WORD_STUDY("BibleWordStudy"),
    @JsonProperty("TopicGuide")
    TOPIC_GUIDE("TopicGuide");
}
