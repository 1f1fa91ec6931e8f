// Stand-in for the HTTP hosts of the bandwidth test (BandwidthMeterAPI, StBandwidthMeter): a
// loopback server with a test file to download.
package com.ralvivan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * An HTTP server on a free loopback port; GET on any path answers a file of the setting
 * bandwidth.fileSize bytes (default 10000000), sent at bandwidth.rate bytes per second per
 * download (default 1000000), so the speed the test measures is known.
 */
public final class BandwidthHostStandIn {
    private final HttpServer server;

    private BandwidthHostStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    send(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public static BandwidthHostStandIn start() throws IOException {
        return new BandwidthHostStandIn();
    }

    /**
     * The URL of the test file.
     */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/test.bin";
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange) throws IOException {
        long size = Long.getLong("bandwidth.fileSize", 10000000);
        int chunk = (int) Math.max(1, Long.getLong("bandwidth.rate", 1000000) / 10);
        exchange.sendResponseHeaders(200, size);
        OutputStream out = exchange.getResponseBody();
        byte[] bytes = new byte[chunk];
        for (long sent = 0; sent < size; sent += chunk) {
            long begin = System.currentTimeMillis();
            out.write(bytes, 0, (int) Math.min(chunk, size - sent));
            out.flush();
            try {
                Thread.sleep(Math.max(0, 100 - (System.currentTimeMillis() - begin)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
