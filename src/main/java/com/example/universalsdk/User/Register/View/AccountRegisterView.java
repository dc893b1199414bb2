/*
 * Fragment for account-name registration. onCreateView inflates the layout, applies side margins,
 * and takes the three text fields from child commonView_edit fragments found by id. The register
 * button's listener checks the AgreementView child's isAgree flag and that both password fields
 * match. It then hands the values to RegisterController.startUserRegister, which does the
 * remaining validation, the request and the follow-up login off the UI thread.
 */
package com.example.universalsdk.User.Register.View;

import android.os.Build;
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
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Register.Controller.RegisterController;

public class AccountRegisterView extends Fragment
{
    /**
     * Stateless, so each click starts an independent registration.
     */
    private RegisterController controller = new RegisterController();
    /**
     * Set by the setXEditLayout helpers inside onCreateView before the click listener is attached,
     * so they are always filled when a click reads them.
     */
    private EditText accountEdit;
    private EditText passEdit;
    private EditText passAgainEdit;

    /**
     * The public no-argument constructor lets the framework recreate the fragment.
     */
    public AccountRegisterView()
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
        View inflate = inflater.inflate(MResource.getIdByName(this.getContext(),"layout","fragment_account_register_view"), container, false);
        // The root's params come from the container passed to inflate; the cast only succeeds when
        // they are LinearLayout.LayoutParams.
        LinearLayout.LayoutParams registerParamsLP = (LinearLayout.LayoutParams) inflate.getLayoutParams();
        // Left and right margins are each 7% of universalWidth, truncated by the int cast: a width
        // of 1080 gives 75 on each side (from 75.6).
        registerParamsLP.setMargins((int) (CommonStatus.getInstance().universalWidth * 0.07), 0, (int) (CommonStatus.getInstance().universalWidth * 0.07), 0);
        //设置账号输入框
        setAccountEditLayout(inflate);
        //设置密码输入框
        setPassEditLayout(inflate);
        //设置再次输入密码的输入框
        setPassAgainEditLayout(inflate);
        //设置注册按钮
        setRegisterButtonLayout(inflate);
        return inflate;
    }

    private void setAccountEditLayout(View inflate)
    {
        // The edit boxes are child fragments, so the lookup goes through getChildFragmentManager
        // and relies on the layout having been inflated first.
        commonView_edit accountView = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(this.getContext(),"id","accountRegister_accountEdit"));
        accountEdit = accountView.getEditView();
        accountEdit.setHint(getResources().getText(MResource.getIdByName(this.getContext(),"string","placeEnterAccount")));
    }
    private void setPassEditLayout(View inflate)
    {
        commonView_edit passView = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(this.getContext(),"id","accountRegister_passEdit"));
        passEdit = passView.getEditView();
        passEdit.setHint(getResources().getText(MResource.getIdByName(this.getContext(),"string","placeEnterPass")));
    }
    private void setPassAgainEditLayout(View inflate)
    {
        commonView_edit passAgainView = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(this.getContext(),"id","accountRegister_passAgainEdit"));
        passAgainEdit = passAgainView.getEditView();
        passAgainEdit.setHint(getResources().getText(MResource.getIdByName(this.getContext(),"string","placeEnterPassAgain")));
    }

    private void setRegisterButtonLayout(final View inflate)
    {
        Button registerButton = inflate.findViewById(MResource.getIdByName(this.getContext(),"id","accountRegister_registerButton"));
        registerButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Looked up on every click so the current tick state is read; if it is unticked, a
                // fixed prompt is shown and nothing is sent.
                AgreementView agree = (AgreementView) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(),"id","accountRegister_agreement"));
                if (!agree.isAgree)
                {
                    NoticeDialog.getInstance().showDialog(getActivity(),"请勾选协议",null);
                    return;
                }
                // startUserRegister has no repeat-password parameter, so the match check has to
                // happen here, before the call.
                if (!passEdit.getText().toString().equals(passAgainEdit.getText().toString()))
                {
                    NoticeDialog.getInstance().showDialog(getActivity(),getContext().getResources().getString(MResource.getIdByName(getContext(),"string","notice_secondDifferentPass")),null);
                    return;
                }
                // getRootView passes the top of the whole view hierarchy, so the bitmap saved
                // after a successful registration covers the whole window rather than only this
                // fragment; the OS version sent is Build.VERSION.RELEASE.
                controller.startUserRegister(accountEdit.getText().toString(), passEdit.getText().toString(), CommonStatus.getInstance().shareUserId, String.valueOf(Build.VERSION.RELEASE), inflate.getRootView(), getContext());
            }
        });
    }
}
