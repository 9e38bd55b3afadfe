/*
 * Derives display states from a prayer's fields; answered prayers are never new or due.
 */
package com.solvolio.commonlogos.prayers.model

import com.lansavio.prayersapi.models.PrayerStatus

fun Prayer.isAnswered(): Boolean = status == PrayerStatus.ANSWERED
fun Prayer.isNewPrayer(): Boolean = lastPrayed.isNullOrEmpty() && !isAnswered()
fun Prayer.isDuePrayer(): Boolean = needsPrayerToday && !isAnswered()
fun Prayer.isEditable() = prayerOwner
