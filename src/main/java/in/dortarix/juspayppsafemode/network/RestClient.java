/*
 * Opens HTTP connections wrapped by Firebase Performance instrumentation, sends URL-encoded form
 * POSTs and collects each reply into a RestResponse holding the status, headers and body. post
 * builds the body, gets a connection from createConnection, writes the body and hands the
 * connection to readResponse. readResponse connects, picks the normal or the error stream,
 * decompresses gzip when present, and closes and disconnects in every case. The timeouts and the
 * socket factory are public fields, read when each connection is created. Any exception in post
 * becomes a response with status -1 and null headers and body.
 */
package in.dortarix.juspayppsafemode.network;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class RestClient {

    private static final String LOG_TAG = "RestClient";

    public static String userAgent;

    static  {
        // The runtime's http.agent property is used when available; the fixed fallback covers a
        // null or empty value.
        userAgent = System.getProperty("http.agent");
        if (userAgent == null || userAgent.length() == 0) {
            userAgent = "Dortarix Safe Mode Android SDK";
        }

    }
    /**
     * Timeouts are in milliseconds, so each one is ten seconds.
     */
    public int connectTimeout = 10000;
    public int readTimeout = 10000;
    /**
     * Instance initializers run inside the constructor, so the constructor's throws clause covers
     * checked exceptions from creating this factory.
     */
    public SSLSocketFactory sslSocketFactory = new CustomSslSocketFactory() {};

    public RestClient() throws KeyManagementException, NoSuchAlgorithmException {
    }

    public final HttpURLConnection createConnection(URL url) throws IOException {
        // Every connection has input and output enabled and the same timeouts and headers. The
        // custom socket factory applies only to HTTPS connections and only while the field is
        // non-null.
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setReadTimeout(this.readTimeout);
        connection.setConnectTimeout(this.connectTimeout);

        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection secConnection = (HttpsURLConnection) connection;
            if (sslSocketFactory != null) {
                secConnection.setSSLSocketFactory(sslSocketFactory);
            }
        }

        connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

        connection.setRequestProperty("X-Powered-By", "Dortarix EC SDK for Android");
        return connection;
    }

    public RestResponse post(URL url, Map<String, String> data) throws UnsupportedEncodingException {

        StringBuilder dataString = new StringBuilder();
        if(data != null) {
            // Builds a form body such as "a=1&b=x+y". Keys and values are URL-encoded as UTF-8.
            // A null value throws a NullPointerException from URLEncoder.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (dataString.length() > 0)
                    dataString.append('&');
                dataString.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                dataString.append('=');
                dataString.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        // URLEncoder output is ASCII only, so the platform default charset used by getBytes does
        // not change the bytes.
        byte[] out = dataString.toString().getBytes();

        try{
            HttpURLConnection connection = createConnection(url);
            Log.d(LOG_TAG, "POST:: " + url.toString());

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection secConnection = (HttpsURLConnection) connection;
                if (sslSocketFactory != null) {
                    secConnection.setSSLSocketFactory(sslSocketFactory);
                }
            }
            if (out != null) {
                // Opening the output stream establishes the connection and sends the body before
                // the response is read.
                OutputStream outStream = connection.getOutputStream();
                outStream.write(out);
                outStream.flush();
                outStream.close();
            }

            Log.d(LOG_TAG, "Payload:: " + new String(out));

            return readResponse(connection);
        } catch(Exception e) {
            // Failures anywhere in the request, including I/O errors from closing in readResponse,
            // become status -1 with null headers and body.
            return new RestResponse(-1, null, null);
        }
    }

    public final RestResponse readResponse(HttpURLConnection connection) throws IOException {
        int statusCode = -1;
        byte[] responseBody = null;
        Map<String, List<String>> headers = null;

        BufferedInputStream inStream = null;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try
        {
            try
            {
                // When post has already written a body the connection is open, and this call has
                // no effect.
                connection.connect();
                int responseCode = connection.getResponseCode();

                headers = connection.getHeaderFields();

                // A 2xx or 302 reply is read from the normal stream. For other codes, such as 404,
                // the error stream is read, or an empty stream when there is none, so the body
                // becomes an empty array rather than null.
                if (responseCode >= 200 && responseCode < 300 || responseCode == 302)
                    inStream = new BufferedInputStream(connection.getInputStream());
                else {
                    InputStream errorStream = connection.getErrorStream();
                    inStream = new BufferedInputStream(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));
                }

                String encoding = connection.getContentEncoding();
                // Only the exact value "gzip" is decompressed; any other encoding is returned as
                // received.
                if ((encoding != null) && (encoding.equals("gzip"))) {
                    GZIPInputStream gzin = new GZIPInputStream(inStream);
                    try {
                        byte[] uncompBuffer = new byte[1024];
                        int i;

                        while (true)
                        {
                            // Copies up to 1024 bytes per read until read returns a negative count
                            // at the end of the stream.
                            i = gzin.read(uncompBuffer);
                            if (i < 0) {
                                break;
                            }
                            outStream.write(uncompBuffer, 0, i);
                        }
                        responseBody = outStream.toByteArray();
                    } finally {
                        gzin.close();
                    }
                } else {
                    byte[] buffer = new byte[1024];

                    int i;
                    while ((i = inStream.read(buffer, 0, 1024)) != -1) {
                        outStream.write(buffer, 0, i);
                    }
                    responseBody = outStream.toByteArray();
                }
                // The status is only reported once the whole body was read; on I/O errors it stays -1
                statusCode = responseCode;
            } catch (IOException e) {
                // The exception is logged and not rethrown, so headers may already be filled while
                // the body stays null and the status stays -1.
                Log.e(LOG_TAG, "Error while calling the API", e);
            }
        } finally {
            // Runs even after an error; an IOException from a close here leaves the method, since
            // it declares IOException.
            if (inStream != null) {
                inStream.close();
            }

            outStream.flush();
            outStream.close();
            connection.disconnect();
        }
        return new RestResponse(statusCode, headers, responseBody);
    }
}
