/*
 * Shows a send-code button that, when clicked, checks the phone number from the getPhone supplier
 * and disables the button. It then posts the request on the shared single-thread executor and
 * handles the reply back on the UI thread. On failure it re-enables the button and shows the
 * server message; on success it starts a 60-second countdown that relabels the button each second
 * and re-enables it at the end. setReplyString and setType must be called before the first click,
 * and the timer field is shared between the countdown and onDestroy.
 */
package com.example.universalsdk.CommonUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class CommonSendSms extends Fragment {
    /**
     * Suppliers read at click time, so the phone and user id currently entered are used rather
     * than values captured at setup; if setReplyString was never called, the click throws on the
     * null reference.
     */
    private ReplyString getPhone;
    private ReplyString getUserId;
    /**
     * Sent unchanged as the "type" post field in sendSms, read from this field when the request is
     * built.
     */
    private String type;
    /**
     * Exists only after a successful send; kept in a field so onDestroy can cancel a countdown
     * still running.
     */
    private CountDownTimer timer;

    /**
     * 销毁时一定移除定时器，并将其置为空
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no send has succeeded yet, so the cancel is skipped.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    public void setReplyString(ReplyString getPhone, ReplyString getUserId){
        this.getPhone = getPhone;
        this.getUserId = getUserId;
    }

    public void setType(String type){
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "common_send_sms"), container, false);
        final Button sendButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "sendSms"));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(13));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked, so any 11-character string passes, including
                // non-digits; anything else shows the notice and sends nothing.
                if(getPhone.getString().length() != 11){
                    NoticeDialog.getInstance().showDialog(getContext(), getContext().getResources().getString(MResource.getIdByName(getContext(), "string", "notice_rightPhone")),null);
                }else {
                    //请求返回前不可重复发送
                    sendButton.setEnabled(false);
                    // The activity is captured on the UI thread before the background hop, because
                    // the result must be posted back through it.
                    final Activity activity = getActivity();
                    // The blocking network call runs off the UI thread; this executor runs tasks
                    // one at a time, so the request waits behind any earlier task queued on it.
                    CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            final BaseMapper baseMapper = sendSms(getPhone.getString(),getUserId.getString());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //页面已离开则不再处理结果，也不再启动定时器
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // Any status other than 1 counts as failure: the button is
                                    // re-enabled for a retry and the server's return_msg is shown.
                                    if(baseMapper.getStatus() != 1){
                                        sendButton.setEnabled(true);
                                        NoticeDialog.getInstance().showDialog(getContext(), baseMapper.getReturn_msg(),null);
                                    }else {
                                        NoticeDialog.getInstance().showDialog(getContext(), getContext().getResources().getString(MResource.getIdByName(getContext(), "string", "notice_successSms")),null);
                                        // Total of 60000 ms with 1000 ms ticks; the button stays
                                        // disabled for the whole run and onFinish restores it.
                                        timer = new CountDownTimer(60000, 1000) {
                                            @SuppressLint("SetTextI18n")
                                            @Override
                                            public void onTick(final long millisUntilFinished) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Integer division truncates, e.g. 59500 ms left
                                                        // gives 59 and the label "59秒".
                                                        sendButton.setText(millisUntilFinished/1000 + "秒");
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFinish() {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // When the countdown ends, the red color, the
                                                        // original send label and the enabled state are all
                                                        // restored together.
                                                        sendButton.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "red")));
                                                        sendButton.setText(getContext().getResources().getString(MResource.getIdByName(getContext(), "string", "sendSms")));
                                                        sendButton.setEnabled(true);
                                                    }
                                                });
                                            }
                                        };
                                        // Gray marks the countdown state; the button is disabled
                                        // again here even though the click already disabled it.
                                        sendButton.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "gray")));
                                        sendButton.setEnabled(false);
                                        timer.start();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        return inflate;
    }

    /**
     * 发送验证码
     */
    private BaseMapper sendSms(final String phone, final String user_id){
        //返回实体
        Gson gson = new Gson();
        //得到URL
        String url = SendHttp.getInstance().getUrlMap().get("send_sms");
        //post所需参数
        HashMap<String, String> map = new HashMap<String, String>(){{
            // The three fields are encoded by BuildParameters and posted to the "send_sms" URL;
            // the JSON reply becomes a BaseMapper whose status and return_msg the click handler
            // reads.
            put("type", type);
            put("phone", phone);
            put("user_id", user_id);
        }};
        //生成加密参数
        String postMap = BuildParameters.getInstance().startBuild(map);
        //post请求
        JSONObject jsonObject = SendHttp.getInstance().startPost(url, postMap);
        //转换成实体对象
        return gson.fromJson(jsonObject.toString(), BaseMapper.class);
    }
}
