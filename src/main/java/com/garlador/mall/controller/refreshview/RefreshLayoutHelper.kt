package com.garlador.mall.controller.refreshview

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener

/**
 * Sets a SmartRefreshLayout up for load-more only: pull-to-refresh stays with the screen's
 * SwipeRefreshLayout, and reaching the end calls the listener.
 */
object RefreshLayoutHelper {

    fun initToLoadMoreStyle(refreshLayout: SmartRefreshLayout, listener: OnLoadmoreListener) {
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableOverScrollBounce(false)
        refreshLayout.setOnLoadmoreListener(listener)
    }
}
