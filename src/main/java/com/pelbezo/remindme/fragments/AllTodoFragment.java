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

import com.google.android.gms.ads.AdView;
import com.pelbezo.remindme.MainActivity;
import com.pelbezo.remindme.R;
import com.pelbezo.remindme.TodoListEditableActivity;
import com.pelbezo.remindme.adapter.TodoListAdapter;
import com.pelbezo.remindme.ads.Analytics;

/**
 * Lists all to-do lists with adapter mode 0. The button opens the editor for a new list.
 */
public class AllTodoFragment extends Fragment {
    private RecyclerView todoList;
    private FloatingActionButton fab;
    private TodoListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_all_todolist, container, false);
        // The static banner in Analytics is replaced by whichever fragment view was created last.
        Analytics.setAdView((AdView) root.findViewById(R.id.adView));
        Analytics.updateBanner(View.INVISIBLE);

        fab = (FloatingActionButton) root.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TodoListEditableActivity.class);
                // Request code 5 must match the check in onActivityResult.
                startActivityForResult(intent, 5);
            }
        });
        // The activity title is set each time this view is created.
        getActivity().setTitle(R.string.tab_todo_all);

        todoList = (RecyclerView) root.findViewById(R.id.todo_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        todoList.setLayoutManager(mLayoutManager);
        todoList.setHasFixedSize(true);
        adapter = new TodoListAdapter(getActivity(), MainActivity.getTodoLists(), 0, this);
        todoList.setAdapter(adapter);

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored, so the list refreshes even after a cancel.
        if (requestCode == 5) {
            adapter.notifyDataSetChanged();
        }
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
