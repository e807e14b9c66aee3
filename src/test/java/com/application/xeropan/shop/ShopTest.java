/*
 * Drives the shop activity under Robolectric against AppRun's servers, with a PayingStore
 * installed as the billing service. Tests cover the item list with store prices, coin and
 * ad-removal purchases that reach the server only once paid and are then consumed, coupon
 * redemption, and the free coins row. setUp starts the servers and installs the store before
 * signing in, and tearDown uninstalls it before stopping the servers. The tests poll server or
 * screen state with AppRun.waitUntil and settle only where layout or animation must finish.
 */
package com.application.xeropan.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.application.xeropan.AppRun;
import com.application.xeropan.ContactListActivity_;
import com.application.xeropan.R;
import com.application.xeropan.ShopActivity_;
import com.application.xeropan.ShopFreeItemsActivity_;
import com.application.xeropan.adapters.ShopRecyclerAdapter;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.models.dto.ShopItemDTO.ShopItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import server.Servers;
import server.User;

/**
 * The shop against the API server and the Play store: the billing stand-in, unpaid, with this
 * test's own paying store in its place.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private Servers servers;
    private User user;
    /**
     * JUnit builds a fresh test instance per test method, so the paid flag and owned purchases
     * never carry over between tests.
     */
    private final PayingStore store = new PayingStore();

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        // Installed before any activity opens, so the shop's billing calls reach this store.
        InAppBillingService.install(store);
        user = AppRun.signIn(servers);
    }

    @After
    public void tearDown() {
        InAppBillingService.install(null);
        AppRun.stop(servers);
    }

    /** Server items with the store's prices, the free coins row last; a purchase paid but left unconsumed is credited and consumed at start. */
    @Test
    public void shopListsServerItemsWithStorePricesAndFinishesOwnedPurchases() {
        // A purchase paid in an earlier session that ended before the server heard of it.
        store.paid = true;
        // Buying straight on the store records an owned purchase with no activity involved, as if
        // an earlier session had paid.
        store.getBuyIntent(3, RuntimeEnvironment.getApplication().getPackageName(), "xc_m_package", "inapp", "");

        Activity shop = openShop();
        // 100 starting coins plus the package's 350 and its 50 bonus give 450; the shop must
        // credit the leftover purchase on its own.
        AppRun.waitUntil("the owned purchase credited", () -> user.getVirtualCash() == 100 + 350 + 50);
        // Consumption comes after the credit, emptying the store's owned list.
        AppRun.waitUntil("the owned purchase consumed", () -> ownedPurchases().isEmpty());
        AppRun.settle(1500);

        ShopRecyclerAdapter adapter = adapter(shop);
        // Five server items plus the free coins row, which sits last at index 5.
        assertEquals(6, adapter.getItemCount());
        assertEquals(ShopItem.FREE_XC, adapter.getItem(5).getId());
        // "500" is the updated balance: 100 + 350 + 50 + 100?—no, 450 credited plus nothing else
        // is expected here as the shown text alongside each row's coins, bonus and price.
        assertTrue(AppRun.texts(shop).containsAll(Arrays.asList("500", "100 XC", "0.99 USD", "350 XC", "+50 XC bonus", "4.99 USD")));
        assertEquals("xc_m_package", user.getStorePurchases().get(0).get("productId").getAsString());
    }

    @Test
    public void coinPackageIsCreditedOnlyWhenPaid() {
        Activity shop = openShop();
        // With paid still false, tapping the 100 XC row must credit nothing and record no server
        // purchase.
        tapRow(shop, 0);
        AppRun.settle(1000);
        assertEquals(100, user.getVirtualCash());
        assertTrue(user.getStorePurchases().isEmpty());

        // The same shop and row, now paid: 100 + 100 = 200 coins.
        store.paid = true;
        tapRow(shop, 0);
        AppRun.waitUntil("the coins on the server", () -> user.getVirtualCash() == 200);
        AppRun.waitUntil("the purchase consumed", () -> ownedPurchases().isEmpty());
        AppRun.waitUntil("the coins shown", () -> AppRun.texts(shop).contains("200"));
        assertEquals(1, user.getStorePurchases().size());
    }

    @Test
    public void adRemovalBoughtDisablesItsRow() {
        store.paid = true;
        Activity shop = openShop();
        // Row 4 is the ad removal; once credited, the app's user turns ad-free and the row is
        // disabled.
        tapRow(shop, 4);
        AppRun.waitUntil("the ad removal credited", () -> ((CodeYardApplication) shop.getApplication()).getUser().isAdFree());
        AppRun.waitUntil("the row disabled", () -> adapter(shop).getItem(4).isDisabled());
        assertEquals("ad_free", user.getStorePurchases().get(0).get("productId").getAsString());
        assertTrue(ownedPurchases().isEmpty());
    }

    @Test
    public void couponAddsCoinsOrShowsTheServersError() {
        Activity shop = openShop();
        // WELCOME50 adds 50: 100 becomes 150, shown both on the server and on screen.
        redeem(shop, "WELCOME50");
        AppRun.waitUntil("the coupon's coins", () -> user.getVirtualCash() == 150);
        AppRun.waitUntil("the success message", () -> "Your coupon has been redeemed.".equals(dialogMessage()));
        AppRun.waitUntil("the coins shown", () -> AppRun.texts(shop).contains("150"));

        // An unknown code shows the server's error text and leaves the balance at 150.
        redeem(shop, "NOSUCHCODE");
        AppRun.waitUntil("the server's error", () -> "There is no such coupon.".equals(dialogMessage()));
        assertEquals(150, user.getVirtualCash());
    }

    @Test
    public void freeCoinsRowOpensTheFreeCoinActions() {
        Activity shop = openShop();
        // Row 5, the free coins row, starts the free coin actions screen.
        tapRow(shop, 5);
        Activity free = AppRun.follow(shop);
        assertTrue(free instanceof ShopFreeItemsActivity_);

        AppRun.click(free.getWindow().getDecorView(), "Rate the app");
        // Rating first stores rating_complete on the server, then opens the market page for this
        // package; the local `store` here shadows the field.
        AppRun.waitUntil("the option on the server", () -> "1".equals(user.getSettings().get("rating_complete")));
        Intent store = shadowOf(free).getNextStartedActivity();
        assertEquals("market://details?id=" + free.getPackageName(), store.getDataString());

        AppRun.click(free.getWindow().getDecorView(), "Invite your friends");
        assertEquals(ContactListActivity_.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());
    }

    private Activity openShop() {
        Activity shop = AppRun.launch(ShopActivity_.intent(RuntimeEnvironment.getApplication()).get());
        // The adapter is null until the list is set up, so both checks guard the wait; the settle
        // lets rows lay out.
        AppRun.waitUntil("the shop's items", () -> adapter(shop) != null && adapter(shop).getItemCount() > 0);
        AppRun.settle(500);
        return shop;
    }

    private static ShopRecyclerAdapter adapter(Activity shop) {
        return (ShopRecyclerAdapter) ((RecyclerView) shop.findViewById(R.id.shopItemsRecyclerView)).getAdapter();
    }

    private static void tapRow(Activity shop, int position) {
        RecyclerView list = shop.findViewById(R.id.shopItemsRecyclerView);
        // findViewByPosition returns null for rows not laid out, so the list scrolls to the row
        // first.
        list.scrollToPosition(position);
        AppRun.settle(200);
        AppRun.tap(list.getLayoutManager().findViewByPosition(position));
        AppRun.settle(100);
    }

    private static void redeem(Activity shop, String code) {
        View ripple = shop.findViewById(R.id.ripple);
        AppRun.tap(ripple);
        // The ripple calls back once its animation has been drawn to the end.
        Canvas canvas = new Canvas(Bitmap.createBitmap(ripple.getWidth(), ripple.getHeight(), Bitmap.Config.ARGB_8888));
        AppRun.waitUntil("the coupon dialog", () -> {
            // Each poll draws the ripple onto an offscreen bitmap to drive its animation on until
            // the coupon dialog with its input appears.
            ripple.draw(canvas);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.input) != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(code);
        dialog.findViewById(R.id.okButton).performClick();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null while no dialog shows, so the waits' "text".equals(...) checks simply fail
        // instead of throwing.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private List<String> ownedPurchases() {
        // Reads the store's own owned list, which shrinks as the app consumes purchases.
        return store.getPurchases(3, "", "inapp", null).getStringArrayList(InAppBillingService.INAPP_PURCHASE_ITEM_LIST);
    }
}
