/*
 * Starts coroutines in the ViewModel's own scope for subclasses.
 */
package com.galtanix.viewmodel.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel(), LifecycleObserver {

    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job {
        // viewModelScope uses the main dispatcher and cancels the job once the ViewModel is
        // cleared.
        return viewModelScope.launch {
            block()
        }
    }

}
