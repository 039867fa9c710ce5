/*
 * Describes one outgoing REST call: a required HTTP method and URI path, an optional body that is
 * refused for GET, and an optional class that the response JSON is later mapped to. Every
 * constructor reaches the two-argument one first, so validation runs before any field is set.
 * Extra per-request headers, such as the API version, go into the header store inherited from
 * BaseHttp, and RestUtils sends them after its own defaults.
 */
package com.quatatec.core.api.library.domain;

import com.quatatec.core.api.library.enums.ApiVersion;
import com.quatatec.core.api.library.enums.HeaderKey;
import com.quatatec.core.api.library.enums.HttpMethod;

import java.security.InvalidParameterException;

public class HttpRequest<T> extends BaseHttp
{

    private String uri;
    /**
     * Any object. RestUtils serializes it to JSON only when it is non-null, so a null body sends
     * no payload even for POST.
     */
    private Object requestBody;
    /**
     * When null, RestUtils keeps the response as raw text only and builds no response object.
     */
    private Class<T> clazz;
    private HttpMethod httpMethod;

    public String getUri()
    {
        return uri;
    }

    public Object getRequestBody()
    {
        return requestBody;
    }

    public Class<T> getClazz()
    {
        return clazz;
    }

    public HttpMethod getHttpMethod()
    {
        return httpMethod;
    }

    public void setApiVersion(ApiVersion apiVersion)
    {
        // Stored as an ordinary header named Api-Version and sent along with the other per-request
        // headers.
        addHeader(HeaderKey.API_VERSION.toString(), apiVersion.toString());
    }

    public HttpRequest(final HttpMethod httpMethod, final String uri)
    {
        validate(httpMethod, uri);
        this.httpMethod = httpMethod;
        this.uri = uri;
    }

    public HttpRequest(final HttpMethod httpMethod, final String uri, final Class<T> clazz)
    {
        this(httpMethod, uri);
        this.clazz = clazz;
    }

    public HttpRequest(final HttpMethod httpMethod, final String uri, final Object requestBody)
    {
        this(httpMethod, uri);
        // This runs after the delegated validation, so a missing method or URI is reported first.
        // GET is rejected even when the given body is null.
        if (httpMethod == HttpMethod.GET)
        {
            throw new InvalidParameterException("Get method does not support a request body.");
        }
        this.requestBody = requestBody;
    }

    public HttpRequest(final HttpMethod httpMethod, final String uri, final Object requestBody, final Class<T> clazz)
    {
        this(httpMethod, uri);
        if (httpMethod == HttpMethod.GET)
        {
            throw new InvalidParameterException("Get method does not support a request body.");
        }
        this.requestBody = requestBody;
        this.clazz = clazz;
    }

    private void validate(HttpMethod httpMethod, final String uri)
    {
        // An empty string counts as missing, but a URI of only spaces passes.
        if (httpMethod == null || uri == null || uri.isEmpty())
        {
            throw new InvalidParameterException("HttpMethod and uri are required.");
        }
    }

}
