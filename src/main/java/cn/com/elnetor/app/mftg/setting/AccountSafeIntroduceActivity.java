/*
 * Account cancellation screen with three states: the start introduction, a failure layout and a
 * success layout. The submit button starts disabled while a Handler counts down 30 seconds with
 * message 1, after which it can open the confirmation dialog. The cancellation result arrives as
 * an AccountCancelEvent on EventBus, which this activity registers for in onCreate and leaves in
 * onDestroy. Success clears the local data, hides the back icon, and runs a second 6-second
 * countdown with message 2 that logs out and goes to the login chooser. Failure shows the error
 * text. After a success the back key moves the task to the background instead of returning.
 */
package cn.com.elnetor.app.mftg.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.ChoseLoginActivity;
import cn.com.elnetor.app.mftg.funbase.AccountCancelEvent;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;

import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dialog.AccountCancelDialog;

/**
 * 介绍界面
 * 状态有三种：1、未提交展示界面
 * 2、注销失败界面
 * 3、注销成功界面
 */
public class AccountSafeIntroduceActivity extends BaseActivity implements View.OnClickListener {

    private BackTopTitleView topBar;
    private ImageView icon;
    private RelativeLayout startLayout;
    private RelativeLayout failLayout;
    private RelativeLayout successLayout;
    private TextView introduceText;
    private TextView submitButton;
    private TextView failResultText;
    private TextView successResultText;
    /**
     * Seconds shown on the submit button, lowered by one on each message-1 tick.
     */
    private int submitCountdown = 30;
    /**
     * Seconds before the automatic return to login after a successful cancellation, lowered by one
     * on each message-2 tick.
     */
    private int backCountdown = 6;
    /**
     * Set only when cancellation succeeds, and checked by onKeyDown so that back can no longer
     * reach the earlier screens.
     */
    private boolean canExit;
    /**
     * Built during construction on the main thread, so its messages run on the UI thread and can
     * update views directly.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each tick lowers the count, shows it and asks for the next tick one second
                    // later. Starting at 30, the ticks show 29 down to 0, and the 31st tick, about
                    // 31 s in, restores the plain label and enables the button.
                    if (submitCountdown > 0) {
                        submitCountdown--;
                        submitButton.setText(getString(R.string.account_cancel_submit) + "（" + submitCountdown + "）");
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        submitButton.setText(getString(R.string.account_cancel_submit));
                        submitButton.setBackgroundResource(R.drawable.commit_account_cancel_tv_can_use);
                        submitButton.setClickable(true);
                        // Clears any message 1 still queued, so the enabled state is not touched
                        // again.
                        countdownHandler.removeMessages(1);
                    }
                    break;
                case 2:
                    // The same pattern runs from 6: the ticks show 5 down to 0, and the seventh
                    // clears the data again and goes to the login chooser.
                    if (backCountdown > 0) {
                        backCountdown--;
                        successResultText.setText(getString(R.string.account_cancel_back_to_home) + "（" + backCountdown + "）");
                        countdownHandler.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        successResultText.setText(getString(R.string.account_cancel_back_to_home));
                        logoutAllData();
                        redirectToLogin();
                    }
                    break;
            }
        }
    };

    private void initView() {
        topBar = findViewById(R.id.view_setting_topbar);
        icon = findViewById(R.id.account_cancel_iv);

        startLayout = findViewById(R.id.account_cancel_start);
        failLayout = findViewById(R.id.account_cancel_fail);
        successLayout = findViewById(R.id.account_cancel_success);

        introduceText = findViewById(R.id.account_cancel_introduce);
        submitButton = findViewById(R.id.commit_account_cancel_tv);
        successResultText = findViewById(R.id.account_cancel_success_result);
        failResultText = findViewById(R.id.account_cancel_fail_result);

        startLayout.setVisibility(View.VISIBLE);
        introduceText.setText(R.string.account_cancel_introduce);
        // The starting count is shown right away, because the first tick comes one second later.
        submitButton.setText(getString(R.string.account_cancel_submit) + "（" + submitCountdown + "）");
        submitButton.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so disabling it has to come after the
        // listener is set.
        submitButton.setClickable(false);

        // This starts the submit countdown; each tick schedules the one after it.
        countdownHandler.sendEmptyMessageDelayed(1, 1000);

        topBar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    private void redirectToLogin() {
        Intent intent = new Intent(AccountSafeIntroduceActivity.this, ChoseLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
    }

    /**
     * MAIN thread mode runs this on the UI thread whichever thread posted the event, so the view
     * changes here are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void accountCancelEvent(AccountCancelEvent event) {
        // The submit button is hidden in both outcomes, so the cancellation cannot be sent twice.
        submitButton.setVisibility(View.GONE);
        if (event.isSuccess()) {
            // Local data is cleared as soon as success is known, before the countdown starts, and
            // it is cleared again when the countdown ends or the user taps.
            logoutAllData();
            icon.setBackgroundResource(R.drawable.account_success_icon);
            introduceText.setText(getString(R.string.account_cancel_success));

            startLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            successResultText.setText(getString(R.string.account_cancel_back_to_home) + "（" + backCountdown + "）");
            successResultText.setOnClickListener(this);
            // Hiding back and setting canExit stop the user from going back into screens of the
            // cancelled account.
            topBar.setLeftIconVisible(false);
            canExit = true;
            countdownHandler.sendEmptyMessageDelayed(2, 1000);
        } else {
            icon.setBackgroundResource(R.drawable.account_fail_icon);
            introduceText.setText(getString(R.string.account_cancel_logout_failed));

            startLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
            // Failure shows the event's error text and starts no countdown; the back button stays
            // usable.
            failResultText.setText(event.getErrorMsg());
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_account_cancel_tv:
                // The dialog opens only once the countdown has made the button clickable.
                if (submitButton.isClickable()) {
                    Dialog dialog = new AccountCancelDialog(this);
                    // The dialog cannot be closed by back or an outside touch, so the user has to
                    // answer it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                }
                break;
            case R.id.account_cancel_success_result:
                // Tapping the result text skips the rest of the countdown. Removing the queued
                // message 2 stops the handler from logging out and redirecting a second time.
                logoutAllData();
                redirectToLogin();
                if (countdownHandler != null) {
                    countdownHandler.removeMessages(2);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe_introduce);

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        // Registration comes before initView and must be matched by the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Both countdowns are removed so that no delayed tick touches the views or redirects after
        // the activity is gone.
        if (countdownHandler != null) {
            countdownHandler.removeMessages(1);
            countdownHandler.removeMessages(2);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once cancellation has succeeded, back sends the whole task to the background and returns
        // true to consume the key; before that, back works as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && canExit) {
            this.moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
