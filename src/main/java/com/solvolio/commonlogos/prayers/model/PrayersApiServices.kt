/*
 * Retrofit interface for the prayer service. Lists are addressed by listId in the path, and
 * prayers by listId and prayerId. Bodies are sent and received as the service's DTOs, and each
 * call suspends until the response arrives.
 */
package com.solvolio.commonlogos.prayers.model

import com.lansavio.prayersapi.models.PrayerDto
import com.lansavio.prayersapi.models.PrayerListDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The prayers web service, relative to "<server>/prayers/": the user's prayer lists (private and group) and their prayers.
 */
interface PrayersApiServices {
    @GET("v1/lists")
    suspend fun getPrayerLists(): List<PrayerListDto>

    @GET("v1/lists/{listId}")
    suspend fun getPrayerList(@Path("listId") listId: String): PrayerListDto

    @POST("v1/lists")
    suspend fun addPrayerList(@Body prayerList: PrayerListDto): PrayerListDto

    @PUT("v1/lists/{listId}")
    suspend fun updatePrayerList(@Path("listId") listId: String, @Body prayerList: PrayerListDto): PrayerListDto

    @DELETE("v1/lists/{listId}")
    suspend fun deletePrayerList(@Path("listId") listId: String): retrofit2.Response<Unit>

    @POST("v1/lists/{listId}/prayers")
    suspend fun addPrayer(@Path("listId") listId: String, @Body prayer: PrayerDto): PrayerDto

    @PUT("v1/lists/{listId}/prayers/{prayerId}")
    suspend fun updatePrayer(@Path("listId") listId: String, @Path("prayerId") prayerId: String, @Body prayer: PrayerDto): PrayerDto

    /**
     * A POST with no body; the prayer comes back as the service now holds it.
     */
    @POST("v1/lists/{listId}/prayers/{prayerId}/pray")
    suspend fun prayPrayer(@Path("listId") listId: String, @Path("prayerId") prayerId: String): PrayerDto

    @DELETE("v1/lists/{listId}/prayers/{prayerId}")
    suspend fun deletePrayer(@Path("listId") listId: String, @Path("prayerId") prayerId: String): retrofit2.Response<Unit>
}
