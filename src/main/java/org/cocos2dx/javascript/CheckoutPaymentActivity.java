/*
 * Shows a card-entry form from the payment SDK and reports how it ended to the JavaScript side.
 * startCheckoutActivity passes the public key and sandbox flag as intent extras. onCreate reads
 * them, picks the SDK environment and sets up the form with mFormListener. Each ending callback of
 * the listener (token, tokenisation error, network error, back press) clears the form, sends one
 * JSON object to the bridge as the "postNonceToServer" event and finishes the activity. The
 * spinner is shown on submit and dismissed by the three response callbacks.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import co.aviagames.mtp.solitaire.officialweb.R;

import com.checkout.android_sdk.PaymentForm;
import com.checkout.android_sdk.Response.CardTokenisationFail;
import com.checkout.android_sdk.Response.CardTokenisationResponse;
import com.checkout.android_sdk.Utils.CardUtils;
import com.checkout.android_sdk.Utils.Environment;
import com.checkout.android_sdk.network.NetworkError;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutPaymentActivity extends AppCompatActivity {

    /**
     * Configured only when the intent carries a public key. The listener is attached to it at the
     * same time, so no callback can run while it is unset.
     */
    private PaymentForm mPaymentForm;
    /**
     * Created in onCreate before the listener is attached, so every callback that shows or
     * dismisses it finds it ready.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Static so the launching activity can be recorded before any instance of this activity
     * exists. It is overwritten on each startCheckoutActivity call.
     */
    private static AppActivity curActivity;

    /**
     * The JS side tells the outcomes apart by key: success carries "nonce" and "responseCKO",
     * while every failure and cancellation carries "error".
     */
    PaymentForm.PaymentFormCallback mFormListener = new PaymentForm.PaymentFormCallback() {
        @Override
        public void onError(CardTokenisationFail error) {
            mProgressDialog.dismiss();
            JSONObject json = new JSONObject();
            try {
                mPaymentForm.clearForm();
                // The SDK's error type is passed through unchanged as the "error" value. If a JSON
                // put throws, the catch still finishes the activity, but no event reaches the
                // bridge.
                json.put("error", error.getErrorType());
                BridgeJS.getInstance(null).customerCallBack("postNonceToServer", json);
                finish();
            } catch (JSONException e) { finish(); }
        }

        @Override
        public void onNetworkError(NetworkError error) {
            mProgressDialog.dismiss();
            JSONObject errorJson = new JSONObject();
            try {
                // A network failure carries no detail to JS, only the fixed text "network error".
                errorJson.put("error","network error");
                BridgeJS.getInstance(null).customerCallBack("postNonceToServer", errorJson);
                mPaymentForm.clearForm();
                finish();
            } catch (JSONException e) { finish(); }
        }

        @Override
        public void onTokenGenerated(CardTokenisationResponse response) {
            mProgressDialog.dismiss();
            mPaymentForm.clearForm();
            JSONObject json = new JSONObject();
            try {
                // Card details from the response are copied into a nested object. The token
                // appears twice: as "token" here and as "nonce" at the top level.
                JSONObject responseCKO = new JSONObject();
                responseCKO.put("type",response.getType());
                responseCKO.put("token",response.getToken());
                responseCKO.put("expiresOn",response.getTokenExpiry());
                responseCKO.put("expiryMonth",response.getCardExpiryMonth());
                responseCKO.put("expiryYear",response.getCardExpiryYear());
                responseCKO.put("last4",response.getLast4());
                responseCKO.put("bin",response.getBin());
                responseCKO.put("scheme",response.getScheme());
                responseCKO.put("cardCategory",response.getCardCategory());
                responseCKO.put("issuer",response.getIssuer());
                responseCKO.put("issuerCountry",response.getIssuerCountry());
                responseCKO.put("productId",response.getProductId());
                responseCKO.put("productType",response.getProductType());
                responseCKO.put("name",response.getName());
                responseCKO.put("cardType",response.getCardType());
                json.put("nonce",response.getToken());
                json.put("responseCKO",responseCKO);
                BridgeJS.getInstance(null).customerCallBack("postNonceToServer", json);
                finish();
            } catch (JSONException e) { finish(); }
        }

        @Override
        public void onFormSubmit() {
            mProgressDialog.show();
        }

        @Override
        public void onBackPressed() {
            mPaymentForm.clearForm();
            JSONObject json = new JSONObject();
            try {
                json.put("error","User Cancelled");
                BridgeJS.getInstance(null).customerCallBack("postNonceToServer", json);
                finish();
            } catch (JSONException e) {
                finish();
            }
        }
    };

    /**
     * A null pubKey still starts the activity, but onCreate then closes it without sending any
     * bridge event.
     */
    public static void startCheckoutActivity(AppActivity curActivity,String pubKey,Boolean isSandbox) {
        Intent intent = new Intent(curActivity, CheckoutPaymentActivity.class);
        intent.putExtra("pubKey", pubKey);
        intent.putExtra("isSandbox", isSandbox);
        CheckoutPaymentActivity.curActivity = curActivity;
        safedk_Activity_startActivity(curActivity, intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Without a key the form is never set up, and the activity closes at once.
        if(getIntent().getStringExtra("pubKey") != null) {
            String pubKey = getIntent().getStringExtra("pubKey");
            Boolean isSandbox = getIntent().getBooleanExtra("isSandbox", false);
            // A true flag selects SANDBOX. False or a missing extra selects LIVE.
            Environment environment = isSandbox ? Environment.SANDBOX : Environment.LIVE;
            mPaymentForm = findViewById(R.id.checkout_card_form);
            // Only Visa and Mastercard are accepted. The labels set here are shown on the form's
            // fields.
            mPaymentForm.setFormListener(mFormListener)
                    .setEnvironment(environment)
                    .setKey(pubKey)
                    .setAcceptedCard(new CardUtils.Cards[]{
                            CardUtils.Cards.VISA, CardUtils.Cards.MASTERCARD
                    })
                    .setAcceptedCardsLabel("We accept this card types")
                    .setCardHolderLabel("Name on Card")
                    .setCardLabel("Card Number")
                    .setDateLabel("Expiration Date")
                    .setCvvLabel("Security Code")
                    .setPayButtonText("Pay Now");
        } else  finish();
    }

    /**
     * Logs the call and hands the intent to ad-click detection before starting it. A null intent
     * is dropped without launching anything.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.activityOnTouch(this,"org.coco2dx", ev);
        return super.dispatchTouchEvent(ev);
    }
}
