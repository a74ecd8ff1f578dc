/*
 * Calls lazyLoadData() once the view is ready, the fragment is marked user-visible and it isn't
 * hidden; whichever of these events comes last triggers it.
 */
package com.alvavex.lib.ui;

/**
 * 懒加载Fragment：视图创建完成且第一次对用户可见时才调用lazyLoadData()
 */
public abstract class BaseLazyFragment extends BaseFragment {

    private boolean isViewPrepared;
    /**
     * Never reset, so lazyLoadData() runs at most once per fragment instance, even when the view
     * is destroyed and recreated.
     */
    private boolean isDataLoaded;

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void lazyLoadData();

    @Override
    protected void configViews() {
        initView();
    }

    @Override
    protected void init() {
        initData();
    }

    @Override
    protected void loadData() {
        isViewPrepared = true;
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            tryLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops later visibility changes from loading while no view exists.
        isViewPrepared = false;
    }

    private void tryLazyLoad() {
        if (isViewPrepared && !isDataLoaded && getUserVisibleHint() && !isHidden()) {
            isDataLoaded = true;
            lazyLoadData();
        }
    }
}
