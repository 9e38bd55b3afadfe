/*
 * Parses a JSON payload into a hierarchy paths request, sends it through the library reports
 * client in a coroutine launched on the fragment, and answers through the callback with a JSON
 * string. The handler is itself a function of payload and callback, so it can be passed wherever
 * such a two-argument function is expected.
 */
package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyPathsRequestDto
import com.solvolio.utility.JsonUtility
import kotlinx.coroutines.launch

internal class HierarchyPathsRequestHandler(
    private val fragment: ReportsFragment,
    private val reports: HttpClientLibraryReports,
) : (String?, (Result<String>) -> Unit) -> Unit {
    override fun invoke(
        payload: String?,
        responseHandler: (Result<String>) -> Unit,
    ) {
        val getHierarchyPathsRequest = payload?.let {
            JsonUtility.fromJson(payload, GetHierarchyPathsRequestDto::class.java)
        }

        // A missing payload or a null parse result fails the callback at once with an "Unknown"
        // error, and no coroutine is started.
        if (getHierarchyPathsRequest == null) {
            responseHandler(Result.failure(Throwable("Unknown")))
        } else {
            fragment.launch {
                val response = reports.getHierarchyPaths(getHierarchyPathsRequest)
                // Only a null response is reported as a failure; any non-null response, even an
                // HTTP error, becomes a success whose JSON carries either the body or the status.
                if (response != null) {
                    // Invoke the response handler with a ServiceResult for success or ServiceError for failure.
                    responseHandler(
                        Result.success(
                            JsonUtility.toJson(
                                if (response.isSuccessful) {
                                    ServiceResult(
                                        value = response.body()
                                    )
                                } else {
                                    // For example, a 404 response becomes a ServiceError with code
                                    // "404" and the response's status message.
                                    ServiceError(
                                        code = response.code().toString(),
                                        message = response.message(),
                                    )
                                }
                            ),
                        ),
                    )
                } else {
                    responseHandler(Result.failure(Throwable("Unknown")))
                }
            }
        }
    }
}
