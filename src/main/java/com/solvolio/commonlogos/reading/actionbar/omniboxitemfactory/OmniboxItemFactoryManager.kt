/*
 * Builds the omnibox item factories for an action bar panel in two groups: a fast group tied to
 * the open resource and a slow group that needs a network connection. getFastFactories returns
 * factories only for RESOURCE and HOMEPAGE panels with a non-null resource. It picks a versified
 * or headword table of contents by resource type and prepares each factory with that resource
 * before returning it. getSlowFactories returns nothing offline, a full factbook suggestion
 * factory on the FACTBOOK panel, and elsewhere a limited one only when the factbook feature is
 * unlocked. Every factory is built from the presenter, context and coroutine context held by this
 * manager.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import android.content.Context

import com.solvolio.commonlogos.reading.actionbar.ActionBarPanelKind
import com.solvolio.commonlogos.reading.actionbar.IOmniboxView
import com.solvolio.commonlogos.reading.actionbar.OmniboxPresenter
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.LicenseManager
import com.solvolio.utility.ConnectivityUtility

import kotlin.coroutines.CoroutineContext

/**
 * Manages calls fetching the [OmniboxListItem] from the [IOmniboxItemFactory]
 */
class OmniboxItemFactoryManager(
    val view: IOmniboxView,
    val presenter: OmniboxPresenter,
    val context: Context,
    val coroutineContext: CoroutineContext
) {
    companion object {
        /**
         * Settings for the FACTBOOK panel itself: up to 10 suggestions, no header, show-all
         * enabled and local navigation.
         */
        val factbookSuggestionFactorySettings =
            FactbookSuggestionFactory.FactbookSuggestionFactorySettings(
                suggestionLimit = 10,
                addHeader = false,
                showAll = true,
                localNavigation = true
            )

        /**
         * Settings for panels other than FACTBOOK when the feature is unlocked: at most 3
         * suggestions under a header, without show-all or local navigation.
         */
        val generalFactbookSuggestionFactorySettings =
            FactbookSuggestionFactory.FactbookSuggestionFactorySettings(
                suggestionLimit = 3,
                addHeader = true,
                showAll = false,
                localNavigation = false
            )
    }

    fun getFastFactories(
        actionBarPanelKind: ActionBarPanelKind,
        resourceInfo: IResourceInfo?
    ): List<IOmniboxItemFactory> {
        // Both conditions must hold. A FACTBOOK panel, or a RESOURCE panel with a null resource,
        // yields an empty list. Inside the branch resourceInfo is smart-cast to non-null.
        return if (
            setOf(
                ActionBarPanelKind.RESOURCE,
                ActionBarPanelKind.HOMEPAGE
            ).contains(actionBarPanelKind) && resourceInfo != null
        ) {
            val factories: List<IResourceOmniboxItemFactory> =
                when (CommonResourceType.getByTypeName(resourceInfo.type)) {
                    in CommonResourceType.BIBLE_TYPES -> {
                        listOf(
                            VersifiedTableOfContentsFactory(
                                presenter = presenter,
                                context = context,
                                coroutineContext = coroutineContext
                            ),
                            FavoritesFactory(
                                presenter = presenter,
                                context = context,
                                coroutineContext = coroutineContext
                            ),
                            SearchFactory(
                                presenter = presenter,
                                context = context,
                                coroutineContext = coroutineContext,
                                actionBarPanelKind = actionBarPanelKind
                            )
                        )
                    }
                    else -> {
                        listOf(
                            HeadwordTableOfContentsFactory(
                                view = view,
                                presenter = presenter,
                                context = context,
                                coroutineContext = coroutineContext
                            ),
                            FavoritesFactory(
                                presenter = presenter,
                                context = context,
                                coroutineContext = coroutineContext
                            ),
                            SearchFactory(
                                presenter = presenter,
                                context = context,
                                coroutineContext = coroutineContext,
                                actionBarPanelKind = actionBarPanelKind
                            )
                        )
                    }
                }
            // apply returns the same instance, so the returned list holds the factories already
            // prepared with this resource.
            factories.map { factory ->
                factory.apply { prepare(resourceInfo) }
            }
        } else {
            emptyList()
        }
    }

    fun getSlowFactories(actionBarPanelKind: ActionBarPanelKind): List<IOmniboxItemFactory> {
        // Without connectivity no slow factory is built, whatever the panel.
        if (!ConnectivityUtility.isConnected()) return emptyList()

        return if (actionBarPanelKind == ActionBarPanelKind.FACTBOOK) {
            listOf(
                FactbookSuggestionFactory(
                    presenter = presenter,
                    settings = factbookSuggestionFactorySettings,
                    context = context,
                    coroutineContext = coroutineContext
                )
            )
        } else {
            // On other panels factbook suggestions appear only when the license unlocks the
            // feature; otherwise the result is empty.
            val factories: List<IReportsOmniboxItemFactory> =
                if (LicenseManager.getInstance().isFactbookFeatureUnlocked) {
                    listOf(
                        FactbookSuggestionFactory(
                            presenter = presenter,
                            settings = generalFactbookSuggestionFactorySettings,
                            context = context,
                            coroutineContext = coroutineContext
                        )
                    )
                } else {
                    emptyList()
                }

            // These factories take no resource, so prepare is called without arguments before they
            // are handed out.
            factories.map { factory ->
                factory.apply { prepare() }
            }
        }
    }
}
