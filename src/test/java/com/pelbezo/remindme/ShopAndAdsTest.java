/*
 * Tests the purchase of "remove_ads" and the ads it controls, driving MainActivity and
 * ShopActivity under Robolectric. Before each test, the billing bind intent is routed to
 * BillingServiceStandIn's binder and AsyncTask work is made to run inline. Utils.loginRequested is
 * also set to true, so a shown interstitial can be detected when it resets the flag. Each test
 * sets a price or a purchase, opens the shop from the drawer and feeds a purchase result to
 * onActivityResult. It then checks the price and status views, the "pcinfo" preference and, on a
 * fresh MainActivity, the drawer shop entry and the banner.
 */
package com.pelbezo.remindme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ShopAndAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * reset runs both here and after each test, so nothing recorded in one test is still there for
     * the next.
     */
    @Before
    public void bindBillingStandIn() {
        BillingServiceStandIn.reset();
        // Any bindService call whose intent matches this action and package, the package included,
        // is answered with this component and binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
                BillingServiceStandIn.binder(app));
        // Executing each task on the calling thread means billing results are in place as soon as
        // the task is started, with no background thread to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A shown interstitial, once closed, sets this to false.
        Utils.loginRequested = true;
    }

    @After
    public void forgetStandInPurchases() {
        BillingServiceStandIn.reset();
    }

    /** Price shown, purchase flow, bought state shown and kept; then no shop entry or ads. */
    @Test
    public void purchaseShowsBoughtKeepsItAndRemovesShopEntryAndAds() {
        // The price string is compared verbatim with tvPrice, so the shop shows it unformatted.
        BillingServiceStandIn.setPrice("remove_ads", "0,99 €");
        MainActivity main = TestApp.startMain();
        ShopActivity shop = openShop(main);
        assertEquals("0,99 €", ((TextView) shop.findViewById(R.id.tvPrice)).getText().toString());
        // With a price present, opening the shop starts the purchase flow by itself as an
        // IntentSender request, and its result must come back with request code 1001.
        ShadowActivity.IntentSenderRequest flow = shadowOf(shop).getLastIntentSenderRequest();
        assertEquals(1001, flow.requestCode);

        // A response code of 0 under RESULT_OK counts as a purchase; code 1 under RESULT_CANCELED,
        // in the cancelled-purchase test, does not.
        shadowOf(shop).callOnActivityResult(flow.requestCode, Activity.RESULT_OK, storeAnswer(0));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ivStatus).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.tvPrice).getVisibility());
        // The purchase is kept as int 1 under "remove_ads" in the "pcinfo" preferences, and a
        // missing key reads as 0.
        assertEquals(1, app.getSharedPreferences("pcinfo", Context.MODE_PRIVATE).getInt("remove_ads", 0));
        // A second shop that is only created must already show the bought status, so the state
        // outlives the first instance.
        ShopActivity reopened = Robolectric.buildActivity(ShopActivity.class).create().get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.ivStatus).getVisibility());
        TestApp.idle();

        // The shop entry and the banner are checked on a MainActivity built after the purchase.
        MainActivity restarted = TestApp.startMain();
        assertFalse(navigation(restarted).getMenu().findItem(R.id.nav_iap).isVisible());
        // INVISIBLE rather than GONE, so the banner's space stays in the layout.
        assertEquals(View.INVISIBLE, allListAdView(restarted).getVisibility());
        openTodoEditor(restarted);
        // Still true, so no interstitial was shown and closed while the editor opened.
        assertTrue(Utils.loginRequested);
    }

    /** A purchase the store already reports is shown bought, recorded, with no flow. */
    @Test
    public void purchaseOwnedAtStoreIsShownBoughtWithoutPurchaseFlow() {
        BillingServiceStandIn.setPrice("remove_ads", "0,99 €");
        // The store already reports the SKU as owned before the shop is opened.
        BillingServiceStandIn.recordPurchase("remove_ads");
        ShopActivity shop = openShop(TestApp.startMain());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ivStatus).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.tvPrice).getVisibility());
        // Null means the shop never launched a purchase flow.
        assertNull(shadowOf(shop).getLastIntentSenderRequest());
        assertEquals(1, app.getSharedPreferences("pcinfo", Context.MODE_PRIVATE).getInt("remove_ads", 0));
    }

    /** A SKU missing from the catalogue, or a store result not OK, leaves it unbought. */
    @Test
    public void missingCatalogueEntryOrCancelledPurchaseLeavesItUnbought() {
        MainActivity main = TestApp.startMain();
        // No price was set, so the catalogue lacks the SKU: the price text is empty and no flow
        // starts.
        ShopActivity unpriced = openShop(main);
        assertEquals("", ((TextView) unpriced.findViewById(R.id.tvPrice)).getText().toString());
        assertNull(shadowOf(unpriced).getLastIntentSenderRequest());

        BillingServiceStandIn.setPrice("remove_ads", "0,99 €");
        ShopActivity shop = openShop(main);
        int requestCode = shadowOf(shop).getLastIntentSenderRequest().requestCode;
        // A cancelled result leaves the status hidden, the price visible and the flag at 0.
        shadowOf(shop).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, storeAnswer(1));
        assertEquals(View.GONE, shop.findViewById(R.id.ivStatus).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tvPrice).getVisibility());
        assertEquals(0, app.getSharedPreferences("pcinfo", Context.MODE_PRIVATE).getInt("remove_ads", 0));
    }

    /** Unbought and online, the banner is loaded and the to-do editor shows an interstitial. */
    @Test
    public void bannerLoadedAndTodoEditorShowsInterstitialWhenNotBought() {
        MainActivity main = TestApp.startMain();
        View banner = allListAdView(main);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // At least one child means an ad view was added into the banner container.
        assertTrue(((ViewGroup) banner).getChildCount() > 0);
        openTodoEditor(main);
        // False means an interstitial was shown and then closed, because setup left the flag true.
        assertFalse(Utils.loginRequested);
    }

    /** Offline, the banner is hidden but keeps its space. */
    @Test
    public void bannerHiddenWhenOffline() {
        // A null active network makes the app see no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        View banner = allListAdView(TestApp.startMain());
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // No child means nothing was loaded into the banner.
        assertEquals(0, ((ViewGroup) banner).getChildCount());
    }

    /**
     * Only RESPONSE_CODE varies between tests; the purchase data always names remove_ads with a
     * token, alongside a signature extra.
     */
    private static Intent storeAnswer(int responseCode) {
        return new Intent().putExtra("RESPONSE_CODE", responseCode)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "signature");
    }

    private static NavigationView navigation(MainActivity main) {
        return main.findViewById(R.id.nav_view);
    }

    private static ShopActivity openShop(MainActivity main) {
        // The drawer item starts ShopActivity. nextStarted skips the splash's own MainActivity
        // start, setup runs the shop through resume, and idle lets the billing work finish before
        // the views are read.
        navigation(main).getMenu().performIdentifierAction(R.id.nav_iap, 0);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class,
                TestApp.nextStarted(main)).setup().get();
        TestApp.idle();
        return shop;
    }

    private static void openTodoEditor(MainActivity main) {
        // To-do mode is chosen first so that the on-screen + button opens the to-do editor.
        // shownView picks the visible fab among pager pages that share the id. Building the editor
        // from the started intent runs its start-up, which is where the tests observe the
        // interstitial.
        navigation(main).getMenu().performIdentifierAction(R.id.nav_my_todo, 0);
        TestApp.idle();
        TestApp.shownView(main.getWindow().getDecorView(), R.id.fab).performClick();
        Robolectric.buildActivity(TodoListEditableActivity.class,
                TestApp.nextStarted(main)).setup();
    }

    /** The banner of the list on screen: the All tab's, beside its + button. */
    private static View allListAdView(MainActivity main) {
        // The fab and the banner share a parent, so searching from the shown fab's parent finds
        // the visible page's banner and not one on a page the pager keeps off screen.
        return ((View) TestApp.shownView(main.getWindow().getDecorView(), R.id.fab).getParent()).findViewById(R.id.adView);
    }
}
