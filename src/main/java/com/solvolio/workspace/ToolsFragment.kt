/*
 * Builds a list of tools from the product configuration and, when one is tapped, navigates back
 * with that tool's app command as the result. onCreateView hides the soft keyboard, builds the
 * adapter, then inflates the layout into a FrameLayout root that the fragment keeps for its
 * lifetime. On an orientation change the layout is inflated again inside that same root and the
 * same adapter is reattached, so the tool list is not rebuilt. Each ToolConfig carries its own
 * click lambda, which the list's item listener looks up by position and runs. The adapter must
 * exist before updateListView runs, because the list and its listener both read the lateinit
 * field.
 */
package com.solvolio.workspace

import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.reading.ReadingFragmentInterface
import com.solvolio.digitallibrary.LicenseManager
import com.solvolio.navigation.BibleWordStudyAppCommand
import com.solvolio.navigation.ExegeticalGuideAppCommand
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.navigation.NotesAppCommand
import com.solvolio.navigation.PassageGuideAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.navigation.TextComparisonAppCommand
import com.solvolio.navigation.TopicGuideAppCommand
import com.solvolio.utility.android.ContextUtility

/**
 * Lists the tools available in the product configuration and navigates back with the chosen tool's command.
 */
class ToolsFragment : Fragment() {

    /**
     * Set in onCreateView before any list view is wired, and shared by every inflation of the
     * layout while the view lives.
     */
    private lateinit var adapter: ToolItemAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        adapter = updateAdapter(inflater)

        // A plain FrameLayout is returned as the root so reinflateLayout can swap its children
        // without replacing the fragment's view.
        val rootView = FrameLayout(requireContext())

        // With attachToRoot true, inflate returns rootView itself, so the lookup below searches
        // the newly inflated children.
        val binding = inflater.inflate(R.layout.fragment_worksheet_picker_tools, rootView, true)
        updateListView(binding.findViewById(R.id.listView))

