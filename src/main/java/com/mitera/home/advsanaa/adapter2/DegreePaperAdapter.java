/*
 * Shows DegreePaper results in a list, one des_degree_paper row per paper, with each of the
 * paper's five fields in its own TextView. getView inflates the row and looks up its views only
 * when no recycled view comes in. It keeps those views in a holder attached as the view's tag,
 * then writes all five texts on every call, so a reused row never keeps an old paper's values.
 */
package com.mitera.home.advsanaa.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;

import java.util.ArrayList;

public class DegreePaperAdapter extends BaseAdapter {

    /**
     * Kept by reference, so getCount and getPaper reflect the caller's current list.
     */
    private ArrayList<DegreePaper>papers;
    private Context context;

    public DegreePaperAdapter(ArrayList<DegreePaper>papers, Context context){
        this.papers=papers;
        this.context=context;
    }

    public int getCount() {
        return papers.size();
    }

    @Override
    public Object getItem(int i) {
        return getPaper(i);
    }

    public DegreePaper getPaper(int position) {
        return papers.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DegreePaperViewHolder holder;

        // Looked up before any inflation, so an index outside the list throws before a view is
        // made.
        DegreePaper degreePaper = getPaper(position);

        if (convertView == null) {

            holder = new DegreePaperViewHolder();

            convertView = View.inflate(context, R.layout.des_degree_paper, null);

            holder.subjectText = (TextView) convertView.findViewById(R.id.txt_SubjectName);
            holder.examMarkText = (TextView) convertView.findViewById(R.id.txt_examMark);
            holder.markCommentsText = (TextView) convertView.findViewById(R.id.txt_markComments);
            holder.examTitleText = (TextView) convertView.findViewById(R.id.txt_ExamTitle);
            holder.examDescriptionText =(TextView) convertView.findViewById(R.id.txt_ExamDescription);

            convertView.setTag(holder);

        }else {
            holder =(DegreePaperViewHolder)convertView.getTag();
        }
        holder.subjectText.setText(degreePaper.getSubject());
        holder.examMarkText.setText(degreePaper.getExamMark());
        holder.markCommentsText.setText(degreePaper.getMarkComments());
        holder.examTitleText.setText(degreePaper.getExamTitle());
        holder.examDescriptionText.setText(degreePaper.getExamDescription());

        return convertView;
    }

    public class DegreePaperViewHolder {

        TextView subjectText,examMarkText,markCommentsText,examTitleText,examDescriptionText;
    }
}
