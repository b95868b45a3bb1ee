package com.jalrilio.openbleam.services.common;

import com.apollographql.apollo.api.Error;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloHttpException;
import com.apollographql.apollo.exception.ApolloNetworkException;
import com.jalrilio.openbleam.services.common.exception.GraphQlErrors;
import com.jalrilio.openbleam.services.common.exception.OpenBleamHttpException;
import com.jalrilio.openbleam.services.common.exception.OpenBleamNetworkException;
import com.jalrilio.openbleam.services.common.exception.OpenBleamServicesException;

import java.io.IOException;
import java.lang.reflect.Constructor;

import io.reactivex.Observer;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Receives the answer of a GraphQL call for a Single: the data goes to onResponseSuccess, every
 * failure reaches the emitter as an OpenBleamServicesException. No connection gives an
 * OpenBleamNetworkException, an HTTP error status an OpenBleamHttpException, and a GraphQL error
 * the exception its code names (GraphQlErrors); anything else is wrapped in the given class.
 */
public abstract class OpenBleamResponseObserver<D, R> implements Observer<Response<D>> {

    private final SingleEmitter<R> mEmitter;
    private final Class<? extends OpenBleamServicesException> mExceptionClass;

    public OpenBleamResponseObserver(SingleEmitter<R> emitter, Class<? extends OpenBleamServicesException> exceptionClass) {
        mEmitter = emitter;
        mExceptionClass = exceptionClass;
    }

    public abstract void onResponseSuccess(D data);

    @Override
    public void onSubscribe(Disposable d) {
    }

    /**
     * An answer with errors fails with the first one, even when it also carries data.
     */
    @Override
    public void onNext(Response<D> response) {
        if (response.hasErrors()) {
            Error error = response.getErrors().get(0);
            OpenBleamServicesException exception = GraphQlErrors.toException(error.getMessage(), error.getCustomAttributes());
            mEmitter.onError(exception != null ? exception : wrap(error.getMessage()));
        } else {
            onResponseSuccess(response.getData());
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof OpenBleamServicesException) {
            mEmitter.onError(e);
        } else if (e instanceof ApolloNetworkException || e instanceof IOException) {
            mEmitter.onError(new OpenBleamNetworkException(e.getMessage()));
        } else if (e instanceof ApolloHttpException) {
            mEmitter.onError(new OpenBleamHttpException(e, ((ApolloHttpException) e).code()));
        } else if (e instanceof HttpException) {
            mEmitter.onError(new OpenBleamHttpException(e, ((HttpException) e).code()));
        } else {
            mEmitter.onError(wrap(e.getMessage()));
        }
    }

    @Override
    public void onComplete() {
    }

    private OpenBleamServicesException wrap(String message) {
        try {
            Constructor<? extends OpenBleamServicesException> constructor = mExceptionClass.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
            return constructor.newInstance(message);
        } catch (ReflectiveOperationException e) {
            return new OpenBleamServicesException(message);
        }
    }
}
