/*
 * "Me" tab fragment that sets its title and attaches a MeAdapter to a ListView. onLoginChange
 * reruns the same setup, so a new adapter is built whenever the login state changes.
 */
package com.zaldevia.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaldevia.www.R;
import com.zaldevia.www.adapter.MeAdapter;
import com.zaldevia.www.global.Nav;

/**
 * Fragment我的模块
 */
public class RootMeFragment extends BaseRootFragment {
    private ListView listView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFrame();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        pView = inflater.inflate(R.layout.fragment_me, null);
        return pView;
    }

    public void initFrame() {
        Nav.setTitle(getString(R.string.f_me_title_text), this);
        // Searches the whole activity rather than pView, so it returns the first view with id
        // listview found in the activity's hierarchy.
        listView = (ListView) getActivity().findViewById(R.id.listview);
        listView.setAdapter(new MeAdapter(getActivity(), this));
    }

    @Override
    public void onLoginChange() {
        // Creates a fresh adapter rather than refreshing the old one.
        initFrame();
    }

}
