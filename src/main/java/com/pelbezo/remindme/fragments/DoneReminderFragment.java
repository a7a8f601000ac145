package com.pelbezo.remindme.fragments;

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
 * Lists reminders with adapter mode 2. It offers no add button and handles no activity result.
 */
public class DoneReminderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the all-reminders layout, so its add button has to be hidden.
        View root = inflater.inflate(R.layout.fragment_all_reminder, container, false);
        FloatingActionButton fab = (FloatingActionButton) root.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);

        RecyclerView reminderList = (RecyclerView) root.findViewById(R.id.reminder_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        reminderList.setLayoutManager(mLayoutManager);
        reminderList.setHasFixedSize(true);
        reminderList.setAdapter(new ReminderAdapter(getActivity(), MainActivity.getReminders(), 2, this));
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
}
