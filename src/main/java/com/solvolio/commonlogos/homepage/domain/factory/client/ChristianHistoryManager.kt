/*
 * Fetches today's Christian history section from the library reports service and keeps it in a
 * SharedPreferences-backed DtoCache. requestAndSaveDtoToCache builds a generate request keyed by
 * month and day, picks the application family from the product configuration, and caches the
 * matching section. christianHistorySectionOutputDto only reads that cache, so it stays null until
 * a fetch has succeeded or while the cached copy is expired and the device is online.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.ApplicationFamily
import com.lansavio.libraryreportsapi.v1.models.ChristianHistorySectionOutputDto
import com.lansavio.libraryreportsapi.v1.models.GenerateRequestDto
import com.lansavio.libraryreportsapi.v1.models.GenerateResponseDto
import com.lansavio.libraryreportsapi.v1.models.ReportKeyDto
import com.lansavio.libraryreportsapi.v1.models.SectionInputDto
import com.lansavio.libraryreportsapi.v1.models.SectionKind
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.ProductConfiguration
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.DateUtility
import com.solvolio.utility.android.ApplicationUtility

import java.util.Calendar
import java.util.Locale

import retrofit2.Response

object ChristianHistoryManager {
    private val libraryReportsClient = HttpClientLibraryReports()
    private val dtoCache = DtoCache(
        "ChristianHistoryManager",
        "ChristianHistorySectionOutput",
        ChristianHistorySectionOutputDto::class.java,
    )

    /**
     * Builds a key such as "dayofyear.3.5" for March 5: Calendar.MONTH is zero-based (2 for
     * March), hence the +1, while DAY_OF_MONTH starts at 1.
     */
    val dayOfYearReference: String
        get() {
            val today = DateUtility.getToday(Locale.getDefault())
            return "dayofyear." + (today[Calendar.MONTH] + 1) + "." + today[Calendar.DAY_OF_MONTH]
        }

    val christianHistorySectionOutputDto: ChristianHistorySectionOutputDto?
        get() = dtoCache.unexpiredCachedDto

    suspend fun requestAndSaveDtoToCache() {
        // The cache state is read but does not decide whether the request is made.
        dtoCache.isExpiredOrEmpty
        // Offline calls return early without a request, leaving any cached copy in place.
        if (!ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
            return
        }
        val refKey = ReportKeyDto(dayOfYearReference)
        val locale = Locale.getDefault().toLanguageTag()
        val productConfiguration: ProductConfiguration = CommonLogosServices.getProductConfiguration()
        // Only the exact, case-sensitive name "Verbum" selects VERBUM; every other product name
        // gets LOGOS.
        val applicationFamily = if ("Verbum" == productConfiguration.productName) ApplicationFamily.VERBUM else ApplicationFamily.LOGOS
        val sectionKind = SectionKind.CHRISTIANHISTORY
        val sectionDtos = listOf(SectionInputDto(sectionKind))
        val requestDto = GenerateRequestDto(refKey, locale, applicationFamily, sectionDtos)
        // Retrofit gives a null body for unsuccessful responses, so those fall through to the null
        // case below.
        val resultResponse: Response<GenerateResponseDto>? = libraryReportsClient.generate(requestDto)
        // A null response or body, or sections without a CHRISTIANHISTORY entry, yield null.
        val christianHistorySectionOutputDto = resultResponse?.body()?.sections
            ?.firstOrNull { sec -> sec.kind == SectionKind.CHRISTIANHISTORY }
            ?.christianHistory
        // Nothing is saved when the section is missing, so an earlier cached copy survives a
        // failed fetch.
        if (christianHistorySectionOutputDto != null) {
            dtoCache.saveToCache(christianHistorySectionOutputDto, DateUtility.getToday())
        }
    }
}
