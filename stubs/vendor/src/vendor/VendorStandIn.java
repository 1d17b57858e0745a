/*
 * Stand-in for the vendor's servers, which can't be had here: an HTTPS server on 127.0.0.1 that
 * serves the content files (cards' zips, movies) from stubs/vendor/files and answers the receipt
 * checks of BillingManger, always unpaid; and a CONNECT tunnel on 127.0.0.1 in front of it. The
 * app's URLs stay as written: the host points https.proxyHost/https.proxyPort at the tunnel and
 * javax.net.ssl.trustStore at this server's certificate (see hostSettings()).
 */
package vendor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorStandIn {
    /** The hosts of the app's URLs that this stand-in answers for. */
    static final String[] HOSTS = {"cdn.appvendor.example", "www.appvendor.example"};
    private static final String PASSWORD = "standin";

    private final Path files;
    private final Path keyStore;
    private final ServerSocket https;
    private final ServerSocket tunnel;

    private VendorStandIn(Path files) throws Exception {
        this.files = files;
        keyStore = makeKeyStore();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        InetAddress local = InetAddress.getLoopbackAddress();
        https = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 50, local);
        tunnel = new ServerSocket(0, 50, local);
        daemon(() -> accept(https, this::serve));
        daemon(() -> accept(tunnel, this::connect));
    }

    /** Starts the servers; files is the folder of served files (stubs/vendor/files). */
    public static VendorStandIn start(Path files) throws Exception {
        return new VendorStandIn(files);
    }

    /** The JVM settings that point the app's https URLs at this stand-in. */
    public Map<String, String> hostSettings() {
        Map<String, String> settings = new HashMap<>();
        settings.put("https.proxyHost", "127.0.0.1");
        settings.put("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        settings.put("javax.net.ssl.trustStore", keyStore.toString());
        settings.put("javax.net.ssl.trustStorePassword", PASSWORD);
        settings.put("javax.net.ssl.trustStoreType", "PKCS12");
        return settings;
    }

    private static Path makeKeyStore() throws Exception {
        Path dir = Files.createTempDirectory("vendor-standin");
        Path store = dir.resolve("vendor.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "vendor", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        return store;
    }

    private interface Handler {
        void handle(Socket socket) throws Exception;
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private static void accept(ServerSocket server, Handler handler) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                daemon(() -> {
                    try (Socket s = socket) {
                        handler.handle(s);
                    } catch (Exception e) {
                        // the client went away
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /** CONNECT host:443 -> a byte pipe to the HTTPS server, whatever the host. */
    private void connect(Socket client) throws Exception {
        InputStream in = client.getInputStream();
        String requestLine = readHeaders(in, new HashMap<>());
        if (requestLine == null || !requestLine.startsWith("CONNECT ")) {
            client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        try (Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getLocalPort())) {
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            client.getOutputStream().flush();
            Thread up = new Thread(() -> pipe(in, server));
            up.setDaemon(true);
            up.start();
            pipe(server.getInputStream(), client);
            up.join(1000);
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    /** Reads the request line and the headers (names in lower case); null at end of stream. */
    private static String readHeaders(InputStream in, Map<String, String> headers) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null) return null;
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return requestLine;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) return line.size() == 0 ? null : line.toString(StandardCharsets.US_ASCII);
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    /** One request a connection: GET serves a file, POST answers a receipt check. */
    private void serve(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        Map<String, String> headers = new HashMap<>();
        String requestLine = readHeaders(in, headers);
        if (requestLine == null) return;
        String[] parts = requestLine.split(" ");
        String method = parts[0], path = parts.length > 1 ? parts[1].replaceAll("\\?.*", "") : "/";
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        OutputStream out = socket.getOutputStream();
        if (method.equals("POST") && path.endsWith("/verification/google/products")) {
            respond(out, 200, "application/json", purchaseAnswer(new JSONObject(new String(body, StandardCharsets.UTF_8))));
        } else if (method.equals("POST") && path.endsWith("/verification/google/restore")) {
            respond(out, 200, "application/json", restoreAnswer(new JSONObject(new String(body, StandardCharsets.UTF_8))));
        } else if (method.equals("GET") && isServed(path)) {
            File file = files.resolve(path.substring(1)).toFile();
            String head = "HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + file.length()
                    + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            try (InputStream fileIn = new FileInputStream(file)) {
                fileIn.transferTo(out);
            }
        } else {
            respond(out, 404, "text/plain", "not found");
        }
        out.flush();
    }

    private boolean isServed(String path) {
        Path file = files.resolve(path.substring(1)).normalize();
        return file.startsWith(files.normalize()) && Files.isRegularFile(file);
    }

    /** A purchase can't be verified here: status 1, not bought. */
    static String purchaseAnswer(JSONObject request) throws Exception {
        JSONObject data = new JSONObject().put("product_id", request.optString("product_id")).put("purchaseState", -1);
        return new JSONObject().put("status", 1).put("data", data).toString();
    }

    /** Each product sent is answered as not bought. */
    static String restoreAnswer(JSONObject request) throws Exception {
        JSONArray sent = request.optJSONArray("product_list"), answered = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            answered.put(new JSONObject().put("product_id", sent.getJSONObject(i).optString("product_id"))
                    .put("status", 1).put("purchaseState", -1));
        }
        return new JSONObject().put("status", 0).put("data", new JSONObject().put("product_list", answered)).toString();
    }

    private static void respond(OutputStream out, int code, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
    }
}
