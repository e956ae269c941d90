/*
 * Registers Koin definitions for view models and for one shared service and its repositories; each
 * get() looks up a constructor argument by type when an instance is built.
 */
package com.app.di

import com.galtanix.viewmodel.FeedbackViewModel
import com.galtanix.viewmodel.VersionViewModel
import com.galtanix.viewmodel.StatusViewModel
import com.data.repository.FeedbackRepository
import com.data.repository.StatusRepository
import com.data.repository.VersionRepository
import com.app.data.repository.FeedbackService
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * viewModel ties each instance to the Android ViewModel lifecycle of its owner.
 */
private val viewModelModule = module {
    viewModel { FeedbackViewModel(get()) }
    viewModel { StatusViewModel(get()) }
    viewModel { VersionViewModel(get()) }
}

private val coreModule = module {
    // single keeps one instance for the whole container.
    single { FeedbackService() }
    single { FeedbackRepository(get()) }
    single { VersionRepository(get()) }
    single { StatusRepository(get()) }
}

val modules = listOf(viewModelModule, coreModule)
