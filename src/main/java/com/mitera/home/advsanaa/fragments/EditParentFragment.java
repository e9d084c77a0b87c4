/*
 * Shows the parent-editing screen by inflating its layout without attaching it to the container,
 * keeping the inflated view in rootView and adding no behaviour.
 */
package com.mitera.home.advsanaa.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitera.home.advsanaa.R;

public class EditParentFragment extends Fragment {
    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_parent, container, false);

        return rootView;
    }
}
