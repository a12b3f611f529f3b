/*
 * Profile screen. onCreate reads the current KaixinUser once, fills in name, phone and avatar, and
 * sends every entry view to onClick, which opens the matching screen. It registers on the
 * avatar-change bus so a new avatar URL posted while this screen exists is loaded straight away,
 * and it unregisters in onDestroy. Logging out clears the Bmob session, posts "logout" on the
 * login bus and returns to MainActivity.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.bumptech.glide.Glide;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.utils.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人信息：显示昵称、手机号和头像，并提供进入自己的各个页面的入口和退出登录。
 * 需要已登录的用户，未登录时直接关闭。
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatarIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a logged-out start finishes without inflating the
        // layout. onDestroy still runs afterwards, which is why it guards its unregister.
        KaixinUser user = BmobUser.getCurrentUser(KaixinUser.class);
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_user_info);

        avatarIv = findViewById(R.id.iv_user_avatar);
        ((TextView) findViewById(R.id.tv_user_name)).setText(user.getDisplayName());
        ((TextView) findViewById(R.id.tv_user_phone)).setText(user.getMobilePhoneNumber());
        showAvatar(user.getAvatarUrl());

        // All entries share this activity as their listener, and onClick tells them apart by view
        // id. The avatar image and the change-avatar text lead to the same screen.
        int[] entries = {R.id.iv_user_avatar, R.id.tv_user_change_avatar, R.id.tv_user_my_score,
                R.id.tv_user_my_class, R.id.tv_user_study_score, R.id.tv_user_credit_rank,
                R.id.tv_user_level_test, R.id.btn_user_logout};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }

        // 换头像成功后 ChooseImageActivity 在这条总线上发出新头像的地址
        EventBusUtil.getAvatarChangeBus().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_avatar:
            case R.id.tv_user_change_avatar:
                startActivity(new Intent(this, ChooseImageActivity.class));
                break;
            case R.id.tv_user_my_score:
                startActivity(new Intent(this, MyScoreActivity.class));
                break;
            case R.id.tv_user_my_class:
                startActivity(new Intent(this, MyClassActivity.class));
                break;
            case R.id.tv_user_study_score:
                startActivity(new Intent(this, ScoreActivity.class));
                break;
            case R.id.tv_user_credit_rank:
                startActivity(new Intent(this, CreditRankActivity.class));
                break;
            case R.id.tv_user_level_test:
                HanziLevelTestUtil.showTestDialog(this);
                break;
            case R.id.btn_user_logout:
                logout();
                break;
        }
    }

    /**
     * 退出登录：清掉当前用户，在登录总线上通知首页刷新，然后回到首页。
     */
    private void logout() {
        // The session is cleared before the post, so subscribers that re-read the current user
        // already see nobody logged in.
        BmobUser.logOut();
        EventBusUtil.getLoginBus().post("logout");
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes the screens above
        // it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finished explicitly as well, because CLEAR_TOP only removes activities that sit above an
        // existing MainActivity in the same task.
        finish();
    }

    /**
     * Delivered on the main thread because the handler updates the avatar view through Glide.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvatarChange(String avatarUrl) {
        showAvatar(avatarUrl);
    }

    private void showAvatar(String avatarUrl) {
        // The default avatar drawable is shown until the image has loaded.
        Glide.with(this).load(avatarUrl).placeholder(R.drawable.ic_user_avatar_default).into(avatarIv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the early finish in onCreate returns before register is reached.
        if (EventBusUtil.getAvatarChangeBus().isRegistered(this)) {
            EventBusUtil.getAvatarChangeBus().unregister(this);
        }
    }
}
