/*
 * Plugs the app's shared Gson instance into Retrofit, so response bodies are parsed with the same
 * settings as the rest of the app. Only response bodies are handled here; request bodies fall
 * through to the base Factory, which returns null and lets Retrofit try its other factories.
 */
package com.bririzo.merp.enterprise.edd;

import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.bririzo.merp.util.GsonHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads the licensing server's answers with the app's own Gson.
 */
public class GsonCustomConverterFactory extends Converter.Factory {

    public static GsonCustomConverterFactory create() {
        return new GsonCustomConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up once per return type and then reused for every body of that
        // type.
        final TypeAdapter<?> adapter = GsonHelper.getGson().getAdapter(TypeToken.get(type));
        return (Converter<ResponseBody, Object>) body -> {
            try {
                return adapter.fromJson(body.charStream());
            } finally {
                body.close();
            }
        };
    }
}
