/*
 * Shows one worksheet as up to two child fragments inside a SplitFrameView. Each section's
 * fragment lives in the split view child whose index matches the section's index.
 * onActivityCreated reads the id, styles the splitter, creates or reattaches the section fragments
 * and restores the saved splitter position. It then subscribes to WorkspaceManager, so added,
 * removed and changed sections turn into child fragment transactions or pending panel requests.
 * Back presses go first to the section that owns the latest panel history item, then to each
 * section in order. A local broadcast receiver links a Bible pane to a study Bible pane, and it is
 * unregistered together with the subscriptions in onDestroyView.
 */
package com.solvolio.workspace

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solvolio.architecture.Subscription
import com.solvolio.architecture.unsubscribeAll
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.ResourceLocationRequirement
import com.solvolio.commonlogos.SplitFrameView
import com.solvolio.commonlogos.app.IBackButtonHandler
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.IUpdatableSettings
import com.solvolio.commonlogos.databinding.WorkspaceWorksheetBinding
import com.solvolio.commonlogos.onboarding.IOnboardingDialogButtonPressed
import com.solvolio.commonlogos.reading.DocumentPanelArguments
import com.solvolio.commonlogos.reading.GuidePanelArguments
import com.solvolio.commonlogos.reading.ReadingFragment
import com.solvolio.commonlogos.reading.ReadingPanelArguments
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.reports.ReportsPanelArguments
import com.solvolio.commonlogos.resourcedisplay.IRequestHandler
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelDisplay
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.navigation.InlineSearchAppCommand
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.CrashUtility
import com.solvolio.workspace.model.Worksheet
import com.solvolio.workspace.model.WorksheetSection
import com.solvolio.workspace.model.WorkspaceManager

/** Container for worksheet. */
class WorksheetFragment : Fragment(), IBackButtonListener, IOnboardingDialogButtonPressed, SplitFrameView.SplitterPositionListener {

  /**
   * Set in onActivityCreated from the arguments that newInstance fills in; reading it before then
   * throws UninitializedPropertyAccessException.
   */
  lateinit var worksheetId: String
  /**
   * Assigned once in onActivityCreated and not reassigned by the observer callbacks; every lookup
   * below treats a section's index in this list as the index of its container in splitFrameView.
   */
  private lateinit var sections: List<WorksheetSection>
  private lateinit var splitFrameView: SplitFrameView
  /**
   * Gives the latest history item for back routing and the navigation ids for inline search
   * requests.
   */
  private lateinit var panelHistoryManager: ReadingPanelBackHistoryManager
  /**
   * Collects the workspace observer subscription so onDestroyView can cancel it with
   * unsubscribeAll.
   */
  private val subscriptions:MutableList<Subscription> = mutableListOf()

  /**
   * Kept separately and nulled in onDestroyView, so each view lifetime registers with the
   * activity's back handler exactly once.
   */
  private var backButtonSubscription: Subscription? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // attachToParent is false because the fragment manager attaches the returned root itself.
    val binding = WorkspaceWorksheetBinding.inflate(inflater, container, false)
    splitFrameView = binding.splitFrameView
    return binding.root
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // The !! throws if the fragment was built without the id argument, as happens when newInstance
    // is bypassed.
    worksheetId = requireArguments().getString(WORKSHEET_ID)!!

    // resolveAttribute fills the TypedValue with references resolved, and data then carries the
    // colour value; if the theme lacks the attribute, data keeps its default of zero.
    val splitterColor = TypedValue().let {
      requireContext().theme.resolveAttribute(R.attr.splitterColor, it, true)
      it.data
    }
    val splitterSelectedColor = TypedValue().let {
      requireContext().theme.resolveAttribute(R.attr.splitterSelectedColor, it, true)
      it.data
    }

    // The normal and selected splitter share one thickness, so selecting the splitter does not
    // change its width.
    splitFrameView.setSplitterThickness(28)
    splitFrameView.setSplitterSelectedThickness(28)
    splitFrameView.setSplitterColor(splitterColor)
    splitFrameView.setSplitterSelectedColor(splitterSelectedColor)
    splitFrameView.setSplitterPositionListener(this)

    // Registered per view and unregistered in onDestroyView; the action string must match the one
    // the resource panel broadcasts.
    LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(resourceOpenedBroadcastReceiver,
            IntentFilter("com.solvolio.action.RESOURCE_PANEL_OPENED"))

