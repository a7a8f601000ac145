package com.pelbezo.remindme.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbezo.remindme.MainActivity;
import com.pelbezo.remindme.R;
import com.pelbezo.remindme.adapter.ReminderAdapter;

/**
 * Lists reminders with adapter mode 1, with the shared layout's add button hidden.
 */
public class ImportantReminderFragment extends Fragment {

    private RecyclerView reminderList;
    private ReminderAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_all_reminder, container, false);

        reminderList = (RecyclerView) root.findViewById(R.id.reminder_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        reminderList.setLayoutManager(mLayoutManager);
        reminderList.setHasFixedSize(true);

        FloatingActionButton fab = (FloatingActionButton) root.findViewById(R.id.fab);
        // The layout is shared with the all-reminders list, so its add button has to be hidden
        // here.
        fab.setVisibility(View.GONE);

        adapter = new ReminderAdapter(getActivity(), MainActivity.getReminders(), 1, this);
        reminderList.setAdapter(adapter);
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reload the fragment once it becomes visible
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 triggers a refresh, and resultCode is not checked. The editor may
        // have re-sorted the list, so the indices are rebuilt first.
        if (requestCode == 2) {
            adapter.refreshIndices();
            adapter.notifyDataSetChanged();
        }
    }
}
