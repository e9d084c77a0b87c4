/*
 * Lists timetable rows from Tuple pairs, recycling views through a holder kept in each view's tag.
 * For each row it turns the lesson number into a localized ordinal string resource and shows the
 * first value beside it.
 */
package com.mitera.home.advsanaa.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;

import java.util.ArrayList;

/**
 * Lists Tuple rows: the first value is the subject name, the second a lesson number as a
 * string.
 */
public class StudentLessonAdapter extends BaseAdapter {

    /**
     * Kept by reference, so the adapter shows whatever the caller's list holds when redrawn.
     */
    private ArrayList<Tuple>lessons;
    private Context context;

    public StudentLessonAdapter(Context context, ArrayList<Tuple>lessons){
        this.lessons=lessons;
        this.context=context;
    }


    @Override
    public int getCount() {
        return lessons.size();
    }



    @Override
    public Object getItem(int i) {
        return getLesson(i);
    }
    public Tuple getLesson (int position){
        return lessons.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LessonViewHolder holder;
        Tuple lesson = getLesson(position);

        if (convertView==null){
            holder=new LessonViewHolder();
            convertView=View.inflate(context, R.layout.deslv_table,null);

            holder.studentNameText=(TextView)convertView.findViewById(R.id.txt_StudentNameTable);
            holder.lessonText=(TextView)convertView.findViewById(R.id.txt_LessonTable);


            convertView.setTag(holder);

        }
        else {
            holder=(LessonViewHolder)convertView.getTag();

        }

        // Only the strings "1" to "6" set a label; any other value writes nothing to lessonText,
        // and a null value throws, as any switch on a String does.
        switch (lesson.getSecond()){
            case "1":holder.lessonText.setText(context.getResources().getString(R.string.Frist)); break;
            case "2":holder.lessonText.setText(context.getResources().getString(R.string.theSecond)); break;
            case "3":holder.lessonText.setText(context.getResources().getString(R.string.Third)); break;
            case "4":holder.lessonText.setText(context.getResources().getString(R.string.Fourth)); break;
            case "5":holder.lessonText.setText(context.getResources().getString(R.string.Fifth)); break;
            case "6":holder.lessonText.setText(context.getResources().getString(R.string.Sixth)); break;
        }
        // Written after the switch, so the name is set on every bind whatever the lesson value is.
        holder.studentNameText.setText(lesson.getFirst());





        return convertView;
    }

    public class LessonViewHolder{

        TextView studentNameText, lessonText;
    }
}
