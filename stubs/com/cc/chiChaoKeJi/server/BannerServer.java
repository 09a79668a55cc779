/*
 * Stand-in for the app's banner server, its own back end, which can't be had here. An HTTP server
 * on loopback that serves, at /banner/list (the path of the BannerInfoUrl string), the list
 * {"stories":[{"picUrl":"..."}]} of the pictures in one folder, in name order, and each picture
 * at the URL that the list gives. Run: BannerServer <port> <folder>.
 */
package com.cc.chiChaoKeJi.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

public class BannerServer {
    private final HttpServer server;

    /**
     * Starts serving folder on 127.0.0.1 at port, or at a free port for 0.
     */
    public BannerServer(int port, final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/banner/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/banner/".length()), "UTF-8");
                File picture = new File(folder, name);
                if (name.equals("list")) {
                    send(exchange, 200, list(folder).getBytes("UTF-8"), "application/json; charset=utf-8");
                } else if (!name.contains("/") && picture.isFile()) {
                    send(exchange, 200, Files.readAllBytes(picture.toPath()), "image/" + name.substring(name.lastIndexOf('.') + 1));
                } else {
                    send(exchange, 404, new byte[0], "text/plain");
                }
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String list(File folder) throws IOException {
        String[] names = folder.list();
        Arrays.sort(names);
        StringBuilder json = new StringBuilder("{\"stories\":[");
        for (int i = 0; i < names.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"picUrl\":\"http://127.0.0.1:").append(getPort()).append("/banner/")
                    .append(URLEncoder.encode(names[i], "UTF-8").replace("+", "%20")).append("\"}");
        }
        return json.append("]}").toString();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        BannerServer server = new BannerServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("banner server on http://127.0.0.1:" + server.getPort() + "/banner/list serving " + args[1]);
    }
}
