package com.solvolia.cox.tvconnect.middleware.CiscoHttp;

import com.solvolia.cox.tvconnect.middleware.error.NDSError;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Holds one HTTP exchange: the raw response, optional parsed JSON and optional error. Any of the
 * three may be null, so callers check each before use.
 */
public class NDSHttpResponse
{
    /**
     * Each field stays null until a constructor or setter assigns it; nothing here derives one
     * field from another.
     */
    private HttpResponse response = null;   //The actual http response
    private JSONObject data = null;         //the JSON data
    private NDSError error = null;          //the NDSError

    //Constructor response
    public NDSHttpResponse(HttpResponse _response)
    {
        this.response = _response;
    }

    //Constructor response, and JSON
    public NDSHttpResponse(HttpResponse _response, JSONObject _data)
    {
        this.response = _response;
        this.data = _data;
    }

    //Constructor response , JSON and error
    public NDSHttpResponse(HttpResponse _response, JSONObject _data, NDSError _error)
    {
        this.response = _response;
        this.data = _data;
        this.error = _error;
    }

    //Set response
    public void setRespone(HttpResponse _response)
    {
        this.response = _response;
    }

    //Return the response
    public HttpResponse getResponse()
    {
        return this.response;
    }

    //set the JSON data
    public void setJsonData(JSONObject _data)
    {
        this.data = _data;
    }

    //get the JSON data
    public JSONObject getJsonData()
    {
        return this.data;
    }

    //set the NDSError
    public void setError(NDSError _error)
    {
        this.error = _error;
    }

    //get the NDSError
    public NDSError getError()
    {
        return this.error;
    }
}
