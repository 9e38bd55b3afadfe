package com.solvolio.digitallibrary;

import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ResourceRichTextUtility;
import com.solvolio.commonlogos.search.ReferenceRange;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.search.SearchResultData;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextRun;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.RichText;
import com.solvolio.utility.android.RichTextToPlainTextSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain text search of one resource: each article's rich text is rendered as plain text (one
 * character per paragraph end, as the indexed text counts it) and scanned for the query as a
 * phrase, ignoring case. A hit's preview is the text around it with the match in bold.
 */
public final class ResourceSearcher {
    private static final int PREVIEW_CONTEXT_LENGTH = 60;

    private final LogosResource m_resource;

    public ResourceSearcher(LogosResource resource) {
        m_resource = resource;
    }

    /**
     * @param referenceRange limits the hits to the text of its reference in this resource; null
     *                       or a null reference for the whole resource
     * @param start          only hits after this position are returned (the last hit of the
     *                       previous page); null to start at the beginning
     * @return up to limit hits in text order; empty when cancelled
     */
    public SearchResultData[] search(String query, ReferenceRange referenceRange, ResourcePosition start, int limit,
            WorkState workState) {
        WorkState state = workState != null ? workState : WorkState.NONE;
        String phrase = query == null ? "" : query.trim();
        if (phrase.isEmpty() || limit <= 0) {
            return new SearchResultData[0];
        }

        int lowerBound = 0;
        // A range of books has no milestone of its own (milestones mark verses), so each hit is kept
        // when a milestone at it lies in the range.
        IDataTypeReference rangeReference = referenceRange == null ? null : referenceRange.getReference();
        ResourceMilestoneIndex milestoneIndex = rangeReference == null ? null : m_resource.getLocalMilestoneIndex();
        if (rangeReference != null && milestoneIndex == null) {
            return new SearchResultData[0];
        }
        if (start instanceof LogosResourcePosition && start.getResource().equals(m_resource)) {
            lowerBound = ((LogosResourcePosition) start).getIndexedOffset() + 1;
        }

        IResourceInfo info = LogosServices.getLibraryCatalog().getResourceInfo(m_resource.getResourceId(),
            new ResourceFieldSet(ResourceField.TITLE, ResourceField.ABBREVIATED_TITLE, ResourceField.CUSTOM_TITLE,
                ResourceField.CUSTOM_ABBREVIATED_TITLE));
        String resourceTitle = info == null ? null : IResourceInfoUtility.getBestTitle(info);
        String abbreviatedTitle = info == null ? null : IResourceInfoUtility.getBestAbbreviatedTitle(info);

        Pattern pattern = Pattern.compile(Pattern.quote(phrase), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        RichTextToPlainTextSettings settings = new RichTextToPlainTextSettings();
        settings.singleSpaced = true;
        List<SearchResultData> results = new ArrayList<>();

        try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
            LogosResourceDisplayArticle article = (LogosResourceDisplayArticle) m_resource.getFirstDisplayArticle();
            LogosResourcePosition articleStart = article == null ? null : articleStartPosition(article);
            while (article != null && articleStart != null && results.size() < limit) {
                if (state.isCancelled()) {
                    return new SearchResultData[0];
                }
                LogosResourceDisplayArticle nextArticle = article.getNextArticle();
                LogosResourcePosition nextStart = nextArticle == null ? null : articleStartPosition(nextArticle);
                if (nextStart == null || nextStart.getIndexedOffset() > lowerBound) {
                    String richText = m_resource.loadRichTextContent(new LogosResourceTextRange(articleStart, nextStart), state);
                    String plainText = richText == null || richText.isEmpty() ? null : RichText.fromRichTextToPlainText(
                        ResourceRichTextUtility.getDefaultResourceSerializer().readRichTextFromXml(richText, null), settings, state);
                    if (plainText != null) {
                        searchArticle(plainText, articleStart.getIndexedOffset(), pattern, lowerBound, limit,
                            resourceTitle, abbreviatedTitle, rangeReference, milestoneIndex, results);
                    }
                }

                article = nextArticle;
                articleStart = nextStart;
            }
        }

        return results.toArray(new SearchResultData[0]);
    }

    private LogosResourcePosition articleStartPosition(LogosResourceDisplayArticle article) {
        String articleId = article.getArticleId();
        return articleId == null ? null : LogosResourcePosition.createArticleStartPositionFromArticleId(m_resource, articleId);
    }

    private void searchArticle(String plainText, int articleOffset, Pattern pattern, int lowerBound, int limit,
            String resourceTitle, String abbreviatedTitle, IDataTypeReference rangeReference, ResourceMilestoneIndex milestoneIndex,
            List<SearchResultData> results) {
        // The article's first line is its heading.
        int headingEnd = plainText.indexOf('\n');
        String heading = (headingEnd == -1 ? plainText : plainText.substring(0, headingEnd)).trim();

        Matcher matcher = pattern.matcher(plainText);
        while (results.size() < limit && matcher.find()) {
            int offset = articleOffset + matcher.start();
            if (offset < lowerBound) {
                continue;
            }

            LogosResourcePosition position = LogosResourcePosition.createPositionFromIndexedOffset(m_resource, offset);
            if (position == null || rangeReference != null && !isInRange(position, rangeReference, milestoneIndex)) {
                continue;
            }

            SearchResultData result = new SearchResultData();
            result.resourceId = m_resource.getResourceId();
            result.resourceTitle = resourceTitle;
            result.resourceAbbreviatedTitle = abbreviatedTitle;
            result.title = heading;
            result.preview = createPreview(plainText, matcher.start(), matcher.end());
            result.startPosition = position;
            results.add(result);
        }
    }

    private static boolean isInRange(LogosResourcePosition position, IDataTypeReference rangeReference, ResourceMilestoneIndex milestoneIndex) {
        try {
            for (Milestone milestone : milestoneIndex.getMilestonesAtPosition(position)) {
                if (milestone.reference != null && rangeReference.intersectsWithConversion(milestone.reference)) {
                    return true;
                }
            }
        } catch (ResourcePositionLoadException e) {
            return false;
        }
        return false;
    }

    /**
     * Rich text runs of the line around the match: the text before, the match in bold, the text after.
     */
    private static String createPreview(String plainText, int matchStart, int matchEnd) {
        int lineStart = plainText.lastIndexOf('\n', matchStart - 1) + 1;
        int lineEnd = plainText.indexOf('\n', matchEnd);
        if (lineEnd == -1) {
            lineEnd = plainText.length();
        }
        int previewStart = Math.max(lineStart, matchStart - PREVIEW_CONTEXT_LENGTH);
        int previewEnd = Math.min(lineEnd, matchEnd + PREVIEW_CONTEXT_LENGTH);

        RichTextRun before = new RichTextRun((previewStart > lineStart ? "\u2026" : "") + plainText.substring(previewStart, matchStart));
        RichTextRun match = new RichTextRun(plainText.substring(matchStart, matchEnd));
        match.setFontBold(true);
        RichTextRun after = new RichTextRun(plainText.substring(matchEnd, previewEnd) + (previewEnd < lineEnd ? "\u2026" : ""));
        List<RichTextElement> elements = Arrays.<RichTextElement>asList(before, match, after);
        return RichTextSerializer.Companion.defaultInstance().writeRichTextToXml(elements);
    }
}
