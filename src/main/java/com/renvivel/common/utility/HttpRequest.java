package com.renvivel.common.utility;

import android.util.Pair;

import com.renvivel.common.java7.Objects;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A request URL with its parameters, in the order they were added. Text parameters go in the
 * query or the form body.
 */
public class HttpRequest {

    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    private final String baseUrl;
    private final List<Pair<String, String>> params = new ArrayList<>();

    public HttpRequest(String url) {
        // Kept as given; it may already carry a query, which getRequestURL then extends.
        this.baseUrl = url;
    }

    public void addPara(String name, String value) {
        // Duplicate names are kept and sent in the order they were added, e.g. x=1&x=2.
        params.add(Pair.create(Objects.requireNonNull(name), value));
    }

    /**
     * Only text parameters are ever added, so requests are form-encoded and carry no binary part.
     */
    public String getContentType() {
        return CONTENT_TYPE_FORM;
    }

    public boolean hasBinaryParams() {
        return false;
    }

    public String getBaseURL() {
        return baseUrl;
    }

    /**
     * The base URL with the text parameters as its query, e.g. http://h/p?x=1&y=2.
     */
    public String getRequestURL() {
        final String query = getEncodedParameters();
        if (query.isEmpty()) {
            return baseUrl;
        }
        return baseUrl + (baseUrl.contains("?") ? "&" : "?") + query;
    }

    /**
     * The text parameters as x=1&y=2, UTF-8 URL-encoded; a null value is sent empty.
     */
    public String getEncodedParameters() {
        final StringBuilder sb = new StringBuilder();
        for (Pair<String, String> param : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder turns a space into + and "a&b" into a%26b.
            sb.append(encode(param.first)).append('=').append(param.second != null ? encode(param.second) : "");
        }
        return sb.toString();
    }

    /**
     * Writes the multipart body: with no binary parameters, only the closing boundary.
     */
    public void outputBinaryParametersInMultipart(DataOutputStream out, String boundary) throws IOException {
        // With boundary b this writes "--b--" followed by CRLF.
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this cannot be reached.
            throw new AssertionError(e);
        }
    }
}
