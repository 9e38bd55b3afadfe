package com.solvolio.commonlogos

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.lansavio.passagelistsapi.client.PassageListsApiClient
import com.lansavio.passagelistsapi.models.CreatePassageListRequestDto
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.device.DeviceContextImpl
import com.solvolio.digitallibrary.FavoritesManager
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import com.solvolio.workspace.model.WorkspaceManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.nio.file.Files
import java.time.Duration

/** Passage lists kept by the service, favourites, sermons and preaching mode, run as a signed-in user. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceContextImpl::class])
class SermonsAndFavoritesJobsTest {
    /**
     * A getter, so each read returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The commit's result isn't checked here, but the sign-in must return true or the test stops.
     */
    @Before fun signIn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", baseUrl).commit()
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
    }
    companion object {
        /**
         * Evaluated once for the class; the data folder property must be set before the server
         * starts.
         */
        private val baseUrl: String by lazy {
            System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("sermons-favorites").toString()); StandInServer.start(0) }
    }

    private fun settle(done: () -> Boolean) {
        // A 20-second wall-clock cap; each pass moves device time on by 50 ms, then checks done.
        val deadline = System.currentTimeMillis() + 20_000
        // The device's clock moves on too, so animations (the editor's scroll into a worksheet) end.
        while (shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)).let { !done() } && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    /**
     * After setup, the drawer feature must be selected; one idle runs the work that selection
     * queues, but callers still wait for data that arrives later.
     */
    private fun mainScreenWith(feature: AppFeature) = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup().get()
        .also { assertTrue(it.selectDrawerFeature(feature)); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Depth-first in child order, returning the first match. isShown skips views that are hidden
     * themselves or inside a hidden parent.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && isShown && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /**
     * generateSequence yields the tree level by level: the root, then its children, then theirs;
     * ifEmpty turns an empty level into null, which ends the sequence. The first shown Toolbar
     * whose menu has itemId wins.
     */
    private fun toolbarWith(root: View, itemId: Int) = generateSequence(listOf(root)) { views -> views.flatMap { v ->
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }
        .flatten().filterIsInstance<Toolbar>().firstOrNull { it.isShown && it.menu.findItem(itemId) != null }

    @Test
    fun passageListKeptByTheServiceIsListedInANewInstallAndAddedToFavorites() {
        // runBlocking waits for the suspending create call; the list is made with empty contents
        // and the title checked below.
        val made = runBlocking { PassageListsApiClient().createPassageList(CreatePassageListRequestDto("Kept elsewhere", emptyList(), emptyList())) }
        val activity = mainScreenWith(AppFeature.PASSAGE_LIST) // made on another device: not yet a document here
        val root = activity.window.decorView
        val listView = activity.findViewById<ListView>(R.id.document_list_view)
        settle { root.withText("Kept elsewhere") != null }
        // The position is found by matching each adapter item's title, and first throws if no row
        // has it. A null view is passed to the click.
        listView.performItemClick(null, (0 until listView.adapter.count).first { (listView.adapter.getItem(it) as IDocumentInfo).title == "Kept elsewhere" }, 0)
        // Non-null only once a shown toolbar's add_to_favorites item exists and is enabled.
        val toolbar = { toolbarWith(root, R.id.add_to_favorites)?.takeIf { it.menu.findItem(R.id.add_to_favorites).isEnabled } }
        settle { toolbar() != null } // the list opened in a tab, its menu offers "Add to favorites"
        // Runs the menu item's action as a tap on it would.
        toolbar()!!.menu.performIdentifierAction(R.id.add_to_favorites, 0)
        // List equality, so the favourites must hold exactly this one title.
        assertEquals(listOf("Kept elsewhere"), FavoritesManager.getInstance().favorites.map { it.title })
        assertTrue(activity.selectDrawerFeature(AppFeature.FAVORITES))
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        val favorites = { activity.findViewById<ListView>(R.id.favorites_list) }
        // Null-safe calls, since favorites_list may not exist yet when the wait starts.
        settle { favorites()?.adapter?.count == 1 }
        // The row is built with getView so its title can be read without drawing the list.
        assertEquals("Kept elsewhere", favorites().adapter.getView(0, null, favorites()).findViewById<TextView>(R.id.favorites_item_title).text.toString())
        // Cleanup: the worksheet sections showing the list are removed, then the server's copy is
        // deleted; remove must return true, meaning the entry was there.
        CommonLogosServices.getWorkspaceManager().removeWorksheetSectionsWithDocumentId(made.passageList!!.id) // its tab closed,
        assertTrue(StandInServer.getStore().remove("passage-lists", made.passageList!!.id)) // and the list gone
    }

    @Test
    fun sermonOpenedAsADocumentShowsItsTextBoldOnlyWhereMarked() {
        val activity = mainScreenWith(AppFeature.SERMONS)
        val listView = activity.findViewById<ListView>(R.id.document_list_view)
        // Two sermons must arrive before a row is picked.
        settle { listView.adapter?.count == 2 } // synced in by the sermons list
        val sermon = (0 until listView.adapter.count).first { (listView.adapter.getItem(it) as IDocumentInfo).title == "Grace upon grace" }
        listView.performItemClick(null, sermon, 0)
        // The document id is kept to find the sermon's tabs and, later, its row.
        val documentId = (listView.adapter.getItem(sermon) as IDocumentInfo).documentId
        // Null until the content view exists, or while its text isn't a Spanned.
        val content = { activity.findViewById<TextView>(R.id.sermon_content)?.text as? android.text.Spanned }
        // Waits until the text starts with the title, a newline, and the opening of the first
        // paragraph.
        settle { content()?.startsWith("Grace upon grace\nFor from his fullness") == true }
        // Collects the text under each StyleSpan, which covers bold and italic alike.
        val bold = content()!!.let { text -> text.getSpans(0, text.length, android.text.style.StyleSpan::class.java).map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() } }
        assertEquals(listOf("Grace upon grace"), bold) // the title's run only, not the paragraphs after it
        // The settings of every worksheet section in the current workspace that contain the
        // sermon's document id.
        val tabs = { WorkspaceManager.getCurrentWorkspace().worksheets.flatMap { it.sections }.map { it.settings }.filter { documentId in it } }
        // Opening the sermon must make exactly one tab.
        assertEquals(1, tabs().size)

        assertTrue(activity.selectDrawerFeature(AppFeature.SERMONS)) // deleted from the list while open: its tab goes too
        val list = { activity.findViewById<ListView>(R.id.document_list_view) }
        settle { list()?.adapter?.count == 2 }
        // The row is matched by document id rather than position.
        val row = (0 until list().adapter.count).first { (list().adapter.getItem(it) as IDocumentInfo).documentId == documentId }
        // The long-click listener is called directly with a null view; the latest dialog's
        // positive button then confirms the delete.
        list().onItemLongClickListener.onItemLongClick(list(), null, row, 0)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits for both changes: the list drops to one row and no tab still holds the document.
        settle { list().adapter.count == 1 && tabs().isEmpty() }
        assertEquals(emptyList<String>(), tabs())
        assertEquals(1, list().adapter.count)
    }
}
