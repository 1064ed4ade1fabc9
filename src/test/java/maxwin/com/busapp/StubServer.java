package maxwin.com.busapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts stubs/server/BusStubServer once for the test JVM; the JVM settings in pom.xml point the
 * app's http and https traffic at it. The server stops when the JVM ends.
 */
public final class StubServer {
    public static final int PORT = 18080;
    /** The address the server listens on: the proxy host that pom.xml gives the test JVM. */
    public static final String HOST = System.getProperty("http.proxyHost", "127.0.0.1");

    private StubServer() {
    }

    public static synchronized void start() throws Exception {
        if (listening()) {
            return;
        }
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dstub.bind=" + HOST, "stubs/server/BusStubServer.java").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.contains("BusStubServer ready")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("BusStubServer did not start");
        }
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // the server logs each request; the tests read its state through get()
                }
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /** GETs one of the server's own paths, such as /stub/bookings. */
    public static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://stub.local" + path).openConnection();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder body = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) {
                body.append(line).append('\n');
            }
            return body.toString();
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, PORT), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
