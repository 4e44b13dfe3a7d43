/*
 * Shows one group's results screen. The trip and my team come from BundleStore; the trace type,
 * created type, team id and group name come from intent extras. The screen sets the title and back
 * button, and hosts a GameOverGroupFragment built from these values.
 */
package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GameOverGroupFragment;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;

import store.BundleStore;

/**
 * One group's results, opened from the "all groups" tab in infect mode. Extras traceType,
 * mCreatedType, groupName, teamId; trip and team come through BundleStore.
 */
public class GrabGameOverGroupActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_game_over_group);
        TripBean mTrip = (TripBean) BundleStore.getInstance().get("bundle.trip");
        TeamInfoBean myTeam = (TeamInfoBean) BundleStore.getInstance().get("bundle.my.team");
        // Missing extras fall back to -1 for both types and 0 for the team id, and these values
        // are passed on unchanged to the fragment.
        int traceType = getIntent().getIntExtra("traceType", -1);
        int mCreatedType = getIntent().getIntExtra("mCreatedType", -1);
        long teamId = getIntent().getLongExtra("teamId", 0);
        TextView titleTv = findViewById(R.id.groupTitleTv);
        titleTv.setText(getIntent().getStringExtra("groupName"));
        findViewById(R.id.backIv).setOnClickListener(v -> finish());
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and replacing it again would build a second, fresh fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.groupContainer, GameOverGroupFragment.newInstance(mTrip, myTeam, traceType, mCreatedType, teamId))
                    .commit();
        }
    }
}
