/*
 * Shows trip cards in a RecyclerView and sorts the trips into three status groups for tabbed
 * views. resetData(list) takes the list as the shown rows, classifies each trip through
 * applyStatus into in-progress, not-started and finished lists, and sorts newest first. showTab
 * then swaps the shown rows for one of those groups. Binding fills the cover, title, time and
 * status tag, and passes taps to the TripSelectListener.
 */
package cn.com.elnetor.app.mftg.mainfrag.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.view.pickers.util.DateUtils;
import cn.com.elnetor.app.mftg.view.reboyndView.adapter.PageableAdapter;

import com.bumptech.glide.Glide;
import com.lihang.ShadowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import listener.TripSelectListener;

public class TripRecyclerViewAdapter extends PageableAdapter<RecyclerView.ViewHolder, TripBean> {

    /**
     * Rows being shown. After resetData(list) this is the passed list object itself, not a copy,
     * so the clear() in showTab also empties the caller's list.
     */
    private List<TripBean> displayList = new ArrayList<>();

    /**
     * The group lists are filled only by applyStatus, and each add is guarded by contains, so
     * repeated binds never add an equal bean twice. One trip can sit in two groups: an IN_PROGRESS
     * trip with a future start lands in both inProgressTrips and signUpTrips.
     */
    private List<TripBean> inProgressTrips = new ArrayList<>();
    private List<TripBean> signUpTrips = new ArrayList<>();
    private List<TripBean> finishedTrips = new ArrayList<>();
    private final TripSelectListener listener;

    public TripRecyclerViewAdapter(TripSelectListener listener) {
        this.listener = listener;
    }