    // A missing worksheet (null) and a worksheet with no sections are reported as separate
    // warnings, but both go on with an empty list.
    val worksheetSections = WorkspaceManager.getWorksheetSections(worksheetId)
    if (worksheetSections == null) {
      CrashUtility.reportWarning(5, "WorksheetFragment", "Could not find worksheet with id: $worksheetId\n" +
              "${CommonLogosServices.getWorkspaceManager().getCurrentWorkspaceAsJson()}")
    } else if (worksheetSections.isEmpty()) {
      CrashUtility.reportWarning(5, "WorksheetFragment", "At least one worksheet section should be present. " +
              "Current number is ${worksheetSections.size}\n" +
              CommonLogosServices.getWorkspaceManager().getCurrentWorkspaceAsJson())
    }
    // With zero sections no fragment is created, no splitter position is restored and the receiver
    // returns at once.
    sections = worksheetSections.orEmpty()
    // The split view offers two panes, so a third section would have no container.
    if (sections.size > 2) {
      throw IllegalStateException("Only two worksheet sections are currently supported")
    }
    // Only the single-section case hides the second pane; with zero sections the pane visibility
    // is left untouched.
    if (sections.size == 1) {
      splitFrameView.setSecondVisible(false)
    }

    // Pending sections and sections without settings get no fragment. Containers are picked by
    // the section's position in the full section list.
    val worksheetSectionsToDisplay = sections.withIndex().filter { (_, section) -> !section.isPending && section.settings.isNotEmpty() }
    // On a fresh start the fragments are created in one transaction. After recreation the fragment
    // manager has already restored the children, so they are only handed their section again.
    if (savedInstanceState == null) {
      val fragmentTransaction = childFragmentManager.beginTransaction()
      for ((index, section) in worksheetSectionsToDisplay) {
        // createFragment may return null, which leaves that container empty; the transaction is
        // still committed even if it holds nothing.
        WorksheetSectionManager.createFragment(section)?.let { fragment ->
          val container = splitFrameView.getChildAt(index) as ViewGroup
          fragmentTransaction.replace(container.id, fragment)
        }
      }
      fragmentTransaction.commit()
    } else {
      for ((index, section) in worksheetSectionsToDisplay) {
        val container = splitFrameView.getChildAt(index) as ViewGroup
        // The restored fragment is found by its container id; if none was restored, the section
        // stays blank.
        val fragment = childFragmentManager.findFragmentById(container.id)
        fragment?.let {
          WorksheetSectionManager.initializeFragment(it, section)
        }
      }
    }

