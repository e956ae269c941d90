/*
 * Subclasses give a layout and override only the hooks they need; onCreate and onDestroy fix the
 * order the hooks run in.
 */
package com.melnedor.app.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Base screen: sets getLayoutId() as the content view, then runs the set-up hooks in order.
 * Each hook is empty unless a screen overrides it.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set first, so every hook below can find its views.
        setContentView(getLayoutId())
        initImmersionBar()
        initExtras()
        markFirstRun(savedInstanceState)
        initView(savedInstanceState)
        // initViews runs plain first and then with the Bundle, while initData runs with the Bundle
        // first and then plain. A screen that overrides both overloads gets both calls.
        initViews()
        initViews(savedInstanceState)
        initData(savedInstanceState)
        initData()
        selectFirstTab()
        loadResult()
        observeViewModel()
        onReady()
    }

    override fun onDestroy() {
        // Both release hooks run before super.onDestroy, release first.
        release()
        onRelease()
        super.onDestroy()
    }

    /**
     * Both lookups call findViewById every time and return null when the id is not in the layout.
     */
    open fun findView(resId: Int): View? = findViewById(resId)
    open fun findCachedView(res: Int): View? = findViewById(res)

    protected open fun initImmersionBar() {}
    protected open fun initExtras() {}
    protected open fun markFirstRun(bundle: Bundle?) {}
    protected open fun initView(savedInstanceState: Bundle?) {}
    protected open fun initViews() {}
    protected open fun initViews(savedInstanceState: Bundle?) {}
    protected open fun initData(savedInstanceState: Bundle?) {}
    protected open fun initData() {}
    protected open fun selectFirstTab() {}
    protected open fun loadResult() {}
    protected open fun observeViewModel() {}
    protected open fun onReady() {}
    protected open fun release() {}
    protected open fun onRelease() {}
}
