/*
 * Wrapper for the JSON response; LansavioTodayManager reads only the first entry of its nullable
 * items list.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class LansavioTodayDtoList(val items: List<LansavioTodayDto>?)
