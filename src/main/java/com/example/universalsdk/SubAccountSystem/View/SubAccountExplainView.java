/*
 * A fragment that inflates an explanation layout by resource name, sizes its title, content and
 * close-button text through CommonStatus, and on close asks its parent fragment to remove it.
 * Subclasses change only layoutName and close, as DefaultLoginView does.
 */
package com.example.universalsdk.SubAccountSystem.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

/**
 * 小号说明页面，盖在子账号主画面上，返回时由父页面移除
 */
public class SubAccountExplainView extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and the ids below are resolved by name at run time through MResource, so each
        // name must match a resource in the app.
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", layoutName()), container, false);
        TextView titleTv = inflate.findViewById(MResource.getIdByName(getContext(), "id", "subAccountExplain_title"));
        // The sizes go through getTextSize so they follow the window's base size; COMPLEX_UNIT_DIP
        // then treats the scaled value as dp.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(18));
        TextView contentTv = inflate.findViewById(MResource.getIdByName(getContext(), "id", "subAccountExplain_content"));
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
        // Lets the content scroll inside its TextView when the text is taller than the view.
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button closeButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "subAccountExplain_closeButton"));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This fragment must be added as a child of a BaseSubAccountSystem; any other
                // parent fails the cast, and with no parent fragment the call is made on null.
                close((BaseSubAccountSystem) getParentFragment());
            }
        });
        return inflate;
    }

    /**
     * Subclasses override this to show a different layout with the same ids.
     */
    protected String layoutName() {
        return "universal_fragment_sub_account_explain_view";
    }

    protected void close(BaseSubAccountSystem parent) {
        parent.removeExplainSubAccountView();
    }
}
