/*
 * Full-screen page fragment with a title bar. onCreateView inflates the layout looked up by name
 * through MResource, scales the title text and sizes the back button from CommonStatus, and keeps
 * the root view in a field. setTitleAndCallback later reuses that stored root on the UI thread to
 * fill in the title and wire up the back button, so it only works after the view has been created.
 */
package com.example.universalsdk.CommonUI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;

public class CommonBaseFull extends Fragment {
    /**
     * Root of the inflated layout. It stays null until onCreateView runs, and setTitleAndCallback
     * reads its views from it.
     */
    private View inflate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "common_base_full"), container, false);
        //title
        TextView title = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseFull_title"));
        //textSize
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(18));
        //back button
        Button backButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseFull_backButton"));
        // The back button is made square at a tenth of universalFloat, truncated to whole pixels;
        // for example 1080 gives 108 by 108.
        backButton.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        backButton.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        return inflate;
    }

    /**
     * 设置标题与返回按钮
     * @param titleString 标题，需要显示的字符串
     * @param showDestroy 未使用
     * @param callback 点击返回按钮时的回调
     */
    public void setTitleAndCallback(final String titleString, final Boolean showDestroy, final CommonCallback callback){
        // Posted to the UI thread so the views can be updated from any calling thread.
        // getActivity() must be non-null here, so the fragment must be attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //title
                TextView title = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseFull_title"));
                //set string
                title.setText(titleString);
                //back button
                Button backButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseFull_backButton"));
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back clicks report two empty strings and do not close the page, so
                        // leaving is up to the callback.
                        callback.callback("", "");
                    }
                });
            }
        });
    }



}
