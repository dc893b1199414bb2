/*
 * Provides a reusable input row: an EditText over an underline, with text size, hint color and a
 * left margin scaled from shared screen values. While the field is focused, the underline is
 * thicker and uses a gradient. Every setter finds its views through the inflate field, so none
 * works before onCreateView has run. setRightSendSmsButton places a CommonSendSms fragment in the
 * right slot, and that fragment later reads the phone and user id through the given suppliers.
 */
package com.example.universalsdk.CommonUI;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Resource.MResource;

public class commonView_edit extends Fragment {
    /**
     * Root view set in onCreateView and used by the focus listener and every setter.
     */
    private View inflate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "common_view_edit"), container, false);
        //Set font size
        EditText edit = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(15));
        //Font gray
        edit.setHintTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "hintGray")));
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    // Heights are raw pixels: 2 px with the gradient when focused, 1 px in gray
                    // otherwise.
                    inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_line")).getLayoutParams().height = 2;
                    inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_line")).setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "text_edit_gradient")));
                    // Changing the layout params height alone does not re-measure the view, so
                    // requestLayout is needed for the new thickness to show.
                    inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_line")).requestLayout();
                }else {
                    inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_line")).getLayoutParams().height = 1;
                    // A color resource loaded through getDrawable comes back as a plain color
                    // drawable, so the unfocused line is a solid gray.
                    inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_line")).setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "color", "gray")));
                    inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_line")).requestLayout();
                }
            }
        });
        // The cast assumes the EditText sits in a LinearLayout; the left margin is 2.3% of
        // universalWidth, e.g. 1080 gives 24.84, truncated to 24 px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit")).getLayoutParams();
         layoutParams.setMargins(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.023).intValue(),0,0,0);
        return inflate;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * removeLine
     */
    public void setEdging(){
        // Replaces the underline look with a rounded gray background around the whole row.
        inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_line")).setVisibility(View.GONE);
        inflate.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "round_shape_gray")));
    }

    /**
     * set leftImage
     * @param resource res
     */
    public void setLeftImage(int resource) {
        ImageView imageView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_leftImage"));
        imageView.setBackground(getResources().getDrawable(resource));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Square icon at 6.5% of universalFloat, e.g. 1000 gives 65 px; the margins of 15 px left
        // and 10 px right are raw pixels.
        layoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.065).intValue();
        layoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.065).intValue();
        layoutParams.setMargins(15,0,10,0);
    }

    /**
     * @param view view
     */
    public void setRightImage(View view) {
        // The slot is sized to a square 6% of universalFloat, e.g. 1000 gives 60 px; the view is
        // appended, so repeated calls stack children.
        LinearLayout viewById = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_rightLayout"));
        ViewGroup.LayoutParams layoutParams = viewById.getLayoutParams();
        //height
        layoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.06).intValue();
        //width
        layoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.06).intValue();
        viewById.addView(view);
    }

    public void setRightImageHeight(double height) {
        LinearLayout viewById = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_rightLayout"));
        ViewGroup.LayoutParams layoutParams = viewById.getLayoutParams();
        // Only the height changes, truncated toward zero, e.g. 42.9 becomes 42; the width keeps
        // its previous value.
        layoutParams.height = Double.valueOf(height).intValue();
    }

    /**
     * 预设string
     * @param hintString 预设string
     */
    public void setHint(CharSequence hintString){
        EditText edit = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        edit.setHint(hintString);
    }

    public void setText(CharSequence textString){
        EditText edit = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        edit.setText(textString);
    }

    /**
     * @return editView
     */
    public EditText getEditView(){
        // Looked up on each call, so it returns the same EditText that setHint and setText change.
        return inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
    }

    /**
     * SendSms
     * @param type func type
     */
    public void setRightSendSmsButton(String type, ReplyString getPhone, ReplyString getUserId) {
        // A new CommonSendSms is created on each call; replace swaps out any fragment earlier
        // placed in the right slot.
        CommonSendSms commonSendSms = new CommonSendSms();
        commonSendSms.setType(type);
        commonSendSms.setReplyString(getPhone, getUserId);
        FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
        beginTransaction.replace(MResource.getIdByName(getContext(), "id", "commonEdit_rightLayout"), commonSendSms);
        // The commit is scheduled rather than run at once, so the button fragment's view appears
        // only once the transaction executes.
        beginTransaction.commit();
    }
}
