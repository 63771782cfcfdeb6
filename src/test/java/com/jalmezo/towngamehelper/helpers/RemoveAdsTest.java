/*
 * Tests that click the remove-ads menu item of ActivityMain and then call the inventory and
 * purchase listeners of the helper from TGHApplication.getHelper directly, with hand-made
 * BillingResult, Purchase and Inventory objects. Each case then checks AppSettings.isAdShown, the
 * banner's visibility, the menu item, the last toast and the settings screen. setUp calls
 * AppDriver.reset before each test.
 */
package com.jalmezo.towngamehelper.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import android.view.View;

import com.jalmezo.towngamehelper.AppDriver;
import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.billing.BillingResult;
import com.jalmezo.towngamehelper.billing.Inventory;
import com.jalmezo.towngamehelper.billing.Purchase;
import com.jalmezo.towngamehelper.gui.ActivityMain;
import com.jalmezo.towngamehelper.gui.ActivityPreference;
import com.jalmezo.towngamehelper.gui.AppSettings;

/** Removing ads. The billing stand-in answers unpaid; only the test's own call marks a purchase. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

	/**
	 * The product id the listeners must see; any other SKU changes nothing.
	 */
	private static final String SKU = "tgh.advertise.disable";

	@Before
	public void setUp() {
		AppDriver.reset();
	}

	/** Unpaid: nothing is bought and the item stays; after a purchase the item, banner and setting go. */
	@Test
	public void removeAdsHidesItemAndBannerOnlyAfterPurchase() {
		ActivityController<ActivityMain> controller = AppDriver.startMain();
		ActivityMain main = controller.get();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		View banner = main.findViewById(R.id.startAppBanner);

		shadowOf(main).clickMenuItem(R.id.action_remove_ads);
		AppDriver.waitFor(() -> true);
		// The menu item is checked after a pause and resume; the same is done after the purchase,
		// when the item must be hidden.
		controller.pause().resume();
		assertFalse(AppSettings.isAdShown(main));
		assertTrue(menu.findItem(R.id.action_remove_ads).isVisible());
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Response 0 is a success, and purchase state 0 means purchased.
		TGHApplication.getHelper().purchaseListener.onIabPurchaseFinished(new BillingResult(0, "OK"), purchase(SKU, 0));
		assertEquals(main.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
		assertTrue(AppSettings.isAdShown(main));
		assertEquals(View.GONE, banner.getVisibility());
		controller.pause().resume();
		assertFalse(menu.findItem(R.id.action_remove_ads).isVisible());

		shadowOf(main).clickMenuItem(R.id.action_settings);
		ActivityPreference pref = AppDriver.open(main);
		assertNull(pref.findPreference("remove_ad"));
	}

	/** Failed results, another product and an unowned item change nothing; an owned item in the inventory does. */
	@Test
	public void onlyOwnedAdRemovalCounts() {
		ActivityMain main = AppDriver.startMain().get();
		shadowOf(main).clickMenuItem(R.id.action_remove_ads);
		AdRemover remover = TGHApplication.getHelper();
		View banner = main.findViewById(R.id.startAppBanner);

		// Each call here must change nothing: a failed result (code 1) with a null purchase, a
		// successful purchase of another product, a failed inventory query (code 6), the SKU in
		// state 1, and an empty inventory.
		remover.purchaseListener.onIabPurchaseFinished(new BillingResult(1, "canceled"), null);
		remover.purchaseListener.onIabPurchaseFinished(new BillingResult(0, "OK"), purchase("other.item", 0));
		remover.inventoryListener.onQueryInventoryFinished(new BillingResult(6, "error"), inventory(0));
		remover.inventoryListener.onQueryInventoryFinished(new BillingResult(0, "OK"), inventory(1));
		remover.inventoryListener.onQueryInventoryFinished(new BillingResult(0, "OK"), new Inventory());
		assertFalse(AppSettings.isAdShown(main));
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Only a successful query whose inventory holds the SKU in state 0 removes the banner.
		remover.inventoryListener.onQueryInventoryFinished(new BillingResult(0, "OK"), inventory(0));
		assertTrue(AppSettings.isAdShown(main));
		assertEquals(View.GONE, banner.getVisibility());
	}

	private static Purchase purchase(String sku, int state) {
		Purchase p = new Purchase();
		p.sku = sku;
		p.purchaseState = state;
		return p;
	}

	/**
	 * An inventory holding just SKU in the given purchase state.
	 */
	private static Inventory inventory(int state) {
		Inventory inventory = new Inventory();
		inventory.purchaseMap.put(SKU, purchase(SKU, state));
		return inventory;
	}
}
