/*
 * Hosts the two-step password recovery flow inside one fragment sized to the SDK's common width
 * and height. On view creation it styles the header and adds the account-check step to the
 * "baseForgetPass_content" container. The child steps call verifyAccountCallback to swap in the
 * new-password step, setPassLastStepCallback to swap back, and successCallback to return to login
 * through UniversalActivity. Both step fragments are held in fields, so each swap removes the one
 * being shown before adding the other into the same container.
 */
package com.example.universalsdk.User.ForgetPass.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

public class BaseForgetPassView extends Fragment {
    /**
     * Step one is created on first use and kept for this fragment's lifetime, so going back reuses
     * this instance.
     */
    private RetrievePassVerifyAccount retrievePassVerifyAccount = null;
    /**
     * Step two is null whenever step one is showing, so it is rebuilt with fresh arguments on each
     * forward move.
     */
    private RetrievePassSetPass retrievePassSetPass = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_base_forget_pass_view"), container, false);
        // The universal sizes are doubles; Double.valueOf(...).intValue() truncates them, so 720.9
        // becomes 720.
        view.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalWidth).intValue();
        view.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalHeight).intValue();

        setStyle(view);

        return view;
    }

    private void setStyle(View view) {
        //设置返回按钮
        Button backButton = view.findViewById(MResource.getIdByName(getContext(), "id", "baseForgetPass_backButton"));
        // The back button is a square whose side is 4% of the universal height: 1280 × 0.04 =
        // 51.2, truncated to 51 pixels.
        backButton.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.04).intValue();
        backButton.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.04).intValue();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UniversalActivity)getActivity()).forgetPassViewToLoginView();
            }
        });

        //设置标题
        TextView title = view.findViewById(MResource.getIdByName(getContext(), "id", "baseForgetPass_title"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(20));

        //添加找回密码第一步
        if(retrievePassVerifyAccount == null) {
            retrievePassVerifyAccount = new RetrievePassVerifyAccount();
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Step one goes into the content container; later swaps reuse the same container id.
        fragmentTransaction.add(MResource.getIdByName(getContext(), "id", "baseForgetPass_content"), retrievePassVerifyAccount);
        fragmentTransaction.commit();
    }

    /**
     * 找回密码第一步回调，传递用户id和手机号
     * @param userId
     * @param phone
     */
    public void verifyAccountCallback(String userId, String phone) {
        if(retrievePassVerifyAccount != null) {
            //设置新的界面
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(retrievePassVerifyAccount);
            // An existing step two keeps the arguments it was built with; only a newly built one
            // receives this userId and phone.
            if(retrievePassSetPass == null) {
                //设置传递的参数
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                bundle.putString("phone", phone);

                retrievePassSetPass = new RetrievePassSetPass();
                retrievePassSetPass.setArguments(bundle);
            }
            fragmentTransaction.add(MResource.getIdByName(getContext(), "id", "baseForgetPass_content"), retrievePassSetPass);
            fragmentTransaction.commit();
        }
    }

    /**
     * 回到第一步界面
     */
    public void setPassLastStepCallback() {
        if(retrievePassSetPass != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(retrievePassSetPass);
            // Clearing the field makes the next verifyAccountCallback build a new step two with
            // the new id and phone.
            retrievePassSetPass = null;
            fragmentTransaction.add(MResource.getIdByName(getContext(), "id", "baseForgetPass_content"), retrievePassVerifyAccount);
            fragmentTransaction.commit();
        }
    }

    //跳转到登陆页面
    public void successCallback() {
        ((UniversalActivity)getActivity()).forgetPassViewToLoginView();
    }
}
