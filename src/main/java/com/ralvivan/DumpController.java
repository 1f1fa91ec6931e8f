/*
 * Contract for starting a dump of a given type with a callback, and stopping it.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.GigaMTcpDumpApi;

public interface DumpController extends BaseController {

    void startDump(GigaMTcpDumpApi.DumpType dumpType, GigaMTcpDumpApi.TcpDumpCallBack callBack);

    void stopDump();
}
