package com.solvolio.digitallibrary;

import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.IBibleDataType;
import com.solvolio.datatypes.IBibleReference;

import java.util.List;

/**
 * The books and chapters a Bible-keyed resource covers, in its order, with where each chapter
 * starts. References are made in the common Bible data type.
 */
public final class VerseMapData {
    public final List<VerseMapBookEntryData> books;
    /** The name of the Bible data type the references are made in. */
    public final String dataType;

    public VerseMapData(List<VerseMapBookEntryData> books) {
        this.books = books;
        this.dataType = CommonDataTypes.getInstance().getBibleDataType().getName();
    }

    /**
     * Null when the resource does not have the book.
     */
    public VerseMapBookEntryData getBookFromCanonicalBookNo(int bookNumber) {
        for (VerseMapBookEntryData book : books) {
            if (book.bookNumber == bookNumber) {
                return book;
            }
        }
        return null;
    }

    /**
     * The book, or the chapter when one is given; null when the data type has no such reference.
     */
    public IBibleReference loadReference(VerseMapBookEntryData book, VerseMapChapterEntryData chapter) {
        IBibleDataType dataType = CommonDataTypes.getInstance().getBibleDataType();
        if (chapter == null) {
            return dataType.tryCreateReference(dataType, book.bookNumber);
        }
        return dataType.tryCreateReference(dataType, book.bookNumber, chapter.number);
    }

    public IBibleReference loadReference(VerseMapBookEntryData book, VerseMapChapterEntryData chapter, String verse) {
        IBibleDataType dataType = CommonDataTypes.getInstance().getBibleDataType();
        return dataType.tryCreateReference(dataType, book.bookNumber, chapter.number, verse);
    }
}
