/*
 * Sends one JSON request whose reply must be a JSON array and passes the result to an IWebRequest
 * callback as text. The constructor takes the HTTP method, endpoint and parameter map from the
 * descriptor and serialises the map into the body with a shared Gson. It adds a parser that turns
 * the reply into a JSONArray and queues the request once, with no retries. Failures, including
 * replies that are not an array, reach the error listener, which reduces them to an endpoint, a
 * message and a status code.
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
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.common.SettingsConstants;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.utility.WebRequestUtility;
import za.co.sylario.netstar.safeandsound.webRequestInterface.IBaseWebRequest;

public class JsonArrayWebRequest
{
    /**
     * A single Gson instance is shared by all requests and used only to turn parameter maps into
     * the JSON body.
     */
    private static Gson mGson = new Gson();
    public static final String TAG = JsonArrayWebRequest.class.getSimpleName();

    public JsonArrayWebRequest(final IWebRequest webRequest, final IBaseWebRequest baseWebRequest, SafeAndSoundApplication application)
    {
        // Same as the four-argument form with caching on; the inner instance queues the request.
        new JsonArrayWebRequest(webRequest, baseWebRequest, application, true);
    }

    public JsonArrayWebRequest(final IWebRequest webRequest, final IBaseWebRequest baseWebRequest, final SafeAndSoundApplication application, final boolean shouldCache)
    {
        int method = baseWebRequest.getRequestMethod();
        String baseUrl = SettingsConfiguration.getServerDetail().getBaseUrl();
        String endpoint = baseWebRequest.getEndpoint();

        String apiUrl = WebRequestUtility.GetTelematicsApiUrl(baseUrl, endpoint);

        JsonRequest<JSONArray> jsonRequest = new JsonRequest<JSONArray>(method, apiUrl, mGson.toJson(baseWebRequest.getParams()),
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(final JSONArray response)
                    {
                        if (DebugConstants.showLogMessages)
                        {
                            Log.d(TAG, "onResponse: EndPoint: " + baseWebRequest.getEndpoint() + " | Response: " + response);
                        }

                        // The array is passed on in its string form, so callers parse the JSON
                        // again themselves.
                        webRequest.OnResponseCompleted(baseWebRequest.getEndpoint(), String.valueOf(response));
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if(DebugConstants.showLogMessages)
                        {
                            Log.e(TAG, "onErrorResponse: EndPoint: " + baseWebRequest.getEndpoint() + " | Response: " + error.toString());
                        }

                        // The message defaults to the error's full toString text and is replaced
                        // only in the cases below.
                        String errorMessage = error.toString();
                        NetworkResponse networkResponse = error.networkResponse;
                        int errorStatusType;

                        if (networkResponse != null && networkResponse.data != null)
                        {
                            errorStatusType = networkResponse.statusCode;

                            if (networkResponse.headers != null)
                            {
                                try
                                {
                                    byte[] data = networkResponse.data;

                                    if (data == null)
                                    {
                                        data = new byte[0];
                                    }

                                    // Without a charset in the headers, Volley's parseCharset
                                    // falls back to ISO-8859-1 here, unlike parseNetworkResponse,
                                    // which defaults to UTF-8.
                                    String json = new String(data, HttpHeaderParser.parseCharset(networkResponse.headers));
                                    JSONObject errorJsonObject = new JSONObject(json);
                                    String error2 = errorJsonObject.getString("Error");

                                    // Only an "Error" text containing the driver-not-assigned
                                    // wording replaces the default message; any other server error
                                    // text is dropped.
                                    if(error2.contains("Driver is not assigned to a vehicle."))
                                    {
                                        errorMessage = errorJsonObject.getString("Error");
                                    }
                                }
                                catch (JSONException e)
                                {
                                    // A body that is not JSON, or has no "Error" field, leaves the
                                    // default message.
                                    e.printStackTrace();
                                }
                                catch (UnsupportedEncodingException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (Exception e)
                                {
                                    // Any other exception puts its own message, which can be null,
                                    // in place of the default.
                                    errorMessage = e.getMessage();
                                }
                            }
                        }
                        else
                        {
                            // With no response body the status is reported as 400. A ParseError
                            // from parseNetworkResponse lands here too, since it carries no
                            // network response.
                            errorStatusType = HttpURLConnection.HTTP_BAD_REQUEST;
                        }

                        if(!TextUtils.isEmpty(error.toString()))
                        {
                            // A timeout is detected by its class name in the error text and
                            // overrides any status set above with 408.
                            if (error.toString().toLowerCase().contains("timeouterror"))
                            {
                                errorStatusType = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                            }
                        }

                        webRequest.onErrorResponseCompleted(baseWebRequest.getEndpoint(), errorMessage, errorStatusType);
                    }
                }
        )
        {
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response)
            {
                if (DebugConstants.showLogMessages)
                {
                    Log.d("parseNetworkResponse", String.valueOf(response));
                }

                try
                {
                    byte[] data = response.data;
                    if (data == null)
                    {
                        data = new byte[0];
                    }

                    String json = new String(data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                    // An empty body, or a JSON object instead of an array, makes the JSONArray
                    // constructor throw. An object reply with status 200 thus becomes a ParseError
                    // and reaches the callback as status 400, with the ParseError text as its
                    // message.
                    return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (Exception e)
                {
                    return Response.error(new ParseError(e));
                }
            }
        };

        // Zero retries means a request that runs past WEB_REQUEST_TIMEOUT_MILLISECONDS fails at
        // once instead of being sent again, so the backoff multiplier has no effect.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(SettingsConstants.WEB_REQUEST_TIMEOUT_MILLISECONDS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SafeAndSoundRequestQueue.getInstance(application).addToRequestQueue(jsonRequest, webRequest, shouldCache);
    }
}
