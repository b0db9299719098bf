// Stand-in for the card payment SDK's environments: the SDK is not served here.
package com.checkout.android_sdk.Utils;

public enum Environment { SANDBOX, LIVE }
