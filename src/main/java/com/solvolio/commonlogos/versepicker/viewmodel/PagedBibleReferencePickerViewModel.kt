/*
 * Drives a paged Bible reference picker in which a ViewFlipper holds one grid page per level
 * (books, then chapters, then verses), alongside a search bar and go button for typed references.
 * Taps on cells record the location through the base class, fill the search bar and report the
 * reference through referenceTitleCallback; a verse tap, a go press or Enter ends in
 * referenceSelectedCallback. onDataLoaded rebuilds the flipper's pages from the current book and
 * chapter, while goUp clears the deepest level that is set and either reloads or slides back one
 * page. When a level allows multiple selection, a long press starts a drag, and each cell's drag
 * listener selects the range between the long-pressed anchor and the cell being entered. The
 * layout views are bound in onCreateViewCore, so the lateinit fields and the flipper must not be
 * used before it runs.
 */
package com.solvolio.commonlogos.versepicker.viewmodel

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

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
import com.solvolio.utility.android.DeviceSpecificParameters
import com.solvolio.utility.android.EditorActionUtility
import com.solvolio.utility.android.LengthUtility
import com.solvolio.view.startDragAndDropCompat

/**
 * Takes an optional callback that receives the add-range title once when the view is created, an
 * optional callback for the reference shown as the title while navigating, and a required callback
 * that receives the final chosen reference.
 */
