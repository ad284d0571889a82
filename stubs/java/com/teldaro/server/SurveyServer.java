/*
 * Stand-in for the survey SDK's server (com.teldaro), which can't be had here. A small HTTP server
 * on 127.0.0.1 (any free port; the SDK reads its address from the system property
 * com.teldaro.server) that holds surveys as data, matches them to tracked events and records the
 * visitors, events, errors and answers it is sent.
 */
package com.teldaro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SurveyServer {
  /** Sample data: a survey shown after "checkout_done" and a debug survey. */
  public static final String SAMPLE_SURVEYS = "["
      + "{\"surveyId\":7,\"unitId\":70,\"event\":\"checkout_done\",\"delay\":2,"
      + "\"questions\":["
      + "{\"unit\":71,\"name\":1,\"type\":\"RATING\",\"props\":{\"text\":\"How was checkout?\","
      + "\"options\":[{\"id\":1,\"label\":\"1\",\"value\":\"1\"},{\"id\":2,\"label\":\"2\",\"value\":\"2\"},"
      + "{\"id\":3,\"label\":\"3\",\"value\":\"3\"}],\"properties\":{\"captionText\":\"1 = poor, 3 = great\"}}},"
      + "{\"unit\":72,\"name\":2,\"type\":\"OPEN_TEXT\",\"props\":{\"text\":\"What could be better?\","
      + "\"properties\":{\"buttonText\":\"Send\",\"openTextPlaceholder\":\"Your thoughts\"}}}],"
      + "\"endCard\":{\"title\":\"Thank you!\",\"subtitle\":\"Your answers help us.\"}},"
      + "{\"surveyId\":9,\"unitId\":90,\"debug\":true,"
      + "\"questions\":["
      + "{\"unit\":91,\"name\":1,\"type\":\"SINGLE_CHOICE\",\"props\":{\"text\":\"Did the survey show?\","
      + "\"options\":[{\"id\":1,\"label\":\"Yes\",\"value\":\"yes\"},{\"id\":2,\"label\":\"No\",\"value\":\"no\"}]}},"
      + "{\"unit\":92,\"name\":2,\"type\":\"MULTIPLE_CHOICE\",\"props\":{\"text\":\"What did you see?\","
      + "\"options\":[{\"id\":1,\"label\":\"Dots\",\"value\":\"dots\"},{\"id\":2,\"label\":\"Buttons\",\"value\":\"buttons\"}]}}]}"
      + "]";

  private final Set<String> apiKeys;
  private final List<JSONObject> surveys = new ArrayList<>();
  private final Map<String, JSONObject> visitors = new LinkedHashMap<>();
  private final Map<String, JSONObject> deliveries = new LinkedHashMap<>();
  private final List<JSONObject> events = new ArrayList<>();
  private final List<JSONObject> errors = new ArrayList<>();
  private final List<JSONObject> responses = new ArrayList<>();
  private volatile boolean available = true;
  private HttpServer server;

  public SurveyServer(String surveysJson, String... apiKeys) throws JSONException {
    this.apiKeys = new HashSet<>(Arrays.asList(apiKeys));
    JSONArray array = new JSONArray(surveysJson);
    for (int i = 0; i < array.length(); i++) {
      surveys.add(array.getJSONObject(i));
    }
  }

  /** Starts on a free port of 127.0.0.1 and returns the base address ("http://127.0.0.1:port/v1/"). */
  public String start() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/v1/", this::handle);
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
  }

  public void stop() {
    server.stop(0);
  }

  /** While unavailable, every request is answered 503 (as during maintenance). */
  public void setAvailable(boolean available) {
    this.available = available;
  }

  public synchronized List<JSONObject> visitors() { return new ArrayList<>(visitors.values()); }
  public synchronized List<JSONObject> events() { return new ArrayList<>(events); }
  public synchronized List<JSONObject> errors() { return new ArrayList<>(errors); }
  public synchronized List<JSONObject> responses() { return new ArrayList<>(responses); }

  private void handle(HttpExchange exchange) throws IOException {
    int status;
    String reply = null;
    try {
      String apiKey = exchange.getRequestHeaders().getFirst("X-Api-Key");
      String path = exchange.getRequestURI().getPath().substring("/v1/".length());
      String method = exchange.getRequestMethod();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      if (!available) {
        status = 503;
        reply = error("unavailable");
      } else if (apiKey == null || !apiKeys.contains(apiKey)) {
        status = 401;
        reply = error("unknown api key");
      } else {
        synchronized (this) {
          String visitorHeader = exchange.getRequestHeaders().getFirst("X-Visitor-Id");
          if (method.equals("POST") && path.equals("visitors")) {
            reply = visitor(new JSONObject(body), visitorHeader).toString();
          } else if (method.equals("POST") && path.equals("surveys/match")) {
            JSONObject match = new JSONObject(body);
            reply = deliver(match.optString("event"), false, match.optString("vid", visitorHeader),
                match.optString("locale", null));
          } else if (method.equals("GET") && path.equals("surveys/debug")) {
            reply = deliver(null, true, visitorHeader, null);
          } else if (method.equals("POST") && path.equals("events")) {
            reply = recordEvents(new JSONObject(body).getJSONArray("events"), apiKey);
          } else if (method.equals("POST") && path.equals("errors")) {
            errors.add(new JSONObject(body));
          } else if (method.equals("POST") && path.equals("responses")) {
            reply = recordResponse(new JSONObject(body));
          } else {
            throw new NotFound();
          }
        }
        status = reply == null ? 204 : reply.startsWith("{\"error\"") ? 400 : 200;
      }
    } catch (JSONException e) {
      status = 400;
      reply = error("malformed request: " + e.getMessage());
    } catch (NotFound e) {
      status = 404;
      reply = error("no such endpoint");
    }
    byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** Registers a visitor (a new id for a new vid) or updates the user id, email and attributes. */
  private JSONObject visitor(JSONObject request, String visitorHeader) throws JSONException {
    String vid = request.optString("vid", visitorHeader);
    if (vid == null || vid.isEmpty()) vid = UUID.randomUUID().toString();
    JSONObject visitor = visitors.get(vid);
    if (visitor == null) {
      visitor = new JSONObject().put("id", visitors.size() + 1).put("vid", vid)
          .put("attributes", new JSONObject());
      visitors.put(vid, visitor);
    }
    for (String field : new String[] {"userId", "email"}) {
      if (!request.isNull(field)) visitor.put(field, request.getString(field));
    }
    JSONObject attributes = request.optJSONObject("attributes");
    if (attributes != null) {
      for (java.util.Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
        String key = keys.next();
        visitor.getJSONObject("attributes").put(key, attributes.get(key));
      }
    }
    return new JSONObject().put("id", visitor.getInt("id")).put("vid", vid);
  }

  /**
   * The first survey for the event (or the debug survey) that the visitor has not answered yet,
   * made for this visitor with a new response group; null (204) when there is none.
   */
  private String deliver(String event, boolean debug, String vid, String locale) throws JSONException {
    if (vid == null) return error("no visitor");
    for (JSONObject survey : surveys) {
      boolean fits = debug ? survey.optBoolean("debug") : event.equals(survey.optString("event"));
      if (!fits || (!debug && answered(vid, survey.getInt("surveyId")))) continue;
      String group = UUID.randomUUID().toString();
      deliveries.put(group, new JSONObject().put("surveyId", survey.getInt("surveyId")).put("vid", vid));
      JSONObject delivered = new JSONObject()
          .put("unitId", survey.opt("unitId"))
          .put("vid", vid)
          .put("locale", locale)
          .put("questions", survey.getJSONArray("questions"))
          .put("delay", survey.optInt("delay"))
          .put("surveyId", survey.getInt("surveyId"))
          .put("responseGroupUid", group)
          .put("endCard", survey.opt("endCard"));
      return delivered.toString();
    }
    return null;
  }

  private boolean answered(String vid, int surveyId) throws JSONException {
    for (JSONObject response : responses) {
      if (vid.equals(response.getString("vid")) && response.getInt("surveyId") == surveyId) return true;
    }
    return false;
  }

  /** Keeps each event, checking a signature where there is one (HMAC-SHA256 with the API key). */
  private String recordEvents(JSONArray batch, String apiKey) throws JSONException {
    List<JSONObject> checked = new ArrayList<>();
    for (int i = 0; i < batch.length(); i++) {
      JSONObject event = batch.getJSONObject(i);
      String signature = event.isNull("signature") ? null : event.getString("signature");
      if (signature != null) {
        String expected = hmac(apiKey, event.getString("name") + "|" + (event.isNull("vid") ? "" : event.getString("vid"))
            + "|" + event.getLong("occurredAt"));
        if (!expected.equals(signature)) return error("bad signature");
      }
      checked.add(new JSONObject(event.toString()).put("signed", signature != null));
    }
    events.addAll(checked);
    return null;
  }

  /** Keeps an answer to a question of a survey that was delivered in that response group. */
  private String recordResponse(JSONObject response) throws JSONException {
    JSONObject delivery = deliveries.get(response.optString("responseGroupUid"));
    if (delivery == null) return error("unknown responseGroupUid");
    boolean known = false;
    for (JSONObject survey : surveys) {
      if (survey.getInt("surveyId") != delivery.getInt("surveyId")) continue;
      JSONArray questions = survey.getJSONArray("questions");
      for (int i = 0; i < questions.length(); i++) {
        known |= questions.getJSONObject(i).getInt("name") == response.getInt("question");
      }
    }
    if (!known) return error("unknown question");
    responses.add(response.put("surveyId", delivery.getInt("surveyId")).put("vid", delivery.getString("vid")));
    return null;
  }

  private static String hmac(String key, String data) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      StringBuilder hex = new StringBuilder();
      for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String error(String message) {
    return "{\"error\":" + JSONObject.quote(message) + "}";
  }

  private static class NotFound extends Exception {}
}
