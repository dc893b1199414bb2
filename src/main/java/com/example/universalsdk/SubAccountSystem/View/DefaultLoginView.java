/*
 * Reuses SubAccountExplainView's view setup with its own layout, which must contain the same three
 * ids, and closes through the parent's removeDefaultLoginView.
 */
package com.example.universalsdk.SubAccountSystem.View;

/**
 * 默认登录说明页面，与小号说明页同样式，盖在子账号主画面上，返回时由父页面移除
 */
public class DefaultLoginView extends SubAccountExplainView {

    @Override
    protected String layoutName() {
        return "universal_fragment_default_login_view";
    }

    @Override
    protected void close(BaseSubAccountSystem parent) {
        parent.removeDefaultLoginView();
    }
}