@Suppress("TooManyFunctions")
class PagedBibleReferencePickerViewModel(resourceId: String,
                                         private val setTitleCallback: RunnableOfT<String>?,
                                         private val referenceTitleCallback: RunnableOfT<IBibleReference>?,
                                         val referenceSelectedCallback: RunnableOfT<IBibleReference>) :
        BibleReferencePickerViewModelBase(resourceId) {

    /**
     * Wraps the page's progress bar. It is created in onCreateViewCore and then used with !! by
     * onWorkStarted and onWorkFinished, so neither may run before the view exists.
     */
    private var workingIndicator: DelayedWorkingIndicator? = null
    /**
     * Scrolled back to the top after every page change, so each new grid starts at its first row.
     */
    private var scrollView: ScrollView? = null
    /**
     * Acts as a stack of grid pages. Index 0 is always the book grid and deeper levels are
     * appended, so childCount tells how many levels are on screen.
     */
    private var flipper: ViewFlipper? = null
    /**
     * Hidden together with the search bar when text entry is disabled.
     */
    private lateinit var verseSearchGroup: LinearLayout
    /**
     * Shown only while the level on screen allows multiple selection. Every navigation step sets
     * it again.
     */
    private lateinit var multiselectDescription: TextView
    /**
     * Header that setTitles fills only when text entry is disabled. A tap on it performs a forced
     * one-page step back.
     */
    private lateinit var navigationGroup: ConstraintLayout
    private lateinit var navigationBackGroup: ConstraintLayout
    /**
     * Holds the title of the previous level. It is hidden through navigationBackGroup on the book
     * page.
     */
    private lateinit var navigationBackButton: TextView
    private lateinit var navigationCurrentTitle: TextView

    // When we click on the back button, it just shows the previous tab, even if you did something else before.
    private var forcePrevious = false

    /**
     * The verse cell last long-pressed. Its selected state is cleared when another verse is
     * long-pressed.
     */
    private var selectedVerseCellView: View? = null

    init {
        // Three grid columns. onDataLoaded and book taps only go past the book level while
        // numberOfColumns is above 1.
        numberOfColumns = 3
    }

    /**
     * Steps back one level by clearing the deepest of verseStart, chapterNumber and
     * canonicalBookNumber that is set, then trims the search text to match and reports the shorter
     * reference. Without forcePrevious it usually reloads the map data, so the pages rebuild from
     * the new state. With forcePrevious, which the navigation header sets, it only slides the
     * flipper back one page. forcePrevious is reset at the end in every case, so it affects a
     * single call.
     */
    override fun goUp() {
        verifyNotClosed()
        if (verseStart != null) {
            verseStart = null
            val searchText = verseMapSearchBar?.text.toString()
            // Keeps what comes before the last colon, e.g. "John 3:16" splits into "John 3" and
            // "16" and becomes "John 3". Trailing empty pieces are dropped before the last piece
            // is removed.
            val curText = searchText.split(Regex(":")).dropLastWhile { it.isEmpty() }.toTypedArray()
            var newSearchText = curText.dropLast(1).joinToString(separator = " ")
            verseMapSearchBar?.setText(newSearchText)
            if (isMultipleSelectEnabledVerse) {
                multiselectDescription.visibility = View.VISIBLE
            } else {
                multiselectDescription.visibility = View.GONE
            }
            // With the verse cleared, this is the reference for the current book and chapter.
            var reference = data?.loadReference(bookEntryData, chapterEntryData)
            if (!forcePrevious) {
                setTitles(R.string.anchor_chapter, R.string.anchor_verse)
                loadVerseMapData()
            } else {
                // On a forced step back, the title reports the book alone and the flipper slides
                // back to the chapter grid instead of reloading.
                reference = data?.loadReference(bookEntryData, null)
                setTitles(R.string.anchor_book, R.string.anchor_chapter)
                if (isMultipleSelectEnabledChapter) {
                    multiselectDescription.visibility = View.VISIBLE
                } else {
                    multiselectDescription.visibility = View.GONE
                }
                flipBack()
            }
            setReferenceTitleCallback(reference)
        } else if (chapterNumber != null) {
            chapterNumber = null
            val searchText = verseMapSearchBar?.text.toString()
            // Drops the last space-separated word, e.g. "1 John 3" becomes "1 John".
            val curText = searchText.split(Regex(" ")).dropLastWhile { it.isEmpty() }.toTypedArray()
            var newSearchText = curText.dropLast(1).joinToString(separator = " ")
            verseMapSearchBar?.setText(newSearchText)
            if (isMultipleSelectEnabledChapter) {
                multiselectDescription.visibility = View.VISIBLE
            } else {
                multiselectDescription.visibility = View.GONE
            }
            val reference = data?.loadReference(bookEntryData, null)
            // Whether a book cell is still marked selected decides between reloading and sliding
            // back.
            val bookSelected = selectedBookBtnView?.isSelected ?: false
            // With fewer than three pages, a forced step back lands on the book grid, so the
            // header shows only the book title with no back label.
            if (forcePrevious && bookSelected && flipper!!.childCount < 3) {
                setTitles(null, R.string.anchor_book)
                flipBack()
            } else if (forcePrevious) {
                setTitles(R.string.anchor_book, R.string.anchor_chapter)
                flipBack()
            } else if (bookSelected) {
                setTitles(R.string.anchor_book, R.string.anchor_chapter)
                loadVerseMapData()
            } else {
                setTitles(null, R.string.anchor_book)
                if (isMultipleSelectEnabledBook) {
                    multiselectDescription.visibility = View.VISIBLE
                } else {
                    multiselectDescription.visibility = View.GONE
                }
                flipBack()
            }
            setReferenceTitleCallback(reference)
        } else if (canonicalBookNumber != null) {
            canonicalBookNumber = null
            // Clearing the book empties the search bar and title reference and hides the go
            // button, because nothing is chosen any more.
            verseMapSearchBar?.setText("")
            setReferenceTitleCallback(null)
            goButton?.visibility = View.GONE
            setTitles(null, R.string.anchor_book)
            if (isMultipleSelectEnabledBook) {
                multiselectDescription.visibility = View.VISIBLE
            } else {
                multiselectDescription.visibility = View.GONE
            }
            // A still-selected book cell without a forced step triggers a reload. Otherwise the
            // flipper slides back one page.
            if (selectedBookBtnView?.isSelected == true && !forcePrevious) {
                loadVerseMapData()
            } else {
                flipBack()
            }
        }
        // Cleared last, so the header's forced mode never leaks into a later goUp.
        forcePrevious = false
    }

    /**
     * Inflates the paged layout, wires the search bar, go button and navigation header, and binds
     * the view fields. loadVerseMapData is called only after flipper, scrollView and
     * workingIndicator are bound, because onDataLoaded and the work callbacks use them with !!.
     */
    override fun onCreateViewCore(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        setView(R.layout.paged_versemap, container)
        setTitleCallback?.run(context.getString(R.string.add_range))

        val goButton: Button = view.findViewById(R.id.versemap_gobutton_paged)
        attachSearchBar(view.findViewById<View>(R.id.versemap_searchbar_paged) as ClearableAutoCompleteTextView, goButton)

        // On the Enter key, parses the trimmed text with the current locale's format and reports
        // it as the selected reference. Blank text does nothing beyond hiding the keyboard.
        verseMapSearchBar?.setOnEditorActionListener { searchView, actionId, event ->
            EditorActionUtility.handleEnterKey(actionId, event,
                    object : Runnable {
                        override fun run() {
                            hideKeyBoard()
                            // Trims every character at or below a space, which removes control
                            // characters as well as spaces.
                            val trimmedSearchText = searchView.getText().toString().trim { it <= ' ' }
                            if (!StringUtility.isNullOrEmpty(trimmedSearchText)) {
                                val localeInfo = CommonDataTypes.getInstance()
                                        .getBibleDataType()
                                        .currentLocaleFormatInfo
                                val parsedRef = localeInfo.parseReference(verseMapSearchBar?.text.toString().trim { it <= ' ' })
                                currentReference = parsedRef as IBibleReference
                                referenceSelectedCallback.run(currentReference)
                            }
                        }
                    })
        }

        // Tapping the search bar after a book is picked clears both book and chapter and rebuilds
        // the flipper with only the book grid. The go button then shows only when the bar holds
        // text.
        verseMapSearchBar?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (canonicalBookNumber != null) {
                    canonicalBookNumber = null
                    chapterNumber = null
                    reloadAllViews()
                }
                if (isTextEntryEnabled) {
                    if (StringUtility.isNullOrEmpty(verseMapSearchBar?.text.toString())) {
                        goButton.visibility = View.GONE
                    } else {
                        goButton.visibility = View.VISIBLE
                    }
                }
            }
        })
        // The progress bar is shown and hidden only through DelayedWorkingIndicator.
        val pb = view.findViewById<View>(R.id.versemap_progressbar_paged) as ProgressBar
        workingIndicator = DelayedWorkingIndicator(pb)
        scrollView = view.findViewById(R.id.paged_versemap_scrollview)
        flipper = view.findViewById(R.id.versemap_viewflipper)
        verseSearchGroup = view.findViewById(R.id.home_verse_search_group)
        multiselectDescription = view.findViewById(R.id.multiselect)
        navigationGroup = view.findViewById(R.id.navigation_group)
        navigationBackGroup = view.findViewById(R.id.navigation_back_group)
        navigationBackButton = view.findViewById(R.id.previous_screen)
        navigationCurrentTitle = view.findViewById(R.id.current_screen_title)

        // Prefers the reference already built by taps or a drag range. Only when none exists does
        // it parse the typed text.
        goButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                hideKeyBoard()
                if (currentReference != null) {
                    referenceSelectedCallback.run(currentReference)
                } else if (verseMapSearchBar?.text != null && verseMapSearchBar!!.text.length > 0) {
                    val trimmedSearchText = verseMapSearchBar?.text.toString().trim { it <= ' ' }
                    if (!StringUtility.isNullOrEmpty(trimmedSearchText)) {
                        val localeInfo = CommonDataTypes.getInstance()
                                .getBibleDataType()
                                .currentLocaleFormatInfo
                        val parsedRef = localeInfo.parseReference(trimmedSearchText)
                        currentReference = parsedRef as IBibleReference
                        referenceSelectedCallback.run(currentReference)
                    }
                }
            }
        })

        // Header taps slide back one page through the flipper instead of reloading, because
        // forcePrevious is set for that single goUp call.
        navigationGroup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (canGoUp()) {
                    forcePrevious = true
                    goUp()
                }
            }
        })

        // Don't show search stuff if disabled.
        if (!isTextEntryEnabled) {
            verseSearchGroup.visibility = View.GONE
            verseMapSearchBar?.visibility = View.GONE
            goButton.visibility = View.GONE;
        }

        // Starts the first load. Its result arrives in onDataLoaded or showError.
        loadVerseMapData()
    }

    /**
     * Rebuilds the flipper from scratch. It always adds the book grid, then the chapter grid if a
     * book is set and there is more than one column, then the verse grid if a chapter is set,
     * pushing each one forward with its titles. E.g. with book and chapter set, three pages are
     * added and the verse grid ends up showing.
     */
    override fun onDataLoaded() {
        flipper!!.removeAllViews()
        flipper!!.visibility = View.VISIBLE
        // Clears any error text that showError left visible.
        view.findViewById<TextView>(R.id.fullscreen_verse_map_error_text).visibility = View.GONE
        onWorkFinished()
        var bookEntry = makeBooksGridView()
        setViewAndTitles(bookEntry, null, R.string.anchor_book)
        if (canonicalBookNumber != null && numberOfColumns > 1) {
            // Relies on bookEntryData being set whenever canonicalBookNumber is, since it is
            // forced with !!.
            val chapterView = makeChaptersGridView(bookEntryData!!)
            setViewAndTitles(chapterView, R.string.anchor_book, R.string.anchor_chapter)
        }
        // The verse page is not gated on numberOfColumns and needs chapterEntryData set whenever
        // chapterNumber is.
        if (chapterNumber != null) {
            val verseView = makeVersesGridView(chapterEntryData!!)
            setViewAndTitles(verseView, R.string.anchor_chapter, R.string.anchor_verse)
        }
    }

    /**
     * When map data is already held, resets the flipper to just the book grid with forward slide
     * animations ready for the next page, scrolls to the top and hides the go button. Without data
     * it starts a load instead. The working indicator is hidden in both cases.
     */
    protected fun reloadAllViews() {
        if (data != null) {
            flipper!!.removeAllViews()
            flipper!!.addView(makeBooksGridView())
            flipper!!.setInAnimation(context, R.anim.slide_in_right)
            flipper!!.setOutAnimation(context, R.anim.slide_out_left)
            scrollView!!.smoothScrollTo(0, 0)
            goButton?.visibility = View.GONE
        } else {
            loadVerseMapData()
        }
        onWorkFinished()
    }

    /**
     * Gives a book cell its tap behaviour. With book multi-select on, it also adds a long press
     * that marks this book as the range anchor and starts a drag, whose entered cells then extend
     * the range.
     */
    override fun setOnBookClickListener(cell: AppCompatTextView, book: VerseMapBookEntryData) {
        if (isMultipleSelectEnabledBook) {
            multiselectDescription.visibility = View.VISIBLE
            cell.setOnDragListener(VerseMapBookDragListener(book))
            // The long-pressed book becomes canonicalBookNumber, which VerseMapBookDragListener
            // then uses as the fixed end of the range.
            cell.setOnLongClickListener(object: View.OnLongClickListener {
                override fun onLongClick(view: View?): Boolean {
                    if (isMultipleSelectEnabledBook) {
                        hideKeyBoard()
                        setLocation(book.canonicalNumber, null)
                        val reference = data?.loadReference(book, null)
                        val displayString = reference?.renderCurrentLocalePlainText()
                        verseMapSearchBar?.setText(displayString)
                        verseMapSearchBar?.setSelection(0, displayString?.length ?: 0)
                        setReferenceTitleCallback(reference)
                        if (isTextEntryEnabled) {
                            goButton?.visibility = View.VISIBLE;
                        }
                        selectedBookBtnView?.isSelected = false
                        selectedBookBtnView = view
                        bookEntryData = book
                        if(view != null) {
                            view.isSelected = true
                            // The drag carries no data and no visible shadow. It exists so the
                            // other cells receive drag events.
                            view.startDragAndDropCompat(null,
                                            NoDragShadowBuilder())
                        }
                        return true
                    }
                    return false
                }
            })
        } else {
            multiselectDescription.visibility = View.GONE
        }

        cell.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Taps are ignored while a load is running.
                if (isLoadingData) {
                    return
                }
                hideKeyBoard()
                setLocation(book.canonicalNumber, null)
                val reference = data?.loadReference(book, null)
                val displayString = reference?.renderCurrentLocalePlainText()
                verseMapSearchBar?.setText(displayString)
                verseMapSearchBar?.setSelection(0, displayString?.length ?: 0)
                setReferenceTitleCallback(reference)
                if (isTextEntryEnabled) {
                    goButton?.visibility = View.VISIBLE;
                }
                selectedBookBtnView?.isSelected = false
                // Unmarks every book cell, including those a drag range marked, before marking
                // this one.
                if (bookCells != null) {
                    bookCells!!.values.forEach { b -> b.isSelected = false }
                }
                view?.isSelected = true
                selectedBookBtnView = view
                bookEntryData = book
                // Books with no chapters, or a single-column grid, stay on the book page.
                // Otherwise a reload adds the chapter page.
                if (book.chapters.isNotEmpty() && numberOfColumns > 1) {
                    loadVerseMapData()
                }
            }
        })
    }

    /**
     * Same pattern as book cells, one level down. The long press anchors a chapter range, and a
     * tap records the chapter and reloads to build the verse page.
     */
    override fun setOnChapterClickListener(cell: AppCompatTextView, chapter: VerseMapChapterEntryData) {
        if (isMultipleSelectEnabledChapter) {
            multiselectDescription.visibility = View.VISIBLE
            cell.setOnDragListener(VerseMapChapterDragListener(chapter))
            cell.setOnLongClickListener(object: View.OnLongClickListener {
                override fun onLongClick(view: View?): Boolean {
                    if (isMultipleSelectEnabledChapter) {
                        hideKeyBoard()
                        // Keeps the current book and makes this chapter the anchor that
                        // VerseMapChapterDragListener ranges from.
                        setLocation(canonicalBookNumber, chapter.number)
                        val reference = data?.loadReference(bookEntryData, chapter)
                        val displayString = reference?.renderCurrentLocalePlainText()
                        verseMapSearchBar?.setText(displayString)
                        verseMapSearchBar?.setSelection(0, displayString?.length ?: 0)
                        setReferenceTitleCallback(reference)
                        if (isTextEntryEnabled) {
                            goButton?.visibility = View.VISIBLE;
                        }
                        selectedChapterView?.isSelected = false
                        selectedChapterView = view
                        chapterEntryData = chapter
                        if(view != null) {
                            view.isSelected = true
                            view.startDragAndDropCompat(null,
                                    NoDragShadowBuilder())
                        }
                        return true
                    }
                    return false
                }
            })
        } else {
            multiselectDescription.visibility = View.GONE
        }

        cell.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isLoadingData) {
                    return
                }
                hideKeyBoard()
                setLocation(canonicalBookNumber, chapter.number)
                // The display text is the cell's tag text, then a space, then the chapter number.
                val displayString = view.tag.toString() + " " + chapter.number
                verseMapSearchBar?.setText(displayString)
                verseMapSearchBar?.setSelection(0, displayString.length)
                // Reports currentReference, which this tap itself does not change.
                setReferenceTitleCallback(currentReference)
                if (isTextEntryEnabled) {
                    goButton?.visibility = View.VISIBLE;
                }
                chapterEntryData = chapter
                loadVerseMapData()
            }
        })
    }

    /**
     * Verse cells end the pick on a tap. With verse multi-select on, a long press instead starts a
     * range from this verse.
     */
    override fun setOnVerseClickListener(cell: AppCompatTextView, verse: Int) {
        if (isMultipleSelectEnabledVerse) {
            multiselectDescription.visibility = View.VISIBLE
            cell.setOnDragListener(VerseMapVerseDragListener(verse))
            cell.setOnLongClickListener(object: View.OnLongClickListener {
                override fun onLongClick(view: View?): Boolean {
                    if (isMultipleSelectEnabledVerse) {
                        hideKeyBoard()
                        setLocation(canonicalBookNumber, chapterNumber, verse)
                        val reference = data?.loadReference(bookEntryData, chapterEntryData, verse.toString())
                        val displayString = reference?.renderCurrentLocalePlainText()
                        verseMapSearchBar?.setText(displayString)
                        verseMapSearchBar?.setSelection(0, displayString?.length ?: 0)
                        setReferenceTitleCallback(reference)
                        if (isTextEntryEnabled) {
                            goButton?.visibility = View.VISIBLE;
                        }
                        selectedVerseCellView?.isSelected = false
                        selectedVerseCellView = view
                        // Setting verseStart makes goUp treat the verse level as the deepest one
                        // set.
                        verseStart = verse
                        if(view != null) {
                            view.isSelected = true
                            view.startDragAndDropCompat(null,
                                    NoDragShadowBuilder())
                        }
                        return true
                    }
                    return false
                }
            })
        } else {
            multiselectDescription.visibility = View.GONE
        }

        cell.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                hideKeyBoard()
                // The reference takes its verse from the cell's Int tag rather than the verse
                // parameter, and canonicalBookNumber must be set.
                currentReference = createReference(canonicalBookNumber!!, chapterNumber, view.tag as Int)
                referenceSelectedCallback.run(currentReference)
                // Make sure the title reflects the new location.
                setReferenceTitleCallback(currentReference)
            }
        })
    }

    /**
     * Returns the view width less horizontal padding in pixels. E.g. if 28 dp scales to 84 px, a
     * 1080 px wide view gives 996.
     */
    override fun calculateGridWidth(): Float {
        var totalWidth = view.width.toFloat()
        val padding = if (DeviceSpecificParameters.isAmazonDevice()) {
            val config = context.resources.configuration
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Amazon devices get extra padding in landscape orientation.
                LengthUtility.scaleDipToPx(100)
            } else {
                LengthUtility.scaleDipToPx(28)
            }
        } else {
            LengthUtility.scaleDipToPx(28)
        }

        totalWidth -= padding
        return totalWidth
    }

    override fun onWorkFinished() {
        workingIndicator!!.hide()
    }

    /**
     * Shows the progress bar, passing delay on to DelayedWorkingIndicator.
     */
    override fun onWorkStarted(delay: Boolean) {
        workingIndicator!!.show(delay)
    }

    override fun showError() {
        // Hides the flipper and shows the error text in its place. The next successful load in
        // onDataLoaded shows the flipper again.
        val errorTextView = view.findViewById<TextView>(R.id.fullscreen_verse_map_error_text)
        errorTextView.visibility = View.VISIBLE
        flipper!!.visibility = View.GONE
    }

    /**
     * A null view is skipped entirely, so neither the pages nor the titles change when a grid
     * could not be built.
     */
    private fun setViewAndTitles(view: View?, backTitleResource: Int?, currentTitleResource: Int) {
        if (view != null) {
            flipView(view, true)
            setTitles(backTitleResource, currentTitleResource)
        }
    }

    /**
     * Updates the navigation header only when text entry is disabled. Otherwise the header is left
     * as it is. A null or blank back title hides the back group, as on the book page.
     */
    private fun setTitles(backTitleResource: Int?, currentTitleResource: Int) {
        if (!isTextEntryEnabled) {
            var backString = ""
            if( backTitleResource != null ) {
                backString = context.getResources().getString(backTitleResource) ?: ""
            }

            val currentString = context.getResources().getString(currentTitleResource)

            navigationGroup.visibility = View.VISIBLE
            if(!backString.isBlank()) {
                navigationBackGroup.visibility = View.VISIBLE
                navigationBackButton.text = backString
            } else {
                navigationBackGroup.visibility = View.GONE
            }
            navigationCurrentTitle.text = currentString
        }
    }

    /**
     * Slides back one page and drops the page that was left.
     */
    private fun flipBack() {
        flipView(null, false)
    }

    /**
     * Moving forward appends the page and shows the next child. Moving back shows the previous
     * child with reversed slide animations and then removes the last child, so the flipper behaves
     * as a stack.
     */
    private fun flipView(view: View?, forward: Boolean) {
        if (forward) {
            flipper!!.addView(view)
            // Only animate when there is a previous view to slide out.
            if (flipper!!.childCount > 1) {
                flipper!!.setInAnimation(context, R.anim.slide_in_right)
                flipper!!.setOutAnimation(context, R.anim.slide_out_left)
            }
            flipper!!.showNext()
        } else {
            flipper!!.setInAnimation(context, R.anim.slide_in_left)
            flipper!!.setOutAnimation(context, R.anim.slide_out_right)
            flipper!!.showPrevious()
            // The last remaining page is never removed, so the book grid stays in place.
            if (flipper!!.childCount > 1) {
                flipper!!.removeViewAt(flipper!!.childCount - 1)
            }
        }
        // Every flip returns to the top of the scroll view.
        scrollView!!.smoothScrollTo(0, 0)
    }

    /**
     * Marks every book cell whose number lies in start..end inclusive and tints it, and removes
     * the tint from the rest. It then sets currentReference to a range, or to a single book when
     * start equals end, and shows it. E.g. start 40 and end 43 mark four books and build a range
     * from book 40 to book 43.
     */
    private fun selectBooksInRange(start: Int, end: Int) {
        for (bookNumber in bookCells!!.keys) {
            val cell = bookCells!![bookNumber]
            if (cell != null) {
                cell.isSelected = start <= bookNumber && end >= bookNumber
                if (cell.isSelected) {
                    cell.backgroundTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(context, R.color.verse_picker_selected_color))
                    cell.backgroundTintMode = PorterDuff.Mode.DARKEN
                } else {
                    cell.backgroundTintList = null
                    cell.backgroundTintMode = null
                }
            }
        }

        if (start != end) {
            currentReference = CommonDataTypes.getInstance().getBibleDataType().tryCreateReferenceRange(
                    createReference(start, null, null),
                    createReference(end, null, null)
            )
        } else {
            currentReference = createReference(start, null, null)
        }

        // The search bar and title change only if a reference was produced.
        if (currentReference != null) {
            val displayString = currentReference?.renderCurrentLocalePlainText()
            verseMapSearchBar?.setText(displayString)
            setReferenceTitleCallback(currentReference)
        }
    }

    /**
     * Marks chapter cells within start..end, comparing each key after toInt. Unlike books, no tint
     * is applied. currentReference becomes a chapter range within the current book, or a single
     * chapter when start equals end.
     */
    private fun selectChaptersInRange(start: Int, end: Int) {
        for (chapterNumber in chapterCells!!.keys) {
            val cell = chapterCells!![chapterNumber]
            val cellNumber = chapterNumber.toInt()
            cell!!.isSelected = start <= cellNumber && end >= cellNumber
        }

        if (start != end) {
            currentReference = CommonDataTypes.getInstance().getBibleDataType().tryCreateReferenceRange(
                    createReference(canonicalBookNumber!!, start.toString(), null),
                    createReference(canonicalBookNumber!!, end.toString(), null)
            )
        } else {
            currentReference = createReference(canonicalBookNumber!!, start.toString(), null)
        }

        if (currentReference != null) {
            val displayString = currentReference?.renderCurrentLocalePlainText()
            verseMapSearchBar?.setText(displayString)
            setReferenceTitleCallback(currentReference)
        }
    }

    /**
     * Marks verse cells within start..end and builds a verse range, or a single verse when start
     * equals end, within the current book and chapter.
     */
    private fun selectVersesInRange(start: Int, end: Int) {
        for (verseNumber in verseCells!!.keys) {
            val cell = verseCells!![verseNumber]
            cell!!.isSelected = start <= verseNumber && end >= verseNumber
        }

        if (start != end) {
            currentReference = CommonDataTypes.getInstance().getBibleDataType().tryCreateReferenceRange(
                    createReference(canonicalBookNumber!!, chapterNumber, start),
                    createReference(canonicalBookNumber!!, chapterNumber, end)
            )
        } else {
            currentReference = createReference(canonicalBookNumber!!, chapterNumber, start)
        }

        if (currentReference != null) {
            val displayString = currentReference?.renderCurrentLocalePlainText()
            verseMapSearchBar?.setText(displayString)
            setReferenceTitleCallback(currentReference)
        }
    }

    /**
     * Does nothing when no title callback was given. A null reference is passed on as is.
     */
    private fun setReferenceTitleCallback(bibleReference: IBibleReference?) {
        if (referenceTitleCallback != null) {
            referenceTitleCallback.run(bibleReference)
        }
    }

    /**
     * On entering a book cell during a drag, selects from the lower to the higher of this cell's
     * number and the anchor canonicalBookNumber. E.g. anchor 5 and entered 2 select books 2
     * through 5.
     */
    private inner class VerseMapBookDragListener(private val book : VerseMapBookEntryData) : View.OnDragListener {

        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED ->
                    selectBooksInRange(if(book.canonicalNumber<canonicalBookNumber!!) book.canonicalNumber else canonicalBookNumber!!,
                            if(book.canonicalNumber>canonicalBookNumber!!) book.canonicalNumber else canonicalBookNumber!!)
            }
            // Returning true for every event, including the drag start, keeps this cell receiving
            // the rest of the drag.
            return true
        }
    }

    /**
     * The anchor is chapterNumber, or this chapter itself when none is set, in which case the
     * range is this single chapter.
     */
    private inner class VerseMapChapterDragListener(private val chapter : VerseMapChapterEntryData) : View.OnDragListener {

        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED ->
                    selectChaptersInRange(Math.min(chapter.number.toInt(), (chapterNumber ?: chapter.number).toInt()),
                            Math.max(chapter.number.toInt(), (chapterNumber ?: chapter.number).toInt()))
            }
            return true
        }
    }

    /**
     * Ranges between this verse and canonicalVerseNumber, whichever is lower coming first.
     */
    private inner class VerseMapVerseDragListener(private val verse: Int) : View.OnDragListener {

        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED ->
                    selectVersesInRange(if(verse<canonicalVerseNumber!!) verse else {canonicalVerseNumber!!},
                                        if(verse>canonicalVerseNumber!!) verse else {canonicalVerseNumber!!})
            }
            return true
        }
    }
}
