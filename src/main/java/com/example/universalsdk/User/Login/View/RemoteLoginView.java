/*
 * Runs a second-step SMS check for a login. onCreate reads phone, user id, account and token from
 * the fragment arguments, and onCreateView then builds the layout from those fields. On confirm,
 * the typed code is posted to the sms_ver endpoint on a background executor. A status of 1 stores
 * the user id as a remote login, loads user info into CommonStatus, marks the session logged in,
 * closes the host activity and starts the sub-account flow. Any other status shows the server's
 * message in a dialog.
 */
package com.example.universalsdk.User.Login.View;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonSendSms;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountOutController;
import com.example.universalsdk.User.Login.Controller.LoginController;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class RemoteLoginView extends Fragment {
    /**
     * Filled from the phone argument; setTextLayout masks it, and the send button and verifySms
     * both send it.
     */
    private String phone;
    private String userId;
    private String account;
    /**
     * The token is not part of the SMS check; it is only stored in CommonStatus and passed to the
     * sub-account flow after a successful check.
     */
    private String token;
    /**
     * Inner EditText of the embedded edit view, kept so the confirm handler can read the code on
     * the background thread.
     */
    private EditText codeEdit;



    public RemoteLoginView() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments all four fields stay null, and setTextLayout then throws on
        // phone.substring, so callers must always supply the bundle.
        if (getArguments() != null) {
            phone = getArguments().getString("phone");
            userId = getArguments().getString("user_id");
            account =getArguments().getString("account");
            token = getArguments().getString("token");
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(),"layout", "fragment_remote_login_view"), container, false);
        // Height and width both take universalFloat truncated to int, so the panel is square.
        inflate.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat).intValue();
        inflate.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat).intValue();
        setTextLayout(inflate);
        setEditLayout(inflate);
        setButtonLayout(inflate);
        return inflate;
    }

    @SuppressLint("SetTextI18n")
    private void setTextLayout(View inflate) {
        // Keeps the first three characters and everything from index 7 on, e.g. 13812345678
        // becomes 138****5678; phone needs at least seven characters or substring throws.
        String phoneNumber = phone.substring(0,3)+"****"+phone.substring(7);
        TextView text = inflate.findViewById(MResource.getIdByName(getContext(),"id", "remoteLogin_text"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP,CommonStatus.getInstance().getTextSize(16));
        // The message joins the remoteLoginText string, the masked number and the verify string.
        text.setText(getResources().getString(MResource.getIdByName(getContext(), "string", "remoteLoginText")) +
                phoneNumber +
                getResources().getString(MResource.getIdByName(getContext(),"string", "verify")));
    }


    private void setEditLayout(View inflate) {
        View codeView =  inflate.findViewById(MResource.getIdByName(getContext(),"id", "remoteLogin_edit"));
        codeEdit = codeView.findViewById(MResource.getIdByName(getContext(),"id", "commonEdit_edit"));
        codeEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeEnterCode")));


        View spareView = codeView.findViewById(MResource.getIdByName(getContext(),"id", "commonEdit_rightLayout"));
        ViewGroup.LayoutParams pm = spareView.getLayoutParams();
        // The right slot is 10% by 25% of universalFloat, e.g. 1000 gives 100 high and 250 wide.
        pm.height = Double.valueOf(CommonStatus.getInstance().universalFloat*0.1).intValue();
        pm.width = Double.valueOf(CommonStatus.getInstance().universalFloat*0.25).intValue();

        //配置发送短信View
        CommonSendSms sendButton = new CommonSendSms();
        sendButton.setType("verification");
        // Phone and user id are handed over as callbacks, so the send button reads the fields when
        // it is pressed rather than now.
        sendButton.setReplyString(
                new ReplyString() {
                    @Override
                    public String getString() {
                        return phone;
                    }
                },
                new ReplyString() {
                    @Override
                    public String getString() {
                        return userId;
                    }
                }
        );
        // remoteLogin_edit is also a fragment, so the send button goes into that child's own
        // fragment manager, replacing whatever sits in its commonEdit_rightLayout container.
        Fragment passFragment = getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "remoteLogin_edit"));
        FragmentManager childFragmentManager = passFragment.getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(MResource.getIdByName(getContext(),"id", "commonEdit_rightLayout"), sendButton);
        // commit is asynchronous, so the button appears once the transaction runs, not on return
        // from this method.
        transaction.commit();

    }



    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void setButtonLayout(View inflate) {
        Button button = inflate.findViewById(MResource.getIdByName(getContext(),"id", "remoteLogin_confirmButton"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP,CommonStatus.getInstance().getTextSize(16));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The HTTP check blocks, so it runs on the shared single-thread executor,
                        // and only the dialog and the activity finish are posted back to the UI
                        // thread.
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                final BaseMapper baseMapper = verifySms(phone,codeEdit.getText().toString(),userId);
                                // Any status other than 1 is treated as failure; only the
                                // return_msg dialog is shown and no state changes.
                                if(baseMapper.getStatus() != 1){
                                    Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            NoticeDialog.getInstance().showDialog(getContext(),baseMapper.getReturn_msg(),null);
                                        }
                                    });
                                }else {
                                    SaveInfoUtils.getInstance().SaveRemoteLogin(userId);
                                    // getUserInfo is called here on the background thread, and the
                                    // object it returns then has its id overwritten with userId.
                                    CommonStatus.getInstance().setUserInfo(new LoginController().getUserInfo(userId, account));
                                    CommonStatus.getInstance().getUserInfo().setId(userId);
                                    CommonStatus.getInstance().setHasLogin(true);

                                    // Finishing the activity is posted to the UI thread, while the
                                    // token, main account and sub-account login below carry on in
                                    // the executor task.
                                    Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Objects.requireNonNull(getActivity()).finish();
                                            getActivity().overridePendingTransition(MResource.getIdByName(getContext(),"anim","fade_in"),MResource.getIdByName(getContext(),"anim", "fade_out"));
                                        }
                                    });
                                    CommonStatus.getInstance().setUserToken(token);
                                    CommonStatus.getInstance().mainAccount = account;
                                    CommonStatus.getInstance().mainUserId = userId;
                                    new SubAccountOutController().startSubAccountLoginLogic(account,userId,token);
                                }
                            }
                        };
                        CommonStatus.getInstance().singleThreadExecutor.execute(r);
                    }
                }
        );
    }





    /**
     * Builds the form from phone, code and user id, posts it to the URL mapped to sms_ver, and
     * turns the JSON reply back into a string so Gson can map it onto BaseMapper.
     */
    private BaseMapper verifySms(final String phone, final String code, final String user_id){
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("sms_ver"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
            put("phone",phone);
            put("code",code );
            put("user_id",user_id);
        }}));


        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(),BaseMapper.class);
    }

}
