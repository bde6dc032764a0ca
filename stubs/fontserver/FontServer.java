package fontserver;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Stand-in for the font download host that UpdateManager fetches from
 * ({@code http://.../cdlsched/getdl?fid=<NAME>_FILE_ID&...}): a small HTTP server on 127.0.0.1 that
 * answers a download of file id {@code <NAME>_FILE_ID} with the file {@code <name>.ttf} from its
 * folder (fid=BOLDFACE_FILE_ID gives boldface.ttf). stubs/fontserver/ holds those files, copies of
 * fonts this machine has (DejaVu) under the names the app asks for.
 *
 * <p>The app reaches it through one setting, the JVM's HTTP proxy ({@link #useAsHttpProxy()} sets
 * http.proxyHost/http.proxyPort to this server), so its fixed download host is never called.
 */
public final class FontServer implements Closeable {

    public final File folder;
    public final ServerSocket serverSocket;

    public FontServer(File folder) throws IOException {
        this.folder = folder;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try (Socket socket = serverSocket.accept()) {
                        answer(socket);
                    } catch (IOException e) {
                        // closed, or the client went away
                    }
                }
            }
        }, "font-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The one setting: the JVM sends its plain HTTP requests to this server. */
    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    @Override
    public void close() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        serverSocket.close();
    }

    private void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = in.readLine();
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // headers are not needed
        }
        File file = null;
        if (requestLine != null && requestLine.startsWith("GET ")) {
            URI target = URI.create(requestLine.split(" ")[1]);
            String fid = parameter(target.getRawQuery(), "fid");
            if ("/cdlsched/getdl".equals(target.getPath()) && fid != null && fid.endsWith("_FILE_ID")) {
                String name = fid.substring(0, fid.length() - "_FILE_ID".length()).toLowerCase(Locale.ROOT);
                file = new File(folder, name + ".ttf");
            }
        }
        OutputStream out = socket.getOutputStream();
        if (file != null && file.isFile()) {
            byte[] body = Files.readAllBytes(file.toPath());
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
        } else {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        out.flush();
    }

    private static String parameter(String query, String key) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return pair.substring(key.length() + 1);
                }
            }
        }
        return null;
    }
}
