/*
 * Builds the registration agreement row: a check image, a sentence with two tappable links, and a
 * back-to-login button. onCreateView sets isAgree from the init config and then wires the text,
 * button and checkbox. Tapping the image flips isAgree and redraws it. Each link asks the hosting
 * UniversalActivity to open an agreement view with a type number and title. The activity also
 * handles the return to login.
 */
package com.example.universalsdk.User.Register.View;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

import java.util.Objects;

public class AgreementView extends Fragment
{
    /**
     * Public, so the current tick state can be read from outside; setCheckLayout draws the image
     * from it.
     */
    public Boolean isAgree = false;
    public AgreementView()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View inflate = inflater.inflate(MResource.getIdByName(this.getContext(),"layout","fragment_agreement_view"), container, false);

        // Only the exact string "1" pre-ticks the box. The field is never reset to false here, so
        // a re-created view keeps the previous state when the status is null or anything else.
        String isNeedPact = CommonStatus.getInstance().getInitMapper().getRegister_pact_status();
        if (isNeedPact != null && isNeedPact.equals("1"))
        {
            isAgree = true;
        }

        setTextStyle(inflate);
        setBackLoginButtonStyle(inflate);
        setCheckButton(inflate);
        return inflate;
    }


    /**
     * Picks the "check" or "unchecked" drawable from isAgree, so it must run after every change to
     * keep the image in step.
     */
    private void setCheckLayout(ImageView imageView)
    {
        if (!isAgree)
        {
            imageView.setBackground(getResources().getDrawable(MResource.getIdByName(AgreementView.this.getContext(), "drawable", "unchecked")));
        }
        else
        {
            imageView.setBackground(getResources().getDrawable(MResource.getIdByName(AgreementView.this.getContext(), "drawable", "check")));
        }
    }

    private void setCheckButton(View inflate)
    {
        final ImageView imageView = inflate.findViewById(MResource.getIdByName(this.getContext(), "id", "agreement_check"));
        // The box is square, 3.5% of the universal width on each side; with a width of 1000 it is
        // 35×35.
        imageView.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalWidth * 0.035).intValue();
        imageView.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalWidth * 0.035).intValue();
        setCheckLayout(imageView);
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isAgree)
                {
                    isAgree = false;
                }
                else
                {
                    isAgree = true;
                }
                setCheckLayout(imageView);
            }
        });
    }

    private void setTextStyle(View inflate)
    {
        TextView top = inflate.findViewById(MResource.getIdByName(this.getContext(), "id", "agreement_agree"));
        top.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));
        SpannableString spannableString = new SpannableString(getResources().getText(MResource.getIdByName(this.getContext(), "string", "agreeAgreement")));
        ClickableSpan clickableSpan = new ClickableSpan()
        {
            // Opens agreement type 2, the first link's target, through the host activity.
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(@NonNull View widget)
            {
                ((UniversalActivity) Objects.requireNonNull(getActivity())).toAgreementView(2, "用户协议");
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                // Because super is not called, the default link colour and underline are never
                // applied; colour comes only from the ForegroundColorSpan.
                ds.setUnderlineText(false);//去掉下划线
            }
        };
        ClickableSpan secondClickableSpan = new ClickableSpan()
        {
            // Opens agreement type 1 for the second link.
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(@NonNull View widget)
            {
                ((UniversalActivity) Objects.requireNonNull(getActivity())).toAgreementView(1, "隐私协议");
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setUnderlineText(false);//去掉下划线
            }
        };
        // The links cover characters 2–7 and 9–14, end exclusive, so the agreeAgreement string
        // must be at least 15 characters or setSpan throws. Changing the text means moving these
        // offsets.
        spannableString.setSpan(clickableSpan, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(secondClickableSpan, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colours exactly the same ranges as the click spans, so link text shows in
        // universalColor.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(MResource.getIdByName(this.getContext(), "color", "universalColor"))), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(MResource.getIdByName(this.getContext(), "color", "universalColor"))), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        top.setText(spannableString);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        top.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setBackLoginButtonStyle(View inflate)
    {
        Button backLogin = inflate.findViewById(MResource.getIdByName(this.getContext(), "id", "agreement_backLoginButton"));
        backLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));
        // Leaves registration for the login view through the host activity, which must be a
        // UniversalActivity.
        inflate.findViewById(MResource.getIdByName(this.getContext(), "id", "agreement_backLoginButton")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((UniversalActivity) getActivity()).registerViewToLoginView();
            }
        });
    }
}
