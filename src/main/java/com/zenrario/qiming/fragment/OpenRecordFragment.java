/*
 * Shows the member's open-record history from NamingApi in a RecyclerView. onViewCreated calls
 * initView, which wires the adapter to the list view and starts loadRecords. The callback parses
 * the response data into OpenRecordBean objects, replaces recordList's contents, hands that list
 * to the adapter and then shows or hides empty_image. The adapter and recordList are created with
 * the fragment rather than the view, so a re-created view reuses them and loads again.
 */
package com.zenrario.qiming.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltevia.qimingjieming.R;
import com.zenrario.qiming.beans.OpenRecordBean;

import app.adapter.OpenRecordAdapter;
import app.api.ApiCallback;
import app.api.ApiResult;
import app.api.NamingApi;
import app.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class OpenRecordFragment extends Fragment {

    public HashMap viewCache;

    public View rootView;

    public OpenRecordAdapter adapter = new OpenRecordAdapter();
    public List<OpenRecordBean> recordList = new ArrayList<>();

    public final OpenRecordAdapter getAdapter() {
        return this.adapter;
    }

    public final void loadRecords() {
        NamingApi.Companion.getInstance().getMemberHistory(new ApiCallback() {
            @Override
            public void onResult(ApiResult resultData) {
                // The data object's string form is parsed as a JSON array of OpenRecordBean.
                List records = GsonUtils.jsonToList(resultData.getData().toString(), OpenRecordBean.class);
                // Clearing before adding replaces the rows, so a reload after the view is
                // re-created does not append duplicates.
                OpenRecordFragment.getRecordList(OpenRecordFragment.this).clear();
                OpenRecordFragment.getRecordList(OpenRecordFragment.this).addAll(records);
                // The adapter gets the same list instance that recordList holds, and it is updated
                // even if the view is already gone.
                OpenRecordFragment.this.getAdapter().setRecords(OpenRecordFragment.getRecordList(OpenRecordFragment.this));
                // An empty result shows empty_image, and any other result hides it; a view already
                // gone has none.
                if (OpenRecordFragment.this.getView() == null) {
                    return;
                }
                if (OpenRecordFragment.getRecordList(OpenRecordFragment.this).size() == 0) {
                    TextView empty_image = (TextView) OpenRecordFragment.this.findCachedViewById(com.zenrario.qiming.R.id.empty_image);
                    empty_image.setVisibility(View.VISIBLE);
                } else {
                    TextView empty_image = (TextView) OpenRecordFragment.this.findCachedViewById(com.zenrario.qiming.R.id.empty_image);
                    empty_image.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns the fragment's own list rather than a copy, so callers that change it change
     * recordList itself.
     */
    public static final List getRecordList(OpenRecordFragment fragment) {
        return fragment.recordList;
    }

    public final void initView() {
        // Called from onViewCreated, when getView is already set, so the lookup finds the
        // RecyclerView.
        RecyclerView recordListView = (RecyclerView) findCachedViewById(com.zenrario.qiming.R.id.idRV);
        recordListView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recordListView.setAdapter(this.adapter);
        this.loadRecords();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_open_record, container, false);
        return this.rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initView();
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Same per-id cache as the other fragments: viewCache first, then getView(). It returns null
     * when there is no view, and ids that are not found are searched again.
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
        // Cleared so that a re-created view is not served views from the destroyed one.
        this.clearViewCache();
    }
}
