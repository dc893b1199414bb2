/*
 * Binds the shared floating window to whichever activity is resumed and unbinds it when that
 * activity pauses. On resume, if the decor view already has a window token, binding happens at
 * once. Otherwise a one-shot global layout listener waits for the first layout pass and then
 * binds. Weak references hold the last resumed activity and the pending listener, so this
 * long-lived callback does not keep either alive.
 */
package com.example.universalsdk.Float;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import java.lang.ref.WeakReference;

public class FloatWindowLifecycle implements Application.ActivityLifecycleCallbacks
{
  private WeakReference<Activity> weakReference = null;
  /**
   * Listener registered on an earlier resume that had no token yet, kept so a later resume that
   * does have a token can detach it.
   */
  private WeakReference<OnGlobalLayoutListener> weakGlobalListener = null;
  @Override
  public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(@NonNull Activity activity) {

  }

  @Override
  public void onActivityResumed(@NonNull final Activity activity)
  {
    weakReference = new WeakReference<Activity>(activity);

    final View decorView = activity.getWindow().getDecorView();
    ViewTreeObserver observer = decorView.getViewTreeObserver();
    // The token is null until the decor view is attached to a window, which can be the case on a
    // first resume. The panel window needs that token to attach.
    if (decorView.getWindowToken() != null) {
      //绑定悬浮窗到当前Activity
      FloatWindowUtils.getInstance().bindFloatWindow(activity, decorView.getWindowToken());

      if (weakGlobalListener != null) {
        OnGlobalLayoutListener globalListener = weakGlobalListener.get();
        observer.removeOnGlobalLayoutListener(globalListener);
      }
    } else {
      OnGlobalLayoutListener globalListener = new OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          if (activity.getWindow().getDecorView().getWindowToken() != null) {
            //绑定悬浮窗到当前Activity
            FloatWindowUtils.getInstance().bindFloatWindow(activity, activity.getWindow().getDecorView().getWindowToken());
          }
          // Removes itself after the first layout pass, whether or not a token appeared, so each
          // resume makes at most one delayed bind attempt.
          decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
      };

      observer.addOnGlobalLayoutListener(globalListener);
      weakGlobalListener = new WeakReference<OnGlobalLayoutListener>(globalListener);
    }
  }

  @Override
  public void onActivityPaused(@NonNull Activity activity) {
    // Removes the panel while this activity leaves the foreground; the next resumed activity binds
    // it again with its own token.
    FloatWindowUtils.getInstance().unbindFloatWindow(activity);
  }

  @Override
  public void onActivityStopped(@NonNull Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(@NonNull Activity activity) {

  }
}
