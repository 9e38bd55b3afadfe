/*
 * Immutable request for one page of notebooks. next carries the cursor taken from the previous
 * FindNotebooksResponseDto; limit, sort, isTrashed, the notebook fields and the user language
 * shape the query. Jackson builds it through the annotated constructor and code through Builder.
 * Every field is a nullable wrapper or reference, so an unset value stays null instead of becoming
 * 0 or false.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Objects;

/**
 * Finds notebooks, a page at a time.
 */
public final class FindNotebooksRequestDto {
    /**
     * An Integer, not an int, so an unset limit is null rather than 0.
     */
    private final Integer limit;
    private final String next;
    private final NotebookSort sort;
    /**
     * Has three states: true, false, or null when unset.
     */
    private final Boolean isTrashed;
    private final List<NotebookField> notebookFields;
    private final String userLanguage;

    @JsonCreator
    public FindNotebooksRequestDto(
            @JsonProperty("limit") Integer limit,
            @JsonProperty("next") String next,
            @JsonProperty("sort") NotebookSort sort,
            @JsonProperty("isTrashed") Boolean isTrashed,
            @JsonProperty("notebookFields") List<NotebookField> notebookFields,
            @JsonProperty("userLanguage") String userLanguage) {
        this.limit = limit;
        this.next = next;
        this.sort = sort;
        this.isTrashed = isTrashed;
        this.notebookFields = notebookFields;
        this.userLanguage = userLanguage;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getNext() {
        return next;
    }

    public NotebookSort getSort() {
        return sort;
    }

    /**
     * Under Jackson's default naming, this getter yields the property isTrashed, the same name the
     * constructor reads.
     */
    public Boolean getIsTrashed() {
        return isTrashed;
    }

    public List<NotebookField> getNotebookFields() {
        return notebookFields;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FindNotebooksRequestDto)) return false;
        FindNotebooksRequestDto other = (FindNotebooksRequestDto) o;
        return Objects.equals(limit, other.limit) &&
                Objects.equals(next, other.next) &&
                Objects.equals(sort, other.sort) &&
                Objects.equals(isTrashed, other.isTrashed) &&
                Objects.equals(notebookFields, other.notebookFields) &&
                Objects.equals(userLanguage, other.userLanguage);
    }

    @Override
    public int hashCode() {
        // Six values go through Objects.hash. With all of them null the hash is 31 to the sixth
        // power, 887503681, which still fits in an int.
        return Objects.hash(limit, next, sort, isTrashed, notebookFields, userLanguage);
    }

    public static final class Builder {
        private Integer limit;
        private String next;
        private NotebookSort sort;
        private Boolean isTrashed;
        private List<NotebookField> notebookFields;
        private String userLanguage;

        public void setLimit(Integer limit) {
            this.limit = limit;
        }

        /**
         * To continue from a page, set this to the next value of that page's response.
         */
        public void setNext(String next) {
            this.next = next;
        }

        public void setSort(NotebookSort sort) {
            this.sort = sort;
        }

        public void setIsTrashed(Boolean isTrashed) {
            this.isTrashed = isTrashed;
        }

        public void setNotebookFields(List<NotebookField> notebookFields) {
            this.notebookFields = notebookFields;
        }

        public void setUserLanguage(String userLanguage) {
            this.userLanguage = userLanguage;
        }

        /**
         * Copies no lists; each call makes a new request from the Builder's current values.
         */
        public FindNotebooksRequestDto build() {
            return new FindNotebooksRequestDto(limit, next, sort, isTrashed, notebookFields, userLanguage);
        }
    }
}
