package com.pelbezo.remindme;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.pelbezo.remindme.ads.Analytics;
import com.pelbezo.remindme.encoding.Encoder;
import com.pelbezo.remindme.fragments.CalendarPageListener;
import com.pelbezo.remindme.fragments.TabSelectionListener;
import com.pelbezo.remindme.model.Reminder;
import com.pelbezo.remindme.model.TodoList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Shared static lists that stay null until loadReminders or loadTodoLists has run, so the add
	 * and update methods need a load first.
	 */
	public static ArrayList<Reminder> reminders;
	public static ArrayList<TodoList> todoLists;

	/**
	 * Set by onRequestPermissionsResult, which also clears permissionRequestPending once results
	 * arrive.
	 */
	static boolean writeStorageGranted = false;
	static boolean readStorageGranted = false;
	static boolean permissionRequestPending = false;
	/**
	 * Set in onCreate; the static file methods build every path from it, so they need onCreate to
	 * have run in this process first.
	 */
	static String dataPath;
	private FragmentManager fragmentManager;
	private Fragment currentFragment = null; 

	private ActionBarDrawerToggle drawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		dataPath = getFilesDir().getPath();

		// Set left navigation drawer to toggle fragments
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(drawerToggle);
		drawerToggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// When Utils.hasPcInfo() is true, menu group group3 is hidden.
		if(Utils.hasPcInfo()) {			
			navigationView.getMenu().setGroupVisible(R.id.group3, false);
		}

		LinearLayout headerView = (LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.nav_root);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.sendEmail("contact@studio.example", "put your title", "put your content");
			}
		});

		// mkdir creates only the last folder; the files directory itself already exists, since
		// getFilesDir creates it.
		String path = getFilesDir().getPath();
		// Auto generate reminders and todolists folder
		String reminderDir = path + "/reminders";
		File dir = new File(reminderDir);
		if (!dir.exists()) {
			dir.mkdir();
		}

		String todoDir = path + "/todolists";
		File dir2 = new File(todoDir);
		if (!dir2.exists()) {
			dir2.mkdir();
		}

		Analytics.setActivity(this);
		Analytics.initInterstitial();
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction;

		// Add default first fragment
		fragmentTransaction = fragmentManager.beginTransaction();
		// commit only schedules the replace, so loadAll below fills the lists before the fragment
		// is attached.
		currentFragment = new CalendarPageListener();
		fragmentTransaction.replace(R.id.frameContent, currentFragment);
		fragmentTransaction.commit();
		loadAll();
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Back closes an open drawer first, then pops an entry from getFragmentManager()'s back
		// stack if it has one, and only otherwise leaves the activity.
		if (drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		} 
		else if (getFragmentManager().getBackStackEntryCount() > 0)
		{
			getFragmentManager().popBackStack();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		// Share, more apps and shop leave the current fragment alone; any other id replaces the
		// container, and an id other than the two fragment items re-commits currentFragment
		// unchanged.
		if(id == R.id.nav_share) {
			shareApp();
		}
		else if(id == R.id.nav_more_app) {
			openDeveloperPage();
		}
		else if(id == R.id.nav_iap) {
			Intent intent = new Intent(this, ShopActivity.class);
			startActivity(intent);
		}
		else {
			if(id == R.id.nav_my_reminder) {
				currentFragment = new CalendarPageListener();
			}
			else if(id == R.id.nav_my_todo) {
				currentFragment = new TabSelectionListener();
			}
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.frameContent, currentFragment);
			fragmentTransaction.commit();
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
		return true;
	}

	public void onRequestPermissionsResult (int requestCode, String[] permissions,
	                                        int[] grantResults)
	{
		// permissions and grantResults are parallel arrays matched by index; a denial also stores
		// a preference under game_permission_denied with the permission name, while a grant stores
		// nothing.
		for (int i=0; i<permissions.length; i++ ) {
			if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					writeStorageGranted = true;
				}
				else {
					writeStorageGranted = false;
					Utils.setPreference("game_permission_denied", !writeStorageGranted, permissions[i]);
				}
			}
			if (permissions[i].equals("android.permission.READ_EXTERNAL_STORAGE")) {
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					readStorageGranted = true;
				}
				else {
					readStorageGranted = false;
					Utils.setPreference("game_permission_denied", !readStorageGranted, permissions[i]);
				}
			}
		}
		permissionRequestPending = false;
	}

	/**
	 * Returns bare file names, not paths, of entries in the reminders folder whose names start
	 * with reminder_; an absent folder gives an empty list.
	 */
	public static ArrayList<String> getReminderFileNames() {
		ArrayList<String> files = new ArrayList<String>();
		String path = dataPath + "/reminders";
		File fl = new File(path);

		if (fl.exists() ) {
			File list[] = fl.listFiles();
			for( int i = 0; i < list.length; i++) {
				if(list[i].getName().startsWith("reminder_")) {
					files.add(list[i].getName());
				}
			}
		}
		return files;
	}

	public static void loadReminders() {
		if (reminders == null) {
			reminders = new ArrayList<Reminder>();
		}
		else {
			// The existing list is cleared rather than replaced, so a reference obtained through
			// getReminders sees the reloaded contents.
			reminders.clear();
		}
		ArrayList<String> reminderNames = getReminderFileNames();
		if(reminderNames.size() > 0) {
			for(int i = 0; i < reminderNames.size(); ++i)
			{
				Reminder reminder = MainActivity.readReminder(dataPath + "/reminders/" + reminderNames.get(i));
				// Files that fail to read or decode come back null and are skipped.
				if(reminder != null) {
					reminders.add(reminder);
				}
			}
		}	
		sortReminders();
	}

	public static void sortReminders() {
		// Sorts ascending by due date. Collections.sort is stable, so equal dates keep their
		// order; since addReminder inserts at index 0, a new reminder sorts ahead of existing ones
		// with the same due date.
		Collections.sort(reminders, new Comparator<Reminder>() {
			@Override
			public int compare(Reminder arg0, Reminder arg1) {
				return compareReminders(arg0, arg1);
			}

			public int compareReminders(Reminder o1, Reminder o2) {
				return o1.getDueDate().compareTo(o2.getDueDate());
			}
		});
	}

	public static void addReminder(Reminder reminder) {
		reminders.add(0, reminder);
		sortReminders();
	}

	public static void updateReminder(Reminder reminder, int position) {
		// position indexes the current sorted list, and a negative position does nothing. copyFrom
		// updates the stored object in place, and the re-sort may move it to another index.
		if(position >= 0) {
			reminders.get(position).copyFrom(reminder);
			sortReminders();
		}
	}
	/**
	 * Due when the due date is before currentCal and the alarm type is 0 or 1.
	 */
	public static boolean isReminderDue(Reminder reminder, Calendar currentCal) {
		return reminder.getDueDate().before(currentCal) && (reminder.getAlarmType() == 0 || reminder.getAlarmType() == 1);
	}

	/**
	 * Reads the file, decodes it with Encoder and deserializes one object; any failure, including
	 * a missing file or an object of another class, is printed and yields null.
	 */
	public static Reminder readReminder(String path) {
		Reminder reminder = null;
		ObjectInputStream input;
		try {
			byte[] raw = Encoder.decode(Utils.readFile(path));
			// Get the inputStream
			ByteArrayInputStream fis = new ByteArrayInputStream(raw);
			input = new ObjectInputStream(fis);
			reminder = (Reminder) input.readObject();

			input.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return reminder;
	}

	public static ArrayList<String> getTodoFileNames() {
		ArrayList<String> files = new ArrayList<String>();
		String path = dataPath + "/todolists";
		File fl = new File(path);

		if (fl.exists() ) {
			File list[] = fl.listFiles();
			for( int i = 0; i < list.length; i++) {
				if(list[i].getName().startsWith("todo_")) {
					files.add(list[i].getName());
				}
			}
		}
		return files;
	}

	/**
	 * Reuses the list instance and skips unreadable files, as loadReminders does.
	 */
	public static void loadTodoLists() {
		if (todoLists == null) {
			todoLists = new ArrayList<TodoList>();
		}
		else {
			todoLists.clear();
		}
		ArrayList<String> todoNames = getTodoFileNames();
		if(todoNames.size() > 0) {
			for(int i = 0; i < todoNames.size(); ++i)
			{
				TodoList todo = MainActivity.readTodoList(dataPath + "/todolists/" + todoNames.get(i));
				if(todo != null) {
					todoLists.add(todo);
				}
			}
		}	
		sortTodoLists();
	}

	public static void sortTodoLists() {
		// Sorts ascending by getDate; as with reminders, addTodoList's insert at index 0 puts a
		// new list ahead of others with an equal date.
		Collections.sort(todoLists, new Comparator<TodoList>() {
			@Override
			public int compare(TodoList arg0, TodoList arg1) {
				return compareTodoLists(arg0, arg1);
			}

			public int compareTodoLists(TodoList o1, TodoList o2) {
				return o1.getDate().compareTo(o2.getDate());
			}
		});
	}

	public static void addTodoList(TodoList todoList) {
		todoLists.add(0, todoList);
		sortTodoLists();
	}

	public static void updateTodoList(TodoList todoList, int position) {
		if(position >= 0) {
			todoLists.get(position).copyFrom(todoList);
			sortTodoLists();
		}
	}
	public static boolean isTodoComplete(TodoList todoList) {
		// Complete when the done count equals the item count, so when both are 0 the list counts
		// as complete.
		return todoList.countDone() == todoList.getItemCount();
	}	

	/**
	 * Uses the same decoding and null-on-failure as readReminder.
	 */
	public static TodoList readTodoList(String path) {
		TodoList todoList = null;
		ObjectInputStream input;
		try {
			byte[] raw = Encoder.decode(Utils.readFile(path));
			// Get the inputStream
			ByteArrayInputStream fis = new ByteArrayInputStream(raw);
			input = new ObjectInputStream(fis);
			todoList = (TodoList) input.readObject();

			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return todoList;
	}

	private void loadAll() {
		loadReminders();
		loadTodoLists();
	}

	/**
	 * Returns the shared list itself, so callers' changes reach the static field directly.
	 */
	public static ArrayList<Reminder> getReminders() {
		return reminders;
	}

	public static ArrayList<TodoList> getTodoLists() {
		return todoLists;
	}

	/**
	 * Sends a plain-text share through a chooser, with the app name as subject and a store address
	 * built from getPackageName().
	 */
	private void shareApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
		startActivity(Intent.createChooser(intent, "share app link to your friends"));
	}

	private void openDeveloperPage() {
		// With no network, a toast is shown instead; if no app can handle the view intent, the
		// ActivityNotFoundException is swallowed and nothing happens.
		if(!Utils.isNetworkAvailable(this)) {
			Utils.showCenteredToast(this, "please enable internet connection to continue");
		}
		else {
			try {
			    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=ExampleStudio"));
			    startActivity(browserIntent);			
			} 
			catch (ActivityNotFoundException e) {
				;
			}
		}
	}
}
