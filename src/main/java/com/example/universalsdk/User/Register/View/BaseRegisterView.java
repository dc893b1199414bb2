/*
 * Hosts the registration screen as a tab bar over two child fragments, one for
 * account-and-password sign-up and one for SMS sign-up, sized from the shared CommonStatus
 * dimensions. onCreateView creates both children when missing, then calls setRegisterFunLayout to
 * pick the starting mode from the register status in the init mapper. It then adds both children
 * to the same container and hides the inactive one. The registerFun field is the shared state: the
 * two tab click listeners read and switch it, recolor the tabs, toggle the underline views and
 * swap the visible child, keeping text color, underline and shown fragment in step.
 */
package com.example.universalsdk.User.Register.View;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

public class BaseRegisterView extends Fragment {
    /**
     * Which registration child is currently shown; it stays null until setRegisterFunLayout maps a
     * known register status.
     */
    private enum EnumRegisterFun{
        PassFun,
        SmsFun;
    }

    private AccountRegisterView accountRegisterView;
    private SmsRegisterView smsRegisterView;
    private EnumRegisterFun registerFun;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_base_register_view"),container,false);
        // Width and height come from CommonStatus as doubles and are truncated toward zero, e.g.
        // 720.9 becomes 720.
        mView.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalWidth).intValue();
        mView.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalHeight).intValue();
        // The children are created only when missing, so a recreated view reuses the same fragment
        // instances.
        if(accountRegisterView == null){

            accountRegisterView = new AccountRegisterView();

        }
        if(smsRegisterView == null){

            smsRegisterView = new SmsRegisterView();
        }
        // registerFun must be known before choosing which child view to hide
        setRegisterFunLayout(mView);
        FragmentManager childManager = getChildFragmentManager();
        FragmentTransaction childTransaction = childManager.beginTransaction();
        // Both children share baseRegister_Content and are stacked, so hide and show alone decide
        // which one the user sees.
        childTransaction.add(MResource.getIdByName(getContext(),"id","baseRegister_Content"),accountRegisterView);
        childTransaction.add(MResource.getIdByName(getContext(),"id","baseRegister_Content"),smsRegisterView);
        // Anything other than PassFun, including null left by an unmapped status, shows the SMS
        // child.
        if(registerFun == EnumRegisterFun.PassFun){
            childTransaction.hide(smsRegisterView);
        }else{
            childTransaction.hide(accountRegisterView);
        }
        childTransaction.commit();

        return mView;
    }

    private void setRegisterFunLayout(final View mView){

        // Status 1 offers both tabs starting on SMS, 2 offers SMS only, 3 offers password only;
        // any other value leaves registerFun as it was.
        switch (CommonStatus.getInstance().getInitMapper().getRegister_status()){
            case 1:{
                registerFun = EnumRegisterFun.SmsFun;
            }break;
            case 2:{
                registerFun = EnumRegisterFun.SmsFun;
                TextView passRegister = mView.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_accountRegister"));
                passRegister.setVisibility(View.GONE);
                TextView smsRegister = mView.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_phoneRegister"));
                // The lone remaining tab gets MATCH_PARENT with weight 1 so it fills the tab row
                // once its sibling is GONE.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1);
                smsRegister.setLayoutParams(params);
            }break;
            case 3:{
                registerFun = EnumRegisterFun.PassFun;
                TextView smsRegister = mView.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_phoneRegister"));
                smsRegister.setVisibility(View.GONE);
                TextView passRegister = mView.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_accountRegister"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1);
                passRegister.setLayoutParams(params);

            }break;
            default:break;
        }
        // Both underlines are 15 percent of the universal width, e.g. 1000 gives 150, before one
        // of them is hidden below.
        mView.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_phoneLine")).getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalWidth*0.15).intValue();
        mView.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_accountLine")).getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalWidth*0.15).intValue();
        final TextView smsRegister = mView.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_phoneRegister"));
        smsRegister.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(17));
        final TextView passRegister = mView.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_accountRegister"));
        passRegister.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(17));
        // The active tab is drawn in universalColor with its underline visible, while the inactive
        // tab is black and its underline is GONE.
        if(registerFun == EnumRegisterFun.PassFun){
            passRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
            smsRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","black")));
            mView.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_phoneLine")).setVisibility(View.GONE);
        }else{
            passRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","black")));
            smsRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
            mView.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_accountLine")).setVisibility(View.GONE);
        }
        // Each listener acts only when switching away from the other mode, so tapping the tab that
        // is already active does nothing; the final locals let the anonymous classes reach both
        // tabs.
        smsRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(registerFun == EnumRegisterFun.PassFun){
                    registerFun = EnumRegisterFun.SmsFun;

                    smsRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
                    mView.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_accountLine")).setVisibility(View.GONE);

                    passRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","black")));
                    mView.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_phoneLine")).setVisibility(View.VISIBLE);

                    // The swap runs in a fresh transaction on the child fragment manager, so it
                    // relies on both children having been added in onCreateView.
                    FragmentManager childManager = getChildFragmentManager();
                    FragmentTransaction childTransaction = childManager.beginTransaction();

                    childTransaction.hide(accountRegisterView);
                    childTransaction.show(smsRegisterView);
                    childTransaction.commit();
                }
            }
        });
        passRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the SMS tab listener: highlights the password tab, shows its underline
                // and brings the account child forward.
                if(registerFun == EnumRegisterFun.SmsFun){
                    registerFun = EnumRegisterFun.PassFun;

                    passRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
                    mView.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_accountLine")).setVisibility(View.VISIBLE);

                    smsRegister.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","black")));
                    mView.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_phoneLine")).setVisibility(View.GONE);

                    FragmentManager childManager = getChildFragmentManager();
                    FragmentTransaction childTransaction = childManager.beginTransaction();

                    childTransaction.hide(smsRegisterView);
                    childTransaction.show(accountRegisterView);
                    childTransaction.commit();
                }
            }
        });
    }


}
