package com.solvolio.commonlogos.documents

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.lansavio.passagelistsapi.models.PassageListItemDto
import com.lansavio.passagelistsapi.models.PassageListItemsGroupDto
import com.lansavio.passagelistsapi.models.SortOrder
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.DocumentListFragment.KindMode
import com.solvolio.commonlogos.clippings.ClippingsDocumentModel
import com.solvolio.commonlogos.passagelists.model.PassageListDao
import com.solvolio.commonlogos.passagelists.presenter.PassageListPresenter
import com.solvolio.commonlogos.passagelists.presenter.SaveAsPassageListPresenter
import com.solvolio.commonlogos.passagelists.view.PassageListAdapter
import com.solvolio.commonlogos.passagelists.viewinterface.IPassageListView
import com.solvolio.commonlogos.passagelists.viewinterface.ISaveAsPassageListView
import com.solvolio.commonlogos.reading.ReadingPaneUtility
import com.solvolio.commonlogos.LogosServices
import com.solvolio.datatypes.IBibleReference
import com.solvolio.documents.contracts.accounts.Group
import com.solvolio.standin.StandInServer
import com.solvolio.workspace.model.WorkspaceManager
import kotlinx.coroutines.runBlocking
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Documents of each kind through the document manager, and passage lists through their presenters and the stand-in.
 * The app's document manager is made once, for the files folder of the first test's application, so the test that
 * reads its store back with a second manager runs first.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class DocumentsTest {
    @get:Rule
    val dataFolder = TemporaryFolder()

    /**
     * This is a getter, so it is read on every use, because Robolectric builds a new application
     * for each test.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * This is looked up on every use and never held, so it always returns the app's current
     * document manager.
     */
    private val manager get() = CommonLogosServices.getDocumentManager()

    @Before
    fun startServer() {
        // The data folder is named before the server starts. start(0) returns the base URL, and
        // commit writes it synchronously so the app's clients find it before the test body runs.
        System.setProperty("standin.data", dataFolder.root.absolutePath)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
    }

    @After
    fun stopServer() {
        // The server and the property are both cleared, so the next test starts its own server on
        // its own folder.
        StandInServer.stop()
        System.clearProperty("standin.data")
    }

    @Test
    fun documentOfEachKindIsCreatedRenamedListedAndDeleted() = runBlocking {
        val logs = mutableListOf<DocumentSyncChangeLog>()
        // Each ACTION_DOCUMENTS_CHANGED broadcast adds its change log here. Local broadcasts
        // arrive through the main looper, which is why the looper is idled before the logs are
        // read.
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                logs.add(intent.getParcelableExtra(DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG)!!)
            }
        }, IntentFilter(DocumentManager.ACTION_DOCUMENTS_CHANGED))

        // New documents as the document list makes them: a unique title, saved at once.
        fun create(kindName: String, title: String): IDocumentInfo {
            val kind = manager.getDocumentKind(kindName)
            return manager.makeNewDocument(kind).apply {
                // generateUniqueDocumentTitle is given null and the kind; it returns a title that
                // no document of this kind already has.
                setTitle(manager.generateUniqueDocumentTitle(title, null, kind))
                saveDocument()
            }.documentInfo
        }
        val clippings = create("Clippings", "Quotes")
        val sermon = create("Sermon", "Easter")
        // Worked example: "quotes" clashes with the existing "Quotes", so it becomes "quotes (2)".
        // The comparison ignores case, but the requested casing is kept.
        assertEquals("quotes (2)", create("Clippings", "quotes").title)
        val passageListId = PassageListDao().createPassageList("Light", listOf("LLS:LEB"), emptyList()).passageList!!.id

        // Each kind is renamed by a different path: the clippings model, the document's setTitle
        // then save, and the passage-list DAO.
        ClippingsDocumentModel(clippings).setTitleCore("Sayings")
        sermon.document.apply { setTitle("Easter morning"); saveDocument() }
        PassageListDao().updatePassageListTitle(passageListId, "Dawn")

        // "Sayings" comes before "quotes (2)" because the rename at 332 changed it after "quotes
        // (2)" was created.
        assertEquals(listOf("Sayings", "quotes (2)"), listed(KindMode.CLIPPINGS))
        assertEquals(listOf("Easter morning"), listed(KindMode.SERMON))
        assertEquals(listOf("Dawn"), listed(KindMode.PASSAGE_LIST))
        // A new manager reads the same documents back from the store.
        assertEquals(listOf("Easter morning"), DocumentManager(context).getDocumentInfos(sermon.documentKind).map { it.title })

        // Deletion is checked both through the app's manager and through a fresh manager that
        // reads the store.
        manager.deleteDocument(sermon)
        assertEquals(emptyList<String>(), listed(KindMode.SERMON))
        assertEquals(0, DocumentManager(context).getDocumentInfos(sermon.documentKind).size)

        // This idle delivers the broadcasts that are still queued, so logs holds every change up
        // to now.
        shadowOf(Looper.getMainLooper()).idle()
        val sermonLogs = logs.filter { it.documentKind.name == "Sermon" }
        // The three sermon logs are its creation save, its rename save, and its deletion; the
        // deletion carries no changed ids.
        assertEquals(listOf(listOf(sermon.documentId), listOf(sermon.documentId), emptyList()), sermonLogs.map { it.changedDocumentIds })
        assertEquals(listOf(sermon.documentId), sermonLogs.last().deletedDocumentIds)
        // At least one PassageList log names exactly this list's id as changed.
        assertTrue(logs.any { it.documentKind.name == "PassageList" && it.changedDocumentIds == listOf(passageListId) })
    }

    @Test
    fun passagesAreAddedRemovedReorderedAndSavedAsList() = runBlocking {
        val dao = PassageListDao()
        // The list starts as one group with a null header that holds two passages.
        val id = dao.createPassageList("Light", listOf("LLS:LEB"), listOf(PassageListItemsGroupDto(null,
            listOf(PassageListItemDto("bible.43.3.16"), PassageListItemDto("bible.1.1.3"))))).passageList!!.id
        // The list screen's view: the last value each view method was given, by method name.
        val shown = mutableMapOf<String, Any?>()
        // Every view method returns null; only the first argument of each call is kept.
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IPassageListView::class.java)) { _, method, args ->
            shown[method.name] = args?.firstOrNull(); null } as IPassageListView
        fun passagesAfter(action: () -> Unit): List<String> {
            // setAdapter is cleared first, so the wait ends on the adapter that this action
            // produces and not on an earlier one.
            shown.remove("setAdapter")
            action()
            awaitMain { shown["setAdapter"] != null }
            // The passages the list shows: a group's children, or its first passage where it has no header.
            return (shown["setAdapter"] as PassageListAdapter).let { a -> (0 until a.groupCount).flatMap { g ->
                (0 until maxOf(1, a.getChildrenCount(g))).map { a.getChild(g, it).dataType.saveToString() } } }
        }
        // A document info is fetched by the DAO's list id, so a passage list's id also works as
        // its document id.
        val presenter = PassageListPresenter(view, manager.getDocumentInfo(id))
        // The result is not checked; this call only loads the first adapter so the later actions
        // have a list to work on.
        passagesAfter { presenter.initialize() }

        val added = LogosServices.getDataTypeManager(context).tryLoadReference("bible.43.1.5") as IBibleReference
        // The new passage is appended after the existing two.
        assertEquals(listOf("bible.43.3.16", "bible.1.1.3", "bible.43.1.5"), passagesAfter { presenter.addPassage(added) })
        // After sorting by reference, Genesis 1:3 (bible.1…) comes before John 1:5 and John 3:16
        // (bible.43…). Each passage then sits in a group of its own.
        assertEquals(listOf("bible.1.1.3", "bible.43.1.5", "bible.43.3.16"),
            passagesAfter { presenter.onSortClicked(SortOrder.REFERENCE) })
        val loaded = shown["setAdapter"] as PassageListAdapter
        // Because of the sort at 375, groups 0 and 2 hold Genesis 1:3 and John 3:16. Deleting
        // those two leaves only John 1:5.
        assertEquals(listOf("bible.43.1.5"),
            passagesAfter { presenter.deletePassages(listOf(loaded.getChild(0, 0), loaded.getChild(2, 0))) })
        assertEquals("1 passage", shown["setPassagesCount"])

        // Save-as from a list of references: a new list in the preferred Bible, entered as a document and opened.
        val saveAsView = object : ISaveAsPassageListView {
            // The last message-bar text is kept here; at 401 it is the only sign that the add has
            // finished.
            var message: CharSequence? = null
            override fun progressBarVisible(visible: Boolean) {}
            override fun showBottomSheetDialog(references: List<PassageListItemDto>) {}
            override fun showMessageBar(message: CharSequence) { this.message = message }
        }
        val found = listOf(PassageListItemDto("bible.43.1.1"), PassageListItemDto("bible.1.1.1"))
        SaveAsPassageListPresenter(saveAsView).saveResults("Beginnings", found)
        // The lambda reads the documents again on every call, so awaitMain can see the new list
        // appear.
        val passageLists = { manager.getDocumentInfos(manager.getDocumentKind("PassageList")) }
        awaitMain { passageLists().any { it.title == "Beginnings" } }
        val saved = passageLists().first { it.title == "Beginnings" }
        val savedList = dao.getPassageList(saved.documentId, SortOrder.NONE)!!
        assertEquals(listOf("LLS:LEB"), savedList.resourceIds)
        assertEquals(found.map { it.reference }, savedList.groups!!.flatMap { it.items!! }.map { it.reference })
        // The wait ends once a worksheet with the saved document's parameters is in the workspace,
        // meaning the document was opened.
        awaitMain { WorkspaceManager.getWorksheetIndex(ReadingPaneUtility.generateDocumentParameters(saved).toString()) != -1 }

        // Adding them to an existing list instead appends them.
        SaveAsPassageListPresenter(saveAsView).onAddToPassageList(manager.getDocumentInfo(id), found)
        awaitMain { saveAsView.message != null }
        // Both references are appended after the remaining John 1:5, in the order they were given.
        assertEquals(listOf("bible.43.1.5", "bible.43.1.1", "bible.1.1.1"),
            dao.getPassageList(id, SortOrder.NONE)!!.groups!!.flatMap { it.items!! }.map { it.reference })
    }

    /** The titles the document list gets for one kind, most recently changed first. */
    private fun listed(kind: KindMode): List<String> {
        var loaded: List<IDocumentInfo>? = null
        // The groups map is ignored; only the documents are kept.
        DocumentLoader(object : IDocumentLoaderListener {
            override fun loadDocuments(documents: List<IDocumentInfo>, groups: Map<String, Group>) { loaded = documents }
        }).loadDocuments(listOf(kind))
        awaitMain { loaded != null }
        return loaded!!.map { it.title }
    }

    /**
     * Unlike settle, this checks the condition before idling the main looper, waits up to 10
     * seconds, and fails with "timed out" rather than returning quietly.
     */
    private fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }
}
