/*
 * Static helpers that open or close the data connection switch through the DataConnectionHolder
 * instance obtained for the given Context. IDataConnectionSwitch declares the same two operations.
 */
package com.ralvivan.support.openapi;

import android.content.Context;

import com.ralvivan.DataConnectionHolder;

public class StDataConnectionManager {

    public StDataConnectionManager() {
    }


    public interface IDataConnectionSwitch {
        void openDataConnectionSwitch();

        void closeDataConnectionSwitch();
    }



    static public void closeDataConnection(Context context){
        DataConnectionHolder.getInstance(context).closeDataConnectionSwitch();
    }

    static public void openDataConnection(Context context){
        DataConnectionHolder.getInstance(context).openDataConnectionSwitch();
    }
}
