/*
 * Backs a ListView of teachers in which each row holds four radio buttons: presence, absence,
 * late, and late with excuse. Choices are stored as codes in the shared answers list, one string
 * per teacher by position: "1" present, "0" absent, "2" late, "3" late with excuse. getView
 * recycles row views through a holder kept in the tag. It rebinds the listeners to the current
 * position, then checks the button that matches that row's stored answer. Callers read the
 * collected codes back through getAnswers.
 */
package com.mitera.home.advsanaa.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;

import java.util.ArrayList;

public class TeacherAttendanceAdapter extends BaseAdapter {

    private int presenceState;
    private int absenceState;
    private int lateState;
    private int lateExcuseState;


    @Override
    public Object getItem(int position) {
        return getTeacher(position);
    }
    private int mode;

    /**
     * answers must end up the same size as teachers, because getView indexes both by position.
     */
    private ArrayList<Notice> teachers;
    private ArrayList<String> answers;
    private Context context;
    public TeacherAttendanceAdapter(Context context, ArrayList<Notice> teachers,
                                    ArrayList<String> answers, int mode, int presenceState,
                                    int absenceState, int lateState, int lateExcuseState) {

        this.teachers = teachers;
        this.context = context;
        this.answers = answers;
        this.mode = mode;
        this.presenceState = presenceState;
        this.absenceState = absenceState;
        this.lateState = lateState;
        this.lateExcuseState = lateExcuseState;

        // In mode 1 every teacher starts with an unanswered entry
        if (mode == 1){
            // Appends one placeholder per teacher to the passed list, so that list should start
            // empty. In any other mode the caller must supply one entry per teacher, or getView
            // throws on a missing index.
            for (int i = 0; i < teachers.size(); i++) {
                // This placeholder matches none of the four codes, so the row shows no button
                // checked until one is tapped.
                answers.add("Not Attempted");
            }
        }
    }
    public ArrayList<String> getAnswers(){
        return answers;
    }
    @Override
    public int getCount() {
        return teachers.size();
    }

    public Notice getTeacher(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        Notice teacher = getTeacher(position);
        final AttendanceViewHolder viewHolder;

        // A new view is inflated once and its holder stored in the tag. Recycled views reuse that
        // holder and skip findViewById.
        if (convertView == null) {
            viewHolder = new AttendanceViewHolder();
            convertView = View.inflate(context, R.layout.teachers_list_item, null);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_teacherName);
            viewHolder.presenceButton = (RadioButton) convertView.findViewById(R.id.radio_presence);
            viewHolder.absenceButton = (RadioButton) convertView.findViewById(R.id.radio_Absence);
            viewHolder.lateButton = (RadioButton) convertView.findViewById(R.id.radio_Late);
            viewHolder.lateExcuseButton = (RadioButton) convertView.findViewById(R.id.radio_LateExcuse);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttendanceViewHolder) convertView.getTag();
        }

        // Listeners are replaced on every bind, before the setChecked calls below. This way a
        // recycled view writes to this row's position, not to the row it last showed. The
        // setChecked(true) below then fires the new listener, which rewrites the same code.
        viewHolder.presenceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    answers.set(position, "1");
                }
            }
        });
        viewHolder.absenceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    answers.set(position, "0");
                }
            }
        });
        viewHolder.lateButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    answers.set(position, "2");
                }
            }
        });
        viewHolder.lateExcuseButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    answers.set(position, "3");
                }
            }
        });




        viewHolder.nameText.setText(teacher.getSubtitle());
        // the row shows its own answer, which starts as the state chosen for all
        if(answers.get(position).equals("1")){
            viewHolder.presenceButton.setChecked(true);
        }else {
            // Each button is explicitly unchecked when it doesn't match, which clears state left
            // from a recycled row. Unchecking writes nothing, since the listeners act only when
            // isChecked is true.
            viewHolder.presenceButton.setChecked(false);
        }
        if(answers.get(position).equals("0")){
            viewHolder.absenceButton.setChecked(true);
        }else {
            viewHolder.absenceButton.setChecked(false);
        }
        if(answers.get(position).equals("2")){
            viewHolder.lateButton.setChecked(true);
        }else {
            viewHolder.lateButton.setChecked(false);
        }
        if(answers.get(position).equals("3")){
            viewHolder.lateExcuseButton.setChecked(true);
        }else {
            viewHolder.lateExcuseButton.setChecked(false);
        }

        return convertView;
    }

    /**
     * Plain holder kept in the row view's tag; its fields are filled once, at inflate time.
     */
    public class AttendanceViewHolder {

        TextView nameText;
        RadioButton presenceButton;
        RadioButton absenceButton;
        RadioButton lateButton;
        RadioButton lateExcuseButton;
    }
}
