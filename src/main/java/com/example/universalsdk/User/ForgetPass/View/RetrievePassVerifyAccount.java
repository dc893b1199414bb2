/*
 * First recovery step: takes an account or phone entry, asks the server for the matching user and
 * hands the user id and phone to the parent BaseForgetPassView so it can show the new-password
 * step. onCreateView sets up the input widget and the button. The click handler checks for empty
 * input, runs the lookup on CommonStatus's single-thread executor and returns to the UI thread for
 * the result.
 */
package com.example.universalsdk.User.ForgetPass.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.commonView_edit;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.ForgetPass.Controller.ForgetPassController;

public class RetrievePassVerifyAccount extends Fragment {
    /**
     * Filled by setLayout from the child input widget and read by the click handler.
     */
    private EditText accountEdit = null;
    private ForgetPassController controller = new ForgetPassController();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_retrieve_pass_verify_account"), container, false);
        // setLayout finds the input widget through the child fragment manager and setButtonLayout
        // needs the inflated view, so both run after inflation.
        setLayout();
        setButtonLayout(view);
        return view;
    }

    public void setLayout() {
        commonView_edit accountView = (commonView_edit) getChildFragmentManager().
                findFragmentById(MResource.getIdByName(getContext(), "id", "retrievePassVerifyAccount_accountEdit"));
        accountView.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeEnterAccountOrPhone")));
        accountView.setLeftImage(MResource.getIdByName(getContext(), "drawable", "phone"));
        accountEdit = accountView.getEditView();
    }

    public void setButtonLayout(View view) {
        Button button = view.findViewById(MResource.getIdByName(getContext(), "id", "retrievePassVerifyAccount_Button"));
        // The button text size comes from CommonStatus.getTextSize with a base of 16, in dip
        // units.
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        button.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // An empty entry shows the input hint as a toast and sends no request.
                if(accountEdit.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), getResources()
                            .getString(MResource.getIdByName(getContext(), "string", "placeEnterAccountOrPhone")),
                            2).show();
                    return;
                }
                // Captured on the UI thread so the background task has an activity to post its
                // result through.
                final Activity activity = getActivity();
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The account text is read once here and reused for both the request and
                        // the length check below.
                        final String account = accountEdit.getText().toString();

                        //请求验证账户可用性
                        final UserInfoMapper userInfo = controller.getUserInfo(account);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //页面已离开则不再处理结果
                                if (!isAdded()) {
                                    return;
                                }
                                Toast toast;
                                // Status 1 means the account exists, and its id and phone move the
                                // parent to step two.
                                if(userInfo.getStatus() == 1) {
                                    //获取参数回调
                                    ((BaseForgetPassView)getParentFragment()).verifyAccountCallback(userInfo.getId(), userInfo.getPhone());
                                }
                                else {
                                    // When the lookup fails, an entry exactly 11 characters long
                                    // still moves to step two with an empty id and phone. Any
                                    // other length shows the server's return_msg and stays on this
                                    // step.
                                    if(account.length() == 11) {
                                        ((BaseForgetPassView)getParentFragment()).verifyAccountCallback("", "");
                                    }
                                    else {
                                        toast = Toast.makeText(getContext(), userInfo.getReturn_msg(), 2);
                                        toast.show();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

}
