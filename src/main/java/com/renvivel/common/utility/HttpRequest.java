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
 * query or the form body; binary parameters go in a multipart body.
 */
public class HttpRequest {

    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE_MULTIPART = "multipart/form-data";

    private final String baseUrl;
    private final List<Pair<String, String>> params = new ArrayList<>();
    private final List<BinaryParam> binaryParams = new ArrayList<>();
    private String contentType = CONTENT_TYPE_FORM;

    public HttpRequest(String url) {
        this.baseUrl = url;
    }

    public void addPara(String name, String value) {
        params.add(Pair.create(Objects.requireNonNull(name), value));
    }

    /**
     * Adds a file part; it is sent when the content type is multipart/form-data.
     */
    public void addBinaryPara(String name, String fileName, byte[] data) {
        binaryParams.add(new BinaryParam(Objects.requireNonNull(name), Objects.requireNonNull(fileName), Objects.requireNonNull(data)));
    }

    public void setContentType(String contentType) {
        this.contentType = Objects.requireNonNull(contentType);
    }

    public String getContentType() {
        return contentType;
    }

    public boolean hasBinaryParams() {
        return !binaryParams.isEmpty();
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
            sb.append(encode(param.first)).append('=').append(param.second != null ? encode(param.second) : "");
        }
        return sb.toString();
    }

    /**
     * Writes each binary parameter as a part between boundary lines, then the closing boundary.
     */
    public void outputBinaryParametersInMultipart(DataOutputStream out, String boundary) throws IOException {
        for (BinaryParam param : binaryParams) {
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + param.name + "\"; filename=\"" + param.fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(param.data);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private static final class BinaryParam {
        final String name;
        final String fileName;
        final byte[] data;

        BinaryParam(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }
}
