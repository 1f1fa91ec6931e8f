/*
 * Fills a ListView with rows pushed by a presenter. onCreate builds a WanStatisticsPresenter
 * without storing it, so the presenter field depends on setPresenter being called.
 * onActivityCreated searches the layout that onCreateView inflated for the list and attaches an
 * adapter over a fresh list. onResume shows a loading dialog and starts the presenter directly.
 * showItems swaps the list contents in place and notifies the adapter.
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

public class OnuLinkStatusPlainFragment extends BaseFragment implements StatusContract.View2 {
    private static final String TAG = OnuLinkStatusPlainFragment.class.getName();
    private StatusContract.Presenter presenter;
    private ListView listView = null;
    private OnuLinkAdapter adapter = null;
    private List<Map<String, Object>> linkList = null;
    private View rootView = null;

    @Override
    public void onEnter() {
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
        new WanStatisticsPresenter(this, getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        showProgressDialog(R.string.optical_loading);
        // Unlike onEnter, this calls start with no null check, so setPresenter must already have
        // run during onCreate.
        presenter.start();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_onustatus_link,container,false);
        return rootView;
    }

    @Override
    public void showItems(List<Map<String, Object>> items) {
        // Rows that arrive before onActivityCreated, or a null list, are ignored. The list the
        // adapter was built with is cleared and refilled rather than replaced.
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
