/*
 * Fragment with two buttons under the login form, register and forgot password, each asking the
 * host UniversalActivity to switch to the matching screen. Their base text sizes, 12 and 13, are
 * scaled through CommonStatus.getTextSize.
 */
package com.example.universalsdk.User.Login.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

public class ForgetPassAndRegister_view extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_forget_pass_and_register_view"), container, false);

        Button registerButton = view.findViewById(MResource.getIdByName(getContext(), "id", "registerButton"));
        registerButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonStatus.getInstance().getTextSize(12));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Java assert runs only when assertions are enabled; otherwise a null activity
                // fails on the next call.
                UniversalActivity UActivity = (UniversalActivity) getActivity();
                assert UActivity != null;
                UActivity.loginViewToRegisterView();
            }
        });

        Button forgetButton = view.findViewById(MResource.getIdByName(getContext(), "id", "forgetPassButton"));
        forgetButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonStatus.getInstance().getTextSize(13));
        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any shared tips view is hidden before leaving for the forgot-password screen;
                // this step is skipped when none exists.
                if (CommonStatus.getInstance().tips != null) {
                    CommonStatus.getInstance().tips.hide();
                }
                UniversalActivity UActivity = (UniversalActivity) getActivity();
                assert UActivity != null;
                // The same cast and assert rule as the register button applies here.
                UActivity.loginViewToForgetPassView();
            }
        });
        return view;
    }
}
