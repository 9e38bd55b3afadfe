/*
 * Drives a three-level Bible reference picker: a grid of books leads to a grid of chapters, and
 * that leads to a grid of verses, all built from a verse map loaded off the main thread.
 * onContextAttachCore must run first, because it reads theme styling, fetches the settings model
 * and creates the task runner that loadVerseMapData submits to. When loading ends, the subclass
 * hook onDataLoaded or showError runs. setLocation then records the chosen book and chapter, and
 * createView uses that state to pick which grid to build. Subclasses supply click handling, grid
 * width and progress display through the abstract hooks, and they share the cell maps and selected
 * views.
 */
package com.solvolio.commonlogos.versepicker.viewmodel

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat

import com.google.common.collect.Maps
import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.CanonInfo
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsModel
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.ResourceDisplaySettings
import com.solvolio.digitallibrary.VerseMapBookEntryData
import com.solvolio.digitallibrary.VerseMapChapterEntryData
import com.solvolio.digitallibrary.VerseMapData
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.AsyncWorkUnit
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.LogosGridView
import com.solvolio.utility.android.QueuedAsyncTaskRunner
import com.solvolio.utility.android.StandardViewModel

/**
 * A null requestedResourceId makes the background load open the best available default resource
 * instead of a named one.
 */
abstract class BibleReferencePickerViewModelBase(private val requestedResourceId: String?) : StandardViewModel() {

    /**
     * setLocation rebuilds this from the book and chapter only, so the verse number is never part
     * of it.
     */
    protected var currentReference: IBibleReference? = null

    /**
     * Null means no book is chosen, which makes createView show the book list; a chapter is
     * accepted only together with a book.
     */
    protected var canonicalBookNumber: Int? = null
    /**
     * Kept as a string because chapter entries are matched by their string number, not by
     * position.
     */
    protected var chapterNumber: String? = null
    protected var canonicalVerseNumber: Int? = null
        private set

    protected var data: VerseMapData? = null
    private var resource: Resource? = null
    private var settingsModel: SettingsModel? = null

    /**
     * Set after the first load attempt finishes, even when it produced no data, so later calls to
     * startLoadingData do not load again.
     */
    private var isDataLoaded = false
    /**
     * Blocks a second load from being submitted and makes setLocation throw while a load is
     * running.
     */
    protected var isLoadingData = false

    /**
     * Created in onContextAttachCore; because it is lateinit, submitting or cancelling before that
     * throws.
     */
    private lateinit var runner: QueuedAsyncTaskRunner<AsyncWorkUnit<*>>

    /**
     * Caches the background drawable chosen for each canon section, so every book of one section
     * gets the same drawable, also across rebuilt grids.
     */
    private val canonColors: MutableMap<CanonInfo.Section, Int> = Maps.newHashMap()

    /**
     * These hold drawable ids, not colors: cellBackgroundDrawable comes from the theme, while
     * bookCellBackgroundDrawable is overwritten for each book just before createCell reads it.
     */
    private var cellBackgroundDrawable: Int = 0
    private var bookCellBackgroundDrawable: Int = 0
    private var cellTextColor: Int = 0

    /**
     * Position among the five canon theme attributes read by nextColor; getColor wraps it from 4
     * back to 0.
     */
    private var colorIndex: Int = 0

    protected var selectedBookBtnView: View? = null
    protected var selectedChapterView: View? = null

    protected var verseMapSearchBar: ClearableAutoCompleteTextView? = null
        private set
    protected var goButton: Button? = null
        private set
    private var textWatcher: TextWatcher? = null

    /**
     * Each cell map is created on first use and keyed by book number, chapter string or verse
     * number; rebuilding a grid overwrites entries but never removes old ones.
     */
    protected var bookCells: MutableMap<Int, View>? = null
        private set
    protected var chapterCells: MutableMap<String, View>? = null
        private set
    protected var verseCells: MutableMap<Int, View>? = null
        private set

