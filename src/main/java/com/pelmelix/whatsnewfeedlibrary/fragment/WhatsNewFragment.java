/*
 * Shows What's New items in a RecyclerView built in code. It starts from a copy of the items
 * WhatsNewModel holds, then, while the fragment is started, appends the items that each
 * WhatsNewUpdateEvent on the default EventBus carries. Updates posted while it is stopped do not
 * reach it.
 */
package com.pelmelix.whatsnewfeedlibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmelix.whatsnewfeedlibrary.adapter.WhatsNewAdapter;
import com.pelmelix.whatsnewfeedlibrary.events.WhatsNewUpdateEvent;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The list of What's New cards: the items the model holds, then those each update brings.
 */
public class WhatsNewFragment extends Fragment {

    private WhatsNewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // The model's items are copied into a new list here, so the list this fragment shows is
        // separate from the model's own.
        adapter = new WhatsNewAdapter(inflater.getContext(), new ArrayList<>(WhatsNewModel.getInstance().getWhatsNewItems()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop; the adapter exists by then because
        // onCreateView runs before onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWhatsNewUpdate(WhatsNewUpdateEvent event) {
        // Delivered on the main thread, where the RecyclerView must be changed;
        // notifyDataSetChanged redraws the whole list.
        adapter.addData(event.whatsNewItems);
        adapter.notifyDataSetChanged();
    }
}
