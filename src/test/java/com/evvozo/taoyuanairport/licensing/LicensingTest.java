package com.evvozo.taoyuanairport.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvozo.taoyuanairport.App;
import com.evvozo.taoyuanairport.AppPreferences;
import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.TestApp;
import com.evvozo.taoyuanairport.b.Base64Codec;
import com.evvozo.taoyuanairport.flights.FlightListFragment;
import com.evvozo.taoyuanairport.flights.FlightsActivity;
import com.evvozo.taoyuanairport.model.TimestampedList;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LicensingTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void purchaseScreenShowsTheProductAndBuyEndsUnpaid() throws Exception {
		AdFreePurchaseActivity purchase = Robolectric.buildActivity(AdFreePurchaseActivity.class).setup().get();
		// The purchasing views show only once the store's product details have arrived. Title,
		// description and price are read after that.
		TestApp.waitFor(() -> purchase.findViewById(R.id.purchasing).getVisibility() == View.VISIBLE);
		assertEquals("Ad-free", text(purchase, R.id.title));
		assertEquals("Removes the ads", text(purchase, R.id.description));
		assertEquals("NT$90", text(purchase, R.id.price));
		assertEquals(View.VISIBLE, purchase.findViewById(R.id.buy).getVisibility());

		purchase.findViewById(R.id.buy).performClick();
		// Buy starts the store's purchase through an intent sender. The test waits for that
		// request so it can answer with the same request code.
		TestApp.waitFor(() -> shadowOf(purchase).getLastIntentSenderRequest() != null);
		// The store's purchase screen answers: cancelled by the user.
		purchase.onActivityResult(shadowOf(purchase).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED,
				new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals("The purchase failed.", ShadowToast.getTextOfLatestToast());
		assertFalse(AdFreeLicense.getInstance(purchase).isAdFree());
		assertFalse(purchase.isFinishing());
	}

	@Test
	public void billingSetupFailureClosesThePurchaseScreen() {
		// Declaring the billing bind action unbindable makes binding to the store's billing
		// service fail, so setup fails and the screen closes.
		shadowOf(App.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		AdFreePurchaseActivity purchase = Robolectric.buildActivity(AdFreePurchaseActivity.class).setup().get();
		assertEquals("The store is not available.", ShadowToast.getTextOfLatestToast());
		assertTrue(purchase.isFinishing());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void licenceIsStoredObfuscatedAndShowsOrHidesAds() {
		Context context = App.getApplication();
		FlightsActivity flights = Robolectric.buildActivity(FlightsActivity.class).setup().get();
		// Unknown until the store answers (unpaid): then the ads show.
		assertEquals(View.VISIBLE, flights.findViewById(R.id.adview).getVisibility());
		FlightListFragment list = (FlightListFragment) flights.getPagerAdapter().getItem(0);
		list.showFlights(new TimestampedList<>(new ArrayList<>(Arrays.asList(TestApp.flightIn("CI", "100", 0)))));
		RecyclerView listView = list.getView().findViewById(android.R.id.list);
		RecyclerView.Adapter<?> rows = listView.getAdapter();
		// While ads show, the hour header at position 0 uses the layout with an ad. After the
		// licence turns ad-free, the same adapter reports the plain hour layout.
		assertEquals(R.layout.flights_list_item_hour_with_ad, rows.getItemViewType(0));
		shadowOf(Looper.getMainLooper()).idle();
		// setAdFree takes effect at once on the open screen, with no recreate.
		AdFreeLicense.getInstance(context).setAdFree(context, true);
		// The screen's ad bar hides, not the list's ad header.
		assertNotSame(listView.findViewById(R.id.adview), flights.findViewById(R.id.adview));
		assertEquals(View.GONE, flights.findViewById(R.id.adview).getVisibility());
		assertEquals(R.layout.flights_list_item_hour, rows.getItemViewType(0));
		// The stored preference is neither empty nor the plain value "1", so the state is written
		// encoded.
		String stored = AppPreferences.getAdFree(context);
		assertFalse(stored.isEmpty());
		assertNotEquals("1", stored);

		// Clearing the static instance makes the next getInstance read the stored preference
		// again. It decodes back to adFree 1.
		ReflectionHelpers.setStaticField(AdFreeLicense.class, "instance", null);
		assertTrue(AdFreeLicense.getInstance(context).isAdFree());
		assertEquals(1, (int) ReflectionHelpers.getField(AdFreeLicense.getInstance(context), "adFree"));
	}

	@Test
	public void licenceStatesWithoutStoredValue() {
		Context context = App.getApplication();
		shadowOf(App.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		ReflectionHelpers.setStaticField(AdFreeLicense.class, "instance", null);
		AdFreeLicense unknown = AdFreeLicense.getInstance(context);
		// The billing error leaves an invalid state, not stored: ads show.
		assertEquals(-2, (int) ReflectionHelpers.getField(unknown, "adFree"));
		assertFalse(unknown.isAdFree());
		assertEquals("", AppPreferences.getAdFree(context));
		// State -1 also counts as ad-free, so isAdFree is true for 1 and -1 and false for -2.
		unknown.setAdFreeState(context, -1);
		assertTrue(unknown.isAdFree());
	}

	@Test
	public void obfuscationRoundTripsAndRejectsOtherKeys() throws Exception {
		XorObfuscator xor = new XorObfuscator("device-key");
		assertEquals("1", xor.decode(xor.encode("1")));
		try {
			new XorObfuscator("other-key").decode(xor.encode("1"));
			fail();
		} catch (XorObfuscator.InvalidDataException expected) {
			// A wrong key loses the header.
		}
		try {
			xor.decode("%%%");
			fail();
		} catch (XorObfuscator.InvalidDataException expected) {
			// Not Base64.
		}

		// The same key bytes serve both ciphers and LicenseSecurity below, so only the device key
		// string differs between cases.
		byte[] key = new byte[21];
		ObfuscatedCipher cipher = new ObfuscatedCipher(key, "device-key");
		String encrypted = cipher.encrypt("1");
		// Two encryptions of the same text differ, yet each decrypts back to "1".
		assertNotEquals(encrypted, cipher.encrypt("1"));
		assertEquals("1", cipher.decrypt(encrypted));
		for (String wrong : new String[] {new ObfuscatedCipher(key, "other-key").encrypt("1"), xor.encode("1"), ""}) {
			try {
				cipher.decrypt(wrong);
				fail(wrong);
			} catch (Exception expected) {
				// Another device key, another scheme or no cipher text.
			}
		}

		Context context = App.getApplication();
		// LicenseSecurity.encrypt and decrypt round-trip through the context.
		String stored = LicenseSecurity.encrypt(context, key, "0");
		assertEquals("0", LicenseSecurity.decrypt(context, key, stored));
		// Garbage is neither cipher text nor XOR data: it reads as nothing.
		assertNull(LicenseSecurity.decrypt(context, key, "garbage"));
	}

	@Test
	public void signatureVerifierAcceptsOnlyValidSignatures() throws Exception {
		// A fresh RSA pair signs the purchase JSON with SHA1withRSA. The signature and the public
		// key are Base64-encoded with Base64Codec, the form verifyPurchase takes.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update("{\"productId\":\"adfree\"}".getBytes());
		String signature = Base64Codec.encode(signer.sign());
		String publicKey = Base64Codec.encode(keys.getPublic().getEncoded());
		// Only the exact signed data passes. Changed data, a signature that does not match and a
		// key that cannot be parsed all return false instead of throwing.
		assertTrue(SignatureVerifier.verifyPurchase(publicKey, "{\"productId\":\"adfree\"}", signature));
		assertFalse(SignatureVerifier.verifyPurchase(publicKey, "{\"productId\":\"other\"}", signature));
		assertFalse(SignatureVerifier.verifyPurchase(publicKey, "{\"productId\":\"adfree\"}", "bm90IGEgc2lnbmF0dXJl"));
		assertFalse(SignatureVerifier.verifyPurchase("not a key", "{\"productId\":\"adfree\"}", signature));
	}
}
