// Stand-in for the Play Store billing service: no store, no payment. It answers that billing is
// supported, prices SKUs from a catalogue set with setPrice, and owns nothing unless a test calls
// recordPurchase. Asking for a buy intent never buys anything.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every binder this class hands out shares the static catalogue and purchase list until reset
 * clears them, and every call ignores apiVersion, packageName and type, where the store checks
 * them.
 */
public class BillingServiceStandIn extends Service {
    private static final Map<String, String> prices = new ConcurrentHashMap<String, String>();
    private static final List<String> purchases = new CopyOnWriteArrayList<String>();

    public static void setPrice(String sku, String price) {
        prices.put(sku, price);
    }

    /** Only tests call this: marks sku as owned in later getPurchases answers. */
    public static void recordPurchase(String sku) {
        purchases.add(sku);
    }

    public static void reset() {
        prices.clear();
        purchases.clear();
    }

    /** The binder this service hands out; context is used to build the buy intent. */
    public static IBinder binder(Context context) {
        return new StandInStub(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder(this);
    }

    private static class StandInStub extends IInAppBillingService.Stub {
        private final Context context;

        StandInStub(Context context) {
            this.context = context;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Always the OK code, where the store reports unsupported versions or types.
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus != null) {
                for (String sku : skus) {
                    String price = prices.get(sku);
                    if (price != null) {
                        details.add(json("productId", sku, "price", price));
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Intent intent = new Intent("com.android.vending.billing.PURCHASE");
            intent.setPackage(context.getPackageName());
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            // The sku and payload are ignored, and the intent names this app's own package instead
            // of the store's purchase screen.
            answer.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) {
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            // No continuation token is ever returned, and each signature is a fixed string instead
            // of signed data from the store.
            for (String sku : purchases) {
                items.add(sku);
                data.add(json("productId", sku, "purchaseToken", "stand-in-token-" + sku));
                signatures.add("stand-in-signature");
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        private static String json(String key1, String value1, String key2, String value2) {
            try {
                return new JSONObject().put(key1, value1).put(key2, value2).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
