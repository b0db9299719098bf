// Stand-in for the card payment SDK's card utilities: the SDK is not served here.
package com.checkout.android_sdk.Utils;

public class CardUtils {

    /**
     * Only two values here, whereas the SDK's Cards enum lists more schemes.
     */
    public enum Cards { VISA, MASTERCARD }
}
