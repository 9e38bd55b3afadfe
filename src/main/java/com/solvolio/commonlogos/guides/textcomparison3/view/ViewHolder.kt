/*
 * Binds one comparison item to a title and a rich-text body. The link listener and display
 * settings are set once, when the holder is created, so bind only swaps the title and the rich
 * text. The settings are read from a settings model that all holders share.
 */
package com.solvolio.commonlogos.guides.textcomparison3.view

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.SettingsModel
import com.solvolio.commonlogos.databinding.TextComparison3ItemViewBinding
import com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3Item
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelFragment
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.digitallibrary.ResourceDisplaySettingsBuilder
import com.solvolio.utility.android.ApplicationUtility

class ViewHolder(
    binding: TextComparison3ItemViewBinding,
    readingPanel: IReadingPanelFragment
) :
    RecyclerView.ViewHolder(binding.root) {
    private val titleTextView: TextView = binding.title
    private val contentRichTextView: LogosRichTextView = binding.content

    companion object {
        /**
         * Fetched from the application context once, when the companion is first used, so every
         * holder reads this same model.
         */
        val settingsModel: SettingsModel =
            LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())
    }

    init {
        contentRichTextView.setOnRichTextLinkClickedListener(
            RichTextReferenceLinkClickListener(readingPanel)
        )

        // Colour scheme, text scale and line spacing are copied here at construction, so a holder
        // keeps the values it read when it was made.
        contentRichTextView.setSettings(
            ResourceDisplaySettingsBuilder()
                .setColorScheme(settingsModel.colorScheme)
                .setTextScaling(settingsModel.textScale)
                .setLineSpacing(settingsModel.lineSpacing)
                .build()
        )
    }

    fun bind(item: TextComparison3Item) {
        titleTextView.text = item.title
        contentRichTextView.setRichText(item.richText)
    }
}
