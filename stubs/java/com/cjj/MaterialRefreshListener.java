// Stand-in for the pull-to-refresh library (com.cjj.MaterialRefreshListener), which no registry
// serves: told of a pull (refresh) and of a load-more at the end of the list.
package com.cjj;

public abstract class MaterialRefreshListener {
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