    /**
     * Chooses the tag's label and background and records the trip in the group lists. tag is null
     * when called from resetData, which only needs the lists. The defaults, in progress on red,
     * remain only when no status matched and the start time has passed. getStartTime() must be
     * non-null for every trip except a finished non-TRACE one.
     */
    private void applyStatus(TripBean bean, TextView tag) {

        int res = 0;
        int res_c = R.drawable.circle_100_gray;
        int shown = R.string.trip_is_not_start;
        int shown_c = R.drawable.circle_100_blue_gradient;
        int text = R.string.trip_is_in_progress;
        int tag_c = R.drawable.circle_100_red_gradient;

        // Exact-case match here, while the cover check in onBindViewHolder ignores case. The TRACE
        // branch differs only in letting finished trips reach the start-time check.
        boolean b = "TRACE".equals(bean.getAttribute());

        if (!b) {
            // A finished non-TRACE trip shows finish on gray and goes into finishedTrips only; its
            // status and start time are not read.
            if (bean.getFinish()) {
                //已完成
                text = R.string.trip_is_finish;
                tag_c = R.drawable.circle_100_gray;
                if (!finishedTrips.contains(bean)) {
                    finishedTrips.add(bean);
                }
            } else {
                // The candidate label res and colour res_c come from tripStatus. An unknown or
                // null status leaves res at 0, and FINISH keeps the gray default colour.
                if ("IN_PROGRESS".equals(bean.getTripStatus())) {
                    //进行中
                    res = R.string.trip_is_in_progress;
                    res_c = R.drawable.circle_100_red_gradient;
                    if (!inProgressTrips.contains(bean)) {
                        inProgressTrips.add(bean);
                    }
                } else if ("SIGN_UP_NOW".equals(bean.getTripStatus())) {
                    //准备中
                    res = R.string.trip_is_not_start;
                    res_c = R.drawable.circle_100_blue_gradient;
                    if (!signUpTrips.contains(bean)) {
                        signUpTrips.add(bean);
                    }
                } else if ("SIGN_UP_OVER".equals(bean.getTripStatus())) {
                    //准备中
                    res = R.string.trip_is_not_start;
                    res_c = R.drawable.circle_100_red_gradient;
                    if (!signUpTrips.contains(bean)) {
                        signUpTrips.add(bean);
                    }
                } else if ("FINISH".equals(bean.getTripStatus())) {
                    //已完成
                    res = R.string.trip_is_finish;
                    if (!finishedTrips.contains(bean)) {
                        finishedTrips.add(bean);
                    }
                }
                // a trip whose start time lies ahead is shown as not started
                if (bean.getStartTime().after(new Date())) {
                    if (!signUpTrips.contains(bean)) {
                        signUpTrips.add(bean);
                    }
                } else {
                    // The start time has been reached, so the tag follows the status. Example:
                    // SIGN_UP_OVER gives not started on red, while any future start keeps not
                    // started on blue.
                    shown = res;
                    shown_c = res_c;
                }

                // shown is 0 only for a past start with no matching status; the trip then counts
                // as in progress and keeps the default red tag.
                if (shown == 0) {
                    if (!inProgressTrips.contains(bean)) {
                        inProgressTrips.add(bean);
                    }
                } else {
                    text = shown;
                    tag_c = shown_c;
                }
            }

            if (tag != null) {
                tag.setText(text);
                tag.setBackgroundResource(tag_c);
            }
        } else {
            // A finished TRACE trip still meets the start-time check below. With a past start it
            // shows finish on gray; with a future start it also joins signUpTrips and shows not
            // started on blue.
            if (bean.getFinish()) {
                //已完成
                if (!finishedTrips.contains(bean)) {
                    finishedTrips.add(bean);
                }
                res = R.string.trip_is_finish;
            } else if ("IN_PROGRESS".equals(bean.getTripStatus())) {
                //进行中
                res = R.string.trip_is_in_progress;
                res_c = R.drawable.circle_100_red_gradient;
                if (!inProgressTrips.contains(bean)) {
                    inProgressTrips.add(bean);
                }
            } else if ("SIGN_UP_NOW".equals(bean.getTripStatus())) {
                //准备中
                res = R.string.trip_is_not_start;
                res_c = R.drawable.circle_100_blue_gradient;
                if (!signUpTrips.contains(bean)) {
                    signUpTrips.add(bean);
                }
            } else if ("SIGN_UP_OVER".equals(bean.getTripStatus())) {
                //准备中
                res = R.string.trip_is_not_start;
                res_c = R.drawable.circle_100_red_gradient;
                if (!signUpTrips.contains(bean)) {
                    signUpTrips.add(bean);
                }
            } else if ("FINISH".equals(bean.getTripStatus())) {
                //已完成
                res = R.string.trip_is_finish;
                if (!finishedTrips.contains(bean)) {
                    finishedTrips.add(bean);
                }
            }
            // a trip whose start time lies ahead is shown as not started
            if (bean.getStartTime().after(new Date())) {
                if (!signUpTrips.contains(bean)) {
                    signUpTrips.add(bean);
                }
            } else {
                shown = res;
                shown_c = res_c;
            }


            if (shown == 0) {
                if (!inProgressTrips.contains(bean)) {
                    inProgressTrips.add(bean);
                }
            } else {
                text = shown;
                tag_c = shown_c;
            }

            if (tag != null) {
                tag.setText(text);
                tag.setBackgroundResource(tag_c);
            }
        }


    }

    private Object getItem(int position) {
        if (displayList != null && displayList.size() > position) {

            return displayList.get(position);
        }
        return null;
    }

    /**
     * Page 0 calls the inherited no-argument resetData(). Pages 1 to 3 show the in-progress,
     * not-started or finished group in the order applyStatus met the trips, unsorted. Other pages
     * do nothing.
     */
    public void showTab(int page) {
        switch (page) {
            case 0:
                resetData();
                break;
            case 1:
                displayList.clear();
                displayList.addAll(inProgressTrips);
                notifyDataSetChanged();

                break;
            case 2:
                displayList.clear();
                displayList.addAll(signUpTrips);
                notifyDataSetChanged();

                break;
            case 3:
                displayList.clear();
                displayList.addAll(finishedTrips);
                notifyDataSetChanged();
                break;
            default:
                break;
        }

    }

