/*
 * Normalizes library subject headings that put a period after a Bible name, such as "Bible. N.T.",
 * so they use a "--" separator. It does this in two matching ways: getAdjustmentSql produces
 * UPDATE statements for the subjects column of the records table, and adjustSubjects applies the
 * same replacements in memory. Both walk the maps in the same insertion order with the same four
 * steps, so any change to one must be mirrored in the other.
 */
package com.solvolio.digitallibrary

class SubjectAdjuster {
    companion object {
        private val subjectReplacements = mapOf(
            "Bibel. A.T." to "Bibel A.T.",
            "Bibel. N.T." to "Bibel N.T.",
            "Bible. A.T." to "Bible A.T.",
            "Bible. N.T." to "Bible N.T.",
            "Bible. O.T." to "Bible O.T.",
            "Bíblia. N.T." to "Bíblia N.T.",
            "Biblia. A.T." to "Biblia A.T.",
            "Biblia. N.T." to "Biblia N.T.",
            "Bíblia. A.T." to "Bíblia A.T.",
            "Bybel. N.T." to "Bybel N.T.",
            "Bybel. O.T." to "Bybel O.T.");

        private val chineseSubjectReplacements = mapOf(
            "圣经。新约。" to "圣经新约",
            "圣经。舊约。" to "圣经舊约",
            "聖經。新约。" to "聖經新约",
            "聖經。舊约。" to "聖經舊约",
            "성경. 신약。" to "성경 신약",
            "성경. 구약。" to "성경 구약");
    }

    /**
     * Each WHERE clause limits an UPDATE to rows containing the text being replaced. Keys and
     * values are inserted into the SQL directly and contain no quotes.
     */
    fun getAdjustmentSql(): List<String> {
        val sql = mutableListOf<String>()

        // This runs first, so "Bible. N.T.--Gospels" is already "Bible. N.T--Gospels" when the
        // per-key steps run.
        sql.add("UPDATE records SET subjects = REPLACE(subjects, '.--', '--') " +
            "WHERE subjects LIKE '%.--%'")

        for (replacement in subjectReplacements) {
            sql.add("UPDATE records SET subjects = REPLACE(subjects, '${replacement.key} ', '${replacement.value}--') " +
                "WHERE subjects LIKE '%${replacement.key} %'")

            // Strips the key's trailing periods: for "Bible. N.T." the scan from the end skips the
            // final '.', stops at 'T', and keeps "Bible. N.T". With "--" added this matches the
            // text left by the first statement and rewrites it to "Bible N.T.--".
            var asterisklessReplacement = ""
            for (i in replacement.key.length - 1 downTo 0) {
                if (replacement.key[i] != '.') {
                    asterisklessReplacement = replacement.key.substring(0, i + 1)
                    break
                }
            }

            asterisklessReplacement += "--"
            sql.add("UPDATE records SET subjects = REPLACE(subjects, '$asterisklessReplacement', '${replacement.value}--') " +
                "WHERE subjects LIKE '%$asterisklessReplacement%'")

            // Runs last and catches any remaining occurrence of the key, such as one at the end of
            // the text, appending a period to the value.
            sql.add("UPDATE records SET subjects = REPLACE(subjects, '${replacement.key}', '${replacement.value}.') " +
                "WHERE subjects LIKE '%${replacement.key}%'")
        }

        // The Chinese and Korean keys end in an ideographic full stop, which is replaced together
        // with the key by the value plus "--".
        for (replacement in chineseSubjectReplacements) {
            sql.add("UPDATE records SET subjects = REPLACE(subjects, '${replacement.key}', '${replacement.value}--') " +
                "WHERE subjects LIKE '%${replacement.key}%'")
        }

        return sql.toList()
    }

    /**
     * Applies, to each subject string, the same ordered replacements the SQL performs, returning a
     * new array of the same length.
     */
    fun adjustSubjects(subjects: Array<String>): Array<String> {
        val adjustedSubjects = mutableListOf<String>()

        for (subject in subjects) {
            var adjustedSubject = subject.replace(".--", "--")

            for (replacement in subjectReplacements) {
                adjustedSubject = adjustedSubject.replace(replacement.key + " ", replacement.value + "--")

                var asterisklessReplacement = ""
                for (i in replacement.key.length - 1 downTo 0) {
                    if (replacement.key[i] != '.') {
                        asterisklessReplacement = replacement.key.substring(0, i + 1)
                        break
                    }
                }

                asterisklessReplacement += "--"
                adjustedSubject = adjustedSubject.replace(asterisklessReplacement, replacement.value + "--")
                adjustedSubject = adjustedSubject.replace(replacement.key, replacement.value + ".")
            }

            for (replacement in chineseSubjectReplacements) {
                adjustedSubject = adjustedSubject.replace(replacement.key, replacement.value + "--")
            }

            adjustedSubjects.add(adjustedSubject)
        }

        return adjustedSubjects.toTypedArray()
    }
}
