/*
 * Shows an update prompt as a Fragment. onCreate copies the title, content, url and isForce
 * strings from the arguments, and onCreateView inflates a layout looked up by name through
 * MResource, sizes it from CommonStatus dimensions and then fills in the text and the buttons.
 * When isForce is "1" the exit button is hidden and the download button takes the row; otherwise
 * the exit button calls UniversalActivity.CancelUpdate. The download button hands the url to any
 * app that can view it.
 */
package com.example.universalsdk.init.View;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

import java.util.Objects;

/**
 * 更新提示
 */
public class UpdateView extends Fragment {

    /**
     * Filled only from the Bundle in onCreate, so all four stay null when the fragment is created
     * without arguments.
     */
    private String title;
    private String content;
    private String url;
    private String isForce;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null){
            title=getArguments().getString("title");
            content=getArguments().getString("content");
            url=getArguments().getString("url");
            isForce=getArguments().getString("isForce");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate= inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_update_view"),container,false);
        // Sizes the root to 80% of the stored width and 60% of the stored height, truncated toward
        // zero by intValue; for example a width of 1000 gives 800 and a height of 721 gives 432.
        inflate.getLayoutParams().width=Double.valueOf(CommonStatus.getInstance().universalWidth*0.8).intValue();
        inflate.getLayoutParams().height=Double.valueOf(CommonStatus.getInstance().universalHeight*0.6).intValue();
        setInfo(inflate);
        setButtonFun(inflate);
        return inflate;
    }

    private void setInfo(View view){
        TextView titleView=view.findViewById(MResource.getIdByName(getContext(),"id","updateTitleView"));
        // Sizes are set in dip after CommonStatus adjusts the base values of 17 and 13.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(17));
        titleView.setText(title);
        TextView contentView=view.findViewById(MResource.getIdByName(getContext(),"id","updateContentView"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(13));
        contentView.setText(content);
    }

    private void setButtonFun(View view){
        Button exitButton=view.findViewById(MResource.getIdByName(getContext(),"id","updateExitButton"));
        exitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(16));
        // Any value other than exactly "1" counts as an optional update and keeps the exit button.
        if (isForce.equals("1")){//是否强制更新
            exitButton.setVisibility(View.GONE);
            Button updateButton=view.findViewById(MResource.getIdByName(getContext(),"id","updateDownloadButton"));
            // These weight-1 params are replaced at the second isForce check below, so only the 20
            // px horizontal padding from this block stays.
            LinearLayout.LayoutParams pb=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1f);
            updateButton.setPadding(20,0,20,0);
            updateButton.setLayoutParams(pb);
        }else{
            exitButton.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View v) {
                    ((UniversalActivity) Objects.requireNonNull(getActivity())).CancelUpdate();
                }
            });
        }

        Button updateButton=view.findViewById(MResource.getIdByName(getContext(),"id","updateDownloadButton"));
        updateButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,CommonStatus.getInstance().getTextSize(16));
        if (isForce.equals("1")){
            // In forced mode the download button ends up with weight 2 and match-parent in both
            // directions, filling the space left by the hidden exit button.
            LinearLayout.LayoutParams pb=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,2f);
            updateButton.setLayoutParams(pb);
        }
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the url with ACTION_VIEW, so the system picks the app that handles the
                // link, such as a browser.
                Uri uri= Uri.parse(url);
                Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
    }
}
