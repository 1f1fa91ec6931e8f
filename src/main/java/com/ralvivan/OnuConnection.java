/*
 * Each ONU action of the box is one request-reply round trip over the channel. BoxOnu writes a
 * WifiStateHolder request's frame, reads one reply frame within REPLY_TIMEOUT and lets the same
 * request decode that frame to a boolean. create returns a BoxOnu whatever the platform. Every
 * failure is reported as false rather than thrown, so callers cannot tell a refusal from a broken
 * link.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.util.DebugLog;

import java.io.IOException;

/**
 * The box's hold on its ONU: power, reset, work mode and the watchdog of the box's ONU service,
 * asked for with frames over the box link.
 */
public final class OnuConnection {
    private static final String TAG = "OnuConnection";
    /**
     * How long the box has to answer, in milliseconds.
     */
    private static final long REPLY_TIMEOUT = 10 * 1000L;

    private OnuConnection() {
    }

    public interface ConnectionListener {
        /**
         * Whether the ONU is powered.
         */
        boolean isReady();

        boolean powerOn();

        /**
         * Restarts the ONU.
         */
        boolean reset();

        /**
         * Sends the heartbeat request that keeps the box's ONU service watchdog fed; true when the
         * box's reply decodes as success.
         */
        boolean feedWatchdog();

        boolean startSimulate();

        boolean startTest();

        /**
         * Powers the ONU off.
         */
        boolean close();
    }

    /**
     * The hold on the ONU of the box at the other end of the channel; the platform names the way
     * the app reaches that ONU's shell, the box is held over its link either way.
     */
    public static ConnectionListener create(ONUHelper.Platform platform, BaseChannel channel) {
        return new BoxOnu(channel);
    }

    private static final class BoxOnu implements ConnectionListener {
        private final BaseChannel channel;

        BoxOnu(BaseChannel channel) {
            this.channel = channel;
        }

        /**
         * Writes the request, then blocks for the next frame on the channel for up to 10 s.
         * Whatever frame arrives first goes to request.decode, so the reply must come before any
         * other frame on the link. IOException and InterruptedException are logged and give false,
         * the same as a negative reply.
         */
        private boolean ask(WifiStateHolder request) {
            try {
                channel.write(request.encode());
                return request.decode(channel.readFrame(REPLY_TIMEOUT));
            } catch (IOException e) {
                DebugLog.error(TAG, request + " failed", e);
            } catch (InterruptedException e) {
                DebugLog.error(TAG, request + " interrupted", e);
            }
            return false;
        }

        @Override
        public boolean isReady() {
            return ask(WifiStateHolder.onuState);
        }

        @Override
        public boolean powerOn() {
            return ask(WifiStateHolder.onuPowerOn);
        }

        @Override
        public boolean reset() {
            return ask(WifiStateHolder.onuReset);
        }

        @Override
        public boolean feedWatchdog() {
            return ask(WifiStateHolder.heartbeat);
        }

        @Override
        public boolean startSimulate() {
            return ask(WifiStateHolder.simulate);
        }

        @Override
        public boolean startTest() {
            return ask(WifiStateHolder.test);
        }

        @Override
        public boolean close() {
            return ask(WifiStateHolder.onuPowerOff);
        }
    }
}
