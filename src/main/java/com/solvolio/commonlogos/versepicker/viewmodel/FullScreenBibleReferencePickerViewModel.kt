/*
 * Shows a full-screen picker that builds a Bible reference from three columns (books, chapters,
 * verses) or from text typed into a search bar. Tapping a book fills the chapters column, tapping
 * a chapter fills the verses column, and tapping a verse reports the finished reference through
 * referenceSelectedCallback. onDataLoaded places each newly built grid in the books, chapters or
 * verses column, depending on which of canonicalBookNumber and chapterNumber are set. When
 * multiselect is on, a long press anchors a selection and starts a drag with no shadow. Drag
 * listeners on the other cells then widen the selection to an inclusive range, which is rendered
 * into the search bar. goUp removes the deepest level that is set.
 */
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
 * resourceId goes straight to the base class. setTitleCallback receives the add_range string once,
 * when the view is created. setReferenceTitleCallback is told of each reference change and
 * receives null when the selection is cleared. referenceSelectedCallback receives the final
 * reference from a verse tap, the go button or the Enter key.
 */
class FullScreenBibleReferencePickerViewModel(
    resourceId: String,
    private val setTitleCallback: RunnableOfT<String>?, // optional
    private val setReferenceTitleCallback: RunnableOfT<IBibleReference>?, // optional
    val referenceSelectedCallback: RunnableOfT<IBibleReference>
) : BibleReferencePickerViewModelBase(resourceId) {

    // Views
    private var workingIndicator: DelayedWorkingIndicator? = null
    /**
     * Each container holds one column's grid and is emptied and refilled as the selection changes.
     * All of these stay null until onCreateViewCore runs, so every method that uses them with !!
     * must be called only after the view is created.
     */
    private var booksContainer: FrameLayout? = null
    private var chapterContainer: FrameLayout? = null
    private var verseContainer: FrameLayout? = null
    /**
     * Hint texts for the three columns. Each is shown only while multiselect is enabled for its
     * column and that column is the active level. Rebuilding a higher column hides the hints of
     * the lower ones.
     */
    private var booksMultiselectDescription: TextView? = null
    private var chaptersMultiselectDescription: TextView? = null
    private var versesMultiselectDescription: TextView? = null

    /**
     * Three columns lay out books, chapters and verses side by side. calculateGridWidth divides
     * the width by this value, and a value of 1 makes onCreateViewCore hide the chapter and verse
     * columns.
     */
    init {
        numberOfColumns = (3)
    }

    override fun onCreateViewCore(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ) {
        // setView has to run first, because getView and every findViewById below depend on the
        // inflated layout.
        setView(R.layout.full_screen_versemap, container)

        val view = getView()
        setTitleCallback?.run(getContext().getString(R.string.add_range))

        val goButton =
            view.findViewById<Button>(R.id.versemap_gobutton_fullscreen)
        val searchBar =
            view.findViewById<ClearableAutoCompleteTextView>(R.id.versemap_searchbar_fullscreen)
        // The search bar and go button are handed to the base, which supplies the
        // verseMapSearchBar and goButton properties used throughout this class.
        attachSearchBar(searchBar, goButton)
        // Pressing Enter parses the trimmed text with the current locale's reference format and
        // reports the result at once, without waiting for the go button.
        verseMapSearchBar?.setOnEditorActionListener { v, actionId, event ->
            EditorActionUtility.handleEnterKey(actionId, event) {
                hideKeyBoard()
                // Text that is only whitespace, such as "   ", trims to empty and is ignored, so
                // nothing is parsed or reported.
                val querry = "${v.text}"
                if (!StringUtility.isNullOrEmpty(querry.trim())) {
                    currentReference = (
                        CommonDataTypes.getInstance().bibleDataType.currentLocaleFormatInfo.parseReference(
                            "${verseMapSearchBar?.text}".trim()
                        ) as IBibleReference
                    )
                    referenceSelectedCallback.run(currentReference)
                }
            }
        }
        // Tapping the search bar throws away any column selection and returns to the books grid.
        // The go button stays visible only if the bar already holds text and typing is allowed.
        verseMapSearchBar?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                reloadBooksView()
                // Only show go button if user is able to enter text
                if (isTextEntryEnabled && StringUtility.isNullOrEmpty("${verseMapSearchBar?.text}")) {
                    goButton.visibility = View.GONE
                } else if (isTextEntryEnabled) {
                    goButton.visibility = View.VISIBLE
                }
            }
        })
        val bar =
            view.findViewById<ProgressBar>(R.id.versemap_progressbar_fullscreen)
        // The delayed indicator wraps the progress bar. onWorkStarted and onWorkFinished drive it,
        // so it must exist before the first load begins.
        workingIndicator =
            DelayedWorkingIndicator(bar)
        booksContainer = view.findViewById<FrameLayout>(R.id.books_map)
        chapterContainer = view.findViewById<FrameLayout>(R.id.chapters_map)
        verseContainer = view.findViewById<FrameLayout>(R.id.verse_map)
        booksMultiselectDescription = view.findViewById<TextView>(R.id.books_description)
        chaptersMultiselectDescription = view.findViewById<TextView>(R.id.chapters_description)
        versesMultiselectDescription = view.findViewById<TextView>(R.id.verses_description)
        // In single-column mode only the books grid is shown. The book click handler then skips
        // loading chapters, as its numberOfColumns check requires.
        if (numberOfColumns == 1) {
            chapterContainer!!.visibility = View.GONE
            verseContainer!!.visibility = View.GONE
            view.findViewById<View>(R.id.chapters_group).visibility =
                View.GONE
            view.findViewById<View>(R.id.verses_group).visibility = View.GONE
        }
        // A reference already built by cell taps or by a range selection takes priority. Only when
        // there is none does the typed text get parsed, and then only if it is non-blank.
        goButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                hideKeyBoard()
                if (currentReference != null) {
                    referenceSelectedCallback.run(currentReference)
                } else if (verseMapSearchBar != null && verseMapSearchBar!!
                        .getText() != null && verseMapSearchBar!!.getText().length > 0
                ) {
                    val query: String = "${verseMapSearchBar?.text}"
                    if (!StringUtility.isNullOrEmpty(query.trim())) {
                        currentReference = (
                            CommonDataTypes.getInstance().bibleDataType.currentLocaleFormatInfo.parseReference(
                                "${verseMapSearchBar?.getText()}".trim()
                            ) as IBibleReference
                        )
                        referenceSelectedCallback.run(currentReference)
                    }
                }
            }
        })
        // When typing is disabled, both the text field and the go button are hidden, so choices
        // can only be made through the grids.
        if (!isTextEntryEnabled) {
            verseMapSearchBar?.visibility = View.GONE
            goButton.visibility = View.GONE
        }
        // Starts the first data load. onDataLoaded later puts the resulting grid into the column
        // that matches the current selection state.
        loadVerseMapData()

    }

    /**
     * Steps back by exactly one level, checking the deepest first: a selected verse, then a
     * chapter, then a book. If nothing is selected, it does nothing.
     */
    override fun goUp() {
        verifyNotClosed()

        // If there is a verse selected remove it
        if (verseStart != null) {
            removeSelectedVerse()
        } else if (chapterNumber != null) {
            removeSelectedChapter()
        } else if (canonicalBookNumber != null) {
            removeSelectedBook()
        }
    }


    /**
     * Returns to the bare books grid. It clears the search text, hides the go button, forgets the
     * book and the reference, and empties the chapters column. Because canonicalBookNumber is now
     * null, the reload that follows fills the books column again.
     */
    private fun removeSelectedBook() {
        hideKeyBoard()
        verseMapSearchBar?.setText("")
        goButton?.visibility = View.GONE

        // Remove selections
        selectedBookBtnView?.isSelected = false
        selectedBookBtnView = (null)
        bookEntryData = (null)
        canonicalBookNumber = (null)
        currentReference = (null)
        // The old chapter grid has to be removed here, because onDataLoaded only replaces the
        // contents of the column it is refilling.
        chapterContainer!!.removeAllViews()
        setReferenceTitleCallback?.run(this.currentReference)
        booksMultiselectDescription!!.visibility = View.GONE
        loadVerseMapData()
    }

    /**
     * Moves from the verse level back to the chapter level of the same book. The last
     * space-separated word of the search text is removed, so "1 John 3" splits into ["1", "John",
     * "3"] and becomes "1 John". Trailing empty pieces are dropped first, so "John 3 " becomes
     * "John".
     */
    private fun removeSelectedChapter() {
        hideKeyBoard()
        setLocation(canonicalBookNumber, null)
        var searchBarQuery: String = "${verseMapSearchBar?.text}"
        val commentParts =
            searchBarQuery.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        val filteredList = Lists.newArrayList<String>(*commentParts)
        if (filteredList.isNotEmpty()) {
            filteredList.removeAt(filteredList.size - 1)
        }
        searchBarQuery = StringUtility.join(filteredList, " ")
        verseMapSearchBar?.setText(searchBarQuery)
        // Selecting the whole text lets the next keystroke replace it outright instead of
        // appending to it.
        verseMapSearchBar?.setSelection(0, verseMapSearchBar?.text?.length ?: 0)
        setReferenceTitleCallback?.run(this.currentReference)

        // Show go button if you can type
        if (isTextEntryEnabled) {
            goButton?.visibility = View.VISIBLE
        }
        // The verse grid and the chapter highlight are cleared before reloading, so the rebuilt
        // chapters column starts with nothing selected.
        verseContainer!!.removeAllViews()

        // Remove selections
        selectedChapterView?.isSelected = false
        chapterEntryData = (null)
        chaptersMultiselectDescription!!.visibility = View.GONE
        loadVerseMapData()
    }

    /**
     * Moves from a selected verse back to the chapter. The search text is split on ":" and its
     * last piece is dropped, so "John 3:16" becomes ["John 3", "16"] and then "John 3". The
     * remaining pieces are joined with a space.
     */
    private fun removeSelectedVerse() {
        hideKeyBoard()
        setLocation(canonicalBookNumber, chapterNumber)
        var searchBarQuery: String = "${verseMapSearchBar?.text}"
        val commentParts =
            searchBarQuery.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val filteredList = Lists.newArrayList<String>(*commentParts)
        if (filteredList.isNotEmpty()) {
            filteredList.removeAt(filteredList.size - 1)
        }
        searchBarQuery = StringUtility.join(filteredList, " ")
        verseMapSearchBar?.setText(searchBarQuery)
        verseMapSearchBar?.setSelection(0, verseMapSearchBar?.text?.length ?: 0)
        setReferenceTitleCallback?.run(this.currentReference)

        // Show go button if you can type
        if (isTextEntryEnabled) {
            goButton?.visibility = View.VISIBLE
        }
        // Clearing verseStart is what makes the next goUp call remove the chapter instead of the
        // verse.
        verseStart = (null)
        versesMultiselectDescription!!.visibility = View.GONE
        loadVerseMapData()
    }

    /**
     * createView builds the grid for the current level. The target column is chosen the same way
     * goUp chooses a level: no book means the books column, a book without a chapter means the
     * chapters column, and anything else means the verses column. The working indicator is hidden
     * on every path.
     */
    protected override fun onDataLoaded() {
        val createdView = this.createView()
        if (canonicalBookNumber == null) {
            booksContainer!!.removeAllViews()
            if (createdView != null) {
                booksContainer!!.addView(createdView)
            }
            if (isMultipleSelectEnabledBook) {
                booksMultiselectDescription!!.visibility = View.VISIBLE
            }
            // While the books column is rebuilt, the chapter and verse hints are hidden, so only
            // the active level shows its multiselect text.
            chaptersMultiselectDescription!!.visibility = View.GONE
            versesMultiselectDescription!!.visibility = View.GONE
        } else if (chapterNumber == null) {
            chapterContainer!!.removeAllViews()
            if (createdView != null) {
                chapterContainer!!.addView(createdView)
            }
            if (isMultipleSelectEnabledChapter) {
                chaptersMultiselectDescription!!.visibility = View.VISIBLE
            }
            versesMultiselectDescription!!.visibility = View.GONE
        } else {
            verseContainer!!.removeAllViews()
            if (createdView != null) {
                verseContainer!!.addView(createdView)
            }
            if (isMultipleSelectEnabledVerse) {
                versesMultiselectDescription!!.visibility = View.VISIBLE
            }
        }
        this.onWorkFinished()
    }

    /**
     * A long press on a book anchors a multi-book selection and starts a drag. While the finger
     * moves, the VerseMapDragListener on each book cell extends the range. A plain tap picks a
     * single book and loads its chapters.
     */
    protected override fun setOnBookClickListener(
        cell: AppCompatTextView,
        book: VerseMapBookEntryData
    ) {
        if (isMultipleSelectEnabledBook) {
            cell.setOnDragListener(VerseMapDragListener(book))
            cell.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    // Hide the chapters in case the group was previously used
                    chaptersMultiselectDescription!!.visibility = View.GONE
                    versesMultiselectDescription!!.visibility = View.GONE
                    if (isMultipleSelectEnabledBook) {
                        booksMultiselectDescription!!.visibility = View.VISIBLE
                        hideKeyBoard()
                        setLocation(book.canonicalNumber, null)
                        // The search bar shows the whole book rendered in the current locale, and
                        // its text is fully selected for replacement.
                        val reference = data?.loadReference(book, null)
                        val searchBarQuery: String? =
                            reference?.renderCurrentLocalePlainText()
                        verseMapSearchBar?.setText(searchBarQuery)
                        verseMapSearchBar?.setSelection(
                            0,
                            searchBarQuery?.let { it.length } ?: 0)
                        setReferenceTitleCallback?.run(reference)

                        // Show go button if you can type
                        if (isTextEntryEnabled) {
                            goButton?.visibility = View.VISIBLE
                        }
                        chapterContainer!!.removeAllViews()
                        verseContainer!!.removeAllViews()

                        // Remove selection from previously chosen selected book
                        selectedBookBtnView?.isSelected = false
                        // Only one book is tracked as selected. The previous cell is cleared
                        // before this one is stored in selectedBookBtnView and bookEntryData.
                        selectedBookBtnView = (v)
                        bookEntryData = (book)
                        if (v != null) {
                            v.isSelected = true
                            // The drag carries no clip data and draws no shadow. It exists only so
                            // that other cells receive drag events, and those events select the
                            // range.
                            v.startDragAndDropCompat(null, NoDragShadowBuilder())
                        }
                        // Returning true consumes the long press, so no click fires when the
                        // finger lifts.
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
                if (isLoadingData) {
                    return
                }
                hideKeyBoard()
                setLocation(book.canonicalNumber, null)
                val reference = data?.loadReference(book, null)
                val searchBarQuery: String? =
                    reference?.renderCurrentLocalePlainText()
                verseMapSearchBar?.setText(searchBarQuery)
                verseMapSearchBar?.setSelection(
                    0,
                    searchBarQuery?.let { it.length } ?: 0)
                setReferenceTitleCallback?.run(reference)

                // Show go button if you can type
                if (isTextEntryEnabled) {
                    goButton?.visibility = View.VISIBLE
                }
                chapterContainer!!.removeAllViews()
                verseContainer!!.removeAllViews()

                // Remove selection from previously chosen selected book
                deselectBookCells()
                selectedBookBtnView?.isSelected = false
                if (bookCells != null) {
                    for (cell in bookCells!!.values) {
                        cell.isSelected = false
                    }
                }
                if (v != null) {
                    v.isSelected = true
                }
                selectedBookBtnView = (v)
                bookEntryData = (book)
                val chapters = book.chapters
                // Chapters are loaded only when the book has any and more than one column is
                // shown. With one column, a tap only updates the search bar and the title.
                if (chapters.size > 0 && numberOfColumns > 1) {
                    loadVerseMapData()
                }
            }
        })
    }

    /**
     * Does the same as the book listeners one level down. A long press anchors a chapter range
     * inside the selected book, and a tap selects a single chapter and loads its verses. Both
     * handlers depend on bookEntryData being set by an earlier book selection.
     */
    protected override fun setOnChapterClickListener(
        cell: AppCompatTextView,
        chapter: VerseMapChapterEntryData
    ) {
        if (isMultipleSelectEnabledChapter) {
            cell.setOnDragListener(VerseMapChapterDragListener(chapter))
            cell.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    versesMultiselectDescription!!.visibility = View.GONE
                    if (isMultipleSelectEnabledChapter) {
                        chaptersMultiselectDescription!!.visibility = View.VISIBLE
                        hideKeyBoard()
                        // The anchor chapter becomes the location. VerseMapChapterDragListener
                        // later compares entered chapters against chapterNumber.
                        setLocation(canonicalBookNumber, chapter.number)

                        val reference = data?.loadReference(bookEntryData, chapter)
                        val searchBarQuery: String? =
                            reference?.renderCurrentLocalePlainText()
                        verseMapSearchBar?.setText(searchBarQuery)
                        verseMapSearchBar?.setSelection(
                            0,
                            searchBarQuery?.let { it.length } ?: 0)
                        setReferenceTitleCallback?.run(reference)

                        // Show go button if you can type
                        if (isTextEntryEnabled) {
                            goButton?.visibility = View.VISIBLE
                        }
                        verseContainer!!.removeAllViews()

                        // Remove selection from previously chosen selected chapter
                        selectedChapterView?.isSelected = false
                        selectedChapterView = (v)
                        chapterEntryData = (chapter)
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
                if (isLoadingData) {
                    return
                }
                hideKeyBoard()
                setLocation(canonicalBookNumber, chapter.number)
                val reference = data?.loadReference(bookEntryData, chapter)
                // The search text is built from the cell's tag rendered as text, followed by a
                // space and the chapter number. It is not rendered from the reference, unlike the
                // long-press path.
                val searchBarQuery =
                    v.tag.toString() + " " + chapter.number
                verseMapSearchBar?.setText(searchBarQuery)
                verseMapSearchBar?.setSelection(0, searchBarQuery.length)
                setReferenceTitleCallback?.run(reference)

                // Show go button if you can type
                if (isTextEntryEnabled) {
                    goButton?.visibility = View.VISIBLE
                }
                verseContainer!!.removeAllViews()

                // Remove selection from previously chosen selected chapter
                deselectChapterCells()
                selectedChapterView?.isSelected = false
                v.isSelected = true
                selectedChapterView = (v)
                chapterEntryData = (chapter)
                // Loading runs after chapterEntryData is set, so onDataLoaded sees a chapter and
                // fills the verses column.
                loadVerseMapData()
            }
        })
    }

    /**
     * A verse long press anchors a verse range within the current chapter. A verse tap completes
     * the selection immediately and does not wait for the go button.
     */
    protected override fun setOnVerseClickListener(cell: AppCompatTextView, verse: Int) {
        if (isMultipleSelectEnabledVerse) {
            cell.setOnDragListener(VerseMapVerseDragListener(verse))
            cell.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    if (isMultipleSelectEnabledVerse) {
                        versesMultiselectDescription!!.visibility = View.VISIBLE
                        hideKeyBoard()
                        setLocation(canonicalBookNumber, chapterNumber, verse)
                        val reference = data?.loadReference(
                            bookEntryData, chapterEntryData, verse.toString()
                        )
                        val searchBarQuery = reference?.renderCurrentLocalePlainText()
                        verseMapSearchBar?.setText(searchBarQuery)
                        verseMapSearchBar?.setSelection(
                            0,
                            searchBarQuery?.let { it.length } ?: 0)
                        setReferenceTitleCallback?.run(reference)

                        // Show go button if you can type
                        if (isTextEntryEnabled) {
                            goButton?.visibility = View.VISIBLE
                        }
                        // verseStart records that a verse level exists, which goUp checks first.
                        verseStart = (verse)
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
                // The verse number comes from the tapped view's tag, which must hold an Int. The
                // reference needs canonicalBookNumber to be set. This handler does not check
                // isLoadingData.
                currentReference = (createReference(canonicalBookNumber!!, chapterNumber, v.tag as Int))
                referenceSelectedCallback.run(currentReference)
                setReferenceTitleCallback?.run(currentReference)
            }
        })
    }

    // Resize Verse Map Columns
    protected override fun calculateGridWidth(): Float {
        // A 20dp gap is converted to pixels and taken away both before and after dividing by the
        // column count. For example, a 1080px view with a 60px gap and 3 columns gives (1080 - 60)
        // / 3 - 60 = 280.
        val totalSpaceBetweenColumns = LengthUtility.scaleDipToPx(20).toFloat()
        return ((getView().width.toFloat()) - totalSpaceBetweenColumns) / numberOfColumns - totalSpaceBetweenColumns
    }

    protected override fun onWorkFinished() {
        // Requires onCreateViewCore to have created the indicator. Calling this earlier would
        // throw on the !!.
        workingIndicator!!.hide()
    }

    protected override fun onWorkStarted(delay: Boolean) {
        // The delay flag is passed through unchanged to the indicator, which decides whether to
        // wait before showing the bar.
        workingIndicator!!.show(delay)
    }

    /**
     * Only the verse column is hidden on error. The books and chapters columns keep whatever they
     * were showing.
     */
    protected override fun showError() {
        // Show the error message and hide the verse container
        getView().findViewById<View>(R.id.fullscreen_verse_map_error_text).visibility =
            View.VISIBLE
        verseContainer!!.visibility = View.GONE
    }

    /**
     * Resets to the top level. It clears book, chapter and reference, empties every column and
     * reports a null title. If data is already loaded, the books grid is rebuilt directly, which
     * skips onDataLoaded and the working indicator. Otherwise a load is started.
     */
    private fun reloadBooksView() {
        canonicalBookNumber = (null)
        chapterNumber = (null)
        currentReference = (null)
        booksContainer!!.removeAllViews()
        chapterContainer!!.removeAllViews()
        verseContainer!!.removeAllViews()
        setReferenceTitleCallback?.run(this.currentReference)
        if (isMultipleSelectEnabledBook) {
            booksMultiselectDescription!!.visibility = View.VISIBLE
        }


        if (data != null) {
            booksContainer!!.addView(makeBooksGridView())
        } else {
            loadVerseMapData()
        }
    }

    //region Selection Helpers

    private fun selectBooksInRange(minBookNumber: Int, maxBookNumber: Int) {
        // Change the selection state of all items in list
        for (bookNumber in bookCells!!.keys) {
            // Each book cell whose number falls in the inclusive range is selected and tinted with
            // the picker's selected color in DARKEN mode, and every other cell has its tint
            // removed. For example, min 40 and max 43 highlights 40, 41, 42 and 43.
            val bookCell = bookCells!![bookNumber]
            if (bookCell != null) {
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
            // Unequal bounds produce a range reference from the first book to the last one. Equal
            // bounds produce a single-book reference. If no reference results, the null check
            // below leaves the search bar and title as they were.
            currentReference = (
                CommonDataTypes.getInstance().bibleDataType.tryCreateReferenceRange(
                    createReference(minBookNumber, null, null),
                    createReference(maxBookNumber, null, null)
                )
            )
        } else {
            currentReference = (createReference(minBookNumber, null, null))
        }
        if (currentReference != null) {
            val searchBarQuery = currentReference?.renderCurrentLocalePlainText()
            verseMapSearchBar?.setText(searchBarQuery)
            this.setReferenceTitleCallback?.run(currentReference)
        }
    }

    /**
     * Chapter cells are keyed by text that must parse as an integer. Cells inside the inclusive
     * range are marked selected, with no tint change, and the chosen chapter or chapter range
     * within canonicalBookNumber is rendered into the search bar.
     */
    private fun selectChaptersInRange(minChapterNumber: Int, maxChapterNumber: Int) {
        // Change the selection state of all items in list
        for (cellTag in chapterCells!!.keys) {
            val cell = chapterCells!![cellTag]
            val cellNumber = cellTag.toInt()
            cell!!.isSelected =
                (minChapterNumber) <= cellNumber && (maxChapterNumber >= cellNumber)
        }

        // Update search bar
        if (minChapterNumber != maxChapterNumber) {
            currentReference = (
                CommonDataTypes.getInstance().bibleDataType.tryCreateReferenceRange(
                    createReference(
                        canonicalBookNumber!!,
                        minChapterNumber.toString(),
                        null
                    ),
                    createReference(
                        canonicalBookNumber!!,
                        maxChapterNumber.toString(),
                        null
                    )
                )
            )
        } else {
            this.currentReference = (
                createReference(
                    canonicalBookNumber!!,
                    minChapterNumber.toString(), null
                )
            )
        }
        if (currentReference != null) {
            val searchBarQuery = currentReference?.renderCurrentLocalePlainText()
            verseMapSearchBar?.setText(searchBarQuery)
            this.setReferenceTitleCallback?.run(currentReference)
        }
    }

    /**
     * Verse cells are keyed by verse number. The inclusive range is marked, and a verse reference
     * or verse range within the current book and chapter is rendered into the search bar and
     * passed to the title callback.
     */
    private fun selectVersesInRange(minVerseNumber: Int, maxVerseNumber: Int) {
        // Change the selection state of all items in list
        for (verseNumber in verseCells!!.keys) {
            val cell = verseCells!![verseNumber]
            cell!!.isSelected = (minVerseNumber) <= verseNumber && (maxVerseNumber >= verseNumber)
        }

        // Update search bar
        if (minVerseNumber != maxVerseNumber) {
            currentReference = (
                CommonDataTypes.getInstance().bibleDataType.tryCreateReferenceRange(
                    createReference(
                        canonicalBookNumber!!,
                        chapterNumber, minVerseNumber
                    ),
                    createReference(
                        canonicalBookNumber!!,
                        chapterNumber, maxVerseNumber
                    )
                )
            )
        } else {
            currentReference = (
                createReference(
                    canonicalBookNumber!!,
                    chapterNumber, minVerseNumber
                )
            )
        }
        if (currentReference != null) {
            val searchBarQuery = currentReference?.renderCurrentLocalePlainText()
            verseMapSearchBar?.setText(searchBarQuery)
            this.setReferenceTitleCallback?.run(currentReference)
        }
    }

    /**
     * Clears only the selected state of each book cell. Any tint applied during a range drag stays
     * in place.
     */
    private fun deselectBookCells() {
        for (i in bookCells!!.keys) {
            val layout = bookCells!![i]
            layout?.isSelected = false
        }
    }

    /**
     * Clears the selected state of every chapter cell before a single chapter tap marks its own
     * cell.
     */
    private fun deselectChapterCells() {
        for (i in chapterCells!!.keys) {
            val layout = chapterCells!![i]
            layout?.isSelected = false
        }
    }

    //endregion

    /**
     * Passes the given reference to the optional title callback.
     *
     * @param bibleReference the reference to show as title.
     */
    private fun runReferenceTitleCallback(bibleReference: IBibleReference?) {
        val callback = this.setReferenceTitleCallback
        callback?.run(bibleReference)
    }

    //region Drag Listeners

    private inner class VerseMapDragListener(private val m_book: VerseMapBookEntryData) :
        View.OnDragListener {
        /**
         * When a drag enters this cell, the selection becomes the inclusive span between this book
         * and the anchor canonicalBookNumber, in either direction. With an anchor of 43 and this
         * cell at 40, books 40 to 43 are selected. Returning true for every event keeps this view
         * receiving the rest of the drag.
         */
        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED -> {
                    val minBookNumber = Math.min(m_book.canonicalNumber, canonicalBookNumber!!)
                    val maxBookNumber = Math.max(m_book.canonicalNumber, canonicalBookNumber!!)
                    selectBooksInRange(minBookNumber, maxBookNumber)
                }
            }
            return true
        }
    }

    private inner class VerseMapChapterDragListener(private val m_chapter: VerseMapChapterEntryData) :
        View.OnDragListener {
        /**
         * Chapter numbers are converted to Int before they are compared. The current chapterNumber
         * acts as the anchor, so dragging from chapter 5 into chapter 2 selects chapters 2 to 5.
         */
        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED -> {
                    val minBookNumber =
                        Math.min(m_chapter.number.toInt(), chapterNumber!!.toInt())
                    val maxBookNumber =
                        Math.max(m_chapter.number.toInt(), chapterNumber!!.toInt())
                    selectChaptersInRange(minBookNumber, maxBookNumber)
                }
            }
            return true
        }
    }

    private inner class VerseMapVerseDragListener(private val m_verse: Int) : View.OnDragListener {
        /**
         * The anchor is canonicalVerseNumber. Entering verse 12 from an anchor of 16 selects
         * verses 12 to 16 through selectVersesInRange.
         */
        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED -> {
                    val minBookNumber = Math.min(m_verse, canonicalVerseNumber!!)
                    val maxBookNumber = Math.max(m_verse, canonicalVerseNumber!!)
                    selectVersesInRange(minBookNumber, maxBookNumber)
                }
            }
            return true
        }
    }

    //endregion
}
