/*
 * Fragment showing the agreement checkbox and a sentence whose two linked ranges open the user
 * agreement and the privacy agreement through the host UniversalActivity. isAgree starts from the
 * init mapper's login_pact_status, and each tap on the checkbox flips it and redraws the icon.
 * Other code can read the public field. onCreateView resolves isAgree before building the
 * checkbox, whose first icon depends on it.
 */
package com.example.universalsdk.User.Login.View;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

import java.util.Objects;

public class LoginAgreementView extends Fragment {

    /**
     * Only the status "1" can set this true in onCreateView, and nothing there resets it to false,
     * so a user's toggle survives a view recreation on the same instance.
     */
    public Boolean isAgree = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "universal_login_agreement_view_fragment"), container, false);

        String loginCheckStatus = CommonStatus.getInstance().getInitMapper().getLogin_pact_status();
        // Null-checked before equals; null or any value other than "1" leaves the current value.
        if (loginCheckStatus != null) {
            if (loginCheckStatus.equals("1")) {
                isAgree = true;
            }
        }
        setTextStyle(view);
        setCheckButton(view);
        return view;
    }

    private void setCheckLayout(ImageView imageView){
        // The icon is set as the background: the unchecked drawable when false, the check drawable
        // when true.
        if (!isAgree) {
            imageView.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "unchecked")));
        } else {
            imageView.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "check")));
        }
    }

    private void setCheckButton(View view) {
        ImageView agreement_check = view.findViewById(MResource.getIdByName(getContext(), "id", "agreement_check"));
        // The checkbox is a square 3.5% of universalWidth per side, for example 35 px for a width
        // of 1000.
        agreement_check.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalWidth * 0.035).intValue();
        agreement_check.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalWidth * 0.035).intValue();
        setCheckLayout(agreement_check);
        agreement_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip first, then redraw, so the icon matches the new value.
                if (isAgree) {
                    isAgree = false;
                } else {
                    isAgree = true;
                }
                setCheckLayout(agreement_check);
            }
        });
    }

    private void setTextStyle(View view) {
        /**
         * 获取控件
         */
        TextView agreement_agree = view.findViewById(MResource.getIdByName(getContext(), "id", "agreement_agree"));
        agreement_agree.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonStatus.getInstance().getTextSize(11));
        /*
         * 给控件设置样式
         */
        SpannableString spannableString = new SpannableString(getResources().getText(MResource.getIdByName(getContext(), "string", "agreeAgreement")));
        // Characters 2 through 7 (end index 8 is exclusive) open agreement type 2.
        spannableString.setSpan(new ClickableSpan() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(@NonNull View widget) {
                UniversalActivity UActivity = (UniversalActivity) Objects.requireNonNull(getActivity());
                UActivity.toAgreementView(2, "用户协议");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //实现下划线的关闭
                ds.setUnderlineText(false);
            }
        }, 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Characters 9 through 14 open agreement type 1.
        spannableString.setSpan(new ClickableSpan() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(@NonNull View widget) {
                UniversalActivity UActivity = (UniversalActivity) Objects.requireNonNull(getActivity());
                UActivity.toAgreementView(1, "隐私协议");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super also skips the default link color, which is why
                // both ranges get a ForegroundColorSpan below.
                ds.setUnderlineText(false);
            }
        }, 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置颜色
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor"))), 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor"))), 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement_agree.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        agreement_agree.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
