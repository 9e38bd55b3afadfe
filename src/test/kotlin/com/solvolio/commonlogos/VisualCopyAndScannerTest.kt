package com.solvolio.commonlogos

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.lansavio.account.OurAccountManager
import com.lansavio.passagelistsapi.models.SortOrder
import com.lansavio.visualcopyapi.v1.models.Layout
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.commonlogos.passagelists.model.PassageListDao
import com.solvolio.commonlogos.passagelists.view.SaveAsPassageListView
import com.solvolio.commonlogos.visualcopy.model.MediaItemDao
import com.solvolio.commonlogos.visualcopy.model.VisualCopyData
import com.solvolio.commonlogos.visualcopy.view.MainVisualCopyModalFragment
import com.solvolio.commonlogos.visualcopy.view.MediaItemFragment
import com.solvolio.commonlogos.visualcopy.viewinterface.IMediaItemView
import com.solvolio.commonlogos.visualcopy.viewpresenter.MediaItemPresenter
import com.solvolio.commonlogos.visualcopy.viewpresenter.SmartMediaFieldEnums.Name
import com.solvolio.digitallibrary.DownloadReason
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceManager
import com.solvolio.referencescanner.model.ReferenceScannerClient
import com.solvolio.referencescanner.presenter.ReferenceScannerPresenter
import com.solvolio.referencescanner.presenter.ReferenceScannerResultPresenter
import com.solvolio.referencescanner.viewinterface.IReferenceScannerResultView
import com.solvolio.referencescanner.viewinterface.IReferenceScannerView
import com.solvolio.standin.StandInServer
import com.solvolio.utility.ParametersDictionary
import com.solvolio.workspace.model.WorkspaceManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.lang.reflect.Proxy

