package com.ralvivan;

import com.ralvivan.support.openapi.HeCheckApi;

/**
 * 检测接口
 */
public interface HeCheckControl extends BaseFileService {

    /**
     * 断电
     *
     * @throws InterruptedException
     */
    public boolean powerOff() throws InterruptedException;

    /**
     * 启动检测
     *
     * @throws InterruptedException
     */
    public boolean start() throws InterruptedException;

    /**
     * 上电
     *
     * @param heCheckResultCallback 检测结果回调
     * @throws InterruptedException
     */
    public boolean powerOn(HeCheckApi.HeCheckResultCallback heCheckResultCallback) throws InterruptedException;
}
