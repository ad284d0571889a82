/*
 * Runs a throwaway HTTP server on the loopback address for the network tests, where each test
 * registers a handler per path with on and points its client at url. Every request to a registered
 * path bumps that path's counter and appends the path to order, and only then calls the handler
 * with the 1-based hit number, so handlers can answer the first attempt differently from later
 * ones. The static body and reply helpers read a request and write a whole answer.
 */
package com.renvivel.common;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** An HTTP server on 127.0.0.1 (a free port) for the network tests; it counts the hits of each path. */
public final class LocalServer implements AutoCloseable {
  public interface Handler {
    void handle(HttpExchange exchange, int hit) throws Exception;
  }

  private final HttpServer server;
  private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
  public final List<String> order = new CopyOnWriteArrayList<>();

  public LocalServer() throws IOException {
    // Port 0 lets the system pick a free port, which url later reads back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // A cached pool gives each request its own thread, so a handler that blocks does not hold back
    // requests to other paths.
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  public void on(String path, Handler handler) {
    hits.put(path, new AtomicInteger());
    server.createContext(path, exchange -> {
      // Counted before the handler runs, so the first request sees hit 1.
      int hit = hits.get(path).incrementAndGet();
      // Records arrival order across all paths; the priority test compares positions in it.
      order.add(path);
      try {
        handler.handle(exchange, hit);
      } catch (Exception e) {
        // the client sees the connection end
      } finally {
        exchange.close();
      }
    });
  }

  public int hits(String path) {
    // Only paths registered through on have a counter; any other path makes get run on null.
    return hits.get(path).get();
  }

  public static String body(HttpExchange exchange) throws IOException {
    InputStream in = exchange.getRequestBody();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    return out.toString("UTF-8");
  }

  public static void reply(HttpExchange exchange, int code, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    // A length of -1 tells HttpServer there is no body, so an empty body gives -1 rather than 0.
    exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    }
  }

  @Override
  public void close() {
    // A delay of 0 stops at once without waiting for open exchanges.
    server.stop(0);
  }
}
