/*
 * Uses the LeaderTeacherAdapter row layout and binding unchanged. Its constructor only forwards
 * the context and tuple list.
 */
package com.mitera.home.advsanaa.adapter2;

import android.content.Context;

import java.util.ArrayList;

public class LeaderStudentAdapter extends LeaderTeacherAdapter {

    public LeaderStudentAdapter(Context context, ArrayList<Tuple> leaders) {
        super(context, leaders);
    }
}
