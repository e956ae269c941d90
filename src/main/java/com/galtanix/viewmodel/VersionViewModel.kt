/*
 * Fetches the version config and publishes only successful replies to versionResponse, where
 * screens observe them.
 */
package com.galtanix.viewmodel

import androidx.lifecycle.MutableLiveData
import com.data.model.ApiResult
import com.data.model.VersionRequest
import com.data.model.VersionResponse
import com.data.repository.VersionRepository
import com.galtanix.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class VersionViewModel(private val repository: VersionRepository) : BaseViewModel() {

    val versionResponse = MutableLiveData<VersionResponse>()

    /** Only a success updates versionResponse; a failed check leaves it unchanged. */
    fun requestVersion(request: VersionRequest): Job {
        return launchUI {
            // The repository call runs on Dispatchers.IO, and withContext returns to launchUI's
            // context before the value is set. The returned Job lets callers cancel the check.
            when (val result = withContext(Dispatchers.IO) { repository.getVersion(request) }) {
                is ApiResult.Success -> versionResponse.value = result.data
                else -> {}
            }
        }
    }
}
