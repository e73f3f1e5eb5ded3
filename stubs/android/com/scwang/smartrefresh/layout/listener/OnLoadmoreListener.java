// Stand-in for SmartRefreshLayout 1.x's load-more listener (Java, so overrides may take RefreshLayout or RefreshLayout?).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
