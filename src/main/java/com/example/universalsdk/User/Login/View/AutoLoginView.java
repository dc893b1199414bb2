/*
 * Fragment shown while a stored account logs in automatically. It reads the account and password
 * from its arguments, shows the account name and spins an image. It then counts down three seconds
 * before handing both values to AutoLoginController on a background executor. Sizes are fractions
 * of the shared CommonStatus universalFloat value, and text sizes go through
 * CommonStatus.getTextSize. A change-account button lets the user leave by asking the host
 * UniversalActivity to switch to the normal login screen. onDestroy stops the countdown and the
 * animation.
 */
package com.example.universalsdk.User.Login.View;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Controller.AutoLoginController;

import java.util.Objects;

public class AutoLoginView extends Fragment {
    /**
     * Kept as a field so onDestroy can cancel it; a countdown that reached onFinish after the
     * fragment was gone would still start the login.
     */
    private CountDownTimer timer;
    private ObjectAnimator objectAnimator;
    /**
     * 自动登入布局控件
     */
    private View autoLayout;
    /**
     * Both stay null when the fragment has no arguments; the name label then shows nothing and the
     * login call receives nulls.
     */
    private String account, pass;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            account = getArguments().getString("account");
            pass = getArguments().getString("pass");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_auto_login_view"), container, false);
        setLayout(view);
        setImage(view);
        setTextLayout(view);
        setButtonLayout(view);
        return view;
    }

    private void setLayout(View view) {
        autoLayout = view.findViewById(MResource.getIdByName(getContext(), "id", "autoLogin_layout"));
        // Bar height is 15% of universalFloat, truncated to an int; for example, 1000 gives 150
        // px.
        autoLayout.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.15).intValue();
        // Left and right padding are 5% each, 50 px for the same 1000, with no vertical padding.
        autoLayout.setPadding(Double.valueOf(CommonStatus.getInstance().universalFloat * 0.05).intValue(), 0, Double.valueOf(CommonStatus.getInstance().universalFloat * 0.05).intValue(), 0);
    }

    public void setImage(View view){
        /*
         * 自动登入图像控件
         */
         View autoLayoutImage= view.findViewById(MResource.getIdByName(getContext(), "id", "autoLogin_image"));
        // The spinner is a square 12% of universalFloat on each side, for example 120 px for 1000.
        autoLayoutImage.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.12).intValue();
        autoLayoutImage.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.12).intValue();
         // Rotates one full turn every 1500 ms at constant speed without end; restarting from 0
         // after 360 degrees shows no jump.
         objectAnimator = ObjectAnimator.ofFloat(autoLayoutImage, "rotation", 0.0f, 360.0f);
        objectAnimator.setDuration(1500);//周期
        objectAnimator.setInterpolator(new LinearInterpolator());//不停顿
         objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
         objectAnimator.setRepeatMode(ValueAnimator.RESTART);//循环模式
        objectAnimator.start();
    }

    private void setTextLayout(View view) {
        /**
         * 自动登入文字描述控件
         */
        TextView autoLoginAccount = view.findViewById(MResource.getIdByName(getContext(), "id", "autoLogin_accountText"));
        autoLoginAccount.setText(account);
        autoLoginAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonStatus.getInstance().getTextSize(14));
        /*
         * 自动登入倒数文字控件
         */
        TextView loginTipText = view.findViewById(MResource.getIdByName(getContext(), "id", "autoLogin_timeText"));
        loginTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonStatus.getInstance().getTextSize(14));

        // Runs for 3000 ms with a tick about every 1000 ms; each tick shows whole seconds left by
        // integer division, so 2980 ms remaining displays as 2.
        timer = new CountDownTimer(3000, 1000) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onTick(long millisUntilFinished) {
                @SuppressLint("SetTextI18n")
                String one = millisUntilFinished / 1000 + Objects.requireNonNull(getContext()).getResources().getString(MResource.getIdByName(getContext(), "string", "secondLogin"));
                loginTipText.setText(one);
            }

            @Override
            public void onFinish() {
                // The countdown bar is hidden before the login task is queued.
                autoLayout.setVisibility(View.GONE);
                /*
                 * 登入的主要控制
                 */
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        AutoLoginController autoLoginController = new AutoLoginController();
                        autoLoginController.startAutoLogin(account, pass,getContext());
                    }
                });
            }
        };
        timer.start();
    }

    private void setButtonLayout(View view) {
        /**
         * 切换账号按钮
         */
        Button autoLoginButton = view.findViewById(MResource.getIdByName(getContext(), "id", "autoLogin_changeAccountButton"));
        autoLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonStatus.getInstance().getTextSize(14));
        autoLoginButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // The host must be a UniversalActivity; a detached fragment fails in
                // requireNonNull and any other host fails the cast.
                UniversalActivity UActivity = (UniversalActivity) Objects.requireNonNull(getActivity());
                UActivity.autoLoginToBaseLogin();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onFinish, and with it the automatic login, from firing after the
        // fragment is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        // The animator is cancelled only while it is running, and then the field is cleared.
        if(objectAnimator != null && objectAnimator.isRunning()){
            objectAnimator.cancel();
            objectAnimator=null;
        }
    }
}
