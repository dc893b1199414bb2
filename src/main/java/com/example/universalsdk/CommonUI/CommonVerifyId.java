/*
 * Builds a real-name verification form from two child edit fragments, one for the name and one for
 * the ID card number. Clicking the button checks the ID number locally, then, on the shared
 * single-thread executor, posts the name and ID to the "idcard_change" endpoint. On failure the
 * server message is shown; on success the stored user info is refetched with its previous id kept,
 * and the optional callback gets the entered name and ID on the UI thread. setDialog must be
 * called before the view is created, because dialog sizing is applied during onCreateView.
 */
package com.example.universalsdk.CommonUI;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Controller.LoginController;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.VerifyStringUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class CommonVerifyId extends Fragment {
    /**
     * Root view from onCreateView; setDialogSize and setButtonLayout look up children through it,
     * so they only work after inflation.
     */
    private View inflate;
    /**
     * Boxed Boolean read during onCreateView; passing null to setDialog would throw when it is
     * unboxed in setTitleLayout.
     */
    private Boolean isDialog = false;
    private CommonCallback successCallback = null;
    private EditText nameEdit;
    private EditText idEdit;
    private String user_id;

    public void setDialog(Boolean dialog){
        isDialog = dialog;
    }

    public CommonVerifyId(){
        if(getArguments() != null){
            user_id = getArguments().getString("user_id");
        }
    }

    /**
     * 设置成功回调
     * @param successCallback 回调
     */
    public void setSuccessCallback(CommonCallback successCallback){
        this.successCallback = successCallback;
    }

    /**
     * dialog 长宽定义
     */
    public void setDialogSize(){
        // Sizes come from the shared universal width and height, truncated toward zero, e.g. 812.7
        // becomes 812 px.
        View viewById = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_layout"));
        viewById.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "dialog_shape")));
        viewById.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalHeight).intValue();
        viewById.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalWidth).intValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "common_verify_id"), container, false);
        //文本根据密度及比例来配置大小
        //设置title
        setTitleLayout(inflate);
        //设置输入框
        setEditLayout(inflate);
        //绑定按钮
        setButtonLayout();
        //设置提示
        setInfoLayout(inflate);
        return inflate;
    }

    /**
     * title
     * @param inflate view
     */
    private void setTitleLayout(View inflate){
        // Dialog sizing happens here, inside onCreateView, so a later setDialog(true) has no
        // effect on an already built view.
        if(isDialog){
            setDialogSize();
        }
        TextView textView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_title"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(19));
    }

    /**
     * 设置输入框
     * @param inflate view
     */
    private void setEditLayout(View inflate){
        // The casts assume these ids hold commonView_edit fragments from the layout, and
        // getEditView needs their views already inflated, since it searches their root view.
        commonView_edit editFragment = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "commonVerifyId_realNameEdit"));
        nameEdit = editFragment.getEditView();
        nameEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeRealName")));
        commonView_edit editFragment2 = (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "commonVerifyId_idCardEdit"));
        idEdit = editFragment2.getEditView();
        idEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeIdCard")));

    }

    /**
     * 设置按钮样式与点击事件
     */
    private void setButtonLayout(){
        final Button button = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_button"));
        //Set font size
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String err;
                // Only the ID number is checked locally: verifyIdCard returns an error message, or
                // null when valid. The name may be empty and is still sent.
                if((err = VerifyStringUtils.verifyIdCard(idEdit.getText().toString())) != null){
                    NoticeDialog.getInstance().showDialog(getContext(), err, null);
                }else {
                    // Captured on the UI thread so the background task can post its result back
                    // through this activity.
                    final Activity activity = getActivity();
                    CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            // Runs on the executor thread; runThis makes the blocking request and
                            // then hops back to the UI thread itself.
                            runThis(activity);
                        }
                    });
                }
            }
        });
    }

    /**
     * 提示
     * @param inflate View
     */
    private void setInfoLayout(View inflate){
        TextView info = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_textInfo"));
        info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(9));
    }

    /**
     * 发送验证信息
     * @param name 真实姓名
     * @param id 身份证号
     * @return 结果对象
     */
    private BaseMapper sendVerifyId(final String name, final String id){
        //返回实体
        Gson gson = new Gson();
        //得到URL
        String url = SendHttp.getInstance().getUrlMap().get("idcard_change");
        //post所需参数
        HashMap<String, String> map = new HashMap<String, String>(){{
            // The user id comes from CommonStatus.mainUserId, not from this fragment's user_id
            // field.
            put("user_id", CommonStatus.getInstance().mainUserId);
            put("idcard", id);
            put("real_name", name);
        }};
        //生成加密参数
        String postMap = BuildParameters.getInstance().startBuild(map);
        //post请求
        JSONObject jsonObject = SendHttp.getInstance().startPost(url, postMap);
        //转换成实体对象
        return gson.fromJson(jsonObject.toString(), BaseMapper.class);
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void runThis(final Activity activity){
        final BaseMapper baseMapper = sendVerifyId(nameEdit.getText().toString(), idEdit.getText().toString());
        // Status 1 means success; anything else shows the server's message.
        if(baseMapper.getStatus() != 1){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached while the request ran; the result is
                    // dropped instead of being shown on a missing context.
                    if (!isAdded()) {
                        return;
                    }
                    NoticeDialog.getInstance().showDialog(getContext(), baseMapper.getReturn_msg(), null);
                }
            });
        }else{
            // The current id is saved before the user info is replaced, so the refetched object
            // can be given this same id afterwards.
            String mainId = CommonStatus.getInstance().getUserInfo().getId();
            //认证成功重新更新用户信息
            CommonStatus.getInstance().setUserInfo(new LoginController().getUserInfo(CommonStatus.getInstance().getUserInfo().getId(),CommonStatus.getInstance().getUserInfo().getAccount()));
            // Writes the saved id back, so the stored id stays as it was before the refetch,
            // whatever id the response carries.
            CommonStatus.getInstance().getUserInfo().setId(mainId);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    /** 判断是否存在回调，存在就响应回调 */
                    if(successCallback != null){
                        // Name and ID are read from the fields at callback time, on the UI thread.
                        successCallback.callback(nameEdit.getText().toString(), idEdit.getText().toString());
                    }
                }
            });
        }
    }
}
