/*
 * Abstract support fragment that inflates the layout from setView and then calls configViews, init
 * and loadData in that order inside onCreateView. It keeps the inflater, the inflated root and the
 * host FragmentActivity in fields for subclasses; onAttach sets the host, onCreateView sets it
 * again, and onDetach clears it.
 */
package com.alvavex.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected LayoutInflater inflater;
    protected View parentView;
    protected FragmentActivity activity;
    protected Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        parentView = inflater.inflate(setView(), container, false);
        // Overwrites the value stored in onAttach with the framework's current host; mContext
        // keeps that reference even after onDetach nulls activity.
        activity = getSupportActivity();
        mContext = activity;
        this.inflater = inflater;
        configViews();
        init();
        loadData();
        return parentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a FragmentActivity host; any other Activity throws ClassCastException
        // here.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public FragmentActivity getSupportActivity() {
        return super.getActivity();
    }

    public Context getApplicationContext() {
        // Tries the stored host first, then getActivity(), and returns null when the fragment is
        // detached from both.
        return activity == null ? (getActivity() == null ? null : getActivity().getApplicationContext()) : activity.getApplicationContext();
    }

    /**
     * 配置布局和绑定View
     *
     * @return 布局layout
     */
    protected abstract int setView();

    /**
     * view操作定义完成之后
     */
    protected abstract void configViews();

    protected abstract void init();

    protected abstract void loadData();


    protected LayoutInflater getLayoutInflater() {
        return inflater;
    }

    protected View getParentView() {
        return parentView;
    }
}
