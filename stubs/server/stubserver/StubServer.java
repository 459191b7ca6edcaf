/*
 * Starts two loopback listeners, once: port 80 plain and port 443 over TLS, using a JKS keystore.
 * Each listener has a daemon accept thread, and that thread gives every connection its own daemon
 * worker. A worker reads one request line, the headers with their names lowercased, and a body of
 * Content-Length bytes. It picks the service by the Host header with any port removed, writes one
 * response and closes the connection. An unknown host gets 404 and a thrown exception gets 500.
 * stop() closes both sockets, which ends the accept loops.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stub server: stands for every outside server the app talks to (the company's back office,
 * help-on-biz, real time and push registration, the bike-sharing service, the trip planner,
 * Google Places and Geocoding). It listens on 127.0.0.1, port 80 and port 443 (TLS with the
 * build's keystore), and hands each request to the service named by its Host header; stubs/hosts
 * points every host name at this machine. A plain HTTP/1.1 server, so that header names keep the
 * casing the app reads.
 */
public class StubServer {
    public interface Service {
        void handle(Exchange exchange) throws Exception;
    }

    private static final Map<String, Service> SERVICES = new HashMap<>();
    private static ServerSocket http, https;

    static {
        SERVICES.put("backoffice.transit.example", new BackOffice());
        SERVICES.put("webservice.transit.example", new BackOffice());
        SERVICES.put("helponbiz.transit.example", new HelpOnBiz());
        SERVICES.put("realtime.transit.example", new RealTime());
        SERVICES.put("www.transit-operator.example", new Transporlis());
        SERVICES.put("maps.googleapis.com", new GooglePlaces());
        SERVICES.put("bikes.transit.example", new BikeSharing());
    }

    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = new ServerSocket();
        http.setReuseAddress(true);
        http.bind(new InetSocketAddress(loopback, 80));
        https = tls().getServerSocketFactory().createServerSocket();
        https.setReuseAddress(true);
        https.bind(new InetSocketAddress(loopback, 443));
        accept(http);
        accept(https);
    }

    public static synchronized void stop() throws IOException {
        if (http != null) {
            http.close();
            https.close();
            http = null;
            https = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    private static SSLContext tls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void accept(ServerSocket server) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = line(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); header != null && !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            Exchange exchange = new Exchange(parts[0], parts[1], headers, body);
            String host = headers.getOrDefault("host", "").replaceFirst(":\\d+$", "");
            Service service = SERVICES.get(host);
            try {
                if (service == null) {
                    exchange.reply(404, "{}");
                } else {
                    service.handle(exchange);
                }
            } catch (Exception e) {
                e.printStackTrace();
                exchange.reply(500, "{}");
            }
            write(s.getOutputStream(), exchange);
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) {
            if (c == '\n') {
                return line.toString();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.length() == 0 ? null : line.toString();
    }

    private static void write(OutputStream out, Exchange exchange) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>(exchange.responseHeaders);
        headers.put("Content-Length", String.valueOf(exchange.responseBody.length));
        headers.put("Connection", "close");
        StringBuilder head = new StringBuilder("HTTP/1.1 " + exchange.status + " " + reason(exchange.status) + "\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(exchange.responseBody);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            // Statuses not listed here, such as the 500 that serve() sends, get the reason phrase
            // "Status" instead of the standard HTTP phrase.
            default: return "Status";
        }
    }
}
