/*
 * Shows the streamed output of one network-layer test. In onCreate the presenter is created, and
 * dispatchByType returns the test type, which sets the title and whether Stop is enabled. Every
 * report arrives in showResult. KIND_START clears the lines. Any other kind parses the body as
 * JSON where possible and adds its non-blank lines. An end, an error, or a one-shot test (types 2
 * and 3) disables Stop.
 */
package com.ralvivan.speedtest.supermodule.netlayertest;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.BaseDialogActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The output of one network-layer test (extras "type" and "param"), line by line as the module
 * sends it; the list keeps the last 100 lines. Ping and tracert can be stopped.
 */
public class NetLayerResultActivity extends BaseDialogActivity implements NetLayerTestContract.ResultView {
    private NetLayerTestContract.ResultPresenter presenter;
    /**
     * The adapter shows this queue directly, so calling notifyDataSetChanged after each change is
     * enough.
     */
    private final BoundedQueue<String> lines = new BoundedQueue<>(100);
    private ResultListAdapter adapter;
    private TextView stateText;
    private Button stopButton;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_layer_result);
        stateText = findViewById(R.id.textView_state);
        stopButton = findViewById(R.id.button_stop);
        adapter = new ResultListAdapter(this, lines);
        ((ListView) findViewById(R.id.listView_result)).setAdapter(adapter);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });
        // presenter must be set through setPresenter during this constructor, because the next
        // line uses it.
        new NetResultPresenterImpl(this, this, this);
        type = presenter.dispatchByType();
        // type starts at 1 and indexes the tab names, so type 1 takes the first entry.
        setTitle(getResources().getStringArray(R.array.netlayer_tabs)[type - 1]);
        // Only ping (1) and tracert (4) run until stopped; the other tests finish on their own.
        stopButton.setEnabled(type == 1 || type == 4);
    }

    private void stop() {
        if (type == 1) {
            presenter.stopPing();
        } else if (type == 4) {
            presenter.stopTracert();
        }
    }

    @Override
    public void showResult(int kind, String body) {
        if (kind == KIND_START) {
            lines.clear();
            stateText.setText(R.string.key_testing);
        } else {
            String text = body;
            // When the body is not JSON, it is used as it is; when it is JSON, only its "status"
            // text is shown.
            try {
                JSONObject result = new JSONObject(body);
                text = result.optString("status");
                // A missing "e" counts as "0". Any other value is an error: the state line shows
                // it and the report is handled as the end.
                if (!"0".equals(result.optString("e", "0"))) {
                    stateText.setText(getString(R.string.key_netlayer_error, result.optString("e")));
                    kind = KIND_END;
                }
            } catch (JSONException e) {
                // plain text
            }
            // For example, "a\n\n b\n" adds "a" and " b": blank lines are dropped, but lines keep
            // their spaces.
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.offer(line);
                }
            }
            if (kind == KIND_END || type == 2 || type == 3) {
                // An error text set above is kept; only the testing text is replaced by done.
                if (stateText.getText().toString().equals(getString(R.string.key_testing))) {
                    stateText.setText(R.string.key_test_done);
                }
                stopButton.setEnabled(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // A ping or tracert still running is stopped before the screen closes.
        if (stopButton.isEnabled()) {
            stop();
        }
        super.onBackPressed();
    }

    @Override
    public void setPresenter(NetLayerTestContract.ResultPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showStatus(int color, String status) {
    }

    @Override
    public void showConnected() {
    }

    @Override
    public void showDisconnected() {
    }
}
