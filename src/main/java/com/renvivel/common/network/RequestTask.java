/*
 * Sends one HTTP GET or POST on a pool thread and turns the response body into a typed result.
 * runTask delegates to runImpl. runImpl builds the request from the provider, adds an "aid"
 * parameter, sends it through requestWithRetry, converts the body string with the converter, and
 * wraps the result together with the status code in a Response. Attempts use connect and read
 * timeouts of 3, 6 and finally 21 seconds, and checkInterrupted is called between network steps.
 * Builder collects the provider, converter, priority, method and extra headers, and can either
 * build a task or hand a new one straight to NetworkTaskManager.
 */
package com.renvivel.common.network;

import android.text.TextUtils;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renvivel.common.PfCommons;
import com.renvivel.common.io.IO;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.HttpRequest;
import com.renvivel.common.utility.IdGenerator;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.Unchecked;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.io.reactivex.Scheduler;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.uma.AidProvider;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

/**
 * The task of sending http request and getting response
 */
public final class RequestTask<Result> extends PriorityTask {

    /**
     * HTTP request methods supported by {@link RequestTask}.
     */
    public enum RequestMethod {
        POST("POST"),
        GET("GET"),
        ;

        final String methodName;

        RequestMethod(String methodName) {
            this.methodName = methodName;
        }
    }

    private static final String LOG_TAG = "RequestTask";
    /**
     * Per-attempt timeouts in milliseconds; after both fail, one more attempt uses 21000 ms, for
     * at most three attempts in total.
     */
    private static final List<Integer> retryTimeouts = ImmutableList.of(3 * 1000, 6 * 1000);

    private final HttpRequestProvider requestProvider;
    private final ResponseConverter<Result> responseConverter;
    private final RequestMethod requestMethod;
    private final List<Pair<String, String>> requestProperties;
    /**
     * Used only to tag log lines so the lines of one task can be matched up.
     */
    private final int requestId;

    /**
     * Written by getRequest and postRequest on each attempt, so it holds the status of the latest
     * attempt; it is used only for logging, while Response reads the code from the connection
     * again.
     */
    private int responseCode;

    @Override
    protected Object runTask() {
        return runImpl();
    }

    private RequestTask(Builder<Result> builder) {
        super(builder.priority);
        this.requestProvider = builder.provider;
        this.responseConverter = builder.converter;
        this.requestMethod = builder.requestMethod;
        // The builder's headers are copied into an immutable list here, so headers added to the
        // builder later do not change this task.
        this.requestProperties = builder.requestProperties.build();
        this.requestId = IdGenerator.next();
    }

    protected Response<Result> runImpl() {
        try {
            // create
            final HttpRequest request = requestProvider.get();
            request.addPara("aid", AidProvider.getAid(PfCommons.getApplicationContext()));

            final String url = request.getRequestURL();
            Log.d(LOG_TAG, "[runImpl#" + requestId + "] url=" + url);

            // get response
            final Pair<HttpURLConnection, String> pair = requestWithRetry(request);

            // The request method has already disconnected this connection in its finally block;
            // Response only reads the status code from it.
            final HttpURLConnection conn = pair.first;
            final String responseString = pair.second;

            Log.d(LOG_TAG, "[runImpl#" + requestId + "] responseCode=" + responseCode + ", response=" + responseString);

            // convert
            final Result result = responseConverter.convert(responseString);

            Log.d(LOG_TAG, "[runImpl#" + requestId + "] convert response end");
            return new Response<>(conn, result);
        } catch (Throwable ex) {
            // Any failure, including one thrown by the converter, is rethrown unchecked so the
            // task as a whole fails.
            throw Unchecked.of(ex);
        }
    }

    /**
     * For example, if the 3000 ms attempt fails it is logged and the 6000 ms attempt runs; if that
     * one also fails, the final 21000 ms attempt's exception goes to the caller. An
     * InterruptedTaskException stops the retries at once.
     */
    private Pair<HttpURLConnection, String> requestWithRetry(HttpRequest request) {
        for (int retryTimeout : retryTimeouts) {
            try {
                return request(request, retryTimeout);
            } catch (InterruptedTaskException ex) {
                throw Unchecked.of(ex);
            } catch (Throwable ex) {
                Log.d(LOG_TAG, "[request#" + requestId + "] failed. url=" + request.getRequestURL() + ", retry timeout=" + retryTimeout, ex);
            }
        }

        // always retry once after the for loop
        return request(request, 21 * 1000);
    }

    private Pair<HttpURLConnection, String> request(HttpRequest request, int connectTimeout) {
        // Both enum constants are handled, so the default case is only a guard.
        switch (requestMethod) {
            case GET:
                return getRequest(request, connectTimeout);

            case POST:
                return postRequest(request, connectTimeout);

            default:
                throw new AssertionError();
        }
    }

