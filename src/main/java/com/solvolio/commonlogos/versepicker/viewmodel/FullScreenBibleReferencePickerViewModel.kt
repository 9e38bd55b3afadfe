package com.solvolio.commonlogos.versepicker.viewmodel

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.common.collect.Lists
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.view.NoDragShadowBuilder
import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.VerseMapBookEntryData
import com.solvolio.digitallibrary.VerseMapChapterEntryData
import com.solvolio.utility.RunnableOfT
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.utility.android.DelayedWorkingIndicator
import com.solvolio.utility.android.EditorActionUtility
import com.solvolio.utility.android.LengthUtility
import com.solvolio.view.startDragAndDropCompat

/**
 * Full-screen picker that shows books, chapters and verses as side-by-side grids, filled in left
 * to right as each level is chosen. Selections are reported through referenceSelectedCallback; the
 * two title callbacks may be null and are skipped then.
 */
class FullScreenBibleReferencePickerViewModel(
    resourceId: String,
    private val setTitleCallback: RunnableOfT<String>?, // optional
    private val setReferenceTitleCallback: RunnableOfT<IBibleReference?>?, // optional
    val referenceSelectedCallback: RunnableOfT<IBibleReference?>
) : BibleReferencePickerViewModelBase(resourceId) {

    // Views
    private var workingIndicator: DelayedWorkingIndicator? = null
    private var booksContainer: FrameLayout? = null
    private var chapterContainer: FrameLayout? = null
    private var verseContainer: FrameLayout? = null
    private var booksMultiselectDescription: TextView? = null
    private var chaptersMultiselectDescription: TextView? = null
    private var versesMultiselectDescription: TextView? = null

    init {
        // Three columns for books, chapters and verses. With one column, onCreateViewCore hides
        // the chapter and verse groups.
        setNumberOfColumns(3)
    }

    override fun onCreateViewCore(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ) {
        setView(R.layout.full_screen_versemap, container)

        val view = getView()
        setTitleCallback?.run(getContext().getString(R.string.add_range))

        val goButton =
            view.findViewById<Button>(R.id.versemap_gobutton_fullscreen)
        val searchBar =
            view.findViewById<ClearableAutoCompleteTextView>(R.id.versemap_searchbar_fullscreen)
        attachSearchBar(searchBar, goButton)
        getVerseMapSearchBar()?.setOnEditorActionListener { v, actionId, event ->
            EditorActionUtility.handleEnterKey(actionId, event) {
                hideKeyBoard()
                val querry = "${v.text}"
                // Whitespace-only input is ignored; otherwise the trimmed text is parsed with the
                // current locale format.
                if (!StringUtility.isNullOrEmpty(querry.trim())) {
                    setCurrentReference(
                        CommonDataTypes.getInstance().bibleDataType.currentLocaleFormatInfo.parseReference(
                            "${getVerseMapSearchBar()?.text}".trim()
                        ) as IBibleReference
                    )
                    referenceSelectedCallback.run(getCurrentReference())
                }
            }
        }
        getVerseMapSearchBar()?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the search bar discards any selection and rebuilds the books grid.
                reloadBooksView()
                // Only show go button if user is able to enter text
                if (isTextEntryEnabled() && StringUtility.isNullOrEmpty("${getVerseMapSearchBar()?.text}")) {
                    goButton.visibility = View.GONE
                } else if (isTextEntryEnabled()) {
                    goButton.visibility = View.VISIBLE
                }
            }
        })
        val bar =
            view.findViewById<ProgressBar>(R.id.versemap_progressbar_fullscreen)
        workingIndicator =
            DelayedWorkingIndicator(bar)
        booksContainer = view.findViewById<FrameLayout>(R.id.books_map)
        chapterContainer = view.findViewById<FrameLayout>(R.id.chapters_map)
        verseContainer = view.findViewById<FrameLayout>(R.id.verse_map)
        booksMultiselectDescription = view.findViewById<TextView>(R.id.books_description)
        chaptersMultiselectDescription = view.findViewById<TextView>(R.id.chapters_description)
        versesMultiselectDescription = view.findViewById<TextView>(R.id.verses_description)
        // In single-column mode only the books grid is shown, and book taps do not load chapters.
        if (getNumberOfColumns() == 1) {
            chapterContainer!!.visibility = View.GONE
            verseContainer!!.visibility = View.GONE
            view.findViewById<View>(R.id.chapters_group).visibility =
                View.GONE
            view.findViewById<View>(R.id.verses_group).visibility = View.GONE
        }
        goButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                hideKeyBoard()
                // A reference already built from the grids takes priority; typed text is parsed
                // only when there is none.
                if (getCurrentReference() != null) {
                    referenceSelectedCallback.run(getCurrentReference())
                } else if (getVerseMapSearchBar() != null && getVerseMapSearchBar()!!
                        .getText() != null && getVerseMapSearchBar()!!.getText().length > 0
                ) {
                    val query: String = "${getVerseMapSearchBar()?.text}"
                    if (!StringUtility.isNullOrEmpty(query.trim())) {
                        setCurrentReference(
                            CommonDataTypes.getInstance().bibleDataType.currentLocaleFormatInfo.parseReference(
                                "${getVerseMapSearchBar()?.getText()}".trim()
                            ) as IBibleReference
                        )
                        referenceSelectedCallback.run(getCurrentReference())
                    }
                }
            }
        })
        // With text entry disabled, neither the search bar nor the go button is shown. Later
        // handlers show the button only when isTextEntryEnabled.
        if (!isTextEntryEnabled()) {
            getVerseMapSearchBar()?.visibility = View.GONE
            goButton.visibility = View.GONE
        }
        // Called last, because onDataLoaded writes into the containers and description views found
        // above with !!.
        loadVerseMapData()

    }

    /**
     * Steps back one level, removing the deepest selection first: verse, then chapter, then book.
     */
    override fun goUp() {
        verifyNotClosed()

        // If there is a verse selected remove it
        if (getVerseStart() != null) {
            removeSelectedVerse()
        } else if (getChapterNumber() != null) {
            removeSelectedChapter()
        } else if (getCanonicalBookNumber() != null) {
            removeSelectedBook()
        }
    }


    /**
     * Clears the whole search text and all selection state, then reloads so the books column is
     * rebuilt.
     */
    private fun removeSelectedBook() {
        hideKeyBoard()
        getVerseMapSearchBar()?.setText("")
        getGoButton()?.visibility = View.GONE

        // Remove selections
        getSelectedBookBtnView()?.isSelected = false
        setSelectedBookBtnView(null)
        setBookEntryData(null)
        setCanonicalBookNumber(null)
        setCurrentReference(null)
        chapterContainer!!.removeAllViews()
        setReferenceTitleCallback(this.getCurrentReference())
        booksMultiselectDescription!!.visibility = View.GONE
        loadVerseMapData()
    }

    private fun removeSelectedChapter() {
        hideKeyBoard()
        // Clearing the chapter while keeping the book makes the reload fill the chapter column.
        setLocation(getCanonicalBookNumber(), null)
        var searchBarQuery: String = "${getVerseMapSearchBar()?.text}"
        // Drops the last space-separated word, so "1 John 3" becomes "1 John". Empty text splits
        // to a single empty string, which dropLastWhile removes, so the list can be empty; the
        // guard below handles that.
        val commentParts =
            searchBarQuery.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        val filteredList = Lists.newArrayList<String>(*commentParts)
        if (filteredList.isNotEmpty()) {
            filteredList.removeAt(filteredList.size - 1)
        }
        searchBarQuery = StringUtility.join(filteredList, " ")
        getVerseMapSearchBar()?.setText(searchBarQuery)
        // Selects the whole text so that typing replaces it.
        getVerseMapSearchBar()?.setSelection(0, getVerseMapSearchBar()?.text?.length ?: 0)
        setReferenceTitleCallback(this.getCurrentReference())

        // Show go button if you can type
        if (isTextEntryEnabled()) {
            getGoButton()?.visibility = View.VISIBLE
        }
        verseContainer!!.removeAllViews()

        // Remove selections
        getSelectedChapterView()?.isSelected = false
        setChapterEntryData(null)
        chaptersMultiselectDescription!!.visibility = View.GONE
        loadVerseMapData()
    }

    private fun removeSelectedVerse() {
        hideKeyBoard()
        // Clearing only the verse start keeps book and chapter, so the reload fills the verse
        // column.
        setLocation(getCanonicalBookNumber(), getChapterNumber())
        var searchBarQuery: String = "${getVerseMapSearchBar()?.text}"
        // Drops everything after the last colon, so "John 3:16" becomes "John 3". The remaining
        // parts are rejoined with spaces, not colons.
        val commentParts =
            searchBarQuery.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val filteredList = Lists.newArrayList<String>(*commentParts)
        if (filteredList.isNotEmpty()) {
            filteredList.removeAt(filteredList.size - 1)
        }
        searchBarQuery = StringUtility.join(filteredList, " ")
        getVerseMapSearchBar()?.setText(searchBarQuery)
        getVerseMapSearchBar()?.setSelection(0, getVerseMapSearchBar()?.text?.length ?: 0)
        setReferenceTitleCallback(this.getCurrentReference())

        // Show go button if you can type
        if (isTextEntryEnabled()) {
            getGoButton()?.visibility = View.VISIBLE
        }
        setVerseStart(null)
        versesMultiselectDescription!!.visibility = View.GONE
        loadVerseMapData()
    }

    /**
     * The new grid goes into the column for the first level still unchosen: books when there is no
     * book, chapters when there is no chapter, otherwise verses. Deeper descriptions are hidden so
     * they don't linger from an earlier selection.
     */
    protected override fun onDataLoaded() {
        val createdView = this.createView()
        if (getCanonicalBookNumber() == null) {
            booksContainer!!.removeAllViews()
            if (createdView != null) {
                booksContainer!!.addView(createdView)
            }
            if (isMultipleSelectEnabledBook()) {
                booksMultiselectDescription!!.visibility = View.VISIBLE
            }
            chaptersMultiselectDescription!!.visibility = View.GONE
            versesMultiselectDescription!!.visibility = View.GONE
        } else if (getChapterNumber() == null) {
            chapterContainer!!.removeAllViews()
            if (createdView != null) {
                chapterContainer!!.addView(createdView)
            }
            if (isMultipleSelectEnabledChapter()) {
                chaptersMultiselectDescription!!.visibility = View.VISIBLE
            }
            versesMultiselectDescription!!.visibility = View.GONE
        } else {
            verseContainer!!.removeAllViews()
            if (createdView != null) {
                verseContainer!!.addView(createdView)
            }
            if (isMultipleSelectEnabledVerse()) {
                versesMultiselectDescription!!.visibility = View.VISIBLE
            }
        }
        // Always hides the working indicator, whichever column was filled.
        this.onWorkFinished()
    }

    /**
     * In multi-select mode a long press sets the anchor book and starts a drag, and this cell's
     * drag listener extends the range when the drag enters it. A plain tap always selects one
     * book.
     */
    protected override fun setOnBookClickListener(
        cell: AppCompatTextView,
        book: VerseMapBookEntryData
    ) {
        if (isMultipleSelectEnabledBook()) {
            cell.setOnDragListener(VerseMapDragListener(book))
            cell.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    // Hide the chapters in case the group was previously used
                    chaptersMultiselectDescription!!.visibility = View.GONE
                    versesMultiselectDescription!!.visibility = View.GONE
                    if (isMultipleSelectEnabledBook()) {
                        booksMultiselectDescription!!.visibility = View.VISIBLE
                        hideKeyBoard()
                        // The anchor must be set before the drag starts, because
                        // VerseMapDragListener reads it with !!.
                        setLocation(book.canonicalNumber, null)
                        val reference = getData()?.loadReference(book, null)
                        val searchBarQuery: String? =
                            reference?.renderCurrentLocalePlainText()
                        getVerseMapSearchBar()?.setText(searchBarQuery)
                        getVerseMapSearchBar()?.setSelection(
                            0,
                            searchBarQuery?.let { it.length } ?: 0)
                        setReferenceTitleCallback(reference)

                        // Show go button if you can type
                        if (isTextEntryEnabled()) {
                            getGoButton()?.visibility = View.VISIBLE
                        }
                        chapterContainer!!.removeAllViews()
                        verseContainer!!.removeAllViews()

                        // Remove selection from previously chosen selected book
                        getSelectedBookBtnView()?.isSelected = false
                        setSelectedBookBtnView(v)
                        setBookEntryData(book)
                        if (v != null) {
                            v.isSelected = true
                            // The drag carries no clip data. It exists only so that the drag
                            // listeners on the other cells receive ACTION_DRAG_ENTERED and can
                            // extend the range from this anchor.
                            v.startDragAndDropCompat(null, NoDragShadowBuilder())
                        }
                        return true
                    } else {
                        booksMultiselectDescription!!.visibility = View.GONE
                    }
                    return false
                }
            })
        }
        cell.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // if the box is still loading books then do not allow this to be clicked
                if (isLoadingData()) {
                    return
                }
                hideKeyBoard()
                setLocation(book.canonicalNumber, null)
                val reference = getData()?.loadReference(book, null)
                val searchBarQuery: String? =
                    reference?.renderCurrentLocalePlainText()
                getVerseMapSearchBar()?.setText(searchBarQuery)
                getVerseMapSearchBar()?.setSelection(
                    0,
                    searchBarQuery?.let { it.length } ?: 0)
                setReferenceTitleCallback(reference)

                // Show go button if you can type
                if (isTextEntryEnabled()) {
                    getGoButton()?.visibility = View.VISIBLE
                }
                chapterContainer!!.removeAllViews()
                verseContainer!!.removeAllViews()

                // Remove selection from previously chosen selected book
                deselectBookCells()
                getSelectedBookBtnView()?.isSelected = false
                if (getBookCells() != null) {
                    for (cell in getBookCells()!!.values) {
                        cell.isSelected = false
                    }
                }
                if (v != null) {
                    v.isSelected = true
                }
                setSelectedBookBtnView(v)
                setBookEntryData(book)
                val chapters = book.chapters
                // Chapters load only when the book has any and a chapter column exists; otherwise
                // the tap just selects the book.
                if (chapters.size > 0 && getNumberOfColumns() > 1) {
                    loadVerseMapData()
                }
            }
        })
    }

    protected override fun setOnChapterClickListener(
        cell: AppCompatTextView,
        chapter: VerseMapChapterEntryData
    ) {
        if (isMultipleSelectEnabledChapter()) {
            cell.setOnDragListener(VerseMapChapterDragListener(chapter))
            cell.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    versesMultiselectDescription!!.visibility = View.GONE
                    if (isMultipleSelectEnabledChapter()) {
                        chaptersMultiselectDescription!!.visibility = View.VISIBLE
                        hideKeyBoard()
                        setLocation(getCanonicalBookNumber(), chapter.number)

                        val reference = getData()?.loadReference(getBookEntryData(), chapter)
                        val searchBarQuery: String? =
                            reference?.renderCurrentLocalePlainText()
                        getVerseMapSearchBar()?.setText(searchBarQuery)
                        getVerseMapSearchBar()?.setSelection(
                            0,
                            searchBarQuery?.let { it.length } ?: 0)
                        setReferenceTitleCallback(reference)

                        // Show go button if you can type
                        if (isTextEntryEnabled()) {
                            getGoButton()?.visibility = View.VISIBLE
                        }
                        verseContainer!!.removeAllViews()

                        // Remove selection from previously chosen selected chapter
                        getSelectedChapterView()?.isSelected = false
                        setSelectedChapterView(v)
                        setChapterEntryData(chapter)
                        if (v != null) {
                            v.isSelected = true
                            v.startDragAndDropCompat(null, NoDragShadowBuilder())
                        }
                        return true
                    } else {
                        chaptersMultiselectDescription!!.visibility = View.GONE
                    }
                    return false
                }
            })
        }
        cell.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // if the box is still loading books then do not allow this to be clicked
                if (isLoadingData()) {
                    return
                }
                hideKeyBoard()
                setLocation(getCanonicalBookNumber(), chapter.number)
                val reference = getData()?.loadReference(getBookEntryData(), chapter)
                val searchBarQuery =
                    v.tag.toString() + " " + chapter.number
                getVerseMapSearchBar()?.setText(searchBarQuery)
                getVerseMapSearchBar()?.setSelection(0, searchBarQuery.length)
                setReferenceTitleCallback(reference)

                // Show go button if you can type
                if (isTextEntryEnabled()) {
                    getGoButton()?.visibility = View.VISIBLE
                }
                verseContainer!!.removeAllViews()

                // Remove selection from previously chosen selected chapter
                deselectChapterCells()
                getSelectedChapterView()?.isSelected = false
                v.isSelected = true
                setSelectedChapterView(v)
                setChapterEntryData(chapter)
                loadVerseMapData()
            }
        })
    }

    protected override fun setOnVerseClickListener(cell: AppCompatTextView, verse: Int) {
        if (isMultipleSelectEnabledVerse()) {
            cell.setOnDragListener(VerseMapVerseDragListener(verse))
            cell.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    if (isMultipleSelectEnabledVerse()) {
                        versesMultiselectDescription!!.visibility = View.VISIBLE
                        hideKeyBoard()
                        setLocation(getCanonicalBookNumber(), getChapterNumber(), verse)
                        val reference = getData()?.loadReference(
                            getBookEntryData(), getChapterEntryData(), verse.toString()
                        )
                        val searchBarQuery = reference?.renderCurrentLocalePlainText()
                        getVerseMapSearchBar()?.setText(searchBarQuery)
                        getVerseMapSearchBar()?.setSelection(
                            0,
                            searchBarQuery?.let { it.length } ?: 0)
                        setReferenceTitleCallback(reference)

                        // Show go button if you can type
                        if (isTextEntryEnabled()) {
                            getGoButton()?.visibility = View.VISIBLE
                        }
                        setVerseStart(verse)
                        if (v != null) {
                            v.isSelected = true
                            v.startDragAndDropCompat(null, NoDragShadowBuilder())
                        }
                        return true
                    } else {
                        versesMultiselectDescription!!.visibility = View.GONE
                    }
                    return false
                }
            })
        }
        cell.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                hideKeyBoard()
                // A plain verse tap reports a single-verse reference right away. It needs a
                // selected book, and the cell's tag must be an Int.
                referenceSelectedCallback.run(createReference(getCanonicalBookNumber()!!, getChapterNumber(), v.tag as Int))
                setReferenceTitleCallback(getCurrentReference())
            }
        })
    }

    // Resize Verse Map Columns
    protected override fun calculateGridWidth(): Float {
        val totalSpaceBetweenColumns = LengthUtility.scaleDipToPx(20).toFloat()
        // Column width is the view width less one gap, split by columns, less one more gap. For
        // example, a 1080 px view with a 60 px scaled gap and 3 columns gives (1080 - 60) / 3 - 60
        // = 280 px.
        return ((getView().width.toFloat()) - totalSpaceBetweenColumns) / getNumberOfColumns() - totalSpaceBetweenColumns
    }

    protected override fun onWorkFinished() {
        // workingIndicator is set in onCreateViewCore, so this throws if called before the view
        // exists.
        workingIndicator!!.hide()
    }

    protected override fun onWorkStarted(delay: Boolean) {
        workingIndicator!!.show(delay)
    }

    /**
     * Only the verse column is hidden; the books and chapters stay visible beside the error text.
     */
    protected override fun showError() {
        // Show the error message and hide the verse container
        getView().findViewById<View>(R.id.fullscreen_verse_map_error_text).visibility =
            View.VISIBLE
        verseContainer!!.visibility = View.GONE
    }

    /**
     * Resets book, chapter and reference. Already-loaded data is reused to rebuild the books grid;
     * otherwise a load is started.
     */
    private fun reloadBooksView() {
        setCanonicalBookNumber(null)
        setChapterNumber(null)
        setCurrentReference(null)
        booksContainer!!.removeAllViews()
        chapterContainer!!.removeAllViews()
        verseContainer!!.removeAllViews()
        setReferenceTitleCallback(this.getCurrentReference())
        if (isMultipleSelectEnabledBook()) {
            booksMultiselectDescription!!.visibility = View.VISIBLE
        }


        if (getData() != null) {
            booksContainer!!.addView(makeBooksGridView())
        } else {
            loadVerseMapData()
        }
    }

    //region Selection Helpers

    private fun selectBooksInRange(minBookNumber: Int, maxBookNumber: Int) {
        // Change the selection state of all items in list
        for (bookNumber in getBookCells()!!.keys) {
            val bookCell = getBookCells()!![bookNumber]
            if (bookCell != null) {
                // The range is inclusive at both ends. Only book cells get the tint; chapter and
                // verse cells change just their selected state.
                bookCell.isSelected =
                    (minBookNumber) <= bookNumber && (maxBookNumber >= bookNumber)
                if (bookCell.isSelected) {
                    bookCell.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.verse_picker_selected_color))
                    bookCell.backgroundTintMode = PorterDuff.Mode.DARKEN
                } else {
                    bookCell.backgroundTintList = null
                    bookCell.backgroundTintMode = null
                }
            }
        }

        // Update search bar
        if (minBookNumber != maxBookNumber) {
            setCurrentReference(
                CommonDataTypes.getInstance().bibleDataType.tryCreateReferenceRange(
                    createReference(minBookNumber, null, null),
                    createReference(maxBookNumber, null, null)
                )
            )
        } else {
            setCurrentReference(createReference(minBookNumber, null, null))
        }
        // The search bar and title change only when a reference was produced.
        if (getCurrentReference() != null) {
            val searchBarQuery = getCurrentReference()?.renderCurrentLocalePlainText()
            getVerseMapSearchBar()?.setText(searchBarQuery)
            this.setReferenceTitleCallback(getCurrentReference())
        }
    }

    private fun selectChaptersInRange(minChapterNumber: Int, maxChapterNumber: Int) {
        // Change the selection state of all items in list
        for (cellTag in getChapterCells()!!.keys) {
            val cell = getChapterCells()!![cellTag]
            val cellNumber = cellTag.toInt()
            cell!!.isSelected =
                (minChapterNumber) <= cellNumber && (maxChapterNumber >= cellNumber)
        }

        // Update search bar
        if (minChapterNumber != maxChapterNumber) {
            setCurrentReference(
                CommonDataTypes.getInstance().bibleDataType.tryCreateReferenceRange(
                    createReference(
                        getCanonicalBookNumber()!!,
                        minChapterNumber.toString(),
                        null
                    ),
                    createReference(
                        getCanonicalBookNumber()!!,
                        maxChapterNumber.toString(),
                        null
                    )
                )
            )
        } else {
            this.setCurrentReference(
                createReference(
                    getCanonicalBookNumber()!!,
                    minChapterNumber.toString(), null
                )
            )
        }
        if (getCurrentReference() != null) {
            val searchBarQuery = getCurrentReference()?.renderCurrentLocalePlainText()
            getVerseMapSearchBar()?.setText(searchBarQuery)
            this.setReferenceTitleCallback(getCurrentReference())
        }
    }

    private fun selectVersesInRange(minVerseNumber: Int, maxVerseNumber: Int) {
        // Change the selection state of all items in list
        for (verseNumber in getVerseCells()!!.keys) {
            val cell = getVerseCells()!![verseNumber]
            cell!!.isSelected = (minVerseNumber) <= verseNumber && (maxVerseNumber >= verseNumber)
        }

        // Update search bar
        if (minVerseNumber != maxVerseNumber) {
            setCurrentReference(
                CommonDataTypes.getInstance().bibleDataType.tryCreateReferenceRange(
                    createReference(
                        getCanonicalBookNumber()!!,
                        getChapterNumber(), minVerseNumber
                    ),
                    createReference(
                        getCanonicalBookNumber()!!,
                        getChapterNumber(), maxVerseNumber
                    )
                )
            )
        } else {
            setCurrentReference(
                createReference(
                    getCanonicalBookNumber()!!,
                    getChapterNumber(), minVerseNumber
                )
            )
        }
        if (getCurrentReference() != null) {
            val searchBarQuery = getCurrentReference()?.renderCurrentLocalePlainText()
            getVerseMapSearchBar()?.setText(searchBarQuery)
            this.setReferenceTitleCallback(getCurrentReference())
        }
    }

    private fun deselectBookCells() {
        for (i in getBookCells()!!.keys) {
            val layout = getBookCells()!![i]
            layout?.isSelected = false
        }
    }

    private fun deselectChapterCells() {
        for (i in getChapterCells()!!.keys) {
            val layout = getChapterCells()!![i]
            layout?.isSelected = false
        }
    }

    //endregion

    /**
     * Passes the given reference to the optional title callback.
     *
     * @param bibleReference the reference to show as title.
     */
    private fun setReferenceTitleCallback(bibleReference: IBibleReference?) {
        val callback = this.setReferenceTitleCallback
        callback?.run(bibleReference)
    }

    //region Drag Listeners

    private inner class VerseMapDragListener(private val m_book: VerseMapBookEntryData) :
        View.OnDragListener {
        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED -> {
                    // The anchor is the book chosen by the long press that started the drag, so
                    // this throws if no book is selected. Min and max let the drag go either way:
                    // anchor 40 and entered 43 give 40..43, while entered 38 gives 38..40.
                    val minBookNumber = Math.min(m_book.canonicalNumber, getCanonicalBookNumber()!!)
                    val maxBookNumber = Math.max(m_book.canonicalNumber, getCanonicalBookNumber()!!)
                    selectBooksInRange(minBookNumber, maxBookNumber)
                }
            }
            // Every event returns true, including ACTION_DRAG_STARTED; Android stops delivering
            // later events, such as ACTION_DRAG_ENTERED, to a listener that returns false there.
            return true
        }
    }

    private inner class VerseMapChapterDragListener(private val m_chapter: VerseMapChapterEntryData) :
        View.OnDragListener {
        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED -> {
                    // Chapter numbers are strings and are parsed here; a non-numeric value throws.
                    // The anchor is the chapter set by the long press.
                    val minBookNumber =
                        Math.min(m_chapter.number.toInt(), getChapterNumber()!!.toInt())
                    val maxBookNumber =
                        Math.max(m_chapter.number.toInt(), getChapterNumber()!!.toInt())
                    selectChaptersInRange(minBookNumber, maxBookNumber)
                }
            }
            return true
        }
    }

    private inner class VerseMapVerseDragListener(private val m_verse: Int) : View.OnDragListener {
        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED -> {
                    // The anchor is the verse passed to setLocation by the long press; this throws
                    // if none is set.
                    val minBookNumber = Math.min(m_verse, getCanonicalVerseNumber()!!)
                    val maxBookNumber = Math.max(m_verse, getCanonicalVerseNumber()!!)
                    selectVersesInRange(minBookNumber, maxBookNumber)
                }
            }
            return true
        }
    }

    //endregion
}
