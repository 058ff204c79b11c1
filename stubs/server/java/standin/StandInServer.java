/*
 * Serves HTTP requests on a loopback socket that the JVM's http and https proxy properties are
 * pointed at, so outgoing calls reach local routes instead of the network. An accept thread hands
 * each connection to its own daemon thread, which loops over the requests on that connection,
 * reading the request line, the headers and a Content-Length or chunked body. A CONNECT request is
 * answered with 200, and the same loop then carries on over a server-side TLS socket built from
 * the keystore context, with the tunnel's host as the fallback host. Each parsed Request is
 * offered to the routes in turn, the most recently added first, and the first non-null Response is
 * written with a Content-Length header; if no route answers the result is a 404, and if one throws
 * it is a 500 carrying the exception text. When the offline flag is set, it is checked on each new
 * connection and after each request line is read, and the connection is closed without an answer.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in server for this machine: it answers the hosts that the app, the kit and the push client
 * call (api.storefront.example, appservice.example, sat.analytics.example, the push service's hosts,
 * the geo lookup hosts) so that a run needs no outside network.
 *
 * The code keeps its URLs. The server listens on 127.0.0.1 and acts as the JVM's HTTP and HTTPS
 * proxy (http.proxyHost / https.proxyHost): plain requests arrive in proxy form, https ones as a
 * CONNECT tunnel that is answered with the key the build makes (system property standin.keystore);
 * the build's trust store holds its certificate. Each area adds a {@link Route}.
 */
public final class StandInServer {

    /** One request, as the route sees it. */
    public static final class Request {
        public String method;
        public String scheme;
        public String host;
        public String path;
        public String rawQuery;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public byte[] body = new byte[0];

        public String header(String name) {
            return headers.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body's form fields (application/x-www-form-urlencoded). */
        public Map<String, String> form() {
            return parseForm(bodyText());
        }
    }

    /** One answer. */
    public static final class Response {
        public int status;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body == null ? new byte[0] : body;
            if (contentType != null) {
                headers.put("Content-Type", contentType);
            }
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A group of paths on some hosts. Returns null for a request it does not serve. */
    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static StandInServer instance;

    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private volatile boolean offline;

    /** Starts the server once for this JVM (port from standin.port, else any free one) and points the proxies at it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer(Integer.getInteger("standin.port", 0));
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        instance.pointProxiesHere();
        return instance;
    }

    private StandInServer(int port) throws Exception {
        sslContext = loadSslContext(System.getProperty("standin.keystore"));
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        registerRoutes();
        Thread acceptor = new Thread(this::acceptLoop, "stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The routes of each area. */
    private void registerRoutes() {
        addRoute(new AppServiceRoutes());
        addRoute(new RatasRoutes());
        addRoute(new AnalyticsRoutes());
        addRoute(new PushServiceRoutes());
        addRoute(new ShopApiRoutes());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void addRoute(Route route) {
        routes.add(0, route);
    }

    @SuppressWarnings("unchecked")
    public <T extends Route> T route(Class<T> type) {
        for (Route route : routes) {
            if (type.isInstance(route)) {
                return (T) route;
            }
        }
        return null;
    }

    /** While offline, every connection, new or kept alive, is dropped unanswered, as with no network. */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    private void pointProxiesHere() {
        String port = String.valueOf(getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
    }

    private static SSLContext loadSslContext(String keystorePath) throws Exception {
        if (keystorePath == null) {
            return null;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "stand-in connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            if (offline) {
                return;
            }
            serveRequests(s, s.getInputStream(), s.getOutputStream(), "http", null);
        } catch (IOException e) {
            // the client went away
        }
    }

    private void serveRequests(Socket socket, InputStream in, OutputStream out, String scheme, String tunnelHost)
            throws IOException {
        while (true) {
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty() || offline) {
                return;
            }
            String[] parts = requestLine.split(" ");
            Request request = new Request();
            request.method = parts[0];
            readHeaders(in, request.headers);
            if ("CONNECT".equals(request.method)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = parts[1].split(":")[0];
                SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, 443, true);
                tls.setUseClientMode(false);
                tls.startHandshake();
                serveRequests(tls, tls.getInputStream(), tls.getOutputStream(), "https", host);
                return;
            }
            request.body = readBody(in, request.headers);
            URI uri = URI.create(parts[1]);
            request.scheme = scheme;
            request.host = uri.getHost() != null ? uri.getHost() : hostOf(request.header("Host"), tunnelHost);
            request.path = uri.getRawPath();
            request.rawQuery = uri.getRawQuery();
            request.query.putAll(parseForm(uri.getRawQuery()));
            Response response = dispatch(request);
            writeResponse(out, request, response);
            if ("close".equalsIgnoreCase(request.header("Connection"))) {
                return;
            }
        }
    }

    private Response dispatch(Request request) {
        try {
            for (Route route : routes) {
                Response response = route.handle(request);
                if (response != null) {
                    return response;
                }
            }
            return Response.text(404, "no stand-in route for " + request.host + request.path);
        } catch (Exception e) {
            return Response.text(500, String.valueOf(e));
        }
    }

    private static void writeResponse(OutputStream out, Request request, Response response) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ')
                .append(reason(response.status)).append("\r\n");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        boolean bodyless = "HEAD".equals(request.method) || response.status == 204 || response.status == 304;
        head.append("Content-Length: ").append(bodyless ? 0 : response.body.length).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!bodyless) {
            out.write(response.body);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            default: return "Status";
        }
    }

    private static String hostOf(String hostHeader, String fallback) {
        if (hostHeader == null) {
            return fallback;
        }
        int colon = hostHeader.indexOf(':');
        return colon < 0 ? hostHeader : hostHeader.substring(0, colon);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void readHeaders(InputStream in, Map<String, String> headers) throws IOException {
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String length = headers.get("Content-Length");
        if (length != null) {
            return in.readNBytes(Integer.parseInt(length.trim()));
        }
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            readHeaders(in, new TreeMap<>());
            return body.toByteArray();
        }
        return new byte[0];
    }

    /** Decodes a query string or form body; a name without '=' maps to "". */
    public static Map<String, String> parseForm(String raw) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return fields;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The path's segments, without empty ones. */
    public static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
            }
        }
        return segments;
    }
}
