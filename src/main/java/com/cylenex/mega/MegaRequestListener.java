/*
 * Request callback that only logs temporary errors, with the SDK's message and numeric code; start
 * and update events are ignored, and nothing here retries or fails the request.
 */
package com.cylenex.mega;

import nz.pribenia.sdk.MegaApiJava;
import nz.pribenia.sdk.MegaError;
import nz.pribenia.sdk.MegaRequest;
import nz.pribenia.sdk.MegaRequestListenerInterface;

import app.core.FileLogger;

class MegaRequestListener implements MegaRequestListenerInterface {
    @Override
    public void onRequestStart(MegaApiJava api, MegaRequest request) {

    }

    @Override
    public void onRequestUpdate(MegaApiJava api, MegaRequest request) {

    }

    @Override
    public void onRequestTemporaryError(MegaApiJava api, MegaRequest request, MegaError e) {
        int ec = e.getErrorCode();
        FileLogger.error("RequestListener.onRequestTemporaryError: {} ({})", e.getErrorString(), ec);
    }
}
