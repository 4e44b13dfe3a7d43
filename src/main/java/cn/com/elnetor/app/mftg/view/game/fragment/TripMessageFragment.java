/*
 * Shows the push messages for one trip as a list of skinned cards. setParameters takes the trip as
 * its first argument, logs the team messages stored locally for that trip, and requests the trip's
 * push messages. When the response has error code 0, the fragment stores the list and either shows
 * the empty label or attaches a new adapter. init binds views and applies the skin only if the
 * trip is already set, and the request callback writes to noMsg and listView, which init assigns.
 * Both the back action and the title's left icon call disappear.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.db.DBHelper;
import cn.com.elnetor.app.mftg.db.greendao.MessageTeamBeanDao;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserPushMessage;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;

import app.net.RequestHelper;
import app.net.RequestCallback;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.Date;
import java.util.List;

/**
 * A game fragment that lists one trip's messages. The trip must be given through setParameters.
 */
public class TripMessageFragment extends BaseGameFragment {





    public TripMessageFragment(){
        super();
        GAME_VIEW_TAG = "team_message";

    }


    /**
     * Returns a fragment with no trip. The trip arrives later through setParameters.
     */
    public static TripMessageFragment newInstance(){
        TripMessageFragment fragment = new TripMessageFragment();
        return fragment;
    }

    /**
     * Adds no loading of its own, because the messages are fetched in setParameters.
     */
    @Override
    protected void getData() {
        super.getData();
    }