/** Visual copy's smart fields and render against the stand-in visual copy API, and scanned references saved as a passage list. */
@RunWith(RobolectricTestRunner::class)
class VisualCopyAndScannerTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private var screen: ActivityController<FragmentActivity>? = null
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get().apply { setTheme(R.style.AppTheme) } }

    @Before
    fun startServer() {
        System.setProperty("standin.data", data.root.absolutePath)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
    }

    @Test
    fun visualCopyFillsSmartFieldsFromReferenceAndTextAndRendersThem() {
        installSampleBible()
        // A typed verse finds the images tagged to the passage it lies in (John 1).
        val items = runBlocking { MediaItemDao().getMediaItemsForBibleReference(0, "LLS:LEB", "bible.43.1.4") }!!.items!!
        assertEquals(listOf("vc-dawn-wide", "vc-dawn-square"), items.map { it.id })

        // From a verse: its text, reference and Bible; a field the user edited keeps the edit; others show their label.
        val verse = Editor(items[0], VisualCopyData("LLS:LEB", null, "bible.43.3.16", true).apply { textFieldMap[Name.TITLE] = "Sunday" })
        assertEquals(listOf(Layout.WIDESCREEN, Layout.SQUARE), verse.layouts)
        val fields = verse.presenter.smartMediaFieldData.associate { it.nameEnum to it.value }
        assertTrue(fields.getValue(Name.BODY_TEXT), fields.getValue(Name.BODY_TEXT).contains("For God so loved the world"))
        assertEquals(listOf("John 3:16", "SEB", "Sunday", "Citation"), listOf(Name.REFERENCE, Name.ABBREVIATED_TITLE, Name.TITLE, Name.CITATION).map { fields[it] })
        // Bounds are scaled from the original (1920 wide) to the preview: the largest format at most 1024 wide.
        assertEquals(listOf(85, 853), verse.presenter.smartMediaFieldData[0].let { listOf(it.x, it.width) })

        // Render asks for the preview's size with every field's value, and shows the image that comes back.
        verse.presenter.renderImage()
        settle { verse.rendered != null }
        assertEquals("PNG", String(verse.rendered!!, 1, 3))
        val request = StandInServer.getStore().list("visual-copy-renders").single()
        assertEquals("1024x576", "${request.path("desiredWidth")}x${request.path("desiredHeight")}")
        assertEquals(verse.presenter.getFields().map { it.value }, request.path("items").map { it.path("value").asText() })

        // An item of no set offers its own layout; selected text fills its quote.
        val generic = runBlocking { MediaItemDao().getMediaItemsForTopic(0, "field") }!!.items!!.single()
        val quote = Editor(generic, VisualCopyData(null, "Grace and peace", null, false))
        assertEquals(listOf(Layout.WIDESCREEN), quote.layouts)
        assertEquals(listOf("Grace and peace", "Author"), quote.presenter.smartMediaFieldData.map { it.value })

        // A tile of the list opens its image; once it is drawn, share is its one option (the toolbar reads each item's icon).
        // The screen is as wide as the device's, which the tiles' smallest format (640 px) fits.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi")
        screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().apply { get().setTheme(R.style.AppTheme) }
        val modal = MainVisualCopyModalFragment.newInstance(bundleOf("ResourceId" to "LLS:LEB", "DataTypeReference" to "bible.43.3.16", "IsBible" to true))
        screen!!.get().supportFragmentManager.beginTransaction().add(android.R.id.content, modal).commitNow()
        val tiles = modal.requireView().findViewById<RecyclerView>(R.id.recycler)
        settle { tiles.findViewHolderForAdapterPosition(0) != null }
        tiles.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_image).performClick()
        settle { modal.toolbar.menu.findItem(R.id.action_share)?.isVisible == true }
        assertTrue(modal.childFragmentManager.findFragmentById(R.id.visual_copy_fragment_container) is MediaItemFragment)
        assertEquals(listOf("Share"), modal.toolbar.menu.children.filter { it.isVisible }.map { it.title.toString() }.toList())
        assertTrue((modal.toolbar.menu.findItem(R.id.action_share) as MenuItemImpl).requiresActionButton()) // on the bar, not in the overflow
        assertTrue(modal.toolbar.navigationIcon != null) // MediaItemFragment listens for it: back to the tiles
        // Share hands the system a chooser with the image, through the app's FileProvider.
        modal.toolbar.menu.performIdentifierAction(R.id.action_share, 0)
        var chooser: Intent? = null
        settle { shadowOf(screen!!.get()).nextStartedActivity?.also { chooser = it } != null }
        val image = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(Intent.ACTION_CHOOSER to "com.solvolio.commonlogos.fileprovider", chooser!!.action to image.authority)
    }

    @After
    fun destroyScreen() {
        screen?.destroy()
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scannedReferencesAreSavedAsAPassageList() {
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
        var scan = ""
        // The photo of a printed page, sent as the scanner sends it (a JPEG); the OCR stand-in reads it.
        val scanner = ReferenceScannerPresenter(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IReferenceScannerView::class.java)) { _, _, _ -> null } as IReferenceScannerView, null, activity)
        val photo = scanner.compressBitmap(File("stubs/data/images/printed-page.png").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) })
        Thread { scan = ReferenceScannerClient().getVersesFromImage(photo) }.apply { start(); join() }
        // The result worksheet the scanner adds, shown by its presenter.
        WorkspaceManager.addWorksheet(ParametersDictionary().apply { put("", "ReferenceScannerResult"); put("ReferenceScannerJsonResults", scan) }.toString())
        val sectionId = WorkspaceManager.getCurrentWorkspace().worksheets.flatMap { it.sections }.single { "ReferenceScannerResult" in it.settings }.id
        var count = -1
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IReferenceScannerResultView::class.java)) { _, method, args ->
            when (method.name) { "getContext" -> activity; "setPassagesCount" -> { count = args[0] as Int; null }; else -> null }
        } as IReferenceScannerResultView
        val presenter = ReferenceScannerResultPresenter(view, SaveAsPassageListView(activity, null))
        presenter.load(sectionId)
        settle { count >= 0 }
        assertEquals(3, count)

        // Save: with no passage lists yet, the title dialog; saving makes a list of the found references.
        presenter.onSaveClicked()
        settle { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.new_document_name).setText("Sunday scan")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var saved: List<String>? = null
        settle {
            saved = runBlocking { PassageListDao().getPassageLists().passageLists?.firstOrNull { it.title == "Sunday scan" }?.let { list ->
                PassageListDao().getPassageList(list.id, SortOrder.NONE)?.groups?.flatMap { group -> group.items!!.map { it.reference!! } } } }
            saved != null
        }
        assertEquals(listOf("bible.43.3.16", "bible.1.1.1", "bible.43.1.1"), saved)
    }

    /** A media item's page as MediaItemFragment drives its presenter: the set's layouts, then the item in the default one. */
    private inner class Editor(item: MediaItemDto, data: VisualCopyData) : IMediaItemView {
        val presenter = MediaItemPresenter(this)
        var layouts: List<Layout>? = null
        var rendered: ByteArray? = null

        init {
            presenter.initialize(data.apply { mediaItem = item })
            settle { layouts != null }
            presenter.setAspectRatio(presenter.getAspectRatio()!!)
        }

        override fun onMediaSetReady(layoutIds: List<Layout>, layoutStrs: List<String>) { layouts = layoutIds }
        override fun onImageRendered(byteArray: ByteArray) { rendered = byteArray }
        override fun showProgressBar(show: Boolean) {}
        override fun onImageNotRendered() {}
        override fun onImageReadyToShare(url: String?, file: File) {}
    }

    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (shadowOf(Looper.getMainLooper()).idle().let { !done() } && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    private fun installSampleBible() {
        val catalog = CommonLogosServices.getLibraryCatalog()
        catalog.startUpdatingLibrary()
        settle { !catalog.isUpdating }
        val version = catalog.getResourceInfo("LLS:LEB", ResourceFieldSet(ResourceField.VERSION))!!.version
        val downloads = File(data.root, "download").apply { mkdirs() }
        File("stubs/data/resources/leb.json").copyTo(File(downloads, "LLS_LEB.lbsevp"), true)
        assertTrue(ResourceManager.getInstance().installLocalResource("LLS:LEB", version, File(downloads, "LLS_LEB.lbsevp"), downloads))
        assertTrue(catalog.trySetDownloadedResource("LLS:LEB", DownloadReason.USER, true))
    }

    companion object {
        @ClassRule @JvmField val data = TemporaryFolder()

        @AfterClass @JvmStatic fun stopServer() {
            StandInServer.stop()
            System.clearProperty("standin.data")
        }
    }
}
