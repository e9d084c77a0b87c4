/*
 * Shows a date picker and a button that opens AttendanceFragment3 for the picked date. On click it
 * copies day, month and year into the new fragment's arguments as ints, clears
 * MainActivity.exitOnBack and replaces the frame, adding the transaction to the back stack under
 * "tag" so Back returns to this screen. The picker is read only at click time, so the date passed
 * is whatever is showing when the button is pressed.
 */
package com.mitera.home.advsanaa.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;

public class TeacherPresenceFragment extends Fragment {
    View rootView;
    private Button controlButton;
    private DatePicker datePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_presence__teachers, container, false);
        controlButton=(Button) rootView.findViewById(R.id.btn_conrolpresence);
        datePicker=(DatePicker) rootView.findViewById(R.id.datePicker);
        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                AttendanceFragment3 nextFrag = new AttendanceFragment3();
                fragmentTransaction.addToBackStack("tag");
                Bundle args = new Bundle();
                args.putInt("day", datePicker.getDayOfMonth());
                // The month is DatePicker's zero-based index and is stored unchanged, so March
                // arrives as 2.
                args.putInt("month", datePicker.getMonth());
                args.putInt("year", datePicker.getYear());
                nextFrag.setArguments(args);
                MainActivity.exitOnBack=false;
                fragmentTransaction.replace(R.id.frame, nextFrag);
                fragmentTransaction.commit();

            }
        });
        return rootView;
    }
}
