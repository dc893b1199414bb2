/*
 * Builds the phone-and-code login form. onCreateView finds the phone edit, code edit and agreement
 * fragments in the inflated layout and wires a send-SMS button that reads the phone field. The
 * login button either asks the user to accept the agreement or passes phone and code to
 * LoginController.startSmsLogin. setAgreementLayout runs first so that the click handler can read
 * loginAgreementView.
 */
package com.example.universalsdk.User.Login.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.CommonUI.commonView_edit;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Controller.LoginController;

public class SmsLoginView extends Fragment {

    private EditText phoneEdit;
    private EditText codeEdit;
    private final LoginController controller = new LoginController();
    /**
     * Set in setAgreementLayout; its isAgree flag decides whether a login click goes ahead.
     */
    private LoginAgreementView loginAgreementView;


    public SmsLoginView() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(),"layout", "fragment_sms_login_view"), container, false);
        LinearLayout.LayoutParams   layoutParams = (LinearLayout.LayoutParams) inflate.getLayoutParams();
        // Each side margin is 7% of universalWidth, e.g. a width of 1000 gives 70 left and right;
        // the cast requires the params to be LinearLayout.LayoutParams.
        layoutParams.setMargins((int) (CommonStatus.getInstance().universalWidth*0.07),0,(int) (CommonStatus.getInstance().universalWidth*0.07),0);

        setAgreementLayout();
        setPhoneViewLayout(inflate);
        setCodeViewLayout(inflate);
        setLoginButton(inflate);
        return inflate;
    }



    private void setPhoneViewLayout(View inflate) {

        commonView_edit PhoneView = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "smsLogin_accountEdit"));
        // The edit widget is a commonView_edit fragment; only its inner EditText is kept for
        // reading the phone.
        phoneEdit = PhoneView.getEditView();
        phoneEdit.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterPhone")));
    }

    private void setCodeViewLayout(View inflate) {
        commonView_edit CodeView = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "smsLogin_passEdit"));
        // The send button uses the phone_login type; the phone is read from the field when it is
        // pressed, and the second value is always an empty string.
        CodeView.setRightSendSmsButton("phone_login", new ReplyString() {
            @Override
            public String getString() {
                return  phoneEdit.getText().toString();
            }
        },
        new ReplyString() {
            @Override
            public String getString() {
                return  "";
            }
        }
        );
        codeEdit = CodeView.getEditView();
        CodeView.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterCode")));
    }

    private void setLoginButton(View inflate) {
        Button loginButton = inflate.findViewById(MResource.getIdByName(getContext(),"id", "smsLogin_LoginButton"));
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,CommonStatus.getInstance().getTextSize(16));
        loginButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without agreement, a notice dialog is shown and no login request starts.
                        if(!loginAgreementView.isAgree){
                            NoticeDialog.getInstance().showDialog(getContext(),getResources().getString(MResource.getIdByName(getContext(),"string", "noticeCheckAgreement")),null);
                        }else {
                            // Phone and code are passed as typed, with no local checks, along with
                            // false and the context.
                            controller.startSmsLogin(phoneEdit.getText().toString(),codeEdit.getText().toString(),false,getContext());
                        }
                    }
                }
        );
    }


    private void setAgreementLayout() {
        loginAgreementView = (LoginAgreementView)getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "smsLogin_agreementView"));
    }



}
