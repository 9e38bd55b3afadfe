/*
 * Runs the group readings presenter and the reference picker against a local StandInServer,
 * recording every IGroupReadingsView call through a dynamic proxy and counting reading plan syncs
 * with a wrapped receiver. Before each test, signIn points the preferences at the server, signs in
 * and installs the counting receiver. Each test then calls presenter methods and blocks in await
 * until the expected view call has been recorded, idling the main looper while it waits. The
 * picker test installs the sample Bible and clicks through its book, chapter and verse grids,
 * treating the clickable TextViews as cells. The server's data lives in one class-wide temporary
 * folder, and the server is stopped once after all tests.
 */
package com.solvolio.commonlogos.readingplan

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.lansavio.documentsharingapi.models.SortOrder
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SignInActivity
import com.solvolio.commonlogos.SyncManager
import com.solvolio.commonlogos.library.groupreadings.model.GroupReadingInfo
import com.solvolio.commonlogos.library.groupreadings.presenter.GroupReadingsPresenter
import com.solvolio.commonlogos.library.groupreadings.viewinterface.IGroupReadingsView
import com.solvolio.commonlogos.versepicker.viewmodel.FullScreenBibleReferencePickerViewModel
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.*
import com.solvolio.standin.StandInServer
import com.solvolio.utility.RunnableOfT
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy

/**
 * Group reading plans from the document sharing stand-in (the list, joining one, the syncs that bring it in), and the
 * Bible reference picker's grids for the sample Bible.
 */
