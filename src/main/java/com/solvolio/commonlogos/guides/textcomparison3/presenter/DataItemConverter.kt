package com.solvolio.commonlogos.guides.textcomparison3.presenter

import com.lansavio.biblecomparisonapi.v1.models.ComparisonKind
import com.lansavio.biblecomparisonapi.v1.models.GetComparisonResponseDto
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.ResourceRichTextUtility
import com.solvolio.commonlogos.guides.textcomparison3.model.CompareBlockLayoutSettings
import com.solvolio.commonlogos.guides.textcomparison3.model.CompareRun
import com.solvolio.commonlogos.guides.textcomparison3.model.CompareRunType
import com.solvolio.commonlogos.guides.textcomparison3.model.Comparison
import com.solvolio.commonlogos.guides.textcomparison3.model.TextCompareBlock
import com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3Item
import com.solvolio.datatypes.IDataTypeManager
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.utility.android.ApplicationUtility

import java.util.Locale

/**
 * Converts comparison API responses into rich text rows.
 */
class DataItemConverter {
    private val dataTypeManager: IDataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
    private val textComparisonLayoutUtility = TextComparisonLayoutUtility()
    private val serializer = ResourceRichTextUtility.getDefaultResourceSerializer()

    /**
     * Produces one row per verse-content comparison; a null comparison list yields an empty
     * result.
     */
    fun convertResponseToCompareBlocks(response: GetComparisonResponseDto, resourceInfos: List<IResourceInfo>): List<TextComparison3Item> {
        val compareBlocks = mutableListOf<TextComparison3Item>()
        response.comparisons?.filter {
            it.kind == ComparisonKind.VERSECONTENT // only verse content comparisons are handled
        }?.forEach {dto ->

            val blocks = mutableListOf<TextCompareBlock>()

            // First pass, build all my blocks for diff comparison & collect the ids of the resources used
            val preferableResourcesIds = mutableListOf<String?>()
            // The verse-level reference becomes the row's reference, independent of any single
            // resource.
            val baseReference = dataTypeManager.tryLoadReference(dto.verseContent?.reference?.raw)
            val language = Locale.ENGLISH

            // Only resources present in resourceInfos are kept, so the first kept resource in
            // response order becomes the uncompared base.
            dto.verseContent?.resources?.filterNotNull()?.filter {
                resourceInfos.any { info -> it.resourceId == info.resourceId }
            }?.forEach {
                val resourceId = it.resourceId!!
                // Added before the base check so that the first kept resource is always first in
                // this list.
                preferableResourcesIds.add(resourceId)

                // build a reference for this resource's text
                val reference = dataTypeManager.tryLoadReference(it.resourceReference?.raw)

                // if this is the first one in my list, no comparison to be done - typically "base" text.
                val textTheWhole = if (it.resourceId !== preferableResourcesIds.first()) {
                    val comparisonItems = mutableListOf<CompareRun>()
                    // Index into this resource's text up to which runs have been emitted. For the
                    // text "abcdef" and a segment at offset 2 with length 3, this gives SAME "ab"
                    // and VARIANT "cde", leaving 5, then SAME "f".
                    var previousEndOffset = 0
                    for (segment in it.diffSegments ?: emptyList()) {
                        val offset = segment.offset ?: 0
                        val length = segment.length

                        // This variant represents additional text - e.g. `fred` becoming `fred said that` - we need
                        // to add something that represents the text.
                        if (length == 0) {
                            // add "base" text up to last offset only if there is something
                            if (offset != 0) {
                                val baseText = it.text?.substring(previousEndOffset, offset) ?: ""
                                comparisonItems.add(CompareRun(CompareRunType.SAME, baseText, language))
                                previousEndOffset = offset
                            }
                            // A zero-length segment consumes none of this text; its removed text
                            // is shown as a BASE run at the insertion point.
                            val variantText = segment.removed ?: ""
                            comparisonItems.add(CompareRun(CompareRunType.BASE, variantText, language))
                        } else { // This is a simple Variant - add the base and then the variant
                            if (offset > previousEndOffset) {
                                val baseText = (it.text ?: "").substring(previousEndOffset, offset)
                                comparisonItems.add(CompareRun(CompareRunType.SAME, baseText, language))
                                previousEndOffset = offset
                            }
                            val variantText = it.text?.substring(offset, offset + (length ?: 0)) ?: ""
                            comparisonItems.add(CompareRun(CompareRunType.VARIANT, variantText, language))
                            // Skips past the variant so the next SAME run starts after it.
                            previousEndOffset += length ?: 0
                        }
                    }

                    // After our last comparison, add remaining base text if there are any remaining chars
                    if (previousEndOffset <= ((it.text?.length ?: 0)-1)) {
                        val remainingText = it.text!!.substring(previousEndOffset, it.text!!.length)
                        comparisonItems.add(CompareRun(CompareRunType.SAME, remainingText, language))
                    }
                    // Word and difference totals are set to zero here rather than counted.
                    val comparison = Comparison<CompareRun>(seqContent = comparisonItems, totalWords = 0, totalDifferences = 0)
                    TextCompareBlock(it.text ?: "", comparison, reference, language, it.percentDifference)
                } else {
                    // The base block carries no comparison, language or percentDifference.
                    TextCompareBlock(it.text ?: "", null, reference)
                }

                blocks.add(textTheWhole)
            }

            // Get the list of resource infos for the prefered resourceIds
            val preferableResourceInfos = mutableListOf<IResourceInfo>()
            // This list follows the order of resourceInfos, not the order of the response.
            resourceInfos.forEach { info ->
                if (info.resourceId in preferableResourcesIds) {
                    preferableResourceInfos.add(info)
                }
            }

            // Create the richtext comparison
            val richTextBlock = textComparisonLayoutUtility.generateRowRichTextLayout(blocks.toList(), preferableResourceInfos, CompareBlockLayoutSettings())
            val xmlBlock = serializer.writeRichTextToXml(richTextBlock)

            // Create the actual compare block
            compareBlocks.add(TextComparison3Item(xmlBlock, baseReference))
        }
        return compareBlocks
    }
}
