// Stand-in for the card payment SDK's form: the SDK is not served here. It shows the accepted-cards
// label, four labelled card fields, a pay button and a back control. There is no payment server
// here, so every token request ends in onNetworkError: the stand-in never makes a token.
package com.checkout.android_sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.checkout.android_sdk.Response.CardTokenisationFail;
import com.checkout.android_sdk.Response.CardTokenisationResponse;
import com.checkout.android_sdk.Utils.CardUtils;
import com.checkout.android_sdk.Utils.Environment;
import com.checkout.android_sdk.network.NetworkError;

public class PaymentForm extends LinearLayout {

    public interface PaymentFormCallback {
        void onFormSubmit();

        void onTokenGenerated(CardTokenisationResponse response);

        void onError(CardTokenisationFail error);

        void onNetworkError(NetworkError error);

        void onBackPressed();
    }

    private static final int HOLDER = 0, CARD = 1, DATE = 2, CVV = 3;

    private final TextView mAcceptedCardsLabel;
    private final TextView[] mLabels = new TextView[4];
    private final EditText[] mFields = new EditText[4];
    private final Button mPayButton;
    private PaymentFormCallback mListener;
    private Environment mEnvironment;
    private String mKey;
    private CardUtils.Cards[] mAcceptedCards;

    public PaymentForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mAcceptedCardsLabel = add(new TextView(context));
        for (int i = 0; i < mFields.length; i++) {
            mLabels[i] = add(new TextView(context));
            mFields[i] = add(new EditText(context));
        }
        mPayButton = add(new Button(context));
        mPayButton.setOnClickListener(v -> {
            mListener.onFormSubmit();
            requestToken();
        });
        Button back = add(new Button(context));
        back.setText("Back");
        back.setOnClickListener(v -> mListener.onBackPressed());
    }

    private <T extends TextView> T add(T view) {
        addView(view);
        return view;
    }

    /** No payment server can be reached from here: the request fails as a network error. */
    private void requestToken() {
        post(() -> mListener.onNetworkError(new NetworkError("No payment server")));
    }

    public PaymentForm setFormListener(PaymentFormCallback listener) {
        mListener = listener;
        return this;
    }

    /**
     * The environment and key are only stored here, whereas the SDK uses them to pick the sandbox
     * or live server and to authorise the token request.
     */
    public PaymentForm setEnvironment(Environment environment) {
        mEnvironment = environment;
        return this;
    }

    public PaymentForm setKey(String key) {
        mKey = key;
        return this;
    }

    public PaymentForm setAcceptedCard(CardUtils.Cards[] cards) {
        mAcceptedCards = cards;
        return this;
    }

    public PaymentForm setAcceptedCardsLabel(String text) {
        mAcceptedCardsLabel.setText(text);
        return this;
    }

    public PaymentForm setCardHolderLabel(String text) {
        mLabels[HOLDER].setText(text);
        return this;
    }

    public PaymentForm setCardLabel(String text) {
        mLabels[CARD].setText(text);
        return this;
    }

    public PaymentForm setDateLabel(String text) {
        mLabels[DATE].setText(text);
        return this;
    }

    public PaymentForm setCvvLabel(String text) {
        mLabels[CVV].setText(text);
        return this;
    }

    public PaymentForm setPayButtonText(String text) {
        mPayButton.setText(text);
        return this;
    }

    public void clearForm() {
        for (EditText field : mFields) {
            field.setText("");
        }
    }
}
