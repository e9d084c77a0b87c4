/*
 * Shows the promotions screen by inflating its layout without attaching it to the container; the
 * fragment keeps no state and loads no data.
 */
package com.mitera.home.advsanaa.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitera.home.advsanaa.R;

public class PromotionsFragment extends android.support.v4.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_promotions, container, false);
    }
}
