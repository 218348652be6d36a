/*
 * Robolectric tests open the purchase screen from the More tab and check its price line, its error
 * dialogs and the purchase events logged to the web API. playStore() registers a billing service
 * with its bind intent filter on the shadow package manager and stores the price in
 * f.a.a.a.b.storePrice. Without that call, the screen reports a connecting error. Before tapping
 * Buy, tests set f.a.a.a.b.storeBuyResponse to different codes and assert the dialog or closing
 * each code leads to. buy() signs in and launches MainActivity into main, which rows() and
 * buyAgain() read, so buy() must come first. buyAgain() reopens the screen from the same list.
 */
package com.talvovio.ipcamerarecorder;

import static com.talvovio.ipcamerarecorder.AppTestSupport.click;
import static com.talvovio.ipcamerarecorder.AppTestSupport.clickDialogButton;
import static com.talvovio.ipcamerarecorder.AppTestSupport.dialogTexts;
import static com.talvovio.ipcamerarecorder.AppTestSupport.follow;
import static com.talvovio.ipcamerarecorder.AppTestSupport.idle;
import static com.talvovio.ipcamerarecorder.AppTestSupport.string;
import static com.talvovio.ipcamerarecorder.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.ProxyBillingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** J79-J82: buying premium from More, with the billing stand-in answering unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Set by buy(). rows() and buyAgain() read it.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        // The stand-in Play Store's answers are statics: back to a store that lists nothing.
        f.a.a.a.b.storePrice = null;
        f.a.a.a.b.storeBuyResponse = 0;
    }

    /** A Play Store on the phone whose billing service lists premium at this price. */
    private static void playStore(String price) throws Exception {
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // addServiceIfNotPresent keeps a second playStore call in one test from adding the service
        // again.
        packageManager.addServiceIfNotPresent(service);
        // The filter lets a bind intent with this action resolve to the registered service.
        packageManager.addIntentFilterForService(service, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        f.a.a.a.b.storePrice = price;
    }

    /** Signed in, More, then Buy. */
    private PurchaseActivity buy() {
        AppTestSupport.signedInWithCameras();
        main = AppTestSupport.launchMain();
        click(main, R.id.bottom_action_more);
        return buyAgain();
    }

    private PurchaseActivity buyAgain() {
        assertTrue(rows().contains(string(R.string.menu_buy)));
        ListView list = main.findViewById(R.id.moreListView);
        // Rows here are the adapter items as strings rather than built views, so the Buy title's
        // index is the list position to click.
        int buy = rows().indexOf(string(R.string.menu_buy));
        // A null view is enough because the click goes by position.
        list.performItemClick(null, buy, buy);
        idle();
        return follow(main, PurchaseActivity.class);
    }

    private List<String> rows() {
        ListView list = main.findViewById(R.id.moreListView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(list.getAdapter().getItem(i).toString());
        return out;
    }

    /** The purchase events logged to the web API (9 buy, 11 cancelled, 12 error) as "code message". */
    private static List<String> purchaseEvents() {
        List<String> out = new ArrayList<>();
        // Events with codes below 9 are skipped. Each entry is the code, a space and the second
        // argument, so an empty second argument gives 11 followed by a space.
        for (Object[] args : ShadowIpCameraRecorderApp.argsOf("webApiLogEvent"))
            if ((int) args[0] >= 9)
                out.add(args[0] + " " + args[1]);
        return out;
    }

    private static String price(PurchaseActivity screen) {
        return ((TextView) screen.findViewById(R.id.premiumPrice)).getText().toString();
    }

    @Test
    public void j79_price() throws Exception {
        playStore("4.99 €");
        PurchaseActivity screen = buy();
        // The first dialog shown is the connecting progress. By the time buy() returns, it has
        // already been dismissed.
        TextView progress = ShadowDialog.getShownDialogs().get(0).findViewById(R.id.messageTextView);
        assertEquals(string(R.string.connecting_to_store), progress.getText().toString());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        // The listed price is followed by a slash and the month word.
        assertEquals("4.99 € / " + string(R.string.month), price(screen));
    }

    @Test
    public void j80_errors() throws Exception {
        PurchaseActivity screen = buy(); // no Play Store on this phone: billing unavailable
        // The connecting error message is formatted with the code 3.
        assertTrue(dialogTexts().contains(string(R.string.connecting_error, 3)));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());

        playStore("4.99 €");
        f.a.a.a.b.storeBuyResponse = 6;
        // Reopening reuses main, whose More list still offers Buy.
        screen = buyAgain();
        click(screen, R.id.buyPremiumButton);
        assertTrue(dialogTexts().contains(string(R.string.purchase_error, 6)));
        // The buy event with product_id 2 is logged before an error event carrying the same code 6
        // as the dialog.
        assertEquals(List.of("9 {\"product_id\": 2}", "12 {\"error\": 6}"), purchaseEvents());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());

        f.a.a.a.b.storeBuyResponse = 2;
        screen = buyAgain();
        click(screen, R.id.buyPremiumButton);
        assertTrue(dialogTexts().contains(string(R.string.service_connection_error)));

        f.a.a.a.b.storeBuyResponse = 7; // already owned: the screen just closes
        screen = buyAgain();
        click(screen, R.id.buyPremiumButton);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void j81_cancel() throws Exception {
        playStore("4.99 €");
        PurchaseActivity screen = buy();
        click(screen, R.id.buyPremiumButton);
        // The Play Store's purchase screen opens; the user backs out of it.
        follow(screen, ProxyBillingActivity.class);
        idle();
        // Backing out logs the buy event and then a cancel event with nothing after the code.
        assertEquals(List.of("9 {\"product_id\": 2}", "11 "), purchaseEvents());
        assertTrue(screen.isFinishing());
        // The account stays unpaid after the cancel.
        assertFalse(IpCameraRecorderApp.getWebApiStatus(false).premium);
    }

    @Test
    public void j82_gatesStayInForce() throws Exception {
        playStore("4.99 €");
        PurchaseActivity screen = buy();
        click(screen, R.id.buyPremiumButton);
        follow(screen, ProxyBillingActivity.class);
        idle();
        // Back on More: still not premium, Buy still offered.
        click(main, R.id.bottom_action_cameras);
        // Leaving More and coming back rebuilds the page from the current account state.
        click(main, R.id.bottom_action_more);
        assertTrue(rows().contains(string(R.string.menu_buy)));
        assertTrue(texts(main).contains(AppTestSupport.EMAIL));
    }

    /** The store lists no premium product: no price, and Buy ends in the item-unavailable error. */
    @Test
    public void productNotListed() throws Exception {
        playStore(null);
        PurchaseActivity screen = buy();
        // With no listed product, the price text stays empty.
        assertEquals("", price(screen));
        click(screen, R.id.buyPremiumButton);
        assertTrue(dialogTexts().contains(string(R.string.purchase_error, 4)));
    }
}
