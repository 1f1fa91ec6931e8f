/*
 * Shows link-status rows in a ListView and lets a presenter drive them. onCreate builds a
 * LinkStatusPresenter but does not keep it, so the presenter field is filled only when
 * setPresenter is called. onActivityCreated looks up the list view in the layout that onCreateView
 * inflated, then attaches an adapter over a fresh list. Each resume shows a loading dialog and
 * starts the presenter, and onExit stops it. Results arrive through showItems, which refills the
 * list in place and notifies the adapter.
 */
package com.ralvivan.speedtest.newonu.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnuLinkStatusFragment extends BaseFragment implements StatusContract.View2 {
    private static final String TAG = OnuLinkStatusFragment.class.getName();
    private StatusContract.Presenter presenter;
    private ListView listView = null;
    private OnuLinkAdapter adapter = null;
    private List<Map<String, Object>> linkList = null;
    private View rootView = null;

    @Override
    public void onEnter() {
        // If no presenter has been assigned yet, entering does nothing instead of starting
        // anything.
        if (presenter==null){
            return;
        }
        presenter.start();
    }

    @Override
    public void onExit() {
        presenter.stop();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        listView = rootView.findViewById(R.id.lv_onustatus_link);
        linkList = new ArrayList<>();
        adapter = new OnuLinkAdapter(getActivity(), linkList);
        listView.setAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        new LinkStatusPresenter(this, getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        showProgressDialog(R.string.optical_loading);
        onEnter();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_onustatus_link,container,false);
        return rootView;
    }

    @Override
    public void showItems(List<Map<String, Object>> items) {
        // Rows that arrive before onActivityCreated has created linkList are dropped, and so is a
        // null list. The list instance that was passed to the adapter constructor is cleared and
        // refilled, not replaced.
        if (items != null && linkList != null){
            linkList.clear();
            linkList.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPresenter(StatusContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
