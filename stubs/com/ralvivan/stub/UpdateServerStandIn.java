// Stand-in for the update server (the app market the launcher's update check asks): it answers
// from the version file it is given and serves the files to download.
package com.ralvivan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An HTTP server on a free loopback port; starting it points the app's setting update.url at it.
 * Its folder holds update.properties, read at each question: app.version and app.file (the app it
 * offers and its package, a file in the folder), firmware.version, firmware.area and
 * firmware.files (the module firmware it offers, for which region, its files in the folder,
 * separated by commas). A question (POST AppMarket/meid.action, form field region113_type dslapk
 * for the app, dslejz for the firmware) gets the offer, or {"result":"none"} for no app and an
 * empty answer for no firmware; GET on the same path answers "ok" (the app's reachability probe);
 * GET files/NAME serves a file of the folder.
 */
public class UpdateServerStandIn {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String PATH = "/AppMarket/meid.action";

    private final File folder;
    private final HttpServer server;

    private UpdateServerStandIn(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (JSONException e) {
                    throw new IOException(e);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public static UpdateServerStandIn start(File folder) throws IOException {
        UpdateServerStandIn standIn = new UpdateServerStandIn(folder);
        System.setProperty("update.url", standIn.url());
        return standIn;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            File file = new File(folder, path.substring("/files/".length()));
            if (!file.isFile() || !file.getParentFile().equals(folder)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            return;
        }
        if (!path.equals(PATH)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String answer = "ok";
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = form(exchange.getRequestBody());
            System.out.println("update server stand-in: asked " + form);
            answer = "dslejz".equals(form.get("region113_type")) ? firmware() : app();
        }
        byte[] body = answer.getBytes(UTF8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private String app() throws IOException, JSONException {
        Properties offer = offer();
        if (offer.getProperty("app.version") == null) {
            return new JSONObject().put("result", "none").toString();
        }
        return new JSONObject().put("result", "success").put("data", new JSONObject()
                .put("versionName", offer.getProperty("app.version"))
                .put("downloadUrl", url() + "files/" + offer.getProperty("app.file"))).toString();
    }

    private String firmware() throws IOException, JSONException {
        Properties offer = offer();
        if (offer.getProperty("firmware.version") == null) {
            return "";
        }
        JSONArray files = new JSONArray();
        for (String name : offer.getProperty("firmware.files", "").split(",")) {
            files.put(new JSONObject().put("name", name.trim()).put("url", url() + "files/" + name.trim()));
        }
        return new JSONObject().put("version", offer.getProperty("firmware.version"))
                .put("area", offer.getProperty("firmware.area"))
                .put("region113_json", new JSONObject().put("filelist", files)).toString();
    }

    private Properties offer() throws IOException {
        Properties offer = new Properties();
        File file = new File(folder, "update.properties");
        if (file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                offer.load(in);
            }
        }
        return offer;
    }

    private static Map<String, String> form(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<>();
        Scanner scanner = new Scanner(body, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
