package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Output of a single section.
 *
 * @property kind Type discriminator
 */
public data class SectionOutputDto @JsonCreator constructor(
    @param:JsonProperty(value = "kind")
    public val kind: SectionKind,
    @param:JsonProperty(value = "error")
    public val error: SectionErrorDto? = null,
    @param:JsonProperty(value = "authors")
    public val authors: AuthorsSectionOutputDto? = null,
    @param:JsonProperty(value = "bibleBookGuide")
    public val bibleBookGuide: BibleBookGuideSectionOutputDto? = null,
    @param:JsonProperty(value = "bookstore")
    public val bookstore: BookstoreSectionOutputDto? = null,
    @param:JsonProperty(value = "christianHistory")
    public val christianHistory: ChristianHistorySectionOutputDto? = null,
    @param:JsonProperty(value = "counselingLectures")
    public val counselingLectures: CounselingLecturesSectionOutputDto? = null,
    @param:JsonProperty(value = "counselingMonographs")
    public val counselingMonographs: CounselingMonographsSectionOutputDto? = null,
    @param:JsonProperty(value = "counselingTopic")
    public val counselingTopic: CounselingTopicSectionOutputDto? = null,
    @param:JsonProperty(value = "counselingTopics")
    public val counselingTopics: CounselingTopicsSectionOutputDto? = null,
    @param:JsonProperty(value = "culturalConcepts")
    public val culturalConcepts: CulturalConceptsSectionOutputDto? = null,
    @param:JsonProperty(value = "dailyDevotionals")
    public val dailyDevotionals: DailyDevotionalsSectionOutputDto? = null,
    @param:JsonProperty(value = "dictionaries")
    public val dictionaries: DictionariesSectionOutputDto? = null,
    @param:JsonProperty(value = "disambiguation")
    public val disambiguation: DisambiguationSectionOutputDto? = null,
    @param:JsonProperty(value = "events")
    public val events: EventsSectionOutputDto? = null,
    @param:JsonProperty(value = "fromYourLibrary")
    public val fromYourLibrary: FromYourLibrarySectionOutputDto? = null,
    @param:JsonProperty(value = "heading")
    public val heading: HeadingSectionOutputDto? = null,
    @param:JsonProperty(value = "journals")
    public val journals: JournalsSectionOutputDto? = null,
    @param:JsonProperty(value = "keyArticle")
    public val keyArticle: KeyArticleSectionOutputDto? = null,
    @param:JsonProperty(value = "media")
    public val media: MediaSectionOutputDto? = null,
    @param:JsonProperty(value = "onThisDay")
    public val onThisDay: OnThisDaySectionOutputDto? = null,
    @param:JsonProperty(value = "passages")
    public val passages: PassagesSectionOutputDto? = null,
    @param:JsonProperty(value = "personalLetters")
    public val personalLetters: PersonalLettersSectionOutputDto? = null,
    @param:JsonProperty(value = "preachingResources")
    public val preachingResources: PreachingResourcesSectionOutputDto? = null,
    @param:JsonProperty(value = "recommendedReading")
    public val recommendedReading: RecommendedReadingSectionOutputDto? = null,
    @param:JsonProperty(value = "referredToAs")
    public val referredToAs: ReferredToAsSectionOutputDto? = null,
    @param:JsonProperty(value = "saints")
    public val saints: SaintsSectionOutputDto? = null,
    @param:JsonProperty(value = "seeAlso")
    public val seeAlso: SeeAlsoSectionOutputDto? = null,
    @param:JsonProperty(value = "senses")
    public val senses: SensesSectionOutputDto? = null,
    @param:JsonProperty(value = "sermons")
    public val sermons: SermonsSectionOutputDto? = null,
    @param:JsonProperty(value = "systematicTheologies")
    public val systematicTheologies: SystematicTheologiesSectionOutputDto? = null,
    @param:JsonProperty(value = "webResources")
    public val webResources: WebResourcesSectionOutputDto? = null,
    @param:JsonProperty(value = "works")
    public val works: WorksSectionOutputDto? = null
)
