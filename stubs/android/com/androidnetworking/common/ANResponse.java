// Stand-in for Fast Android Networking's ANResponse: a parsed result with its OkHttp response.
package com.androidnetworking.common;

import okhttp3.Response;

public class ANResponse<T> {
    private final T result;
    private final Response okHttpResponse;

    public ANResponse(T result, Response okHttpResponse) {
        this.result = result;
        this.okHttpResponse = okHttpResponse;
    }

    public T getResult() { return result; }

    public Response getOkHttpResponse() { return okHttpResponse; }
}
