// Stand-in for the card payment SDK's tokenisation failure: the SDK is not served here.
package com.checkout.android_sdk.Response;

public class CardTokenisationFail {

    private final String errorType;

    public CardTokenisationFail(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorType() {
        return errorType;
    }
}
