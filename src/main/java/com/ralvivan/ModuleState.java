/*
 * Contract for a module's network side: opening and closing its own access point, switching off
 * 5G, querying and scanning remote APs, and applying network settings. The AP calls block and
 * return a boolean, while queries and scans return nothing and deliver their results through the
 * given UI callback.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

/**
 * The network side of a module (its AP, the remote AP it joins and its network settings), as a
 * process's controller hands it out with getTask().
 */
public interface ModuleState extends BaseController {

    boolean openAp() throws InterruptedException;

    boolean closeAp() throws InterruptedException;

    void close5G();

    void queryRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback resultInfoUiCallback);

    void queryRemoteApConnectDetail(SuperModuleNetSetOpenApi.NetResultInfoUiCallback resultInfoUiCallback);

    void scanRemoteAp(SuperModuleNetSetOpenApi.NetResultInfoUiCallback resultInfoUiCallback);

    boolean setNetworkParam(SuperModuleNetSetOpenApi.BaseNetconfigurate configurate, SuperModuleNetSetOpenApi.NetResultInfoUiCallback resultInfoUiCallback);
}
