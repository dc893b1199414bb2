/*
 * Shows a modal dialog where the user types a sub-account name, then hands that name and the given
 * pid to the controller's registration logic. showDialog inflates the layout and calls
 * setTextLayout, which binds and styles the name field into the shared nameEdit field. It then
 * wires the confirm and cancel buttons. The confirm handler reads nameEdit only at click time, so
 * setTextLayout must run before any click. The caller's callback receives empty strings whatever
 * the controller reports, and the dialog then closes. Text sizes go through CommonStatus scaling,
 * and the window is sized to fractions of the universal screen dimensions.
 */
package com.example.universalsdk.SubAccountSystem.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountSystemController;

public class AddSubAccountDialog {

    /**
     * Created once in the constructor and reused for every confirm click made from this dialog
     * instance.
     */
    private SubAccountSystemController controller;

    /**
     * Reassigned on each showDialog call, so showing twice from one instance points it at the
     * newest dialog's field.
     */
    private EditText nameEdit;

    public AddSubAccountDialog() {
        controller = new SubAccountSystemController();
    }

    /**
     * 顯示新增子帳號的Dialog
     */
    public void showDialog(final String pid, final Context context, @Nullable final CommonCallback callback) {
        View popupView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "universal_add_sub_account_dialog_layout"), null);
        final CommonDialog commonDialog = new CommonDialog(context, popupView, false, false);
        //Set the text layout
        setTextLayout(context, popupView);
        //Set the confirm button style
        Button confirmButton = popupView.findViewById(MResource.getIdByName(context, "id", "addAccountDialog_confirmButton"));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.startRegisterSubAccountLogic(nameEdit.getText().toString(), pid, context, new CommonCallback() {
                    @Override
                    public void callback(String statusCode, String errorMsg) {
                        // The callback is optional; when present it learns only that the flow
                        // finished, not whether registration succeeded.
                        if (callback != null) {
                            callback.callback("", "");
                        }
                        commonDialog.cancel();
                    }
                });
            }
        });
        //Set the cancel button style
        Button cancelButton = popupView.findViewById(MResource.getIdByName(context, "id", "addAccountDialog_cancelButton"));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.cancel();
            }
        });
        //Set the title style
        TextView title = popupView.findViewById(MResource.getIdByName(context, "id" ,"addSubDialog_title"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(18));
        commonDialog.show();
        // Sizing is applied after show(); for example, universalWidth 1000 and universalHeight 600
        // give a 780 by 480 window, with fractions dropped by intValue.
        commonDialog.getWindow().setLayout(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.78).intValue(),
                Double.valueOf(CommonStatus.getInstance().universalHeight * 0.8).intValue());
    }

    /**
     * 子帳號名稱輸入欄位
     */
    @SuppressLint("CutPasteId")
    private void setTextLayout(final Context context, View inflate) {
        nameEdit = inflate.findViewById(MResource.getIdByName(context, "id", "addSUbAccountDialog_edit"));
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
        nameEdit.setHint(context.getResources().getString(MResource.getIdByName(context, "string", "placeEnterSubAccountName")));
        nameEdit.setHintTextColor(context.getResources().getColor(MResource.getIdByName(context, "color", "hintGray")));
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Focus gain turns the hint transparent; losing focus does not restore the gray
                // color, so the hint stays hidden for the rest of this dialog.
                if (b) {
                    nameEdit.setHintTextColor(context.getResources().getColor(MResource.getIdByName(context, "color", "transparent")));
                }
            }
        });
    }
}
