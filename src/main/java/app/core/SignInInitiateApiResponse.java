/*
 * Models the JSON reply of a sign-in initiate call, mapped through Gson field names, and converts
 * it to a SignInInitiateResult. toResult branches on statusCode, the value getEventType returns. A
 * 200 gives Redirect, Success or an invalid-response error; a 400 gives KnownError or UnknownError
 * depending on ApiErrorChecks; any other code gives UnknownError. Each error path except the 200
 * missing-token case replaces a null error or description with an empty string, and each replaces
 * null error codes with an empty list.
 */
package app.core;

import com.microsoft.identity.common.internal.commands.constants.UvNB;

import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import kotlin.jvm.internal.Intrinsics;

public final class SignInInitiateApiResponse extends CorrelatedEvent {
    public static final Companion COMPANION = new Companion(null);
    public static final String TAG = SignInInitiateApiResponse.class.getSimpleName();
    @SerializedName("error")
    public final String error;
    @SerializedName("challenge_type")
    @Expose
    public final String challengeType;
    @SerializedName("error_description")
    public final String errorDescription;
    @SerializedName("error_uri")
    public final String errorUri;
    @SerializedName("error_codes")
    public final List<Integer> errorCodes;
    @SerializedName("continuation_token")
    public final String continuationToken;

    /**
     * getEventType and toResult read this field, so setStatusCode changes which branch toResult
     * takes.
     */
    @Expose
    public int statusCode;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public SignInInitiateApiResponse(int statusCode, String correlationId, String continuationToken, String challengeType, String error, String errorDescription, String errorUri, List<Integer> errorCodes) {
        // statusCode goes to the superclass and is also stored here. Only correlationId is
        // null-checked, so each response field may be null.
        super(statusCode, correlationId);
        Intrinsics.checkNotNullParameter(correlationId, "correlationId");
        this.statusCode = statusCode;
        this.continuationToken = continuationToken;
        this.challengeType = challengeType;
        this.error = error;
        this.errorDescription = errorDescription;
        this.errorUri = errorUri;
        this.errorCodes = errorCodes;
    }

    @Override
    public String toString() {
        // Unlike toLogString, leaves out challenge type, error text and codes.
        return "SignInInitiateApiResponse(statusCode=" + getEventType() + ", correlationId=" + getCorrelationId();
    }

    @Override
    public int getEventType() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toLogString() {
        return "SignInInitiateApiResponse(statusCode=" + getEventType() + ", correlationId=" + getCorrelationId() + ", challengeType=" + challengeType + UvNB.hMqfIfVgFlBYsK + error + ", errorDescription=" + errorDescription + ", errorCodes=" + errorCodes + ", errorUri=" + errorUri + ")";
    }

    public SignInInitiateResult toResult() {
        int eventType = getEventType();
        // Redirect is checked first, so a redirect challenge type wins even when a continuation
        // token is present.
        if (eventType == 200) {
            if (ApiErrorChecks.isRedirect(challengeType)) {
                return new SignInInitiateResult.Redirect(getCorrelationId());
            }
            // A 200 without a continuation token becomes UnknownError with the invalid-response
            // code instead of Success.
            if (continuationToken == null) {
                List<Integer> codes = errorCodes;
                List emptyOrCodes = codes == null ? kotlin.collections.CollectionsKt.emptyList() : codes;
                return new SignInInitiateResult.UnknownError(getCorrelationId(), ApiErrorType.INVALID_RESPONSE.getCode(), "oauth/v2.0/initiate did not return a continuation token", emptyOrCodes);
            }
            return new SignInInitiateResult.Success(getCorrelationId(), continuationToken);
        }
        // Any status other than 200 and 400, such as 500, becomes UnknownError with the server's
        // fields; if all are null that is "", "" and an empty list.
        if (eventType != 400) {
            String correlationId = getCorrelationId();
            String str = error;
            if (str == null) {
                str = "";
            }
            String str2 = errorDescription;
            if (str2 == null) {
                str2 = "";
            }
            List<Integer> list = errorCodes;
            List codes;
            if (list == null) {
                codes = kotlin.collections.CollectionsKt.emptyList();
            } else {
                codes = list;
            }
            return new SignInInitiateResult.UnknownError(correlationId, str, str2, codes);
        }
        // For 400, isKnownError alone decides between KnownError and UnknownError; both carry the
        // same three fields.
        if (ApiErrorChecks.isKnownError(error)) {
            String correlationId2 = getCorrelationId();
            String str3 = error;
            if (str3 == null) {
                str3 = "";
            }
            String str4 = errorDescription;
            if (str4 == null) {
                str4 = "";
            }
            List<Integer> list2 = errorCodes;
            if (list2 == null) {
                list2 = kotlin.collections.CollectionsKt.emptyList();
            }
            return new SignInInitiateResult.KnownError(correlationId2, str3, str4, list2);
        }
        String correlationId3 = getCorrelationId();
        String str5 = error;
        if (str5 == null) {
            str5 = "";
        }
        String str6 = errorDescription;
        if (str6 == null) {
            str6 = "";
        }
        List<Integer> list3 = errorCodes;
        List<Integer> emptyOrCodes = list3 == null ? kotlin.collections.CollectionsKt.emptyList() : list3;
        return new SignInInitiateResult.UnknownError(correlationId3, str5, str6, emptyOrCodes);
    }
}
