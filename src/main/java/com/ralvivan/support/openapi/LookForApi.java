/*
 * Starts and stops the look-for function. Each call stores a new LookForHelperImpl in the static
 * field and returns that helper's start or close result.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.LookForHelper;
import com.ralvivan.LookForHelperImpl;

public class LookForApi {
    public static LookForHelper lookForOpenApiHelper = null;

    public static boolean startLookfor() throws InterruptedException {
        boolean flag = false;
        lookForOpenApiHelper = new LookForHelperImpl();
        flag = lookForOpenApiHelper.start();
        return flag;
    }

    public static boolean closeLookfor() throws InterruptedException {
        boolean flag = false;
        lookForOpenApiHelper = new LookForHelperImpl();
        flag = lookForOpenApiHelper.close();
        return flag;
    }
}
