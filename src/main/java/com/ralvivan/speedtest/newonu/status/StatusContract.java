/*
 * Pairs the status presenters with their views. A Presenter adds nothing to Startable, and a View2
 * is a loading view for that presenter, tied to fragment lifecycle events, that can also show
 * rows.
 */
package com.ralvivan.speedtest.newonu.status;

import com.trello.rxlifecycle3.android.FragmentEvent;
import com.ralvivan.speedtest.newonu.LoadingView;
import com.ralvivan.speedtest.newonu.Startable;

import java.util.List;
import java.util.Map;

final class StatusContract {
    interface Presenter extends Startable {
    }

    interface View2 extends LoadingView<Presenter, FragmentEvent> {
        void showItems(List<Map<String, Object>> list);
    }
}
