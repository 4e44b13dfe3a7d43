/*
 * Shows a compass-task help screen as a swipeable pager of pre-inflated pages, with a page
 * indicator and an OK button that closes the screen. init inflates the root layout, then calls
 * setPagerResources to fill pageViews, then initViewPager to attach the adapter and indicator to
 * that list. This order is required because initViewPager and the adapter read pageViews.size().
 * Which pages are added, and which images and texts they show, depends on the trip config's
 * direction and distance flags. Each page's description is joined from consecutive string
 * resources, and alternating colours are applied to it by character ranges.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.view.PageControlView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;

import java.util.ArrayList;

import listener.AppearStateHandler;

/**
 * Help screen whose pages all come from the pageViews list, so the pager, the indicator and the
 * adapter always agree on the page count.
 */
public class CompassTaskHelpFragment extends BaseGameFragment {

    private AppearStateHandler intercomAppearListener;
    /**
     * Pages in display order; ViewPager position n maps directly to index n here. It is null until
     * setPagerResources runs, and it stays empty when there is no trip or when both config flags
     * are false.
     */
    private ArrayList<View> pageViews;

    public CompassTaskHelpFragment() {
        // Sets the inherited tag string for this screen in the constructor, so every instance
        // carries it before any lifecycle call.
        GAME_VIEW_TAG = "compass_task_help";
    }

