/*
 * Shows a four-digit number pad as a game view overlay that collects a team number and hands it to
 * JoinTeamActivity. appear() records the team, trip and team type before the pad is used, and
 * init() inflates the layout and wires the digit keys, the delete key, the top area and the create
 * button. Digit keys and delete edit input_number in place and show or hide input_number_hint to
 * match. The create button reads that text, stores it in BundleStore with the trip and type,
 * starts the activity and closes the overlay, whose dim background is switched on only after the
 * appear animation.
 */
package cn.com.elnetor.app.mftg.view.game;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.event.EventDetailAty;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.team.JoinTeamActivity;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;

import store.BundleStore;

public class CreateTeamView extends BaseGameView {


    /**
     * Kept separately from getContext() because the create button reads strings and starts
     * activities through it.
     */
    private final Context mContext;
    private View view;
    private RelativeLayout top;

    private TextView text0;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private TextView text5;
    private TextView text6;
    private TextView text7;
    private TextView text8;
    private TextView text9;
    private ImageView delete;
    private TextView input_number;
    private TextView input_number_hint;
    private TextView btn_team_create;

    private TripBean mTrip;
    /**
     * Copied into BundleStore under bundle.team.type when the create button is pressed.
     */
    private int mTeamType;
    private TeamInfoBean mTeam;

    public CreateTeamView(Context context) {
        this(context, null);
    }

    public CreateTeamView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);

    }

    public CreateTeamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
        // Dimming starts only once the appear animation has ended; afterDisappear and init both
        // set this same view back to transparent.
        view.setBackgroundColor(getResources().getColor(R.color.black_70));
    }

    @Override
    protected void afterDisappear() {
        super.afterDisappear();
        view.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Must run before the create button is pressed, since its click handler reads mTrip and
     * mTeamType set here; a team whose isTest() returns true forces the type to 1 whatever
     * teamType was passed.
     */
    public void appear(TeamInfoBean team,TripBean trip,int teamType) {
        super.appear();
        this.mTeam = team;
        this.mTrip = trip;
        this.mTeamType = teamType;
        if(team != null && team.isTest()) {
            this.mTeamType = 1;
        }
    }

    @Override
    protected void init() {
        // Inflating with this view as root attaches the layout directly, so the findViewById calls
        // below search inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_event_detail_create_team, this);

        GAME_VIEW_TAG = 12;

        top = (RelativeLayout) findViewById(R.id.top);
        view = (View) findViewById(R.id.view);
        view.setBackgroundColor(getResources().getColor(R.color.transparent));


        // 初始化
        text0 = (TextView) findViewById(R.id.text0);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        text4 = (TextView) findViewById(R.id.text4);
        text5 = (TextView) findViewById(R.id.text5);
        text6 = (TextView) findViewById(R.id.text6);
        text7 = (TextView) findViewById(R.id.text7);
        text8 = (TextView) findViewById(R.id.text8);
        text9 = (TextView) findViewById(R.id.text9);
        delete = (ImageView) findViewById(R.id.delete_text);

        input_number = (TextView) findViewById(R.id.input_number);
        input_number_hint = (TextView) findViewById(R.id.input_number_hint);

        btn_team_create = (TextView) findViewById(R.id.btn_team_create);


        // All ten digit keys share one listener that appends the key's own label text, so each
        // label must be the digit it types.
        text0.setOnClickListener(textClickListener);
        text1.setOnClickListener(textClickListener);
        text2.setOnClickListener(textClickListener);
        text3.setOnClickListener(textClickListener);
        text4.setOnClickListener(textClickListener);
        text5.setOnClickListener(textClickListener);
        text6.setOnClickListener(textClickListener);
        text7.setOnClickListener(textClickListener);
        text8.setOnClickListener(textClickListener);
        text9.setOnClickListener(textClickListener);


        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the last character: "123" becomes "12", and "1" becomes empty, which
                // brings the hint back. An empty field is left alone, so substring never gets a
                // negative end index.
                if(input_number == null) {
                    return;
                }
                String strNumber = input_number.getText().toString();
                if(StringUtils.isEmpty(strNumber)){
                    return;
                }
                String s = strNumber.substring(0, strNumber.length() - 1);
                input_number.setText(s);
                if(StringUtils.isEmpty(s)){
                    input_number_hint.setVisibility(VISIBLE);
                }else{
                    input_number_hint.setVisibility(GONE);
                }
            }
        });
        
        top.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disappear();
			}
		});

        btn_team_create.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field shows the join hint toast and keeps the overlay open.
                String strNumber = input_number.getText().toString();
                if(StringUtils.isEmpty(strNumber)){
                    ToastHelper.showCenterToast(mContext.getString(R.string.join_hint));
                    return;
                }

                // 创建球队
                Intent intent = new Intent(getContext(), JoinTeamActivity.class);
                // The number, trip and type reach JoinTeamActivity through BundleStore under these
                // three keys, not as intent extras.
                BundleStore.getInstance().put("bundle.team.desc", strNumber);
                BundleStore.getInstance().put("bundle.trip", mTrip);
                BundleStore.getInstance().put("bundle.team.type", mTeamType);

                // From an EventDetailAty the activity is started for a result with request code 4;
                // any other context starts it without expecting a result.
                if (getContext() instanceof EventDetailAty) {
                    ((EventDetailAty) mContext).startActivityForResult(intent, 4);
                } else {
                    mContext.startActivity(intent);
                }

                // The overlay closes after either start path.
                disappear();
            }
        });

        // A clickable view consumes the taps it receives, so touches on the overlay do not fall
        // through to the views beneath it.
        setClickable(true);
        
        top.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disappear();
			}
		});

        // The base class's init runs last, after the layout and all listeners are in place.
        super.init();
    }


    private OnClickListener textClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (input_number == null) {
                return;
            }
            String strNumber = input_number.getText().toString();
            // Input stops at four characters: from "123" a tap on 4 gives "1234", and any further
            // tap returns here.
            if (strNumber.length() >= 4) {
                // 输满4位就不再输
                return;
            }
            if (v instanceof TextView) {
            	String textRess = (String) ((TextView) v).getText();
                // A 0 is refused as the first digit, so the number never starts with zero.
                if(strNumber.length() == 0 && "0".equals(textRess)) {
					return;
				}
            	
                String numberStr = strNumber + textRess;
                input_number.setText(numberStr);
                if(StringUtils.isEmpty(numberStr)){
                	input_number_hint.setVisibility(VISIBLE);
                }else{
                	input_number_hint.setVisibility(GONE);
                }
            }
        }
    };

}
