package in.dortarix.juspayppsafemode.network;

import java.util.List;
import java.util.Map;

/**
 * What RestClient reads back: the status code (-1 when the call failed), the reply's header
 * fields and its body (gunzipped when the reply was gzip-encoded).
 */
public class RestResponse {

    public final int statusCode;
    public final Map<String, List<String>> headers;
    public final byte[] responseBody;

    /**
     * The map and array are kept as passed, without copying, so later changes to them show
     * through.
     */
    public RestResponse(int statusCode, Map<String, List<String>> headers, byte[] responseBody) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.responseBody = responseBody;
    }
}
