/*
 * Settings screen showing the current textbook edition and routing each row to its target. The
 * edition code is read through SPUtil and mapped to a label. A dialog can change it, which updates
 * the label through its callback. The other rows open local screens, web pages in WebViewActivity,
 * or the app-store listing.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.view.dialog.ChooseEditionDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Edition codes 1 to 3; both the label lookup and the chooser dialog use them.
     */
    public static final int EDITION_RJB = 1;
    public static final int EDITION_YWS = 2;
    public static final int EDITION_CCB = 3;
    private TextView nowEditionTv;
    private int edition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Read before initView because the label depends on it.
        edition = SPUtil.getEdition(this);

        initView();
        setListener();
    }

    private void initView() {
        nowEditionTv = findViewById(R.id.tv_edition);

        // An edition outside 1 to 3 leaves editionStr null, so the label shows no text.
        String editionStr = null;
        switch (edition) {
            case EDITION_RJB:
                editionStr = getString(R.string.edition_rjb);
                break;
            case EDITION_YWS:
                editionStr = getString(R.string.edition_yws);
                break;
            case EDITION_CCB:
                editionStr = getString(R.string.edition_ccb);
                break;
            default:
                break;
        }
        nowEditionTv.setText(editionStr);
    }

    private void setListener() {
        // 选择教材版本
        findViewById(R.id.rl_textbook_choose).setOnClickListener(this);
        // 用户反馈
        findViewById(R.id.rl_user_feedback).setOnClickListener(this);
        // 软件评分
        findViewById(R.id.rl_software_grade).setOnClickListener(this);
        // 版本更新
        findViewById(R.id.rl_versions_update).setOnClickListener(this);
        // 关于我们
        findViewById(R.id.rl_about_us).setOnClickListener(this);
        // 用户协议
        findViewById(R.id.rl_user_agreement).setOnClickListener(this);
        // 隐私协议
        findViewById(R.id.rl_privacy_policy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each settings row shares this handler and is told apart by view id.
        switch (v.getId()) {
            case R.id.rl_about_us: // 关于我们
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.rl_privacy_policy: // 隐私协议
                // Web documents are shown in WebViewActivity, which receives the page address and
                // title as extras.
                intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("EXTRA_URL", "https://docs.example/privacy-policy");
                intent.putExtra("EXTRA_TITLE", "隐私政策");
                startActivity(intent);
                break;
            case R.id.rl_software_grade: // 软件评分
                // Opens the store search for this app's own package name. If no app handles the
                // market scheme, startActivity throws ActivityNotFoundException, which is caught
                // and printed, so the tap does nothing.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://search?q=pname:" + getPackageName()));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rl_textbook_choose: // 教材版本选择
                showChooseEditionDialog();
                break;
            case R.id.rl_user_agreement: // 用户协议
                intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("EXTRA_URL", "https://docs.example/user-agreement");
                intent.putExtra("EXTRA_TITLE", "服务协议");
                startActivity(intent);
                break;
            case R.id.rl_user_feedback: // 用户反馈
                startActivity(new Intent(this, UserFeedbackActivity.class));
                break;
            default:
                break;
        }
    }

    private void showChooseEditionDialog() {
        // The dialog is given the current edition. Its callback updates only this screen's field
        // and label, using the same code-to-label mapping as initView.
        ChooseEditionDialog dialog = new ChooseEditionDialog(this, edition, new ChooseEditionDialog.OnEditionChangeListener() {
            @Override
            public void OnEditionChange(int nowEdition) {
                edition = nowEdition;
                String editionStr = null;
                switch (nowEdition) {
                    case EDITION_RJB:
                        editionStr = getString(R.string.edition_rjb);
                        break;
                    case EDITION_YWS:
                        editionStr = getString(R.string.edition_yws);
                        break;
                    case EDITION_CCB:
                        editionStr = getString(R.string.edition_ccb);
                        break;
                    default:
                        break;
                }

                nowEditionTv.setText(editionStr);
            }
        });
        // Showing a dialog on a finishing activity can fail with a window token error, so it is
        // skipped then.
        if (!isFinishing()) dialog.show();
    }
}
