/*
 * Holds the result of one call: the raw JSON body text, the mapped object when parsing succeeded,
 * and the response headers kept by BaseHttp.
 */
package com.quatatec.core.api.library.domain;

public class HttpResponse<T> extends BaseHttp
{
    
	private T responseObject;
	private String jsonString;
	
	public T getResponseObject()
	{
		return responseObject;
	}

	public void setResponseObject(final T responseObject)
	{
		this.responseObject = responseObject;
	}

	public String getJsonString()
	{
		return jsonString;
	}

	public void setJsonString(String jsonString)
	{
		this.jsonString = jsonString;
	}

}
