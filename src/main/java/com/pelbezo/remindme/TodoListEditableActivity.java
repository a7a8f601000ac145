/*
 * Creates, views and edits one to-do list with its items, due time and alarm type, then saves it
 * to a file and schedules its alarm. A list passed in the intent opens read-only; otherwise a
 * blank list with a default time is created. The mode field moves from READ to UPDATE through the
 * save button or through any edit via markEdited. saveTodo writes the file, reports the list to
 * MainActivity and reschedules the alarm. The calendar field is the one time source that the
 * pickers change and saveTodo stores.
 */
package com.pelbezo.remindme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbezo.remindme.adapter.TaskAdapter;
import com.pelbezo.remindme.alarm.AlarmScheduler;
import com.pelbezo.remindme.ads.Analytics;
import com.pelbezo.remindme.model.TodoItem;
import com.pelbezo.remindme.model.TodoList;
import com.pelbezo.remindme.ui.PickerDialogs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TodoListEditableActivity extends AppCompatActivity {
    private ListView taskList;
    private ImageButton saveButton;
    private ImageButton backButton;
    private ImageView addIcon;
    private EditText titleField;
    private TextView dateText;
    private TextView timeText;
    private LinearLayout timeLayout;
    private LinearLayout dateLayout;
    private TextView alarmTypeText;
    private LinearLayout alarmTypeLayout;
    
    private Activity activity;
    /**
     * Holds one of the EditMode values. CREATE and UPDATE let saveTodo run; in READ the first
     * save-button tap only unlocks editing.
     */
    private int mode;
    private TodoList todo = null;
    /**
     * Index of the list in MainActivity's collection, or -1 when none was passed; used only for
     * updates.
     */
    private int position;
    /**
     * Shared with the pickers, which change it in place, and written to the list in saveTodo.
     */
    private Calendar calendar;
    /**
     * Index into alarmChoices, stored as the list's alarm type on save.
     */
    private int alarmTypeIndex = 0;
    private String[] alarmChoices;

    private static final class EditMode {
        static final int CREATE = 1;
        static final int READ = 2;
        static final int UPDATE = 3;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_edit_todolist);

        //============================================================================================
        //	GET DATA FROM INTENT
        //------------------------------------------------------------------------------------------	
        todo = (TodoList) getIntent().getSerializableExtra("todo_obj");
        position = getIntent().getIntExtra("todo_pos", -1);


        //============================================================================================
        //	INIT VIEWS
        //------------------------------------------------------------------------------------------
        addIcon = (ImageView) findViewById(R.id.iv_Add);
        taskList = (ListView) findViewById(R.id.lv_task);
        saveButton = (ImageButton) findViewById(R.id.ib_Save);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        titleField = (EditText) findViewById(R.id.et_Title);
        dateText = (TextView) findViewById(R.id.tv_Date);
        timeText = (TextView) findViewById(R.id.tv_Time);
        alarmTypeText = (TextView) findViewById(R.id.tv_AlarmType);
        timeLayout = (LinearLayout) findViewById(R.id.ll_Time);
        dateLayout = (LinearLayout) findViewById(R.id.ll_Date);
        alarmTypeLayout = (LinearLayout) findViewById(R.id.ll_AlarmType);
        alarmChoices = getResources().getStringArray(R.array.alarm_choices);


        //============================================================================================
        //	INIT CURRENT DATE 
        //------------------------------------------------------------------------------------------
        if (todo == null) {
            todo = new TodoList();
            initDefaultDate();
            mode = EditMode.CREATE;
        }else{
            titleField.setText(todo.getName());
            dateText.setText(todo.formatDate("dd MMM"));
            timeText.setText(todo.formatDate("HH:mm"));
            alarmTypeText.setText(alarmChoices[todo.getAlarmType()]);
            alarmTypeIndex = todo.getAlarmType();
            mode = EditMode.READ;
            // Later picker edits go to this calendar.
            calendar = todo.getDate();
        }

        if (mode == EditMode.READ) {
            saveButton.setBackgroundResource(R.drawable.ic_edit_white_large);
            titleField.setEnabled(false);
        }


        //============================================================================================
        //	REFRESH TASK LIST
        //------------------------------------------------------------------------------------------
        Analytics.showInterstitial();
        // The adapter is rebuilt from the list's items on every refresh.
        refreshTaskList();


        //============================================================================================
        //	ADD CLICK EVENT
        //------------------------------------------------------------------------------------------
        addIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddItemDialog();
            }
        });

        //============================================================================================
        //	SAVE BUTTON CLICK EVENT
        //------------------------------------------------------------------------------------------
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    // In READ the first tap only unlocks the title and turns the button into a
                    // check; the next tap saves.
                    if (mode == EditMode.READ) {
                        saveButton.setBackgroundResource(R.drawable.ic_check_white);
                        titleField.setEnabled(true);
                        titleField.setFocusable(true);
                        mode = EditMode.UPDATE;
                    } else {
                        saveTodo();
                    }
            }
        });


        //============================================================================================
        //	BACK BUTTON CLICK EVENT
        //------------------------------------------------------------------------------------------
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers to save only while editing with a non-empty title, since saveTodo would
                // refuse an empty title.
                if (mode != EditMode.READ && !titleField.getText().toString().isEmpty()) {
                    showSaveConfirmation();
                } else {
                    onBackPressed();
                }
            }
        });

        //============================================================================================
        //	TIME CLICK EVENT
        //------------------------------------------------------------------------------------------
        timeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the shared calendar and the text view to update. markEdited runs
                // right away, whether or not a time is then chosen.
                PickerDialogs.showTimePicker(activity, calendar, timeText);
                markEdited();
            }
        });


        //============================================================================================
        //	DATE CLICK EVENT
        //------------------------------------------------------------------------------------------
        dateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the time picker, but for the day.
                PickerDialogs.showDatePicker(activity, calendar, dateText);
                markEdited();
            }
        });


        //============================================================================================
        //	ALARM TYPE CLICK EVENT
        //------------------------------------------------------------------------------------------
        alarmTypeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new index is stored only when an item is picked, but the mode switches to
                // UPDATE as soon as the dialog opens.
                showAlarmTypeDialog();
                markEdited();
            }
        });
    }
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}
    private void showAddItemDialog(){
    	View mView = LayoutInflater.from(this).inflate(R.layout.input_text_item, null);
		final Dialog d = new Dialog(TodoListEditableActivity.this);
		d.setContentView(mView);
		// The dialog width is 80% of the display width, for example 864 px on a 1080 px display.
		d.getWindow().setLayout((int)(getWindowManager().getDefaultDisplay().getWidth() * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
		d.setCanceledOnTouchOutside(true);
		
		ImageButton ok = (ImageButton) d.findViewById(R.id.ib_OK);
		final EditText et = (EditText) d.findViewById(R.id.et_Content);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text keeps the dialog open with a hint. Otherwise a new unchecked item is
				// appended and the list is redrawn.
				if(et.getText().toString().isEmpty()){
					Utils.showCenteredToast(activity, "Please input content");
				}else{
					
					TodoItem item = new TodoItem();
					item.setTitle(et.getText().toString());
					item.setDone(false);
					todo.addItem(item);
					refreshTaskList();
					d.dismiss();
				}
			}
		});
		d.show();
    }
    private void refreshTaskList(){
    	TaskAdapter adapter = new TaskAdapter(activity, todo.getItems(), this);
		taskList.setAdapter(adapter);
    }
    private void saveTodo(){
		// An empty title stops the save with a toast and leaves the screen open.
		if(titleField.getText().toString().isEmpty()){
			Utils.showCenteredToast(this, "Please input title");
		}else{
			todo.setName(titleField.getText().toString());
			todo.setDate(calendar);
			todo.setAlarmType(alarmTypeIndex);
			String file = "";
			if(todo.getFileName().isEmpty()){
				String fileName = "todo_" + new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date()).replace(" ", "") + ".txt";
				todo.setFileName(fileName);
			}else{
				String filePath = getFilesDir().getPath() + "/todolists/";
				File f = new File(filePath + todo.getFileName());
				f.delete();
			}
			file = getFilesDir().getPath() + "/todolists/" + todo.getFileName();
			Utils.saveTodoList(todo, file);
			// CREATE appends to MainActivity's collection; UPDATE replaces the entry at position.
			if(mode == EditMode.CREATE){
				MainActivity.addTodoList(todo);
			}else{
				MainActivity.updateTodoList(todo, position);
			}
			AlarmScheduler alarmScheduler = new AlarmScheduler(this);
			// Cancelling by uid first means a re-save leaves a single alarm, scheduled with the
			// new type, the new time and the file path.
			alarmScheduler.cancel(todo.getUid());
			alarmScheduler.schedule(todo.getAlarmType(), todo.getUid(), todo.getDate(), file);
			this.onBackPressed();
		}
    }
    /**
     * Each row edit goes through the model by position, redraws the list and switches a read-only
     * screen to UPDATE.
     */
    public void removeTask(int pos){
		todo.removeItem(pos);
		refreshTaskList();
		markEdited();
	}
	
	public void updateTaskChecked(int pos, boolean isDone){
		todo.setItemDone(pos, isDone);
		refreshTaskList();
		markEdited();
	}
	
	public void updateTaskText(int pos, String text){
		todo.setItemTitle(pos, text);
		refreshTaskList();
		markEdited();
	}
	private void markEdited(){
		// Only READ changes here; CREATE stays CREATE, so saveTodo still adds the list instead of
		// updating it.
		if(mode == EditMode.READ){
			mode = EditMode.UPDATE;
			saveButton.setBackgroundResource(R.drawable.ic_check_white);
			titleField.setEnabled(true);
		}
	}
	private void initDefaultDate(){
		// The default due time is the next whole hour: 14:35 plus one hour is 15:35, and setting
		// the minutes to 0 gives 15:00.
		calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR, 1);
		calendar.set(Calendar.MINUTE, 0);
		todo.setDate(calendar);
		dateText.setText(todo.formatDate("dd MMM"));
		timeText.setText(todo.formatDate("HH:mm"));
	}
	
	private void showAlarmTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose alarm type");
		// The current index is preselected. Picking an item updates the label and the index, then
		// closes the dialog.
		builder.setSingleChoiceItems(alarmChoices, alarmTypeIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alarmTypeText.setText(alarmChoices[which]);
						alarmTypeIndex = which;
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void showSaveConfirmation(){
		
		View mView = LayoutInflater.from(this).inflate(R.layout.popup_save_confirmation, null);
		final Dialog d = new Dialog(TodoListEditableActivity.this);
		d.setContentView(mView);
		// A transparent window background lets the layout's own shape show. Touches outside do not
		// close the dialog, so one of its two buttons must be used.
		d.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		d.getWindow().setLayout((int)(dm.widthPixels * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
		d.setCanceledOnTouchOutside(false);
		Button cancel = (Button) d.findViewById(R.id.btCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel discards the changes and leaves the screen.
				d.dismiss();
				onBackPressed();
			}
		});
		Button confirm = (Button) d.findViewById(R.id.btConfirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
				// Confirm runs the normal save, which checks the title, writes the file and
				// schedules the alarm.
				saveTodo();
				onBackPressed();
			}
		});
		d.show();
	}
}
