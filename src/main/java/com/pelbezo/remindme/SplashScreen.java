/*
 * Shows the splash layout, sets shared Utils state and initializes mobile ads. A background thread
 * then waits three seconds and opens MainActivity.
 */
package com.pelbezo.remindme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;

public class SplashScreen extends Activity {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

        Utils.setActivity(this);
        Utils.setSecretFlag(true);
        
        setContentView(R.layout.splash);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        
        // The sleep runs off the main thread, and the finally block means an interrupt still
        // reaches the start check.
        Thread thread = new Thread() {
			public void run() {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					Intent intent = new Intent(SplashScreen.this,
							MainActivity.class);
					// Not after the user has left the splash (its pause finishes it); a rotation still goes on.
					if (!isFinishing() || isChangingConfigurations())
						startActivity(intent);
				}

			}
		};
		thread.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the splash ends it, and the thread's start check relies on that.
		finish();
	}

}
