/*
 * Shows the start screen: the broadcast and receive buttons each get a DebouncedClickListener
 * built with this fragment and index 0 or 1. Each time the view is created it also asks RateTool
 * whether to show a rating prompt.
 */
package com.pelrorel.easycast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.broadcast.DebouncedClickListener;

public class MainFragment extends Fragment {

    public long lastClickTime = 0;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Reset on every view creation, before the listeners that receive this fragment are
        // attached.
        lastClickTime = 0;
        view.findViewById(R.id.button_broadcast).setOnClickListener(new DebouncedClickListener(this, 0));
        view.findViewById(R.id.button_receive).setOnClickListener(new DebouncedClickListener(this, 1));

        if (RateTool.getInstance().shouldPromptForRating() && getActivity() != null) {
            RateTool.getInstance().promptForRating(getActivity());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_main, viewGroup, false);
    }

}
