/*
 * Drives the card screen from the script call that opens it. Each test launches the app, asks the
 * bridge for checkout, and builds the activity from the intent that call started. This project's
 * PaymentForm always ends a token request in onNetworkError, so tokens and SDK errors are fed to
 * the activity's mFormListener directly. Every path must send one postNonceToServer reply and
 * finish the activity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import co.aviagames.mtp.solitaire.officialweb.R;

import com.checkout.android_sdk.PaymentForm;
import com.checkout.android_sdk.Response.CardTokenisationFail;
import com.checkout.android_sdk.Response.CardTokenisationResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class CheckoutPaymentActivityTest extends AppTestSupport {

    /** The script asks for the card screen; the screen is built from the intent it started. */
    private static CheckoutPaymentActivity open(String pubKey) throws Exception {
        AppActivity app = launch();
        // Takes the splash intent off the queue, so the next intent read is the checkout's.
        shadowOf(app).getNextStartedActivity();
        BridgeJS.startCheckoutActivity(pubKey, true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CheckoutPaymentActivity.class, intent).setup().get();
    }

    private static List<String> texts(PaymentForm form) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < form.getChildCount(); i++) {
            // Every child of this form is a TextView, since EditText and Button extend it, and an
            // empty field gives an empty string.
            texts.add(((TextView) form.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static void click(PaymentForm form, String text) {
        // A text that is not on the form gives index -1, for which getChildAt returns null, and
        // the click then throws.
        form.getChildAt(texts(form).indexOf(text)).performClick();
    }

    @Test
    public void payShowsSpinnerThenReportsNetworkErrorAndCloses() throws Exception {
        CheckoutPaymentActivity checkout = open("pk_test_key");
        assertEquals("pk_test_key", checkout.getIntent().getStringExtra("pubKey"));
        assertTrue(checkout.getIntent().getBooleanExtra("isSandbox", false));
        PaymentForm form = checkout.findViewById(R.id.checkout_card_form);
        assertTrue(texts(form).containsAll(List.of("We accept this card types", "Name on Card",
                "Card Number", "Expiration Date", "Security Code", "Pay Now")));

        click(form, "Pay Now");
        // The spinner shows at once on submit, because the form posts its network error to run
        // later.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Idling runs the posted error, which the activity reports as "network error" before it
        // finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("network error", lastReply("postNonceToServer").getString("error"));
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void backTokenAndTokenisationErrorEachReportAndClose() throws Exception {
        CheckoutPaymentActivity checkout = open("pk_test_key");
        click(checkout.findViewById(R.id.checkout_card_form), "Back");
        assertEquals("User Cancelled", lastReply("postNonceToServer").getString("error"));
        assertTrue(checkout.isFinishing());

        checkout = open("pk_test_key");
        // This form never makes a token, so the listener is given a response body by hand.
        checkout.mFormListener.onTokenGenerated(new CardTokenisationResponse(
                new JSONObject().put("token", "tok_123").put("last4", "4242")));
        JSONObject reply = lastReply("postNonceToServer");
        assertEquals("tok_123", reply.getString("nonce"));
        // The reply carries the token as nonce and repeats the response's fields under
        // responseCKO.
        assertEquals("tok_123", reply.getJSONObject("responseCKO").getString("token"));
        assertEquals("4242", reply.getJSONObject("responseCKO").getString("last4"));
        assertTrue(checkout.isFinishing());

        checkout = open("pk_test_key");
        checkout.mFormListener.onError(new CardTokenisationFail("card_declined"));
        assertEquals("card_declined", lastReply("postNonceToServer").getString("error"));
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void missingKeyClosesAtOnceAndSendsNothing() throws Exception {
        assertTrue(open(null).isFinishing());
        // Nothing was logged under the bridge tag, so no callback reached the script.
        assertNull(lastScript());
    }
}
