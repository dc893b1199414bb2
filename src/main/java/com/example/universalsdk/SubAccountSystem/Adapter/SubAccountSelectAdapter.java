/*
 * Backs a list of sub-accounts in which row 0 is always an add button and each later row shows one
 * entry of mapList, shifted by one. refreshData reads the stored default sub-account and fetches
 * the server list on the shared single-thread executor, then posts the result to the UI thread, so
 * the context must be an Activity. Tapping a row passes its account, pid and user_id to the
 * selection callback. The tick button toggles the stored default and redraws the rows.
 */
package com.example.universalsdk.SubAccountSystem.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountSystemController;
import com.example.universalsdk.SubAccountSystem.Dialog.AddSubAccountDialog;
import com.example.universalsdk.SubAccountSystem.InterFace.SubAccountSelectionCallback;
import com.example.universalsdk.SubAccountSystem.Mapper.SubAccountListDataMapper;
import com.example.universalsdk.SubAccountSystem.Mapper.SubAccountListMapper;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import java.util.ArrayList;

public class SubAccountSelectAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private SubAccountSystemController controller = new SubAccountSystemController();
    /**
     * Changed only inside the UI-thread runnable in refreshData; list row n shows element n-1.
     */
    private ArrayList<SubAccountListDataMapper> mapList = new ArrayList<>();
    /**
     * user_id of the stored default sub-account for pid, or null; each row's user_id is compared
     * against it to pick the tick icon.
     */
    private String defaultSubAccount;
    private SubAccountSelectionCallback callback;
    /**
     * Key for both the server list request and the default-sub-account store.
     */
    private String pid;

    public SubAccountSelectAdapter(String pid, Context context, SubAccountSelectionCallback callback) {
        this.callback = callback;
        this.context = context;
        this.pid = pid;
        inflater = LayoutInflater.from(context);
        // Starts loading at once; until the fetch returns, mapList is empty and only the
        // add-button row exists.
        refreshData();
    }

    /**
     * On a status other than 1 the server's return_msg is shown in a dialog and mapList is left as
     * it was; otherwise its contents are replaced. The add dialog's callback also calls this, so a
     * newly added sub-account appears after a reload.
     */
    public void refreshData() {
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                defaultSubAccount = SaveInfoUtils.getInstance().getDefaultSubAccount(pid);

                final SubAccountListMapper subAccountListMapper = controller.sendGetSubAccountList(pid);

                if (subAccountListMapper.getStatus() != 1) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoticeDialog.getInstance().showDialog(context, subAccountListMapper.getReturn_msg(), null);
                        }
                    });
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing before addAll replaces the rows instead of appending, so
                            // repeated refreshes do not duplicate entries.
                            mapList.clear();
                            mapList.addAll(subAccountListMapper.getData());
                            notifyDataSetInvalidated();
                        }
                    });

                }

            }
        });
    }

    @Override
    public int getCount() {
        // One extra row for the add button; for example, three sub-accounts give a count of 4.
        return mapList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the mapped entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewHolder", "SetTextI18n"})
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Both branches inflate a new view and ignore the recycled one, which is what the
        // ViewHolder suppression covers.
        if (position == 0) {
            view = inflater.inflate(
                    MResource.getIdByName(context, "layout",
                            "universal_add_sub_account_button"), null);
            Button addButton = view.findViewById(MResource.getIdByName(context, "id", "addSubButton_button"));
            addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));
            addButton.requestLayout();
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Any callback from the dialog, whatever its arguments, triggers a full
                    // reload.
                    new AddSubAccountDialog().showDialog(pid, context, new CommonCallback() {
                        @Override
                        public void callback(String str, String action) {
                            refreshData();
                        }
                    });
                }
            });
        } else {
            if (mapList.isEmpty()) {
                return null;
            } else {
                // Skips the add-button row, so position 1 maps to mapList index 0.
                final int subPosition = position - 1;
                view = inflater.inflate(MResource.getIdByName(context, "layout",
                        "universal_single_sub_account_view"), null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads mapList when the row is tapped, not when it is bound, so it uses
                        // whatever entry is at subPosition at that moment.
                        callback.selectSubAccount(mapList.get(subPosition).getAccount(),
                                mapList.get(subPosition).getPid(),
                                mapList.get(subPosition).getUser_id());
                    }
                });


                LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) view.findViewById(MResource.getIdByName(context, "id", "singleSubAccount_icon")).getLayoutParams();
                // The icon is square, with each side at 9% of universalHeight; for example, 1000
                // gives 90 by 90, and intValue drops any fraction.
                iconLayoutParams.height = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.09).intValue();
                iconLayoutParams.width = Double.valueOf(CommonStatus.getInstance().universalHeight * 0.09).intValue();

                TextView mainText = view.findViewById(MResource.getIdByName(context, "id", "singleSubAccount_mainText"));
                mainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(14));
                // A pid of "0" gets a fixed label from resources instead of the nickname.
                if (mapList.get(subPosition).getPid().equals("0")) {
                    mainText.setText(context.getResources().getString(MResource.getIdByName(context, "string", "mainAccountCantPayment")));
                } else {
                    mainText.setText(mapList.get(subPosition).getNickname());
                }

                TextView subText = view.findViewById(MResource.getIdByName(context, "id", "singleSubAccount_subText"));
                subText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(11));
                // The resource label and the account are joined with a full-width colon.
                String account = context.getResources().getString(MResource.getIdByName(context, "string", "subAccount")) + "：" + mapList.get(subPosition).getAccount();
                subText.setText(account);
                ImageButton defaultButton = view.findViewById(MResource.getIdByName(context, "id", "singleSubAccount_defaultButton"));

                // A coloured tick marks the row whose user_id matches the stored default; every
                // other row gets a grey tick.
                if (defaultSubAccount != null && defaultSubAccount.equals(mapList.get(subPosition).getUser_id())) {
                    defaultButton.setImageDrawable(context.getResources().getDrawable(MResource.getIdByName(context, "drawable", "universal_color_yes_icon")));
                } else {
                    defaultButton.setImageDrawable(context.getResources().getDrawable(MResource.getIdByName(context, "drawable", "grey_yes_icon")));
                }
                defaultButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //存储为快速登录的子账号/取消快速登录的子账号
                        if (defaultSubAccount != null && defaultSubAccount.equals(mapList.get(subPosition).getUser_id())) {
                            // Tapping the current default clears it, and re-reading the store
                            // keeps defaultSubAccount equal to what is saved.
                            SaveInfoUtils.getInstance().removeDefaultSubAccount(pid);
                            defaultSubAccount = SaveInfoUtils.getInstance().getDefaultSubAccount(pid);
                            notifyDataSetChanged();
                        } else {
                            // Any other row is saved as the default for pid, and
                            // notifyDataSetChanged redraws every row so the ticks match the new
                            // value.
                            SaveInfoUtils.getInstance().setDefaultSubAccount(pid, mapList.get(subPosition).getUser_id());
                            defaultSubAccount = SaveInfoUtils.getInstance().getDefaultSubAccount(pid);
                            notifyDataSetChanged();
                        }
                    }
                });

            }
        }
        return view;
    }
}
