/*
 * The hooks run in onViewCreated in a fixed order. The lazy load waits for the first resume after
 * each new view, and reload runs when a hidden page is shown again.
 */
package com.melnedor.app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galtanix.viewmodel.base.BaseViewModel

/**
 * Base page: inflates getLayoutId(), runs the set-up hooks once its view exists, and calls
 * onLazyLoad() on its first resume. Each hook is empty unless a page overrides it.
 */
abstract class BaseFragment : Fragment() {

    private var loaded = false

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset for every new view, so a page whose view is rebuilt from the back stack lazy-loads
        // again.
        loaded = false
        setupViews()
        initView()
        initViews()
        setupTabs()
        showBusinessTab()
        resetTab()
        loadBanner()
        observeData()
        observeVersionUpdate()
        requestVersionInfo()
    }

    override fun onResume() {
        super.onResume()
        // Later resumes, such as returning from another screen, skip onLazyLoad.
        if (!loaded) {
            loaded = true
            onLazyLoad()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onHiddenChanged fires only on show and hide transactions, never for the first display.
        // The view check skips pages that have no view.
        if (!hidden && view != null) reload()
    }

    /**
     * Null unless a page overrides it.
     */
    open fun getViewModel(): BaseViewModel? = null

    protected open fun setupViews() {}
    protected open fun initView() {}
    protected open fun initViews() {}
    protected open fun setupTabs() {}
    protected open fun showBusinessTab() {}
    protected open fun resetTab() {}
    protected open fun loadBanner() {}
    protected open fun observeData() {}
    protected open fun observeVersionUpdate() {}
    protected open fun requestVersionInfo() {}
    protected open fun onLazyLoad() {}
    protected open fun reload() {}
}
