// Stand-in for the app's back-end servers: a minimal HTTP/1.1 listener (JDK sockets only). The JDK's
// com.sun.net.httpserver cannot be used: it reads a request target "//netLoginNew" as a host name with an empty path
// and answers 404 before any handler runs, and the app sends exactly such targets.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

final class MiniHttp {
    static final class Request {
        String method;
        /** Raw path (before '?'), leading slashes kept. */
        String path;
        /** Raw query, or null. */
        String query;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
    }

    static final class Response {
        final int code;
        final String type;
        final byte[] body;

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    interface Handler {
        Response handle(Request r) throws IOException;
    }

    private final ServerSocket server;
    private final ExecutorService pool;
    /** Accepted connections still open (kept alive), closed by close() so a stopped server answers no more. */
    private final java.util.Set<Socket> open = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Binds 127.0.0.1:port and serves on daemon threads. */
    MiniHttp(int port, Handler h) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http-" + port);
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    open.add(s);
                    pool.execute(() -> {
                        serve(s, h);
                        open.remove(s);
                    });
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        pool.shutdownNow();
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        try {
            // the port is free only once the thread blocked in accept() has left
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void serve(Socket s, Handler h) {
        try (Socket sock = s; InputStream in = new BufferedInputStream(sock.getInputStream()); OutputStream out = sock.getOutputStream()) {
            sock.setSoTimeout(60000);
            while (true) {
                Request r = read(in);
                if (r == null) return;
                Response res;
                try {
                    res = h.handle(r);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    res = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
                boolean close = "close".equalsIgnoreCase(r.headers.get("connection"));
                String head = "HTTP/1.1 " + res.code + (res.code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + res.type
                        + "\r\nContent-Length: " + res.body.length + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                if (!r.method.equals("HEAD")) out.write(res.body);
                out.flush();
                if (close) return;
            }
        } catch (SocketException ignored) {
            // client went away
        } catch (IOException e) {
            // idle timeout or broken request: drop the connection
        }
    }

    private static Request read(InputStream in) throws IOException {
        String line = line(in);
        while (line != null && line.isEmpty()) line = line(in);
        if (line == null) return null;
        String[] p = line.split(" ");
        if (p.length < 2) throw new IOException("bad request line");
        Request r = new Request();
        r.method = p[0];
        String target = p[1];
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int k = target.indexOf('/', target.indexOf("//") + 2);
            target = k < 0 ? "/" : target.substring(k);
        }
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        r.query = q < 0 ? null : target.substring(q + 1);
        for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
            int c = h.indexOf(':');
            if (c > 0) r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
        }
        if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n = Integer.parseInt(line(in).split(";")[0].trim(), 16); n > 0; n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                b.write(in.readNBytes(n));
                line(in);
            }
            for (String t = line(in); t != null && !t.isEmpty(); t = line(in)) {
                // trailers ignored
            }
            r.body = b.toByteArray();
        } else if (r.headers.containsKey("content-length")) {
            r.body = in.readNBytes(Integer.parseInt(r.headers.get("content-length")));
        }
        return r;
    }

    /** One line without CR LF (UTF-8), or null at end of stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8);
    }
}
