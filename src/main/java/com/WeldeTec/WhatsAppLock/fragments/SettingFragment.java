package com.WeldeTec.WhatsAppLock.fragments;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.WeldeTec.WhatsAppLock.adapter.RvSettingAdapter;

/**
 * Settings screen: the rows of RvSettingAdapter in a vertical list. The hosting activity reaches
 * the adapter through this fragment when a pattern, PIN or security setting comes back.
 */
public class SettingFragment extends BaseFragment {

    private RvSettingAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The rows are built from the activity's context: the adapter casts it to the hosting
        // activity when a row is clicked.
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mAdapter = new RvSettingAdapter(getActivity());
        recyclerView.setAdapter(mAdapter);
        return recyclerView;
    }

    /**
     * Null until the view has been created.
     */
    public RvSettingAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * A pattern was saved: shows the pattern rows in place of the random-panel row.
     */
    public void addPatternLockItem() {
        mAdapter.addPatternLockItem(getActivity());
    }

    /**
     * A PIN was saved: shows the random-panel row in place of the pattern rows.
     */
    public void removePatternLockItem() {
        mAdapter.removePatternLockItem(getActivity());
    }

    /**
     * Sets the subtitle of the password-reset row, for example after an email was set.
     */
    public void changeSubTitle(String subTitle) {
        mAdapter.setPasswordResetSubTitle(getActivity(), subTitle);
    }
}