    /**
     * Fills the base top bar info, then hides the back icon and clears the title, because this
     * layout draws its own title bar through topTitle.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        mTopBarInfo.title = "";
        return mTopBarInfo;
    }

    /**
     * Closes the fragment and returns true, reporting the back press as handled.
     */
    @Override
    public boolean handleBack() {
        disappear();
        return true;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trip_message,container,false);
        // Without a trip, the bare layout is returned, with no views bound and no skin applied.
        if(tripBean == null){
            return rootView;
        }
        RelativeLayout bacRl = (RelativeLayout)rootView.findViewById(R.id.bacRl);
        noMsg = (TextView)rootView.findViewById(R.id.no_msg);
        listView = (ListView)rootView.findViewById(R.id.msg_list);
        topTitle = (BackTopTitleView)rootView.findViewById(R.id.view_message_title);
        topTitle.setTitleText(tripBean.getTitle());
        topTitle.setLeftBackClickListener(()->{
            disappear();
        });
        // Takes the background, the exit icon and the title text style from the message section of
        // the current skin.
        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        SkinResourceLoader.setSkinBackground(bacRl,skinBean.getCommonUi().getMessageUi().getBacPath());
        SkinResourceLoader.setSkinImage(topTitle.getLeftIcon(),skinBean.getCommonUi().getMessageUi().getExitIconPath());
        SkinResourceLoader.applySkinTextStyle(topTitle.getTitle(),skinBean.getCommonUi().getMessageUi().getTitleText().getTextType(),
                skinBean.getCommonUi().getMessageUi().getTitleText().getTextColor());
        return rootView;
    }

    /**
     * Null until setParameters receives a trip as its first argument.
     */
    private TripBean tripBean;
    private TextView noMsg;
    @Override
    public void setParameters(Object... args) {
        // Arguments after the first are ignored. An empty call keeps any trip set earlier.
        if(args.length > 0) {
            tripBean = (TripBean)args[0];
        }

        // Queries the local team messages whose Tripid matches this trip. The result is only
        // logged and is not shown.
        if(tripBean != null) {
            LogUtils.e(DBHelper.getInstance().getSession().getMessageTeamBeanDao().queryBuilder().
                    where(MessageTeamBeanDao.Properties.Tripid.eq(tripBean.getId())).list());
        }
        if(tripBean !=null){
            RequestHelper.getInstance().getUserPushMessages(tripBean.getId(), new RequestCallback() {
                @Override
                public void onRequest(String path, boolean started, boolean silent) {

                }

                @Override
                public void onSuccess(String result, String path, int actionId) {
                    LogUtils.e(result);
                    Gson gson = new Gson();
                    // Only error code 0 updates the screen. Any other code leaves the list and
                    // label as they were.
                    UserPushMessage pushMessage = gson.fromJson(result,UserPushMessage.class);
                    if(pushMessage.getError_code() == 0){
                        // Replaces the list that the adapter reads, so the adapter must not
                        // outlive this assignment with a different list.
                        dataList = pushMessage.getData();

                        // A null or empty list shows the no-messages label. Otherwise a fresh
                        // adapter is built for every successful response.
                        if(dataList == null || dataList.size() <= 0){
                            noMsg.setVisibility(View.VISIBLE);
                        }else{
                            mAdapter = new TeamMessageAdapter();
                            listView.setAdapter(mAdapter);
                            noMsg.setVisibility(View.GONE);
                        }

                    }
                }

                // Bad network and error callbacks leave the screen unchanged.
                @Override
                public void onBadNetwork(String path) {

                }

                @Override
                public void onError(String error, String path, int actionId) {

                }
            });
        }

    }

    /**
     * Shared with TeamMessageAdapter, which reads it directly for its count and rows.
     */
    private List<UserPushMessage.DataBean> dataList;
    private BackTopTitleView topTitle;
    private ListView listView;
    private TeamMessageAdapter mAdapter;




    /**
     * Binds dataList rows to message cards. It is created only after a non-empty list arrives, so
     * getCount can call dataList.size().
     */
    class TeamMessageAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are read from dataList by position inside getView, so no item object or stable
            // id is provided.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder = null;
            // Inflates a card once and keeps its child views in a ViewHolder tag. Recycled views
            // reuse the holder instead of calling findViewById again.
            if(convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_trip_message_layout,null);
                mViewHolder = new ViewHolder();
                mViewHolder.rootViewLl = (LinearLayout)convertView.findViewById(R.id.rootViewLl);
                mViewHolder.msg_title_date_rl = (RelativeLayout)convertView.findViewById(R.id.msg_title_date_rl);
                mViewHolder.msg_title = (TextView)convertView.findViewById(R.id.msg_title);
                mViewHolder.msg_time = (TextView)convertView.findViewById(R.id.msg_time);
                mViewHolder.msg_content = (TextView)convertView.findViewById(R.id.msg_content);
                convertView.setTag(mViewHolder);
            }else{
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Card width starts at 90.4% of ScreenUtils.getScreenWidth(). Below minUnit it is kept as is, from minUnit
            // to maxUnit it is clamped to minUnit, and above maxUnit it is cut to 60%. For
            // example, 1000 gives 904 before clamping.
            int width = (int)(ScreenUtils.getScreenWidth() * 0.904);
            int minUnit = XPopupUtils.dp2px(getContext(),428.0F);
            int maxUnit = XPopupUtils.dp2px(getContext(),713.0F);
            if(width >= minUnit && width <= maxUnit) {
                width = minUnit;
            }else if(width > maxUnit) {
                width = (int)(width*0.60d);
            }
            // Height is 35% of width. If width stays 904, height is 316, the title row is 822 by
            // 53, its top margin is 37, and its side margins are 36.
            int height = (int)(width * 0.35d);
            ViewSizeUtil.setSize(mViewHolder.rootViewLl,width,height);
            ViewSizeUtil.setSize(mViewHolder.msg_title_date_rl,(int)(width * 0.91d),(int)(height * 0.17d));
            // The casts require the title row and the content to sit directly inside a
            // LinearLayout.
            LinearLayout.LayoutParams titleParam =  (LinearLayout.LayoutParams)mViewHolder.msg_title_date_rl.getLayoutParams();
            titleParam.topMargin = (int)(height * 0.12d);
            titleParam.leftMargin = (int)(width * 0.04d);
            titleParam.rightMargin = (int)(width * 0.04d);
            mViewHolder.msg_title_date_rl.setLayoutParams(titleParam);

            // The content sits below the title row, with a top margin of 10% of the height, 31 for
            // a height of 316, and the same 4% side margins.
            LinearLayout.LayoutParams contentParam =  (LinearLayout.LayoutParams)mViewHolder.msg_content.getLayoutParams();
            contentParam.topMargin = (int)(height * 0.10d);
            contentParam.leftMargin = (int)(width * 0.04d);
            contentParam.rightMargin = (int)(width * 0.04d);
            mViewHolder.msg_content.setLayoutParams(contentParam);

            // The skin is applied again on every bind, so a recycled card shows the current skin.
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            SkinResourceLoader.setSkinBackground(mViewHolder.rootViewLl,skinBean.getCommonUi().getMessageUi().getMessageCard().getCardBacPath());
            SkinResourceLoader.applySkinTextStyle(mViewHolder.msg_title,skinBean.getCommonUi().getMessageUi().getMessageCard().getCardTitle().getTextType(),
                    skinBean.getCommonUi().getMessageUi().getMessageCard().getCardTitle().getTextColor());
            SkinResourceLoader.applySkinTextStyle(mViewHolder.msg_content,skinBean.getCommonUi().getMessageUi().getMessageCard().getCardContent().getTextType(),
                    skinBean.getCommonUi().getMessageUi().getMessageCard().getCardContent().getTextColor());
            SkinResourceLoader.applySkinTextStyle(mViewHolder.msg_time,skinBean.getCommonUi().getMessageUi().getMessageCard().getCardDate().getTextType(),
                    skinBean.getCommonUi().getMessageUi().getMessageCard().getCardDate().getTextColor());


            UserPushMessage.DataBean dataBean = dataList.get(position);
            mViewHolder.msg_title.setText(dataBean.getTitle());
            // The time shows as "yyyy-MM-dd HH:mm". A missing or unparsable date sets empty text,
            // which also clears text left over in a recycled view.
            if(dataBean.getDateTime() != null){
                Date date = StringUtils.parseDateTime(dataBean.getDateTime());

                if(date != null){
                    String formatTime = TimeUtils.date2String(date,TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm"));
                    mViewHolder.msg_time.setText(formatTime);
                }else{
                    mViewHolder.msg_time.setText("");
                }

            }else{
                mViewHolder.msg_time.setText("");
            }

            mViewHolder.msg_content.setText(dataBean.getMessage());


            return convertView;
        }

        /**
         * Holds the card's views so they are looked up only when the card is first inflated.
         */
        class ViewHolder{

            TextView msg_title;
            TextView msg_time;
            TextView msg_content;
            LinearLayout rootViewLl;
            RelativeLayout msg_title_date_rl;
        }
    }



}
