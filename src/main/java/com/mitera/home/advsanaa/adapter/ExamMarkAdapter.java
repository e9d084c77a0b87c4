/*
 * Lists lessons as rows with a title, a subtitle and an editable mark, keeping each row's typed
 * text in a marks array indexed by position. The constructor blanks the mark of every lesson.
 * getView fills each row from that array and adds a watcher that writes edits back into it.
 * getMarks hands the same array back so the caller can read the entered marks.
 */
package com.mitera.home.advsanaa.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.b.Lesson;

import java.util.ArrayList;

public class ExamMarkAdapter extends BaseAdapter {
    ArrayList<Lesson> items;
    String[] marks;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ExamMarkAdapter(ArrayList<Lesson> items, String[] marks, Context context) {
        // The list is copied, so later changes to the caller's list don't change the row count;
        // marks is kept by reference and shared with the caller.
        this.items = new ArrayList<>(items);
        this.marks = marks;
        this.context = context;
        // Sets each of the first items.size() slots to a single space, so the array must be at
        // least that long or this throws ArrayIndexOutOfBoundsException; with 3 lessons and a
        // 5-slot array, slots 0 to 2 become " " and slots 3 and 4 keep their values.
        for (int i = 0; i < items.size(); i++) {
            marks[i] = " ";
        }
    }

    public String[] getMarks() {
        return marks;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public Lesson getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Lesson item = getItemAt(position);
        MarkViewHolder vh = null;

        if (convertView == null) {
            vh = new MarkViewHolder();
            convertView = View.inflate(context, R.layout.adapter_degree, null);
            vh.nameView = (TextView) convertView.findViewById(R.id.txt_studentName);
            vh.idView = (TextView) convertView.findViewById(R.id.txt_studentId);
            vh.markInput = (EditText) convertView.findViewById(R.id.edit_examMark);
            convertView.setTag(vh);
        } else {
            vh = (MarkViewHolder) convertView.getTag();
        }
        // Set before setText below because watchers already on this reused field read
        // finalVh.position, so the text set here goes into the new row's slot, not the old one.
        vh.position = position;

        vh.nameView.setText(item.getTitle());
        vh.idView.setText(item.getSubtitle());
        vh.markInput.setText(marks[position]);

        final MarkViewHolder finalVh = vh;
        vh.markInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the holder's position when the edit happens, not when the watcher was
                // added, so a recycled row writes to the row it shows now.
                marks[finalVh.position] = s.toString();
            }
        });

        return convertView;
    }

    public class MarkViewHolder {
        private TextView nameView;
        private TextView idView;
        int position;
        private EditText markInput;
    }
}
