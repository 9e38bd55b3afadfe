/*
 * Opens a LocalLogosResource over a copy of a JSON resource file in a temporary bundle folder. It
 * reads the resource by several routes: the contents position, a text range from an indexed
 * offset, the table of contents, the verse map, and the milestone index for one verse. Each read
 * runs while the SinaiLock for the resource id is held, and tearDown closes the resource after
 * every test. A second test points at a path that doesn't exist and expects null with an
 * OPEN_LOCAL error.
 */
package com.solvolio.digitallibrary

import com.solvolio.architecture.SinaiLock
import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.utility.WorkState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URI

/**
 * Opens the sample Bible through LogosResource (served by the engine stand-in) and reads its text,
 * contents, verse map and a verse through positions and the milestone index.
 */
@RunWith(RobolectricTestRunner::class)
class LogosResourceTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var resource: LogosResource

    @Before
    fun setUp() {
        val bundleDir = folder.newFolder("LLS_LEB")
        val resourceFile = File(bundleDir, "LLS_LEB")
        // The resource file takes the id's name with an underscore for the colon, inside a folder
        // of the same name, and the URI points at the file itself.
        File("stubs/data/resources/leb.json").copyTo(resourceFile)
        resource = LocalLogosResource("LLS:LEB", "2024-06-01T00:00:00Z", CommonResourceType.Bible, emptyList(),
            URI.create(resourceFile.absolutePath), bundleDir.absolutePath, false, "en")
    }

    @After
    fun tearDown() {
        resource.close()
    }

    @Test
    fun readsTextContentsAndVerse() {
        // The lock covers the whole test body, and use releases it even when an assertion fails.
        SinaiLock.lock(resource.resourceId).use {
            val contents = resource.getContentsPosition(WorkState.NONE)
            assertNotNull("contents position", contents)
            assertEquals(ResourceError.NONE, resource.lastError)

            // The range starts at the contents position, so its text opens with Genesis.
            val opening = resource.createTextRangeFromIndexedOffset(contents!!.indexedOffset, 80, WorkState.NONE)!!
            assertTrue(opening.getRichTextContent(WorkState.NONE).contains("In the beginning God created"))

            val toc = resource.loadTableOfContents(TableOfContentsEntryData().toTableOfContentsPath(), WorkState.NONE)!!
            assertTrue(toc.entries.any { it.title.contains("John") })

            val john = resource.loadVerseMap(WorkState.NONE)!!.getBookFromCanonicalBookNo(43)!!
            assertTrue(john.chapters.any { it.number == "3" })

            val bible = CommonDataTypes.getInstance().bibleDataType
            val john316 = bible.tryCreateReference(bible, 43, 3, 16)
            val index = resource.localMilestoneIndex!!
            val verse = index.getMilestoneTextRange(john316, false)!!
            assertTrue(verse.getRichTextContent(WorkState.NONE).contains("For God so loved the world"))

            // A position saved to a string must load back equal. Its article is the chapter, and
            // the milestone index maps it back to John 3:16.
            val saved = verse.start.saveToString()
            val loaded = resource.loadPositionFromString(saved)
            assertEquals(verse.start, loaded)
            assertEquals("John 3", loaded.articleName)
            assertTrue(index.getMilestonesAtPosition(loaded).any { it.reference == john316 })

            // A whole range saved to a string must load back as an equal range.
            val savedRange = verse.saveToString()
            assertEquals(verse, resource.loadTextRangeFromString(savedRange))
        }
    }

    @Test
    fun missingResourceReportsError() {
        val missing = LocalLogosResource("LLS:MISSING", "1", CommonResourceType.Bible, emptyList(),
            URI.create(File(folder.root, "none/LLS_MISSING").absolutePath), File(folder.root, "none").absolutePath, false, "en")
        SinaiLock.lock(missing.resourceId).use {
            // A missing file makes the read return null and record lastError instead of throwing.
            assertNull(missing.getContentsPosition(WorkState.NONE))
            assertEquals(ResourceError.OPEN_LOCAL, missing.lastError)
        }
    }
}
