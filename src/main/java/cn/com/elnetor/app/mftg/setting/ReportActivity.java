/*
 * Static screen with report instructions. It only inflates its layout and wires the top bar's back
 * button to finish, with no requests and no input handling.
 */
package cn.com.elnetor.app.mftg.setting;

import android.os.Bundle;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;

/**
 * 举报：shows how to report content.
 */
public class ReportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        BackTopTitleView topBar = findViewById(R.id.view_report_topbar);
        topBar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }
}
