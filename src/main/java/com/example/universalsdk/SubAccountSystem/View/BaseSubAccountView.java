/*
 * Builds the main sub-account page, laying out the title, the logged-in account name, the
 * sub-account list and three buttons. Margins and button sizes are set as fractions of the width
 * and height held in CommonStatus. Picking a list entry starts a child login through
 * SubAccountSystemController, using the entry's user_id and the token stored in CommonStatus. The
 * explanation and default login buttons ask the parent BaseSubAccountSystem to layer those pages
 * on top. The switch-account button closes this activity and reopens UniversalActivity on the
 * login page.
 */
package com.example.universalsdk.SubAccountSystem.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Adapter.SubAccountSelectAdapter;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountSystemController;
import com.example.universalsdk.SubAccountSystem.InterFace.SubAccountSelectionCallback;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

public class BaseSubAccountView extends Fragment {

    private String account;
    private String token;
    private SubAccountSelectAdapter subAccountSelectAdapter;

    private SubAccountSystemController controller;

    private String pid;

    public BaseSubAccountView() {
        // The controller is created in the constructor, so every instance, including one the
        // system recreates, has its own.
        controller = new SubAccountSystemController();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BaseSubAccountView.
     */
    public static BaseSubAccountView newInstance(String param1, String param2) {
        BaseSubAccountView fragment = new BaseSubAccountView();
        Bundle args = new Bundle();
        // As in BaseSubAccountSystem.newInstance, the bundle is empty, so account, token and pid
        // read in onCreate are null for a fragment made here.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            account = getArguments().getString("account");
            token = getArguments().getString("token");
            pid = getArguments().getString("pid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "universal_fragment_base_sub_account_view"), container, false);
        // The casts require the parents of both rows to be LinearLayouts; each row is inset by 7%
        // of the width on the left and right, e.g. a width of 1000 gives 70 pixels per side.
        LinearLayout.LayoutParams linear1 = (LinearLayout.LayoutParams) inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_linear1")).getLayoutParams();
        linear1.setMargins(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0, Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0);
        LinearLayout.LayoutParams linear2 = (LinearLayout.LayoutParams) inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_linear2")).getLayoutParams();
        linear2.setMargins(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0,Double.valueOf(CommonStatus.getInstance().universalWidth * 0.07).intValue(), 0);
        // setTextLayout and setSubAccountLayout read the account and pid fields, so they rely on
        // onCreate having run first.
        setTextLayout(inflate);
        setButtonStyle(inflate);
        setSubAccountLayout(inflate);
        return inflate;
    }

    /**
     * 設定文字狀態
     * 包含標題與底下文字
     * @param inflate
     */
    private void setTextLayout(View inflate) {
        //Title style
        TextView titleTv = inflate.findViewById(MResource.getIdByName(getContext(), "id", "selectSubAccount_title"));
        // Sizes come from CommonStatus.getTextSize with one base value per text (19 for the title,
        // 14 for the content and account, 11 for the two notes) and are applied in dip units.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(19));
        TextView contentText = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_text3"));
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
        //Set the text1 style
        TextView Text1 = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_text1"));
        Text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));
        //Set the text2 style
        TextView Text2 = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_text2"));
        Text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));
        //Set the account style & account
        TextView accountText = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_accountLabel"));
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
        // A null account, as when the arguments were missing, shows an empty label.
        accountText.setText(account);
    }

    /**
     *  Set the list view layout
     * @param inflate
     */
    private void setSubAccountLayout(View inflate) {
        ListView subAccountListView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_listView"));
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) subAccountListView.getLayoutParams();
        // The list is inset by 6.5% of the width on each side, slightly less than the 7% rows,
        // e.g. 65 versus 70 pixels at a width of 1000.
        linearParams.setMargins(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.065).intValue(), 0,Double.valueOf(CommonStatus.getInstance().universalWidth * 0.065).intValue(), 0);
        subAccountSelectAdapter = new SubAccountSelectAdapter(pid, getContext(), new SubAccountSelectionCallback() {
            @Override
            public void selectSubAccount(String sub_account, String pid, String user_id) {
                // Only user_id is used; the sub_account and pid arguments are ignored, and the
                // token comes from CommonStatus rather than from the token field read from the
                // arguments.
                controller.startChildLoginLogic(user_id, CommonStatus.getInstance().getUserToken(), getContext());
            }
        });
        subAccountListView.setAdapter(subAccountSelectAdapter);
    }

    /**
     * Set the button style
     * @param inflate
     */
    private void setButtonStyle(View inflate) {
        //Set the subAccount explain button
        ImageView subAccountExplainButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_subAccountExplainButton"));
        // Both image buttons are square at 6.5% of the height per side, e.g. a height of 720 gives
        // 46.8, truncated to 46 pixels.
        subAccountExplainButton.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.065).intValue();
        subAccountExplainButton.getLayoutParams().height = Double.valueOf((CommonStatus.getInstance().universalHeight) * 0.065).intValue();
        // The click handler casts the parent fragment, so this page only works when hosted inside
        // BaseSubAccountSystem.
        subAccountExplainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseSubAccountSystem) getParentFragment()).addExplainSubAccountView();
            }
        });
        //Set the default login button
        Button defaultLoginBtn = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_defaultLoginButton"));
        defaultLoginBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));
        // Opens the default login page over this one; repeated taps add nothing while that page is
        // still shown, because the parent checks its field.
        defaultLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseSubAccountSystem) getParentFragment()).addDefaultLoginView();
            }
        });
        //Set the switch account button
        ImageView switchLoginBtn = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseSubAccount_changeAccountButton"));
        switchLoginBtn.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.065).intValue();
        switchLoginBtn.getLayoutParams().height = Double.valueOf((CommonStatus.getInstance().universalHeight * 0.065)).intValue();
        switchLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Close the current page
                getActivity().finish();
                // finish only schedules the close, so getActivity() still returns the activity
                // here and the fade animations apply to its exit.
                getActivity().overridePendingTransition(MResource.getIdByName(getContext(), "anim",
                        "fade_in"), MResource.getIdByName(getContext(), "anim", "fade_out"));
                //Restore the saved accounts and switch to the login page
                if (SaveInfoUtils.getInstance().getUserInfo() != null) {
                    // The saved account list is copied back only when one exists; otherwise the
                    // list in CommonStatus is left as it was.
                    CommonStatus.getInstance().setAccountsList(SaveInfoUtils.getInstance().getUserInfo());
                }
                // The page is set before the new activity is started, so the LoginPage value is
                // already in CommonStatus when that activity begins.
                CommonStatus.getInstance().setPage(CommonStatus.EnumPage.LoginPage);
                //Jump to universal activity
                Intent goToUniversalIntent = new Intent(CommonStatus.getInstance().getUniversalContext(), UniversalActivity.class);
                // The activity is started from the context held in CommonStatus rather than from
                // this fragment's activity, which is already finishing.
                CommonStatus.getInstance().getUniversalContext().startActivity(goToUniversalIntent);
            }
        });
    }

}
