/*
 * Backs a ListView of checkbox rows, one per Tuple, each labelled with the tuple's second value.
 * Selection is kept in checkedStates as the strings "Checked" and "Unchecked", indexed by
 * position, so it survives row recycling. Callers read the selections through getCheckedStates,
 * matching each index to the same position in items.
 */
package com.mitera.home.advsanaa.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;

import java.util.ArrayList;

public class MultiSelectAdapter extends BaseAdapter {

    private ArrayList<Tuple> items;
    private Context context;
    /**
     * Parallel to items: entry i is the state of items[i]. It is sized once in the constructor, so
     * items must not grow afterwards.
     */
    private ArrayList<String> checkedStates;

    public MultiSelectAdapter(Context context, ArrayList<Tuple> items) {
        this.items = items;
        checkedStates = new ArrayList<>();
        for(int i=0;i<items.size();i++){
            checkedStates.add("Unchecked");
        }
        this.context = context;
    }

    public ArrayList<String> getCheckedStates(){
        // Returns the live list itself, so later taps keep changing what the caller holds.
        return this.checkedStates;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    public Tuple getEntry(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Tuple item = getEntry(position);
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view=View.inflate(context, R.layout.lv_des_mulitselect, null);
            holder.titleView = (TextView) view.findViewById(R.id.txt_Title);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The listener is replaced before setChecked below. Otherwise a recycled row's old
        // listener, still bound to its previous position, would copy this row's state into that
        // other position.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    checkedStates.set(position,"Checked");
                }
                else{
                    checkedStates.set(position,"Unchecked");
                }
            }
        });

        holder.titleView.setText(item.getSecond());
        // Only the two literal constants are ever stored, and identical literals are the same
        // interned object, so this identity comparison tracks the stored state.
        if(checkedStates.get(position)=="Checked"){
            holder.checkBox.setChecked(true);
        }
        else{
            holder.checkBox.setChecked(false);
        }

        return view;
    }

    public class ViewHolder {
        TextView titleView;
        CheckBox checkBox;
    }
}
