package com.quatatec.core.api.library.utility;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: an HTTP server on localhost that records the last request and answers with the status and body set.
 */
class RecordingServer implements AutoCloseable
{
    private final HttpServer server;
    String method;
    String uri;
    Headers headers;
    String body;
    int status = 200;
    String reply = "";

    RecordingServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange ->
        {
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI().toString();
            headers = exchange.getRequestHeaders();
            body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            final byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Reply", "recorded");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream outputStream = exchange.getResponseBody())
            {
                outputStream.write(bytes);
            }
        });
        server.start();
    }

    String url()
    {
        return "http://localhost:" + server.getAddress().getPort();
    }

    @Override
    public void close()
    {
        server.stop(0);
    }
}