    protected var bookEntryData: VerseMapBookEntryData? = null
    protected var chapterEntryData: VerseMapChapterEntryData? = null

    var numberOfColumns: Int = 0

    protected var verseStart: Int? = null

    var isMultipleSelectEnabledBook: Boolean = false
    var isMultipleSelectEnabledChapter: Boolean = false

    var isMultipleSelectEnabledVerse: Boolean = false
    var isTextEntryEnabled: Boolean = true

    protected abstract fun onWorkStarted(delay: Boolean)
    protected abstract fun showError()

    protected abstract fun onWorkFinished()
    protected abstract fun onDataLoaded()
    protected abstract fun calculateGridWidth(): Float
    abstract fun goUp()
    protected abstract fun setOnBookClickListener(cell: AppCompatTextView, book: VerseMapBookEntryData)
    protected abstract fun setOnChapterClickListener(cell: AppCompatTextView, chapter: VerseMapChapterEntryData)
    protected abstract fun setOnVerseClickListener(cell: AppCompatTextView, verse: Int)

    /**
     * Order matters: createCell later uses both the styled attributes and the settings model read
     * here, and the runner must exist before any load or cancel.
     */
    override fun onContextAttachCore(context: Context) {
        setStyledAttributes(context)
        settingsModel = LogosServices.getSettingsModel(context.applicationContext)
        runner = QueuedAsyncTaskRunner("BibleReferencePickerRunner")
    }

    override fun onDestroyViewCore() {
        verifyNotClosed()
        // Cancelled work skips its onPostExecute body and so never resets isLoadingData, which is
        // why it is cleared here to allow a later load.
        cancelBackgroundActivity()
        isLoadingData = false
        goButton = null
        // Requires attachSearchBar to have run since the view was created, as the !! throws on a
        // null search bar.
        verseMapSearchBar!!.removeTextChangedListener(textWatcher)
        textWatcher = null
        verseMapSearchBar = null
    }

    fun enableMultipleSelectBook() {
        isMultipleSelectEnabledBook = true
    }

    fun enableMultipleSelectChapter() {
        isMultipleSelectEnabledChapter = true
    }

    fun enableMultipleSelectVerse() {
        isMultipleSelectEnabledVerse = true
    }

    fun disableTextEntry() {
        isTextEntryEnabled = false
    }

    // Navigation with UP button
    fun canGoUp(): Boolean {
        // True only once the background load has opened a resource, a book is chosen and no load
        // is pending.
        verifyNotClosed()
        return resource != null &&
                this.canonicalBookNumber != null &&
                !isLoadingData
    }

    // Cancels the async task thread
    private fun cancelBackgroundActivity() {
        runner.cancelAll()
    }

