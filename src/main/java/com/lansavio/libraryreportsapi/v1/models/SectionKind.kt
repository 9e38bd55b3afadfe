/*
 * Lists the section kinds of a library report and ties each constant to its wire name. The
 * @JsonProperty on a constant decides what Jackson writes and reads. The value field holds the
 * same string for use in code, so the two must stay identical or JSON and value will disagree.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Kind of a report section. Each value is the name of the field of [SectionOutputDto] that holds
 * the section's output.
 */
enum class SectionKind(val value: String) {
    /**
     * A string from the service that matches no constant cannot be read: by default Jackson fails
     * on an unknown enum name unless it is configured otherwise.
     */
    @JsonProperty("authors")
    AUTHORS("authors"),
    @JsonProperty("bibleBookGuide")
    BIBLEBOOKGUIDE("bibleBookGuide"),
    @JsonProperty("bookstore")
    BOOKSTORE("bookstore"),
    @JsonProperty("christianHistory")
    CHRISTIANHISTORY("christianHistory"),
    @JsonProperty("counselingLectures")
    COUNSELINGLECTURES("counselingLectures"),
    @JsonProperty("counselingMonographs")
    COUNSELINGMONOGRAPHS("counselingMonographs"),
    /**
     * The singular counselingTopic and the plural counselingTopics are separate kinds with
     * separate wire names.
     */
    @JsonProperty("counselingTopic")
    COUNSELINGTOPIC("counselingTopic"),
    @JsonProperty("counselingTopics")
    COUNSELINGTOPICS("counselingTopics"),
    @JsonProperty("culturalConcepts")
    CULTURALCONCEPTS("culturalConcepts"),
    @JsonProperty("dailyDevotionals")
    DAILYDEVOTIONALS("dailyDevotionals"),
    @JsonProperty("dictionaries")
    DICTIONARIES("dictionaries"),
    @JsonProperty("disambiguation")
    DISAMBIGUATION("disambiguation"),
    @JsonProperty("events")
    EVENTS("events"),
    @JsonProperty("fromYourLibrary")
    FROMYOURLIBRARY("fromYourLibrary"),
    /**
     * SectionInputDto has no field for heading, journals, keyArticle, media, seeAlso,
     * counselingTopic or counselingTopics. A SectionInputDto of one of these kinds therefore
     * carries only its kind.
     */
    @JsonProperty("heading")
    HEADING("heading"),
    @JsonProperty("journals")
    JOURNALS("journals"),
    @JsonProperty("keyArticle")
    KEYARTICLE("keyArticle"),
    @JsonProperty("media")
    MEDIA("media"),
    @JsonProperty("onThisDay")
    ONTHISDAY("onThisDay"),
    @JsonProperty("passages")
    PASSAGES("passages"),
    @JsonProperty("personalLetters")
    PERSONALLETTERS("personalLetters"),
    @JsonProperty("preachingResources")
    PREACHINGRESOURCES("preachingResources"),
    @JsonProperty("recommendedReading")
    RECOMMENDEDREADING("recommendedReading"),
    @JsonProperty("referredToAs")
    REFERREDTOAS("referredToAs"),
    @JsonProperty("saints")
    SAINTS("saints"),
    @JsonProperty("seeAlso")
    SEEALSO("seeAlso"),
    @JsonProperty("senses")
    SENSES("senses"),
    @JsonProperty("sermons")
    SERMONS("sermons"),
    @JsonProperty("systematicTheologies")
    SYSTEMATICTHEOLOGIES("systematicTheologies"),
    @JsonProperty("webResources")
    WEBRESOURCES("webResources"),
    @JsonProperty("works")
    WORKS("works");
}
