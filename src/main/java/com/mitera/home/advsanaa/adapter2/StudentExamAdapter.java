/*
 * Shows a list of Course entries as editable exam rows: a read-only name and three EditTexts for
 * degree, mark comments and attendance mark, mapped onto a Course's title, room, teacher and
 * schedule. Each bind detaches the row's old TextWatchers, writes the current values, then
 * attaches new watchers bound to this position. Each watcher replaces the Course at that position
 * with a new one carrying the edited field. getEditedExams hands back the list holding these
 * replacements.
 */
package com.mitera.home.advsanaa.adapter2;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;

import java.util.ArrayList;

public class StudentExamAdapter extends BaseAdapter {

    private ArrayList<Course>exams;
    private ArrayList<Course> editedExams = new ArrayList<>();
    private Context context;

    public StudentExamAdapter(Context context, ArrayList<Course>exams){
        this.exams = exams;
        // editedExams becomes the same list object as exams, so every edit replaces an element of
        // the list the adapter shows, which is also the caller's list.
        editedExams = exams;
        this.context=context;
    }

    @Override
    public int getCount() {
        return exams.size();
    }

    @Override
    public Object getItem(int i) {
        return getExam(i);
    }

    public Course getExam(int position) {
        return exams.get(position);
    }

    public ArrayList<Course> getEditedExams() {
        return editedExams;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        StudentExamViewHolder holder;
        Course exam = getExam(position);


        if (convertView==null){
            holder=new StudentExamViewHolder();
            convertView=View.inflate(context, R.layout.deslv_edit_exam,null);

            holder.studentNameText=(TextView)convertView.findViewById(R.id.txt_StudentNameExam);

            holder.degreeEdit=(EditText)convertView.findViewById(R.id.edit_ExamDegree);
            holder.markCommentsEdit=(EditText)convertView.findViewById(R.id.edit_markComments);
            holder.attendanceMarkEdit=(EditText)convertView.findViewById(R.id.edit_attendanceMark);


            convertView.setTag(holder);

        }
        else {
            holder=(StudentExamViewHolder)convertView.getTag();
        }

        // The watchers must come off before the setText calls below. A recycled row still carries
        // the watchers of the position it showed before, and setText would fire them and write
        // this row's values into that other position.
        holder.degreeEdit.removeTextChangedListener(holder.degreeWatcher);
        holder.markCommentsEdit.removeTextChangedListener(holder.markCommentsWatcher);
        holder.attendanceMarkEdit.removeTextChangedListener(holder.attendanceMarkWatcher);
        holder.studentNameText.setText(exam.getTitle());

        holder.degreeEdit.setText(exam.getRoom());
        holder.degreeEdit.addTextChangedListener (holder.degreeWatcher = new TextWatcher() {
            @Override public void beforeTextChanged (CharSequence s, int start, int count, int after){}
            @Override public void onTextChanged (CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged (Editable s) {
                // A new Course is built rather than changing the old one, copying code, title,
                // teacher and schedule from the current entry and taking room from the edited
                // text.
                Course editedExam = new Course();
                editedExam.setRoom(s.toString());
                editedExam.setCode(editedExams.get(position).getCode());
                editedExam.setTitle(editedExams.get(position).getTitle());
                editedExam.setTeacher(editedExams.get(position).getTeacher());
                editedExam.setSchedule(editedExams.get(position).getSchedule());
                // Reads go through editedExams, so an earlier edit to another field of the same
                // row is carried over, not lost.
                editedExams.set(position , editedExam);
            }
        });

        holder.markCommentsEdit.setText(exam.getTeacher());
        holder.markCommentsEdit.addTextChangedListener (holder.markCommentsWatcher = new TextWatcher() {
            @Override public void beforeTextChanged (CharSequence s, int start, int count, int after){}
            @Override public void onTextChanged (CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged (Editable s) {
                Course editedExam = new Course();
                editedExam.setRoom(editedExams.get(position).getRoom());
                editedExam.setCode(editedExams.get(position).getCode());
                editedExam.setTitle(editedExams.get(position).getTitle());
                editedExam.setTeacher(s.toString());
                editedExam.setSchedule(editedExams.get(position).getSchedule());
                editedExams.set(position , editedExam);
            }
        });

        holder.attendanceMarkEdit.setText(exam.getSchedule());
        // Each watcher keeps the position captured at bind time; since the watchers are replaced
        // on every bind, it always matches the row this EditText now shows.
        holder.attendanceMarkEdit.addTextChangedListener (holder.attendanceMarkWatcher = new TextWatcher() {
            @Override public void beforeTextChanged (CharSequence s, int start, int count, int after){}
            @Override public void onTextChanged (CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged (Editable s) {
                Course editedExam = new Course();
                editedExam.setRoom(editedExams.get(position).getRoom());
                editedExam.setCode(editedExams.get(position).getCode());
                editedExam.setTitle(editedExams.get(position).getTitle());
                editedExam.setTeacher(editedExams.get(position).getTeacher());
                editedExam.setSchedule(s.toString());
                editedExams.set(position , editedExam);
            }
        });
        return convertView;
    }

    public class StudentExamViewHolder{

        TextView studentNameText;

        EditText degreeEdit,markCommentsEdit,attendanceMarkEdit;
        /**
         * Kept so the next bind on this row can remove exactly the listeners added here.
         */
        TextWatcher degreeWatcher, markCommentsWatcher, attendanceMarkWatcher;
    }
}
