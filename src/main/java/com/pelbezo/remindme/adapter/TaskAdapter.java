package com.pelbezo.remindme.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelbezo.remindme.R;
import com.pelbezo.remindme.TodoListEditableActivity;
import com.pelbezo.remindme.Utils;
import com.pelbezo.remindme.model.TodoItem;

import java.util.ArrayList;

public class TaskAdapter extends ArrayAdapter<TodoItem> {
	private Context context;
	private ArrayList<TodoItem> tasks;
	private TodoListEditableActivity activity;
	
	public TaskAdapter(Context _context, ArrayList<TodoItem> _tasks, TodoListEditableActivity _activity){
		super(_context, 0, _tasks);
		context  = _context;
		tasks = _tasks;
		activity = _activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View  v = convertView;
		// A recycled row keeps whatever state it was last given, so every view property below is
		// set again on each bind.
		if (convertView == null) {
			v = LayoutInflater.from(context).inflate(R.layout.task_adapter, null);
		}
		
		// get item
		final TodoItem ti = tasks.get(position);
		
		final TextView tv = (TextView) v.findViewById(R.id.tv_Name);
		tv.setText(ti.getTitle());
		
		final ImageButton ib = (ImageButton) v.findViewById(R.id.ib_Check);
		// The strike-through bit is cleared explicitly because a recycled row may still carry it
		// from a done task.
		if(!ti.isDone()){ 
			ib.setBackgroundResource(R.drawable.task_not_done);
			ib.setContentDescription(context.getString(R.string.task_not_done));
			tv.setPaintFlags(tv.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		}
		else {
			ib.setBackgroundResource(R.drawable.task_done);
			ib.setContentDescription(context.getString(R.string.task_done));
			tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}

		// action delete
		ImageButton ib1 = (ImageButton) v.findViewById(R.id.ib_delete);
		// The handler captures position, the index into tasks at the time this row was bound.
		ib1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.removeTask(position);
			}
		});
		
		ib.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ib.getContentDescription().toString().equalsIgnoreCase(context.getString(R.string.task_done))){
					ib.setBackgroundResource(R.drawable.task_not_done);
					ib.setContentDescription(context.getString(R.string.task_not_done));
					
					activity.updateTaskChecked(position, false);
				}
				else{
					ib.setBackgroundResource(R.drawable.task_done);	
					ib.setContentDescription(context.getString(R.string.task_done));
					
					activity.updateTaskChecked(position, true);
				}
			}
		});
		
		// click on text item
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEditDialog(position, tv.getText().toString());
			}
		});
		return v;
	}
	
	// Shows a dialog which allows the user to edit the text of the task
	// at the given position, prefilled with its original text
	@SuppressLint("InflateParams") private void showEditDialog(final int position, String ot){
		View v = LayoutInflater.from(context).inflate(R.layout.input_text_item, null);
		final Dialog dg = new Dialog(context);
		dg.setContentView(v);
		// The dialog is 80% of the display width, for example 864 px on a 1080 px display. The
		// cast means context must be an Activity.
		dg.getWindow().setLayout((int) (0.8 * ((Activity)context).getWindowManager().getDefaultDisplay().getWidth()), LayoutParams.WRAP_CONTENT);
		dg.setCanceledOnTouchOutside(true);
		ImageButton ibOK = (ImageButton) dg.findViewById(R.id.ib_OK);
		final EditText et = (EditText) dg.findViewById(R.id.et_Content);
		et.setText(ot);
		
		ibOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text keeps the dialog open and shows a toast. Only non-empty text is
				// passed to the activity and closes the dialog.
				if(et.getText().toString().isEmpty()){
					Utils.showCenteredToast((Activity)context, "Please input content");
				}
				else {
					activity.updateTaskText(position, et.getText().toString());
					dg.dismiss();
				}
			}
		});
		dg.show();
	}

}
