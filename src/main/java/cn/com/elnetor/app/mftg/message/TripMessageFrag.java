/*
 * Lists push messages for one trip as skinned cards. setTrip must be called before the view is
 * created; without a trip the layout is inflated, but no view lookup or request happens.
 * onViewCreated logs this trip's locally stored team messages and requests the user's push
 * messages. A response with error code 0 either installs MessageAdapter over its data or, when
 * there is none, shows the empty text. Each card's size and margins derive from the screen width.
 */
package cn.com.elnetor.app.mftg.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.achieve.BaseFragment;
import cn.com.elnetor.app.mftg.db.DBHelper;
import cn.com.elnetor.app.mftg.db.greendao.MessageTeamBeanDao;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserPushMessage;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.Date;
import java.util.List;

public class TripMessageFrag extends BaseFragment {


    /**
     * Set from a response with error code 0. The adapter is created only after this list has been
     * checked to be non-empty.
     */
    private List<UserPushMessage.DataBean> messages;
    private MessageAdapter adapter;
    private TextView emptyView;
    private ListView messageList;
    private TripBean trip;



    /**
     * Inflates its own layout after super.onCreateView. With no trip, emptyView and messageList
     * stay null, which onViewCreated tolerates because it also skips its work when trip is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_message_system, container, false);
        if (trip == null) {
            return view;
        }
        emptyView = (TextView) view.findViewById(R.id.no_msg);
        messageList = (ListView) view.findViewById(R.id.msg_list);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (trip != null) {
            // Logs the team messages stored in the local database for this trip id.
            LogUtils.e(DBHelper.getInstance().getSession().getMessageTeamBeanDao().queryBuilder().where
                    (MessageTeamBeanDao.Properties.Tripid.eq(trip.getId())).list());
            // Requests this trip's push messages. Only onSuccess acts; the other callbacks are
            // empty, so a failure leaves both the list and the empty text as inflated.
            RequestHelper.getInstance().getUserPushMessages(trip.getId(), new RequestCallback() {
                @Override
                public void onSuccess(String result, String path, int actionId) {
                    LogUtils.e(result);
                    UserPushMessage userPushMessage = new Gson().fromJson(result, UserPushMessage.class);

                    // A non-zero error code changes nothing on screen. Example: code 0 with two
                    // messages shows a two-row list and hides the empty text, while code 0 with
                    // null or no data shows the empty text.
                    if (userPushMessage.getError_code() == 0) {
                        messages = userPushMessage.getData();
                        if (messages != null && messages.size() > 0) {
                            adapter = new MessageAdapter();
                            messageList.setAdapter(adapter);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            //no msg
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onError(String error, String path, int actionId) {

                }

                @Override
                public void onBadNetwork(String path) {

                }

                @Override
                public void onRequest(String path, boolean started, boolean silent) {

                }
            });
        }
    }

    /**
     * Must be called before onCreateView, the only place the view fields are looked up.
     */
    public void setTrip(TripBean trip) {
        this.trip = trip;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_system;
    }

    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // messages is non-null here because the adapter is created only after that check.
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView through its tag holder, then recomputes sizes, margins, skin styles
         * and text on every call, so a recycled row never keeps another row's values.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_system_msg, null);
                holder = new MessageItemHolder();
                holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.rootViewLl);
                holder.titleDateLayout = (RelativeLayout) convertView.findViewById(R.id.msg_title_date_rl);
                holder.titleText = (TextView) convertView.findViewById(R.id.msg_title);
                holder.timeText = (TextView) convertView.findViewById(R.id.msg_time);
                holder.contentText = (TextView) convertView.findViewById(R.id.msg_content);
                convertView.setTag(holder);
            } else {
                holder = (MessageItemHolder) convertView.getTag();

            }
            // Uses the same width rule as the message pager: 90.4% of the screen width, clamped.
            // Example at 3 px per dp on a 1080 px screen: the result is 976 px, below 428dp (1284
            // px), so it is kept, and the card is then 341 px tall.
            int actionBarHeight = (int) (ScreenUtils.getScreenWidth() * 0.904);
            int min = XPopupUtils.dp2px(getContext(), 428);
            int max = XPopupUtils.dp2px(getContext(), 713);
            if (actionBarHeight >= min && actionBarHeight <= max) {
                actionBarHeight = min;
            } else if (actionBarHeight > max) {
                actionBarHeight = (int) (actionBarHeight * 0.6);
            }
            int cardHeight = (int) (actionBarHeight * 0.35);
            ViewSizeUtil.setSize(holder.rootLayout, actionBarHeight, cardHeight);
            // Continuing the example, the title row is 888 by 68 px, with a 28 px top margin and
            // 39 px side margins, and the content gets a 34 px top margin.
            ViewSizeUtil.setSize(holder.titleDateLayout, (int) (actionBarHeight * 0.91), (int) (cardHeight * 0.2));
            // These casts assume both views sit directly in a LinearLayout.
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.titleDateLayout.getLayoutParams();
            layoutParams1.topMargin = (int) (cardHeight * 0.083);
            layoutParams1.leftMargin = (int) (actionBarHeight * 0.04);
            layoutParams1.rightMargin = (int) (actionBarHeight * 0.04);
            holder.titleDateLayout.setLayoutParams(layoutParams1);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) holder.contentText.getLayoutParams();
            layoutParams2.topMargin = (int) (cardHeight * 0.1);
            layoutParams2.leftMargin = (int) (actionBarHeight * 0.04);
            layoutParams2.rightMargin = (int) (actionBarHeight * 0.04);
            holder.contentText.setLayoutParams(layoutParams2);
            SkinBean skinBean = SkinResourceLoader.getSkinBean();

            SkinResourceLoader.setSkinBackground(holder.rootLayout, skinBean.getCommonUi().getMessageUi().getMessageCard().getCardBacPath());
            SkinResourceLoader.applySkinTextStyle(holder.titleText, skinBean.getCommonUi().getMessageUi().getMessageCard().getCardTitle().getTextType(), skinBean.getCommonUi().getMessageUi().getMessageCard().getCardTitle().getTextColor());
            SkinResourceLoader.applySkinTextStyle(holder.contentText, skinBean.getCommonUi().getMessageUi().getMessageCard().getCardContent().getTextType(), skinBean.getCommonUi().getMessageUi().getMessageCard().getCardContent().getTextColor());
            SkinResourceLoader.applySkinTextStyle(holder.timeText, skinBean.getCommonUi().getMessageUi().getMessageCard().getCardDate().getTextType(), skinBean.getCommonUi().getMessageUi().getMessageCard().getCardDate().getTextColor());

            UserPushMessage.DataBean dataBean = messages.get(position);
            holder.titleText.setText(dataBean.getTitle());
            // Both fallbacks set empty text so a reused row does not keep an older time. A null
            // result from StringUtils.parseDateTime is treated like a missing date.
            if (dataBean.getDateTime() != null) {

                Date d = StringUtils.parseDateTime(dataBean.getDateTime());
                if (d != null) {
                    // Only the hour and minute are shown, without the date.
                    holder.timeText.setText(TimeUtils.date2String(d, TimeUtils
                            .getSafeDateFormat("HH:mm")));
                } else {
                    holder.timeText.setText("");
                }
            } else {
                holder.timeText.setText("");
            }
            holder.contentText.setText(dataBean.getMessage());
            return convertView;
        }

        /**
         * Caches the row's views in convertView's tag.
         */
        class MessageItemHolder {
            LinearLayout rootLayout;
            RelativeLayout titleDateLayout;
            TextView titleText;
            TextView timeText;
            TextView contentText;
        }
    }
}
