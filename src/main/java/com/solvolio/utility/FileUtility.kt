package com.solvolio.utility

import java.io.File
import java.util.Locale

object FileUtility {
    private val AUDIO_EXTENSIONS = setOf("mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "wma", "amr", "opus")

    /**
     * Deletes the file, or the directory and everything in it; returns false if anything could
     * not be deleted. A null or missing file counts as deleted.
     */
    @JvmStatic
    fun deleteRecursively(file: File?): Boolean {
        return file == null || !file.exists() || file.deleteRecursively()
    }

    /**
     * A path in the parent directory that does not exist yet, named after the given name:
     * "name.tmp", or "name.tmp1", "name.tmp2" and so on when that is taken.
     */
    @JvmStatic
    fun computeTempDirectory(name: String, parent: File): File {
        var candidate = File(parent, "$name.tmp")
        var suffix = 1
        while (candidate.exists()) {
            candidate = File(parent, "$name.tmp$suffix")
            suffix++
        }
        return candidate
    }

    /**
     * Whether the name (a file name, path or URL) ends in a common audio extension such as
     * ".mp3", ignoring case and any query.
     */
    @JvmStatic
    fun hasAudioExtension(fileName: String?): Boolean {
        if (fileName == null) {
            return false
        }
        val path = fileName.substringBefore('?').substringBefore('#')
        return path.substringAfterLast('.', "").lowercase(Locale.US) in AUDIO_EXTENSIONS
    }
}
