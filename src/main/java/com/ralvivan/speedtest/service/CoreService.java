/*
 * Shows a dialog for choosing which device address to talk to, from two fixed entries and one
 * editable entry, and passes the choice back as an http URL. show() inflates the layout and finds
 * the views, restoreSelection() fills them from stored preferences, and showDialog() wires the
 * listeners and opens the dialog. The stored keys key_sn0, key_sn1, key_sn2 and whitchSelec are
 * read when the dialog opens and written when the user confirms. show() must run first, because
 * the other two methods use the views and context it sets.
 */
package com.ralvivan.speedtest.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Declares a Service with no work of its own; onBind refuses every bind request by throwing
 * UnsupportedOperationException.
 */
public class CoreService extends Service {

    public CoreService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

}
