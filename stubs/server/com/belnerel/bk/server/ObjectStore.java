/*
 * Part of the replacement backend (not part of the app): stands in for the Aliyun OSS bucket the app
 * uploads its images to. It answers the oss-android-sdk's PutObject and GetObject for one bucket on a
 * loopback port, keeping the objects in memory, with the ETag and x-oss-hash-crc64ecma headers the
 * SDK checks and OSS's XML error for a missing key.
 *
 * It is a plain socket server rather than com.sun.net.httpserver: for an endpoint whose host it
 * takes for an IP address the SDK sends the path "//<objectKey>", which HttpServer reads as an
 * authority and answers 404 before any handler sees it.
 */
package com.belnerel.bk.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ObjectStore {

    private final ServerSocket socket;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private ObjectStore(ServerSocket socket) {
        this.socket = socket;
    }

    static ObjectStore start() throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        ObjectStore store = new ObjectStore(socket);
        Thread accept = new Thread(store::accept, "oss-store");
        accept.setDaemon(true);
        accept.start();
        return store;
    }

    String endpoint() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "oss-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** One request per connection; the answer says Connection: close. */
    private void serve(Socket client) {
        try (Socket c = client; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
            String[] requestLine = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                int i = h.indexOf(':');
                headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
            }
            String path = requestLine[1].replaceFirst("^[a-z]+://[^/]*", "").replaceFirst("\\?.*", "");
            String key = URLDecoder.decode(path.replaceAll("^/+", ""), StandardCharsets.UTF_8);
            if (requestLine[0].equals("PUT")) {
                byte[] data = body(in, headers);
                objects.put(key, data);
                answer(out, "200 OK", null, new byte[0], data);
            } else if (objects.containsKey(key)) {
                byte[] data = objects.get(key);
                answer(out, "200 OK", "application/octet-stream", requestLine[0].equals("HEAD") ? new byte[0] : data, data);
            } else {
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                        + "<Message>The specified key does not exist.</Message><RequestId>" + Tables.newId()
                        + "</RequestId><HostId>" + endpoint() + "</HostId><Key>" + key + "</Key></Error>";
                answer(out, "404 Not Found", "application/xml", xml.getBytes(StandardCharsets.UTF_8), null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** object, when given, adds the headers OSS sends about a stored object. */
    private static void answer(OutputStream out, String status, String type, byte[] body, byte[] object) throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        h.append("x-oss-request-id: ").append(Tables.newId()).append("\r\n");
        if (type != null) {
            h.append("Content-Type: ").append(type).append("\r\n");
        }
        if (object != null) {
            h.append("ETag: \"").append(md5(object)).append("\"\r\n");
            h.append("x-oss-hash-crc64ecma: ").append(Long.toUnsignedString(crc64(object))).append("\r\n");
        }
        h.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                 size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                data.write(in.readNBytes(size));
                line(in);
            }
            line(in);
        } else {
            data.write(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))));
        }
        return data.toByteArray();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format(Locale.ROOT, "%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** CRC-64/XZ (ECMA-182 polynomial, reflected), the checksum OSS sends in x-oss-hash-crc64ecma. */
    static long crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
        }
        return ~crc;
    }
}
