/*
 * Forwards progress reports from a server sync to the subscribers an EventPublisher holds under
 * the SyncServerCallback key. Success and failure calls are accepted but not passed on.
 */
package com.renvivel.perfectlib;

import com.renvivel.common.utility.EventPublisher;

class ProgressForwardingSyncServerCallback implements RecommendationHandler.SyncServerCallback {

    final /*synthetic*/ SkinCare3RecommendationHandler handler;
    final /*synthetic*/ EventPublisher publisher;

    ProgressForwardingSyncServerCallback(SkinCare3RecommendationHandler handler, EventPublisher publisher) {
        this.handler = handler;
        this.publisher = publisher;
    }

    @Override
    public void progress(final double value) {
        // The value is final so the anonymous Publisher can capture it. Each subscriber visited is
        // cast to SyncServerCallback, so anything else registered under this key would throw
        // ClassCastException.
        this.publisher.publish(RecommendationHandler.SyncServerCallback.class, new EventPublisher.Publisher() {
            @Override
            public void publish(EventPublisher.Subscriber subscriber) {
                ((RecommendationHandler.SyncServerCallback) subscriber).progress(value);
            }
        });
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(Throwable throwable) {
    }
}
