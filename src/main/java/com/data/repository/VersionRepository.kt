/*
 * Forwards version requests to the shared FeedbackService's update-status call and returns its
 * ApiResult unchanged.
 */
package com.data.repository

import com.app.data.repository.FeedbackService
import com.data.model.ApiResult
import com.data.model.VersionRequest
import com.data.model.VersionResponse

class VersionRepository(private val service: FeedbackService) {

    suspend fun getVersion(request: VersionRequest): ApiResult<VersionResponse> = service.getUpdateStatus(request)
}
