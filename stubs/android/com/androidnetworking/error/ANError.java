// Stand-in for Fast Android Networking's ANError: errorCode is the HTTP status (0 when no usable response).
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {
    private int errorCode;
    private String errorBody;
    private final String errorDetail;
    private Response response;

    /** No HTTP status: a connection failure ("connectionError") or an unreadable body ("parseError"). */
    public ANError(String errorDetail, Throwable cause) {
        super(errorDetail, cause);
        this.errorDetail = errorDetail;
    }

    /** The server answered with a status of 400 or more. */
    public ANError(Response response, String errorBody) {
        super("responseFromServerError");
        this.errorDetail = "responseFromServerError";
        this.errorCode = response.code();
        this.errorBody = errorBody;
        this.response = response;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorBody() { return errorBody; }

    public String getErrorDetail() { return errorDetail; }

    public Response getResponse() { return response; }
}
