/*
 * Converts app resource links, guide command strings and reading-panel kinds into the parameter
 * dictionaries that describe app commands and favorites. Each dictionary built here stores its
 * command type under the empty-string key, and isSupportedFavoriteFeature reads that key back to
 * check it against a fixed set of names. The inline-search builder extends the plain resource-link
 * builder. The guide converter accepts only Bible word study guides. All methods are static and
 * share no state except two sets filled once in the static initializer.
 */
package com.solvolio.commonlogos.app;

import com.google.common.collect.Sets;
import com.solvolio.commonlogos.reading.ReadingPanelKind;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.LogosResUri;
import com.solvolio.utility.LogosUri;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.StringUtility;

import java.util.Map;
import java.util.Set;

import kotlin.Pair;

public final class Logos4AppCommandUtility {
    /**
     * Command types accepted as favorite features, filled with ten names in the static block at
     * the end of the class.
     */
    public static final Set<String> LOGOS_4_FAVORITES_FEATURE_NAMES;
    /**
     * Names of document-type commands, filled with six names in the static block.
     */
    public static final Set<String> LOGOS_4_DOCUMENT_KINDS;

    /**
     * Looks up the type stored under the empty-string key, which is where the builders below write
     * "Resource" or "Guides". Any dictionary produced by parametersDictionaryFromLogosResUri
     * therefore passes, because "Resource" is in the set.
     */
    public static boolean isSupportedFavoriteFeature(ParametersDictionary logos4AppCommand) {
        String logos4Type = logos4AppCommand.get("");
        return LOGOS_4_FAVORITES_FEATURE_NAMES.contains(logos4Type);
    }

    /**
     * Starts from the full resource dictionary and adds each extra only when it is non-empty. A
     * null or "" query or title leaves its key absent instead of storing a blank value.
     */
    public static ParametersDictionary parametersDictionaryFromLogosResUriInlineSearch(LogosResUri logosResUri, String inlineQuery, String guideRangeTitle) {
        ParametersDictionary parameters = parametersDictionaryFromLogosResUri(logosResUri);
        if (!StringUtility.isNullOrEmpty(inlineQuery)) {
            parameters.put("InlineSearchQuery", inlineQuery);
        }

        if (!StringUtility.isNullOrEmpty(guideRangeTitle)) {
            parameters.put("ReferenceRangeTitle", guideRangeTitle);
        }

        return parameters;
    }

    /**
     * Writes the type first, then copies each link field only when it is non-null, so absent
     * fields never appear as keys. The reference is stored in its saved string form and the offset
     * as decimal text, so an offset of 42 becomes "off" = "42".
     */
    public static ParametersDictionary parametersDictionaryFromLogosResUri(LogosResUri logosResUri) {
        ParametersDictionary parameters = new ParametersDictionary();
        parameters.put("", "Resource");
        String id = logosResUri.getResourceId();
        if (id != null) {
            parameters.put("Id", id);
        }

        IDataTypeReference reference = logosResUri.getReference();
        if (reference != null) {
            parameters.put("Reference", reference.saveToString());
        }

        String position = logosResUri.getPosition();
        if (position != null) {
            parameters.put("Position", position);
        }

        String hw = logosResUri.getHeadword();
        if (hw != null) {
            parameters.put("hw", hw);
        }

        String art = logosResUri.getArticle();
        if (art != null) {
            parameters.put("art", art);
        }

        Integer off = logosResUri.getOffset();
        if (off != null) {
            parameters.put("off", off.toString());
        }

        return parameters;
    }

