package com.pelbezo.remindme.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelbezo.remindme.MainActivity;
import com.pelbezo.remindme.R;
import com.pelbezo.remindme.TodoListEditableActivity;
import com.pelbezo.remindme.Utils;
import com.pelbezo.remindme.alarm.AlarmScheduler;
import com.pelbezo.remindme.model.TodoList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TodoListAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<TodoList> todoLists;
    private ArrayList<Integer> importantIndices;
    private ArrayList<Integer> doneIndices;
    /**
     * Only 1 and 2 filter anything; every other value shows each list unfiltered.
     */
    private int filterType = 0; // 0-all, 1-important, 2-done, 3-calendar
    private Fragment fragment;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TodoListViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public TodoListAdapter(Activity _activity, List<TodoList> _todoLists, int _filterType, Fragment _fragment) {
        activity = _activity;
        todoLists = _todoLists;
        filterType = _filterType;
        fragment = _fragment;
        // Builds the index lists here, so getItemCount and toSourceIndex have them before the
        // RecyclerView first asks for rows.
        refreshLists();
    }

    public TodoListViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.todolist_item_layout, parent, false);

        TodoListViewHolder vh = new TodoListViewHolder(view, filterType);
        return vh;
    }

    public void bindItem(final TodoListViewHolder holder, int position) {
        final int index = toSourceIndex(position);
        final TodoList list = todoLists.get(index);

        holder.titleView.setText(list.getName());
        holder.taskCountView.setText(list.getItemCount() + " tasks (finished " + list.countDone() + ")");
        // The important icon follows isImportant(), the same flag refreshLists uses to fill
        // importantIndices.
        holder.importantButton.setImageResource(list.isImportant() ? R.drawable.ic_priority_high_active : R.drawable.ic_priority_high_grey);
        holder.setListener(new ItemClickListener() {

            @Override
            public void onItemClick(View view, int position, boolean isLongClick) {
                if (isLongClick) {
                    showItemMenu(position);
                } else {
                    // The request code is 5 plus the filter: 5 for all, 6 for important, 7 for
                    // done, 8 for calendar. Each tab therefore starts the edit screen with its own
                    // code.
                    int requestCode = 5;
                    if (filterType == 1) {
                        requestCode = 6;
                    } else if (filterType == 2) {
                        requestCode = 7;
                    } else if (filterType == 3) {
                        requestCode = 8;
                    }

                    Intent i = new Intent(activity, TodoListEditableActivity.class);
                    i.putExtra("todo_obj", list);
                    i.putExtra("todo_pos", index);

                    fragment.startActivityForResult(i, requestCode);
                }
            }

            @Override
            public void onItemAction(View view, int position) {
                // The icon is flipped from the flag's value before the toggle, so it shows the new
                // state at once.
                if (list.isImportant()) {
                    holder.importantButton.setImageResource(R.drawable.ic_priority_high_grey);
                } else {
                    holder.importantButton.setImageResource(R.drawable.ic_priority_high_active);
                }

                // The index is recomputed from the click-time position here. The file is
                // rewritten, then the index lists are rebuilt and all rows redrawn. In the
                // important tab, for example, an entry that loses its flag drops out of view.
                todoLists.get(toSourceIndex(position)).toggleImportant();
                persistList(toSourceIndex(position));
                refreshLists();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts follow the same rule as toSourceIndex: filters 1 and 2 count their index lists,
        // and any other value counts every list.
        if (filterType == 0) {
            return todoLists.size();
        } else if (filterType == 1) {
            return importantIndices.size();
        } else if (filterType == 2) {
            return doneIndices.size();
        } else {
            return todoLists.size();
        }
    }

    public void refreshLists() {
        // The lists are created on the first call and cleared on later ones, so repeated calls
        // never leave stale or duplicate indices.
        if (importantIndices == null) {
            importantIndices = new ArrayList<>();
        } else {
            importantIndices.clear();
        }

        if (doneIndices == null) {
            doneIndices = new ArrayList<>();
        } else {
            doneIndices.clear();
        }

        for (int i = 0; i < todoLists.size(); i++) {
            TodoList tl = todoLists.get(i);
            if (tl.isImportant()) {
                importantIndices.add(i);
            }

            if (MainActivity.isTodoComplete(tl)) {
                doneIndices.add(i);
            }
        }
    }

    private int toSourceIndex(int index) {
        if (filterType == 1) {
            return importantIndices.get(index);
        } else if (filterType == 2) {
            return doneIndices.get(index);
        } else {
            // For any filter other than 1 or 2, the visible position already is the source index.
            return index;
        }
    }

    private void persistList(int srcIndex) {
        TodoList tlist = todoLists.get(srcIndex);
        // write changes to file
        String basePath = activity.getFilesDir().getPath();
        // The file path is built from getFileName(), so the old file is deleted and the new one is
        // written under the same name.
        new File(basePath + "/todolists/" + tlist.getFileName()).delete();
        Utils.saveTodoList(tlist, basePath + "/todolists/" + tlist.getFileName());
    }

    private void showItemMenu(final int position) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_popup_menu, null);

        // The source index is fixed when the menu opens, and both delete and rename use it.
        final int index = toSourceIndex(position);
        final Dialog menu = new Dialog(activity);
        menu.setContentView(v);
        menu.setCanceledOnTouchOutside(true);
        LinearLayout llExit = (LinearLayout) menu.findViewById(R.id.llExit);

        LinearLayout llDel = (LinearLayout) menu.findViewById(R.id.llDelete);
        LinearLayout llReplace = (LinearLayout) menu.findViewById(R.id.llRename);


        llDel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Do you want to delete item " + todoLists.get(index).getName() + " ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dg, int id) {
                                // The file and the alarms are handled before the list entry is
                                // removed, because deleteTodoList reads the item at index.
                                deleteTodoList(index);
                                // removeItem drops the entry and rebuilds the index lists before
                                // redrawing, so visible positions match the shortened list.
                                removeItem(index);
                                dg.dismiss();
                                menu.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });

        llExit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.dismiss();
            }
        });

        llReplace.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showRenameDialog(index, todoLists.get(index).getName());
                menu.dismiss();
            }
        });

        menu.show();
    }

    // show rename popup for item at the given position with the given original text
    private void showRenameDialog(final int position, String ot) {
        View v = LayoutInflater.from(activity).inflate(R.layout.input_text_item, null);
        final Dialog dg = new Dialog(activity);
        dg.setContentView(v);
        dg.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dg.setCanceledOnTouchOutside(true);
        ImageButton ibOK = (ImageButton) dg.findViewById(R.id.ib_OK);
        final EditText et = (EditText) dg.findViewById(R.id.et_Content);
        et.setText(ot);

        ibOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text keeps the rename dialog open with a toast; only a non-empty name is
                // applied.
                if (et.getText().toString().isEmpty()) {
                    Utils.showCenteredToast(activity, "Please input content");
                } else {
                    applyRename(position, et.getText().toString());
                    dg.dismiss();
                }
            }
        });
        dg.show();
    }

    /**
     * index is a source index. The old file is deleted, the name is set, and the list is saved
     * again under getFileName().
     */
    private void applyRename(int index, String newName) {
        TodoList tlist = todoLists.get(index);

        // write changes to file
        String basePath = activity.getFilesDir().getPath();
        // Renaming does not change getFileName(), so the file is rewritten at the same path.
        new File(basePath + "/todolists/" + tlist.getFileName()).delete();

        todoLists.get(index).setName(newName);
        tlist.setName(newName);
        Utils.saveTodoList(tlist, basePath + "/todolists/" + tlist.getFileName());
        // Redraws every row so the new title appears.
        notifyDataSetChanged();
    }

    // cancel the alarms of the item and delete its file
    private void deleteTodoList(int index) {
        TodoList tl = todoLists.get(index);

        // cancel the alarms of this todolist
        AlarmScheduler as = new AlarmScheduler(activity);
        // Alarms are cancelled by the list's uid before its file is removed.
        as.cancel(tl.getUid());

        // write changes to file
        String basePath = activity.getFilesDir().getPath();
        new File(basePath + "/todolists/" + tl.getFileName()).delete();
    }

    public void removeItem(int index) {
        todoLists.remove(index);
        refreshLists();
        notifyDataSetChanged();
    }
}
