/*
 * Holds one user response to a notification about a resource version, with the time of the
 * response.
 */
package com.solvolio.commonlogos.resourcedisplay

data class ResourceNotificationResponse(val resourceId: String,
                                        val version: String,
                                        val response: UserResponse,
                                        val responseTime: Long)
