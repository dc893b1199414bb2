/*
 * Shows a dialog listing selectable accounts; when one is picked, its account and password are
 * written into the two given login fields and the dialog closes. The dialog view is inflated from
 * a resource looked up by name. The list is given a fixed item count of 3, and an adapter reports
 * each pick back through an AccountSelectionCallback.
 */
package com.example.universalsdk.User.Login.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.universalsdk.CommonUI.CommonDialog;
import com.example.universalsdk.CommonUI.FixItemListView;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Adapter.AccountSelectionAdapter;
import com.example.universalsdk.User.Login.InterFace.AccountSelectionCallback;

public class SelectAccountDialog {
    public   void showSelectAccountDialog(Context context, EditText accountText, EditText passText){
        LayoutInflater dialogInflater = LayoutInflater.from(context);
        LinearLayout dialogView = (LinearLayout) dialogInflater.inflate(MResource.getIdByName(context, "layout", "select_account_dialog"), null);
        FixItemListView accountSelectionList = dialogView.findViewById(MResource.getIdByName(context, "id", "accountSelectionList"));

        accountSelectionList.setFixItemCount(3);
        CommonDialog dialog=new CommonDialog(context,dialogView,true,true);
        // The callback captures dialog, which is created first so that a pick can cancel it once
        // both fields are filled.
        AccountSelectionAdapter adapter = new AccountSelectionAdapter(context, new AccountSelectionCallback() {
            @Override
            public void selectAccount(String account, String pass) {
                accountText.setText(account);
                passText.setText(pass);
                dialog.cancel();
            }
        });
        accountSelectionList.setAdapter( adapter);
        dialog.show();
    }
}
