/*
 * Checked exception thrown by RestUtils for replies outside 2xx. On 400, its fields may come from
 * mapping the error JSON. For other codes, only the status code is set.
 */
package com.quatatec.core.api.library.exceptions;

import java.util.List;

public class HttpStatusException extends Exception
{

    private List<String> invalidFields;
    private int statusCode;
    private String errorJson;

    public List<String> getInvalidFields()
    {
        return invalidFields;
    }

    public void setInvalidFields(List<String> invalidFields)
    {
        this.invalidFields = invalidFields;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public String getErrorJson()
    {
        return errorJson;
    }

    public void setErrorJson(String errorJson)
    {
        this.errorJson = errorJson;
    }

}
