/*
 * Shows the owned state and price of the single in-app item and lets the user buy it through the
 * Play billing service. onCreate binds to the billing service and shows the owned state from a
 * stored preference. When the connection arrives, SkuDetailsTask fetches the price off the main
 * thread, then reads owned purchases and either marks the item bought or starts the buy flow. The
 * buy flow returns through onActivityResult under request code 1001. The billingService field is
 * shared by every billing call and is null until connected.
 */
package com.pelbezo.remindme;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.pelbezo.remindme.ads.Analytics;
import com.pelbezo.remindme.pairs.StringPair;
import com.pelbezo.remindme.pairs.StringTriple;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends Activity {
	Activity activity;
	ImageButton backButton;
	ImageView statusIcon;
	IInAppBillingService billingService;
	TextView priceText;
	/**
	 * Owned purchases as (sku, purchase data, signature), filled in onPostExecute and read by
	 * markPurchasedIfOwned; null until then.
	 */
	List<StringTriple> purchases;
	
	/**
	 * Bundle key under which getSkuDetails expects the list of product ids.
	 */
	final String itemIdListKey = "ITEM_ID_LIST";
	/**
	 * Product ids known to the shop; the id at index 0 is the one whose state drives the views.
	 */
	static String[] skuList = new String[]{"remove_ads"};

	/**
	 * Alphabet for payload strings: the digits, then the lowercase letters, 36 characters in all.
	 */
	private static final char[] symbols = new char[36];

	static {
	    // Indexes 0 to 9 hold '0' to '9' and 10 to 35 hold 'a' + (idx - 10), so idx 10 gives 'a'
	    // and idx 35 gives 'z'.
	    for (int idx = 0; idx < 10; ++idx)
	        symbols[idx] = (char) ('0' + idx);
	    for (int idx = 10; idx < 36; ++idx)
	        symbols[idx] = (char) ('a' + idx - 10);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_shop);
	    
	    activity = this;
	    
	    backButton = (ImageButton) findViewById(R.id.ib_back);
	    statusIcon = (ImageView) findViewById(R.id.ivStatus);
	    priceText = (TextView) findViewById(R.id.tvPrice);
	    
	    backButton.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
	    		closeShop();
			}
	    });
	    // Binding is asynchronous, so billingService stays null until onServiceConnected runs and
	    // nothing in onCreate may use it.
	    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
	    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	    
	    // The stored flag from an earlier purchase lets the owned state show before the service
	    // answers.
	    if(isPurchased("remove_ads")){
	    	statusIcon.setVisibility(View.VISIBLE);
			priceText.setVisibility(View.GONE);
	    }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Unbind only while connected; a null field means onServiceConnected never ran or the
	    // service has disconnected.
	    if (billingService != null) {
	        unbindService(serviceConnection);
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // 1001 is the request code that launchPurchaseFlow passes, so only results from the buy
	    // flow are handled here.
	    if (requestCode == 1001) {     
	        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
	        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

	        if (resultCode == RESULT_OK) {
	            try {
	                JSONObject jo = new JSONObject(purchaseData);
	                String sku = jo.getString("productId");
	                String purchaseToken = jo.getString("purchaseToken");
	                // Only ids listed in skuList are recorded, so an unknown productId stores
	                // nothing.
	                for(int i = 0; i < skuList.length; i++){
	                   	if(skuList[i].equals(sku)){
	                		Utils.setPreference(skuList[i], 1, "pcinfo");
	                	}
	                }
	                // Re-reads the stored flag, so the views change only if the bought item is the
	                // one at index 0.
	                if(isPurchased(skuList[0])){
						statusIcon.setVisibility(View.VISIBLE);
						priceText.setVisibility(View.GONE);
					}
	           }
	            catch (JSONException e) {
	                e.printStackTrace();
	            }
	            
	        }
	    }
	}
	
	ServiceConnection serviceConnection = new ServiceConnection() {
	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	        billingService = null;
	    }

	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
	        // The price lookup starts only once the binder arrives, because every billing call
	        // goes through this interface.
	        billingService = IInAppBillingService.Stub.asInterface(service);
	        new SkuDetailsTask(getPackageName()).execute();
	    }
	};
	
	/**
	 * Asks whether billing API version 3 supports in-app items for this package. Returns true when
	 * the call returns 0 or less. Returns false when it returns a positive code, or when it throws
	 * and result stays 1.
	 */
	public boolean isNotPurchased() {
	    int result = 1;

	    // Detect if IAB is even supported.
	    // Check for v3 support.
	    // Should return RESULT_OK (0) if supported.
	    try {
	        result = billingService.isBillingSupported(3, getPackageName(), "inapp");
	    } catch (RemoteException e) {
	        e.printStackTrace();
	    }
	    
	    return (result > 0) ? false : true;
	}
	
	/**
	 * Fetches item details on a background thread, then decides which view state to show in
	 * onPostExecute on the main thread.
	 */
	private class SkuDetailsTask extends AsyncTask<Void, Void, Bundle> {
	    String packageName;

	    public SkuDetailsTask(String pkgname) {
	        packageName = pkgname;
	    }
	    @Override
	    protected Bundle doInBackground(Void... voids) {
	    	AppLogger.debug("****ShopActivity", "doInBackground");
	        // This local list hides the static skuList field and holds the single queried id.
	        ArrayList<String> skuList = new ArrayList<String> ();
	        skuList.add("remove_ads");

	        Bundle query = new Bundle();
	        query.putStringArrayList(itemIdListKey, skuList);
	        Bundle skuDetails = null;
	        try {
	            skuDetails = billingService.getSkuDetails(3, packageName, "inapp", query);
	            AppLogger.debug("****ShopActivity", "skuDetails = " + skuDetails.toString());
	        } catch (RemoteException e) {
	        	AppLogger.debug("****ShopActivity", "RemoteException = " + e.toString());
	            return null;
	        }
	        return skuDetails;
	    }
	    @Override
	    protected void onPostExecute(Bundle skuDetails) {
	    	List<StringPair> priceList = new ArrayList<StringPair>();
	    	int response = skuDetails.getInt("RESPONSE_CODE");
	    	AppLogger.debug("****ShopActivity", "onPostExecute response = " + response);
	        // Response 0 means the details list is present. Each entry is a JSON string, and an
	        // entry that fails to parse is skipped without ending the loop.
	        if (response == 0) {
	           ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
	           if(responseList != null){
	        	   for (String thisResponse : responseList) {
		               try {
		            	   JSONObject object = new JSONObject(thisResponse);
		            	   String sku = object.getString("productId");
		            	   String price = object.getString("price");
		            	   priceList.add(new StringPair(sku, price));
		               }
		               catch (JSONException e) {
		            	   e.printStackTrace();
		               }
		           }
	           }
	        }
	        // Owned purchases are read after the price step, so markPurchasedIfOwned can consult
	        // them.
	        Bundle ownedItems = getOwnedItems();
	        purchases = parsePurchases(ownedItems);
	        // Either the stored flag or a current Play purchase counts as owned. The second also
	        // writes the flag, so later launches find it without the service.
	        if(isPurchased(skuList[0]) || markPurchasedIfOwned(skuList[0])){
				AppLogger.debug("------", "purchased 0");
				priceText.setVisibility(View.GONE);
				statusIcon.setVisibility(View.VISIBLE);
			}else{
				// Without a price entry for the item nothing is offered. With one, the price is
				// shown and the buy flow starts at once if billing is supported.
				if(containsSku(priceList, skuList[0])){
					priceText.setText(getPriceOf(priceList, skuList[0]));
					statusIcon.setVisibility(View.GONE);
					if (isNotPurchased()) {
						launchPurchaseFlow("remove_ads");
					}
					else{
						showToast(activity, "IAP doesn't support");
						// Returning here skips the banner update below.
						return;
					}
					
				}else{
					//item is not exist
					statusIcon.setVisibility(View.GONE);
				}
			}
	        
	        // Reached in every other branch, whether or not the item is owned.
	        Analytics.updateBanner(View.GONE);
	    }
	};
	
	/**
	 * Linear scan by name; a null list yields false.
	 */
	private boolean containsSku(List<StringPair> list, String sku){
		boolean result = false;
		if(list != null){
			for(int i = 0; i < list.size(); i++){
				if(list.get(i).getName().equals(sku)){
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the value of the first pair whose name matches, or an empty string when none matches
	 * or the list is null.
	 */
	private String getPriceOf(List<StringPair> list, String sku){
		if(list != null){
			for(int i = 0; i < list.size(); i++){
				if(list.get(i).getName().equals(sku)){
					return list.get(i).getValue();
				}
			}
		}
		return "";
	}
	
	public static String[] getSkus(){
		return skuList;
	}
	
	public void showToast(Context context, String text) {
	    Context applicationContext = context.getApplicationContext();
	    Toast.makeText(applicationContext, text, Toast.LENGTH_LONG).show();
	}
	
	public boolean isPurchased(String itemId) {
		// Reads the per-item int from the "pcinfo" preferences, defaulting to 0; any positive
		// value means bought.
		int purchased = Utils.getPreferenceInt2(itemId, 0, "pcinfo");
		if(purchased > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Scans purchases by their first element, the sku. On a match it stores 1 under the item id
	 * and returns true. A null purchases list, as before onPostExecute fills it, yields false.
	 */
	public boolean markPurchasedIfOwned(String itemId) {
		if(purchases != null){
			for(int i = 0; i < purchases.size(); i++){
				StringTriple trip = purchases.get(i);
				if(trip.getFirst().equals(itemId)){
					Utils.setPreference(itemId, 1, "pcinfo");
					return true;
				}
			}
		}
		return false;
	}
	
	private void launchPurchaseFlow(final String sku) {
	    // A random 36-character payload is sent with the buy request.
	    String payload = generatePayload();

	    try {
	        Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), sku, "inapp", payload);

	        // The PendingIntent is launched with request code 1001, which onActivityResult
	        // matches; the three flag arguments are all 0.
	        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

	        try {
	            startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
	                    Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
	        }
	        catch (IntentSender.SendIntentException e) {
	            e.printStackTrace();
	        }
	    }
	    catch (RemoteException e) {
	        e.printStackTrace();
	    }
	}
	
	private String generatePayload() {
	    return new RandomString(36).generate();
	}
	
	/**
	 * Queries owned in-app items through API version 3 with no continuation token; returns null if
	 * the call throws.
	 */
	public Bundle getOwnedItems() {
	    Bundle bundle = null;
	    // check against API v3
	    try {
	        bundle = billingService.getPurchases(3, getPackageName(), "inapp", null);
	    }
	    catch (RemoteException e) {
	        e.printStackTrace();
	    }   
	    return bundle;
	}
	/**
	 * The three lists are parallel: index i of products, data and signatures describes one
	 * purchase, which is packed into a triple in that order. A response code other than 0, or a
	 * missing data list, yields an empty list.
	 */
	public List<StringTriple> parsePurchases(Bundle ownedItems) {
		List<StringTriple> trip = new ArrayList<StringTriple>();
	    if (ownedItems.getInt("RESPONSE_CODE") == 0) {
	        ArrayList<String> products = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	        ArrayList<String> purchaseData = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	        ArrayList<String> signatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
	        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

	        if(purchaseData != null){
	        	for (int i = 0; i < purchaseData.size(); ++i) {
		            String data = purchaseData.get(i);
		            String signature = signatures.get(i);
		            String sku = products.get(i);
		            
		            trip.add(new StringTriple(sku, data, signature));
		        }
	        }
	    }
	    return trip;
	}
	
	private void closeShop(){
		finish();
	}
	
	/**
	 * Builds strings of a fixed length from symbols. The buffer is reused, so each generate call
	 * overwrites it before copying it into a new String.
	 */
	public class RandomString {
	    /**
	     * Generate a random string.
	     */
	    public String generate() {
	        for (int idx = 0; idx < buf.length; ++idx)
	            buf[idx] = symbols[random.nextInt(symbols.length)];
	        return new String(buf);
	    }

	    private final Random random = new Random();

	    private final char[] buf;

	    public RandomString(int length) {
	        // A length below 1 is refused, so generate never returns an empty string.
	        if (length < 1)
	            throw new IllegalArgumentException("length < 1: " + length);
	        buf = new char[length];
	    }
	}
}
