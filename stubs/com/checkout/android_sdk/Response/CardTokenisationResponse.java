// Stand-in for the card payment SDK's token response: the SDK is not served here. It reads the
// fields of a token response body.
package com.checkout.android_sdk.Response;

import org.json.JSONObject;

public class CardTokenisationResponse {

    private final JSONObject body;

    public CardTokenisationResponse(JSONObject body) {
        this.body = body;
    }

    public String getType() { return body.optString("type"); }

    public String getToken() { return body.optString("token"); }

    public String getTokenExpiry() { return body.optString("expires_on"); }

    public String getCardExpiryMonth() { return body.optString("expiry_month"); }

    public String getCardExpiryYear() { return body.optString("expiry_year"); }

    public String getLast4() { return body.optString("last4"); }

    public String getBin() { return body.optString("bin"); }

    public String getScheme() { return body.optString("scheme"); }

    public String getCardCategory() { return body.optString("card_category"); }

    public String getIssuer() { return body.optString("issuer"); }

    public String getIssuerCountry() { return body.optString("issuer_country"); }

    public String getProductId() { return body.optString("product_id"); }

    public String getProductType() { return body.optString("product_type"); }

    public String getName() { return body.optString("name"); }

    public String getCardType() { return body.optString("card_type"); }
}
