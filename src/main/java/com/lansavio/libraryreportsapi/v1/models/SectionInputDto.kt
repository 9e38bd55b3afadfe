package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Input of a single requested section.
 *
 * @property kind Type discriminator
 */
public data class SectionInputDto @JsonCreator constructor(
    @param:JsonProperty(value = "kind")
    public val kind: SectionKind,
    @param:JsonProperty(value = "authors")
    public val authors: AuthorsSectionInputDto? = null,
    @param:JsonProperty(value = "bibleBookGuide")
    public val bibleBookGuide: BibleBookGuideSectionInputDto? = null,
    @param:JsonProperty(value = "bookstore")
    public val bookstore: BookstoreSectionInputDto? = null,
    @param:JsonProperty(value = "christianHistory")
    public val christianHistory: ChristianHistorySectionInputDto? = null,
    @param:JsonProperty(value = "counselingLectures")
    public val counselingLectures: CounselingLecturesSectionInputDto? = null,
    @param:JsonProperty(value = "counselingMonographs")
    public val counselingMonographs: CounselingMonographsSectionInputDto? = null,
    @param:JsonProperty(value = "culturalConcepts")
    public val culturalConcepts: CulturalConceptsSectionInputDto? = null,
    @param:JsonProperty(value = "dailyDevotionals")
    public val dailyDevotionals: DailyDevotionalsSectionInputDto? = null,
    @param:JsonProperty(value = "dictionaries")
    public val dictionaries: DictionariesSectionInputDto? = null,
    @param:JsonProperty(value = "disambiguation")
    public val disambiguation: DisambiguationSectionInputDto? = null,
    @param:JsonProperty(value = "events")
    public val events: EventsSectionInputDto? = null,
    @param:JsonProperty(value = "fromYourLibrary")
    public val fromYourLibrary: FromYourLibrarySectionInputDto? = null,
    @param:JsonProperty(value = "onThisDay")
    public val onThisDay: OnThisDaySectionInputDto? = null,
    @param:JsonProperty(value = "passages")
    public val passages: PassagesSectionInputDto? = null,
    @param:JsonProperty(value = "personalLetters")
    public val personalLetters: PersonalLettersSectionInputDto? = null,
    @param:JsonProperty(value = "preachingResources")
    public val preachingResources: PreachingResourcesSectionInputDto? = null,
    @param:JsonProperty(value = "recommendedReading")
    public val recommendedReading: RecommendedReadingSectionInputDto? = null,
    @param:JsonProperty(value = "referredToAs")
    public val referredToAs: ReferredToAsSectionInputDto? = null,
    @param:JsonProperty(value = "saints")
    public val saints: SaintsSectionInputDto? = null,
    @param:JsonProperty(value = "senses")
    public val senses: SensesSectionInputDto? = null,
    @param:JsonProperty(value = "sermons")
    public val sermons: SermonsSectionInputDto? = null,
    @param:JsonProperty(value = "systematicTheologies")
    public val systematicTheologies: SystematicTheologiesSectionInputDto? = null,
    @param:JsonProperty(value = "webResources")
    public val webResources: WebResourcesSectionInputDto? = null,
    @param:JsonProperty(value = "works")
    public val works: WorksSectionInputDto? = null
)
