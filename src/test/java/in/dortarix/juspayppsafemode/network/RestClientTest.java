/*
 * Checks RestClient.post against a JDK HttpServer on a loopback port: the method, headers and form
 * body it sends, and the RestResponse it returns for a gzip reply, error statuses and a refused
 * connection. serve starts a new server on each call, records the incoming request into received,
 * and answers with the given status and body. tearDown stops whichever server the field holds
 * last.
 */
package in.dortarix.juspayppsafemode.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
  private HttpServer server;
  private final Map<String, String> received = new LinkedHashMap<>();

  /** Serves /pay on 127.0.0.1: records the request, then answers with the given status and body. */
  private URL serve(int status, byte[] body, boolean gzip) throws Exception {
    // Port 0 lets the OS choose a free port, which is read back when the URL is built.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/pay", exchange -> {
      received.put("method", exchange.getRequestMethod());
      received.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
      received.put("poweredBy", exchange.getRequestHeaders().getFirst("X-Powered-By"));
      received.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      byte[] reply = body;
      // The gzip reply is sent with Content-Encoding, so the body assertion holds only if the
      // client decompresses it.
      if (gzip) {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(zipped)) { z.write(body); }
        reply = zipped.toByteArray();
        exchange.getResponseHeaders().add("Content-Encoding", "gzip");
      }
      exchange.getResponseHeaders().add("X-Order", "42");
      // For HttpServer, -1 means no body and 0 would mean chunked, so empty replies pass -1.
      exchange.sendResponseHeaders(status, reply.length > 0 ? reply.length : -1);
      try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
    });
    server.start();
    return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/pay");
  }

  @After
  public void tearDown() {
    if (server != null) server.stop(0);
  }

  private static Map<String, String> form() {
    Map<String, String> data = new LinkedHashMap<>();
    data.put("order", "42");
    // The space and '&' test the encoding: they are sent as '+' and %26, as asserted in the POST
    // test.
    data.put("note", "x y&z");
    return data;
  }

  @Test
  public void postSendsFormAndGunzipsReply() throws Exception {
    byte[] json = "{\"status\":\"CHARGED\"}".getBytes(StandardCharsets.UTF_8);
    RestResponse response = new RestClient().post(serve(200, json, true), form());

    assertEquals("POST", received.get("method"));
    assertEquals("application/x-www-form-urlencoded", received.get("type"));
    assertEquals("Dortarix EC SDK for Android", received.get("poweredBy"));
    assertEquals("order=42&note=x+y%26z", received.get("body"));
    assertEquals(200, response.statusCode);
    // JDK Headers sends names with the first letter upper case and the rest lower case, so
    // "X-Order" arrives as "X-order".
    assertEquals("42", response.headers.get("X-order").get(0));
    assertArrayEquals(json, response.responseBody);
  }

  @Test
  public void errorReplyIsReadFromErrorStream() throws Exception {
    byte[] text = "no such order".getBytes(StandardCharsets.UTF_8);
    // A 404 still yields its status and its body bytes.
    RestResponse response = new RestClient().post(serve(404, text, false), form());

    assertEquals(404, response.statusCode);
    assertArrayEquals(text, response.responseBody);

    // Stops the first server before serve overwrites the field; tearDown stops only the last one.
    server.stop(0);
    // A 500 with an empty body still reports its status.
    assertEquals(500, new RestClient().post(serve(500, new byte[0], false), form()).statusCode);
  }

  @Test
  public void refusedConnectionGivesFailureValue() throws Exception {
    URL url = serve(200, new byte[0], false);
    server.stop(0);
    // The stopped server makes the connection fail; clearing the field keeps tearDown from
    // stopping it again.
    server = null;

    RestResponse response = new RestClient().post(url, form());

    // A failed connection comes back as status -1 with null headers and body, not as an exception.
    assertEquals(-1, response.statusCode);
    assertNull(response.headers);
    assertNull(response.responseBody);
  }
}
