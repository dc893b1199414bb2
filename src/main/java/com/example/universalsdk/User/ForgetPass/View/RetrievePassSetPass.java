/*
 * Second recovery step: collects the SMS code and the new password twice, then submits them for
 * the user id and phone passed in from step one. onCreate reads those two values from the
 * arguments, and onCreateView wires the three input widgets and the two buttons. The confirm
 * button validates the input locally before sending the request on CommonStatus's single-thread
 * executor. The reply is handled back on the UI thread, where success hands control to the parent
 * BaseForgetPassView and failure shows the server message.
 */
package com.example.universalsdk.User.ForgetPass.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.CommonUI.commonView_edit;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.ForgetPass.Controller.ForgetPassController;
import com.example.universalsdk.Utils.VerifyStringUtils;

import java.util.Objects;

public class RetrievePassSetPass extends Fragment {
    /**
     * Set from the arguments in onCreate; these can be empty strings when step one moved on
     * without a matching account.
     */
    private String userId;
    private String phone;
    /**
     * The three EditTexts come from child input widgets in setEditLayout and are read by the
     * confirm handler.
     */
    private EditText codeEdit;
    private EditText passEdit;
    private EditText passAgainEdit;

    private ForgetPassController controller = new ForgetPassController();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, userId and phone stay null and are still passed as they are to the
        // SMS button and the reset request.
        if(getArguments() != null) {
            userId = getArguments().getString("userId");
            phone = getArguments().getString("phone");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_retrieve_pass_set_pass"), container, false);
        // Both setup methods run after inflation, since setButtonLayout finds buttons in the
        // inflated view; setEditLayout looks up its input widgets through the child fragment
        // manager.
        setEditLayout();
        setButtonLayout(view);
        return view;
    }

    private void setEditLayout() {
        //输入验证码
        commonView_edit codeView = (commonView_edit) getChildFragmentManager().
                findFragmentById(MResource.getIdByName(getContext(), "id", "retrievePassSetPass_codeEdit"));
        codeView.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterCode")));
        codeView.setLeftImage(MResource.getIdByName(getContext(), "drawable", "lock"));
        codeEdit = codeView.getEditView();
        // The SMS button gets suppliers instead of values, so phone and userId are read from the
        // fields whenever the widget asks for them.
        codeView.setRightSendSmsButton("findpwd", new ReplyString() {
            @Override
            public String getString() {
                return phone;
            }
        }, new ReplyString() {
            @Override
            public String getString() {
                return userId;
            }
        });

        //输入新密码
        commonView_edit passView = (commonView_edit) getChildFragmentManager().
                findFragmentById(MResource.getIdByName(getContext(), "id", "retrievePassSetPass_passEdit"));
        passView.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterNewPass")));
        passView.setLeftImage(MResource.getIdByName(getContext(), "drawable", "lock"));
        passEdit = passView.getEditView();


        //二次输入新密码
        commonView_edit passAgainView = (commonView_edit) getChildFragmentManager().
                findFragmentById(MResource.getIdByName(getContext(), "id", "retrievePassSetPass_passAgainEdit"));
        passAgainView.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterPassAgain")));
        passAgainView.setLeftImage(MResource.getIdByName(getContext(), "drawable", "lock"));
        passAgainEdit = passAgainView.getEditView();
    }

    private void setButtonLayout(View view) {
        //上一步
        view.findViewById(MResource.getIdByName(getContext(), "id", "retrievePassSetPass_lastButton")).
                setOnClickListener(new View.OnClickListener() {
                    // Going back is handed to the parent, which removes this fragment and drops
                    // its reference to it.
                    @Override
                    public void onClick(View v) {
                        ((BaseForgetPassView)getParentFragment()).setPassLastStepCallback();
                    }
                });

        //确定
        view.findViewById(MResource.getIdByName(getContext(), "id", "retrievePassSetPass_confirmButton")).
                setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onClick(View v) {
                        // The checks run in order and stop at the first failure: empty code, then
                        // the password rule, then whether the two entries match.
                        if(codeEdit.getText().toString().isEmpty()) {
                            Toast.makeText(getContext(), getResources()
                                            .getString(MResource.getIdByName(getContext(), "string", "placeEnterCode")),
                                    2).show();
                            return;
                        }
                        // VerifyStringUtils.verifyPass returns null for an acceptable password and
                        // an error message otherwise; the message is shown both as a toast and in
                        // a NoticeDialog.
                        String errorStr = VerifyStringUtils.verifyPass(passEdit.getText().toString());
                        if(errorStr != null) {
                            Toast.makeText(getContext(), errorStr, 2).show();
                            NoticeDialog.getInstance().showDialog(getContext(), errorStr, null);
                            return;
                        }
                        if(!passEdit.getText().toString().equals(passAgainEdit.getText().toString())) {
                            Toast.makeText(getContext(), Objects.requireNonNull(getContext()).getResources()
                                            .getString(MResource.getIdByName(getContext(), "string", "notice_secondDifferentPass")),
                                    2).show();
                            return;
                        }

                        // The activity is captured on the UI thread so the background task can
                        // post its result back through it.
                        final Activity activity = getActivity();
                        // The request blocks, so it runs on the shared single-thread executor; the
                        // password sent is the second entry, already checked equal to the first.
                        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @SuppressLint("ShowToast")
                            @Override
                            public void run() {
                                //发送重置密码请求
                                final BaseMapper baseMapper = controller.sendForgetPass(userId, phone, codeEdit.getText().toString(), passAgainEdit.getText().toString());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //页面已离开则不再处理结果
                                        if (!isAdded()) {
                                            return;
                                        }
                                        Toast toast;
                                        // Status 1 means the reset succeeded: a fixed success
                                        // toast is shown and the parent returns to the login view.
                                        // Any other status shows the server's return_msg and
                                        // leaves the form in place.
                                        if(baseMapper.getStatus() == 1) {
                                            toast = Toast.makeText(getContext(), "修改成功", 2);
                                            toast.show();
                                            //成功回调
                                            ((BaseForgetPassView)getParentFragment()).successCallback();
                                        }
                                        else {
                                            toast = Toast.makeText(getContext(), baseMapper.getReturn_msg(), 2);
                                            toast.show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
    }
}
