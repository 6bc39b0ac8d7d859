/*
 * Posted to the main thread by EdgeStorageFragment while a storage operation is pending. It shows
 * the fragment's blocking loading progress and the activity's loading state, then calls
 * setStorageState(false, false).
 */
package app.camera.settings;

import app.ids.StringResources;
import app.ref.AppUtils.Callback;

import com.fenvotor.android.controller.activity.camera.EdgeStorageActivity;

public class LoadingRunnable implements Callback {
  public final EdgeStorageFragment owner;
  public LoadingRunnable(EdgeStorageFragment owner) {
    this.owner=owner;
  }
  @Override
  public void run() {
    String status= owner.getString(StringResources.label_loading);
    owner.showBlockingProgress(status,null,false);
    EdgeStorageActivity activity=(EdgeStorageActivity)owner.getActivity();
    activity.showLoading();
    activity.setStorageState(false,false);
  }
}
