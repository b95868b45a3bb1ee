/*
 * Stand-in for com.apollographql.apollo.rx2.Rx2Apollo from com.apollographql.apollo:apollo-rx2-support:2.5.14,
 * which Maven Central does not serve. Only the member the app calls: from(ApolloCall), which enqueues the call,
 * emits each response, completes when the call completes, errors on failure and cancels the call on dispose.
 */
package com.apollographql.apollo.rx2;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

public final class Rx2Apollo {

  private Rx2Apollo() {
  }

  public static <T> Observable<Response<T>> from(final ApolloCall<T> call) {
    return Observable.create(emitter -> {
      final ApolloCall<T> clone = call.toBuilder().build();
      emitter.setCancellable(clone::cancel);
      clone.enqueue(new ApolloCall.Callback<T>() {
        @Override public void onResponse(Response<T> response) {
          if (!emitter.isDisposed()) emitter.onNext(response);
        }

        @Override public void onFailure(ApolloException e) {
          Exceptions.throwIfFatal(e);
          if (!emitter.isDisposed()) emitter.onError(e);
        }

        @Override public void onStatusEvent(ApolloCall.StatusEvent event) {
          if (event == ApolloCall.StatusEvent.COMPLETED && !emitter.isDisposed()) emitter.onComplete();
        }
      });
    });
  }
}
