/*
 * Draggable FrameLayout hosted in the WindowManager, whose layout params are cast to
 * WindowManager.LayoutParams, so it must already be added to the window before any positioning
 * method runs. onInterceptTouchEvent records the press point and takes over the gesture once
 * movement passes the touch slop; onTouchEvent then shifts params.x and params.y by raw pointer
 * deltas, and on release touchCancel animates x to the nearest screen side when the subclass's
 * stickySide returns true. A background thread started in the constructor dims the shared
 * floatImage and pushes it half off-screen when the layout rests against the left or right edge.
 * touchMove restores full opacity and zero translation.
 */
package com.example.universalsdk.Float;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.example.universalsdk.Common.CommonStatus;

import java.math.BigDecimal;

abstract public class FloatWindowLayout extends FrameLayout
{
  /**
   * lastX and lastY hold the previous raw pointer position for per-event deltas; downX and downY
   * hold the press position for the slop check.
   */
  private Float lastX = 0.f;
  private Float lastY = 0.f;
  private Float downX = 0.f;
  private Float downY = 0.f;
  private Boolean startMove = false;
  /**
   * Kept so a new press can cancel a snap still in progress.
   */
  private ValueAnimator animator = null;
  private Boolean isAddToWindowManager = false;

  public Boolean getAddToWindowManager()
  {
    return isAddToWindowManager;
  }

  public void setAddToWindowManager(Boolean addToWindowManager)
  {
    isAddToWindowManager = addToWindowManager;
  }

  abstract public   Boolean stickySide();

  abstract public   String uniqueStr();

