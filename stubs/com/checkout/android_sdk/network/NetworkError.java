// Stand-in for the card payment SDK's network error: the SDK is not served here.
package com.checkout.android_sdk.network;

public class NetworkError extends Exception {

    public NetworkError(String message) {
        super(message);
    }
}
