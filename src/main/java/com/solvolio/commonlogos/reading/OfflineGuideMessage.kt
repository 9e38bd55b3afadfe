package com.solvolio.commonlogos.reading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.guides.GuideKey
import kotlin.jvm.JvmStatic

class OfflineGuideMessage : ReadingPanelFragment() {

    companion object {

        /**
         * Return true if an offline guide message can be displayed for the given reading panel kind.
         */
        @JvmStatic
        fun showMessageFor(panelKind: ReadingPanelKind): Boolean {
            // Only kinds listed in TITLE_BY_PANEL_KIND get an offline message.
            return TITLE_BY_PANEL_KIND.containsKey(panelKind)
        }

        /**
         * Create a new instance of the fragment, providing a reading panel kind and panel arguments.
         * Values will not be checked and illegal or missing values might cause a crash later.
         */
        @JvmStatic
        fun newInstance(
            panelKind: ReadingPanelKind,
            panelArgs: GuidePanelArguments,
        ): OfflineGuideMessage {
            val fragment = OfflineGuideMessage()
            val bundle = Bundle()
            bundle.putSerializable("PanelKind", panelKind)
            // The guide key is optional. It is stored in its saved string form, and onCreateView
            // rebuilds it with GuideKey.create.
            panelArgs.guideKey?.let { bundle.putString("GuideKey", it.save().toString()) }
            fragment.arguments = bundle
            return fragment
        }

        /** Map from an exposed panel kinds to desired titles. Only panel kinds in the map
         * can be displayed and a message should be displayed for offline error.
         */
        internal val TITLE_BY_PANEL_KIND = mapOf(
            ReadingPanelKind.PASSAGE_GUIDE to R.string.passage_guide,
            ReadingPanelKind.EXEGETICAL_GUIDE to R.string.exegetical_guide,
            ReadingPanelKind.WORD_STUDY_GUIDE to R.string.word_study,
            ReadingPanelKind.TEXT_COMPARISON_GUIDE to R.string.text_comparison,
            ReadingPanelKind.TOPIC_GUIDE to R.string.topic_guide
        )
    }

    override fun getReadingPanelKind(): ReadingPanelKind {
        // A missing or wrongly typed argument falls back to PASSAGE_GUIDE.
        return arguments?.get("PanelKind") as? ReadingPanelKind ?: ReadingPanelKind.PASSAGE_GUIDE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The result of super is discarded, and this fragment returns its own layout below.
        super.onCreateView(inflater, container, savedInstanceState)

        // A title is set only for kinds in the map. Any other kind leaves the title unchanged.
        arguments?.get("PanelKind")?.let {
            TITLE_BY_PANEL_KIND[it]?.let { title ->
                setTitle(resources.getString(title))
            }
        }

        // Without a saved guide key, no subtitle is set.
        arguments?.getString("GuideKey")?.let { guideKey ->
            val subTitle = GuideKey.create(guideKey).render()
            setSubtitle(subTitle)
        }

        return inflater.inflate(R.layout.offline_guide_message, container, false)
    }

}
