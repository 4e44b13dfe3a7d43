/*
 * Builds a set of compass help pages from the current trip's direction and distance settings and
 * shows them in a swipeable pager with a page indicator and a dismiss button. init inflates the
 * root layout, then setPagerResources fills pageViews, then initViewPager hands that list to the
 * adapter and the indicator. This order is required because initViewPager reads pageViews.size().
 * The inner adapter serves the prebuilt views from pageViews rather than inflating one per
 * position, so the list is state shared between the fragment and the adapter. Either the OK button
 * or the back key closes the fragment.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.view.PageControlView;

import java.util.ArrayList;

public class CompassHelpFragment extends BaseGameFragment {
    /**
     * Prebuilt help page views in display order, created by setPagerResources and read by the
     * adapter and the indicator. It stays empty when there is no trip or when both direction and
     * distance display are off, which gives a pager with zero pages.
     */
    private ArrayList<View> pageViews;

    public CompassHelpFragment() {
        // Tag string used by the base fragment class for this view; it is set in the constructor,
        // so every instance, including those from newInstance, carries it.
        this.GAME_VIEW_TAG = "compass_help";
    }

    /**
     * Wires the pager, indicator and OK button found inside rootView. rootView and pageViews must
     * already be set, so this runs only after init has inflated the layout and setPagerResources
     * has filled the list.
     */
    private void initViewPager() {

        final ViewPager viewPager = rootView.findViewById(R.id.compass_help_viewpager);
        TextView tvOk = rootView.findViewById(R.id.tv_ok);
        final PageControlView pageControlView = rootView.findViewById(R.id.compass_help_pagecontrol);
        pageControlView.setVisibility(View.VISIBLE);
        // Seeds the indicator with the page count and page 0 selected, because the listener added
        // below is only told about later page changes.
        pageControlView.updatePageLayout(pageViews.size(), 0);
        viewPager.setAdapter(new CompassPagerAdapter());
        // Only selection changes matter here; scroll progress and scroll state are ignored.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Redraws the indicator for the newly selected index. For example, swiping from
                // the first to the second of three pages calls updatePageLayout(3, 1).
                pageControlView.updatePageLayout(pageViews.size(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The OK button dismisses through disappear(true), while the back key in handleBack calls
        // disappear() with no argument.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear(true);
            }
        });

    }

    /**
     * Accepts and ignores any parameters; the pages depend only on the trip configuration read in
     * setPagerResources.
     */
    @Override
    public void setParameters(Object... params) {
    }

    /**
     * Creates the fragment without an arguments Bundle; nothing in this class reads one.
     */
    public static CompassHelpFragment newInstance() {
        CompassHelpFragment fragment = new CompassHelpFragment();

        return fragment;
    }

    /**
     * Inflates the three candidate pages, chooses images and coloured descriptions from the trip's
     * showDirection and showDistance flags, and appends the chosen pages to pageViews. With
     * direction and distance it adds view1, view2 and view4. With direction only it adds the same
     * three, with a different first image and text. With distance only it adds view1 and view4.
     * With neither flag, or with no trip, it adds nothing.
     */
    private void setPagerResources() {
        pageViews = new ArrayList<View>();
        // Inflated with a null parent and attachToRoot false, so the views are detached and the
        // pager can add them later. Layout attributes on each layout's root are not turned into
        // LayoutParams here because no parent is supplied.
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.layout_compass_help_01, null, false);
        View view2 = LayoutInflater.from(getContext()).inflate(R.layout.layout_compass_help_02, null, false);
        View view4 = LayoutInflater.from(getContext()).inflate(R.layout.layout_compass_help_04, null, false);
        TextView tvDes1 = (TextView) view1.findViewById(R.id.tv_compass_des);
        TextView tvDes2 = (TextView) view2.findViewById(R.id.tv_compass_des);
        TextView tvDes4 = (TextView) view4.findViewById(R.id.tv_compass_des);
        ImageView ivDes1 = (ImageView) view1.findViewById(R.id.iv_des1);
        ImageView ivDes2 = (ImageView) view2.findViewById(R.id.iv_des2);
        ImageView ivDes4 = (ImageView) view4.findViewById(R.id.iv_des4);
        // Loads the default images before the trip is checked; each branch below may load them
        // again or replace the first one.
        CommonUtil.showLocalImage(getContext(), ivDes1, R.drawable.compass_help_01);
        CommonUtil.showLocalImage(getContext(), ivDes2, R.drawable.compass_help_02);
        CommonUtil.showLocalImage(getContext(), ivDes4, R.drawable.compass_help_04);
        // Without a trip nothing is added, so pageViews stays empty and the pager shows no pages.
        if (getTrip() != null) {
            boolean isShowDirection = getTrip().getTripConfigBean().getShowDirection();
            boolean isShowDistance = getTrip().getTripConfigBean().getShowDistance();
            if (isShowDirection) {
                if (isShowDistance) {//三个全有
                    CommonUtil.showLocalImage(getContext(), ivDes1, R.drawable.compass_help_01);
                    CommonUtil.showLocalImage(getContext(), ivDes2, R.drawable.compass_help_02);
                    CommonUtil.showLocalImage(getContext(), ivDes4, R.drawable.compass_help_04);
                    // Each desN is the previous string plus one more resource, so desN.length()
                    // marks the end of segment N. The spans below colour segment N over the range
                    // from des(N-1).length() to desN.length(). For example, with segment lengths
                    // 4, 6 and 5, the first three spans cover 0–4, 4–10 and 10–15.
                    String des1 = getContext().getString(R.string.compass_help_01);
                    String des2 = des1 + getContext().getString(R.string.compass_help_01_01);
                    String des3 = des2 + getContext().getString(R.string.compass_help_01_02);
                    String des4 = des3 + getContext().getString(R.string.compass_help_01_03);
                    String des5 = des4 + getContext().getString(R.string.compass_help_01_04);
                    SpannableStringBuilder builderDes1 = new SpannableStringBuilder(des5);
                    // Colours come from the resources passed in, not from the variable names:
                    // segments 1, 3 and 5 are main_green, and segments 2 and 4 are white.
                    ForegroundColorSpan whiteSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan greenSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan whiteSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan greenSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan whiteSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span from growing over text inserted at
                    // its edges. The ranges abut, so every character of des5 gets exactly one
                    // colour.
                    builderDes1.setSpan(whiteSpan1, 0, des1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes1.setSpan(greenSpan1, des1.length(), des2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes1.setSpan(whiteSpan2, des2.length(), des3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes1.setSpan(greenSpan2, des3.length(), des4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes1.setSpan(whiteSpan3, des4.length(), des5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvDes1.setText(builderDes1);
                    pageViews.add(view1);


                    // The second page's description has two segments, white then main_green, split
                    // at des22.length().
                    String des22 = getContext().getString(R.string.compass_help_02);
                    String des23 = des22 + getContext().getString(R.string.compass_help_02_01);
                    SpannableStringBuilder builderDes2 = new SpannableStringBuilder(des23);
                    ForegroundColorSpan greenSpan11 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan whiteSpan11 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    builderDes2.setSpan(greenSpan11, 0, des22.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes2.setSpan(whiteSpan11, des22.length(), des23.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvDes2.setText(builderDes2);
                    pageViews.add(view2);

                    // The fourth layout's description alternates white, main_green and white
                    // across its three segments.
                    String des42 = getContext().getString(R.string.compass_help_04);
                    String des43 = des42 + getContext().getString(R.string.compass_help_04_01);
                    String des44 = des43 + getContext().getString(R.string.compass_help_04_02);
                    SpannableStringBuilder builderDes4 = new SpannableStringBuilder(des44);
                    ForegroundColorSpan greenSpan12 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan whiteSpan12 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan greenSpan13 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    builderDes4.setSpan(greenSpan12, 0, des42.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes4.setSpan(whiteSpan12, des42.length(), des43.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes4.setSpan(greenSpan13, des43.length(), des44.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvDes4.setText(builderDes4);
                    pageViews.add(view4);
                } else {//只有方向
                    // Direction only: the first image is set directly from the no-distance
                    // drawable instead of through CommonUtil. The first description replaces the
                    // last segments with compass_help_01_05 and 01_06, giving four segments
                    // coloured main_green, white, main_green and white.
                    ivDes1.setImageResource(R.drawable.compass_help_no_distance);
                    CommonUtil.showLocalImage(getContext(), ivDes2, R.drawable.compass_help_02);
                    CommonUtil.showLocalImage(getContext(), ivDes4, R.drawable.compass_help_04);
                    String des1 = getContext().getString(R.string.compass_help_01);
                    String des2 = des1 + getContext().getString(R.string.compass_help_01_01);
                    // getString here is the fragment's own method and reads the same string
                    // resources as the getContext().getString calls around it.
                    String des3 = des2 + getString(R.string.compass_help_01_05);
                    String des4 = des3 + getString(R.string.compass_help_01_06);
                    SpannableStringBuilder builderDes1 = new SpannableStringBuilder(des4);
                    ForegroundColorSpan whiteSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan greenSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan whiteSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan greenSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    builderDes1.setSpan(whiteSpan1, 0, des1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes1.setSpan(greenSpan1, des1.length(), des2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes1.setSpan(whiteSpan2, des2.length(), des3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes1.setSpan(greenSpan2, des3.length(), des4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvDes1.setText(builderDes1);
                    pageViews.add(view1);
                    String des22 = getContext().getString(R.string.compass_help_02);
                    String des23 = des22 + getContext().getString(R.string.compass_help_02_01);
                    SpannableStringBuilder builderDes2 = new SpannableStringBuilder(des23);
                    ForegroundColorSpan greenSpan11 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan whiteSpan11 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    builderDes2.setSpan(greenSpan11, 0, des22.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes2.setSpan(whiteSpan11, des22.length(), des23.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvDes2.setText(builderDes2);
                    pageViews.add(view2);

                    String des42 = getContext().getString(R.string.compass_help_04);
                    String des43 = des42 + getContext().getString(R.string.compass_help_04_01);
                    String des44 = des43 + getContext().getString(R.string.compass_help_04_02);
                    SpannableStringBuilder builderDes4 = new SpannableStringBuilder(des44);
                    ForegroundColorSpan greenSpan12 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan whiteSpan12 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan greenSpan13 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    builderDes4.setSpan(greenSpan12, 0, des42.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes4.setSpan(whiteSpan12, des42.length(), des43.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes4.setSpan(greenSpan13, des43.length(), des44.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvDes4.setText(builderDes4);
                    pageViews.add(view4);
                }
            } else {
                // Distance only: the second layout gets its image but is never added, so the pager
                // holds two pages, view1 and view4, and the indicator shows a count of 2.
                if (isShowDistance) {//只有距离
                    CommonUtil.showLocalImage(getContext(), ivDes1, R.drawable.compass_help_no_arrow);
                    CommonUtil.showLocalImage(getContext(), ivDes2, R.drawable.compass_help_02);
                    // The first page's text here comes from the compass_help_02_02 to 02_07
                    // strings. builderDes3 is a plain String whose length ends the first of six
                    // segments, and the segments alternate main_green and white.
                    String builderDes3 = getString(R.string.compass_help_02_02);
                    String des2 = builderDes3 + getString(R.string.compass_help_02_03);
                    String des3 = des2 + getString(R.string.compass_help_02_04);
                    String des4 = des3 + getString(R.string.compass_help_02_05);
                    String des5 = des4 + getString(R.string.compass_help_02_06);
                    String des6 = des5 + getString(R.string.compass_help_02_07);
                    SpannableStringBuilder builderDes1 = new SpannableStringBuilder(des6);
                    ForegroundColorSpan greenSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan whiteSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan greenSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan whiteSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan greenSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan whiteSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    builderDes1.setSpan(greenSpan1, 0, builderDes3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes1.setSpan(whiteSpan1, builderDes3.length(), des2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes1.setSpan(greenSpan2, des2.length(), des3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes1.setSpan(whiteSpan2, des3.length(), des4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes1.setSpan(greenSpan3, des4.length(), des5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes1.setSpan(whiteSpan3, des5.length(), des6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvDes1.setText(builderDes1);
                    pageViews.add(view1);

                    String des42 = getContext().getString(R.string.compass_help_04);
                    String des43 = des42 + getContext().getString(R.string.compass_help_04_01);
                    String des44 = des43 + getContext().getString(R.string.compass_help_04_02);
                    SpannableStringBuilder builderDes4 = new SpannableStringBuilder(des44);
                    ForegroundColorSpan greenSpan12 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan whiteSpan12 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan greenSpan13 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    builderDes4.setSpan(greenSpan12, 0, des42.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes4.setSpan(whiteSpan12, des42.length(), des43.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builderDes4.setSpan(greenSpan13, des43.length(), des44.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvDes4.setText(builderDes4);
                    pageViews.add(view4);
                }
            }
        }
    }

    /**
     * Uses the base class's appear animation unchanged.
     */
    @Override
    protected Animation appearAnimation() {
        return super.appearAnimation();
    }

    /**
     * Keeps the base class's pre-disappear behaviour unchanged.
     */
    @Override
    protected void beforeDisappearAnimation() {
        super.beforeDisappearAnimation();
    }

    /**
     * Calls the base implementation and discards its return value, then hides the back icon on the
     * inherited mTopBarInfo and returns that field. The base call comes first, so the icon setting
     * here is applied after whatever the base sets.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }


    /**
     * Consumes the back key by returning true and closes the fragment with disappear().
     */
    @Override
    public boolean handleBack() {
        disappear();
        return true;
    }

    /**
     * Builds the view hierarchy in a fixed order: root layout, then pages, then pager wiring.
     * Swapping the last two steps would make initViewPager read a pageViews that has not been
     * created yet.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_compass_help_layout, container, false);
        setPagerResources();
        initViewPager();
        return rootView;
    }

    /**
     * Pager adapter over the prebuilt pageViews list; the page objects it hands to ViewPager are
     * the views themselves.
     */
    class CompassPagerAdapter extends PagerAdapter {


        /**
         * Removes the view for this position. A page must be detached here before instantiateItem
         * can add the same view again, since a View that already has a parent cannot be added to
         * another container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        /**
         * The page count follows pageViews; this class fills the list before the adapter is set
         * and does not change it afterwards.
         */
        @Override
        public int getCount() {
            return pageViews.size();
        }

        /**
         * The base implementation reports every page as unchanged, so notifyDataSetChanged would
         * not reorder or drop pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * No page titles are provided.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * Attaches the prebuilt view for this position and returns it as the key that
         * isViewFromObject later compares.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        /**
         * An identity comparison works because instantiateItem uses the view itself as the key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