    /**
     * 0 sorts the newest last-play date first and 1 the oldest first; any other value only
     * refreshes. The sort is stable, so trips with equal dates keep their order. Every shown trip
     * needs a non-null getLastPlayDate(). The group lists are not reordered.
     */
    public void sortByDate(int sort) {
        if (sort == 0) {
            Collections.sort(displayList, new Comparator<TripBean>() {
                @Override
                public int compare(TripBean lhs, TripBean rhs) {
                    return rhs.getLastPlayDate().compareTo(lhs.getLastPlayDate());
                }
            });
        } else if (sort == 1) {
            Collections.sort(displayList, new Comparator<TripBean>() {
                @Override
                public int compare(TripBean lhs, TripBean rhs) {
                    return lhs.getLastPlayDate().compareTo(rhs.getLastPlayDate());
                }
            });
        }
        notifyDataSetChanged();

    }


    @Override
    public List<TripBean> getDataList() {
        if (displayList == null) {
            displayList = new ArrayList<>();
        }
        return displayList;
    }

    /**
     * The cast assumes the ViewHolder from onCreateViewHolder, the only type this adapter creates.
     * applyStatus runs on every bind, so showing a row also adds its trip to any group it is
     * missing from.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        final TripBean bean = (TripBean) getItem(position);
        if (bean == null) {
            return;
        }

        // TRACE trips use a bundled image. Other trips load getOssUrl() joined directly to
        // getCoverImg(), with a placeholder shown meanwhile.
        if ("TRACE".equalsIgnoreCase(bean.getAttribute())) {

            viewHolder.coverImage.setImageResource(R.drawable.trace_item_bac);
        } else {
            Glide.with(viewHolder.statusText.getContext()).load(bean.getOssUrl() + bean.getCoverImg())
                    .placeholder(R.drawable.place_holder_big)
                    .into(viewHolder.coverImage);
        }

        // Set anew on each bind so a recycled holder reports this position's bean, not the one it
        // showed before.
        viewHolder.shadowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTripSelect(bean);
                }
            }
        });


        viewHolder.titleText.setText(bean.getTitle());

        viewHolder.timeText.setText(DateUtils.ConverDateToStringGMT(bean.getLastPlayDate(), "yyyy-MM-dd HH:mm"));

        applyStatus(bean, viewHolder.statusText);

        // Only the last row shows the spacer. The GONE branch is needed because a recycled holder
        // may have been the last row before.
        if (position == getItemCount() - 1) {
            viewHolder.holderView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.holderView.setVisibility(View.GONE);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ShadowLayout shadowLayout;
        public final ImageView coverImage;
        public final TextView titleText;
        public final TextView timeText;
        public final TextView statusText;
        final View holderView;



        public ViewHolder(View view) {
            super(view);
            rootView = view;
            shadowLayout = view.findViewById(R.id.shadowLayout);
            coverImage = view.findViewById(R.id.cover_image);

            titleText = view.findViewById(R.id.title);
            timeText = view.findViewById(R.id.time);
            statusText = view.findViewById(R.id.status);
            holderView = view.findViewById(R.id.holder);

        }

        @NonNull
        @Override
        public String toString() {
            return super.toString();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        View viewA = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_trip_item_small, parent, false);
        return new ViewHolder(viewA);
    }

    /**
     * Order matters: clear the old groups, take dataList uncopied as displayList, classify every
     * trip, then sort newest first, which also notifies the view.
     */
    @Override
    public void resetData(List<TripBean> dataList) {
        // If the same object is passed again, an empty list is swapped in first so the clear()
        // below leaves the incoming data intact.
        if (displayList == dataList) {
            displayList = new ArrayList<>();
        }
        super.resetData(dataList);
        displayList.clear();
        inProgressTrips.clear();
        signUpTrips.clear();
        finishedTrips.clear();
        displayList = dataList;

        // dataList must be non-null. Classifying before sorting keeps the group lists in input
        // order.
        for (TripBean bean :
                displayList) {
            applyStatus(bean, null);
        }
        mHasMore = false;
        sortByDate(0);
    }


}
