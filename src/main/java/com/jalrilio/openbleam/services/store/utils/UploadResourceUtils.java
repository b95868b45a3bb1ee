/*
 * Uploads a multipart body to a GraphQL endpoint and reports the outcome through an RxJava
 * emitter. A caller fills a Builder with the HTTP client, the endpoint URL, the mutation text, a
 * multipart builder already holding the file parts, and the emitter, then calls upload. upload
 * appends the mutation as the "graphql" form part, wraps the body so that writes report a
 * percentage, and enqueues the POST. The emitter receives Float progress values, then either the
 * returned link as a String followed by completion, or an error.
 */
package com.jalrilio.openbleam.services.store.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.StoreResourceMutation;
import com.jalrilio.openbleam.services.common.exception.OpenBleamServicesException;

import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UploadResourceUtils {

    private static final Logger LOG = Adele.getLogger(UploadResourceUtils.class.getName());

    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    /**
     * Supplied by the caller. upload adds the mutation part after any parts already present, then
     * builds the body.
     */
    private MultipartBody.Builder multipartBody;

    private OkHttpClient okHttpClient;

    private String graphQlUrl;

    private String mutation;

    /**
     * Receives both the progress floats and the final link string, hence the Object element type.
     */
    private ObservableEmitter<Object> subscriber;

    private UploadResourceUtils(Builder builder) {
        okHttpClient = builder.okHttpClient;
        graphQlUrl = builder.graphQlUrl;
        mutation = builder.mutation;
        multipartBody = builder.multipartBody;
        subscriber = builder.subscriber;
    }

    public void upload() {
        LOG.i();

        multipartBody.addFormDataPart("graphql", mutation);

        CountingRequestBody requestBody = new CountingRequestBody(multipartBody.build(), (bytesWritten, contentLength) -> {
            // Multiplying by 1.0f first keeps the arithmetic in floating point, so 512 of 2048
            // bytes gives 25.0 instead of a truncated integer.
            float progress = 1.0f * bytesWritten * 100 / contentLength;
            // Only non-negative percentages are emitted. A negative result is only logged.
            if (progress >= 0) {
                LOG.d("progress ", "" + String.valueOf(progress));
                subscriber.onNext(progress);
            } else {
                LOG.d("No progress ", "0");
            }
        });

        Request request = new Request.Builder()
                .url(graphQlUrl)
                .post(requestBody)
                .build();

        // enqueue returns at once. Every outcome reaches the emitter later through this callback,
        // not through upload's caller.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures reach the emitter as the raw IOException, while the errors
                // below are wrapped in OpenBleamServicesException.
                subscriber.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            Gson gson = new Gson();
                            // An anonymous TypeToken subclass keeps the generic arguments, so Gson
                            // builds the Apollo Response with typed Data.
                            Type type = new TypeToken<com.apollographql.apollo.api.Response<StoreResourceMutation.Data>>() {
                            }.getType();
                            com.apollographql.apollo.api.Response<StoreResourceMutation.Data> httpResponse = gson.fromJson(responseBody.string(), type);
                            if (httpResponse.errors() == null && httpResponse.data() != null) {
                                subscriber.onNext(httpResponse.data().getStoreResource().getResource().getLink().getHref());
                                subscriber.onComplete();
                            } else {
                                // Reached when the response carries GraphQL errors or has no data.
                                // The text of the error list becomes the exception message.
                                subscriber.onError(new OpenBleamServicesException(httpResponse.errors().toString()));
                                LOG.e(httpResponse.errors().toString());
                            }
                        } else {
                            subscriber.onError(new OpenBleamServicesException("Response body is null"));
                        }
                    } else {
                        // For a non-2xx status, the response is closed and its HTTP message
                        // becomes the error.
                        response.close();
                        subscriber.onError(new OpenBleamServicesException(response.message()));
                    }
                } catch (Exception e) {
                    // Any exception while reading the body, parsing it or walking the data chain
                    // ends the stream with its message wrapped.
                    subscriber.onError(new OpenBleamServicesException(e.getLocalizedMessage()));
                }
            }
        });
    }

    public static final class Builder {

        private MultipartBody.Builder multipartBody;

        private OkHttpClient okHttpClient;

        private String graphQlUrl;

        private String mutation;

        private ObservableEmitter<Object> subscriber;

        public Builder okHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public Builder graphQlUrl(String graphQlUrl) {
            this.graphQlUrl = graphQlUrl;
            return this;
        }

        public Builder mutation(String mutation) {
            this.mutation = mutation;
            return this;
        }

        public Builder multipartBody(MultipartBody.Builder multipartBody) {
            this.multipartBody = multipartBody;
            return this;
        }

        public Builder subscriber(ObservableEmitter<Object> subscriber) {
            this.subscriber = subscriber;
            return this;
        }

        /**
         * No field is checked here, so a missing value only surfaces when upload uses it.
         */
        public UploadResourceUtils build() {
            return new UploadResourceUtils(this);
        }

    }
}
