/*
 * Submits feedback through the repository on the IO dispatcher and publishes a successful reply's
 * text for observers.
 */
package com.galtanix.viewmodel

import androidx.lifecycle.MutableLiveData
import com.galtanix.viewmodel.base.BaseViewModel
import com.data.repository.FeedbackRepository
import com.data.model.FeedbackRequest
import com.data.model.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val repository: FeedbackRepository) : BaseViewModel() {

    val feedback = MutableLiveData<String>()

    fun getFeedback(request: FeedbackRequest): Job {
        return launchUI {
            // The call returns to the launching main dispatcher, so value is set there;
            // non-success results leave feedback unchanged.
            when (val result = withContext(Dispatchers.IO) { repository.submitFeedback(request) }) {
                is ApiResult.Success -> feedback.value = result.data
                else -> {}
            }
        }
    }

}
