package com.pelbezo.remindme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelbezo.remindme.encoding.Encoder;
import com.pelbezo.remindme.model.Reminder;
import com.pelbezo.remindme.model.TodoList;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	
	public static boolean loginRequested = true;
	/**
	 * setSecretFlag sets this and clears dismissed in the same call.
	 */
	public static boolean secretFlag = false;
	public static boolean dismissed = false;
	public static Activity activity;

	public static byte[] keyBytes1  = { 'p', 'a', 's', 's', 'c', 'o', 'd', 'e' };
	public static byte[] keyBytes2  = { 'r', 'e', 't', 'r', 'y' };
	public static byte[] keyBytes3  = { 'l', 'e', 'v', 'e', 'l', 'c', 'h', 'e', 'c', 'k' };
	public static byte[] keyBytes4  = { 's', 't', 'a', 'r', 't', 't', 'i', 'm', 'e' };
	public static byte[] keyBytes5  = { 'l', 'o', 'g', 'i', 'n' };
	public static byte[] keyBytes6  = { 'u', 'u', 'i', 'd' };
	public static byte[] keyBytes7  = { 'p', 'a', 's', 's', 'c', 'o', 'd', 'e', 'l', 'e', 'v', 'e', 'l', 'c', 'h', 'e', 'c', 'k' };
	public static byte[] keyBytes8  = { 'r', 'e', 'c', 'o', 'v', 'e', 'r', 'y' };
	public static byte[] keyBytes9  = { 's', 'e', 't', 't', 'i', 'n', 'g' };
	public static byte[] keyBytes10 = { 's', 'u', 'p', 'p', 'o', 'r', 't', '@', 'm', 'a', 'i', 'l', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e' };
	public static byte[] keyBytes11 = { 'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E' };
    public static byte[] keyBytes12 = { 'f', 'a', 'k', 'e', 'p', 'a', 's', 's', 'c', 'o', 'd', 'e' };
	
    /**
     * Backs nextId; it starts at zero in each process and is kept only in this static field.
     */
    private static int counter = 0;

	public static final byte[] dexFileName = { 'c', 'l', 'a', 's', 's', 'e', 's', '.', 'd', 'e', 'x' };
	public static final byte[] contentFileName = { 'c', 'o', 'n', 't', 'e', 'n', 't', '.', 't', 'x', 't' };
		
	/**
	 * Stores the activity used by setPreference, getPreferenceInt2 and sendEmail; it is held until
	 * the next call replaces it.
	 */
	public static void setActivity(Activity a) {
		activity = a;
	}
	
	/**
	 * Writes one value under key in the private preference file named file, picking the putter by
	 * the value's runtime type. A value that is not a String, Integer, Boolean or Long, such as a
	 * Float or null, writes nothing, but commit still runs. commit saves synchronously and its
	 * boolean result is ignored.
	 */
	public static void setPreference(String key, Object value, String file) {
		AppLogger.debug("Utils", "setPreferences("+key+", "+value+", "+file+")");
		SharedPreferences.Editor editor = activity.getSharedPreferences(file, 
				Context.MODE_PRIVATE).edit();
		if (value instanceof String) {
			editor.putString(key, (String)value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer)value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean)value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long)value);
		}

		editor.commit();
	}
	
	/**
	 * Returns defaltValue when key is absent, e.g. getPreferenceInt2("x", 0, "pcinfo") gives 0
	 * until an int is stored under "x"; a non-int value stored under key makes getInt throw
	 * ClassCastException.
	 */
	public static int getPreferenceInt2(String key,
			int defaltValue,
			String file) {
		
		int ret = activity.getSharedPreferences(
                file, Context.MODE_PRIVATE).getInt(key, defaltValue);
		AppLogger.debug("Utils", "getPreferenceInt("
				+key+", "+defaltValue+" "+ret+", "+file+")");
		return ret;
	}
	
	public static void setLoginRequest(boolean b) {
		AppLogger.debug("Secret", "Set request login:"+b);
		loginRequested = b;
	}
	
	/**
	 * Darkens an ImageView's drawable while it is pressed and restores it on release or cancel; v
	 * must be an ImageView. Other actions such as ACTION_MOVE leave the filter as it is. The
	 * filter sits on the drawable, not the view, so invalidate forces the redraw.
	 */
	public static void tintOnTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
	        ImageView iv = (ImageView) v;
	        // Semi-transparent black, painted only over the drawable's own non-transparent pixels
	        // (SRC_ATOP).
	        iv.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
	        iv.invalidate();
	        break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
	        ImageView iv = (ImageView) v;
	        iv.getDrawable().clearColorFilter();
	        iv.invalidate();
	        break;
	    }
		}
	}
	
	/**
	 * Same press feedback as tintOnTouch, but applied to an ImageButton's background and with a
	 * color chosen by the caller.
	 */
	public static void tintButtonOnTouch(View v, MotionEvent event, int color) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
	        ImageButton iv = (ImageButton) v;
	        iv.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	        iv.invalidate();
	        break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
	        ImageButton iv = (ImageButton) v;
	        iv.getBackground().clearColorFilter();
	        iv.invalidate();
	        break;
	    }
		}
	}
	
	public static void vibrateAndToast(Activity activity, String msg) {
        // Get instance of Vibrator from current Context
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
         
        // Vibrate for 500 milliseconds
        v.vibrate(500);
        
        // The alignment span centers the text lines inside the toast, while setGravity below
        // centers the toast on the screen.
        Spannable centeredText = new SpannableString(msg);
        centeredText.setSpan(
            new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
            0, 
            msg.length() - 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        
        Toast toast = Toast.makeText(activity, centeredText,
				 Toast.LENGTH_SHORT);
	     toast.setGravity(Gravity.CENTER, 0, 0);
	     toast.show();
	}
	
	/**
	 * Shows the same centered toast as vibrateAndToast, without the vibration.
	 */
	public static void showCenteredToast(Activity activity, String msg) {
        Spannable centeredText = new SpannableString(msg);
        centeredText.setSpan(
            new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
            0, 
            msg.length() - 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        
        Toast toast = Toast.makeText(activity, centeredText,
				 Toast.LENGTH_SHORT);
	     toast.setGravity(Gravity.CENTER, 0, 0);
	     toast.show();
    }
	
	/**
	 * Replaces the whole file at filePath with content, creating the file if its directory exists.
	 * An IOException is only logged, so callers get no sign of failure.
	 */
	public static void writeFile(String filePath, String content) {
		FileWriter fw;
		try {
            File file = new File(filePath);
            fw = new FileWriter(file);
            // Closing the BufferedWriter through try-with-resources flushes it and closes the
            // FileWriter beneath it.
            try (BufferedWriter bw = new BufferedWriter(fw)) {
			    bw.write(content);
            }
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		} 
	}
	
	/**
	 * Returns the file's lines joined with no separator, so a file holding "a" and "b" on two
	 * lines reads back as "ab". A missing file returns "" and is created empty, together with its
	 * parent directories. On a read error the error is logged and whatever text was read before it
	 * is returned.
	 */
	public static String readFile(String filleName) {
		String contentString = "";
	  try {
		  File localFile = new File(filleName); 
	      if(localFile.exists()) {
	          FileReader fileReader = new FileReader(localFile);
	          try (BufferedReader bufferedReader = new BufferedReader(fileReader)) {
	              String line;
	              while ((line = bufferedReader.readLine()) != null) {
	        	      contentString += line;
	              }
	          }
	          return contentString;
	      } else {
	    	  File parentFile = new File(localFile.getParent());
    	      parentFile.mkdirs();
		      localFile.createNewFile();
	      }
	  } catch (FileNotFoundException e) {
		  Log.e("Utility", "File not found: " + e.toString());
	  } catch (IOException e) {
	      Log.e("Utility", "Can not read file: " + e.toString());
	  }

	  return contentString;
	}
	
	/**
	 * A network that is still connecting counts as available, so true does not promise that data
	 * can flow yet.
	 */
	public static boolean isNetworkAvailable(Activity activity) {
		ConnectivityManager connMgr = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isConnectedOrConnecting()) {
		   return true;
         } else {
           return false;
         }
	}
	
	/**
	 * True when any SKU from ShopActivity.getSkus has a positive count in the "pcinfo" preference
	 * file; an empty SKU list gives false.
	 */
	public static boolean hasPcInfo() {

		String[] skus = ShopActivity.getSkus();
		for (int i = 0; i < skus.length; i++) {
			if (Utils.getPreferenceInt2(skus[i], 0, "pcinfo") > 0) {
				return true;
			}
		}
		return false;

	}
	
	/**
	 * The local part may use letters, digits, _, - and +, in dot-separated parts. After @ come
	 * domain labels, and the final label must be two or more letters. A target with no dot after
	 * @, or with a one-letter last label, fails.
	 */
	public static boolean isValidEmail(String target) {
	    Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	    Matcher matcher = pattern.matcher(target);
	    return matcher.matches();
	}

	/**
	 * Raising or lowering the flag always resets dismissed to false.
	 */
	public static void setSecretFlag(boolean b) {
		secretFlag = b;
		dismissed = false;
	}
	
	/**
	 * Java-serializes reminder, passes the bytes through Encoder.encodeToString and writes the result to
	 * path, replacing any content. Reminder must be Serializable. An exception before writeFile
	 * leaves the file as it was.
	 */
	public static void saveReminder(Reminder reminder, String path) {
		
		try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
		    
            oos.writeObject(reminder);
            // close flushes the object stream's buffered bytes into bos; calling toByteArray
            // before this could return a truncated stream.
            oos.close();
            
		    //  write to file path
		    writeFile(path, Encoder.encodeToString(bos.toByteArray()));
	        
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	}
	
	public static void saveTodoList(TodoList todoList, String path) {
		
		try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
		    
            oos.writeObject(todoList);
            oos.close();
            
		    //  write to file path
		    writeFile(path, Encoder.encodeToString(bos.toByteArray()));
	        
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	}
	
	/**
	 * Returns 1 on the first call, then 2, 3 and so on; numbering starts again whenever the
	 * process restarts.
	 */
	public static int nextId() {
		counter ++;
	    return counter;
	}

	/**
	 * Opens a chooser of mail apps for a mailto: intent addressed to recipient, with subject and
	 * text as extras. It uses the static activity, so setActivity must have run first.
	 */
	public static void sendEmail(String recipient, String subject, String text) {
	    
	    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
	            "mailto",recipient, null));
	    intent.putExtra(Intent.EXTRA_EMAIL, recipient);
	    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    intent.putExtra(Intent.EXTRA_TEXT, text);
	    activity.startActivity(Intent.createChooser(intent, "Send email to " + recipient));
    }
}