    /**
     * Requires rootView to be inflated and pageViews to be built first, because both are read here
     * without null checks.
     */
    private void initViewPager() {
        ViewPager viewPager = rootView.findViewById(R.id.compass_help_viewpager);
        TextView ok = rootView.findViewById(R.id.tv_ok);
        PageControlView pc = rootView.findViewById(R.id.compass_help_pagecontrol);
        // The indicator starts at index 0 to match the pager's initial page, and its count is the
        // same list size the adapter reports.
        pc.setVisibility(View.VISIBLE);
        pc.updatePageLayout(pageViews.size(), 0);
        viewPager.setAdapter(new HelpPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Only selection changes move the indicator; scroll progress and state callbacks
                // are left empty, so the dot jumps once a page settles.
                pc.updatePageLayout(pageViews.size(), position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The OK button closes the screen with disappear(true), while the back key in
                // handleBack calls disappear() with no argument.
                disappear(true);
            }
        });
    }

    /**
     * Factory with no arguments; the constructor already sets the view tag, so nothing else is
     * configured here.
     */
    public static CompassTaskHelpFragment newInstance() {
        CompassTaskHelpFragment fragment = new CompassTaskHelpFragment();
        return fragment;
    }

    private void setPagerResources() {
        // A new list is made on each call, so running init again rebuilds the pages instead of
        // appending duplicates.
        pageViews = new ArrayList();

        // 所有页面
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.layout_compass_help_01, null, false);
        // Pages are inflated without a parent so that the pager adapter can attach and detach them
        // later; the layout numbering skips 03.
        View view2 = LayoutInflater.from(getContext()).inflate(R.layout.layout_compass_help_02, null, false);
        View view4 = LayoutInflater.from(getContext()).inflate(R.layout.layout_compass_help_04, null, false);

        // All three layouts use the same description id, so each lookup is scoped to its own page
        // view.
        TextView compassDes1 = view1.findViewById(R.id.tv_compass_des);
        TextView compassDes2 = view2.findViewById(R.id.tv_compass_des);
        TextView compassDes4 = view4.findViewById(R.id.tv_compass_des);

        ImageView iv_des1 = view1.findViewById(R.id.iv_des1);
        ImageView iv_des2 = view2.findViewById(R.id.iv_des2);
        ImageView iv_des4 = view4.findViewById(R.id.iv_des4);

        // Default images are loaded before any branching. The branches below may reload or replace
        // them, and they stay loaded even on pages that are never added.
        CommonUtil.showLocalImage(getContext(), iv_des1, R.drawable.compass_help_01);
        CommonUtil.showLocalImage(getContext(), iv_des2, R.drawable.compass_help_02);
        CommonUtil.showLocalImage(getContext(), iv_des4, R.drawable.compass_help_04);

        // With no trip, no page is added and the pager shows zero pages.
        if (getTrip() != null){
            boolean showDirection = getTrip().getTripConfigBean().getShowDirection();
            boolean showDistance = getTrip().getTripConfigBean().getShowDistance();
            // There are four cases: direction and distance give pages 1, 2 and 4 with full texts;
            // direction alone gives the same pages with a no-distance image and text on page 1;
            // distance alone gives only pages 1 and 4; neither gives no pages.
            if (showDirection){
                if (showDistance){
                    //示例1：页面
                    CommonUtil.showLocalImage(getContext(), iv_des1, R.drawable.compass_help_01);
                    CommonUtil.showLocalImage(getContext(), iv_des2, R.drawable.compass_help_02);
                    CommonUtil.showLocalImage(getContext(), iv_des4, R.drawable.compass_help_04);
                    // Each string extends the previous one, so each colour span ends at the length
                    // of its prefix. For example, if compass_help_01 had 4 chars and 01_01 had 6,
                    // green would cover 0–4 and white 4–10.
                    String compassHelp1 = getContext().getString(R.string.compass_help_01);
                    String compassHelp11 = compassHelp1 + getContext().getString(R.string.compass_help_01_01);
                    String compassHelp12 = compassHelp11 + getContext().getString(R.string.compass_help_01_02);
                    String compassHelp13 = compassHelp12 + getContext().getString(R.string.compass_help_01_03);
                    String compassHelp14 = compassHelp13 + getContext().getString(R.string.compass_help_01_04);
                    // One builder holds the whole page-1 text so the five colour spans can share
                    // it; the colours alternate green, white, green, white, green.
                    SpannableStringBuilder forgetPwdLayoutSpanString = new SpannableStringBuilder(compassHelp14);
                    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan11 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan12 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan13 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan14 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));

                    // 33 is the value of Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at a
                    // span edge would not pick up that colour.
                    forgetPwdLayoutSpanString.setSpan(foregroundColorSpan1, 0, compassHelp1.length(), 33);
                    forgetPwdLayoutSpanString.setSpan(foregroundColorSpan11, compassHelp1.length(), compassHelp11.length(), 33);
                    forgetPwdLayoutSpanString.setSpan(foregroundColorSpan12, compassHelp11.length(), compassHelp12.length(), 33);
                    forgetPwdLayoutSpanString.setSpan(foregroundColorSpan13, compassHelp12.length(), compassHelp13.length(), 33);
                    forgetPwdLayoutSpanString.setSpan(foregroundColorSpan14, compassHelp13.length(), compassHelp14.length(), 33);
                    
                    compassDes1.setText(forgetPwdLayoutSpanString);
                    // Pages are added in the order 1, 2, 4, and that order becomes the swipe order
                    // and the indicator positions.
                    pageViews.add(view1);

                    //示例2：页面
                    String compassHelp2 = getContext().getString(R.string.compass_help_02);
                    String compassHelp21 = compassHelp2 + getContext().getString(R.string.compass_help_02_01);
                    SpannableStringBuilder forgetPwdLayoutSpanString2 = new SpannableStringBuilder(compassHelp21);
                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan21 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));

                    forgetPwdLayoutSpanString2.setSpan(foregroundColorSpan2, 0, compassHelp2.length(), 33);
                    forgetPwdLayoutSpanString2.setSpan(foregroundColorSpan21, compassHelp2.length(), compassHelp21.length(), 33);
                    
                    compassDes2.setText(forgetPwdLayoutSpanString2);
                    pageViews.add(view2);

                    //示例4：页面
                    String compassHelp4 = getContext().getString(R.string.compass_help_04);
                    String compassHelp41 = compassHelp4 + getContext().getString(R.string.compass_help_04_01);
                    String compassHelp42 = compassHelp41 + getContext().getString(R.string.compass_help_04_02);
                    SpannableStringBuilder forgetPwdLayoutSpanString4 = new SpannableStringBuilder(compassHelp42);
                    ForegroundColorSpan foregroundColorSpan4 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan41 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan42 = new ForegroundColorSpan(getResources().getColor(R.color.white));

                    forgetPwdLayoutSpanString4.setSpan(foregroundColorSpan4, 0, compassHelp4.length(), 33);
                    forgetPwdLayoutSpanString4.setSpan(foregroundColorSpan41, compassHelp4.length(), compassHelp41.length(), 33);
                    forgetPwdLayoutSpanString4.setSpan(foregroundColorSpan42, compassHelp41.length(), compassHelp42.length(), 33);
                    
                    compassDes4.setText(forgetPwdLayoutSpanString4);
                    pageViews.add(view4);

                }else {

                    //示例1：页面   无距离  有指示箭头
                    iv_des1.setImageResource(R.drawable.compass_help_no_distance);
                    CommonUtil.showLocalImage(getContext(), iv_des2, R.drawable.compass_help_02);
                    CommonUtil.showLocalImage(getContext(), iv_des4, R.drawable.compass_help_04);
                    String compassHelp1 = getContext().getString(R.string.compass_help_01);
                    String compassHelp11 = compassHelp1 + getContext().getString(R.string.compass_help_01_01);
                    // The tail differs from the full case: 01_05 and 01_06 replace 01_02 through
                    // 01_04, so page 1 has four spans (green, white, green, white).
                    String compassHelp12 = compassHelp11 + getString(R.string.compass_help_01_05);
                    String compassHelp13 = compassHelp12 + getString(R.string.compass_help_01_06);
                    SpannableStringBuilder forgetPwdLayoutSpanString = new SpannableStringBuilder(compassHelp13);
                    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan11 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan12 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan13 = new ForegroundColorSpan(getResources().getColor(R.color.white));

                    forgetPwdLayoutSpanString.setSpan(foregroundColorSpan1, 0, compassHelp1.length(), 33);
                    forgetPwdLayoutSpanString.setSpan(foregroundColorSpan11, compassHelp1.length(), compassHelp11.length(), 33);
                    forgetPwdLayoutSpanString.setSpan(foregroundColorSpan12, compassHelp11.length(), compassHelp12.length(), 33);
                    forgetPwdLayoutSpanString.setSpan(foregroundColorSpan13, compassHelp12.length(), compassHelp13.length(), 33);

                    compassDes1.setText(forgetPwdLayoutSpanString);
                    pageViews.add(view1);

                    //示例2：页面
                    String compassHelp2 = getContext().getString(R.string.compass_help_02);
                    String compassHelp21 = compassHelp2 + getContext().getString(R.string.compass_help_02_01);
                    SpannableStringBuilder forgetPwdLayoutSpanString2 = new SpannableStringBuilder(compassHelp21);
                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan21 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));

                    forgetPwdLayoutSpanString2.setSpan(foregroundColorSpan2, 0, compassHelp2.length(), 33);
                    forgetPwdLayoutSpanString2.setSpan(foregroundColorSpan21, compassHelp2.length(), compassHelp21.length(), 33);

                    compassDes2.setText(forgetPwdLayoutSpanString2);
                    pageViews.add(view2);

                    //示例4：页面
                    String compassHelp4 = getContext().getString(R.string.compass_help_04);
                    String compassHelp41 = compassHelp4 + getContext().getString(R.string.compass_help_04_01);
                    String compassHelp42 = compassHelp41 + getContext().getString(R.string.compass_help_04_02);
                    SpannableStringBuilder forgetPwdLayoutSpanString4 = new SpannableStringBuilder(compassHelp42);
                    ForegroundColorSpan foregroundColorSpan4 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan41 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan42 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    forgetPwdLayoutSpanString4.setSpan(foregroundColorSpan4, 0, compassHelp4.length(), 33);
                    forgetPwdLayoutSpanString4.setSpan(foregroundColorSpan41, compassHelp4.length(), compassHelp41.length(), 33);
                    forgetPwdLayoutSpanString4.setSpan(foregroundColorSpan42, compassHelp41.length(), compassHelp42.length(), 33);
                    
                    compassDes4.setText(forgetPwdLayoutSpanString4);
                    pageViews.add(view4);

                }
            }else {
                // Without direction, only the distance case adds pages. view2 gets its image but
                // is never added, so the pager has two pages, 1 and 4, and the indicator shows
                // two.
                if (showDistance){ //无指示箭头  有距离
                    //示例1：页面
                    CommonUtil.showLocalImage(getContext(), iv_des1, R.drawable.compass_help_no_arrow);
                    CommonUtil.showLocalImage(getContext(), iv_des2, R.drawable.compass_help_02);
                    // Page 1 text here is built from the 02_02 to 02_07 strings instead of the 01
                    // set, in six segments that alternate green and white, starting with green.
                    String compassHelp1 = getString(R.string.compass_help_02_02);
                    String compassHelp11 = compassHelp1 + getString(R.string.compass_help_02_03);
                    String compassHelp12 = compassHelp11 + getString(R.string.compass_help_02_04);
                    String compassHelp13 = compassHelp12 + getString(R.string.compass_help_02_05);
                    String compassHelp14 = compassHelp13 + getString(R.string.compass_help_02_06);
                    String compassHelp15 = compassHelp14 + getString(R.string.compass_help_02_07);
                    SpannableStringBuilder compassDes1SpannableString = new SpannableStringBuilder(compassHelp15);
                    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan4 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan5 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan6 = new ForegroundColorSpan(getResources().getColor(R.color.white));

                    // Each range runs from the previous prefix's length to the current one, so the
                    // six spans tile the full string with no gaps or overlaps.
                    compassDes1SpannableString.setSpan(foregroundColorSpan1, 0, compassHelp1.length(), 33);
                    compassDes1SpannableString.setSpan(foregroundColorSpan2, compassHelp1.length(), compassHelp11.length(), 33);
                    compassDes1SpannableString.setSpan(foregroundColorSpan3, compassHelp11.length(), compassHelp12.length(), 33);
                    compassDes1SpannableString.setSpan(foregroundColorSpan4, compassHelp12.length(), compassHelp13.length(), 33);
                    compassDes1SpannableString.setSpan(foregroundColorSpan5, compassHelp13.length(), compassHelp14.length(), 33);
                    compassDes1SpannableString.setSpan(foregroundColorSpan6, compassHelp14.length(), compassHelp15.length(), 33);
                    compassDes1.setText(compassDes1SpannableString);

                    pageViews.add(view1);

                    //示例4：页面
                    String compassHelp4 = getContext().getString(R.string.compass_help_04);
                    String compassHelp41 = compassHelp4 + getContext().getString(R.string.compass_help_04_01);
                    String compassHelp42 = compassHelp41 + getContext().getString(R.string.compass_help_04_02);
                    SpannableStringBuilder forgetPwdLayoutSpanString4 = new SpannableStringBuilder(compassHelp42);
                    ForegroundColorSpan foregroundColorSpan41 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    ForegroundColorSpan foregroundColorSpan421 = new ForegroundColorSpan(getResources().getColor(R.color.main_green));
                    ForegroundColorSpan foregroundColorSpan422 = new ForegroundColorSpan(getResources().getColor(R.color.white));
                    forgetPwdLayoutSpanString4.setSpan(foregroundColorSpan41, 0, compassHelp4.length(), 33);
                    forgetPwdLayoutSpanString4.setSpan(foregroundColorSpan421, compassHelp4.length(), compassHelp41.length(), 33);
                    forgetPwdLayoutSpanString4.setSpan(foregroundColorSpan422, compassHelp41.length(), compassHelp42.length(), 33);
                    compassDes4.setText(forgetPwdLayoutSpanString4);
                    pageViews.add(view4);

                }
            }
        }
    }


    /**
     * Arguments are ignored; all content comes from getTrip() when the view is created.
     */
    @Override
    public void setParameters(Object... argv) {
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root must be assigned before both helpers run, because they look up views through
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_compass_help_layout, container, false);
        setPagerResources();
        initViewPager();
        return rootView;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // The super call fills mTopBarInfo first, and only the back icon is then overridden to
        // invisible.
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    /**
     * 界面动画效果
     *
     * @return Animation
     */
    @Override
    protected Animation appearAnimation() {
        return super.appearAnimation();
    }

    @Override
    protected void beforeDisappearAnimation() {
        super.beforeDisappearAnimation();
    }

    /**
     * 点击返回按钮的操作
     *
     * @return true
     */
    @Override
    public boolean handleBack() {
        // Closes the screen with disappear() and reports the back press as handled by returning
        // true.
        disappear();
        return true;
    }

    /**
     * Serves the pre-built page views directly; each page's key object is its own View, so no new
     * views are created while paging.
     */
    class HelpPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
            // Identity comparison works because instantiateItem returns the same View it added.
            return arg0 == arg1;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A View can have only one parent, so destroyItem must detach this view before the
            // pager can instantiate the same position again.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(pageViews.get(position));
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // The default PagerAdapter result is POSITION_UNCHANGED, so notifyDataSetChanged would
            // keep the existing pages in place.
            return super.getItemPosition(object);
        }

    }

    public void setOnIntercomAppearListener(AppearStateHandler mListener) {
        this.intercomAppearListener = mListener;
    }

}
