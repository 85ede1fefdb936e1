/*
 * Sends form-url-encoded parameters and parses the reply body as a JSON object. The constructor
 * chooses where the parameters go. For POST and PUT the URL stays as given and Volley takes the
 * body from getParams(). For the other methods withQuery appends the parameters to the URL. Volley
 * then runs parseNetworkResponse, and the object it builds reaches the listener through
 * deliverResponse.
 */
package com.braverex.musicv2.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose parameters go form-url-encoded: in the body for POST and PUT, in the query
 * string for the other methods. The reply body is parsed as a JSON object.
 */
public class JsonObjectUrlEncodeRequest extends Request<JSONObject> {
    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public JsonObjectUrlEncodeRequest(int method, String url, Map<String, String> params,
                                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // withQuery is static so it can run inside the super call, before any field is set.
        super(method, method == Method.POST || method == Method.PUT ? url : withQuery(url, params), errorListener);
        this.params = params;
        this.listener = listener;
    }

    /**
     * For example "base" with {a: "x y", b: "1"} gives "base?a=x+y&b=1".
     */
    private static String withQuery(String url, Map<String, String> params) {
        StringBuilder query = new StringBuilder(url);
        for (Map.Entry<String, String> param : params.entrySet()) {
            try {
                // The builder only still has the URL's length before the first pair is added, so
                // that pair gets "?" and each later pair gets "&". With no parameters the URL
                // comes back unchanged.
                query.append(query.length() == url.length() ? "?" : "&")
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // A pair whose encoding throws is skipped, and the other pairs are still appended.
                e.printStackTrace();
            }
        }
        return query.toString();
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or is UTF-8 when the header names
            // none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The cache entry is built from the reply's cache headers.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A bad charset or a body that is not a JSON object becomes a ParseError, which Volley
            // passes to the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