    panelHistoryManager = LogosServices.getHistoryManager(requireContext().applicationContext).panelBackHistoryManager
    // If the worksheet exists, restore its splitter position
    val firstSectionId = sections.firstOrNull()?.id
    val worksheet = firstSectionId?.let { WorkspaceManager.getWorksheetForSectionId(it) }
    worksheet?.let {
      splitFrameView.trySetSplitterPosition(it.splitterPosition)
    }
    WorkspaceManager.observeWorksheet(worksheetId, object : WorkspaceManager.WorksheetObserver {
      override fun onSectionAdded(index: Int, worksheet: Worksheet) {
        // The index points into the observer's worksheet sections, not into the sections snapshot
        // held by this fragment.
        val newSection = worksheet.sections[index]
        when (index) {
          0 -> { // The first screen is added
            splitFrameView.setFirstVisible(true)
          }
          1 -> { // The second (slave) screen is added
            splitFrameView.setSecondVisible(true)
            // The splitter returns to its default position whenever a second pane appears, so no
            // earlier drag position carries over.
            splitFrameView.setSplitterToDefault()
          }
        }

        val newFragment = WorksheetSectionManager.createFragment(newSection)
        newFragment?.let {
          val container = splitFrameView.getChildAt(index) as ViewGroup
          childFragmentManager.beginTransaction()
                  .replace(container.id, it).commit()
        }
      }

      // worksheetIndex is also the index of the container holding the removed section's fragment;
      // nothing happens if that container has no fragment.
      override fun onSectionRemoved(worksheetIndex: Int) {
        val sectionContainer = splitFrameView.getChildAt(worksheetIndex) as ViewGroup
        val sectionFragment = childFragmentManager.findFragmentById(sectionContainer.id)
        sectionFragment?.let { removedFragment ->
          // Removals are committed before the additions.
          val removeFragmentTransaction = childFragmentManager.beginTransaction()
          val createFragmentTransaction = childFragmentManager.beginTransaction()
          removeFragmentTransaction.remove(removedFragment)
          // If the removed worksheet is not the last one
          if (worksheetIndex < sections.size) {
            splitFrameView.setFirstVisible(true)
            splitFrameView.setSecondVisible(false)
            val movedSectionContainer = splitFrameView.getChildAt(worksheetIndex + 1) as ViewGroup
            val movedFragment = childFragmentManager.findFragmentById(movedSectionContainer.id)
            if (movedFragment != null) {
              removeFragmentTransaction.remove(movedFragment)
              // A fragment cannot be re-added under a different container id, so a copy is built
              // that carries the moved fragment's saved state and arguments.
              val recreatedFragment = recreateFragment(movedFragment)
              createFragmentTransaction.add(sectionContainer.id, recreatedFragment)
            }
          } else {
            // Reached when worksheetIndex is not below the snapshot size; this branch only hides
            // the pane that emptied.
            when (worksheetIndex) {
              0 -> { // The first screen was removed and no screen follows it
                splitFrameView.setFirstVisible(false)
              }
              1 -> { // The removed worksheet is the (slave) screen
                splitFrameView.setSecondVisible(false)
              }
            }
          }
          removeFragmentTransaction.commit()
          createFragmentTransaction.commit()
          // Runs after any removal that found a fragment, so the remaining pane takes the default
          // split.
          splitFrameView.setSplitterToDefault()
        }
      }

      // Hands the changed settings to the section's request handler as a pending request, then
      // gives them to a fragment with updatable settings.
      override fun onSectionChanged(worksheetSection: WorksheetSection, updateHistoryAndLinkset: Boolean) {
        // Pass the new settings to the section's request handler, then to a fragment with updatable settings.
        val requestHandler = getRequestHandlerFragmentFor(worksheetSection.id)
        if (requestHandler != null) run request@{
          val settings = ParametersDictionary(worksheetSection.settings)
          // The value under the empty key is matched against panel kinds. Each matched kind
          // returns from request@, which skips the resource fallback below.
          when (settings[""]) {
            "Search" -> {
              val command = SearchAppCommand().also { it.load(settings) }
              val searchSettings = command.toSearchSettings()
              requestHandler.makePendingRequest(ReadingFeatureArguments(ReadingPanelKind.SEARCH, searchSettings))
              return@request
            }
            "Sermon" -> {
              // If no document arguments can be built from the Id, nothing is requested, but the
              // branch still returns.
              val documentPanelArguments = DocumentPanelArguments.createDocumentPanelArgumentsFromDocumentId(settings["Id"])
              documentPanelArguments?.let {
                requestHandler.makePendingRequest(ReadingFeatureArguments(ReadingPanelKind.SERMON_DOCUMENT, documentPanelArguments))
              }
              return@request
            }
            "Clippings" -> {
              val documentPanelArguments = DocumentPanelArguments.createDocumentPanelArgumentsFromDocumentId(settings["Id"])
              documentPanelArguments?.let {
                requestHandler.makePendingRequest(ReadingFeatureArguments(ReadingPanelKind.CLIPPINGS_DOCUMENT, documentPanelArguments))
              }
              return@request
            }
            "PassageList" -> {
              val documentPanelArguments = DocumentPanelArguments.createDocumentPanelArgumentsFromDocumentId(settings["Id"])
              documentPanelArguments?.let {
                requestHandler.makePendingRequest(ReadingFeatureArguments(ReadingPanelKind.PASSAGE_LIST_DOCUMENT, documentPanelArguments))
              }
              return@request
            }
            "Factbook" -> {
              val command = FactbookAppCommand().also { it.load(settings) }
              val reportsPanelArguments = ReportsPanelArguments(command.reference,
                      command.text,
                      command.title,
                      command.template)
              requestHandler.makePendingRequest(ReadingFeatureArguments(ReadingPanelKind.FACTBOOK, reportsPanelArguments))
              return@request
            }
            "Guides" -> {
              // The pair's members are cast to the panel kind and its arguments; a null pair
              // requests nothing.
              val pair = GuidePanelArguments.createFromLogos4FavoritesItemDictionary(settings)
              pair?.let {
                requestHandler.makePendingRequest(ReadingFeatureArguments(it.first as ReadingPanelKind,
                        it.second as ReadingPanelArguments))
              }
              return@request
            }
          }
          // Settings without a recognised kind open in a resource panel. With both an inline query
          // and an Id they navigate through an inline search; otherwise they open a URI built from
          // the settings.
          if (settings.containsKey("InlineSearchQuery") &&
                  settings.containsKey("Id")) {
            val navigationRequest = InlineSearchAppCommand(settings)
                    .toNavigationRequest()
            // The navigation takes the next history navigation id, does not link panes and is left
            // out of history.
            val navigationArguments = ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(
                    ReadingPanelNavigationArguments(
                            panelHistoryManager.nextNavigationId,
                            NavigationSource.OTHER,
                            PaneLinkOptions.DO_NOT_LINK,
                            HistoryOptions.EXCLUDE),
                    navigationRequest,
                    ResourceLocationRequirement.OPTIONAL,
                    null,
                    null)
            // The section id is passed for history and linkset updates only when the caller asks
            // for them; otherwise it is null.
            val worksheetSectionIdForLinkset = if (updateHistoryAndLinkset) {
              worksheetSection.id
            } else {
              null
            }
            requestHandler.makePendingRequest(ReadingFeatureArguments(ReadingPanelKind.RESOURCE,
                    navigationArguments, worksheetSectionIdForLinkset))
          } else {
            val uri = ResourcePanelUtility.createUriFromLogos4FavoritesItemDictionary(settings)
            val worksheetSectionIdForLinkset = if (updateHistoryAndLinkset) {
              worksheetSection.id
            } else {
              null
            }
            requestHandler.makePendingRequest(ReadingFeatureArguments(uri, worksheetSectionIdForLinkset))
          }
        }

        // Runs whether or not a request handler was found; the fragment must belong to this
        // section id and its stored kind must equal the new kind.
        val fragment = getFragmentWithUpdatableSettingsFor(worksheetSection.id,
                ParametersDictionary(worksheetSection.settings)[""])
        fragment?.updateSettings(worksheetSection.settings)
      }
    }).addTo(subscriptions)

