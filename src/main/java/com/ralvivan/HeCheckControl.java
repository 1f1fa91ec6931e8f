package com.ralvivan;

import com.ralvivan.support.openapi.HeCheckApi;

/**
 * 检测接口
 */
public interface HeCheckControl extends BaseFileService {

    /**
     * 连接状态
     *
     * @throws InterruptedException
     */
    public boolean isConnected() throws InterruptedException;

    /**
     * 是否正在检测
     *
     * @throws InterruptedException
     */
    public boolean isChecking() throws InterruptedException;

    /**
     * 启动检测
     *
     * @param heCheckResultCallback 检测结果回调
     * @throws InterruptedException
     */
    public boolean startCheck(HeCheckApi.HeCheckResultCallback heCheckResultCallback) throws InterruptedException;
}
