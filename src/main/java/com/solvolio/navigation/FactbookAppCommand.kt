/*
 * Represents a Factbook report request (reference, text, title) as an app command that it saves to
 * and restores from a parameter dictionary and converts to and from ReportsPanelArguments.
 * Execution requires the Factbook license and opens the report in a worksheet section. If a
 * reference is set but no title, executeCore first fetches the report heading on a background
 * coroutine. It then sets the title and opens the worksheet on the main dispatcher. Set the
 * properties, or call load, before executing.
 */
package com.solvolio.navigation

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.GenerateRequestDto
import com.lansavio.libraryreportsapi.v1.models.ReportKeyDto
import com.lansavio.libraryreportsapi.v1.models.ReportTemplate
import com.lansavio.libraryreportsapi.v1.models.SectionInputDto
import com.lansavio.libraryreportsapi.v1.models.SectionKind
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.OpenLocation
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.reports.ReportsHelper
import com.solvolio.commonlogos.reports.ReportsPanelArguments
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.digitallibrary.LicenseManager
import com.solvolio.utility.ParametersDictionary
import com.solvolio.workspace.model.WorkspaceManager
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FactbookAppCommand : AppCommand("Factbook")
{
    companion object
    {
        // Copies only reference, text and title; template is fixed by the class, and
        // worksheetSectionId and openLocation stay null.
        fun fromFeatureArguments(args: ReportsPanelArguments): FactbookAppCommand
        {
            val command = FactbookAppCommand()
            command.reference = args.reference
            command.text = args.text
            command.title = args.title
            return command
        }
    }

    /**
     * Holds the pending heading lookup so that a repeated execute cancels the previous one before
     * starting another.
     */
    private var titleJob: Job? = null
    val template = ReportTemplate.FACTBOOK.value

    fun toFeatureArguments(): ReportsPanelArguments
    {
        return ReportsPanelArguments(reference = reference, text = text, title = title, template = template)
    }

    /**
     * Template is not read back because template is a fixed val; WorksheetSectionId is read here
     * although saveCore does not write it.
     */
    override fun loadCore(parameters: ParametersDictionary)
    {
        reference = parameters["Reference"]
        text = parameters["Text"]
        title = parameters["Title"]
        worksheetSectionId = parameters["WorksheetSectionId"]
    }

    override fun saveCore(parameters: ParametersDictionary)
    {
        parameters[""] = "Factbook"
        parameters["Reference"] = reference
        parameters["Text"] = text
        parameters["Title"] = title
        parameters["Template"] = template
    }

    override fun canExecuteCore(): Boolean
    {
        return LicenseManager.getInstance().isFactbookFeatureUnlocked
    }

    public override fun executeCore()
    {
        val workspaceManager = CommonLogosServices.getWorkspaceManager()
        // A section found by id takes priority; when the id is missing or unknown, a similar
        // Factbook section is used, and when both are null a new worksheet is added later.
        var worksheetSection = if (worksheetSectionId != null)
            WorkspaceManager.getWorksheetSectionForId(worksheetSectionId!!)
        else
            null

        if (worksheetSection == null)
            worksheetSection = workspaceManager.findSimilarWorksheetSectionOfType("Factbook")

        // The lookup runs only when a reference is set and no title is. For example, a reference
        // with no title fetches its heading.
        if (reference != null && title == null)
        {
            // Look up the report heading title before opening the worksheet
            if (titleJob != null) titleJob?.cancel()
            // GlobalScope ties the lookup to no lifecycle, and without a dispatcher argument it
            // runs on Dispatchers.Default.
            titleJob = GlobalScope.launch {
                val request = GenerateRequestDto(
                    key = ReportKeyDto(reference),
                    language = Locale.getDefault().toLanguageTag(),
                    applicationFamily = ReportsHelper.getApplicationFamily(),
                    sections = listOf(SectionInputDto(kind = SectionKind.HEADING)))

                val response = libraryReportsClient.generate(request)

                // A null response (generate returns null when the call fails), body or sections,
                // or sections holding no HEADING all give null.
                val heading = response?.body()?.sections?.firstOrNull { x -> x.kind == SectionKind.HEADING }
                val title = heading?.heading?.title
                // When no heading title comes back, this path neither opens nor updates any
                // worksheet.
                if (title != null)
                    // Launched as a child of the lookup job, so cancelling titleJob also cancels
                    // this block if it has not run yet.
                    launch(Dispatchers.Main) {
                        this@FactbookAppCommand.title = title
                        // Saved only after the title is assigned, so the stored parameters carry
                        // the fetched title.
                        val parameters = save()

                        val openLocation = openLocation

                        // Direct routing needs both an open location and a section id; otherwise
                        // the resolved section is updated, or a new worksheet is added as a last
                        // resort.
                        if (openLocation != null && worksheetSectionId != null)
                        {
                            var arguments = ReportsPanelArguments(reference, text, title, template)
                            var args = ReadingFeatureArguments(ReadingPanelKind.FACTBOOK, arguments, worksheetSectionId!!)
                            workspaceManager.route(args, openLocation)
                        }
                        else if (worksheetSection != null)
                        {
                            workspaceManager.updateAndGoToSection(worksheetSection, parameters.toString())
                        }
                        else
                        {
                            workspaceManager.addWorksheet(parameters.toString(), true)
                        }
                    }
            }
        }
        else
        {
            // Runs when a title is already set or no reference exists; openLocation is not
            // consulted on this path.
            val parametersAsString = save().toString()
            if (worksheetSection != null)
                workspaceManager.updateAndGoToSection(worksheetSection, parametersAsString)
            else
                workspaceManager.addWorksheet(parametersAsString, true)
        }
    }

    /**
     * Read only on the heading-lookup path of executeCore.
     */
    var openLocation: OpenLocation? = null
    var worksheetSectionId: String? = null

    var title: String? = null
    var reference: String? = null
    var text: String? = null

    private val libraryReportsClient = HttpClientLibraryReports()
}
