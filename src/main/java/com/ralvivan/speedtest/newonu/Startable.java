/*
 * Start and stop hooks a controller exposes to its view.
 */
package com.ralvivan.speedtest.newonu;

public interface Startable {
    void start();
    void stop();
}
