/*
 * A fragment that shows a web page inside a box centred in its parent, with a close button that
 * removes it. The page address comes from the "url" argument when the caller sets arguments. The
 * box height comes from CommonStatus, and the width is 1.1 times that value.
 */
package com.example.universalsdk.Juhe.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

/**
 * 巨合弹窗
 */
public class JuHeAgeView extends Fragment {
    /**
     * Stays empty when the fragment was given no arguments, and the WebView then loads this empty
     * string.
     */
    private String url = "";

    public static JuHeAgeView newInstance(String param1, String param2) {
        JuHeAgeView juHeAgeView = new JuHeAgeView();
        return juHeAgeView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_juhe_age_approprivate_view"), container, false);
        // The layout params come from the container passed to inflate. The cast therefore holds
        // only when that container produces RelativeLayout.LayoutParams, and the two rules centre
        // the box in it.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) view.getLayoutParams();
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // For example, a value of 500 gives a 500 px tall, 550 px wide box.
        view.getLayoutParams().height = CommonStatus.getInstance().getUniversalFloat();
        view.getLayoutParams().width = (int) (CommonStatus.getInstance().universalFloat * 1.1);
        setCloseButton(view);
        setWebView(view);
        return view;
    }

    /**
     * 设置关闭按钮
     */
    private void setCloseButton(View view) {
        Button closeButton = view.findViewById(MResource.getIdByName(getContext(), "id", "jeHe_age_view_close_button"));
        // The base size 18 is scaled through CommonStatus and applied in dip units.
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(18));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only this fragment from the activity's support fragment manager. The
                // commit runs asynchronously.
                getActivity().getSupportFragmentManager().beginTransaction().remove(JuHeAgeView.this).commit();
            }
        });
    }

    /**
     * 设置WebView
     */
    private void setWebView(View view) {
        WebView webView = view.findViewById(MResource.getIdByName(getContext(), "id", "juHe_age_webView"));
        // Loads the address exactly as read in onCreate.
        webView.loadUrl(url);
    }

}
