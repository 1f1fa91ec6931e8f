/*
 * Binds each row map's "item" and "value" entries to the two text views of item_onu_link, in that
 * order; the maps are the ones the status presenters, such as LlidPresenter, build.
 */
package com.ralvivan.speedtest.newonu.status;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.ralvivan.speedtest.R;

import java.util.List;
import java.util.Map;

/**
 * The rows of a status page: the "item" label and its "value" side by side.
 */
class OnuLinkAdapter extends SimpleAdapter {
    OnuLinkAdapter(Context context, List<Map<String, Object>> items) {
        super(context, items, R.layout.item_onu_link, new String[]{"item", "value"},
                new int[]{R.id.tv_onu_link_item, R.id.tv_onu_link_value});
    }
}
