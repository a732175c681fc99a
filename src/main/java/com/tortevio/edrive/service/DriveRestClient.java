package com.tortevio.edrive.service;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class DriveRestClient {

    private static final String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";
    private static final int TIMEOUT_SECONDS = 10;

    // The system property edrive.notify.url points the client at another store-notify server.
    private static final String BASE_URL = System.getProperty("edrive.notify.url", "https://store-notify.example/api/v1/");

    private static DriveRestClient instance;
    private DriveRestInterface restInterface;

    private DriveRestClient(Context context) {
        // auth header
        Interceptor authInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request newRequest = chain.request().newBuilder()
                        .header("Authorization", ACCESS_TOKEN)
                        .build();
                return chain.proceed(newRequest);
            }
        };

        // Logging every api request in your logcat
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(authInterceptor)
                .addInterceptor(httpLoggingInterceptor)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .build();

        restInterface = retrofit.create(DriveRestInterface.class);
    }

    public static synchronized DriveRestClient getInstance(Context context) {

        if (instance == null) {
            instance = new DriveRestClient(context);
        }

        return instance;
    }

    public static Gson getGson() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .addSerializationExclusionStrategy(new ExcludeFromSerializationAnnotationExclusionStrategy())
                .addDeserializationExclusionStrategy(new ExcludeFromDeserializationAnnotationExclusionStrategy())
                .create();
    }
    
    // GENERIC REST METHODS

    public void notifyStore(Context context, String barcode, String store, String orderId, long timestampMillis, ResponseHandler<Void> responseHandler) {
        NotifyBody notifyBody = new NotifyBody(barcode, store, orderId, timestampMillis);
        restInterface.notify(notifyBody).enqueue(new CustomCallback<Void>(context, responseHandler));
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }


    /**
     * Field annotation used to include fields in serialization though they might have to be
     * excluded by previous exclusion strategies. It will be used for fields that use the ID name
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface IncludeInSerialization {
    }

    /**
     * Field annotation used to exclude fields in serialization that should not go through in the request body
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ExcludeFromSerialization {
    }

    /**
     * Field annotation used to include fields in deserialization though they might have to be
     * excluded by previous exclusion strategies. (Think it won't be necessary for these cases.)
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface IncludeInDeserialization {
    }

    /**
     * Field annotation used to exclude fields in deserialization that should not be parsed
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ExcludeFromDeserialization {
    }

    private static class ExcludeFromSerializationAnnotationExclusionStrategy implements ExclusionStrategy {
        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return aClass.getAnnotation(ExcludeFromSerialization.class) != null;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            return (fieldAttributes.getAnnotation(IncludeInSerialization.class) == null && fieldAttributes.getName().equalsIgnoreCase("id"))
                    || fieldAttributes.getAnnotation(ExcludeFromSerialization.class) != null;
        }
    }

    private static class ExcludeFromDeserializationAnnotationExclusionStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return aClass.getAnnotation(ExcludeFromDeserialization.class) != null;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            return fieldAttributes.getAnnotation(ExcludeFromDeserialization.class) != null;
        }
    }
    
}
