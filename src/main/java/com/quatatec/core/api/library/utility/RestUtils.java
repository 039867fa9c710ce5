/*
 * Sends JSON REST calls over HttpURLConnection and maps the replies back to objects. A static map
 * holds one instance per settings key: initialize fills it, getInstance looks an instance up and
 * throws if it is absent, and destroy empties it. execute joins the base URL and request URI, then
 * sets headers, method and timeouts and writes any body as JSON. It then checks the status code
 * before reading the reply body. The session cookie belongs to one instance and is sent on each
 * later call made through that instance.
 */
package com.quatatec.core.api.library.utility;

import com.quatatec.core.api.library.domain.HttpRequest;
import com.quatatec.core.api.library.domain.HttpResponse;
import com.quatatec.core.api.library.domain.RestUtilSetting;
import com.quatatec.core.api.library.enums.HeaderKey;
import com.quatatec.core.api.library.enums.HeaderValue;
import com.quatatec.core.api.library.exceptions.HttpStatusException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestUtils
{
    private final static Log logger = LogFactory.getLog(RestUtils.class);
    /**
     * Keyed by RestUtilSetting.getKey(). Registering the same key again creates a new instance, so
     * any session cookie set on the old one is lost.
     */
    private static Map<String, RestUtils> restUtilsMap = new HashMap<>();

    private RestUtilSetting restUtilSetting;
    /**
     * Null until setSessionCookie is called. While it is non-null, it is added as a Cookie header
     * to every request.
     */
    private String sessionCookie;

    private RestUtils(final RestUtilSetting restUtilSetting)
    {
        this.restUtilSetting = restUtilSetting;
    }

    
    /**
     * Initialize RestUtility with a single RestUtilSetting object. Ideally should only need to be called once.
     * Replaces any instance already registered under the same key.
     * 
     * @param restUtilSetting - Settings object
     */
    public static void initialize(final RestUtilSetting restUtilSetting)
    {
        restUtilsMap.put(restUtilSetting.getKey(), new RestUtils(restUtilSetting));
    }

    /**
     * Initialize RestUtility with a List of RestUtilSetting objects. Ideally should only need to be called once.
     * Replaces any instances already registered under the same keys.
     * 
     * @param restUtilSettings - Settings objects
     */
    public static void initialize(final List<RestUtilSetting> restUtilSettings)
    {
        for (RestUtilSetting restUtilSetting : restUtilSettings)
        {
            restUtilsMap.put(restUtilSetting.getKey(), new RestUtils(restUtilSetting));
        }

    }
   
    
    /**
     * Set the session cookie (used when an api call uses the Cookie for authentication)
     * @param sessionCookie
     */
    public void setSessionCookie(String sessionCookie)
    {
        this.sessionCookie = sessionCookie;
    }

    public static void destroy()
    {
        // Removes every instance, so getInstance throws until initialize is called again.
        restUtilsMap.clear();
    }

    public static RestUtils getInstance(final String key)
    {
        final RestUtils restUtils = restUtilsMap.get(key);
        if (restUtils == null)
        {
            throw new RuntimeException("Call RestUtils.initialize(RestUtilSetting) before getting the Instance with key: " + key);
        }
        return restUtils;
    }
    
    
    /**
     * Builds a path with a query string. It makes sure there is one leading slash, strips one
     * trailing slash, then appends '?' and the UTF-8 URL-encoded key=value pairs in the map's
     * iteration order. For example, uri "users/" with {name: "a b"} gives "/users?name=a+b". An
     * empty map still leaves a trailing '?', and an empty uri becomes "?" because the added slash
     * is stripped again.
     */
    public static String createUriAndAddParameters(final String uri, final Map<String, String> parameters)
    {
        final StringBuilder stringBuilder = new StringBuilder();
        try
        {
            String resource = uri;
            if (!resource.startsWith("/"))
            {
                resource = '/' + resource;
            }
            if (resource.endsWith("/"))
            {
                resource = resource.substring(0, resource.length() - 1);
            }
            

            stringBuilder.append(resource);
            stringBuilder.append('?');

            boolean first = true;
            for (String key : parameters.keySet())
            {
                if (first)
                {
                    first = false;
                }
                else
                {
                    stringBuilder.append('&');
                }

                stringBuilder.append(URLEncoder.encode(key, StandardCharsets.UTF_8.toString()));
                stringBuilder.append('=');
                stringBuilder.append(URLEncoder.encode(parameters.get(key), StandardCharsets.UTF_8.toString()));

            }

        }
        catch (UnsupportedEncodingException e)
        {
            // The encoding name comes from StandardCharsets.UTF_8, which every Java platform
            // supports, so this branch is not expected to run. If it did, the partly built string
            // would still be returned.
            logger.error(e.getMessage());
        }

        return stringBuilder.toString();
    }

    /**
     * The response object's runtime type is the request's class, or it is null when no class was
     * given or parsing failed.
     */
    public <T> HttpResponse execute(final HttpRequest httpRequest) throws HttpStatusException
    {
        try
        {
            String stringUrl = restUtilSetting.getUrl();
            String uri = httpRequest.getUri();
            logger.info("URL: " + stringUrl + uri);
            // The base URL and URI are joined as plain text, so exactly one side must supply the
            // slash between them. URIs built by createUriAndAddParameters always start with one.
            URL url = new URL(stringUrl + uri);
            final HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            
            if (httpRequest.getClazz() != null)
            {
                httpUrlConnection.setDoInput(true);
            }

            configureHttpRequest(httpUrlConnection, httpRequest);
            return handleHttpResponse(httpUrlConnection, httpRequest.getClazz());
            
        }
        catch (IOException e)
        {
            // Network and stream failures, including timeouts, are wrapped as unchecked
            // exceptions. Only status problems reach callers as the checked HttpStatusException.
            logger.error(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Headers and method must be set before getOutputStream, because that call connects and later
     * header changes are rejected. For this reason the body is written last.
     */
    private void configureHttpRequest(final HttpURLConnection httpUrlConnection, final HttpRequest httpRequest) throws IOException
    {
        addRequestHeaders(httpUrlConnection, httpRequest);
        
        httpUrlConnection.setRequestMethod(httpRequest.getHttpMethod().toString());

        int timeOut = restUtilSetting.getTimeout();
        httpUrlConnection.setConnectTimeout(timeOut);
        httpUrlConnection.setReadTimeout(timeOut);
        
        if (httpRequest.getRequestBody() != null)
        {
            // setDoOutput must come before getOutputStream. The try-with-resources block closes
            // the stream, which completes the body before the response is read.
            httpUrlConnection.setDoOutput(true);
            final String json = JsonUtils.convertToJson(httpRequest.getRequestBody());
            logger.info("Request body: " + json);

            try (OutputStream outputStream = httpUrlConnection.getOutputStream())
            {
                IOUtils.write(json, outputStream, StandardCharsets.UTF_8);
            }
        }

    }

    /**
     * Checks the status first, so error replies throw before the normal input stream is read. It
     * then copies the headers, reads the whole body as UTF-8, and maps it when a class is given.
     * An empty body leaves both jsonString and the response object null.
     */
    private <T> HttpResponse handleHttpResponse(final HttpURLConnection httpUrlConnection, final Class<T> clazz) throws IOException,
            HttpStatusException
    {
        final int statusCode = httpUrlConnection.getResponseCode();
        handleHttpStatus(statusCode, httpUrlConnection);
        final HttpResponse<T> httpResponse = new HttpResponse<>();
        
        addResponseHeaders(httpUrlConnection.getHeaderFields(), httpResponse);

        final String json;
        try (InputStream inputStream = httpUrlConnection.getInputStream())
        {
            json = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        }

        if (json != null && !json.isEmpty())
        {
            httpResponse.setJsonString(json);
            logger.info("Response body: " + json);
            if (clazz != null)
            {
                try
                {
                    httpResponse.setResponseObject(JsonUtils.convertToObject(json, clazz));
                }
                catch (IOException e)
                {
                    // A mapping failure is logged, not thrown: the caller still gets the raw JSON,
                    // with a null object.
                    logger.error(e);
                    httpResponse.setResponseObject(null);
                }
            }
        }

        return httpResponse;
    }

    /**
     * 200 and any other 2xx code pass. 400 builds an exception from the error body, and every
     * other code throws an exception that carries only the status code. For example, 201 gives
     * 201/100 == 2, so it is logged and accepted. 404 gives 4, so it throws.
     */
    private void handleHttpStatus(final int statusCode, final HttpURLConnection httpUrlConnection) throws IOException, HttpStatusException
    {
        switch (statusCode)
        {
        case HttpURLConnection.HTTP_OK:
            logger.info("200 OK");
            break;
        case HttpURLConnection.HTTP_BAD_REQUEST:
            final String json;
            try (InputStream errorStream = httpUrlConnection.getErrorStream())
            {
                // getErrorStream returns null when there is no error body, so an empty string is
                // used instead.
                json = errorStream == null ? "" : IOUtils.toString(errorStream, StandardCharsets.UTF_8);
            }
            logger.error("BAD_REQUEST: " + json);
            HttpStatusException httpStatusException;
            try
            {
                // Maps the error JSON onto the exception's own fields, such as invalidFields, when
                // the body matches them. Any failure falls back to a bare exception, so the status
                // code and raw JSON are still reported.
                httpStatusException = JsonUtils.convertToObject(json, HttpStatusException.class);
            }
            catch (Exception e)
            {
                httpStatusException = new HttpStatusException();
            }
            
            httpStatusException.setErrorJson(json);
            httpStatusException.setStatusCode(statusCode);
            throw httpStatusException;
            
            default:
                if (statusCode / 100 == 2)
                {
                    logger.info("HTTP StatusCode: " + statusCode);
                    break;
                }
                logger.error("HTTP StatusCode: " + statusCode);
                // The error body is discarded but still closed. closeQuietly ignores a null stream
                // and any close error.
                IOUtils.closeQuietly(httpUrlConnection.getErrorStream());
                final HttpStatusException exception = new HttpStatusException();
                exception.setStatusCode(statusCode);
                throw exception;
        }
    }

    private void addRequestHeaders(final HttpURLConnection httpUrlConnection, final HttpRequest httpRequest)
    {
        // Content-Type and Accept are always set to JSON, even on GET requests that have no body.
        httpUrlConnection.addRequestProperty(HeaderKey.CONTENT_TYPE.toString(), HeaderValue.APPLICATION_JSON.toString());
        httpUrlConnection.addRequestProperty(HeaderKey.ACCEPT.toString(), HeaderValue.APPLICATION_JSON.toString());

        String applicationId = restUtilSetting.getApplicationId();
        if (applicationId != null)
        {
            httpUrlConnection.addRequestProperty(HeaderKey.APPLICATION_ID.toString(), applicationId);
            
            // The secret is sent only together with an application id. Setting the flag without an
            // id sends nothing.
            if (restUtilSetting.isGenerateApplicationSecret())
            {
                httpUrlConnection.addRequestProperty(HeaderKey.APPLICATION_SECRET.toString(), TurningApiUtils.getApplicationSecret(applicationId));
            }
        }

        if (sessionCookie != null)
        {
            httpUrlConnection.addRequestProperty(HeaderKey.COOKIE.toString(), sessionCookie);
        }

        // Per-request headers are added last with addRequestProperty, so a key already set above
        // gets a second value rather than being replaced.
        for (Map.Entry<String, String> entry : httpRequest.getHeaders().entrySet())
        {
            httpUrlConnection.addRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    private <T> void addResponseHeaders(final Map<String, List<String>> headerFields, final HttpResponse<T> httpResponse)
    {
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet())
        {
            // Each value list is flattened with List.toString, so a single value x is stored as
            // "[x]". HttpURLConnection also reports the status line under a null key, which is
            // passed on as it is.
            httpResponse.addHeader(entry.getKey(), entry.getValue().toString());
        }
    }

}