  //uniqueStr 用来WindowManager通过uniqueStr管理WindowLayout
  public FloatWindowLayout(@NonNull Context context)
  {
    super(context);
    // Each constructed layout starts its own thread whose loop has no exit condition; every 4
    // seconds it posts the edge check to the UI thread.
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        while (true) {
          try {
            Thread.sleep(4000);
            if (CommonStatus.getInstance().floatImage != null) {
              ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // Checked again on the UI thread because removeFloatView can clear floatImage
                  // between the background check and this run.
                  if (CommonStatus.getInstance().floatImage == null) return; // removed (logout) after the check above
                  WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
                  int screenWidth = FloatWindowUtils.getInstance().getScreenWidth(getContext());
                  if (params.x == 0) {
                    CommonStatus.getInstance().floatImage.setAlpha(0.4f);
                    // Unary minus binds before the shift: width 150 gives -150 >> 1 = -75, and
                    // width 151 gives -76 because the arithmetic shift rounds down.
                    CommonStatus.getInstance().floatImage.setTranslationX(-CommonStatus.getInstance().floatImage.getWidth() >> 1);
                  } else if (params.x + CommonStatus.getInstance().floatImage.getWidth() == screenWidth) {
                    CommonStatus.getInstance().floatImage.setAlpha(0.4f);
                    CommonStatus.getInstance().floatImage.setTranslationX(CommonStatus.getInstance().floatImage.getWidth() >> 1);
                  }
                }
              });
            }
          } catch (InterruptedException e) {
          }
        }
      }
    });
    thread.start();

  }

  public void setPosition(float percent) {
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    // Usable height excludes the ball size; with height 2000, percent 25 gives y = -(2000 × 0.25)
    // = -500, and percent 100 gives 1000.
    int height = (int) (wm.getDefaultDisplay().getHeight() - CommonStatus.getInstance().universalFloat * 0.14);
    int y;
    if (percent < 50) {
      y = -(int) (height * ((50f - percent) / 100));
    } else {
      y = (int) (height * ((percent - 50f) / 100));
    }
    Log.v("yzh","高度：："+height);
    Log.v("yzh","悬浮球位置："+y);
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
    params.y = y;
    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    windowManager.updateViewLayout(this, params);
  }


  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    // ACTION_DOWN only reaches here if no child consumed it; lastX and lastY were reset in
    // onInterceptTouchEvent, so the first delta starts from the press point.
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        touchMove(ev);
        break;
      }
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP: {
        touchCancel();
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        touchMove(ev);
        break;
      }
    }

    // Returning true keeps the rest of the gesture coming to this layout.
    return true;
  }

  private void touchMove(MotionEvent ev) {
    // Assumes floatImage is non-null while the layout is being touched.
    if (CommonStatus.getInstance().floatImage.getAlpha() != 1 || CommonStatus.getInstance().floatImage.getTranslationX() != 0) {
      CommonStatus.getInstance().floatImage.setAlpha(1);
      CommonStatus.getInstance().floatImage.setTranslationX(0);
    }

    float currentX = ev.getRawX();
    float currentY = ev.getRawY();

    // Deltas are truncated toward zero by intValue, while lastX and lastY store exact raw values,
    // so a move of 2.7 px shifts the window by 2 and drops the 0.7.
    int dX = Float.valueOf(currentX - lastX).intValue();
    int dY = Float.valueOf(currentY - lastY).intValue();
    lastX = currentX;
    lastY = currentY;

    WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
    params.x += dX;
    params.y += dY;

    WindowManager windowManager = (WindowManager)
            getContext().getSystemService(Context.WINDOW_SERVICE);

    windowManager.updateViewLayout(this, params);
  }

  private void touchCancel() {
    if (stickySide()) {
      final WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
      int screenWidth = FloatWindowUtils.getInstance().getScreenWidth(getContext());
      int oldX = params.x;
      int goalX = 0;
      // Snaps by comparing the layout's centre with the screen centre: screen 1080, width 150, x
      // 500 gives 575 > 540, so goalX is 930.
      if (oldX + getWidth() / 2 > screenWidth / 2) {
        goalX = screenWidth - getWidth();
      }

      animator = ValueAnimator.ofInt(oldX, goalX);
      animator.setDuration(200);
      // Passing the animator's own interpolator back leaves the default interpolation unchanged.
      animator.setInterpolator(animator.getInterpolator());
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          int x = (int) animation.getAnimatedValue();
          params.x = x;
          // updateViewLayout needs the view attached, so the animation stops if the layout was
          // detached mid-snap.
          if (isAttachedToWindow()) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.updateViewLayout(FloatWindowLayout.this, params);
          } else {
            animation.cancel();
          }
        }
      });
      animator.start();
    }

  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        if (animator != null) {
          animator.cancel();
        }
        startMove = false;
        downX = ev.getRawX();
        downY = ev.getRawY();
        lastX = ev.getRawX();
        lastY = ev.getRawY();

        break;
      }
      case MotionEvent.ACTION_MOVE: {
        float dx = Math.abs(ev.getRawX() - downX);
        float dy = Math.abs(ev.getRawY() - downY);
        // Below the slop, events go on to the child so taps reach its click listener; beyond it,
        // the layout intercepts and treats the gesture as a drag.
        float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (startMove || dx > touchSlop || dy > touchSlop) {
          return true;
        }

        break;
      }
      case MotionEvent.ACTION_UP: {
        startMove = false;
        break;
      }
      case MotionEvent.ACTION_CANCEL: {
        startMove = false;
        break;
      }
    }

    return false;
  }

  /**
   * Builds BigDecimals from Double.toString so decimal text, not binary artifacts, is divided,
   * rounding half up to scale digits: div(1, 3, 2) gives 0.33, and a zero divisor makes divide
   * throw ArithmeticException.
   */
  private double div(double v1, double v2, int scale)
  {
    if (scale < 0) {
      throw new IllegalArgumentException(
              "The scale must be a positive integer or zero");
    }
    BigDecimal b1 = new BigDecimal(Double.toString(v1));
    BigDecimal b2 = new BigDecimal(Double.toString(v2));
    return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
  }

}
