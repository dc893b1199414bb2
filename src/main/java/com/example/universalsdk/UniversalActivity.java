/*
 * Hosts each SDK screen as a fragment in the universalActivity_content container: onCreate reads
 * the page chosen in the CommonStatus singleton, builds that page's fragment with a Bundle of
 * arguments, and the public methods later swap or overlay fragments in the same container. Plain
 * switches go through replaceContent with no back stack, while the agreement page is added on a
 * back stack so agreementViewBack can uncover the page beneath it. On the real-name page,
 * verifyReported lets at most one of LoginSuccess or Logout reach UniversalSDK.verifyIdCallback.
 * The age-tip icon is built once per activity, published in CommonStatus.tips and dismissed in
 * onDestroy.
 */
package com.example.universalsdk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonVerifyId;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Juhe.Mapper.JuHeAgeAppropriateMapper;
import com.example.universalsdk.Juhe.View.JuHeAgeTips;
import com.example.universalsdk.Juhe.View.JuHeAgeView;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.View.BaseSubAccountSystem;
import com.example.universalsdk.User.ForgetPass.View.BaseForgetPassView;
import com.example.universalsdk.User.Login.View.AutoLoginView;
import com.example.universalsdk.User.Login.View.BaseLoginView;
import com.example.universalsdk.User.Login.View.RemoteLoginView;
import com.example.universalsdk.User.Register.View.AgreementFullView;
import com.example.universalsdk.User.Register.View.BaseRegisterView;
import com.example.universalsdk.Utils.LoadUrlBitMap;
import com.example.universalsdk.init.Mapper.InitMapper;
import com.example.universalsdk.init.View.UpdateView;

/**
 * SDK的页面容器,按CommonStatus.getPage()打开对应页面
 */
public class UniversalActivity extends FragmentActivity {

    //更新页"取消"后继续初始化
    public static CommonCallback cancelUpdateCallback;

    /**
     * Captured once in onCreate, so onDestroy still knows this instance was the real-name page
     * even if CommonStatus has moved to another page since.
     */
    private CommonStatus.EnumPage page;
    //实名认证是否已回调结果
    private boolean verifyReported = false;
    //本页面的适龄提示
    private JuHeAgeTips ageTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name and must contain the universalActivity_content id that
        // every fragment transaction below targets.
        setContentView(MResource.getIdByName(this, "layout", "universal_activity"));
        page = CommonStatus.getInstance().getPage();
        // Pages without a case, such as LoginPage, which UniversalSDK sets when no account is
        // saved, fall through to the login form.
        switch (page) {
            case AutoLoginPage: {
                // Takes the first stored account; UniversalSDK selects AutoLoginPage only when the
                // list has at least one entry, so get(0) has something to return.
                StoreUserInfoMapper last = CommonStatus.getInstance().getAccountsList().get(0);
                Bundle bundle = new Bundle();
                bundle.putString("account", last.getUsername());
                bundle.putString("pass", last.getPassword());
                replaceContent(new AutoLoginView(), bundle);
                break;
            }
            case SubAccountSystem: {
                Bundle bundle = new Bundle();
                bundle.putString("account", getIntent().getStringExtra("account"));
                bundle.putString("token", getIntent().getStringExtra("token"));
                // The intent's user_id extra is passed on under the key pid; an absent extra is
                // stored as null.
                bundle.putString("pid", getIntent().getStringExtra("user_id"));
                replaceContent(new BaseSubAccountSystem(), bundle);
                break;
            }
            case UpdatePage: {
                InitMapper initMapper = CommonStatus.getInstance().getInitMapper();
                Bundle bundle = new Bundle();
                bundle.putString("title", initMapper.getVersion_title());
                bundle.putString("content", initMapper.getVersion_content());
                bundle.putString("url", initMapper.getVersion_url());
                // Title, text and link come from the init result held in CommonStatus, while the
                // force flag arrives as a string extra on the starting intent.
                bundle.putString("isForce", getIntent().getStringExtra("isForce"));
                replaceContent(new UpdateView(), bundle);
                break;
            }
            case VerifyIdPage: {
                CommonVerifyId verifyId = new CommonVerifyId();
                verifyId.setDialog(true);
                verifyId.setSuccessCallback(new CommonCallback() {
                    @Override
                    public void callback(String name, String idCard) {
                        //认证成功:回调登录成功并关闭
                        verifyReported = true;
                        // The flag is set before finish, so onDestroy, which runs later, sees the
                        // result as reported and does not also send Logout.
                        finish();
                        UserInfoMapper userInfo = CommonStatus.getInstance().getUserInfo();
                        if (UniversalSDK.verifyIdCallback != null) {
                            // Without a registered callback the success is dropped, but the page
                            // still closes.
                            UniversalSDK.verifyIdCallback.LoginSuccess(userInfo.getAccount(),
                                    CommonStatus.getInstance().getUserToken(), userInfo.getId());
                        }
                    }
                });
                replaceContent(verifyId, null);
                break;
            }
            default:
                replaceContent(new BaseLoginView(), null);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the floating tip does not outlive its activity.
        if (ageTips != null) {
            ageTips.dismiss();
            //不再让全局引用持有已销毁页面的提示
            if (CommonStatus.getInstance().tips == ageTips) {
                CommonStatus.getInstance().tips = null;
            }
        }
        //未认证成功就离开实名页:回调Logout
        if (isFinishing() && page == CommonStatus.EnumPage.VerifyIdPage && !verifyReported) {
            // isFinishing is false when the system destroys the activity only to recreate it, so
            // only a real exit without a success sends Logout, and the flag keeps it to one
            // report.
            verifyReported = true;
            if (UniversalSDK.verifyIdCallback != null) {
                UniversalSDK.verifyIdCallback.Logout();
            }
        }
    }