        return rootView
    }

    /**
     * Only landscape and portrait trigger re-inflation, and ORIENTATION_UNDEFINED leaves the view
     * untouched. Inflating again resolves the layout resource for the new configuration without
     * recreating the fragment.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT -> reinflateLayout()
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Binds the shared adapter and turns a tap at a position into a call to that ToolConfig's own
     * lambda.
     */
    private fun updateListView(listView: ListView) {
        listView.adapter = adapter
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                (adapter.getItem(position) as ToolConfig).onClickListener.invoke()
            }
    }

    /**
     * Expects view to be the FrameLayout built in onCreateView. It clears the old children,
     * inflates a fresh layout into the same root and rewires the new ListView.
     */
    private fun reinflateLayout() {
        val rootView = (view as FrameLayout).apply {
            removeAllViews()
            LayoutInflater.from(context)
                .inflate(R.layout.fragment_worksheet_picker_tools, this, true)
        }
        updateListView(rootView.findViewById(R.id.listView))
    }

    /**
     * Tools are added in a fixed order: search, factbook, notes, passage guide, exegetical guide,
     * word study, topic guide and text comparison. The order of the map's keys does not matter, so
     * keys {NOTES, SEARCH} give search first and then notes. A feature is included only when it
     * appears as a key of appFeatureInfoMap, and a null map gives an empty list.
     */
    private fun updateAdapter(inflater: LayoutInflater): ToolItemAdapter {
        val productConfiguration =
            CommonLogosServices.getProductConfiguration()
        val availableTools = productConfiguration.appFeatureInfoMap?.keys?.toList()
            ?: emptyList()
        val tools = mutableListOf<ToolConfig>()

        if (availableTools.contains(AppFeature.SEARCH)) {
            tools.add(
                ToolConfig(
                    R.string.search,
                    R.drawable.ic_menu_search
                ) {
                    // Each lambda reads context when it is tapped, not when it is built. If
                    // ScreenNavigator.get returns null, the safe call skips navigation and the tap
                    // does nothing.
                    ScreenNavigator.get(context)?.goBackWithResult(SearchAppCommand())
                }
            )
        }

        // Factbook also needs the license unlock. This is checked only while the adapter is built,
        // so a later change in the unlock state shows only when the view is created again.
        if (availableTools.contains(AppFeature.FACTBOOK) && LicenseManager.getInstance().isFactbookFeatureUnlocked) {
            tools.add(
                ToolConfig(
                    R.string.tools_factbook,
                    R.drawable.ic_menu_factbook
                ) {
                    ScreenNavigator.get(context)?.goBackWithResult(FactbookAppCommand())
                }
            )
        }

        if (availableTools.contains(AppFeature.NOTES)) {
            tools.add(
                ToolConfig(
                    R.string.notes,
                    R.drawable.ic_menu_notes
                ) {
                    // Navigation happens only when showSignInDialog returns false. The hosting
                    // activity must implement ReadingFragmentInterface, or this cast throws when
                    // notes is tapped.
                    if (!(activity as ReadingFragmentInterface).showSignInDialog(R.string.notes)) {
                        ScreenNavigator.get(context)?.goBackWithResult(NotesAppCommand())
                    }
                }
            )
        }

        if (availableTools.contains(AppFeature.PASSAGE_GUIDE)) {
            tools.add(
                ToolConfig(
                    R.string.passage_guide,
                    R.drawable.ic_menu_passage_guide
                ) {
                    ScreenNavigator.get(context)?.goBackWithResult(PassageGuideAppCommand())
                }
            )
        }

        if (availableTools.contains(AppFeature.EXEGETICAL_GUIDE)) {
            tools.add(
                ToolConfig(
                    R.string.exegetical_guide,
                    R.drawable.ic_menu_exegetical_guide
                ) {
                    ScreenNavigator.get(context)?.goBackWithResult(ExegeticalGuideAppCommand())
                }
            )
        }

        if (availableTools.contains(AppFeature.WORD_STUDY_GUIDE)) {
            tools.add(
                ToolConfig(
                    R.string.word_study,
                    R.drawable.ic_menu_bible_word_study
                ) {
                    ScreenNavigator.get(context)?.goBackWithResult(BibleWordStudyAppCommand())
                }
            )
        }

        if (availableTools.contains(AppFeature.TOPIC_GUIDE)) {
            tools.add(
                ToolConfig(
                    R.string.topic_guide,
                    R.drawable.ic_menu_topic_guide
                ) {
                    ScreenNavigator.get(context)?.goBackWithResult(TopicGuideAppCommand())
                }
            )
        }

        if (availableTools.contains(AppFeature.TEXT_COMPARISON)) {
            tools.add(
                ToolConfig(
                    R.string.text_comparison,
                    R.drawable.ic_menu_text_compare
                ) {
                    ScreenNavigator.get(context)?.goBackWithResult(TextComparisonAppCommand())
                }
            )
        }

        return ToolItemAdapter(inflater, tools)
    }

    /**
     * Serves the fixed tool list to the ListView and uses each row's position as its item id.
     */
    private class ToolItemAdapter(
        private val inflater: LayoutInflater,
        private val availableTools: List<ToolConfig>
    ) : BaseAdapter() {
        /**
         * Reuses the recycled row when one is given. Otherwise it inflates a new row without
         * attaching it, leaving the ListView to add it.
         */
        override fun getView(position: Int, cachedView: View?, parent: ViewGroup?): View {
            val resultView = cachedView
                ?: inflater.inflate(
                    R.layout.fragment_worksheet_picker_tools_item,
                    parent,
                    false
                )
            bind(resultView, position)
            return resultView
        }

        override fun getItem(position: Int) = availableTools[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getCount() = availableTools.size

        /**
         * Sets the icon, tint and title on every bind, because a recycled row still holds the
         * values of its previous tool.
         */
        private fun bind(itemView: View, position: Int) {
            val imageView = itemView.findViewById<ImageView>(R.id.toolItemImage)
            val textView = itemView.findViewById<TextView>(R.id.toolItemName)
            val toolItem = (getItem(position) as ToolConfig)

            // Tints the icon by multiplying it with the color from the theme's
            // menuItemIconTintColor attribute.
            imageView.setColorFilter(
                ContextUtility.obtainStyledColorAttribute(
                    itemView.context,
                    R.attr.menuItemIconTintColor
                ), PorterDuff.Mode.MULTIPLY
            )
            imageView.setImageResource(toolItem.imageResource)
            textView.setText(toolItem.titleResource)
        }
    }

    /**
     * Pairs the string and drawable resource ids shown in a row with the action run when that row
     * is tapped.
     */
    private data class ToolConfig(
        val titleResource: Int,
        val imageResource: Int,
        val onClickListener: () -> Unit
    )

    companion object {
        /**
         * Attaches an empty argument bundle, because the fragment reads no arguments here.
         */
        fun newInstance(): ToolsFragment {
            val args = Bundle()
            val fragment = ToolsFragment()

            fragment.arguments = args
            return fragment
        }
    }
}
