/*
 * Lets the user pick a class from a spinner and a date from a dialog, then replaces the frame with
 * AttendanceFragment2, passing the date text and the chosen class id as arguments. The class names
 * and ids are parallel lists whose index 0 is a placeholder prompt, so a spinner position indexes
 * both. The spinner listener records the position in selectedPosition, the date dialog writes into
 * dateText, and the button reads both, navigating only when a real class and a date were chosen
 * and otherwise showing a toast.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.ClassListLoader;
import com.mitera.home.advsanaa.adapter2.ClassItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AttendanceFragment extends Fragment implements
         AdapterView.OnItemSelectedListener{
    View rootView;
    private Button showDateButton;
    private TextView dateText;
    private Spinner classSpinner;


    private ArrayList<String> classIds;
    List<String> classNames;

    private ArrayList<ClassItem> classItems;
    /**
     * Kept as a string and parsed on each use; it starts at "0" so the placeholder counts as "no
     * class chosen" until the spinner reports a selection.
     */
    String selectedPosition="0";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attendance, container, false);

        showDateButton =(Button) rootView.findViewById(R.id.btn_controlling_Attendence);
        dateText =(TextView) rootView.findViewById(R.id.txt_Date);
        classSpinner=(Spinner) rootView.findViewById(R.id.Sp_ChooseClass);
        classItems=new ArrayList<>();
        classIds=new ArrayList<>();
        // The id "0" at index 0 pairs with the prompt name added next, keeping positions aligned
        // between the two lists.
        classIds.add("0");
        classNames=new ArrayList<String>();
        classNames.add("أختار الفصل");
        ClassListLoader classListLoader=new ClassListLoader(classNames,classIds,getActivity());
        // Both lists are replaced by the ones the loader returns, and the adapter below is built
        // on those, so positions from the spinner index the returned lists.
        classNames=classListLoader.getClassNames();
        classIds=classListLoader.getClassIds();
        ArrayAdapter<String> classNamesAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, classNames);
        classNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(classNamesAdapter);
        classSpinner.setOnItemSelectedListener(this);
        showDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                AttendanceFragment2 nextFrag=new AttendanceFragment2();
                // The id is looked up before validation; at position 0 it is the placeholder "0",
                // but the bundle is then discarded because navigation is refused.
                String classID=classIds.get(Integer.parseInt(selectedPosition));
                Bundle args = new Bundle();
                args.putString("Date",dateText.getText().toString());
                args.putString("ClassID",classID);
                nextFrag.setArguments(args);
                // Position 0 is the prompt, so only positions 1 and above count as a chosen class.
                if(Integer.parseInt(selectedPosition)!=0){
                    // The date text still equal to the selectDate string means the dialog was
                    // never confirmed, so the user is asked for a date instead.
                    if(!dateText.getText().equals(getString(R.string.selectDate))){
                        MainActivity.exitOnBack=false;
                        // The transaction is not added to the back stack, unlike the one in
                        // TeacherPresenceFragment.
                        fragmentTransaction.replace(R.id.frame, nextFrag);
                        fragmentTransaction.commit();
                    }
                    else{
                        Toast.makeText(getContext(),R.string.selectDate,Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(getContext(),R.string.selectClass,Toast.LENGTH_LONG).show();
                }



            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });


        return rootView;
    }




    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the adapter position, which matches the index into classIds because both lists
        // share the placeholder at 0.
        selectedPosition=String.valueOf(i);

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }



    /**
     * Builds an alert dialog from the dialog_date layout with a styled title view; OK writes the
     * picked date into dateText, which the navigation button later checks, while Cancel closes it
     * without touching dateText.
     */
    private void showDatePicker() {
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_date, null);
        dialog.setView(dialogView);
        TextView textView=new TextView(getContext());
        textView.setText(R.string.selectDate);
        textView.setBackgroundColor(Color.DKGRAY);
        textView.setPadding(10,10,10,10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20);

        dialog.setCustomTitle(textView);
        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
        Button btn_OK=(Button)dialogView.findViewById(R.id.btn_OK);
        Button btn_Cancel=(Button)dialogView.findViewById(R.id.btn_Cancel);
        btn_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they pass straight through;
                // the time of day stays at the current time, but only the date part is formatted.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                // Gives zero-padded month/day/year, so month index 2 with day 5 becomes "03/05/"
                // followed by the four-digit year.
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                String strDate = format.format(calendar.getTime());
                dateText.setText(strDate);
                dialog.dismiss();
            }
        });
        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
