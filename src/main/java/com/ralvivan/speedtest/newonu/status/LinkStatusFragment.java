/*
 * Shows link status rows in a ListView and leaves polling to a LinkStatusPresenter. onCreate
 * builds the presenter, and the presenter's constructor calls setPresenter to fill the presenter
 * field. onCreateView inflates the layout, and onActivityCreated then looks up the list in it and
 * binds an adapter over the items list. showItems later refills that list. onStart shows a loading
 * dialog and starts polling, and onEnter and onExit start and stop it when the page is entered or
 * left.
 */
package com.ralvivan.speedtest.newonu.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.newonu.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LinkStatusFragment extends BaseFragment implements StatusContract.View2 {
    private static final String TAG = LinkStatusFragment.class.getName();
    private ListView listView = null;
    private OnuLinkAdapter adapter = null;
    private List<Map<String, Object>> items = null;
    private StatusContract.Presenter presenter;
    private View rootView = null;

    @Override
    public void onEnter() {
        if (presenter == null) {
            return;
        }
        presenter.start();
    }

    @Override
    public void onExit() {
        presenter.stop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView = (ListView) rootView.findViewById(R.id.lv_onustatus_link);
        items = new ArrayList<>();
        adapter = new OnuLinkAdapter(getActivity(), items);

        listView.setAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        new LinkStatusPresenter(this, getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        showProgressDialog(R.string.optical_loading);
        presenter.start();
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_onustatus_link, container, false);
        return rootView;
    }

    @Override
    public void showItems(List<Map<String, Object>> list) {
        // items stays null until onActivityCreated runs, so a list delivered before the adapter
        // exists is dropped. The adapter holds this same list object, which is why it is refilled
        // in place rather than replaced.
        if (list == null || this.items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setPresenter(StatusContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
