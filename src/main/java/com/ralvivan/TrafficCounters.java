/*
 * Holds receive and transmit statistics as volatile longs, so a value one thread writes is visible
 * to readers on other threads without locking.
 */
package com.ralvivan;

/**
 * 数据统计
 */
class TrafficCounters  extends ProgressState{
    volatile long rxBytes;
    volatile long txBytes;
    volatile long rxPackets;
    volatile long txPackets;
    volatile long rxErrors;
    volatile long txErrors;
    volatile long rxDrops;
    volatile long txDrops;
    volatile long rxUnicast;
    volatile long txUnicast;
    volatile long rxMulticast;
    volatile long txMulticast;
    volatile long rxBroadcast;
    volatile long txBroadcast;
    volatile long collisions;
}
