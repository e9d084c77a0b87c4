/*
 * Inflates fragment_exam_online and returns it without attaching it to container, since the
 * fragment manager adds the view itself; the fragment has no further behaviour.
 */
package com.mitera.home.advsanaa.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitera.home.advsanaa.R;

public class ExamOnlineFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exam_online, container, false);
    }
}
