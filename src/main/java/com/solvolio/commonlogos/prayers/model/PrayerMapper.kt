/*
 * Converts between prayer API data objects and the app's Prayer, PrayerList and Schedule models,
 * in both directions. Going inbound, prayerListFromDto maps each prayer through prayerFromDto,
 * which looks up the other user's name and avatar and builds display text, then counts the prayers
 * that isDuePrayer accepts. scheduleFromPrayer unpacks a prayer's frequency into a Schedule,
 * filling a default for every missing part, and frequencyFromSchedule packs a Schedule back into a
 * PrayerFrequencyDto. The three SimpleDateFormat fields are shared by every call on one mapper
 * instance.
 */
package com.solvolio.commonlogos.prayers.model

import com.lansavio.prayersapi.models.PrayerDto
import com.lansavio.prayersapi.models.PrayerFrequencyDayOfWeek
import com.lansavio.prayersapi.models.PrayerFrequencyDto
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterDto
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterKind
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterMonthDto
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterMonthOption
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterWeekDto
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterYearDto
import com.lansavio.prayersapi.models.PrayerListDto
import com.solvolio.architecture.group.GroupInfoCache
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.utility.DateUtility
import com.solvolio.utility.TimeUtility
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class PrayerMapper {

    /**
     * Throws if the list has no id, because that id is forced non-null here and for each prayer; a
     * null prayers collection yields an empty list with both counts zero.
     */
    fun prayerListFromDto(dto: PrayerListDto): PrayerList {
        val prayerList = (dto.prayers?.map { prayerFromDto(it, dto.id!!, dto.groupId, dto.title) }) ?: emptyList()
        // Only the size of this list reaches the result; for example, five prayers of which two
        // are due give a total of 5 and a due count of 2.
        val duePrayers = ArrayList<Prayer>()
        for(prayer in prayerList) {
            if (isDuePrayer(prayer)) {
                duePrayers.add(prayer)
            }
        }
        return PrayerList(
            dto.id!!,
            dto.title ?: "",
            dto.groupId,
            prayerList,
            prayerList.size,
            duePrayers.size
        )
    }

    /**
     * User lookup is skipped for prayers the current user owns, so name, avatar and creation text
     * all take their owner-specific values; a missing prayerOwner counts as not owned.
     */
    fun prayerFromDto(dto: PrayerDto, prayerListId: String, groupId: String?, prayerListTitle: String?): Prayer {
        val user = if (dto.prayerOwner ?: false) null else UserManager.getUser(dto.userId)
        val userNameText = getUserNameText(dto.prayerOwner, user)
        val avatarUrl = getAvatarUrl(dto.prayerOwner, user)
        val creationDetails = getCreationDetails(dto.prayerOwner, userNameText, dto.modified, prayerListTitle)

        // A missing title or list title becomes the literal "Error", and the group name comes from
        // GroupInfoCache for the given group id.
        return Prayer(
            dto.id!!,
            prayerListId,
            dto.userId,
            dto.prayerOwner ?: false,
            dto.title ?: "Error",
            dto.notes,
            dto.answer,
            dto.tags,
            dto.status,
            dto.lastPrayed,
            dto.modified,
            dto.repeats,
            dto.needsPrayerToday ?: false,
            dto.todaysPrayer,
            dto.frequency,
            groupId,
            GroupInfoCache.getGroupName(groupId),
            userNameText,
            avatarUrl,
            creationDetails,
            prayerListTitle ?: "Error"
        )
    }

    /**
     * Each missing frequency part gets a default: limiter kind DAY, interval 1, start today, no
     * end date, the today-marker week list, and month rule day 1, week 1, weekday ordinal 0.
     */
    fun scheduleFromPrayer(prayer: Prayer): Schedule {
        // A prayer counts as recurring only when it repeats and its limiter names a kind; a
        // repeating prayer with no limiter kind still gets DAY below but is marked non-recurring.
        val isRecurring = prayer.repeats && prayer.frequency?.limiter?.kind != null
        val repeatFrequency = prayer.frequency?.limiter?.kind ?: PrayerFrequencyLimiterKind.DAY
        val repeatSpacing = prayer.frequency?.limiter?.recurrenceInterval ?: 1
        val repeatFrom = if (prayer.frequency?.startDateSelected == true) {
            // A true selected flag proves frequency is non-null, so the smart cast holds; a
            // selected start with no start date throws.
            toDate(prayer.frequency.startDate!!)
        } else {
            DateUtility.getToday()
        }

        val repeatUntil = if (prayer.frequency?.endDateSelected == true) {
            toDate(prayer.frequency.endDate!!)
        } else {
            null
        }

        var updateWeekOn = listOf(Schedule.PRAYER_FREQUENCY_DAY_TODAY)
        // Any week limiter replaces the default, even one with every day false, which gives an
        // empty list.
        prayer.frequency?.limiter?.week?.let {
            updateWeekOn = dayListFromWeekOnDays(it)
        }

        val isMonthOnMonthDayNumber = prayer.frequency?.limiter?.month?.option == PrayerFrequencyLimiterMonthOption.DAYNUMBER
        val monthOnMonthDayNumber = prayer.frequency?.limiter?.month?.dayOfMonth ?: 1
        val monthOnWeekNo = prayer.frequency?.limiter?.month?.ordinalDayInMonth ?: 1
        // frequencyFromSchedule reverses this with PrayerFrequencyDayOfWeek.values()[index], so
        // the value must stay a valid ordinal of that enum.
        val monthOnWeekDay = prayer.frequency?.limiter?.month?.dayOfWeekInMonth?.ordinal ?: 0

        return Schedule(
            isRecurring,
            repeatFrequency,
            repeatSpacing,
            repeatFrom,
            repeatUntil,
            updateWeekOn,
            isMonthOnMonthDayNumber,
            monthOnMonthDayNumber,
            monthOnWeekNo,
            monthOnWeekDay
        )
    }

    /**
     * Only the sub-object that matches the schedule's limiter kind is filled: the week days for
     * WEEK, the month rule for MONTH, and the start date in ISO 8601 for YEAR; any other kind
     * leaves all three null.
     */
    fun frequencyFromSchedule(model: Schedule): PrayerFrequencyDto {
        val limiter = model.limiterKind
        val limiterWeek: PrayerFrequencyLimiterWeekDto?
        var limiterMonth: PrayerFrequencyLimiterMonthDto? = null
        var limiterYear: PrayerFrequencyLimiterYearDto? = null
        when (limiter) {
            PrayerFrequencyLimiterKind.WEEK -> {
                limiterWeek = prayerFrequencyLimiterWeekDtoFromViewModel(model)
            }
            PrayerFrequencyLimiterKind.MONTH -> {
                limiterMonth = prayerFrequencyLimiterMonthDtoFromViewModel(model)
                limiterWeek = null
            }
            PrayerFrequencyLimiterKind.YEAR -> {
                limiterYear = PrayerFrequencyLimiterYearDto(DateUtility.toIso8601(model.from, true))
                limiterWeek = null
            }
            else -> {
                limiterWeek = null
            }
        }
        val prayerFrequencyLimiterDto = PrayerFrequencyLimiterDto(model.limiterKind, limiterWeek, limiterMonth, limiterYear, model.interval)

        // The start date is always marked selected and written from model.from, while the end date
        // is marked selected only when until is set, so a null until gives false and a null end
        // string.
        return PrayerFrequencyDto(prayerFrequencyLimiterDto, true, toDateString(model.from), model.until != null, toDateString(model.until))
    }

    /**
     * Returns null for any kind but WEEK; its only caller reaches it only in the WEEK branch.
     */
    private fun prayerFrequencyLimiterWeekDtoFromViewModel(model: Schedule): PrayerFrequencyLimiterWeekDto? {
        if (model.limiterKind == PrayerFrequencyLimiterKind.WEEK) {
            val weekOn = model.weekOn
            return PrayerFrequencyLimiterWeekDto(weekOn.contains(PrayerFrequencyDayOfWeek.SUNDAY),
                                                weekOn.contains(PrayerFrequencyDayOfWeek.MONDAY),
                                                weekOn.contains(PrayerFrequencyDayOfWeek.TUESDAY),
                                                weekOn.contains(PrayerFrequencyDayOfWeek.WEDNESDAY),
                                                weekOn.contains(PrayerFrequencyDayOfWeek.THURSDAY),
                                                weekOn.contains(PrayerFrequencyDayOfWeek.FRIDAY),
                                                weekOn.contains(PrayerFrequencyDayOfWeek.SATURDAY)
                                                )
        }
        return null
    }

    private fun prayerFrequencyLimiterMonthDtoFromViewModel(model: Schedule): PrayerFrequencyLimiterMonthDto {
        val option = if (model.isMonthOnMonthDayNumber) PrayerFrequencyLimiterMonthOption.DAYNUMBER else PrayerFrequencyLimiterMonthOption.ORDINALWEEKDAY
        // An ordinal outside the enum range throws ArrayIndexOutOfBoundsException. Both the day
        // number and the week fields are sent whichever option is chosen.
        return PrayerFrequencyLimiterMonthDto(option, model.monthOnMonthDayNumber, model.monthOnWeekNo, PrayerFrequencyDayOfWeek.values()[model.monthOnWeekDay])
    }

    /**
     * Builds the list in Sunday-to-Saturday order, treats a null day flag as false, and returns a
     * read-only copy.
     */
    private fun dayListFromWeekOnDays(limiterWeek: PrayerFrequencyLimiterWeekDto): List<PrayerFrequencyDayOfWeek> {
        val dayList = ArrayList<PrayerFrequencyDayOfWeek>()
        if (limiterWeek.sunday ?: false) {
            dayList.add(PrayerFrequencyDayOfWeek.SUNDAY)
        }
        if (limiterWeek.monday ?: false) {
            dayList.add(PrayerFrequencyDayOfWeek.MONDAY)
        }
        if (limiterWeek.tuesday ?: false) {
            dayList.add(PrayerFrequencyDayOfWeek.TUESDAY)
        }
        if (limiterWeek.wednesday ?: false) {
            dayList.add(PrayerFrequencyDayOfWeek.WEDNESDAY)
        }
        if (limiterWeek.thursday ?: false) {
            dayList.add(PrayerFrequencyDayOfWeek.THURSDAY)
        }
        if (limiterWeek.friday ?: false) {
            dayList.add(PrayerFrequencyDayOfWeek.FRIDAY)
        }
        if (limiterWeek.saturday ?: false) {
            dayList.add(PrayerFrequencyDayOfWeek.SATURDAY)
        }
        return dayList.toList()
    }

    /**
     * The owner gets the prayers_owner_me string; anyone else gets the looked-up user's name, or
     * prayers_unknown_user when the user or the name is missing.
     */
    private fun getUserNameText(prayerOwner: Boolean?, user: User?): String {
        return if (prayerOwner ?: false) {
            getString(R.string.prayers_owner_me)
        } else if (user?.userName != null) {
            user.userName!!
        } else {
            getString(R.string.prayers_unknown_user)
        }
    }

    /**
     * Null for owned prayers and when no user was found, so only a known other user's avatar URL
     * passes through.
     */
    private fun getAvatarUrl(prayerOwner: Boolean?, user: User?): String? {
        return if (prayerOwner ?: false ) {
            null
        } else if (user != null) {
            user.avatarUrl
        } else {
            null
        }        
    }

    /**
     * Owned prayers get no creation text; for others, a missing modified date, name or list title
     * becomes an empty string in the formatted resource.
     */
    private fun getCreationDetails(prayerOwner: Boolean?, userName: String?, modified: String?, prayerListTitle: String?): String? {
        return if (prayerOwner ?: false) {
            null
        } else {
            val modifiedText = if (modified != null) formatDate(toDate(modified)) else ""
            getString(R.string.prayers_creation_description, userName ?: "", modifiedText, prayerListTitle ?: "")
        }
    }

    /**
     * Dates no more than 300 days before now, including any future date, drop the year; for
     * example, a date 100 days ago prints only month and day, while one 400 days ago also shows
     * the year. Both formats use the default locale and time zone.
     */
    private fun formatDate(modifiedDate: Date): String {
        val currentDate = Date()
        val withinAYear = (currentDate.time - modifiedDate.time) <= TimeUtility.daysToMilliseconds(300L)
        return if (withinAYear) {
            DATE_FORMAT.format(modifiedDate)
        } else {
            DATE_FORMAT_YEAR.format(modifiedDate)
        }
    }

    private fun toDate(dateString: String): Date {
        return DateUtility.parseDay(dateString)
    }

    /**
     * Writes the calendar day of the date in the default time zone, followed by a fixed midnight
     * time and a literal Z, whatever the date's time of day; null passes through as null.
     */
    private fun toDateString(date: Date?): String? {
        return date?.let { SIMPLE_DAY_DATE_FORMAT!!.format(it) }
    }

    private val DATE_FORMAT = SimpleDateFormat("MMM d")
    private val DATE_FORMAT_YEAR = SimpleDateFormat("MMM d yyyy")
    private val SIMPLE_DAY_DATE_FORMAT = SimpleDateFormat("yyyy'-'MM'-'dd'T'00':'00':'00'Z'")
}
