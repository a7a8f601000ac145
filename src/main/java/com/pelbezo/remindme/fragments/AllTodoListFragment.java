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
import com.pelbezo.remindme.adapter.TodoListAdapter;

public class AllTodoListFragment extends Fragment {
    private RecyclerView recyclerView;
    private TodoListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_all_todolist, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.todo_list);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        // RecyclerView may skip resizing itself when items change. This holds only while item
        // changes never alter the list's own size.
        recyclerView.setHasFixedSize(true);

        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab);
        // The layout's floating button is not used on this screen.
        fab.setVisibility(View.GONE);

        adapter = new TodoListAdapter(getActivity(), MainActivity.getTodoLists(), 2, this);
        recyclerView.setAdapter(adapter);

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean flag) {
        super.setUserVisibleHint(flag);
        // detach and re-attach this fragment to rebuild its view
        if (flag)
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7, the adapter's code for this tab, refreshes the list. resultCode is not
        // checked, so a cancelled result runs it too. The editor may have re-sorted the lists, so
        // the indices are rebuilt first.
        if (requestCode == 7) {
            adapter.refreshLists();
            adapter.notifyDataSetChanged();
        }
    }
}
