/*
 * Shows a list of name-record histories in a vertical RecyclerView, or an empty-state image in its
 * place, with a bottom tip and an action link chosen by type. The list and type travel through the
 * fragment arguments. The constructor writes them, and onViewCreated reads them back before
 * setupViews, so the list-taking constructor and the empty one end in the same state. View lookups
 * go through findCachedViewById, which remembers findViewById results per id in viewCache until
 * onDestroyView empties it.
 */
package com.zenrario.qiming.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.activity.MainActivity;
import com.zenrario.qiming.beans.NameRecordHistory;

import app.adapter.NameRecordAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public final class NameRecordListContentFragment extends Fragment {

    public NameRecordAdapter nameRecordListAdapter;
    public View rootView;
    /**
     * Maps an Integer view id to the View found under getView(). It is created on the first lookup
     * and emptied when the view is destroyed, so a new view hierarchy is never served old views.
     */
    public HashMap viewCache;
    public String TAG = "com.zenrario.qiming.NameRecordContent";
    public List<? extends NameRecordHistory> nameRecordHistoryList;
    /**
     * 0 shows the action link under the list and 1 hides it; any other value leaves the link as
     * the layout defines it.
     */
    public int type;

    public NameRecordListContentFragment(List<? extends NameRecordHistory> nameRecordHistoryList, int type) {
        this.nameRecordHistoryList = nameRecordHistoryList;
        this.type = type;
        // The arguments hold the same list, so Android can re-create this fragment (rotation,
        // process restore) through the empty constructor with what it showed.
        Bundle arguments = new Bundle();
        // The cast needs the passed list to be Serializable at run time, or it throws
        // ClassCastException here.
        arguments.putSerializable("list", (Serializable) nameRecordHistoryList);
        arguments.putInt("type", type);
        setArguments(arguments);
    }

    /**
     * Leaves list and type unset; onViewCreated fills them from the arguments, which
     * requireArguments requires to exist.
     */
    public NameRecordListContentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "创建起解名记录界面");
        rootView = inflater.inflate(R.layout.fragment_name_record_list_content, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read from the arguments rather than from the fields, because the fields stay empty when
        // the fragment was made through the empty constructor.
        nameRecordHistoryList = (List<? extends NameRecordHistory>) requireArguments().getSerializable("list");
        type = requireArguments().getInt("type");
        setupViews();
    }

    public final void setupViews() {
        // Runs after onCreateView has returned, so getView is already set and the cached lookups
        // below find the RecyclerView.
        nameRecordListAdapter = new NameRecordAdapter();
        ((RecyclerView) findCachedViewById(com.zenrario.qiming.R.id.name_list_recycle_view))
                .setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        ((RecyclerView) findCachedViewById(com.zenrario.qiming.R.id.name_list_recycle_view))
                .setAdapter(nameRecordListAdapter);
        nameRecordListAdapter.setRecords(nameRecordHistoryList, requireContext());
        if (nameRecordHistoryList.size() == 0) {
            ((ImageView) findCachedViewById(com.zenrario.qiming.R.id.empty_image)).setVisibility(View.VISIBLE);
            ((RecyclerView) findCachedViewById(com.zenrario.qiming.R.id.name_list_recycle_view)).setVisibility(View.GONE);
            ((TextView) findCachedViewById(com.zenrario.qiming.R.id.tip_bottom_textview)).setText("还没有记录~");
            // For an empty list, type 0 shows the link, which opens MainActivity with type 1, and
            // type 1 hides it.
            switch (type) {
                case 0:
                    ((TextView) findCachedViewById(com.zenrario.qiming.R.id.click_bottom_textview)).setVisibility(View.VISIBLE);
                    ((TextView) findCachedViewById(com.zenrario.qiming.R.id.click_bottom_textview)).setText("去起名字");
                    ((TextView) findCachedViewById(com.zenrario.qiming.R.id.click_bottom_textview)).setOnClickListener(v -> {
                        Intent intent = new Intent(requireContext(), MainActivity.class);
                        intent.putExtra("type", 1);
                        // Activities above an existing MainActivity in the task are finished, so
                        // the user lands on MainActivity without the screens that were above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    });
                    break;
                case 1:
                    ((TextView) findCachedViewById(com.zenrario.qiming.R.id.click_bottom_textview)).setVisibility(View.GONE);
                    break;
            }
        } else {
            ((ImageView) findCachedViewById(com.zenrario.qiming.R.id.empty_image)).setVisibility(View.GONE);
            ((RecyclerView) findCachedViewById(com.zenrario.qiming.R.id.name_list_recycle_view)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(com.zenrario.qiming.R.id.tip_bottom_textview)).setText("到底了~");
            // For a non-empty list, type 0 links to MainActivity with type 3 instead. For example,
            // two records with type 0 show the list, the end-of-list tip and this link.
            switch (type) {
                case 0:
                    ((TextView) findCachedViewById(com.zenrario.qiming.R.id.click_bottom_textview)).setVisibility(View.VISIBLE);
                    ((TextView) findCachedViewById(com.zenrario.qiming.R.id.click_bottom_textview)).setText("请专家起名");
                    ((TextView) findCachedViewById(com.zenrario.qiming.R.id.click_bottom_textview)).setOnClickListener(v -> {
                        Intent intent = new Intent(requireContext(), MainActivity.class);
                        intent.putExtra("type", 3);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    });
                    break;
                case 1:
                    ((TextView) findCachedViewById(com.zenrario.qiming.R.id.click_bottom_textview)).setVisibility(View.GONE);
                    break;
            }
        }
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Looks the id up in viewCache first, then under getView(), and returns null while there is no
     * view, caching nothing in that case. An id that is not found is stored as null, so it is
     * searched again on each call.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied after the view goes, so the views from the next onCreateView are looked up
        // afresh.
        this.clearViewCache();
    }
}
