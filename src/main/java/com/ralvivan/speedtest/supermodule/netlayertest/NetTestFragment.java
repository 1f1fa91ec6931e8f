/*
 * Builds the parameter page for one network-layer test and starts NetLayerResultActivity with
 * those parameters. The type argument set by of() picks the layout and its start button from two
 * parallel arrays. On a click, onClick reads that layout's fields into a NetworkLayerTestParamBean
 * and passes it as the "param" extra, together with "type".
 */
package com.ralvivan.speedtest.supermodule.netlayertest;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;

/**
 * The parameters of one network-layer test (type 1 ping, 2 ifconfig, 3 route, 4 tracert); its
 * button opens the result screen with them.
 */
public class NetTestFragment extends Fragment implements View.OnClickListener {
    /**
     * Indexed by type - 1; LAYOUTS and BUTTONS must stay in the same order as the types.
     */
    private static final int[] LAYOUTS = {R.layout.fragment_net_ping, R.layout.fragment_net_ifconfig,
            R.layout.fragment_net_route, R.layout.fragment_net_tracert};
    private static final int[] BUTTONS = {R.id.button_ping, R.id.button_ifconfig, R.id.button_route, R.id.button_tracert};

    public static NetTestFragment of(int type) {
        NetTestFragment fragment = new NetTestFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Works only for fragments made by of(); without arguments, getArguments() returns null.
     */
    private int type() {
        return getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUTS[type() - 1], container, false);
        view.findViewById(BUTTONS[type() - 1]).setOnClickListener(this);
        return view;
    }

    private String text(int id) {
        // Reads one field of this fragment's view, trimmed; it works only after onCreateView, as
        // during a click.
        return ((TextView) getView().findViewById(id)).getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        GigaMNetworkLayerTestApi.NetworkLayerTestParamBean param = new GigaMNetworkLayerTestApi.NetworkLayerTestParamBean();
        switch (type()) {
            case 1:
                param.ipAddr = text(R.id.editText_pingIp);
                param.pingTime = text(R.id.editText_pingCount);
                String size = text(R.id.editText_pingSize);
                // The size must be 1 to 5 digits, otherwise 56 is sent: "1400" gives 1400, while
                // "" or "-1" gives 56.
                param.pingPackageLen = size.matches("\\d{1,5}") ? Integer.parseInt(size) : 56;
                param.overtime = text(R.id.editText_pingTimeout);
                break;
            case 2:
                param.ifconfigparam = text(R.id.editText_ifconfig);
                break;
            case 3:
                param.routeparam = text(R.id.editText_route);
                break;
            // Any type other than 1 to 3 is handled as tracert.
            default:
                param.ipAddr = text(R.id.editText_tracertIp);
                param.overtime = text(R.id.editText_tracertTimeout);
                break;
        }
        startActivity(new Intent(getActivity(), NetLayerResultActivity.class)
                .putExtra("type", type()).putExtra("param", param));
    }
}
