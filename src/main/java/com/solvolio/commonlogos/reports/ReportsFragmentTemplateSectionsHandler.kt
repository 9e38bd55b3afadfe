/*
 * Turns JSON parameters into a GetTemplateSectionsRequestDto and fetches the template's sections
 * through the reports client. responseHandler receives either a failure or a JSON-encoded
 * ServiceResult or ServiceError.
 */
package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.GetTemplateSectionsRequestDto
import com.solvolio.utility.JsonUtility
import kotlinx.coroutines.launch

// Parses the request JSON, calls the reports API and hands the JSON-encoded result or error back to the caller.
internal class ReportsFragmentTemplateSectionsHandler(private val fragment: ReportsFragment, private val reports: HttpClientLibraryReports) : (String?, (Result<String>) -> Unit) -> Unit {
    override fun invoke(methodParams: String?, responseHandler: (Result<String>) -> Unit) {
        val requestDto = methodParams?.let {
            JsonUtility.fromJson(methodParams, GetTemplateSectionsRequestDto::class.java)
        }
        if (requestDto == null) {
            // The early return keeps the launch below from running with a null request.
            return responseHandler(Result.failure(Throwable("Unknown")))
        }
        // The request runs asynchronously, so callers must not expect the result before invoke
        // returns.
        fragment.launch {
            val rObject = reports.getTemplateSections(requestDto)
            if (rObject != null) {
                // Both branches encode to JSON and are delivered as success. For example, code 403
                // yields ServiceError("403", message) rather than a failure.
                responseHandler(Result.success(JsonUtility.toJson(if (rObject.isSuccessful) {
                    ServiceResult(rObject.body())
                } else {
                    ServiceError(rObject.code().toString(), rObject.message())
                })))
            } else {
                // A null response becomes the generic "Unknown" failure.
                responseHandler(Result.failure(Throwable("Unknown")))
            }
        }
    }
}
