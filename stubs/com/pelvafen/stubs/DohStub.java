/*
 * Stand-in for the DNS-over-HTTPS resolver, JDK only. Run: java stubs/com/pelvafen/stubs/DohStub.java
 * [port] [records file]   (defaults: 8053, stubs/doh-records.txt)
 *
 * POST /dns-query with an application/dns-message body (RFC 8484): parses the question and answers
 * A or AAAA from the records file ("name type address" per line); NXDOMAIN for a name it does not
 * hold. Plain HTTP on 127.0.0.1.
 */
package com.pelvafen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class DohStub {
    private static final int TYPE_A = 1;
    private static final int TYPE_AAAA = 28;

    private final HttpServer server;
    private final Path recordsFile;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8053;
        Path records = Path.of(args.length > 1 ? args[1] : "stubs/doh-records.txt");
        DohStub stub = new DohStub(port, records);
        System.out.println("DoH stand-in on http://127.0.0.1:" + stub.port() + "/dns-query");
    }

    public DohStub(int port, Path recordsFile) throws IOException {
        this.recordsFile = recordsFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/dns-query", this::handle);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] query = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        try {
            answer = answer(query);
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/dns-message");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Builds the DNS response message for one wire-format query. */
    byte[] answer(byte[] query) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(query);
        int id = in.getShort() & 0xFFFF;
        int flags = in.getShort() & 0xFFFF;
        if ((in.getShort() & 0xFFFF) != 1) throw new IllegalArgumentException("One question expected");
        in.position(12);
        StringBuilder name = new StringBuilder();
        for (int len = in.get() & 0xFF; len != 0; len = in.get() & 0xFF) {
            if (name.length() > 0) name.append('.');
            byte[] label = new byte[len];
            in.get(label);
            name.append(new String(label, java.nio.charset.StandardCharsets.US_ASCII));
        }
        int qtype = in.getShort() & 0xFFFF;
        in.getShort(); // class
        int questionEnd = in.position();

        boolean known = false;
        List<byte[]> addresses = new ArrayList<>();
        for (String line : Files.readAllLines(recordsFile)) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 3 || line.startsWith("#") || !f[0].equalsIgnoreCase(name.toString())) continue;
            known = true;
            int type = f[1].equalsIgnoreCase("AAAA") ? TYPE_AAAA : TYPE_A;
            if (type == qtype) addresses.add(InetAddress.getByName(f[2]).getAddress());
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer header = ByteBuffer.allocate(12);
        header.putShort((short) id);
        // QR and RA set; opcode and RD copied from the query; RCODE 3 (NXDOMAIN) for unknown names.
        header.putShort((short) (0x8080 | (flags & 0x7900) | (known ? 0 : 3)));
        header.putShort((short) 1).putShort((short) addresses.size()).putShort((short) 0).putShort((short) 0);
        out.write(header.array());
        out.write(query, 12, questionEnd - 12);
        for (byte[] address : addresses) {
            ByteBuffer record = ByteBuffer.allocate(12 + address.length);
            record.putShort((short) 0xC00C).putShort((short) qtype).putShort((short) 1).putInt(300);
            record.putShort((short) address.length).put(address);
            out.write(record.array());
        }
        return out.toByteArray();
    }
}
