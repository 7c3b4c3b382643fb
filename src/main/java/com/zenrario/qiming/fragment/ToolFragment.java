/*
 * Empty fragment that keeps a view-id cache and empties it whenever its view is destroyed.
 */
package com.zenrario.qiming.fragment;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public final class ToolFragment extends Fragment {
   public HashMap viewCache;

   public void clearViewCache() {
     HashMap cache = this.viewCache;
     if(cache != null) {
       cache.clear();
     }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearViewCache();
  }
}
