/*
 * Builds the account-and-password login form, with a saved-account picker, a show/hide password
 * toggle and a quick-login button. The account list in CommonStatus drives the picker, the
 * prefilled fields and quick login. Both login buttons first require the agreement to be accepted.
 * The login button then sends the typed values. Quick login reuses the first saved account, or
 * starts LoginController's rapid login on a first launch or when the list is empty.
 */
package com.example.universalsdk.User.Login.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.CommonUI.commonView_edit;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Adapter.AccountSelectionAdapter;
import com.example.universalsdk.User.Login.Controller.LoginController;
import com.example.universalsdk.User.Login.InterFace.AccountSelectionCallback;

public class UserLoginView extends Fragment {
    private EditText accountEdit;
    private EditText passEdit;
    /**
     * Toggle state for the password field; false means the password is masked.
     */
    private Boolean isShowPass = false;

    private final LoginController controller = new LoginController();

    private LoginAgreementView loginAgreementView;

    public UserLoginView() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(),"layout", "fragment_user_login_view"), container, false);
        LinearLayout.LayoutParams   layoutParams = (LinearLayout.LayoutParams) inflate.getLayoutParams();
        // Side margins are 7% of universalWidth each, the same as the SMS form.
        layoutParams.setMargins((int) (CommonStatus.getInstance().universalWidth*0.07),0,(int) (CommonStatus.getInstance().universalWidth*0.07),0);

        // Runs first so that both login handlers can read isAgree from loginAgreementView.
        setAgreementLayout();
        setAccountViewLayout(inflate);
        setPassViewLayout(inflate);
        setLoginButtonLayout(inflate);
        setRapidLayout(inflate);
        setChooseAccountLayout(inflate);
        // Runs last so that accountEdit and passEdit are already set when the first saved account
        // is written into them.
        setHintInfo();
        return inflate;
    }



    private void setAccountViewLayout(final View inflate) {
        commonView_edit accountView = (commonView_edit)getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "userLogin_accountEdit"));


        // The selector button is built in code and fills the right slot of the account edit
        // fragment.
        Button button = new Button(getContext());
        button.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable", "drap_accounts")));
        button.setText("选择");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonStatus.getInstance().getTextSize(8));
        button.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no saved accounts the click does nothing; otherwise it switches the
                        // selection list between visible and gone.
                        if(CommonStatus.getInstance().getAccountsList().size()>0){
                            if(inflate.findViewById(MResource.getIdByName(getContext(), "id", "userLogin_accountSelectionListView")).getVisibility()==View.VISIBLE){
                                inflate.findViewById(MResource.getIdByName(getContext(), "id", "userLogin_accountSelectionListView")).setVisibility(View.GONE);
                            }else {
                                inflate.findViewById(MResource.getIdByName(getContext(), "id", "userLogin_accountSelectionListView")).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
        );
        accountView.setRightImage(button);
        accountView.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterAccount")));
        accountEdit = accountView.getEditView();
    }





    private void setPassViewLayout(View inflate) {
        commonView_edit passView = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "userLogin_passEdit"));

        final Button isShowPassButton = new Button(getContext());
        isShowPassButton.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "showpass")));
        isShowPassButton.setText("显示");
        isShowPassButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonStatus.getInstance().getTextSize(8));
        isShowPassButton.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));


        passEdit = passView.getEditView();
        passEdit.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterPass")));
        // Starts masked; the toggle below switches between this input type and visible-password
        // input.
        passEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        isShowPassButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click flips isShowPass and swaps the drawable, the label and the
                        // input type together, so all three always match the current state.
                        if(isShowPass){
                            isShowPass = false;
                            isShowPassButton.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "showpass")));
                            isShowPassButton.setText("显示");
                            passEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }else {
                            isShowPass = true;
                            isShowPassButton.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "hidepass")));
                            isShowPassButton.setText("隐藏");
                            passEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                    }
                }
        );
        passView.setRightImage(isShowPassButton);
    }

    private void setLoginButtonLayout(View inflate) {
        Button loginButton = inflate.findViewById(MResource.getIdByName(getContext(),"id", "userLogin_loginButton"));
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,CommonStatus.getInstance().getTextSize(16));
        loginButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!loginAgreementView.isAgree){
                            NoticeDialog.getInstance().showDialog(getContext(),getResources().getString(MResource.getIdByName(getContext(),"string", "noticeCheckAgreement")),null);
                        }else {
                            // Sends the typed account and password with false and the context.
                            controller.startUserLogin(accountEdit.getText().toString(),passEdit.getText().toString(),false,getContext());
                        }
                    }
                }
        );
    }




    private void setRapidLayout(final View inflate) {
        Button rapidButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "userLogin_rapidButton"));
        rapidButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,CommonStatus.getInstance().getTextSize(16));
        rapidButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!loginAgreementView.isAgree){
                            NoticeDialog.getInstance().showDialog(getContext(),getResources().getString(MResource.getIdByName(getContext(),"string", "noticeCheckAgreement")),null);
                        }else {
                            // The first saved account is reused only when the list is non-empty
                            // and this is not the first app launch; otherwise rapid login gets the
                            // rapidView_layout view from this layout.
                            if(CommonStatus.getInstance().getAccountsList().size()>0 && !CommonStatus.getInstance().isFirstApp ){
                                try {
                                    controller.startUserLogin(CommonStatus.getInstance().getAccountsList().get(0).getUsername(),CommonStatus.getInstance().getAccountsList().get(0).getPassword(),false,getContext());
                                }catch (Exception e){}
                            }else{
                                controller.startRapidLogin(getContext(),inflate.findViewById(MResource.getIdByName(getContext(),"id", "rapidView_layout")));
                            }
                        }

                    }
                }
        );
    }



    private void setChooseAccountLayout(View inflate) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The list sits under the account field, with side margins of 4% of universalFloat and a
        // top margin of 11.5% of universalHeight, e.g. a height of 1000 gives 115.
        lp.setMargins(Double.valueOf(CommonStatus.getInstance().universalFloat*0.04).intValue(),Double.valueOf(CommonStatus.getInstance().universalHeight*0.115).intValue(),Double.valueOf(CommonStatus.getInstance().universalFloat*0.04).intValue(),0);
        final ListView listView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "userLogin_accountSelectionListView"));
        // Hidden at start; the selector button shows it.
        listView.setVisibility(View.GONE);
        listView.setLayoutParams(lp);

        // Picking an entry hides the list and fills both fields with that account's username and
        // password; logging in still waits for the login button.
        AccountSelectionAdapter adapter = new AccountSelectionAdapter(getContext(), new AccountSelectionCallback() {
            @Override
            public void selectAccount(final String account, final String pass) {
                listView.setVisibility(View.GONE);
                accountEdit.setText(account);
                passEdit.setText(pass);
            }
        });
        listView.setAdapter(adapter);
    }


    private void setHintInfo() {
        // Prefills from the first saved account only when this is not a first launch and at least
        // one account exists.
        if(!CommonStatus.getInstance().isFirstApp && CommonStatus.getInstance().getAccountsList().size()>0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    accountEdit.setText(CommonStatus.getInstance().getAccountsList().get(0).getUsername());
                    passEdit.setText(CommonStatus.getInstance().getAccountsList().get(0).getPassword());
                }
            });
        }
    }


    private void setAgreementLayout() {
        loginAgreementView = (LoginAgreementView)getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "userLogin_agreementView"));
    }

}
