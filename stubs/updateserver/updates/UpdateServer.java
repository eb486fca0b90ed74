// Stand-in for the app's update server at updates.example, which can't be had here. It serves
// what ExecTask asks for (update.html, update2.html, count2.html, recording.html and the debug
// pages) from its own data: the INSERT lines of the SQL files it is given, by default the
// bundled database's SQL and the newer rows in stubs/updateserver/newer.sql.
//
// The app is pointed at it by a setting, not by its code: the JVM's proxy properties
// (http.proxyHost/Port, https.proxyHost/Port) aimed at this server. It accepts an https CONNECT
// and speaks TLS inside the tunnel as updates.example, with a certificate that keytool makes
// for it at start; the client trusts it through trustingSocketFactory() (or javax.net.ssl.trustStore).
// A plain http request is answered too, as the server's http side would.
//
// Start: java stubs/updateserver/updates/UpdateServer.java [port] [sql files...]
package updates;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class UpdateServer implements AutoCloseable {

    public static final String PASSWORD = "updates";

    private final Map<String, List<List<String>>> tables = new HashMap<>();
    private final List<String> recordings = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket serverSocket;
    private final Path keyStoreFile;
    private final KeyStore keyStore;
    private final SSLContext serverContext;

    public UpdateServer(int port, Path... sqlFiles) throws IOException, GeneralSecurityException {
        for (Path file : sqlFiles) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (line.startsWith("INSERT INTO ")) {
                    String table = line.substring(12, line.indexOf(' ', 12));
                    tables.computeIfAbsent(table, t -> new ArrayList<>())
                            .add(parseValues(line.substring(line.indexOf('(') + 1, line.lastIndexOf(')'))));
                }
            }
        }
        // Rows are served in the order of their first column: filename and item number.
        for (List<List<String>> rows : tables.values()) {
            rows.sort(Comparator.comparingInt(row -> Integer.parseInt(row.get(0))));
        }
        keyStoreFile = Files.createTempDirectory("update-server").resolve("updates.p12");
        keytool("-genkeypair", "-alias", "updates", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2",
                "-dname", "CN=updates.example", "-ext", "SAN=dns:updates.example", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keys.getKeyManagers(), null, null);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "update-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Where the server's key and certificate are kept: a PKCS12 store, password {@link #PASSWORD}. */
    public Path getKeyStoreFile() {
        return keyStoreFile;
    }

    /** A client socket factory that trusts this server's certificate, and only it. */
    public SSLSocketFactory trustingSocketFactory() throws GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    /** The reports sent to recording.html, in the order they came. */
    public List<String> getRecordings() {
        return recordings;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        Files.deleteIfExists(keyStoreFile);
        Files.deleteIfExists(keyStoreFile.getParent());
    }

    /** The values of one INSERT line: numbers and '…' strings with '' for a quote. */
    private static List<String> parseValues(String text) {
        List<String> values = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            StringBuilder value = new StringBuilder();
            if (text.charAt(i) == '\'') {
                i++;
                while (!(text.charAt(i) == '\'' && (i + 1 >= text.length() || text.charAt(i + 1) != '\''))) {
                    value.append(text.charAt(i));
                    i += text.charAt(i) == '\'' ? 2 : 1;
                }
                i++;
            }
            while (i < text.length() && text.charAt(i) != ',') {
                value.append(text.charAt(i++));
            }
            values.add(value.toString().trim());
            i++;
        }
        return values;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> handle(socket), "update-server-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            Request request = readRequest(s.getInputStream());
            if (request.method().equals("CONNECT")) {
                // The tunnel opens, and the request inside it comes over TLS.
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                try (SSLSocket tls = (SSLSocket) serverContext.getSocketFactory().createSocket(s, null, s.getPort(), false)) {
                    tls.setUseClientMode(false);
                    serve(tls, readRequest(tls.getInputStream()));
                }
                return;
            }
            serve(s, request);
        } catch (IOException | RuntimeException e) {
            System.err.println("update server: " + e);
        }
    }

    private record Request(String method, String target, String body) {
    }

    private static Request readRequest(InputStream in) throws IOException {
        String[] parts = readLine(in).split(" ");
        int contentLength = 0;
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            if (header.toLowerCase().startsWith("content-length:")) {
                contentLength = Integer.parseInt(header.substring(15).trim());
            }
        }
        return new Request(parts[0], parts[1], new String(in.readNBytes(contentLength), StandardCharsets.UTF_8));
    }

    private void serve(Socket s, Request request) throws IOException {
        String page = request.target().substring(request.target().lastIndexOf('/') + 1);
        String number = request.body().startsWith("number=") ? request.body().substring(7) : "";
        String answer = answer(page, number);
        respond(s.getOutputStream(), answer == null ? 404 : 200, answer == null ? "" : answer);
    }

    /** The page's answer, or null for a page this server does not have. */
    String answer(String page, String number) {
        switch (page) {
            case "update.html":
            case "debugupdate.html":
                return rowsAfter("data001", number);
            case "update2.html":
            case "debugupdate2.html":
                return rowsAfter("item000001", number);
            case "count2.html":
                // One "filename,higawari,tag01<BR>" row a diagnosis, in filename order.
                StringBuilder counts = new StringBuilder("<html><body>");
                for (List<String> row : table("data001")) {
                    counts.append(row.get(0)).append(',').append(row.get(4)).append(',').append(row.get(5)).append("<BR>");
                }
                return counts.append("</body></html>").toString();
            case "recording.html":
                recordings.add(number);
                System.err.println("update server: report " + number);
                // Answered as a page with no rows, in the shape of the other pages.
                return "<html><body>0</body></html>";
            default:
                return null;
        }
    }

    /** "<body>F<p>v1,…,vF,</p>…</body>": the rows after the client's count, F fields each. */
    private String rowsAfter(String table, String number) {
        List<List<String>> rows = table(table);
        int known = number.isEmpty() ? 0 : Integer.parseInt(number.trim());
        StringBuilder sb = new StringBuilder("<html><body>").append(rows.isEmpty() ? 0 : rows.get(0).size());
        for (List<String> row : rows.subList(Math.min(Math.max(known, 0), rows.size()), rows.size())) {
            sb.append("<p>");
            for (String value : row) {
                sb.append(value).append(',');
            }
            sb.append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    private List<List<String>> table(String name) {
        return tables.getOrDefault(name, Collections.emptyList());
    }

    private static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void respond(OutputStream out, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: text/html; charset=UTF-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        List<Path> files = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            files.add(Path.of(args[i]));
        }
        if (files.isEmpty()) {
            files.add(Path.of("src/main/sql/database.sql"));
            files.add(Path.of("stubs/updateserver/newer.sql"));
        }
        UpdateServer server = new UpdateServer(port, files.toArray(new Path[0]));
        System.out.println("update server stand-in on 127.0.0.1:" + server.getPort()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.getPort()
                + " -Djavax.net.ssl.trustStore=" + server.getKeyStoreFile() + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD + ")");
        Thread.currentThread().join();
    }
}
