/*
 * Produces lectionary homepage cards for the lectionary resource ids the user has added. It also
 * offers every lectionary in the library catalog as an opt-in candidate. cards passes the sorted
 * added ids to getLectionaryCardModel, which serves the unexpired cache when it was built for
 * exactly those ids. Otherwise it asks the native generator, reaching it through wrappers around
 * the catalog, key-link and resource managers. Fresh valid models are cached until their earliest
 * date, and when generation yields nothing valid the expired cache is reused.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import android.content.Context

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.LectionaryHomepageCard
import com.solvolio.commonlogos.homepage.domain.factory.client.DtoCache
import com.solvolio.digitallibrary.ILibraryCatalog
import com.solvolio.digitallibrary.nativebridge.KeyLinkManagerWrapper
import com.solvolio.digitallibrary.nativebridge.LibraryCatalogWrapper
import com.solvolio.digitallibrary.nativebridge.ResourceManagerWrapper
import com.solvolio.digitallibrary.web.LibraryService
import com.solvolio.utility.DateUtility
import com.solvolio.utility.android.ApplicationUtility

import lansavio.digitallibrarynative.homepage.LectionaryCardGeneratorSettings
import lansavio.digitallibrarynative.homepage.LectionaryCardModel
import lansavio.digitallibrarynative.homepage.Utility

import java.util.Date

/**
 * Create cards related to liturgical calendar.
 */
class LectionaryCardFactory : OptInCardFactory {

    /**
     * Holds the last ids and models under these two keys. getLectionaryCardModel reads it as
     * unexpired or expired and writes it only after generation produces valid models.
     */
    private val dtoCache = DtoCache<LectionaryCacheDto>(
        "com.solvolio.commonlogos.homepage.domain.factory.LectionaryCardFactory",
        "LectionaryCacheDto",
        LectionaryCacheDto::class.java
    )

    override val cardKind = HomepageCardKind.LECTIONARY
    override val cards: List<HomepageCard>
        get() {
            val context = ApplicationUtility.getApplicationContext()
            val libraryCatalog = LogosServices.getLibraryCatalog(context)
            // Ids are sorted so that the list comparison with the cached ids does not depend on
            // the order they were added. For example, added ids b, a match cached a, b.
            val lectionaryModels = getLectionaryCardModel(
                libraryCatalog,
                context,
                CardRepository.getAddedIds(HomepageCardKind.LECTIONARY).sorted()
            )
            // Generated models were already filtered before caching; this repeats the check on
            // whatever the cache hands back.
            return lectionaryModels.filter { isValid(it) }
                .map {
                    LectionaryHomepageCard(
                        lectionaryCardModel = it,
                        libraryCatalog = libraryCatalog,
                    )
                }
        }

    /**
     * Each candidate model is filled with only the lectionary's title and resource id. The list is
     * read from CommonLogosServices, while each card is given the catalog from LogosServices.
     */
    override val allPotentialCards: List<LectionaryHomepageCard>
        get() {
            val libraryCatalog = CommonLogosServices.getLibraryCatalog()
            val lectionaryResourceInfos = libraryCatalog.lectionaryResourceInfos
            return lectionaryResourceInfos.map {
                val lectionaryCardModel = LectionaryCardModel()
                lectionaryCardModel.LectionaryName = it.title
                lectionaryCardModel.ResourceId = it.resourceId
                LectionaryHomepageCard(
                    lectionaryCardModel = lectionaryCardModel,
                    libraryCatalog =
                    LogosServices.getLibraryCatalog(ApplicationUtility.getApplicationContext()),
                )
            }
        }

    /**
     * Returns the cached models if they are unexpired and were generated for the same ids.
     * Otherwise generates them natively, falling back to the expired cache if none are valid.
     */
    private fun getLectionaryCardModel(
        libraryCatalog: ILibraryCatalog,
        context: Context,
        ids: List<String>
    ): List<LectionaryCardModel> {
        // With no added ids, neither the cache nor the native generator is touched, and nothing is
        // saved.
        if (ids.isEmpty()) {
            return emptyList()
        }
        val cacheDto = dtoCache.unexpiredCachedDto
        // Data class list equality needs the same ids in the same order, so adding or removing any
        // lectionary forces regeneration.
        if (cacheDto != null && cacheDto.ids == ids) {
            return cacheDto.models
        }

        val keyLinkManager = LogosServices.getKeyLinkManager(context)
        val openResourceHelper = LogosServices.getOpenResourceHelper()
        val dataTypeManager = LogosServices.getDataTypeManager(context)
        val libraryService = LibraryService()

        val nativeLibraryCatalog = LibraryCatalogWrapper(libraryCatalog)
        val nativeKeyLinkManager = KeyLinkManagerWrapper(keyLinkManager, dataTypeManager)
        val nativeResourceManager = ResourceManagerWrapper(
            openResourceHelper,
            dataTypeManager,
            libraryCatalog,
            libraryService
        )
        val settings = LectionaryCardGeneratorSettings()
        settings.apply {
            // Generation is limited to the added resources, one model per id at most. For example,
            // three added ids give Limit 3.
            Limit = ids.size
            OverrideResourceIds = ids
        }

        // Filtering before saving means the cache only ever stores models that pass isValid.
        val lectionaryCardModels = Utility.generateLectionaryCardModels(
            nativeLibraryCatalog,
            nativeKeyLinkManager,
            nativeResourceManager,
            settings
        ).filter { isValid(it) }
        if (lectionaryCardModels.isNotEmpty()) {
            val lectionaryCacheDto =
                LectionaryCacheDto(
                    ids,
                    lectionaryCardModels
                )
            // The expiration passed to saveToCache is the earliest date among the models, or today
            // when none has a date.
            val expiration = lectionaryCardModels.getFirstDate()
            dtoCache.saveToCache(lectionaryCacheDto, expiration)

            return lectionaryCardModels
        }

        // This is the fallback when generation gives no valid models: the expired cache's models
        // are returned without comparing its ids with the requested ones.
        val expiredDto = dtoCache.expiredCachedDto
        if (expiredDto != null) {
            return expiredDto.models
        }
        return emptyList()
    }

    /**
     * Returns the earliest date in the list.
     * eg for ["2022-05-01", "2022-04-07", "2022-04-20"]
     * will return 2022-04-07
     * If no model has a date, return today's date.
     */
    private fun List<LectionaryCardModel>.getFirstDate(): Date {
        // Models with a null Date are dropped, and an empty result makes minOrNull return null,
        // which leads to today.
        return mapNotNull {
            it.Date
        }.minOrNull() ?: DateUtility.getToday()
    }

    /**
     * A model is rejected when it is null or when its resource id, lectionary name or app command
     * url is null, empty or only whitespace. A ResourceId of " " is rejected, for example.
     */
    fun isValid(
        lectionaryCardModel: LectionaryCardModel?
    ): Boolean {
        if (lectionaryCardModel == null) {
            return false
        }

        val isValidResourceId = !lectionaryCardModel.ResourceId.isNullOrBlank()
        val isValidLectionaryName = !lectionaryCardModel.LectionaryName.isNullOrBlank()
        val isValidAppCommandUrlString = !lectionaryCardModel.AppCommandUrlString.isNullOrBlank()

        return isValidResourceId && isValidLectionaryName && isValidAppCommandUrlString
    }
}
