/*
 * Tests the shop list, the coin rewards it grants and the purchases it consumes. The BillingClient
 * used here has test hooks for storing and clearing purchases, and it is emptied before each test.
 * List contents are read as adapter view types, and single rows are created and bound on demand by
 * row(). Loading and consuming run in the background, so tests wait with waitUntil and drain
 * before checking.
 */
package com.galvivik.scratch.animal.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopActivityTest extends AppTest {

    /**
     * The adapter's item view types as these tests name them; the list assertions write the pack
     * type as a plain 0.
     */
    private static final int PACK = 0, VIDEO = 1, SEPARATOR = 2, RATE = 3;

    @Before
    public void emptyStore() {
        // Clears purchases held by the billing client, so one test's purchase is not consumed in
        // another.
        BillingClient.resetForTest();
    }

    @Test
    public void listsPacksFreeSeparatorVideoRateAndCoinsHeld() {
        MenuActivity menu = startApp().get();
        menu.onClickShop(null);
        ShopActivity shop = open(menu);

        assertEquals("20", text(shop, R.id.txt_stars_shop));
        // Seven coin packs, then the "free" separator, a video row and a rate row.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0, SEPARATOR, VIDEO, RATE), types(shop));
        String[] coins = {"20", "50", "150", "450", "1000", "3000", "9000"};
        String[] prices = {"0.99$", "1.99$", "4.99$", "10.99$", "14.99$", "43.99$", "89.99$"};
        // Coin amounts and prices pair up by index, e.g. row 2 gives 150 coins for 4.99$.
        for (int i = 0; i < 7; i++) {
            assertEquals(coins[i], text(row(shop, i), R.id.txt_starts_to_get_shop));
            assertEquals(prices[i], text(row(shop, i), R.id.txt_price_shop));
        }
        assertEquals(shop.getString(R.string.free), text(row(shop, 7), R.id.txt_separator));
        assertEquals("10", text(row(shop, 8), R.id.txt_starts_to_get_video));
        assertEquals("10", text(row(shop, 9), R.id.txt_starts_to_get_rate));
    }

    @Test
    public void ownedPackIsConsumedOnResumeAndUnknownPackStartsNothing() throws Exception {
        BillingClient.addPurchaseForTest(
                new Purchase("{\"productId\":\"coins_2017_150\",\"purchaseToken\":\"t1\"}", "sig"));
        MenuActivity menu = startApp().get();
        click(menu, R.id.txtCoins);
        ShopActivity shop = follow(menu, ShopActivity.class).get();

        // Consuming finishes off the main thread, so this waits for both the dialog and the new
        // total.
        waitUntil(() -> congrats(shop) != null && "170".equals(text(shop, R.id.txt_stars_shop)));
        drain();
        // Coins go from 20 to 170 after consuming the 150 pack, and the dialog names the 150.
        assertEquals("150", text(congrats(shop).getView(), R.id.txtCoinsCongrtas));
        assertEquals(170, prefs().getInt("pref_coins", -1));
        assertEquals("170", text(shop, R.id.txt_stars_shop));
        // The consumed purchase is no longer listed as owned.
        assertTrue(BillingClient.newBuilder(shop).build()
                .queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());

        // The started-activity list is app-wide and still holds startApp()'s consent.
        Intent lastStarted = shadowOf(shop).peekNextStartedActivity();
        // This store has no products, so clicking a pack row finds nothing to buy.
        click(row(shop, types(shop).indexOf(PACK)), R.id.btn_bg_shop);
        drain();
        // The same intent still on top means nothing new was started.
        assertSame(lastStarted, shadowOf(shop).peekNextStartedActivity());
        assertEquals(170, prefs().getInt("pref_coins", -1));
    }

    @Test
    public void rateGives10OpensStoreAndRowIsGoneOnReturnAndNextTime() {
        MenuActivity menu = startApp().get();
        menu.onClickShop(null);
        ActivityController<ShopActivity> controller = follow(menu, ShopActivity.class);
        ShopActivity shop = controller.get();
        // The rate row is present only until the store page has been opened once.
        waitUntil(() -> types(shop).contains(RATE));

        click(row(shop, types(shop).indexOf(RATE)), R.id.btn_bg_rate);
        // Rating gives 10 coins, 20 to 30, and a stored flag keeps the row from coming back.
        assertEquals(30, prefs().getInt("pref_coins", -1));
        assertEquals("30", text(shop, R.id.txt_stars_shop));
        assertTrue(prefs().getBoolean("DONT_SHOW_AGAIN", false));
        ShadowActivity.IntentForResult store = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        assertTrue(store.intent.getDataString(), store.intent.getDataString()
                .startsWith("market://details?id=com.galvivik.scratch.animal.quiz"));

        // The store page covers the shop, which stops and saves its state before the result.
        controller.pause().stop().saveInstanceState(new Bundle());
        shadowOf(shop).receiveResult(store.intent, Activity.RESULT_OK, null);
        // Restarting the shop after the result lets it show the reward dialog.
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10", text(congrats(shop).getView(), R.id.txtCoinsCongrtas));
        // The rate row is gone from the shop that is still open.
        assertFalse(types(shop).contains(RATE));

        menu.onClickShop(null);
        // A newly opened shop lists no rate row either.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0, SEPARATOR, VIDEO), types(open(menu)));
    }

    @Test
    public void videoNotReadyShowsToastAndGivesNoCoins() {
        MenuActivity menu = startApp().get();
        menu.onClickShop(null);
        ShopActivity shop = open(menu);

        click(row(shop, types(shop).indexOf(VIDEO)), R.id.btn_bg_video);
        // With no video ready, a toast is shown and no coins are given.
        assertEquals("Video not ready", ShadowToast.getTextOfLatestToast());
        assertEquals(20, prefs().getInt("pref_coins", -1));
        assertNull(congrats(shop));
    }

    private static ShopActivity open(MenuActivity menu) {
        ShopActivity shop = follow(menu, ShopActivity.class).get();
        // The list is filled after the activity starts, so this waits until it has items.
        waitUntil(() -> !types(shop).isEmpty());
        return shop;
    }

    private static List<Integer> types(ShopActivity shop) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) shop.findViewById(R.id.recycler_shop)).getAdapter();
        List<Integer> types = new ArrayList<>();
        // Returns an empty list while no adapter is set.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    /** Row i of the list, created and bound by the shop's adapter. */
    @SuppressWarnings("unchecked")
    private static View row(ShopActivity shop, int i) {
        RecyclerView recycler = shop.findViewById(R.id.recycler_shop);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        // Creates a new holder for each call rather than returning the one on screen; clicks on it
        // still run the listeners bound by the adapter.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static DialogFragment congrats(ShopActivity shop) {
        // Null while no reward dialog is shown.
        return (DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
    }

    /** Lets background work still running post its results. */
    private static void drain() throws InterruptedException {
        // Twenty rounds of running the main looper and sleeping 10 ms, about 200 ms for background
        // threads to post their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
