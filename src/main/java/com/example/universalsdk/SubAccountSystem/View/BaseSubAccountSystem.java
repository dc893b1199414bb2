/*
 * Hosts the sub-account screens as child fragments stacked in one container, sized to the width
 * and height held in CommonStatus. When its view is created, it adds the main sub-account list and
 * passes on the account, token and pid it read from its arguments. The list page then calls back
 * into it to layer the explanation page or the default login page over that list. Each optional
 * page is held in a field that also marks it as added: the add methods skip when the field is set
 * and the remove methods clear it, so each add must be paired with a remove.
 */
package com.example.universalsdk.SubAccountSystem.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

public class BaseSubAccountSystem extends Fragment {

    private String account;
    private String token;

    private BaseSubAccountView baseSubAccountView;
    private SubAccountExplainView subAccountExplainView;
    private DefaultLoginView defaultLoginView;

    private String pid;

    public BaseSubAccountSystem() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * 初始化fragment
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return
     */
    public static BaseSubAccountSystem newInstance(String param1, String param2) {
        // The bundle attached here is empty and the two parameters are not stored, so onCreate
        // leaves account, token and pid null for a fragment made this way.
        BaseSubAccountSystem fragment = new BaseSubAccountSystem();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the three fields stay null and are passed on as null to the list
        // page.
        if (getArguments() != null) {
            account = getArguments().getString("account");
            token = getArguments().getString("token");
            pid = getArguments().getString("pid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "universal_fragment_base_sub_account_system"), container, false);
        // Double.valueOf(...).intValue() truncates toward zero, e.g. a width of 1080.6 becomes
        // 1080 pixels.
        inflate.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalWidth).intValue();
        inflate.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalHeight).intValue();
        insertBaseSubAccountView();
        ((UniversalActivity) getActivity()).showAgeAppropriateView();
        return inflate;
    }

    /**
     * 添加子帳號主畫面
     */
    private void insertBaseSubAccountView() {
        if (baseSubAccountView == null) {
            baseSubAccountView = new BaseSubAccountView();
            Bundle bundle = new Bundle();
            bundle.putString("pid", pid);
            bundle.putString("token", token);
            bundle.putString("account", account);
            baseSubAccountView.setArguments(bundle);
            //已添加的主畫面在重建畫面時由子FragmentManager恢復，不再重複添加
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // Uses add rather than replace, so pages added later to the same container sit above
            // this one instead of removing it.
            transaction.add(MResource.getIdByName(getContext(), "id", "baseSubAccountSystem_contentLayout"), baseSubAccountView);
            transaction.commit();
        }
    }

    /**
     * 添加說明頁面
     */
    public void addExplainSubAccountView() {
        //說明頁面已添加（或正在添加）時不再重複添加
        if (subAccountExplainView == null) {
            subAccountExplainView = new SubAccountExplainView();
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(MResource.getIdByName(getContext(), "id", "baseSubAccountSystem_contentLayout"), subAccountExplainView);
            // commit is scheduled, not run at once; because the field was set before committing, a
            // second call in the meantime is still skipped.
            transaction.commit();
        }
    }

    /**
     * 刪除說明頁面
     */
    public void removeExplainSubAccountView() {
        if (subAccountExplainView != null) {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(subAccountExplainView);
            transaction.commit();
            // Clearing the field lets the next addExplainSubAccountView build a fresh page instead
            // of skipping.
            subAccountExplainView = null;
        }
    }

    /**
     * 添加普通登入頁面
     */
    public void addDefaultLoginView() {
        if (defaultLoginView == null) {
            defaultLoginView = new DefaultLoginView();
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(MResource.getIdByName(getContext(), "id", "baseSubAccountSystem_contentLayout"), defaultLoginView);
            transaction.commit();
        }
    }

    /**
     * 移除普通登入頁面
     */
    public void removeDefaultLoginView() {
        if (defaultLoginView != null) {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(defaultLoginView);
            transaction.commit();
            // Clearing the field re-arms addDefaultLoginView; without it the login page could not
            // be shown again after its first removal.
            defaultLoginView = null;
        }
    }
}
