package com.obletec.bplusc.httpservice.connection;

import android.content.Context;

import com.obletec.bplusc.httpservice.api.HttpService;

/**
 * Creates the HttpService to use.
 */
public class HttpServiceFactory {

    /**
     * Both arguments are ignored; every call returns a new DefaultHttpService.
     */
    public static HttpService createHttpService(int httpMethod, Context context) {
       
        //use default http service
        return new DefaultHttpService();
    }

}
