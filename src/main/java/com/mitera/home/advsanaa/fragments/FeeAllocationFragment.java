/*
 * Shows StudentRecord class entries in a RecyclerView through FeeAllocationClassAdapter, which
 * gets both a full list and a filtered list, each empty when the view is created.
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
import com.mitera.home.advsanaa.adapter2.FeeAllocationClassAdapter;
import com.mitera.home.advsanaa.adapter2.StudentRecord;

import java.util.ArrayList;
import java.util.List;

public class FeeAllocationFragment extends Fragment {
    private List<StudentRecord> filteredClasses;
    private List<StudentRecord> classItems;
    FeeAllocationClassAdapter adapter;
    /**
     * The instance whose view was created last; removeClass acts on it and needs onCreateView to
     * have run.
     */
    static FeeAllocationFragment current;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fee_allocation, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_FeeAllocation);
        classItems = new ArrayList<>();
        filteredClasses = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FeeAllocationClassAdapter(filteredClasses, classItems, getActivity());
        recyclerView.setAdapter(adapter);
        current = this;
        return rootView;
    }

    /**
     * Removes the shown entry at position from the filtered list and the same object from the full
     * list, then sets a new adapter over both. Example: full [X, Y, Z] and filtered [Y, Z],
     * position 1: Z leaves both, giving filtered [Y] and full [X, Y]. position must be within the
     * filtered list.
     */
    public static void removeClass(int position) {
        current.classItems.remove(current.filteredClasses.remove(position));
        current.adapter = new FeeAllocationClassAdapter(current.filteredClasses, current.classItems, current.getActivity());
        current.recyclerView.setAdapter(current.adapter);
    }
}
