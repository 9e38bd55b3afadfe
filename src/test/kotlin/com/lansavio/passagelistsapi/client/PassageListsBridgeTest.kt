/*
 * Robolectric tests that run the passage lists and document sharing API clients against
 * StandInServer, with its data in a temporary folder and the ServerBaseUrl preference pointing at
 * it. The first test creates a list, adds an item, and reads the list back sorted by reference.
 * The second checks that a NotFound error reply surfaces as each client's own exception, carrying
 * its code. runBlocking runs the client calls to completion inside plain JUnit tests.
 */
package com.lansavio.passagelistsapi.client

import androidx.preference.PreferenceManager
import com.lansavio.documentsharingapi.client.DocumentSharingApiClient
import com.lansavio.documentsharingapi.client.DocumentSharingApiException
import com.lansavio.documentsharingapi.models.ConnectRequestDto
import com.lansavio.passagelistsapi.models.AddPassageListItemsRequestDto
import com.lansavio.passagelistsapi.models.CreatePassageListRequestDto
import com.lansavio.passagelistsapi.models.GetPassageListRequestDto
import com.lansavio.passagelistsapi.models.GetPassageListsRequestDto
import com.lansavio.passagelistsapi.models.PassageListItemDto
import com.lansavio.passagelistsapi.models.PassageListItemsGroupDto
import com.lansavio.passagelistsapi.models.SortOrder
import com.lansavio.passagelistsapi.models.UpdatePassageListRequestDto
import com.solvolio.standin.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Passage lists through the .NET bridge (XamarinApi) to the in-process stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PassageListsBridgeTest {
    @get:Rule
    val dataFolder = TemporaryFolder()

    @Before
    fun startServer() {
        System.setProperty("standin.data", dataFolder.root.absolutePath)
        val baseUrl = StandInServer.start(0)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putString("ServerBaseUrl", baseUrl).commit()
    }

    @After
    fun stopServer() {
        StandInServer.stop()
        System.clearProperty("standin.data")
    }

    @Test
    fun passageListIsSavedAndReadBack() = runBlocking {
        val client = PassageListsApiClient()
        // The !! makes a reply without a passage list fail the test at once.
        val created = client.createPassageList(CreatePassageListRequestDto(
            title = "Light",
            resourceIds = listOf("LLS:LEB"),
            groups = listOf(PassageListItemsGroupDto(items = listOf(
                PassageListItemDto("bible.43.3.16"), PassageListItemDto("bible.1.1.3"))))
        )).passageList!!
        // Adds one item by the created id, so the list read back should hold three references.
        client.addPassageListItems(AddPassageListItemsRequestDto(created.id, listOf(PassageListItemDto("bible.43.1.5"))))

        val readBack = client.getPassageList(GetPassageListRequestDto(created.id, SortOrder.REFERENCE)).passageList!!
        assertEquals("Light", readBack.title)
        assertEquals(listOf("LLS:LEB"), readBack.resourceIds)
        // The expected order (1.1.3, 43.1.5, 43.3.16) differs from the order the items were added
        // (43.3.16, 1.1.3, then 43.1.5), which shows SortOrder.REFERENCE took effect. single()
        // also requires exactly one group.
        assertEquals(listOf("bible.1.1.3", "bible.43.1.5", "bible.43.3.16"),
            readBack.groups!!.single().items!!.map { it.reference })
        // The new list must also appear in the unfiltered listing.
        assertTrue(client.getPassageLists(GetPassageListsRequestDto()).passageLists!!.any { it.id == created.id })
    }

    @Test
    fun bridgeErrorReplyBecomesTheClientsException() = runBlocking {
        try {
            PassageListsApiClient().updatePassageList(UpdatePassageListRequestDto(id = "no-such-list", title = "X"))
            // fail is reached only if the update returns normally.
            fail("an unknown passage list was updated")
        } catch (e: PassageListsApiException) {
            assertEquals("NotFound", e.code)
        }
        try {
            // A second client checked the same way shows the error mapping isn't specific to
            // passage lists.
            DocumentSharingApiClient().connect(ConnectRequestDto(documentId = "no-such-document"))
            fail("connected to an unknown document")
        } catch (e: DocumentSharingApiException) {
            assertEquals("NotFound", e.code)
        }
    }
}