    /**
     * Returns null unless three checks pass: the string parses as a link, its scheme is logos4
     * with segment Guide, and its "t" parameter names the Bible word study, spelled with either a
     * space or an underscore.
     */
    public static ParametersDictionary guideAppCommandToFavoritesDictonary(String guideAppCommandString) {
        LogosUri uri = LogosUri.tryCreate(guideAppCommandString);
        if (uri != null && uri.getScheme().equals("logos4") && uri.getSegment().equals("Guide")) {
            Map<String, String> parameters = uri.getParameters();
            String type = parameters.get("t");
            if (!"Bible Word Study".equals(type) && !"Bible_Word_Study".equals(type)) {
                return null;
            }

            ParametersDictionary keyDict = new ParametersDictionary();
            // Prefers lemma over hw, so a link carrying both yields only a lemma key. With
            // neither, the key dictionary stays empty and the favorite is still returned.
            if (parameters.containsKey("lemma")) {
                keyDict.put("lemma", normaliseLemma(parameters.get("lemma")));
            } else if (parameters.containsKey("hw")) {
                keyDict.put("word", parameters.get("hw"));
            }

            ParametersDictionary favouriteDict = new ParametersDictionary();
            favouriteDict.put("", "Guides");
            favouriteDict.put("TemplateName", "BibleWordStudy");
            // The key dictionary is nested as its string form. The template name matches what
            // getLogos4TypeFromReadingPanelKind gives for WORD_STUDY_GUIDE.
            favouriteDict.put("Key", keyDict.toString());
            return favouriteDict;
        } else {
            return null;
        }
    }

    /**
     * The first item of the pair is the command type. The second item is the guide template name
     * and is set only for the five guide kinds, so for example TOPIC_GUIDE gives ("Guides",
     * "TopicGuide") while RESOURCE gives ("Resource", null). Any kind not listed reaches the
     * default branch and yields two nulls, which callers must handle.
     */
    public static Pair<String, String> getLogos4TypeFromReadingPanelKind(ReadingPanelKind kind) {
        String logos4Type;
        switch(kind) {
            case PASSAGE_GUIDE:
                logos4Type = "Guides";
                return new Pair(logos4Type, "PassageGuide");
            case EXEGETICAL_GUIDE:
                logos4Type = "Guides";
                return new Pair(logos4Type, "ExegeticalGuide");
            case RESOURCE:
                logos4Type = "Resource";
                return new Pair(logos4Type, null);
            case TEXT_COMPARISON_GUIDE:
                logos4Type = "Guides";
                return new Pair(logos4Type, "TextComparison");
            case WORD_STUDY_GUIDE:
                logos4Type = "Guides";
                return new Pair(logos4Type, "BibleWordStudy");
            case READING_PLAN_DOCUMENT:
                logos4Type = "ReadingPlan";
                return new Pair(logos4Type, null);
            case TOPIC_GUIDE:
                logos4Type = "Guides";
                return new Pair(logos4Type, "TopicGuide");
            case MEDIA_OVERVIEW:
                logos4Type = "MediaTool";
                return new Pair(logos4Type, null);
            case CLIPPINGS_DOCUMENT:
                logos4Type = "Clippings";
                return new Pair(logos4Type, null);
            case SERMON_DOCUMENT:
                logos4Type = "Sermon";
                return new Pair(logos4Type, null);
            case PASSAGE_LIST_DOCUMENT:
                logos4Type = "PassageList";
                return new Pair(logos4Type, null);
            case NOTES_TNG:
                logos4Type = "NotesTNG";
                return new Pair(logos4Type, null);
            case PRAYERS:
                logos4Type = "Prayers";
                return new Pair(logos4Type, null);
            case FACTBOOK:
                logos4Type = "Factbook";
                return new Pair(logos4Type, null);
            case SEARCH:
                logos4Type = "Search";
                return new Pair(logos4Type, null);
            default:
                return new Pair(null, null);
        }
    }

    /**
     * Replaces every slash with a dot, so "a/b/c" becomes "a.b.c". The lemma must not be null.
     */
    public static String normaliseLemma(String lemma) {
        return lemma.replace("/", ".");
    }

    /**
     * Adds the "wn." prefix only when it is missing, so repeated calls are harmless: "12" becomes
     * "wn.12", and "wn.12" stays as it is.
     */
    public static String normaliseWordNumber(String wordNumber) {
        return (wordNumber.startsWith("wn.") ? "" : "wn.") + wordNumber;
    }

    static {
        // Runs once at class load. The sets are plain hash sets built from these literals.
        LOGOS_4_FAVORITES_FEATURE_NAMES = Sets.newHashSet(new String[]{"Guides", "Clippings", "ComparisonTool", "Factbook", "Search", "Resource", "Notes", "PassageList", "ReadingPlan", "Sermon"});
        LOGOS_4_DOCUMENT_KINDS = Sets.newHashSet(new String[]{"Clippings", "Notes", "ReadingPlan", "Sermon", "PassageList", "PrayerList"});
    }
}
