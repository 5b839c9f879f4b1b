/*
 * Sends one JSON-bodied request to the telematics API and turns its outcome into callbacks on an
 * IWebRequest. The parameters of an IBaseWebRequest are serialized into the body with a shared
 * static Gson. The URL is the configured server base URL joined with the request's endpoint, and
 * the built Volley request goes to the SafeAndSoundRequestQueue singleton, which may track it for
 * its presenter. Successes reach OnResponseCompleted with the response text, and failures are
 * reduced to a message plus an HTTP status code for onErrorResponseCompleted. All work happens
 * inside the constructors, so creating an instance is what sends the request.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.common.SettingsConstants;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.utility.WebRequestUtility;
import za.co.sylario.netstar.safeandsound.webRequestInterface.IBaseWebRequest;

import java.net.HttpURLConnection;

public class JsonWebRequest
{
    //region Members
    public static final String TAG = "JsonWebRequest";

    /**
     * Shared by every instance and used both for the request body and for debug logging.
     */
    private static Gson mGson = new Gson();
    //endregion

    //region Constructors
    public JsonWebRequest(IWebRequest iWebRequest, IBaseWebRequest baseWebRequest, SafeAndSoundApplication application)
    {
        // Defaults to monitoring. The request is built and queued by the separate instance created
        // here, so the object the caller gets back holds no state of its own.
        new JsonWebRequest(iWebRequest, baseWebRequest, application, true);
    }

    public JsonWebRequest(IWebRequest iWebRequest, IBaseWebRequest baseWebRequest, SafeAndSoundApplication application, boolean addToMonitoringQueue, boolean disableHtmlEscaping)
    {
        if (disableHtmlEscaping)
        {
            // The field is static, so this replacement stays in force for every later request in
            // the process, including ones built through the other constructors.
            mGson = new GsonBuilder().disableHtmlEscaping().create();
        }

        // The Gson swap has to come before this call, because the four-argument constructor
        // serializes the body with mGson.
        new JsonWebRequest(iWebRequest, baseWebRequest, application, addToMonitoringQueue);
    }

    public JsonWebRequest(final IWebRequest webRequest, final IBaseWebRequest baseWebRequest, SafeAndSoundApplication application, boolean addToMonitoringQueue)
    {

        if (DebugConstants.showLogMessages)
        {
            // The params are serialized here only for the log; the body below serializes them a
            // second time.
            Log.d(TAG, mGson.toJson((baseWebRequest.getParams())));
        }

        int method = baseWebRequest.getRequestMethod();

        // The base URL is read on every construction rather than cached in this class.
        String url = WebRequestUtility.GetTelematicsApiUrl(SettingsConfiguration.getServerDetail().getBaseUrl(), baseWebRequest.getEndpoint());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, mGson.toJson(baseWebRequest.getParams()),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (DebugConstants.showLogMessages)
                        {
                            Log.d(TAG, "onResponse: EndPoint: " + baseWebRequest.getEndpoint() + " | Response: " + response);
                        }

                        // String.valueOf gives the JSON text of the object; for an empty reply
                        // body this is "{}" because of parseNetworkResponse below.
                        webRequest.OnResponseCompleted(baseWebRequest.getEndpoint(), String.valueOf(response));
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (DebugConstants.showLogMessages)
                        {
                            Log.e(TAG, "onErrorResponse: EndPoint: " + baseWebRequest.getEndpoint() + " | Response: " + error.toString());
                        }

                        NetworkResponse errorResponse = error.networkResponse;
                        String errorMessage = "Unknown Error";

                        // A 200 that arrives as an error is treated as success and reported with
                        // the literal text "Success" instead of a body, so callers get no JSON in
                        // that case.
                        if (errorResponse != null && errorResponse.statusCode == HttpURLConnection.HTTP_OK)
                        {
                            if (DebugConstants.showLogMessages)
                            {
                                Log.d(TAG, "Received Status Code 200");
                            }

                            webRequest.OnResponseCompleted(baseWebRequest.getEndpoint(), "Success");
                            return;
                        }

                        // Only a response that carries a body passes on its own status code;
                        // without one, the code is chosen below from the error type.
                        if (errorResponse != null && errorResponse.data != null)
                        {
                            int code = errorResponse.statusCode;
                            // Any status other than 400 or 408 keeps "Unknown Error" but still
                            // reports its own code, e.g. a 500 with a body gives ("Unknown Error",
                            // 500).
                            switch (errorResponse.statusCode)
                            {
                                case HttpURLConnection.HTTP_BAD_REQUEST:
                                    String errorData = new String(errorResponse.data);
                                    try
                                    {
                                        // The 400 body is expected to be a JSON object with an
                                        // "Error" string; a non-JSON body or a missing key throws
                                        // JSONException and leaves "Unknown Error".
                                        JSONObject jsonError = new JSONObject(errorData);
                                        errorMessage = jsonError.getString("Error");
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }

                                    break;
                                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                                    if (!TextUtils.isEmpty((error.getMessage())))
                                    {
                                        // For 408 the message becomes toString, which includes the
                                        // error's class name, not getMessage, and only when
                                        // getMessage is non-empty.
                                        errorMessage = error.toString();
                                    }

                                    break;
                            }

                            // Restores the default when the server's "Error" value was an empty
                            // string.
                            if (TextUtils.isEmpty(errorMessage))
                            {
                                errorMessage = "Unknown Error";
                            }

                            webRequest.onErrorResponseCompleted(baseWebRequest.getEndpoint(), errorMessage, code);
                        }
                        else
                        {
                            // With no response body, Volley's TimeoutError is recognised by its
                            // class name in toString and reported as 408; every other bodiless
                            // failure is reported as 503.
                            if (error.toString() != null && error.toString().contains("TimeoutError"))
                            {
                                if (!TextUtils.isEmpty((error.getMessage())))
                                {
                                    errorMessage = error.getMessage();
                                }

                                webRequest.onErrorResponseCompleted(baseWebRequest.getEndpoint(), errorMessage, HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                            }
                            else
                            {
                                if (!TextUtils.isEmpty((error.getMessage())))
                                {
                                    errorMessage = error.getMessage();
                                }

                                webRequest.onErrorResponseCompleted(baseWebRequest.getEndpoint(), errorMessage, HttpURLConnection.HTTP_UNAVAILABLE);
                            }

                        }

                    }
                })
        {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
            {
                if (DebugConstants.showLogMessages)
                {
                    Log.d("parseNetworkResponse", String.valueOf(mGson.toJson(response)));
                }

                try
                {
                    // An empty body would fail the default JSON parse, so it is swapped for "{}"
                    // and handed to the superclass, which gives callers an empty object, e.g. for
                    // a reply with no content.
                    if (response.data.length == 0)
                    {
                        byte[] responseData = "{}".getBytes("UTF8");

                        return super.parseNetworkResponse(new NetworkResponse(response.statusCode, responseData, response.headers, response.notModified));
                    }

                    // The charset comes from the Content-Type header, defaulting to UTF-8 when it names none.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    // Cache headers come from the real response, so Volley's caching still
                    // applies.
                    return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (Exception e)
                {
                    // Any failure here, including invalid JSON or a null body, becomes a
                    // ParseError and so reaches the error listener above.
                    return Response.error(new ParseError(e));
                }
            }
        };

        // Zero retries with a backoff of 1.0 means a single attempt, which fails once the
        // configured timeout passes.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(SettingsConstants.WEB_REQUEST_TIMEOUT_MILLISECONDS, 0, 1.0f));
        // Queueing is the last step. webRequest is passed along so the queue can tell its
        // presenter when the request finishes, but only when addToMonitoringQueue is true.
        SafeAndSoundRequestQueue.getInstance(application).addToRequestQueue(jsonObjectRequest, webRequest, addToMonitoringQueue);
    }
    //endregion

}