    /**
     * 替换当前页面
     */
    private void replaceContent(Fragment fragment, Bundle bundle) {
        // Every fragment passed in here is newly created, so skipping setArguments leaves it with
        // no arguments.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        // replace drops every fragment now in the container and nothing goes on the back stack, so
        // Back leaves the activity instead of returning to the previous page; commit applies the
        // change asynchronously on the main thread.
        getSupportFragmentManager().beginTransaction()
                .replace(MResource.getIdByName(this, "id", "universalActivity_content"), fragment)
                .commit();
    }

    /**
     * 取消更新,继续初始化
     */
    public void CancelUpdate() {
        // The update page closes first, then the stored callback lets initialization carry on,
        // with empty strings for both arguments.
        finish();
        if (cancelUpdateCallback != null) {
            cancelUpdateCallback.callback("", "");
        }
    }

    public void autoLoginToBaseLogin() {
        replaceContent(new BaseLoginView(), null);
    }

    /**
     * Both entry points build the same remote-login page; only the calling page differs.
     */
    public void autoLoginViewToRemoteLogin(String user_id, String token, String account, String phone) {
        toRemoteLogin(user_id, token, account, phone);
    }

    public void baseLoginViewToRemoteLogin(String user_id, String token, String account, String phone) {
        toRemoteLogin(user_id, token, account, phone);
    }

    /**
     * 异地登录验证页
     */
    private void toRemoteLogin(String user_id, String token, String account, String phone) {
        // Packs the four values as string arguments; any of them may be null.
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putString("token", token);
        bundle.putString("account", account);
        bundle.putString("phone", phone);
        replaceContent(new RemoteLoginView(), bundle);
    }

    /**
     * These four switches all use replaceContent, so the page being left is dropped rather than
     * kept underneath.
     */
    public void loginViewToRegisterView() {
        replaceContent(new BaseRegisterView(), null);
    }

    public void registerViewToLoginView() {
        replaceContent(new BaseLoginView(), null);
    }

    public void loginViewToForgetPassView() {
        replaceContent(new BaseForgetPassView(), null);
    }

    public void forgetPassViewToLoginView() {
        replaceContent(new BaseLoginView(), null);
    }

    /**
     * 协议详情,盖在当前页面上,返回时回到原页面
     * @param type 1隐私协议 2用户协议
     */
    public void toAgreementView(int type, String title) {
        AgreementFullView agreementFullView = new AgreementFullView();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("title", title);
        agreementFullView.setArguments(bundle);
        // add keeps the current page in place below and addToBackStack records the transaction, so
        // Back or agreementViewBack removes only the agreement view.
        getSupportFragmentManager().beginTransaction()
                .add(MResource.getIdByName(this, "id", "universalActivity_content"), agreementFullView)
                .addToBackStack(null)
                .commit();
    }

    public void agreementViewBack() {
        // In this class the agreement overlay is the only transaction put on the back stack, so
        // one pop removes it; popBackStack runs asynchronously.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * 显示巨合适龄提示图标,点击打开适龄说明
     */
    public void showAgeAppropriateView() {
        final JuHeAgeAppropriateMapper mapper = UniversalSDK.ageAppropriateMapper;
        // The age data is fetched on a background thread during init, so until it arrives, or when
        // it reports failure, no icon is shown.
        if (mapper == null || !mapper.success) {
            return;
        }
        // Later calls only show the existing tip again, so one activity never builds two icons.
        if (ageTips != null) {
            ageTips.show();
            return;
        }
        final ImageView iconView = new ImageView(this);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        //图标未加载时的占位大小
        iconView.setMinimumWidth(CommonStatus.getInstance().doToPx(40));
        iconView.setMinimumHeight(CommonStatus.getInstance().doToPx(40));
        if (mapper.icon != null && mapper.icon.length() > 0) {
            // The download runs on its own thread because Android forbids network access on the
            // main thread, and the bitmap is handed back through runOnUiThread because views may
            // only be changed there; a failed download leaves the blank icon at its minimum size.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = new LoadUrlBitMap().getHttpBitmap(mapper.icon);
                    if (bitmap != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iconView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }).start();
        }
        // Each click adds a fresh age page on top of the current one with no back-stack entry, so
        // Back does not remove it.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //JuHeAgeView.newInstance不设置参数,url由此传入;关闭按钮自行remove
                JuHeAgeView ageView = JuHeAgeView.newInstance(mapper.content_url, "");
                Bundle bundle = new Bundle();
                bundle.putString("url", mapper.content_url);
                ageView.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .add(MResource.getIdByName(UniversalActivity.this, "id", "universalActivity_content"), ageView)
                        .commit();
            }
        });
        // The icon's position comes from the mapper's pos_x and pos_y.
        ageTips = new JuHeAgeTips(this, iconView, mapper.pos_x, mapper.pos_y);
        // Published globally so other code can reach the tip; onDestroy clears this reference if
        // it still points here.
        CommonStatus.getInstance().tips = ageTips;
        ageTips.show();
    }
}