    /**
     * The text watcher shows the go button while the bar holds text. The focus listener shows it
     * only when a book is selected. With text entry disabled, neither listener changes its
     * visibility.
     */
    protected fun attachSearchBar(searchBar: ClearableAutoCompleteTextView, goButton: Button) {
        verseMapSearchBar = searchBar
        this.goButton = goButton
        textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (isTextEntryEnabled) {
                    if (StringUtility.isNullOrEmpty(s.toString())) {
                        this@BibleReferencePickerViewModelBase.goButton!!.visibility = View.GONE
                    } else {
                        this@BibleReferencePickerViewModelBase.goButton!!.visibility = View.VISIBLE
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Do nothing.
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Do nothing.
            }
        }
        verseMapSearchBar!!.addTextChangedListener(textWatcher)
        verseMapSearchBar!!.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (isTextEntryEnabled) {
                    if (this@BibleReferencePickerViewModelBase.canonicalBookNumber != null) {
                        this@BibleReferencePickerViewModelBase.goButton!!.visibility = View.VISIBLE
                    } else {
                        this@BibleReferencePickerViewModelBase.goButton!!.visibility = View.GONE
                    }
                }
                // Runs on every focus change, whether focus is gained or lost, and regardless of
                // isTextEntryEnabled.
                hideKeyBoard()
            }
        }
        // The go button starts hidden until text is typed or the bar's focus changes with a book
        // selected.
        this.goButton!!.visibility = View.GONE
    }

    protected fun loadVerseMapData() {
        // The subclass's progress hook runs first; if data is already present, startLoadingData
        // then calls onDataLoaded right away.
        onWorkStarted(true)
        startLoadingData()
    }

    protected fun hideKeyBoard() {
        // The cast requires the view model's context to belong to an ApplicationActivity and
        // throws for any other activity.
        val activity = ContextUtility.getActivity(context) as ApplicationActivity
        activity.hideSoftKeyboard()
    }

    private fun setStyledAttributes(context: Context) {
        val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.versePickerButtonBackground, R.attr.versePickerTextColor))
        // No theme sets the attribute: the plain verse button, which createCell tints.
        cellBackgroundDrawable = typedArray.getResourceId(0, R.drawable.btn_verse_picker)
        cellTextColor = typedArray.getColor(1, Color.TRANSPARENT)
        // Transparent also serves as "not set", so a theme that explicitly asks for transparent
        // text still gets the fixed fallback color.
        if (cellTextColor == Color.TRANSPARENT) {
            cellTextColor = Color.parseColor("#ffc0c0c0")
        }
        typedArray.recycle()
    }

    /**
     * Pass all nulls to go back to the book list. A non-null book needs loaded data, because
     * createReference dereferences data with !!.
     */
    protected fun setLocation(canonicalBookNumber: Int?, chapterNumber: String?, verseNumber: Int? = null) {
        verifyNotClosed()

        if (isLoadingData) {
            throw IllegalStateException()
        }

        if ((chapterNumber != null) && (canonicalBookNumber == null)) {
            throw IllegalArgumentException("canonicalBookNumber")
        }

        this.canonicalBookNumber = canonicalBookNumber
        this.chapterNumber = chapterNumber
        this.canonicalVerseNumber = verseNumber

        // This could throw an exception if the canonicalBookNumber is invalid.
        currentReference = if (canonicalBookNumber == null) null else createReference(canonicalBookNumber, chapterNumber, null)
    }

    private fun startLoadingData() {
        verifyNotClosed()

        // Three cases. If nothing has loaded and no load is running, one work unit is submitted.
        // If a load is already running, nothing happens. Otherwise onDataLoaded runs at once, even
        // after a failed load that left data null, in which case createView returns null.
        if ((data == null) && !isDataLoaded) {
            // Avoid creating a second work unit if we're already loading data.
            if (!isLoadingData) {
                isLoadingData = true

                runner.submit(object : AsyncWorkUnit<VerseMapData>() {
                    override fun doInBackground(): VerseMapData? {
                        // Runs on the runner's background thread. The opened resource is kept, so
                        // later loads and resourceId reuse it.
                        if (resource == null) {
                            resource = if (requestedResourceId != null) LogosServices.getOpenResourceHelper().openResource(requestedResourceId, true) else CommonLogosServices.getOpenResourceHelper().openBestAvailableDefaultResource(true)
                        }

                        // No resource gives a null result, which onPostExecute treats as an error.
                        return if (resource == null) null else resource!!.loadVerseMap(workState)
                    }

                    override fun onPostExecute(result: VerseMapData?) {
                        // A result that arrives after close or cancellation is dropped, and
                        // isDataLoaded stays false, so a later call loads again.
                        if (!isClosed) {
                            if (!workState.isCancelled) {
                                isLoadingData = false
                                isDataLoaded = true
                                data = result

                                // On failure onWorkFinished runs before showError; on success only
                                // onDataLoaded is called, so ending the progress display falls to
                                // that hook.
                                if (result == null) {
                                    onWorkFinished()
                                    showError()
                                } else {
                                    onDataLoaded()
                                }
                            }
                        }
                    }
                })
            }
        } else {
            onDataLoaded()
        }
    }

    protected fun createView(): View? {
        verifyNotClosed()

        // Builds the deepest level that is set: a chapter gives the verse grid, a book gives the
        // chapter grid, and neither gives the book list. For example, book 2 with chapter "5"
        // finds book 2's entry, then the chapter whose number equals "5", and wraps its verse
        // grid. The result is null when data is missing or the book or chapter is not in it.
        if (data != null) {
            return if (chapterNumber != null) {
                // User selected a chapter, so show a list of verses within the chapter.
                var bookToDisplay: VerseMapBookEntryData? = null
                for (book in data!!.books) {
                    val canonicalNumber = book.canonicalNumber

                    if (canonicalBookNumber != null && canonicalNumber == canonicalBookNumber) {
                        bookToDisplay = book
                        break
                    }
                }

                var chapterToDisplay: VerseMapChapterEntryData? = null
                if (bookToDisplay != null) {
                    for (chapter in bookToDisplay.chapters) {
                        if (chapter.number == chapterNumber) {
                            chapterToDisplay = chapter
                            break
                        }
                    }
                }

                if ((bookToDisplay != null) && (chapterToDisplay != null)) {
                    val versePickerView = layoutInflater.inflate(R.layout.verse_map_grid_list, null)
                    val verseGridView = versePickerView.findViewById<ViewGroup>(R.id.verse_map_list_layout)
                    verseGridView.addView(makeVersesGridView(chapterToDisplay))
                    versePickerView
                } else {
                    null
                }
            } else if (canonicalBookNumber != null) {
                // User selected a book, so show a list of chapters within the book.
                var bookToDisplay: VerseMapBookEntryData? = null
                for (book in data!!.books) {
                    val canonicalNumber = book.canonicalNumber
                    if (canonicalNumber == canonicalBookNumber) {
                        bookToDisplay = book
                        break
                    }
                }
                if (bookToDisplay != null) {
                    val versePickerView = layoutInflater.inflate(R.layout.verse_map_grid_list, null)
                    val chapterGridView = versePickerView.findViewById<ViewGroup>(R.id.verse_map_list_layout)
                    chapterGridView.addView(makeChaptersGridView(bookToDisplay))
                    versePickerView
                } else {
                    null
                }
            } else {
                // Show a list of books
                makeBooksGridView()
            }
        }

        return null
    }

    protected fun makeBooksGridView(): View {
        val view = layoutInflater.inflate(R.layout.verse_map_book_list, null)
        val viewGroup: ViewGroup = view as ViewGroup
        // Books are split into one grid per grouping
        var bookGroup: MutableList<VerseMapBookEntryData> = ArrayList()
        var grouping = ""
        var first_group = true
        for (book in data!!.books) {
            if ((grouping != book.grouping)) {
                if (bookGroup.size != 0) {
                    val gridView = makeBooksGridView(bookGroup.toTypedArray())
                    // Add space between Book of Bible group
                    if (!first_group) {
                        val padding = AppCompatTextView(context)
                        // setHeight takes pixels, so the gap is five pixels on any screen density.
                        padding.height = 5
                        viewGroup.addView(padding)
                    }
                    viewGroup.addView(gridView)
                    bookGroup = ArrayList()
                    first_group = false
                }
                grouping = book.grouping
            }
            bookGroup.add(book)
        }
        // A spacer goes before the last group only when an earlier group was added, so a single
        // grouping produces no spacer.
        if ((!first_group)) {
            val padding = AppCompatTextView(context)
            padding.height = 5
            viewGroup.addView(padding)
        }
        if (bookGroup.size != 0) {
            viewGroup.addView(makeBooksGridView(bookGroup.toTypedArray()))
        }
        return view
    }

    private fun makeBooksGridView(books: Array<VerseMapBookEntryData>): LogosGridView {
        // The cast on return requires the inflated layout's root to be the LogosGridView itself.
        val view: View = layoutInflater.inflate(R.layout.verse_map_grid, null)
        val gridView = view.findViewById<LogosGridView>(R.id.verse_map_grid)
        gridView.setWidth(calculateGridWidth())

        if (bookCells == null) {
            bookCells = Maps.newHashMap()
        }

        for (book in books) {
            val canonSection = book.canonSection
            // createCell reads bookCellBackgroundDrawable, so it must be set here before the cell
            // is made.
            bookCellBackgroundDrawable = getColor(canonSection, context)
            val bibleReference = data!!.loadReference(book, null)
            val buttonText = bibleReference.renderCurrentLocalePlainTextMedium()
            val view = createCell(buttonText, true)
            setOnBookClickListener(view, book)
            // Marks the chosen book's cell as selected and keeps it in selectedBookBtnView for the
            // subclass.
            if (canonicalBookNumber != null && canonicalBookNumber == book.canonicalNumber) {
                view.isSelected = true
                selectedBookBtnView = view
            }
            gridView.addView(view)
            bookCells!![book.canonicalNumber] = view
        }

        // Called after every cell is added and after the width is set.
        gridView.populateGrid()
        return view as LogosGridView
    }

    protected fun makeChaptersGridView(book: VerseMapBookEntryData): View {
        val view: View = layoutInflater.inflate(R.layout.verse_map_grid, null)
        val gridView = view.findViewById<LogosGridView>(R.id.verse_map_grid)
        gridView.setWidth(calculateGridWidth())

        if (chapterCells == null) {
            chapterCells = Maps.newHashMap()
        }

        for (chapter in book.chapters) {
            val view = createCell(chapter.number, false)
            // Every chapter cell gets the same tag: the book's rendered reference text, not a
            // chapter-specific value.
            view.tag = data!!.loadReference(book, null).renderCurrentLocalePlainText()
            setOnChapterClickListener(view, chapter)
            // Chapters match by string equality, so "5" and "05" count as different chapters.
            if (chapterNumber != null && chapterNumber.equals(chapter.number)) {
                view.isSelected = true
                selectedChapterView = view
            }
            gridView.addView(view)
            chapterCells!![chapter.number] = view
        }

        gridView.populateGrid()

        return view
    }

    protected fun makeVersesGridView(chapter: VerseMapChapterEntryData): View {
        val view: View = layoutInflater.inflate(R.layout.verse_map_grid, null)
        val gridView = view.findViewById<LogosGridView>(R.id.verse_map_grid)
        gridView.setWidth(calculateGridWidth())

        if (verseCells == null) {
            verseCells = Maps.newHashMap()
        }
        // The range includes both ends: lastVerse 3 gives cells 1, 2 and 3, and a lastVerse below
        // 1 gives none. Each tag holds the verse as an Int.
        for (verseNumber in 1..chapter.lastVerse) {
            val button = createCell(verseNumber.toString(), false)
            button.tag = verseNumber
            setOnVerseClickListener(button, verseNumber)
            gridView.addView(button)
            verseCells!![verseNumber] = button
        }

        gridView.populateGrid()

        return view
    }

    /**
     * Builds a single-line, centred label that ends with an ellipsis when too long. Book cells use
     * their canon section's drawable. Other cells use the themed drawable with a multiply tint
     * chosen by color scheme, and the settingsModel !! needs onContextAttachCore to have run.
     */
    private fun createCell(text: String, isBookCell: Boolean): AppCompatTextView {
        val button = AppCompatTextView(context)
        button.setTextColor(cellTextColor)
        button.maxLines = 1
        button.ellipsize = TextUtils.TruncateAt.END
        button.setHorizontallyScrolling(true)
        button.gravity = Gravity.CENTER
        button.text = text
        button.isClickable = true
        button.typeface = ResourcesCompat.getFont(context, R.font.source_sans_pro)

        if (isBookCell) {
            button.setBackgroundResource(bookCellBackgroundDrawable)
        } else {
            button.setBackgroundResource(cellBackgroundDrawable)
            if (settingsModel!!.getColorScheme() == ResourceDisplaySettings.ColorScheme.LOW_LIGHT) {
                button.background.colorFilter = PorterDuffColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.MULTIPLY)
            } else {
                button.background.colorFilter = PorterDuffColorFilter(Color.parseColor("#F8F8F8"), PorterDuff.Mode.MULTIPLY)
            }
        }
        return button
    }

    /**
     * Returns a drawable resource id, not a color. Distinct non-NONE sections take canon
     * attributes one to five in the order they are first asked for, and a sixth distinct section
     * wraps back to attribute one. NONE gets the plain verse button for the current scheme, or the
     * normal one without settings. Its result is also cached, so a later scheme change does not
     * alter it.
     */
    fun getColor(canon: CanonInfo.Section, context: Context): Int {
        var resId: Int

        if (canonColors.containsKey(canon)) {
            return canonColors[canon]!!
        } else {
            if (canon != CanonInfo.Section.NONE) {
                resId = nextColor(colorIndex, context)
                if (colorIndex == 4) {
                    colorIndex = 0
                } else colorIndex++
            } else {
                val colorScheme = if (settingsModel == null) ResourceDisplaySettings.ColorScheme.NORMAL else settingsModel!!.getColorScheme()
                resId = getVerseButtonBackgroundId(colorScheme)
            }
            canonColors[canon] = resId
            return resId
        }
    }

    // Warning! This function can throw.
    protected fun createReference(
            canonicalBookNumber: Int, chapterNumber: String?,
            verseNumber: Int?): IBibleReference {

        // Builds a dot-separated string of data type, book, chapter and verse. For example, book
        // 1, chapter "3", verse 16 gives the data type followed by ".1.3.16". A verse given
        // without a chapter is left out.
        var packedReference = "${data!!.dataType}.${canonicalBookNumber}"

        if (chapterNumber != null) {
            packedReference += ".${chapterNumber}"

            if (verseNumber != null) {
                packedReference += ".${verseNumber}"
            }
        }

        val applicationContext = ApplicationUtility.getApplicationContext()
        val dataTypeManager = LogosServices.getDataTypeManager(applicationContext)
        val reference = dataTypeManager.tryLoadReference(packedReference)

        // If tryLoadReference returns null or a reference that is not a Bible reference, this cast
        // throws, and the exception propagates out of setLocation.
        return reference as IBibleReference;
    }

    private fun getVerseButtonBackgroundId(colorScheme: ResourceDisplaySettings.ColorScheme): Int {
        return if (colorScheme == ResourceDisplaySettings.ColorScheme.LOW_LIGHT) R.drawable.btn_verse_picker_lowlight else R.drawable.btn_verse_picker
    }

    /**
     * Only indexes 0 to 4 are accepted, matching the wrap in getColor; a theme without the
     * attribute yields 0.
     */
    private fun nextColor(index: Int, context: Context): Int {
        val array: TypedArray = when (index) {
            0 -> context.obtainStyledAttributes(intArrayOf(R.attr.versePickerButtonCanonOne))
            1 -> context.obtainStyledAttributes(intArrayOf(R.attr.versePickerButtonCanonTwo))
            2 -> context.obtainStyledAttributes(intArrayOf(R.attr.versePickerButtonCanonThree))
            3 -> context.obtainStyledAttributes(intArrayOf(R.attr.versePickerButtonCanonFour))
            4 -> context.obtainStyledAttributes(intArrayOf(R.attr.versePickerButtonCanonFive))
            else -> throw IllegalArgumentException()
        }

        val resId = array.getResourceId(0, 0)
        array.recycle()
        return resId
    }

    /**
     * Gives the opened resource's id once loading has opened one, and otherwise the requested id,
     * which is null when the default resource was asked for.
     */
    public val resourceId: String?
        get() = if (resource != null) resource!!.resourceId else requestedResourceId
}
