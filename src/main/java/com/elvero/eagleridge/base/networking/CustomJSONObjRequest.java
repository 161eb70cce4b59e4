package com.elvero.eagleridge.base.networking;

import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.elvero.eagleridge.base.managers.MobiCookieManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request with form parameters that returns a JSON object.
 * Extend Request cause of cookies
 */
class CustomJSONObjRequest extends Request<JSONObject> {

    /**
     * Returned as-is by getParams. It holds the scheme and token entries added by
     * ConnectionHandler.
     */
    private Map<String, String> mPostParams;
    private Response.Listener<JSONObject> mListener;

    public CustomJSONObjRequest(int method, String url, Map<String, String> params,
                                Response.Listener<JSONObject> responseListener,
                                Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mPostParams = params;
        this.mListener = responseListener;
    }

    /**
     * Get the parameters of this request
     */
    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        return mPostParams;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Volley calls this on the main thread after a successful parseNetworkResponse.
        mListener.onResponse(response);
    }

    /**
     * parsing of response from server. Store the cookies
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(
            NetworkResponse response) {
        // Runs on a Volley network thread, not the main thread.
        Log.d("ConntectionHandler", "recived status code = "
                + response.statusCode);

        try {
            // The charset comes from the Content-Type header. Volley falls back to ISO-8859-1 when
            // none is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Log.d("RequestString", jsonString);

            // Only a name spelled exactly "Set-Cookie" is read. Every header is kept in allHeaders,
            // so each of several Set-Cookie headers is stored.
            for (Header header : response.allHeaders) {
                if (header.getName() != null && header.getName().equals("Set-Cookie")) {
                    String currentValue = header.getValue();
                    List<HttpCookie> cookies = HttpCookie.parse(currentValue);
                    for(HttpCookie currentCookie:cookies){
                        // A cookie without a Domain attribute belongs to the host that set it.
                        if (currentCookie.getDomain() == null) {
                            currentCookie.setDomain(Uri.parse(getUrl()).getHost());
                        }
                        MobiCookieManager.getInstance().setCookie(currentCookie);
                    }
                }
            }

            // Cookies are already stored at this point, so a body that is not valid JSON still
            // updates MobiCookieManager. The parse failure reaches the error listener as a
            // ParseError.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response
                    .error(new ParseError(je));
        }
    }
}
