/*
 * Shows experts in a vertical RecyclerView. onViewCreated first calls setupExpertList, which
 * creates the list and adapter and starts the first load. It then subscribes to login events.
 * loadExperts asks NamingApi for the experts and, in its callback, turns each JSON object of the
 * returned array into an ExpertInfo. It then hands the refilled list to the adapter. The adapter
 * and the callback share one list object, expertInfoList, which each load clears and refills in
 * place.
 */
package com.zenrario.qiming.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenrario.qiming.R;
import com.zenrario.qiming.beans.ExpertInfo;

import app.adapter.ExpertAdapter;
import app.api.ApiCallback;
import app.api.ApiResult;
import app.api.NamingApi;
import app.event.UserLoginEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Lists experts from getExpertList and reloads them on every UserLoginEvent while registered.
 */
public final class ExpertFragment extends Fragment {
   public String logTag = "com.zenrario.qiming.ExpertList";
   /**
    * Created in setupExpertList; the load callback reads it through getExpertListAdapter.
    */
   public ExpertAdapter expertListAdapter;
   /**
    * Shared by the adapter and loadExperts, and null until setupExpertList runs, so no load may
    * start before that.
    */
   public List<ExpertInfo> expertInfoList;
   public HashMap viewCache;
   public View rootView;

   public final List<ExpertInfo> getExpertInfoList() {
      return this.expertInfoList;
   }

   /**
    * Requests the expert list from NamingApi; all of the work happens in the callback, which
    * replaces the contents of expertInfoList.
    */
   public final void loadExperts() {
      NamingApi.Companion.getInstance().getExpertList(new ApiCallback() {
         @Override
         public void onResult(ApiResult resultData) {
            try {
               // The list is cleared before the payload is checked, so null data leaves it empty
               // without calling setExperts.
               ExpertFragment.this.getExpertInfoList().clear();
               Object data = resultData.getData();
               if (data != null) {
                  // The cast assumes the payload is a JSONArray; any other type throws
                  // ClassCastException out of the callback.
                  JSONArray expertArray = (JSONArray)data;
                  // New entries collect here and are added in one step after the loop, so a
                  // JSONException partway through leaves the list empty rather than half filled.
                  List tempList = new ArrayList();
                  int index = 0;

                  for(int length = expertArray.length(); index < length; ++index) {
                     ExpertInfo expertInfo = new ExpertInfo();
                     // optInt gives 0 for a missing or non-numeric expertId, and optString gives
                     // an empty string for a missing key, so these fields get defaults rather than
                     // nulls; getJSONObject still throws JSONException when an element is not an
                     // object.
                     Integer expertId = expertArray != null ? expertArray.getJSONObject(index).optInt("expertId") : null;
                     if (expertId == null) {
                        throw new NullPointerException();
                     }

                     expertInfo.expertId = expertId;
                     String name = expertArray != null ? expertArray.getJSONObject(index).optString("name") : null;
                     if (name == null) {
                        throw new NullPointerException();
                     }

                     expertInfo.name = name;
                     String title = expertArray != null ? expertArray.getJSONObject(index).optString("title") : null;
                     if (title == null) {
                        throw new NullPointerException();
                     }

                     expertInfo.title = title;
                     String introduce = expertArray != null ? expertArray.getJSONObject(index).optString("introduce") : null;
                     if (introduce == null) {
                        throw new NullPointerException();
                     }

                     expertInfo.introduce = introduce;
                     String headImg = expertArray != null ? expertArray.getJSONObject(index).optString("headImg") : null;
                     if (headImg == null) {
                        throw new NullPointerException();
                     }

                     expertInfo.headImg = headImg;
                     Gson gsonHandler = new Gson();
                     String labelsJson = expertArray != null ? expertArray.getJSONObject(index).optString("labels") : null;
                     // labels is read as a string, which is its JSON text when the value is an
                     // array, and Gson parses that into a List of String via ExpertLabelListType;
                     // introduceDetails below follows the same path.
                     expertInfo.labels = gsonHandler.fromJson(String.valueOf(labelsJson), (new ExpertLabelListType()).getType());
                     gsonHandler = new Gson();
                     String detailsJson = expertArray != null ? expertArray.getJSONObject(index).optString("introduceDetails") : null;
                     expertInfo.introduceDetails = gsonHandler.fromJson(String.valueOf(detailsJson), (new ExpertDetailListType()).getType());
                     tempList.add(expertInfo);
                  }

                  // Adds all parsed experts at once, just before the adapter is handed the list.
                  ExpertFragment.this.getExpertInfoList().addAll(tempList);
                  ExpertAdapter adapter = ExpertFragment.this.getExpertListAdapter();
                  List<ExpertInfo> infoList = ExpertFragment.this.getExpertInfoList();
                  // A fragment detached before the response arrives has no context and shows
                  // nothing.
                  Context context = ExpertFragment.this.getContext();
                  if (context == null) {
                     return;
                  }
                  // setExperts gets the same list object that setupExpertList passed in, now with
                  // new contents.
                  adapter.setExperts(infoList, context);
               }
            } catch (Throwable thrown) {
               throw rethrowUnchecked(thrown);
            }
         }

         // Rethrows checked exceptions (JSONException) without wrapping them
         @SuppressWarnings("unchecked")
         private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            // Never returns normally; the RuntimeException return type only lets the caller write
            // throw, so the compiler sees the catch branch end there.
            throw (T)thrown;
         }
      });
   }

   public final ExpertAdapter getExpertListAdapter() {
      return this.expertListAdapter;
   }

   /**
    * Creates the shared list and the adapter, binds them to the RecyclerView with a vertical
    * LinearLayoutManager, and then loads; it must run after the view exists, because
    * findCachedView returns null before that.
    */
   public final void setupExpertList() {
      this.expertInfoList = new ArrayList<>();
      this.expertListAdapter = new ExpertAdapter();
      this.expertListAdapter.setExperts(this.expertInfoList, this.requireContext());
      RecyclerView expertList = (RecyclerView)this.findCachedView(R.id.expert_list);
      expertList.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
      expertList = (RecyclerView)this.findCachedView(R.id.expert_list);
      expertList.setAdapter(this.expertListAdapter);
      this.loadExperts();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Log.i(this.logTag, "创建专家起名界面");
      this.rootView = inflater.inflate(com.seltevia.qimingjieming.R.layout.fragment_expert_give_name, container, false);
      return this.rootView;
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void onUserLoginEvent(UserLoginEvent event) {
      // The subscription's thread mode delivers this on the main thread, and it reloads into the
      // same list and adapter.
      this.loadExperts();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.setupExpertList();
      // Registered only after setup, so a UserLoginEvent always finds the adapter set.
      EventBus.getDefault().register(this);
   }

   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   /**
    * Works the same way as DataAnalysisFragment's lookup: it caches by id, and returns null
    * without caching when there is no view.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void onDestroyView() {
      // Matches the register call in onViewCreated, which runs again for a new view.
      EventBus.getDefault().unregister(this);
      super.onDestroyView();
      // Emptying the cache stops a new view from receiving views of the destroyed one.
      this.clearViewCache();
   }
}
