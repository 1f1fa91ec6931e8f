/*
 * Declares callbacks for error reports (with a code, a TaskResultCode and an optional exception),
 * for state changes, and for sending a BreakpointInfo frame on a channel with a sequence id. It
 * also declares queries for operation support, channel activity and the frame for an operation. By
 * extending BreakpointStore, an implementation also serves as okdownload breakpoint storage.
 */
package com.ralvivan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointStore;

import java.io.IOException;

public interface PonDeviceCallback extends BreakpointStore {
    /**
     * 错误回调
     *
     * @param encodedData     错误码
     * @param taskResultCode    对应的状态码
     * @param encodeException 异常信息
     */
    void onError(int encodedData, @NonNull TaskResultCode taskResultCode, @Nullable Exception encodeException);

    /**
     * 发送数据回调
     * @param breakpointInfo 表示断点信息
     * @param channelId 需要发送到的通道id
     * @param seqId 序列id，表示当前需要发送的序列
     * @throws IOException
     */
    void sendFrame(@NonNull BreakpointInfo breakpointInfo, int channelId, long seqId) throws IOException;

    /**
     * 状态更新回调
     * @param status 状态
     */
    void onStateChanged(int status);

    /**
     * 询问某操作是否支持
     * @param operationId 操作id
     * @return 是否支持
     */
    boolean isSupported(int operationId);

    /**
     * 查询当前通道是否有效
     * @param channelId 通道id
     * @return 是否有效
     */
    boolean isActive(int channelId);

    /**
     * 获取某操作对应的帧
     * @param operationId 操作id
     * @return 帧，可能为null
     */
    @Nullable
    BreakpointInfo getFrame(int operationId);
}
