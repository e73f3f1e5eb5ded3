// Stand-in for Fast Android Networking's Rx2ANRequest: one OkHttp request (form or multipart POST) as RxJava 2 observables.
package com.rx2androidnetworking;

import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Rx2ANRequest {
    /**
     * Every request goes through this one private client, so nothing can swap it out. In the
     * library, a client passed to AndroidNetworking.initialize is the one that runs its calls, so
     * any timeouts or interceptors set on that client do not apply here.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Request request;

    Rx2ANRequest(Request request) {
        this.request = request;
    }

    /** Runs the request on subscription and gives the body as text; a status of 400 or more becomes an ANError. */
    private String execute() throws ANError {
        Response response;
        String body;
        try {
            response = CLIENT.newCall(request).execute();
            body = response.body().string();
        } catch (IOException e) {
            throw new ANError("connectionError", e);
        }
        if (response.code() >= 400) throw new ANError(response, body);
        return body;
    }

    private <T> Observable<T> parsed(Type type) {
        return Observable.fromCallable(() -> {
            String body = execute();
            T result;
            try {
                result = new Gson().fromJson(body, type);
            } catch (RuntimeException e) {
                throw new ANError("parseError", e);
            }
            if (result == null) throw new ANError("parseError", null);
            return result;
        });
    }

    public <T> Observable<T> getObjectObservable(Class<T> objectClass) {
        return parsed(objectClass);
    }

    public <T> Observable<List<T>> getObjectListObservable(Class<T> objectClass) {
        return parsed(TypeToken.getParameterized(List.class, objectClass).getType());
    }

    public Observable<String> getStringObservable() {
        return Observable.fromCallable(this::execute);
    }

    /** A POST: form-encoded, or multipart/form-data when made for uploads. */
    public static class Builder {
        private final Request.Builder request;
        private final boolean multipart;
        private final FormBody.Builder form = new FormBody.Builder();
        private final MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        private boolean hasParts;

        public Builder(String url, boolean multipart) {
            this.request = new Request.Builder().url(url);
            this.multipart = multipart;
        }

        public Builder addHeaders(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public Builder addBodyParameter(String name, String value) {
            form.add(name, value);
            parts.addFormDataPart(name, value);
            hasParts = true;
            return this;
        }

        public Builder addMultipartFile(String name, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            parts.addFormDataPart(name, file.getName(), RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            hasParts = true;
            return this;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest(request.post(multipart && hasParts ? parts.build() : form.build()).build());
        }
    }
}