    // The cast assumes the host activity implements IBackButtonHandler, and it throws otherwise.
    if (backButtonSubscription == null) {
      backButtonSubscription = (activity as IBackButtonHandler)
              .addBackButtonListener(this)
    }
  }

  /**
   * Saves the old fragment's state, builds a new instance of the same class through its
   * no-argument constructor, and copies over the arguments and saved state. Any failure, such as a
   * missing public constructor or a fragment not added to this manager, is rethrown as
   * RuntimeException.
   */
  private fun recreateFragment(oldFragment: Fragment): Fragment {
    try {
      val savedState = childFragmentManager.saveFragmentInstanceState(oldFragment)
      val newFragment = oldFragment.javaClass.newInstance()
      newFragment.arguments = oldFragment.arguments
      newFragment.setInitialSavedState(savedState)
      return newFragment
    } catch (ex: Exception) {
      throw RuntimeException("Cannot recreate fragment ${oldFragment.javaClass.name}", ex)
    }

  }

  /**
   * Undoes the registrations made in onActivityCreated, before the view goes away.
   */
  override fun onDestroyView() {
    LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(resourceOpenedBroadcastReceiver)
    subscriptions.unsubscribeAll()
    backButtonSubscription?.unsubscribe()
    backButtonSubscription = null
    super.onDestroyView()
  }

  /**
   * Passes the onboarding button press to the parent fragment, but only when it handles that
   * interface.
   */
  override fun onboardingButtonPressed() {
    val parentFragment = parentFragment
    if (parentFragment is IOnboardingDialogButtonPressed) {
      parentFragment.onboardingButtonPressed()
    }
  }

  /**
   * Acts only when the worksheet is shown and this view is on screen. The section owning the
   * latest history item decides alone; otherwise the first section whose listener consumes the
   * press wins, in section order.
   */
  override fun onBackPressed(): Boolean {
    if (WorkspaceManager.isWorksheetShown(worksheetId) && view?.isShown == true) {
      val backButtonListener = getBackButtonListenerForLastHistoryItem()
      if (backButtonListener != null) {
        return backButtonListener.onBackPressed()
      } else {
        sections.forEach { section ->
          val listener = getBackButtonListenerFor(section.id)
          if (listener != null) {
            val result = listener.onBackPressed()
            if (result) {
              return true
            }
          }
        }
      }
    }

    return false
  }

  /**
   * Same routing as onBackPressed, but it checks only that the worksheet is shown, not this view's
   * visibility.
   */
  override fun onBackLongPressed(): Boolean {
    if (WorkspaceManager.isWorksheetShown(worksheetId)) {
      val backButtonListener = getBackButtonListenerForLastHistoryItem()
      if (backButtonListener != null) {
        return backButtonListener.onBackLongPressed()
      } else {
        sections.forEach { section ->
          val listener = getBackButtonListenerFor(section.id)
          if (listener != null) {
            val result = listener.onBackLongPressed()
            if (result) {
              return true
            }
          }
        }
      }
    }

    return false
  }

  /**
   * Only the final position is persisted, in onDoneChangingSplitterPosition.
   */
  override fun onSplitterPositionChanged(oldPosition: Float, newPosition: Float) {
    // no-op
  }

  /**
   * Stores the dropped position on the worksheet of the first section. A drop beyond either edge
   * threshold removes a section and stores 0.0f instead.
   */
  override fun onDoneChangingSplitterPosition(oldPosition: Float, newPosition: Float) {
    val sectionId = sections[0].id
    val worksheet = WorkspaceManager.getWorksheetForSectionId(sectionId)
    worksheet?.let {
      it.splitterPosition = newPosition
    }
    // If the splitter is dragged close to an edge, one section is removed and the splitter is reset
    if (newPosition < 0.05) {
      // Example: a drop at 0.03 removes the second section, and a drop at 0.97 removes the first;
      // 0.5 only stores the position.
      WorkspaceManager.removeWorksheetSection(sections[1])
      splitFrameView.setSplitterToDefault()
      worksheet?.setSplitterPosition(0.0f)
    } else if (newPosition > 0.95) {
      WorkspaceManager.removeWorksheetSection(sections[0])
      splitFrameView.setSplitterToDefault()
      worksheet?.setSplitterPosition(0.0f)
    }
    // Called on every drop, after the worksheet holds its new position.
    WorkspaceManager.splitterPositionUpdated()
  }

  /**
   * Captures each section's pane, which is the split view child at the section's index, under that
   * section's id.
   */
  fun takeSnapshot() {
    sections.forEachIndexed { index, section ->
      val container = splitFrameView.getChildAt(index)
      WorkspaceSnapshotManager.takeSnapshot(section.id, container)
    }
  }

  /**
   * Asks the history manager for the newest item among this worksheet's section ids. Returns null
   * when there is no such item or when its section's fragment does not handle back presses.
   */
  private fun getBackButtonListenerForLastHistoryItem(): IBackButtonListener? {
    val worksheetSectionIds = ArrayList<String>(sections.size)
    sections.forEach { section ->
      worksheetSectionIds.add(section.id)
    }
    val lastItem = panelHistoryManager.findLastHistoryItemForWorksheetSections(worksheetSectionIds)
    return if (lastItem != null) {
      getBackButtonListenerFor(lastItem.worksheetSectionId)
    } else {
      null
    }
  }

  /**
   * Finds the section by id and checks the fragment in the container at that section's index.
   */
  private fun getBackButtonListenerFor(worksheetSectionId: String): IBackButtonListener? {
    sections.forEachIndexed { index, section ->
      if (section.id == worksheetSectionId) {
        val container = splitFrameView.getChildAt(index) as ViewGroup
        val fragment = childFragmentManager.findFragmentById(container.id)
        if (fragment is IBackButtonListener) {
          return fragment
        }
      }
    }

    return null
  }

  /**
   * Same id-to-container lookup as getBackButtonListenerFor, returning the fragment only if it
   * handles requests.
   */
  private fun getRequestHandlerFragmentFor(worksheetSectionId: String): IRequestHandler? {
    sections.forEachIndexed { index, section ->
      if (section.id == worksheetSectionId) {
        val container = splitFrameView.getChildAt(index) as ViewGroup
        val fragment = childFragmentManager.findFragmentById(container.id)
        if (fragment is IRequestHandler) {
          return fragment
        }
      }
    }

    return null
  }

  /**
   * -1 is the receiver's not-found marker; only a ReadingFragment yields a display, namely its
   * active resource panel.
   */
  private fun getResourcePanelDisplayFor(sectionIndex: Int): ResourcePanelDisplay? {
    var resourcePanelDisplay: ResourcePanelDisplay? = null
    if (sectionIndex != -1 && sectionIndex < sections.size) {
      val container = splitFrameView.getChildAt(sectionIndex) as ViewGroup
      val fragment = childFragmentManager.findFragmentById(container.id)
      if (fragment is ReadingFragment) {
        resourcePanelDisplay = fragment.activeResourcePanelDisplay
      }
    }

    return resourcePanelDisplay
  }

  /**
   * A match needs both the same id and the same kind stored under the empty key in the section's
   * current settings.
   */
  private fun getFragmentWithUpdatableSettingsFor(worksheetSectionId: String,
                                                  screenType: String?): IUpdatableSettings? {
    sections.forEachIndexed { index, section ->
      if (section.id == worksheetSectionId && ParametersDictionary(section.settings)[""] == screenType) {
        val fragment = getFragmentWithUpdatableSettingsFor(index)
        if (fragment != null) {
          return fragment
        }
      }
    }

    return null
  }

  /**
   * Returns null when the container is empty or its fragment does not support updatable settings.
   */
  private fun getFragmentWithUpdatableSettingsFor(sectionIndex: Int): IUpdatableSettings? {
    val container = splitFrameView.getChildAt(sectionIndex) as ViewGroup
    val fragment = childFragmentManager.findFragmentById(container.id)

    return fragment as? IUpdatableSettings
  }

  /**
   * Listens for resource panels being opened. When one of the two panes shows a Bible and the other
   * a study Bible, the study Bible's dynamic translation is set to that Bible.
   */
  private val resourceOpenedBroadcastReceiver = object : BroadcastReceiver() {
    // Handles only the panel-opened action and ignores any other intent.
    override fun onReceive(context: Context?, intent: Intent?) {
      when (intent?.action) {
        "com.solvolio.action.RESOURCE_PANEL_OPENED" -> {
          if (sections.size < 2) {
            // Nothing to do if we don't have two panes shown.
            return
          }
          val sectionId = intent?.getStringExtra("com.solvolio.extra.EXTRA_RESOURCE_PANEL_SECTION_ID")
          sectionId?.let {
            // Stays -1 when the id belongs to no section, and the display lookup then returns
            // null.
            var sectionIndexWithResourceChanged = -1
            run loop@{
              sections.forEachIndexed { index, worksheetSection ->
                if (worksheetSection.id == sectionId) {
                  sectionIndexWithResourceChanged = index
                  return@loop
                }
              }
            }
            val resourcePanelDisplayWithResourceChanged = getResourcePanelDisplayFor(sectionIndexWithResourceChanged)
            if (resourcePanelDisplayWithResourceChanged == null) {
              // Nothing to do if we don't have a pane where the resource changed.
              return
            }

            // With two sections, the first section whose id differs is the other pane.
            var boundBibleOrStudyBibleResourcePanelDisplaySectionIndex = -1
            run loop@ {
              sections.forEachIndexed { index, worksheetSection ->
                if (worksheetSection.id != sectionId) {
                  boundBibleOrStudyBibleResourcePanelDisplaySectionIndex = index
                  return@loop
                }
              }
            }
            val otherResourcePanelDisplay = getResourcePanelDisplayFor(boundBibleOrStudyBibleResourcePanelDisplaySectionIndex)
            if (otherResourcePanelDisplay != null) {
              var bibleResourcePanelDisplay: ResourcePanelDisplay? = null
              var studyBibleResourcePanelDisplay: ResourcePanelDisplay? = null
              // Each display is classed as Bible or study Bible, with the other pane checked
              // second. Example: changed pane Bible and other pane study Bible, so the study Bible
              // gets the Bible's resourceId. With two Bibles, no study Bible is found and nothing
              // changes.
              if (resourcePanelDisplayWithResourceChanged.resource.isBible) {
                bibleResourcePanelDisplay = resourcePanelDisplayWithResourceChanged
              } else if (resourcePanelDisplayWithResourceChanged.resource.isStudyBible) {
                studyBibleResourcePanelDisplay = resourcePanelDisplayWithResourceChanged
              }
              if (otherResourcePanelDisplay.resource.isBible) {
                bibleResourcePanelDisplay = otherResourcePanelDisplay
              } else if (otherResourcePanelDisplay.resource.isStudyBible) {
                studyBibleResourcePanelDisplay = otherResourcePanelDisplay
              }

              if (studyBibleResourcePanelDisplay != null && bibleResourcePanelDisplay != null) {
                studyBibleResourcePanelDisplay.setDynamicTranslationResource(bibleResourcePanelDisplay.resource.resourceId)
              }
            }
          }
        }
      }
    }
  }

  companion object {
    private const val WORKSHEET_ID = "WorksheetId"

    /**
     * Puts the id into the arguments, where onActivityCreated requires it.
     */
    fun newInstance(id: String): WorksheetFragment {
      val args = Bundle().apply { putString(WORKSHEET_ID, id) }

      return WorksheetFragment().apply { arguments = args }
    }
  }
}
