/*
 * Turns saved parameters into a command that opens the web media tool in the browser. loadCore and
 * saveCore move mediaItemId and reference in and out of a ParametersDictionary, and canExecuteCore
 * requires at least one of them. executeCore opens a direct media URL for an item id. For a
 * reference, it first fetches the reference's heading in a background coroutine, then opens a
 * browse URL on the main thread. Only the latest heading request is kept, because each new
 * execution cancels the previous job.
 */
package com.solvolio.navigation

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.GenerateRequestDto
import com.lansavio.libraryreportsapi.v1.models.ReportKeyDto
import com.lansavio.libraryreportsapi.v1.models.SectionInputDto
import com.lansavio.libraryreportsapi.v1.models.SectionKind
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.reports.ReportsHelper
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.UrlEncoding
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.IntentUtility

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MediaToolAppCommand : AppCommand("MediaTool") {
	/**
	 * Client used only by the reference path of executeCore, to request the heading section of a
	 * report.
	 */
	val libraryReportsClient = HttpClientLibraryReports()

	var mediaItemId: String? = null

	var reference: String? = null

	override fun loadCore(parameters: ParametersDictionary) {
		mediaItemId = parameters["mediaItemId"]
		reference = parameters["reference"]
	}

	override fun saveCore(parameters: ParametersDictionary) {
		parameters.put("", "MediaTool")
		parameters.put("mediaItemId", mediaItemId)
		parameters.put("reference", reference)
	}

	/**
	 * Holds the latest heading request so that a repeated execution can cancel it before starting
	 * another.
	 */
	private var titleJob: Job? = null

	override fun canExecuteCore(): Boolean {
		return (mediaItemId != null) || (reference != null)
	}

	override fun executeCore() {
		val productConfig = LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext())
		val baseUrl = productConfig.webAppUrl
		var url: String?

		if (mediaItemId != null) {
			url = "$baseUrl/tools/media?id=$mediaItemId"
			IntentUtility.openUrlInBrowser(ApplicationUtility.getApplicationContext(), url)
			return
		}

		if (reference != null) {
			titleJob?.cancel()  // Cancel any existing job
			// Create a new job for generating the report
			titleJob = GlobalScope.launch {
				// Fetch the heading of the reference to use as the search title
				val generateResponse = libraryReportsClient.generate(
					GenerateRequestDto(ReportKeyDto(reference),
						Locale.getDefault().toLanguageTag(),
						ReportsHelper.getApplicationFamily(),
						listOf(SectionInputDto(SectionKind.HEADING))
					)
				)

				// A missing link anywhere in the chain (response, body, sections, heading section,
				// heading, title) ends the job quietly without opening anything.
				if(generateResponse != null) {
					val reportDtoBody = generateResponse.body()
					if (reportDtoBody != null) {
						val sectionResults = reportDtoBody.sections
						if (sectionResults != null) {
							// firstOrNull gives null when no section is a heading, so the job ends
							// without opening the browser.
							val headingSection = sectionResults.firstOrNull { it.kind == SectionKind.HEADING }
							if (headingSection != null) {
								val heading = headingSection.heading
								if (heading != null) {
									val title = heading.title
									if (title != null) {
										// The browser is opened from the main dispatcher, while
										// the request above runs on GlobalScope's default
										// background dispatcher.
										launch(Dispatchers.Main) {
											// Open the media tool with the reference as the browse term and the heading as the search title
											var reference = checkNotNull(reference)
											val searchFor = "Search: <${title}>"
											val browseTerms = listOf(BrowseTerm(TermReference(reference), searchFor))
											val browseInfo = BrowseInfo(browseTerms)
											// The browse info is serialized to JSON and
											// URL-encoded so that the whole structure fits in one
											// query value.
											url = "$baseUrl/tools/media?browseInfo=${UrlEncoding.encode(JsonUtility.toJson(browseInfo))}"
											IntentUtility.openUrlInBrowser(ApplicationUtility.getApplicationContext(), url)
										}
									}
								}
							}

						}

					}
				}

			}
		}
	}
}
