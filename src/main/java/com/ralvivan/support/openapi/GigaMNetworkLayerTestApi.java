package com.ralvivan.support.openapi;

import com.ralvivan.NetworkLayerTestControl;

import java.io.Serializable;

public class GigaMNetworkLayerTestApi {


    /**
     * 初始化网络层测试类
     */
    public static void init() {
        // Must run before the test calls below, and recycleResouce undoes it.
        NetworkLayerTestControl.init();
    }


    /**
     * 资源回收
     * <p>
     * 必须在确保每一个接口已经被关闭后才能调用,否则可能会导致关闭失败.<br>
     * 也就是说如果目前有其他接口还在执行，就会 关不掉所有的.导致底层资源还在访问中.
     * 此时就需要等其接口结束在进行回收
     */
    public static void recycleResouce() {
        // Call only after every ping, tracert and route has finished. Otherwise some resources
        // stay in use and the release may fail.
        NetworkLayerTestControl.recycle();
    }


    /**
     * 查网络配置
     *
     * @param param  网络参数
     * @param back   回调
     */
    public static void startIfconfig(NetworkLayerTestParamBean param, NetLayerTestResultCallBack back) {
        NetworkLayerTestControl.ifconfig(param, back);
    }


    /**
     * 开始ping
     *
     * @param param  网络参数
     * @param back   回调
     */
    public static void startPing(NetworkLayerTestParamBean param, NetLayerTestResultCallBack back) {
        NetworkLayerTestControl.ping(param, back);
    }

    /**
     * 停止ping<br>
     * 如果无法停止的话,就只能静默等待ping 结束
     */
    public static void stopPing() {
        // If the stop cannot take effect, the ping runs to its end and any results still arrive
        // through the callback.
        NetworkLayerTestControl.stopPing();
    }

    /**
     * 开始路由跟踪
     *
     * @param param  网络参数
     * @param back   回调
     */
    public static void startTracert(NetworkLayerTestParamBean param, NetLayerTestResultCallBack back) {
        NetworkLayerTestControl.tracert(param, back);
    }


    /**
     * 主动停止路由跟踪<br>
     * 与stopPing一样.
     * 无法停止的话,只能进行静默.待其自己线程结束再
     */
    public static void stopTracert() {
        // Behaves like stopPing: it may not take effect until the tracert thread finishes by
        // itself.
        NetworkLayerTestControl.stopTracert();
    }


    /**
     * 开始路由配置
     *
     * @param param  网络参数
     * @param back   回调
     */
    public static void startRoute(NetworkLayerTestParamBean param, NetLayerTestResultCallBack back) {
        NetworkLayerTestControl.route(param, back);
    }


    /**
     * 网络测试参数
     */
    public static class NetworkLayerTestParamBean implements Serializable {
        /**
         * Timeouts and counts are strings, so parsing is left to the underlying control.
         */
        public String ipAddr;
        public String ifconfigparam;
        public String pingTime;
        public int pingPackageLen;
        public String routeparam;
        public String overtime;
    }


    /**
     * 网络层测试回调<br>
     * 执行结果都要求字符串的形式<br>
     * 执行状态API回调的都是以字符串形式，并且需要json格式<br>
     * 异常情况下全部返回 error ,然后单独返回Exception的捕捉信息<br>
     * cmd 是返回 底层的返回结果信息<br>
     * 其实就是在cmd 信息后或者前面加一条 ("{\"status\":\"")<br>
     * ipconfig cmd :"{\"status\":\"" + "" + cmd + "\",\"e\":\"0\"}"<br>
     * ping            cmd :"{\"status\":\"" + "" + pingString + "\",\"e\":\"0\",\"ip\":\"" + tracertIp + "\"}"<br>
     * tracert      cmd :"{\"status\":\"" + "" + tracertString + "\",\"e\":\"0\",\"ip\":\"" + tracertIp + "\"}"<br>
     * route        cmd :"{\"status\":\"" + "" + cmd + "\",\"e\":\"0\"}"<br>
     */
    public abstract static class NetLayerTestResultCallBack {
        /**
         * pc回调过来的结果码
         *
         * @param resultCode  结果码
         * @param ifconfigMsg JSONObject 类型的数据形式<br>
         *                    json 格式说明： ("{\"status\":\"" + "" + cmd + "\",\"e\":\"0\"}")   0代表执行正确,非0 代表错误码
         */
        public abstract void ifconfigResultRve(int resultCode, String ifconfigMsg);

        /**
         * @param resultCode 结果码
         * @param pingMsg    JSONObject 类型的数据形式:<br>
         *                   json 格式说明：<br>
         *                   "status":"" + "ping        \n" + "----------------\n" + "ping " + paramJson.get("ipaddr") + ":" + cmd + "\n",   //cmd指ping命令返回的执行结果
         *                   "e":"0",     //e=0执行ping命令没有错,e!=0执行ping命令错误，错误码为e的值
         *                   "ip" : "203.0.113.1",//ping命令是的ip地址，出错时值为空
         */
        public abstract void pingResultRve(int resultCode, String pingMsg);

        /**
         * @param resultCode 状态码
         * @param routeMsg   JSONObject 类型的数据形式:<br>
         *                   json 格式说明：<br>
         *                   ("{\"status\":\"" + "" + cmd + "\",\"e\":\"0\"}")   0代表执行正确,非0 代表错误码
         */
        public abstract void routeResultRve(int resultCode, String routeMsg);


        /**
         * @param resultCode 状态码
         * @param tracertMsg JSONObject 类型的数据形式:<br>
         *                   json 格式说明：<br>
         *                   "status":"" + "ping        \n" + "----------------\n" + "ping " + paramJson.get("ipaddr") + ":" + cmd + "\n",   //cmd指ping命令返回的执行结果
         *                   "e":"0",     //e=0执行ping命令没有错,e!=0执行ping命令错误，错误码为e的值
         *                   "ip" : "203.0.113.1",//ping命令是的ip地址，出错时值为空
         */
        public abstract void tracertResultRve(int resultCode, String tracertMsg);


        /**
         * @param resultCode 错误码
         * @param msg        JSONObject 类型的数据形式:<br>
         *                   json 格式说明：<br>
         *                   ("{\"status\":\"" + "" + cmd + "\",\"e\":\"0\"}")   0代表执行正确,非0 代表错误码
         */
        public abstract void stateReport(int resultCode, String msg);
    }
}
