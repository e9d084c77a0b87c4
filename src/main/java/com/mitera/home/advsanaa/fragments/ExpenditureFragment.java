/*
 * Shows GradeRecord expenses in a RecyclerView through ExpenditureAdapter, which gets both a full
 * list and a filtered list, each empty when the view is created.
 */
package com.mitera.home.advsanaa.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.adapter2.ExpenditureAdapter;
import com.mitera.home.advsanaa.adapter2.GradeRecord;

import java.util.ArrayList;
import java.util.List;

public class ExpenditureFragment extends Fragment {
    private List<GradeRecord> filteredExpenses;
    private List<GradeRecord> expenses;
    ExpenditureAdapter adapter;
    /**
     * The instance whose view was created last; removeExpense acts on it and is null-dependent on
     * onCreateView having run.
     */
    static ExpenditureFragment current;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_expenditure, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_Expenditures);
        expenses = new ArrayList<>();
        filteredExpenses = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ExpenditureAdapter(filteredExpenses, expenses, getActivity());
        recyclerView.setAdapter(adapter);
        current = this;
        return rootView;
    }

    /**
     * Removes the shown item at position from the filtered list and the same object from the full
     * list, then sets a new adapter over both. Example: full [A, B] and filtered [B], position 0:
     * both lists lose B. position must be within the filtered list.
     */
    public static void removeExpense(int position) {
        current.expenses.remove(current.filteredExpenses.remove(position));
        current.adapter = new ExpenditureAdapter(current.filteredExpenses, current.expenses, current.getActivity());
        current.recyclerView.setAdapter(current.adapter);
    }
}
