/*
 * Supplies the list footer for BaseRecyclerViewAdapterHelper's load-more module. getRootView
 * inflates the footer layout, and each state getter returns one of its child views by id, so the
 * base class can show the matching loading, complete, end or failed view. App sets this as the
 * global default.
 */
package com.widget.adapter.loadmore

import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jf.powersave.almighty.R

class LoadMoreViews:BaseLoadMoreView(){
    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(R.id.loa_more_loaing_view)
    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.loa_more_loa_complete_view)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(R.id.loa_more_loa_end_view)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.loa_more_loa_fail_view)
    }

    override fun getRootView(parent: ViewGroup): View {
        // The state getters only find their ids because they live inside this layout.
        return parent.getItemView(R.layout.sj_brvah_quick_view_loa_more)
    }
}
