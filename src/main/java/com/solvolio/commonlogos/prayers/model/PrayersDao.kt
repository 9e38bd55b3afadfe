/*
 * Wraps the prayers web service for the prayers screens. Each suspend method builds a Retrofit
 * service from the server base URL in the current settings and sends one request. Returned
 * transfer objects become PrayerList and Prayer models through PrayerMapper. The two delete
 * methods pass their response to check, which raises an HttpException on a failed status; the
 * other methods return or drop whatever the service gives. No state is kept between calls, so the
 * methods need no order.
 */
package com.solvolio.commonlogos.prayers.model

import com.lansavio.prayersapi.models.PrayerDto
import com.lansavio.prayersapi.models.PrayerFrequencyDto
import com.lansavio.prayersapi.models.PrayerListDto
import com.lansavio.prayersapi.models.PrayerStatus
import com.solvolio.architecture.RetrofitHelper
import com.solvolio.commonlogos.LogosServices
import com.solvolio.utility.android.ApplicationUtility
import java.net.URL

/**
 * The user's prayer lists and prayers, kept by the prayers web service. The service works out which prayers are
 * due today from their schedules.
 */
class PrayersDao {
    private val mapper = PrayerMapper()

    /**
     * The getter runs on every access, so each request rebuilds Retrofit from the current base URL
     * and a changed server setting applies to the next call. trimEnd and the added path give a
     * base ending in exactly one "/prayers/" whether the setting ends in a slash or not, and
     * Retrofit resolves relative paths only under a base that ends in a slash.
     */
    private val services: PrayersApiServices
        get() {
            val base = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext()).getServerBaseUrl()
            return RetrofitHelper().createRetrofit(URL(base.trimEnd('/') + "/prayers/")).create(PrayersApiServices::class.java)
        }

    suspend fun getPrayerLists(): List<PrayerList> = services.getPrayerLists().map { mapper.prayerListFromDto(it) }

    suspend fun getPrayerList(prayerListId: String): PrayerList = mapper.prayerListFromDto(services.getPrayerList(prayerListId))

    suspend fun addPrayerList(title: String): PrayerListDto? = services.addPrayerList(PrayerListDto(title = title))

    suspend fun updatePrayerListTitle(prayerListId: String, title: String) {
        services.updatePrayerList(prayerListId, PrayerListDto(id = prayerListId, title = title))
    }

    suspend fun deletePrayerList(prayerListId: String) {
        services.deletePrayerList(prayerListId).check()
    }

    /**
     * The service has no single-prayer read here, so the whole list is fetched and searched. Its
     * group id and title go into the Prayer. A list with null prayers, or without this id, raises
     * IllegalArgumentException.
     */
    suspend fun getPrayer(prayerId: String, prayerListId: String): Prayer {
        val list = services.getPrayerList(prayerListId)
        val dto = list.prayers?.firstOrNull { it.id == prayerId }
            ?: throw IllegalArgumentException("No prayer $prayerId in list $prayerListId")
        return mapper.prayerFromDto(dto, prayerListId, list.groupId, list.title)
    }

    /**
     * Every new prayer is sent with status SCHEDULED, and isScheduled is sent as repeats.
     */
    suspend fun addPrayer(prayerListId: String, title: String, notes: String, isScheduled: Boolean, frequency: PrayerFrequencyDto) {
        services.addPrayer(prayerListId, PrayerDto(title = title, notes = notes, repeats = isScheduled,
            status = PrayerStatus.SCHEDULED, frequency = frequency))
    }

    /**
     * No status is passed here, so answering a prayer goes through answerPrayer instead.
     */
    suspend fun updatePrayer(prayerId: String, prayerListId: String, title: String, notes: String, answer: String,
                             isScheduled: Boolean, frequency: PrayerFrequencyDto) {
        services.updatePrayer(prayerListId, prayerId, PrayerDto(id = prayerId, title = title, notes = notes, answer = answer,
            repeats = isScheduled, frequency = frequency))
    }

    /**
     * Marks the prayer answered, keeping its other fields.
     */
    suspend fun answerPrayer(prayerId: String, prayerListId: String) {
        // repeats is switched off together with the ANSWERED status.
        services.updatePrayer(prayerListId, prayerId, PrayerDto(id = prayerId, repeats = false, status = PrayerStatus.ANSWERED))
    }

    /**
     * Records that the prayer was prayed today.
     */
    suspend fun prayPrayer(prayerId: String, prayerListId: String) {
        services.prayPrayer(prayerListId, prayerId)
    }

    suspend fun deletePrayer(prayerId: String, prayerListId: String) {
        services.deletePrayer(prayerListId, prayerId).check()
    }

    /**
     * isSuccessful means a 2xx status. Any other status raises retrofit2.HttpException, which
     * carries the response for the caller's error handling.
     */
    private fun retrofit2.Response<Unit>.check() {
        if (!isSuccessful)
            throw retrofit2.HttpException(this)
    }
}
