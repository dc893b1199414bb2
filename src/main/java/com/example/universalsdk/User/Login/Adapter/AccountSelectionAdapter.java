/*
 * Backs the saved-account picker with the accounts list held by CommonStatus, reading that list
 * live and never copying it. Each row shows one account's username and last login time. Tapping
 * the row passes that account's username and password to the callback. The delete button removes
 * the account from saved storage on the shared background executor, then removes it from the
 * in-memory list on the UI thread and redraws or closes the picker through the callback.
 */
package com.example.universalsdk.User.Login.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.InterFace.AccountSelectionCallback;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountSelectionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private AccountSelectionCallback callback;
    private Context context;


    public AccountSelectionAdapter(Context context, AccountSelectionCallback callback){
        this.callback = callback;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      // Reads the live shared list each time, so a removal changes the count on the next layout
      // pass.
      return CommonStatus.getInstance().getAccountsList().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the account; rows fetch their account from the
        // shared list by index instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused, so no listeners or
        // text from another row carry over.
        View view = inflater.inflate(MResource.getIdByName(context, "layout","view_accountselection_list"), null);
        //该行显示的账号：点击时按账号处理，不再按可能已过期的位置
        final StoreUserInfoMapper account = CommonStatus.getInstance().getAccountsList().get(position);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.selectAccount(account.getUsername(), account.getPassword());
            }
        });

        TextView tv1 = view.findViewById(MResource.getIdByName(context, "id","accountSelection_accountText"));
        // Text sizes come from CommonStatus scaling a base size in dp: 16 for the username, 12 for
        // the time.
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        tv1.setText(CommonStatus.getInstance().getAccountsList().get(position).getUsername());

        TextView tv2 = view.findViewById(MResource.getIdByName(context, "id","accountSelection_timeText"));
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(12));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The stored login time is read as milliseconds since the epoch and shown to the minute in
        // the device's default time zone.
        Date date = new Date(CommonStatus.getInstance().getAccountsList().get(position).getLogintime());
        tv2.setText(simpleDateFormat.format(date));

        ImageView deleteButton = view.findViewById(MResource.getIdByName(context, "id","accountSelection_deleteButton"));
        // The button is a square 6.5% of the shared universal height; a height of 1000 px gives 65
        // px per side, with any fraction dropped by intValue.
        deleteButton.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalHeight*0.065).intValue();
        deleteButton.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalHeight*0.065).intValue();
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(position);
                System.out.println(CommonStatus.getInstance().getAccountsList());
                System.out.println(account.getUsername());
                // Storage removal is queued on the shared single-thread executor behind any other
                // work there; the list update then runs on the UI thread of universalContext,
                // which must be an Activity for the cast to succeed.
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("DeleteAccount", account.getUsername());
                        SaveInfoUtils.getInstance().removeUserInfo(account.getUsername());

                        ((Activity)CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //列表只在主线程修改
                                CommonStatus.getInstance().getAccountsList().remove(account);
                                // Removal matches the captured account object, so a row whose
                                // index shifted after an earlier delete still removes its own
                                // entry. Once the last account is gone, the callback gets empty
                                // username and password instead of a redraw of an empty list.
                                if(CommonStatus.getInstance().getAccountsList().size()>0){
                                    System.out.println("刷新");
                                    notifyDataSetInvalidated();
                                }else {
                                    System.out.println("返回");
                                    callback.selectAccount("","");
                                }
                            }
                        });
                    }
                });
            }
        });

        return view;
    }
}