@RunWith(RobolectricTestRunner::class)
class GroupReadingsAndVersePickerTest {
    private val context get() = RuntimeEnvironment.getApplication()
    // The group readings screen: each view call as its method name and arguments.
    private val calls = mutableListOf<Pair<String, List<Any?>>>()
    /**
     * The proxy records each call under the lock on calls, the same lock await uses to read and
     * trim the list. A call with no arguments arrives with args set to null and is stored as an
     * empty list. The handler returns null as the result of every view method.
     */
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IGroupReadingsView::class.java)) { _, method, args ->
        synchronized(calls) { calls.add(method.name to (args?.toList() ?: emptyList())) }; null } as IGroupReadingsView
    /**
     * JUnit creates a new instance for each test, so every test starts this count at zero.
     */
    private var syncs = 0

    @Before
    fun signIn() {
        // The property is set before the server starts and points at the class-wide folder.
        System.setProperty("standin.data", data.root.absolutePath)
        // The URL returned by start(0) becomes ServerBaseUrl. commit writes it synchronously, so
        // it is stored before sign-in runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
        // Counts the reading plan syncs that the reading plan manager takes in.
        CommonLogosServices.getReadingPlanManager()
        val syncManager = CommonLogosServices.getSyncManager()
        // getValue fails the setup if no receiver is registered under ReadingPlans at this point.
        // The map is a private field, so it is read through reflection.
        @Suppress("UNCHECKED_CAST") val planReceiver = (SyncManager::class.java.getDeclaredField("receivers")
            .apply { isAccessible = true }.get(syncManager) as Map<String, SyncManager.ItemReceiver>).getValue("ReadingPlans")
        // The new receiver counts each delivery, then forwards it to the captured receiver so
        // plans still reach the manager.
        syncManager.register("ReadingPlans") { item, documents -> syncs++; planReceiver.receiveDocuments(item, documents) }
    }

    @Test
    fun joiningAListedPlanSyncsItInAndASecondJoinIsRefused() {
        val presenter = GroupReadingsPresenter(view)
        // An empty filter lists every plan; the second argument of showGroupReadings is the list.
        presenter.loadGroupReadings("", SortOrder.TITLE)
        // A to Z, in the user's language (the Spanish plan is left out).
        assertEquals(listOf("Acts with the Youth Group", "Genesis Book Club", "Gospels in Forty Days", "Psalms for Lent"),
            (await("showGroupReadings")[1] as List<*>).map { (it as GroupReadingInfo).readingPlanTitle })
        presenter.loadGroupReadings("lent", SortOrder.TITLE)
        val lent = (await("showGroupReadings")[1] as List<*>).single() as GroupReadingInfo
        assertEquals(listOf("Riverside Church", "Ben Osei"), listOf(lent.groupName, lent.creatorName))

        // The row's action asks to confirm; joining connects, then syncs until the plan is among the reading plans.
        lent.mainAction()
        assertEquals(listOf(lent.documentId, "Psalms for Lent"), await("confirmConnectToPlan"))
        presenter.connectToGroupReading(lent.documentId, lent.readingPlanTitle)
        // The expected id is the document id with its hyphens removed, so an id like "ab-cd" gives
        // "Document:ReadingPlan:abcd".
        val planId = "Document:ReadingPlan:" + lent.documentId.replace("-", "")
        assertEquals(listOf(planId, "Psalms for Lent", false), await("joinedSuccessfully"))
        // The connection took exactly one sync to bring the plan in.
        assertEquals(1, syncs)
        assertEquals("Psalms for Lent", CommonLogosServices.getReadingPlanManager().getReadingPlan(planId).title)

        // After joining, the same row's action shows an error instead of asking to confirm.
        lent.mainAction()
        assertEquals(listOf(context.getString(R.string.group_readings_join_already_joined, "Psalms for Lent")), await("showErrorMessage"))
    }

    @Test
    fun joinFailsWhenTheServiceRefusesAndSyncGivesUpAfterThreeTries() {
        val presenter = GroupReadingsPresenter(view)
        // An unknown id makes the join fail with an error, and no sync runs.
        presenter.connectToGroupReading("no-such-plan", "Missing")
        assertEquals(listOf(context.getString(R.string.group_readings_join_failed, "Missing")), await("showErrorMessage"))
        assertEquals(0, syncs)

        // The plan never appears, so syncAndCheckFor returns false after the three syncs counted
        // below.
        assertFalse(presenter.syncAndCheckFor("Document:ReadingPlan:nosuchplan"))
        assertEquals(3, syncs)
    }

    @Test
    fun referencePickerGridsListTheChaptersOfABookAndTheVersesOfAChapter() {
        val catalog = CommonLogosServices.getLibraryCatalog().apply { startUpdatingLibrary() }
        val deadline = System.currentTimeMillis() + 20_000
        // Waits up to 20 seconds for the catalog update; there is no assertion if that time runs
        // out.
        while (catalog.isUpdating && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // copyTo throws if the target already exists; newFolder always gives an empty folder.
        val download = File("stubs/data/resources/leb.json").copyTo(File(data.newFolder(), "LLS_LEB.lbsevp"))
        // The !! fails the test if the catalog has no entry for the resource.
        val version = catalog.getResourceInfo("LLS:LEB", ResourceFieldSet(ResourceField.VERSION))!!.version
        assertTrue(ResourceManager.getInstance().installLocalResource("LLS:LEB", version, download, download.parentFile))
        assertTrue(catalog.trySetDownloadedResource("LLS:LEB", DownloadReason.USER, true))

        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        var picked: IBibleReference? = null
        // The lifecycle calls go in this order: attach, create, then create the view inside the
        // container. The callback stores the picked reference.
        val picker = FullScreenBibleReferencePickerViewModel("LLS:LEB", null, null, RunnableOfT { picked = it }).apply { onContextAttach(activity); onCreate(null); onCreateView(activity.layoutInflater, container, null) }
        fun cells(id: Int) = cellsIn(container.findViewById(id))
        waitFor { cells(R.id.books_map).size == 2 } // Genesis, John
        // Index 1 of the two book cells is John.
        cells(R.id.books_map)[1].performClick()
        waitFor { cells(R.id.chapters_map).isNotEmpty() }
        assertEquals(listOf("1", "3"), cells(R.id.chapters_map).map { it.text.toString() })
        cells(R.id.chapters_map)[1].performClick()
        waitFor { cells(R.id.verse_map).isNotEmpty() }
        assertEquals((1..36).map { it.toString() }, cells(R.id.verse_map).map { it.text.toString() })
        // Cells are zero-based, so index 15 is verse 16. That gives book 43, chapter 3, verse 16.
        cells(R.id.verse_map)[15].performClick()
        assertEquals("bible.43.3.16", picked?.saveToString())

        // Up clears the chapter: the verse grid goes and the chapter grid stays.
        picker.goUp()
        waitFor { cells(R.id.verse_map).isEmpty() }
        assertEquals(listOf("1", "3"), cells(R.id.chapters_map).map { it.text.toString() })
    }

    /**
     * Collects depth-first, in child order, only the TextViews that are clickable, so
     * non-clickable labels inside a grid are not counted as cells.
     */
    private fun cellsIn(view: View): List<TextView> = if (view is ViewGroup) (0 until view.childCount).flatMap { cellsIn(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.takeIf { it.isClickable })

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // Each round idles the main looper and then sleeps 20 ms. The final assertion fails with
        // "timed out" if the condition still does not hold after 10 seconds.
        while (!condition() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(20) }
        assertTrue("timed out", condition())
    }

    /** The arguments of the next call of the view method (earlier calls of others are dropped). */
    private fun await(method: String): List<Any?> {
        var found: List<Any?>? = null
        // Removes everything up to and including the first match, so the next await for the same
        // method finds the next call. For example, with calls [show, confirm, show], awaiting
        // "confirm" leaves only [show].
        waitFor { synchronized(calls) { calls.indexOfFirst { it.first == method }.takeIf { it >= 0 }?.let { found = calls[it].second; calls.subList(0, it + 1).clear() } }; found != null }
        return found!!
    }

    companion object {
        /**
         * The ClassRule folder is shared by every test in the class.
         */
        @ClassRule @JvmField val data = TemporaryFolder()

        /**
         * Runs once after all tests and clears the property set in signIn.
         */
        @AfterClass @JvmStatic fun stopServer() = StandInServer.stop().also { System.clearProperty("standin.data") }
    }
}
