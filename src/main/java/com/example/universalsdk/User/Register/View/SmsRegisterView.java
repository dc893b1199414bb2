/*
 * Builds the SMS registration form, where four nested edit fragments supply the phone, code,
 * password and repeated-password fields and a register button hands them to RegisterController.
 * onCreateView inflates the layout and applies side margins. It then binds each EditText field
 * from its nested commonView_edit in the child fragment manager and wires the button last. The
 * EditText fields are shared state read later by the send-SMS supplier and the register click, so
 * they must be bound before those callbacks fire.
 */
package com.example.universalsdk.User.Register.View;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.example.universalsdk.User.Register.Controller.RegisterController;

public class SmsRegisterView extends Fragment{
    /**
     * One controller per fragment instance handles every register attempt made from this form.
     */
    private final RegisterController controller = new RegisterController();
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passEdit;
    private EditText passAgainEdit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // After inflating, left and right margins are set to 7 percent of the universal width,
        // e.g. 1000 gives 70; the cast assumes the container produces LinearLayout params.
        final View mView = inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_sms_register_view"),container,false);
        ((LinearLayout.LayoutParams)mView.getLayoutParams()).setMargins(Double.valueOf(CommonStatus.getInstance().universalWidth*0.07).intValue(),0,Double.valueOf(CommonStatus.getInstance().universalWidth*0.07).intValue(),0);
        setPhoneEditLayout();
        setCodeEditLayout();
        setPassEditLayout();
        setPassAgainEditLayout();
        setRegisterButtonLayout(mView);
        return mView;
    }
    private  void setPhoneEditLayout(){
        // The nested field fragments are looked up by id in the child fragment manager, so the
        // layout must already be inflated; the EditText is kept for reading at register time.
        commonView_edit phoneView = (commonView_edit)getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(),"id","smsRegister_phoneEdit"));
        phoneEdit = phoneView.getEditView();
        phoneEdit.setHint(getResources().getText(MResource.getIdByName(getContext(),"string","placeEnterPhone")));
    }
    private void setPassEditLayout(){
        commonView_edit passView = (commonView_edit)getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(),"id","smsRegister_passEdit"));
        passEdit = passView.getEditView();
            passEdit.setHint(getResources().getText(MResource.getIdByName(getContext(),"string","placeEnterPass")));
    }
    private  void setPassAgainEditLayout(){
        commonView_edit passView = (commonView_edit)getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(),"id","smsRegister_passAgainEdit"));
        passAgainEdit = passView.getEditView();
            passAgainEdit.setHint(getResources().getText(MResource.getIdByName(getContext(),"string","placeEnterPassAgain")));
    }
    private void setCodeEditLayout(){

        commonView_edit codeView = (commonView_edit)getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(),"id","smsRegister_codeEdie"));
        codeEdit = codeView.getEditView();
            codeEdit.setHint(getResources().getText(MResource.getIdByName(getContext(),"string","placeEnterCode")));
            // The send-SMS button is set up for the register purpose; its first supplier reads the
            // phone field's current text each time it is invoked, and the second always returns an
            // empty string.
            codeView.setRightSendSmsButton("register", new ReplyString() {
                @Override
                public String getString() {
                    return phoneEdit.getText().toString();
                }
            }, new ReplyString() {
                @Override
                public String getString() {
                    return "";
                }
            });

    }
    private void setRegisterButtonLayout(final View mView){
        // Register status 3 is the password-only mode, where the SMS register button is hidden and
        // gets no listener.
        if(CommonStatus.getInstance().getInitMapper().getRegister_status() != 3){
            Button registerButton = mView.findViewById(MResource.getIdByName(getContext(),"id","smsRegister_registerButton"));
            registerButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AgreementView agreementView = (AgreementView)getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(),"id","smsRegister_agreement"));
                    // Registration proceeds only after the agreement fragment reports isAgree;
                    // otherwise a notice dialog is shown and nothing is sent.
                    if(!agreementView.isAgree){
                        NoticeDialog.getInstance().showDialog(getActivity(),"请勾选协议",null);
                    }else{
                        // The raw text of all four fields goes to the controller with the shared
                        // user id, the OS release string, the root view and the context, and no
                        // checks are made here.
                        controller.startSmsRegister(phoneEdit.getText().toString(),passEdit.getText().toString(),passAgainEdit.getText().toString(),codeEdit.getText().toString(), CommonStatus.getInstance().shareUserId, Build.VERSION.RELEASE,mView.getRootView(),getContext());
                    }
                }
            });
        }else{
            mView.findViewById(MResource.getIdByName(getContext(),"id","smsRegister_registerButton")).setVisibility(View.GONE);
        }



    }
}
