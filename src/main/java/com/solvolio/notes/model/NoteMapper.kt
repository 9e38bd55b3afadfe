/*
 * Converts notes API DTOs into Note models and adds a relative "time since last edit" as a value
 * and a unit. The list mapper sends each DTO through fromNoteDto, which picks the modified or the
 * created timestamp, drops unsupported anchors and marks every note with the NOTE screen type. The
 * edit age comes from parsing the timestamp in UTC, taking the difference from now in seconds and
 * placing it in one of a fixed set of range buckets.
 */
package com.solvolio.notes.model

import android.annotation.SuppressLint
import com.lansavio.notesapi.v1.models.NoteDto
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.notestool.NoteAnchorUtility
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class NoteMapper {
    /**
     * Holds the number to display as text together with the unit it is counted in.
     */
    data class EditTime(val value: String, val unit: LastEditUnit)

    fun fromNoteDtoList(noteDtoList: List<NoteDto>): List<Note> {
        return noteDtoList.map { fromNoteDto(it) }
    }

    fun fromNoteDto(noteDto: NoteDto): Note {
        // Select Modified if available and fall back on Created if Modified is null.
        val plainText = noteDto.content?.richText
        val lastEditTime = if (noteDto.modified != null) {
            getLastEditTimeDifferenceString(noteDto.modified)
        } else {
            getLastEditTimeDifferenceString(noteDto.created)
        }

        val anchors = NoteAnchorUtility.filterOutUnsupportedAnchors(noteDto.anchors)
        return Note(
            id = noteDto.id,
            noteContents = plainText,
            noteStyle = noteDto.style,
            noteAnchors = anchors,
            noteKind = noteDto.noteKind,
            lastEditValue = lastEditTime.value,
            lastEditUnit = lastEditTime.unit,
            notesScreenType = NotesScreenType.NOTE
        )
    }

    @SuppressLint("SimpleDateFormat")
    private fun getLastEditTimeDifferenceString(lastEdit: String): EditTime {
        val calendar = Calendar.getInstance()
        val currentTime = calendar.time
        val dateFormat = SimpleDateFormat(NOTE_TIME_FORMAT)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        // Formatting the current time and parsing it back through the same pattern drops its
        // milliseconds, so both times have whole-second precision before they are subtracted.
        val currentDate = dateFormat.parse(dateFormat.format(currentTime))!!
        // The input must match NOTE_TIME_FORMAT exactly; if it does not, SimpleDateFormat.parse
        // throws ParseException.
        val recentEdit = dateFormat.parse(lastEdit)!!
        val lastEditDifference = currentDate.time - recentEdit.time
        val differenceInSeconds = TimeUnit.MILLISECONDS.toSeconds(lastEditDifference)
        val fromMillisToSeconds = differenceInSeconds.toInt()
        // Math.rint rounds to the nearest integer, with halves going to the even neighbour; for
        // example, 100 seconds is 1.67 minutes, which becomes 2.
        val fromMillisToMinutes = Math.rint(differenceInSeconds.toDouble() / 60).toInt()
        val fromMillisToHours = Math.rint(differenceInSeconds.toDouble() / 3600.0).toInt()
        val fromMillisToDays = Math.rint(differenceInSeconds.toDouble() / 86400.0).toInt()

        // The divisor is 365/12, the average month length in days, and it is applied to the
        // already-rounded day count.
        val fromMillisToMonths = Math.rint(fromMillisToDays.toDouble() / 30.416666666666668).toInt()
        val fromMillisToYears = Math.rint(fromMillisToDays.toDouble() / 365).toInt()

        // The checks run in order, each on its own rounded unit. For example, 10200 seconds is 170
        // minutes, which is at least 90, and 2.83 hours, which rounds to 3, so the result is "3"
        // HOURS. A timestamp later than now gives a negative difference, which lands in the first
        // branch.
        return when {
            fromMillisToSeconds < 45 -> EditTime(
                fromMillisToSeconds.toString(),
                LastEditUnit.SECONDS
            )
            // From 45 to 89 seconds, the result always reads as one minute.
            fromMillisToSeconds < 90 -> EditTime("1", LastEditUnit.MINUTES)
            fromMillisToMinutes < 45 -> EditTime(
                fromMillisToMinutes.toString(),
                LastEditUnit.MINUTES
            )
            fromMillisToMinutes < 90 -> EditTime("1", LastEditUnit.HOURS)
            fromMillisToHours < 22 -> EditTime(
                fromMillisToHours.toString(),
                LastEditUnit.HOURS
            )
            fromMillisToHours < 36 -> EditTime("1", LastEditUnit.DAYS)
            fromMillisToDays < 26 -> EditTime(
                fromMillisToDays.toString(),
                LastEditUnit.DAYS
            )
            // From 36 hours up to 44 days, the result reads as one month once the rounded day
            // count reaches 26. For example, 40 days gives "1" MONTHS.
            fromMillisToDays < 45 -> EditTime("1", LastEditUnit.MONTHS)
            // From 45 to 319 days, the rounded month count is shown. For example, 200 days is 6.58
            // months, which becomes "7".
            fromMillisToDays < 320 -> EditTime(
                fromMillisToMonths.toString(),
                LastEditUnit.MONTHS
            )
            // From 320 to 547 days, the result reads as one year; beyond that, it is the day count
            // divided by 365 and rounded.
            fromMillisToDays < 548 -> EditTime("1", LastEditUnit.YEARS)
            else -> EditTime(fromMillisToYears.toString(), LastEditUnit.YEARS)
        }
    }

    private companion object {
        /**
         * The quoted 'Z' is a literal character, not a zone field; UTC comes from setting the
         * formatter's timeZone.
         */
        private const val NOTE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    }
}
