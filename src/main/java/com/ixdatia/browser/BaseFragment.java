/*
 * Base for fragments that keep one inflated root view across view re-creation and hold their host
 * as a BaseActivity. After the host activity is created, initView and loadData run and
 * hasLoadedData is set. setUserVisibleHint also runs loadData, but only when the root exists and
 * nothing has loaded yet.
 */
package com.ixdatia.browser;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdatia.browser.utils.AdLogger;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected boolean hasLoadedData;
    public boolean viewCreated = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for any other host, so these fragments can only be
        // attached to BaseActivity subclasses.
        activity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AdLogger.d("======>>>> Fragment onCreate : " + getClass().getSimpleName());
        // The root is inflated only once. Later onCreateView calls return the same view, so
        // initView on each onActivityCreated runs against views that already exist.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutRes(), container, false);
            viewCreated = true;
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every onActivityCreated and sets hasLoadedData. This means loadData does not
        // run again when the fragment later becomes visible.
        initView();
        loadData();
        hasLoadedData = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AdLogger.d("======>>>> Fragment onDestroyView : " + getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public abstract void initView();

    public BaseActivity activity;

    protected abstract int getLayoutRes();

    boolean isPrepared;

    /**
     * 延迟加载
     */
    public void loadData() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //当View创建完成后进行数据的加载
        if (isVisibleToUser && rootView != null && !hasLoadedData) {
            loadData();//实现懒加载
            hasLoadedData = true;
        }
    }
}