    /**
     * Multipart bodies go to the full request URL and are written by the request itself; other
     * bodies go to the base URL as form-urlencoded parameters. Unlike getRequest, the body is read
     * with getInputStream whatever the status, and HttpURLConnection throws there for codes of 400
     * or above, so such a response counts as a failed attempt and is retried.
     */
    private Pair<HttpURLConnection, String> postRequest(HttpRequest request, int connectTimeout) {
        checkInterrupted();

        DataOutputStream wr = null;
        InputStream in = null;
        HttpURLConnection connection = null;

        try {
            if (request == null) {
                throw new RuntimeException("Input HttpRequest is null");
            }

            String url = request.getBaseURL();

            if (url == null) {
                throw new RuntimeException("Bad post url");
            } else {
                final URL requestUrl;
                // The multipart branch is chosen only when the content type is exactly
                // "multipart/form-data" and the request has binary parameters; otherwise the
                // request is sent as a URL-encoded form.
                if (request.getContentType().equals("multipart/form-data") && request.hasBinaryParams()) {
                    requestUrl = new URL(request.getRequestURL());
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());

                    connection.setConnectTimeout(connectTimeout);
                    connection.setReadTimeout(connectTimeout);

                    // Sets a process-wide property that sizes the JVM's keep-alive connection pool
                    // for every HttpURLConnection, not just this one, and it is set again on every
                    // attempt.
                    System.setProperty("http.maxConnections", Integer.toString(10));

                    checkInterrupted();

                    connection.setRequestMethod(requestMethod.methodName);
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                    // The boundary is the current time in milliseconds, in hex, between "===="
                    // markers; for example, 255 ms gives "====ff====".
                    String boundary = "====" + Long.toHexString(System.currentTimeMillis()) + "====";
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                    // addRequestProperty adds to existing values instead of replacing them, so a
                    // builder header named User-Agent or Content-Type is sent next to the
                    // defaults.
                    for (Pair<String, String> property : requestProperties) {
                        connection.addRequestProperty(property.first, property.second);
                    }

                    connection.setDoOutput(true);

                    try {
                        // Opening the output stream makes the connection; an unknown host is
                        // logged and rethrown, so requestWithRetry still retries it.
                        wr = new DataOutputStream(connection.getOutputStream());
                    } catch (UnknownHostException ex) {
                        Log.e(LOG_TAG, "UnknownHostException :" + ex.getMessage());
                        throw ex;
                    }

                    request.outputBinaryParametersInMultipart(wr, boundary);
                } else {
                    requestUrl = new URL(url);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());

                    connection.setConnectTimeout(connectTimeout);
                    connection.setReadTimeout(connectTimeout);

                    System.setProperty("http.maxConnections", Integer.toString(10));

                    checkInterrupted();

                    connection.setRequestMethod(requestMethod.methodName);
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    for (Pair<String, String> property : requestProperties) {
                        connection.addRequestProperty(property.first, property.second);
                    }

                    connection.setDoOutput(true);
                    // output parameters as : x=1&y=2
                    final String encodedParams = request.getEncodedParameters();

                    try {
                        wr = new DataOutputStream(connection.getOutputStream());
                    } catch (UnknownHostException ex) {
                        Log.e(LOG_TAG, "UnknownHostException :" + ex.getMessage());
                        throw ex;
                    }

                    // The parameters are sent as UTF-8 bytes, for example "x=1&y=2".
                    wr.write(encodedParams.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                }

                // send request, receive data
                responseCode = connection.getResponseCode();

                Log.d(LOG_TAG, "response code #" + requestId + "::" + responseCode);

                in = connection.getInputStream();

                BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder responseBody = new StringBuilder();
                String line;

                // Lines are joined with no separator, so line breaks in the body are lost; the
                // interrupt check runs once per line.
                while ((line = rd.readLine()) != null) {
                    // Interrupted
                    checkInterrupted();
                    responseBody.append(line);
                }
                rd.close();

                // Interrupted
                checkInterrupted();

                return Pair.create(connection, responseBody.toString());
            }
        } catch (Throwable e) {
            throw Unchecked.of(e);
        } finally {
            IO.closeNoThrow(in);
            IO.closeNoThrow(wr);

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Unlike postRequest, a status of 400 or above is not treated as a failure: the body is
     * skipped, an empty string is returned, and the converter receives it with no retry.
     */
    private Pair<HttpURLConnection, String> getRequest(HttpRequest request, int connectTimeout) {
        if (request == null) {
            throw new RuntimeException("Input HttpRequest is null");
        }

        // create url
        String url = request.getRequestURL();

        // TextUtils.isEmpty rejects both null and "".
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("Get empty url");
        }

        InputStream in = null;
        HttpURLConnection con = null;

        try {
            // open connection
            URL requestUrl = new URL(url);
            con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());

            checkInterrupted();

            con.setRequestMethod(requestMethod.methodName);
            con.setRequestProperty("User-Agent", "Mozilla/5.0");

            for (Pair<String, String> property : requestProperties) {
                con.addRequestProperty(property.first, property.second);
            }

            // Timeouts are set before getResponseCode, which is the call that actually connects,
            // so they still apply.
            con.setConnectTimeout(connectTimeout);
            con.setReadTimeout(connectTimeout);
            // send request, receive data
            responseCode = con.getResponseCode();

            Log.d(LOG_TAG, "response code #" + requestId + "::" + responseCode);

            StringBuilder responseBody = new StringBuilder();

            if (responseCode < 400) {
                in = con.getInputStream();

                BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = rd.readLine()) != null) {
                    // Interrupted
                    checkInterrupted();
                    responseBody.append(line);
                }
                rd.close();
            }
            // Interrupted
            checkInterrupted();

            return Pair.create(con, responseBody.toString());
        } catch (Throwable e) {
            throw Unchecked.of(e);
        } finally {
            IO.closeNoThrow(in);

            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Override
    public String toString() {
        // The URL shown comes from a new provider call, not from the request that was actually
        // sent.
        return MoreObjects.toStringHelper("RequestTask")
                .add("requestMethod", requestMethod)
                .add("url", requestProvider.get().getRequestURL())
                .add("priority", getPriority())
                .toString();
    }

    /**
     * Defaults to NORMAL priority and POST, with no extra headers.
     */
    public static final class Builder<Result> {

        private final HttpRequestProvider provider;
        private final ResponseConverter<Result> converter;
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        private RequestMethod requestMethod = RequestMethod.POST;
        private final ImmutableList.Builder<Pair<String, String>> requestProperties = ImmutableList.builder();

        public Builder(HttpRequestProvider provider, ResponseConverter<Result> converter) {
            this.provider = Objects.requireNonNull(provider, "urlUtils can't be null");
            this.converter = Objects.requireNonNull(converter, "responseConverter can't be null");
        }

        /**
         * Set the priority of the task
         */
        public Builder<Result> setPriority(NetworkTaskManager.TaskPriority priority) {
            this.priority = Objects.requireNonNull(priority, "priority can't be null");
            return this;
        }

        /**
         * Set the request method
         */
        public Builder<Result> setRequestMethod(RequestMethod requestMethod) {
            this.requestMethod = Objects.requireNonNull(requestMethod, "requestMethod can't be null");
            return this;
        }

        public Builder<Result> addRequestProperty(String key, String value) {
            // Null keys or values are rejected; duplicates are kept in the order they were added,
            // and each one becomes its own added header.
            requestProperties.add(new Pair<>(Objects.requireNonNull(key), Objects.requireNonNull(value)));
            return this;
        }

        /**
         * Only creates the task; nothing is submitted or sent.
         */
        public RequestTask<Result> build() {
            Log.d(LOG_TAG, "[build] start");
            RequestTask<Result> requestTask = new RequestTask<>(this);
            Log.d(LOG_TAG, "[build] end");
            return requestTask;
        }

        /**
         * Start request to get a result
         *
         * @param worker The scheduler to subscribe on, can be null
         */
        @Deprecated
        public Single<Result> start(NetworkTaskManager networkTaskManager, Scheduler worker) {
            Log.d(LOG_TAG, "[start] start");

            // Drops the response wrapper; a null result fails the Single through requireNonNull.
            Single<Result> single = startWithResponseWrapper(networkTaskManager, worker)
                    .map(response -> Objects.requireNonNull(response.getResult()));

            Log.d(LOG_TAG, "[start] end");
            return single;
        }

        /**
         * Start request to get a result
         *
         * @param worker The scheduler to subscribe on, can be null
         * @see NetworkTaskManager#requestRx(RequestTask, Scheduler)
         */
        public Single<RequestTask.Response<Result>> startWithResponseWrapper(NetworkTaskManager networkTaskManager, Scheduler worker) {
            Log.d(LOG_TAG, "[startWithResponseWrapper] start");

            // Each call builds a new task from the builder's current state, so calling twice sends
            // two separate requests.
            RequestTask<Result> requestTask = new RequestTask<>(this);

            Log.d(LOG_TAG, "[startWithResponseWrapper] requestRx");
            Single<Response<Result>> single = networkTaskManager.requestRx(requestTask, worker);

            Log.d(LOG_TAG, "[startWithResponseWrapper] end");
            return single;
        }
    }

    public static final class Response<RESULT> {

        private final int responseCode;
        private final RESULT result;

        private Response(HttpURLConnection conn, RESULT result) throws Throwable {
            // The status is read from the connection rather than copied from the task's
            // responseCode field; getResponseCode can throw, which is why the constructor declares
            // Throwable.
            this.responseCode = conn.getResponseCode();
            this.result = result;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public RESULT getResult() {
            return result;
        }
    }
}
