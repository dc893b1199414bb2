/*
 * Keeps a process-wide list of floating layouts keyed by their uniqueStr and adds them to, or
 * removes them from, the system WindowManager. addWindowLayout registers a layout once.
 * bindWindowLayout attaches matching layouts under an activity token, and unbindWindowLayout
 * detaches them. Only layouts already registered through addWindowLayout are ever bound or
 * unbound.
 */
package com.example.universalsdk.Float;

import android.content.Context;
import android.os.IBinder;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * WindowManager中包含了同一进程使用App区域的FloatWindowLayout视图
 */
public class FloatWindowManager
{
  private static FloatWindowManager instance = null;
  private Context context = null;
  private WindowManager windowManager;

  /**
   * Holds at most one layout per uniqueStr, because addWindowLayout skips keys already present.
   */
  private ArrayList<FloatWindowLayout> windowViewList = new ArrayList<FloatWindowLayout>();

  public FloatWindowManager(Context context) {
    this.context = context;
    this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  }

  public static FloatWindowManager getInstance(Context context) {
    if (instance == null) {
      // Built from the application context, so the singleton does not hold on to whichever
      // activity first asked for it.
      instance = new FloatWindowManager(context.getApplicationContext());
    }
    return instance;
  }

  private Boolean hasWindowLayout(String uniqueStr) {
    for(FloatWindowLayout view : windowViewList) {
      if(view.uniqueStr() == uniqueStr){
        return true;
      }
    }
    return false;
  }

   void addWindowLayout(FloatWindowLayout view) {
    if(!hasWindowLayout(view.uniqueStr())){
      windowViewList.add(view);
    }
  }

  /**
   * 绑定Activity WindowLayout
   * @param uniqueStr
   * @param token
   */
   void bindWindowLayout(String uniqueStr, IBinder token) {
    for(FloatWindowLayout view : windowViewList){
      if(view.uniqueStr() == uniqueStr ){
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
        //已经存在，需要删除后才能添加
        System.out.println(view.isAttachedToWindow());
        // A view can be in only one window at a time, and addView on an attached view throws.
        // Removing it first lets the panel move from the old activity's token to the new one.
        if(view.isAttachedToWindow()){
          try {
            windowManager.removeView(view);
          } catch (Exception exception) {
          }

        }
        System.out.println("添加了");
        try {
          // Reuses the view's own layout params with the new token. If the view has none yet,
          // updateLayoutParams builds defaults.
          windowManager.addView(view, FloatWindowUtils.getInstance().updateLayoutParams(layoutParams, token));
          //添加成功才记为已添加
          view.setAddToWindowManager(true);
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * 解绑WindowLayout
   * @param uniqueStr
   */
  public void unbindWindowLayout(String uniqueStr) {
    for(FloatWindowLayout view : windowViewList){
      // getHandler is non-null only while the view is attached, so layouts that were never added
      // are skipped.
      if((view.uniqueStr().equals(uniqueStr)) && view.getHandler() != null){
        try {
          windowManager.removeView(view);
        } catch (Exception e) {
        }

        view.setAddToWindowManager(false);
      }
    }
  }
}
