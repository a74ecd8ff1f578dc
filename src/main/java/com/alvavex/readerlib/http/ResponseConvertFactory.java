package com.alvavex.readerlib.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Turns each reply body into the whole declared type (for example BaseResponse<List<BookRackInfo>>)
 * with Gson. The code is not looked at here: OnRequestCallback and filterStatus decide on it.
 */
public class ResponseConvertFactory extends Converter.Factory {

    private final Gson gson;

    private ResponseConvertFactory(Gson gson) {
        this.gson = gson;
    }

    public static ResponseConvertFactory create() {
        return new ResponseConvertFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    Object result = gson.fromJson(value.charStream(), type);
                    // An empty body or a literal null has nothing to hand on; it goes to onError.
                    if (result == null) {
                        throw new IOException("empty response");
                    }
                    return result;
                } catch (JsonParseException e) {
                    throw new IOException(e.getMessage(), e);
                } finally {
                    value.close();
                }
            }
        };
    }
}
