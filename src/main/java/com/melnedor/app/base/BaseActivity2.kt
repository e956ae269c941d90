/*
 * Requires each subclass to supply its view model, typed as VM, through feedbackViewModel.
 */
package com.melnedor.app.base

import com.galtanix.viewmodel.base.BaseViewModel

/** A BaseActivity that works through one view model. */
abstract class BaseActivity2<VM : BaseViewModel> : BaseActivity() {
    abstract val feedbackViewModel: VM
}
