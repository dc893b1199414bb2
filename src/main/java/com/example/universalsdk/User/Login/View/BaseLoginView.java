/*
 * Hosts the login screen with two child fragments, a password login (UserLoginView) and an SMS
 * login (SmsLoginView), stacked in one container so that only the active one is visible. The root
 * is sized to CommonStatus universalWidth and universalHeight, and the logo bitmap comes from the
 * init mapper. setLoginFunLayout reads the init mapper's login_status to choose the starting mode
 * and to hide a tab button when only one mode is offered. It also wires the two tab buttons, which
 * swap the visible child and its highlight color. After committing the child transaction, the view
 * asks the host UniversalActivity to show its age-appropriate view.
 */
package com.example.universalsdk.User.Login.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

public class BaseLoginView extends Fragment {

    /**
     * Current mode, set only by setLoginFunLayout and the tab listeners. A login_status other than
     * 1, 2 or 3 leaves it unchanged, which is null on first creation; every later check then takes
     * its SMS branch, and neither tab listener acts.
     */
    private EnumLoginFun loginFun;
    /**
     * The children are created once per fragment instance and kept in fields so the tab listeners
     * hide and show the same instances.
     */
    private UserLoginView userLoginView = null;
    private SmsLoginView smsLoginView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_base_login_view"), container, false);
        // Layout params exist here only because a container was passed to inflate; a null
        // container would leave them null.
        ViewGroup.LayoutParams baseLoginViewLayout = view.getLayoutParams();
        baseLoginViewLayout.width = Double.valueOf(CommonStatus.getInstance().universalWidth).intValue();
        baseLoginViewLayout.height = Double.valueOf(CommonStatus.getInstance().universalHeight).intValue();

        System.out.println("加载了");

        if (userLoginView == null) {
            userLoginView = new UserLoginView();
        }
        if (smsLoginView == null) {
            smsLoginView = new SmsLoginView();
        }

        // Must run before the transaction below, because it sets loginFun, which decides which
        // child starts hidden.
        setLoginFunLayout(view);


        ImageView logoImage = view.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_logo"));
        logoImage.setImageBitmap(CommonStatus.getInstance().getInitMapper().getHttpBitmap());

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Both children go into the same container and stay added; switching modes only hides and
        // shows them, so each keeps its state.
        transaction.add(MResource.getIdByName(getContext(), "id", "baseLogin_Content"), userLoginView);
        transaction.add(MResource.getIdByName(getContext(), "id", "baseLogin_Content"), smsLoginView);

        if (loginFun == EnumLoginFun.PassFun) {
            transaction.hide(smsLoginView);
        } else {
            transaction.hide(userLoginView);
        }

        transaction.commit();

        // The host must be a UniversalActivity; a missing activity fails on the next call.
        UniversalActivity universalActivity = (UniversalActivity) getActivity();
        universalActivity.showAgeAppropriateView();
        return view;
    }

    private enum EnumLoginFun {
        PassFun,
        SmsFun
    }

    private void setLoginFunLayout(View rootView) {

        // Case 1 offers both modes and starts with password; case 2 offers password only; case 3
        // offers SMS only and starts there.
        switch (CommonStatus.getInstance().getInitMapper().getLogin_status()) {
            case 1: {
                loginFun = EnumLoginFun.PassFun;
                break;
            }
            case 2: {
                loginFun = EnumLoginFun.PassFun;
                Button smsLogin = rootView.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchSmsLogin"));
                smsLogin.setVisibility(View.GONE);

                Button passLogin = rootView.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchPassLogin"));
                // With its sibling gone, weight 1 and MATCH_PARENT let the remaining tab fill the
                // row.
                passLogin.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                break;
            }
            case 3: {
                loginFun = EnumLoginFun.SmsFun;
                Button passLogin = rootView.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchPassLogin"));
                passLogin.setVisibility(View.GONE);

                Button smsLogin = rootView.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchSmsLogin"));
                smsLogin.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                break;
            }
        }
        // Looked up again because the buttons found inside the switch cases are scoped to those
        // cases, and every case needs both buttons sized and wired.
        Button smsLogin = rootView.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchSmsLogin"));
        smsLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonStatus.getInstance().getTextSize(17));

        Button passLogin = rootView.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchPassLogin"));
        passLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonStatus.getInstance().getTextSize(17));
        // The active tab is drawn in universalColor and the other in black.
        if (loginFun == EnumLoginFun.PassFun) {
            passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor")));
            smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));
        } else {
            passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));
            smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor")));
        }
        smsLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when switching away from password mode, so repeated taps on the active
                // tab do nothing.
                if (loginFun == EnumLoginFun.PassFun) {
                    loginFun = EnumLoginFun.SmsFun;
                    smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor")));
                    passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.hide(userLoginView);
                    transaction.show(smsLoginView);
                    transaction.commit();
                }
            }
        });

        passLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the SMS tab: acts only when leaving SMS mode.
                if (loginFun == EnumLoginFun.SmsFun) {
                    loginFun = EnumLoginFun.PassFun;
                    passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor")));
                    smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.hide(smsLoginView);
                    transaction.show(userLoginView);
                    transaction.commit();
                }
            }
        });
    }

}
