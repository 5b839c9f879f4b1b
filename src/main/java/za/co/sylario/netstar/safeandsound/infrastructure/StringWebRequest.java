package za.co.sylario.netstar.safeandsound.infrastructure;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.common.SettingsConstants;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.utility.WebRequestUtility;
import za.co.sylario.netstar.safeandsound.webRequestInterface.IBaseWebRequest;

/**
 * StringWebRequest class for using the StringRequest of Volley WebRequest.
 * When passing a string response from the server, this class will pass that string as a response without further
 * deserialization where the string content is then passed back to the business logic for deserialization.
 * @see JsonWebRequest
 * @see JsonArrayWebRequest
 * @see ImageWebRequest
 * @see SafeAndSoundRequestQueue
 */
public class StringWebRequest {

    public static final String TAG = "StringWebRequest";

    /**
     * Instantiating this constructor will trigger a Volley web request.
     * @param webRequest The implementation class that the business logic uses. This class is the entry point for
                         callback methods.
     * @see IWebRequest
     * @param baseWebRequest The web request configuration object so the StringRequest can be configured accordingly.
     * @see IBaseWebRequest
     * @param webRequestQueue The application used to obtain the request queue the request is added to.
     * @see SafeAndSoundRequestQueue
     */
    public StringWebRequest(final IWebRequest webRequest,
                            final IBaseWebRequest baseWebRequest, SafeAndSoundApplication webRequestQueue) {
        // Callers that do not choose get shouldCache = true.
        this(webRequest, baseWebRequest, webRequestQueue, true);
    }

    /**
     * Instantiating this constructor will trigger a Volley web request.
     * @param webRequest The implementation class that the business logic uses. This class is the entry point for
     callback methods.
     * @see IWebRequest
     * @param baseWebRequest The web request configuration object so the StringRequest can be configured accordingly.
     * @see IBaseWebRequest
     * @param webRequestQueue The application used to obtain the request queue the request is added to.
     * @param shouldCache passed on to the request queue to control caching of the request.
     * @see SafeAndSoundRequestQueue
     */
    public StringWebRequest(final IWebRequest webRequest, final IBaseWebRequest baseWebRequest, SafeAndSoundApplication webRequestQueue, boolean shouldCache) {


        // The URL is rebuilt from the current server detail on every construction, so a changed
        // base URL applies from the next request on.
        final StringRequest req = new StringRequest(baseWebRequest.getRequestMethod(), WebRequestUtility.GetTelematicsApiUrl(SettingsConfiguration.getServerDetail().getBaseUrl(), baseWebRequest.getEndpoint()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (DebugConstants.showLogMessages) {
                            Log.d(TAG, "onResponse: EndPoint: " + baseWebRequest.getEndpoint() + " | Response: " + response);
                        }

                        // The raw body goes to the callback unparsed, so deserialization stays
                        // with the business logic.
                        webRequest.OnResponseCompleted(baseWebRequest.getEndpoint(), response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (DebugConstants.showLogMessages) {
                            Log.e(TAG, "onErrorResponse: EndPoint: " + baseWebRequest.getEndpoint() + " | Response: " + error.toString());
                        }

                        // These defaults stand when Volley supplies no response. A timeout or lost
                        // connection is therefore reported as "Unknown Error" with 400.
                        String errorMessage = "Unknown Error";
                        int statusCode = HttpURLConnection.HTTP_BAD_REQUEST;

                        /*** Handle custom error messages sent from the server ***/

                        if (error.networkResponse != null) {

                            if (error.networkResponse.data != null) {

                                // The real status code is used only when a body exists. A response
                                // with null data keeps 400.
                                statusCode = error.networkResponse.statusCode;

                                switch (error.networkResponse.statusCode) {
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        // Decoded with the platform default charset, which is
                                        // UTF-8 on Android.
                                        String serverResponse = new String(error.networkResponse.data);
                                        try {
                                            JSONObject jsonObject = new JSONObject(serverResponse);
                                            // Reads the server's "Error" field. A body that is not
                                            // JSON, or that lacks the field, leaves "Unknown
                                            // Error".
                                            errorMessage = jsonObject.getString("Error");
                                        } catch (JSONException e)  {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                                        // error.toString() includes the exception class name, not
                                        // only the message.
                                        if (!TextUtils.isEmpty(error.getMessage())) {
                                            errorMessage = error.toString();
                                        }
                                        break;
                                    // A 200 that arrives at the error listener is reported as
                                    // success, with the literal "Success" in place of the body.
                                    case HttpURLConnection.HTTP_OK:
                                        if (DebugConstants.showLogMessages) {
                                            Log.d(TAG, "Received Status Code 200");
                                        }
                                        webRequest.OnResponseCompleted(baseWebRequest.getEndpoint(), "Success");
                                        // Returns here so the error callback below is not fired as
                                        // well.
                                        return;
                                }
                            }
                        }

                        // Any other status keeps "Unknown Error" but carries the real code, e.g.
                        // 500.
                        webRequest.onErrorResponseCompleted(baseWebRequest.getEndpoint(), errorMessage, statusCode);

                    }
                }) {

            /***
             * Passing the parameters added by the business logic class into the StringRequest.
             * @return Map<String, String> parameters
             */
            @Override
            protected Map<String, String> getParams() {
                // Every value passes through String.valueOf, so a Long 42 becomes "42" and a null
                // value becomes the text "null". A null params map yields an empty map.
                Map<String, String> params = new HashMap<>();
                if(baseWebRequest.getParams() != null) {
                    for(final Map.Entry<String, Object> entry : baseWebRequest.getParams().entrySet()){
                        params.put(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                return params;
            }

            /***
             * Adding a "Content-Type" header to the request.
             * @return Map<String, String> headers
             * @throws AuthFailureError
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Must match getBodyContentType, which returns the same value.
                headers.put("Content-Type", "application/soap+xml; charset=utf-8");
                return headers;
            }

            /***
             * Method for adding the content type to the request
             * @return String request content type
             */
            @Override
            public String getBodyContentType(){
                return "application/soap+xml; charset=utf-8";
            }

            // The charset comes from the Content-Type header, defaulting to UTF-8 when it names none.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "utf-8"))),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

        };

        // Configured timeout, no retries.
        req.setRetryPolicy(new DefaultRetryPolicy(
                SettingsConstants.WEB_REQUEST_TIMEOUT_MILLISECONDS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The callback and the caching choice travel with the request into the shared queue.
        SafeAndSoundRequestQueue.getInstance(webRequestQueue).addToRequestQueue(req, webRequest, shouldCache);
    }

}
