/*
 * Listens to MEGA SDK requests and logs only temporary errors, with the SDK's error string and
 * numeric code; the start and update callbacks do nothing.
 */
package com.cylenex.mega;

import nz.pribenia.sdk.MegaApiJava;
import nz.pribenia.sdk.MegaError;
import nz.pribenia.sdk.MegaRequest;
import nz.pribenia.sdk.MegaRequestListenerInterface;

import app.core.FileLogger;

class MegaRequestErrorLogger implements MegaRequestListenerInterface {
    @Override
    public void onRequestStart(MegaApiJava mega, MegaRequest request) {
    }

    @Override
    public void onRequestUpdate(MegaApiJava megaApiJava, MegaRequest megaRequest) {
    }

    @Override
    public void onRequestTemporaryError(MegaApiJava mega, MegaRequest request, MegaError error) {
        // Only the error is logged, not details of the request that hit it.
        int code = error.getErrorCode();
        FileLogger.info("RequestListener.onRequestTemporaryError: {} ({})", error.getErrorString(), code);
    }
}
