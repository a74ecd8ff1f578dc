/*
 * Signs in, opens OpenVIPDiscountActivity, picks a price and pays it from the popup, then checks
 * the failure toast. The clicks must come in order: the price tile, the button that opens the
 * popup, the payment option inside the popup, then pay. The popup is fetched as the application
 * shadow's latest popup window, so it can only be read after the click that shows it.
 */
package com.alvavex.readerlib.ui;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.alvavex.readerlib.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VIP price picker: the chosen price goes to the pay popup, which reports the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class OpenVIPDiscountActivityTest {

    @Test
    public void thePickedPriceIsPaidThroughThePopup() throws Exception {
        TestServer.signIn("13800001151");
        OpenVIPDiscountActivity a = Robolectric.buildActivity(OpenVIPDiscountActivity.class).setup().get();
        a.findViewById(R.id.pvv_buy_thr_discount).performClick();
        a.findViewById(R.id.tv_stack_un_discount).performClick();
        final PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's amount field shows the picked price as text, 75 with the currency suffix.
        assertEquals("75元", ((TextView) popup.getContentView().findViewById(R.id.tv_amount_un_pop)).getText().toString());
        popup.getContentView().findViewById(R.id.psv_alipay_pop).performClick();
        popup.getContentView().findViewById(R.id.tv_pop_pay).performClick();
        // the picker's order number is none of this user's orders: the server refuses it
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !popup.isShowing();
            }
        });
        assertEquals(a.getString(R.string.buy_fail),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }
}
