package com.galtanix.viewmodel

import com.data.repository.StatusRepository
import com.galtanix.viewmodel.base.BaseViewModel

/** Built by AppModules over StatusRepository; no screen uses it yet. */
class StatusViewModel(val repository: StatusRepository) : BaseViewModel()
