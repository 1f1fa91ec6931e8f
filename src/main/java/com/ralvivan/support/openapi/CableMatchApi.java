/*
 * Starts and stops cable pairing. Each call stores a fresh CableMatchHelperImpl in the public
 * static field, so closPair does not use the instance startPair created.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.CableMatchHelper;
import com.ralvivan.CableMatchHelperImpl;

public class CableMatchApi {
    public static CableMatchHelper mtchCableOpenApiHelper = null;

    public static boolean startPair() throws InterruptedException {
        boolean flag = false;
        mtchCableOpenApiHelper = new CableMatchHelperImpl();
        flag = mtchCableOpenApiHelper.start();
        return flag;
    }

    public static boolean closPair() throws InterruptedException {
        boolean flag = false;
        mtchCableOpenApiHelper = new CableMatchHelperImpl();
        flag = mtchCableOpenApiHelper.close();
        return flag;
    }
}
