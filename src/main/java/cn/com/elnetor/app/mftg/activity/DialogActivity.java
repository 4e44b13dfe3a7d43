/*
 * Shows a catalogue of popups and toasts, one per button in activity_dialog, all wired up in
 * onCreate. Most handlers build an XPopup sized from one pair of values: 80% of the screen width
 * as popupWidth and dp2px(342.4f) as maxWidth. Each handler calls show(), then finds views inside
 * the shown popup by id and rewrites their LayoutParams as integer fractions of those sizes, so
 * margins scale with the popup. Some of that tuning runs straight after show(), some in a Runnable
 * posted to the popup. The four String fields hold media sources shared by several handlers; all
 * other state is local to each click.
 */
package cn.com.elnetor.app.mftg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.CircleProgressView;
import cn.com.elnetor.app.mftg.view.DialogJzvdStd;
import cn.com.elnetor.app.mftg.view.JzvdStdMp3;
import cn.com.elnetor.app.mftg.view.MaxHeightScrollView;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.XpopupBottomInvitation;
import cn.com.elnetor.app.mftg.view.XpopupBottomLoginOut;
import cn.com.elnetor.app.mftg.view.XpopupBottomTakePhoto;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.request.RequestOptions;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;
import com.lxj.xpopup.util.SmartGlideImageLoader;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

/**
 * Every XPopup built here sets isDestroyOnDismiss(true), and every listener is an anonymous class
 * created in onCreate. Each click therefore builds a fresh popup, and nothing carries over between
 * clicks except the four source strings.
 */
public class DialogActivity extends AppCompatActivity {

    /**
     * Loaded into button1's icon and reused by the image viewer opened from that icon, so both
     * show the same picture.
     */
    String imageUrl = "https://image.media-cdn.example/USER/105696/location_task/p1645501981820_a51b41c3-0539-4c82-bc86-ed37b4de078a.png";
    /**
     * Used twice by button9: once for the popup's image and once for the viewer opened by tapping
     * that image.
     */
    String bingImageUrl = "https://tse1-mm.cn.bing.net/th/id/R-C.d39da113509b9767cc2d838da753952b?rik=%2bc9QXK22LIixUg&riu=http%3a%2f%2fimage.qianye88.com%2fpic%2fbe04681532d68a720120726adecd8414&ehk=vTGKS3uX0ILUURf7Ql1nG1dLYEJ0CIN2AbAB4ld664M%3d&risl=&pid=ImgRaw&r=0";

    /**
     * Video source for button11. It goes through CommonUtil.getImagePath before the player, the
     * frame grabber and the full-screen activity use it.
     */
    String videoUrl = "https://image.media-cdn.example/USER/105696/base_task/b1645683867866_4605dc8a-6fd4-4c42-85f1-727513bba7d9.mp4";

    /**
     * Audio source for button12, passed to the JzvdStdMp3 player as is, with no path conversion
     * and no poster frame.
     */
    String audioUrl = "https://image.media-cdn.example/USER/105696/base_task/b1645754382163_3c1898db-b7c7-47a2-883c-c301622b3045.mp3";

    /**
     * All the work happens here: the layout is set, then each button gets its listener. Nothing is
     * saved or restored; savedInstanceState only reaches super.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before every findViewById below. The button ids resolve against this
        // layout, and an id it lacks would make findViewById return null, so the
        // setOnClickListener call on it would throw.
        setContentView(R.layout.activity_dialog);
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWidth is 80% of the screen, capped at 1080 by maxWidth. The later popups
                // use dp2px(342.4f) as their cap instead. Outside touches are turned off, and both
                // listeners below are empty, so neither choice changes any state here.
                ConfirmPopupView confirmPopupView = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .popupWidth((int) (ScreenUtils.getScreenWidth() * 0.8))
                        .maxWidth(1080)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .customAnimator(new PopupUtils.TranslationAnimator())
                        .asConfirm("我是标题", "魔法特工作为一个户外活动工具，为了活动顺利进行，我们将收集您的：设备号、蓝牙、地理位置信息。详见。请您务必阅读，点击“同意”表示您同意上述协议内相关条款，开始接受我们的服务。魔法特工作为一个户外活动工具，为了活动顺利进行，我们将收集您的：设备号、蓝牙、地理位置信息。详见\" +\n                                        \"" +
                                "。请您务必阅读，点击“同意”表示您同意上述协议内相关条款，开始接受我们的服务。魔法特工作为一个户外活动工具，为了活动顺利进行，我们将收集您的：设备号、蓝牙、地理位置信息。详见\" +\n                                        \"" +
                                "。请您务必阅读，点击“同意”表示您同意上述协议内相关条款，开始接受我们的服务。魔法特工作为一个户外活动工具，为了活动顺利进行，我们将收集您的：设备号、蓝牙、地理位置信息。详见\" +\n                                        \"" +
                                "。请您务必阅读，点击“同意”表示您同意上述协议内相关条款，开始接受我们的服务。",
                                getString(R.string.cancel), getString(R.string.confirm), new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {

                                    }
                                }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                }, true, R.layout.xpopup_common_title_icon_button_dialog);
                // The lookups that follow run right after show(), on the popup's root view. The
                // dialog_bac container gets the shared xpopup_dialog_bac drawable, as it also does
                // in buttons 12, 19, 20, 21 and 22.
                confirmPopupView.show();
                RelativeLayout relativeLayout = confirmPopupView.getRootView().findViewById(R.id.dialog_bac);
                relativeLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);

                // The layout's iv_image is made visible and pushed down 20 dp before the image is
                // requested. Glide fills it asynchronously, so the popup can appear with the view
                // still empty.
                ImageView imageView = (ImageView) confirmPopupView.getRootView().findViewById(R.id.iv_image);//小图标
                imageView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.topMargin = XPopupUtils.dp2px(DialogActivity.this, 20);
                imageView.setLayoutParams(layoutParams);
                Glide.with(DialogActivity.this).load(imageUrl).into(imageView);//图片

                // Tapping the icon opens a second, full-screen image viewer with the same URL,
                // passing imageView as the source view. A long press shows a toast with the
                // position index the viewer reports.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new XPopup.Builder(DialogActivity.this)
                                .isDestroyOnDismiss(true)
                                .asImageViewer(imageView, imageUrl, false, Color.parseColor("#f1f1f1"),
                                        - 1, 0, true,
                                        - 16777216, new SmartGlideImageLoader(R.drawable.place_holder_big), new OnImageViewerLongPressListener() {
                                    @Override
                                    public void onLongPressed(BasePopupView popupView, int position) {
                                        ToastHelper.showCenterToast("长按了第" + position + "个图片");
                                    }
                                })
                                .show();
                    }
                });
            }
        });

        // A popup with an input field for a start code. It uses the size pair described in the
        // comment below.
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // width is 80% of ScreenUtils.getScreenWidth(), truncated, so 1080 gives 864. height is whatever XPopupUtils.dp2px
                // returns for 342.4f. Every sized popup from here on starts from this same pair.
                int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int height = XPopupUtils.dp2px(DialogActivity.this, 342.4f);
                // The value named height is passed as maxWidth. The popup is therefore 80% of the
                // screen but no wider than dp2px(342.4f); with 864 against 1027, it keeps 864.
                // autoOpenSoftInput(true) appears only here, in the one popup built with
                // asInputConfirm.
                new XPopup.Builder(DialogActivity.this)
                        .popupWidth(width)
                        .maxWidth(height)
                        .autoOpenSoftInput(true)
                        .autoDismiss(false)
                        .isDestroyOnDismiss(true)
                        .asInputConfirm(getString(R.string.pls_input_start_code), "", null, getString(R.string.pls_input_start_code), new OnInputConfirmListener() {
                            // The typed code arrives as s and is not used.
                            @Override
                            public void onConfirm(String s) {

                            }
                        }, null ,R.layout.xpopup_common_edit_dialog)
                        .show();
            }
        });

        // An invitation card. The title is the only text passed to asConfirm, and the avatar,
        // cover, texts and group line are filled in after show().
        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown popup is cast to FrameLayout, so the invitation layout's views can be
                // looked up on it directly. The content argument is null.
                FrameLayout frameLayout = (FrameLayout) new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .isDestroyOnDismiss(true)
                        .asConfirm("美国队长", null,
                                getString(R.string.cancel), getString(R.string.ok_text), new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {

                                    }
                                }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                }, false, R.layout.xpopup_activity_invitation_dialog)
                        .show();

                //头像
                CircleImageView avatar = frameLayout.findViewById(R.id.avatar);
                // Glide.with(DialogActivity.this) ties the avatar and cover requests to this
                // activity's lifecycle, so they stop along with it.
                Glide.with(DialogActivity.this).load("https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fc-ssl.duitang.com%2Fuploads%2Fblog%2F202107%2F25%2F20210725181848_53210.thumb.1000_0.jpeg&refer=http%3A%2F%2Fc-ssl.duitang.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1648105626&t=f292aab7e940e916578ffdfaf6b54e3f").into(avatar);
                //封面
                ImageView activity_cover_img = frameLayout.findViewById(R.id.activity_cover_img);

                // Glide's RoundedCorners radius is in pixels, so a 10-pixel corner looks smaller
                // on denser screens.
                RoundedCorners roundedCorners = new RoundedCorners(10);
                // The raw RequestBuilder cast drops the generic type, so apply() and into() chain
                // without naming the resource type.
                RequestBuilder load = (RequestBuilder) Glide.with(DialogActivity.this)
                        .load("https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fup.enterdesk.com%2Fedpic%2F09%2F3a%2Fbc%2F093abce7b31f4c8ffdbf345375ff4abb.jpg&refer=http%3A%2F%2Fup.enterdesk.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1648105329&t=aec94cc582f41e4fc9a2a2d7d8f5227c")
                        .centerCrop();
                RequestOptions requestOptions =
                        RequestOptions
                                .bitmapTransform(roundedCorners);
                load.apply(requestOptions)
                        .into(activity_cover_img);


                TextView activity_title = frameLayout.findViewById(R.id.activity_title);
                TextView activity_date = frameLayout.findViewById(R.id.activity_date);
                TextView activity_start_location = frameLayout.findViewById(R.id.activity_start_location);
                TextView group_name = frameLayout.findViewById(R.id.group_name);
                // SpanUtils.with(group_name) binds the builder to this TextView, and create()
                // writes the three joined pieces into it. Only the middle piece carries the
                // ClickableSpan.
                SpanUtils.with(group_name)
                        .append("邀请你加入")
                        .append("复仇者联盟")
                        .setClickSpan(new ClickableSpan() {
                            // Overrides the default link look: the span takes
                            // dialog_invitation_color and loses its underline.
                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(getResources().getColor(R.color.dialog_invitation_color));
                                ds.setUnderlineText(false);
                            }
                            // Tapping the highlighted group name runs this empty handler.
                            @Override
                            public void onClick(@NonNull View view) {
                            }
                        })
                        .append("战队")
                        .create();

                // The card's title, date and place are fixed sample strings.
                activity_title.setText("静安寺寻宝");
                activity_date.setText("2022-02-22");
                activity_start_location.setText("静安寺");
            }
        });

        // A notice popup with a long text in a scroll view, using the same size pair as button2.
        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int height = XPopupUtils.dp2px(DialogActivity.this, 342.4f);
                // Outside touches are off and both listeners are null. The layout,
                // xpopup_notice_outside_dialog, is tuned through its own view ids after show().
                FrameLayout frameLayout = (FrameLayout) new XPopup.Builder(DialogActivity.this)
                        .popupWidth(width)
                        .maxWidth(height)
                        .autoOpenSoftInput(false)
                        .dismissOnTouchOutside(false)
                        .isDestroyOnDismiss(true)
                        .asConfirm("活动名称", "消息这个词应用比较广泛，新鲜事就叫消息，还指报道事情的概貌" +
                                        "息这个词应用比较广泛，新鲜事就叫消息，还指报道事情的概貌而不讲述" +
                                        "息这个词应用比较广泛，新鲜事就叫消息，还指报道事情的概貌而不讲述" +
                                        "息这个词应用比较广泛，新鲜事就叫消息，还指报道事情的概貌而不讲述" +
                                        "息这个词应用比较广泛，新鲜事就叫消息，还指报道事情的概貌而不讲述" +
                                        "息这个词应用比较广泛，新鲜事就叫消息，还指报道事情的概貌而不讲述" +
                                        "息这个词应用比较广泛，新鲜事就叫消息，还指报道事情的概貌而不讲述" +
                                        "息这个词应用比较广泛，新鲜事就叫消息，还指报道事情的概貌而不讲述" +
                                        "息这个词应用比较广泛，新鲜事就叫消息，还指报道事情的概貌而不讲述" +
                                        "息这个词应用比较广泛，新鲜事就叫消息，还指报道事情的概貌而不讲述" +
                                        "息这个词应用比较广泛，新鲜事就叫消息，还指报道事情的概貌而不讲述" +
                                        "息这个词应用比较广泛，新鲜事就叫消息，还指报道事情的概貌而不讲述" +
                                        "息这个词应用比较广泛，新鲜事就叫消息，还指报道事情的概貌而不讲述" +
                                        "而不讲述详细的经过和细节，以简明的文字迅速及时地报道最新事实的短篇新闻宣传文书，也是最常见、最经常采...",
                                getString(R.string.go_to_trip), getString(R.string.i_got_it), null, null, true, R.layout.xpopup_notice_outside_dialog)
                        .show();

                // The scroll view's side margins are fractions of min(width, height) over 339.
                // Multiplying before dividing keeps precision: with a min of 864, the left margin
                // is 864*24/339 = 61 and the right 864*10/339 = 25, whereas 864/339*24 would give
                // 48.
                ScrollView scrollView = (MaxHeightScrollView) frameLayout.getRootView().findViewById(R.id.scrollView);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                layoutParams.leftMargin = Math.min(width, height) * 24 / 339;
                layoutParams.rightMargin = Math.min(width, height) * 10 / 339;
                scrollView.setLayoutParams(layoutParams);

                TextView tv_content = frameLayout.getRootView().findViewById(R.id.tv_content);
                // These are FrameLayout.LayoutParams, not the RelativeLayout params used
                // elsewhere, so tv_content's parent in this layout must hand out FrameLayout
                // params. Moving it to another kind of parent breaks this cast. With 864, the
                // right margin is 864*2/339 = 5.
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) tv_content.getLayoutParams();
                layoutParams2.rightMargin = Math.min(width, height) * 2 / 339;
                tv_content.setLayoutParams(layoutParams2);

                // The labels are set directly on the layout's own button views: cancel_trip gets
                // the go_to_trip string and go_to_trip gets i_got_it. This is the same pair passed
                // to asConfirm.
                TextView cancel_trip = frameLayout.findViewById(R.id.cancel_trip);
                TextView go_to_trip = frameLayout.findViewById(R.id.go_to_trip);
                cancel_trip.setText(R.string.go_to_trip);
                go_to_trip.setText(getString(R.string.i_got_it));

                //封面
                ImageView activity_cover_img = frameLayout.findViewById(R.id.activity_cover_img);
                // The radius is 15 pixels here, compared with 10 in button3 and 25 in button9.
                RoundedCorners roundedCorners = new RoundedCorners(15);
                RequestBuilder load = (RequestBuilder) Glide.with(DialogActivity.this)
                        .load("https://img.media-cdn.example/USER/105696/trip/t1645517898196_0844686c-1cc4-4f69-b300-4c00f02a9466.png")
                        .centerCrop();
                RequestOptions requestOptions =
                        RequestOptions
                                .bitmapTransform(roundedCorners);
                load.apply(requestOptions)
                        .into(activity_cover_img);

                // The time and title are fixed sample strings written into the notice layout.
                TextView notice_time_tv = frameLayout.findViewById(R.id.notice_time_tv);
                notice_time_tv.setText("11:30");
                TextView tv_title = frameLayout.findViewById(R.id.activity_title);
                tv_title.setText("活动名称");
            }
        });

        // A notice popup whose content sits inside the card, sized against a second pair scaled to
        // a 313-unit height.
        findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int height = XPopupUtils.dp2px(DialogActivity.this, 342.4f);

                // 1.043333333333333 is 313/300, so each k/313 below works out close to k/300 of
                // the original pair. With width 864 and height 1027, width2 is (int)901.44 = 901
                // and height2 is (int)1071.50 = 1071.
                int width2 = (int) (width * 1.043333333333333);
                int height2 = (int) (height * 1.043333333333333);
                // width2 goes to popupHeight and height2 to maxHeight, mirroring how width and
                // height set the horizontal limits.
                BasePopupView confirmPopupView = new XPopup.Builder(DialogActivity.this)
                        .popupWidth(width)
                        .maxWidth(height)
                        .popupHeight(width2)
                        .maxHeight(height2)
                        .autoOpenSoftInput(false)
                        .isDestroyOnDismiss(true)
                        .asConfirm("活动名称", "消息这个词应用比较广泛，新鲜事就叫消息，还指报道事情的概貌而不讲述详细的经过和细节，以简明的文字迅速及时地报道最新事实的短篇新闻宣传文书，也是最常见、最经常采词应用比较广泛，新事就叫消息通知最多一百零四个字符",
                                getString(R.string.go_to_trip), getString(R.string.i_got_it), null, null, true, R.layout.xpopup_notice_inside_dialog)
                        .show();

                // Looked up through getPopupContentView() rather than the root view. The sides
                // take 30/300 of min(width, height) and the top 12/313 of min(width2, height2):
                // with 864 and 901, that is 86 and 34.
                RelativeLayout titleLl = (RelativeLayout) confirmPopupView.getPopupContentView()
                        .findViewById(R.id.titleLl);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLl.getLayoutParams();
                layoutParams.leftMargin = Math.min(width, height) * 30 / 300;
                layoutParams.rightMargin = Math.min(width, height) * 30 / 300;
                layoutParams.topMargin = Math.min(width2, height2) * 12 / 313;
                titleLl.setLayoutParams(layoutParams);

                ImageView iv = confirmPopupView.getPopupContentView()
                        .findViewById(R.id.iv);
                // iv becomes a square of 901*15/313 = 43 pixels, with a right margin of 864*5/300
                // = 14.
                RelativeLayout.LayoutParams layoutParams0 = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                layoutParams0.rightMargin = Math.min(width, height) * 5 / 300;
                layoutParams0.width = Math.min(width2, height2) * 15 / 313;
                layoutParams0.height = Math.min(width2, height2) * 15 / 313;
                iv.setLayoutParams(layoutParams0);

                TextView notice_time_tv = confirmPopupView.getRootView().findViewById(R.id.notice_time_tv);

                // The content gets a fixed height instead of wrapping its text: 901*192/313 = 552.
                // Its top margin is 901*10/313 = 28, and its sides are 86.
                TextView tv_content = confirmPopupView.getRootView().findViewById(R.id.tv_content);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                layoutParams2.topMargin = Math.min(width2, height2) * 10 / 313;
                layoutParams2.leftMargin = Math.min(width, height) * 30 / 300;
                layoutParams2.rightMargin = Math.min(width, height) * 30 / 300;
                layoutParams2.height = Math.min(width2, height2) * 192 / 313;
                tv_content.setLayoutParams(layoutParams2);

                TextView tv_continue = confirmPopupView.getPopupContentView()
                        .findViewById(R.id.tv_continue);
                // The button is pinned to the bottom with margins of 68/300 on either side of a
                // 165/300 width: 195, 475 and 195 for 864. Its height is 901*44/313 = 126, and its
                // bottom margin is 901*20/313 = 57.
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) tv_continue.getLayoutParams();
                layoutParams3.leftMargin = Math.min(width, height) * 68 / 300;
                layoutParams3.rightMargin = Math.min(width, height) * 68 / 300;
                layoutParams3.bottomMargin = Math.min(width2, height2) * 20 / 313;
                layoutParams3.width = Math.min(width, height) * 165 / 300;
                layoutParams3.height = Math.min(width2, height2) * 44 / 313;
                layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tv_continue.setLayoutParams(layoutParams3);

            }
        });

        // A custom bottom sheet, XpopupBottomLoginOut, built with null as its second argument.
        findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isViewMode(true) is set here, as in buttons 7, 8 and 11. The sheet class handles
                // its own layout, so no views are tuned after show().
                new XPopup.Builder(DialogActivity.this)
                        .isDestroyOnDismiss(true)
                        .isViewMode(true)
                        .asCustom(new XpopupBottomLoginOut(DialogActivity.this, null))
                        .show();
            }
        });

        findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as button6 but with the XpopupBottomTakePhoto sheet. shadowBgColor replaces
                // the backdrop colour with a fully opaque one.
                new XPopup.Builder(DialogActivity.this)
                        .shadowBgColor(0xff434344)
                        .isDestroyOnDismiss(true)
                        .isViewMode(true)
                        .asCustom(new XpopupBottomTakePhoto(DialogActivity.this, null))
                        .show();
            }
        });

        findViewById(R.id.button8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // XpopupBottomInvitation receives null for all three of its data arguments after
                // the context.
                new XPopup.Builder(DialogActivity.this)
                        .isDestroyOnDismiss(true)
                        .isViewMode(true)
                        .asCustom(new XpopupBottomInvitation(DialogActivity.this, null, null, null))
                        .show();
            }
        });

        // An item popup with an image. All of its view tuning is deferred to a posted Runnable.
        findViewById(R.id.button9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int height = XPopupUtils.dp2px(DialogActivity.this, 342.4f);

                // 1.01333333 is 304/300 to eight places: (int)(864*1.01333333) = 875. The same
                // factor scales each dp value in the Runnable below, so 20 dp becomes 20.27 and 30
                // dp becomes 30.4 before dp2px.
                int width2 = (int) (width * 1.01333333);
                int height2 = (int) (height * 1.01333333);
                // Writes the four sizes to the log at error level through LogUtils.e, one pair per
                // line.
                LogUtils.e("popupWidth: " + width + "  " + "maxWidth: " + height + "\n" +
                        "popupHeight: " + width2 + "  " + "maxHeight: " + height2 + "\n");

                // The popup is built and shown before any view is touched; all the tuning waits
                // for the Runnable below.
                BasePopupView confirmPopup = new XPopup.Builder(DialogActivity.this)
                        .popupWidth(width)
                        .maxWidth(height)
                        .popupHeight(width2)
                        .maxHeight(height2)
                        .autoOpenSoftInput(false)
                        .isDestroyOnDismiss(true)
                        .asConfirm("道具标题", "这里是关于该线索这里是关于该线索的文字内容这里是关", "兑换", "关闭", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                ToastHelper.showCenterToast("关闭");
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                ToastHelper.showCenterToast("兑换");
                            }
                        }, true, R.layout.xpopup_prop_picture_dialog);

                confirmPopup.show();

                // A 0 ms delay still queues the Runnable on the main thread. It runs after show()
                // has returned and after the messages already queued ahead of it.
                confirmPopup.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The image gets a top margin of 20.27 dp, sides of 30.4 dp, and a height
                        // of min(width, height)*120/300, which is 345 for 864. Its width is left
                        // as the layout defines it.
                        ImageView imageView = (ImageView) confirmPopup.getRootView().findViewById(R.id.iv_image);//图片

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.topMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 20.0));
                        layoutParams.leftMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams.rightMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams.height = Math.min(width, height) * 120 / 300;
                        imageView.setLayoutParams(layoutParams);

                        // fitCenter with a 25-pixel radius, where the cover images elsewhere use
                        // centerCrop.
                        RoundedCorners roundedCorners = new RoundedCorners(25);
                        RequestBuilder load = (RequestBuilder) Glide.with(DialogActivity.this)
                                .load(bingImageUrl)
                                .fitCenter();
                        RequestOptions requestOptions = RequestOptions
                                .bitmapTransform(roundedCorners);
                        load.apply(requestOptions)
                                .into(imageView);


                        // Same image viewer setup as button1, but the long-press handler is empty.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new XPopup.Builder(DialogActivity.this)
                                        .isDestroyOnDismiss(true)
                                        .asImageViewer(imageView, bingImageUrl, false, Color.parseColor("#f1f1f1"),
                                                - 1, 0, true,
                                                - 16777216, new SmartGlideImageLoader(R.drawable.place_holder_big),
                                                new OnImageViewerLongPressListener() {
                                                    @Override
                                                    public void onLongPressed(BasePopupView popupView, int position) {
                                                    }
                                                })
                                        .show();
                            }
                        });

                        // The title is centred with a width of 240/300 of min(width, height), 691
                        // for 864. Its text is overwritten after asConfirm's title.
                        TextView tv_title = (TextView) confirmPopup.getPopupContentView().findViewById(R.id.tv_title);
                        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
                        layoutParams1.topMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 20.0));
                        layoutParams1.leftMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams1.rightMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams1.width = Math.min(width, height) * 240 / 300;
                        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        tv_title.setLayoutParams(layoutParams1);
                        tv_title.setText("美女图片");


                        // The content keeps its own size and only gets margins: 5.07 dp top, 30.4
                        // dp sides and 10.13 dp bottom.
                        TextView tv_content = (TextView) confirmPopup.getPopupContentView().findViewById(R.id.tv_content);
                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                        layoutParams2.topMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 5.0));
                        layoutParams2.leftMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams2.rightMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams2.bottomMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 10.0));
                        tv_content.setLayoutParams(layoutParams2);


                        // The button row is pinned to the bottom at 240/300 by 40/300 of
                        // min(width, height): 691 by 115 for 864.
                        LinearLayout bottomLl = (LinearLayout) confirmPopup.getPopupContentView().findViewById(R.id.bottomLl);
                        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                        layoutParams3.leftMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams3.rightMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams3.bottomMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 20.0));
                        layoutParams3.width = Math.min(width, height) * 240 / 300;
                        layoutParams3.height = Math.min(width, height) * 40 / 300;
                        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bottomLl.setLayoutParams(layoutParams3);
                    }
                }, 0L);

            }
        });

        // A video item popup whose poster frame is grabbed off the main thread.
        findViewById(R.id.button11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int height = XPopupUtils.dp2px(DialogActivity.this, 342.4f);

                int width2 = (int) (width * 1.01333333);
                int height2 = (int) (height * 1.01333333);

                // View mode, with a callback that releases every Jzvd player when the popup is
                // dismissed. Playback started in the embedded player therefore stops when the
                // popup closes.
                BasePopupView confirmPopup = new XPopup.Builder(DialogActivity.this)
                        .popupWidth(width)
                        .maxWidth(height)
                        .popupHeight(width2)
                        .maxHeight(height2)
                        .autoOpenSoftInput(false)
                        .isDestroyOnDismiss(true)
                        .isViewMode(true)
                        .setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                super.onDismiss(popupView);
                                Jzvd.releaseAllVideos();
                            }
                        })
                        .asConfirm(getString(R.string.package_video), "这里是关于该线索的文字内容这里是关于该线索的文字内容有34个字符限制", "兑换", "关闭", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                ToastHelper.showCenterToast("关闭");
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                ToastHelper.showCenterToast("兑换");
                            }
                        }, false, R.layout.xpopup_prop_video_dialog)
                        .show();

                // The sizes captured from onClick stay valid inside the Runnable because width,
                // height, width2 and height2 are effectively final locals.
                confirmPopup.post(new Runnable() {
                    @Override
                    public void run() {

                        // The player is sized like button9's image, 240/300 by 120/300 of
                        // min(width, height), 691 by 345 for 864, and centred.
                        DialogJzvdStd jz_video = (DialogJzvdStd) confirmPopup.findViewById(R.id.jz_video);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jz_video.getLayoutParams();
                        layoutParams.topMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 20.0));
                        layoutParams.leftMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams.rightMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams.width = Math.min(width, height) * 240 / 300;
                        layoutParams.height = Math.min(width, height) * 120 / 300;
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        jz_video.setLayoutParams(layoutParams);

                        // getImagePath produces the string that everything after this uses: the
                        // player source, the frame-grab source and the Intent extra. Its other two
                        // arguments are null and -1.
                        String gallery_filter_photo = CommonUtil.getImagePath(videoUrl, null
                                , - 1);
                        //设置 视频的封面
                        //首次加载时，显示第一帧
                        jz_video.setVisibility(View.VISIBLE);
                        // SCREEN_NORMAL keeps the player inline in the popup.
                        jz_video.setUp(gallery_filter_photo, "", Jzvd.SCREEN_NORMAL);
                        // Set after setUp, on the jzDataSource that call configured, so the video
                        // plays once and stops.
                        jz_video.jzDataSource.looping = false;
                        // One retriever per click, shared with the thread below and released in
                        // its finally block.
                        final MediaMetadataRetriever mMediaMetadataRetriever = new MediaMetadataRetriever();
                        // setDataSource and getFrameAtTime can block on network reads and
                        // decoding, so they run on a new thread. The bitmap comes back through
                        // jz_video.post, because Glide's into() must be called on the main thread.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    mMediaMetadataRetriever.setDataSource(gallery_filter_photo);
                                    // getFrameAtTime takes microseconds, so 1000L asks for the
                                    // frame 1 ms in. OPTION_CLOSEST_SYNC returns the nearest sync
                                    // frame to that time, which becomes the poster.
                                    Bitmap b = mMediaMetadataRetriever.getFrameAtTime(1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                    Drawable drawable = new BitmapDrawable(DialogActivity.this.getResources(), b);
                                    jz_video.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.with(DialogActivity.this)
                                                    .load(drawable)
                                                    .into(jz_video.posterImageView);
                                        }
                                    });

                                } catch (Exception e) {
                                    // Any failure while opening the source or grabbing the frame
                                    // lands here. The poster is then left unset, and
                                    // error_video_uri is shown.
                                    e.printStackTrace();
                                    ToastHelper.showCenterToast(getString(R.string.error_video_uri));
                                } finally {
                                    // The retriever is released whether or not the grab succeeded.
                                    // Exceptions from release() itself are swallowed so the thread
                                    // ends without throwing.
                                    try { mMediaMetadataRetriever.release(); } catch (Exception ignored) { }
                                }
                            }
                        }.start();

                        // The fullscreen control is found from the player's root view and given a
                        // handler that opens FullScreenVideoActivity. The resolved source goes
                        // under the extra key videoUrl, which the receiving activity must read
                        // with the same key.
                        jz_video.getRootView().findViewById(R.id.fullscreen).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(DialogActivity.this, FullScreenVideoActivity.class);
                                intent.putExtra("videoUrl", gallery_filter_photo);
                                startActivity(intent);
                            }
                        });

                        // The title, content and button row get exactly button9's sizes. Edit both
                        // handlers together to keep the two popups matching.
                        TextView tv_title = (TextView) confirmPopup.getPopupContentView().findViewById(R.id.tv_title);
                        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
                        layoutParams1.topMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 20.0));
                        layoutParams1.leftMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams1.rightMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams1.width = Math.min(width, height) * 240 / 300;
                        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        tv_title.setLayoutParams(layoutParams1);
                        tv_title.setText("美女图片");


                        TextView tv_content = (TextView) confirmPopup.getPopupContentView().findViewById(R.id.tv_content);
                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                        layoutParams2.topMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 5.0));
                        layoutParams2.leftMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams2.rightMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams2.bottomMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 10.0));
                        tv_content.setLayoutParams(layoutParams2);

                        LinearLayout bottomLl = (LinearLayout) confirmPopup.getPopupContentView().findViewById(R.id.bottomLl);
                        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                        layoutParams3.leftMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams3.rightMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams3.bottomMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 20.0));
                        layoutParams3.width = Math.min(width, height) * 240 / 300;
                        layoutParams3.height = Math.min(width, height) * 40 / 300;
                        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bottomLl.setLayoutParams(layoutParams3);
                    }
                });
            }
        });

        // An audio item popup that plays audioUrl in an inline JzvdStdMp3 player.
        findViewById(R.id.button12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int height = XPopupUtils.dp2px(DialogActivity.this, 342.4f);

                int width2 = (int) (width * 1.01333333);
                int height2 = (int) (height * 1.01333333);

                // A one-element array lets the posted Runnable store the player in a variable
                // declared outside it. Java lets anonymous classes capture only effectively final
                // locals, and the array reference stays final while its slot changes.
                final JzvdStdMp3[] jz_video = new JzvdStdMp3[1];
                // Not view mode, unlike button11. Its callback stops the audio and tears down the
                // waveform when the popup goes away.
                BasePopupView confirmPopup = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .popupWidth(width)
                        .maxWidth(height)
                        .popupHeight(width2)
                        .maxHeight(height2)
                        .isDestroyOnDismiss(true)
                        .setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                Jzvd.releaseAllVideos();
                                // The player is fetched from popupView itself. waveLineView is
                                // checked for null first, then hidden, its animation stopped, and
                                // released, in that order.
                                JzvdStdMp3 mp3Player = (JzvdStdMp3) popupView.findViewById(R.id.jz_video);
                                if (mp3Player.waveLineView != null) {
                                    mp3Player.waveLineView.setVisibility(View.GONE);
                                    mp3Player.waveLineView.stopAnim();
                                    mp3Player.waveLineView.release();
                                }
                                popupView.dismiss();
                            }
                        })
                        .asConfirm(getString(R.string.package_audio), "这里是关于该线索的文字内容这里是关于该线索的文字内容有34个字符限制", "兑换", "关闭", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                ToastHelper.showCenterToast("关闭");
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                ToastHelper.showCenterToast("兑换");
                            }
                        }, false, R.layout.xpopup_prop_audio_dialog);
                // show() is a separate statement here, so confirmPopup already holds the popup
                // that the Runnable below tunes.
                confirmPopup.show();

                confirmPopup.post(new Runnable() {
                    @Override
                    public void run() {
                        // The background swap runs inside the posted Runnable here, whereas
                        // buttons 1, 19, 20, 21 and 22 do it straight after show().
                        RelativeLayout relativeLayout = confirmPopup.getRootView().findViewById(R.id.dialog_bac);
                        relativeLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);

                        // Stored in jz_video[0] and sized like the video player in button11: 691
                        // by 345 for a min of 864.
                        jz_video[0] = (JzvdStdMp3) confirmPopup.findViewById(R.id.jz_video);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jz_video[0].getLayoutParams();
                        layoutParams.topMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 20.0));
                        layoutParams.leftMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams.rightMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams.width = Math.min(width, height) * 240 / 300;
                        layoutParams.height = Math.min(width, height) * 120 / 300;
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        jz_video[0].setLayoutParams(layoutParams);

                        // audioUrl goes to setUp unchanged, with looping switched off afterwards
                        // on the data source that setUp configured.
                        jz_video[0].setUp(audioUrl, "", Jzvd.SCREEN_NORMAL);
                        jz_video[0].jzDataSource.looping = false;

                        // The title, content and button row repeat button9's sizes.
                        TextView tv_title = (TextView) confirmPopup.getPopupContentView().findViewById(R.id.tv_title);
                        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
                        layoutParams1.topMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 20.0));
                        layoutParams1.leftMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams1.rightMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams1.width = Math.min(width, height) * 240 / 300;
                        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        tv_title.setLayoutParams(layoutParams1);
                        tv_title.setText("美女图片");


                        TextView tv_content = (TextView) confirmPopup.getPopupContentView().findViewById(R.id.tv_content);
                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                        layoutParams2.topMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 5.0));
                        layoutParams2.leftMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams2.rightMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams2.bottomMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 10.0));
                        tv_content.setLayoutParams(layoutParams2);

                        LinearLayout bottomLl = (LinearLayout) confirmPopup.getPopupContentView().findViewById(R.id.bottomLl);
                        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                        layoutParams3.leftMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams3.rightMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 30.0));
                        layoutParams3.bottomMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (1.01333333 * 20.0));
                        layoutParams3.width = Math.min(width, height) * 240 / 300;
                        layoutParams3.height = Math.min(width, height) * 40 / 300;
                        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bottomLl.setLayoutParams(layoutParams3);
                    }
                });
            }
        });

        // A parchment-style task popup that is taller than it is wide and uses fixed dp margins.
        findViewById(R.id.button13).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int height = XPopupUtils.dp2px(DialogActivity.this, 342.4f);

                // 1.25667 is 377/300 rounded. Every float passed to XPopupUtils.dp2px below is a whole number
                // times this factor: 75.4002 = 60 ×, 37.7001 = 30 ×, 12.5667 = 10 ×, 56.55015 = 45
                // ×, 194.78385 = 155 ×, 20.10672 = 16 × and 72.88686 = 58 ×. If the factor
                // changes, those literals have to change with it.
                int width2 = (int) (width * 1.25667);
                int height2 = (int) (height * 1.25667);

                // popupWidth is width and popupHeight is width2, 377/300 of it. With 864, that is
                // 864 wide and (int)1085.76 = 1085 tall, within caps of height and height2.
                ConfirmPopupView confirmPopupView = new XPopup.Builder(DialogActivity.this)
                        .popupWidth(width)
                        .maxWidth(height)
                        .popupHeight(width2)
                        .maxHeight(height2)
                        .autoOpenSoftInput(false)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(true)
                        .asConfirm("我是标题", "比如这里是文字内容，一些小提示。比如这里是文字内容，一些小提示比如这里是文字内容，一些小提示比如这里是文字内容，一些小提示比如这里是文字内容，一些小提示比如这里是文字内容，一些小提示比如这里是文字内容，一些小提示", "兑换", "关闭", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                ToastHelper.showCenterToast("关闭");
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                ToastHelper.showCenterToast("兑换");
                            }
                        }, false, R.layout.xpopup_task_special_dialog);

                confirmPopupView.show();

                // The parchment mipmap replaces the xpopup_dialog_bac drawable that the other
                // dialog_bac lookups use.
                RelativeLayout relativeLayout = confirmPopupView.getRootView().findViewById(R.id.dialog_bac);
                relativeLayout.setBackgroundResource(R.mipmap.parchment);//羊皮卷


                // The title margins are fixed dp values, so unlike button9's they do not shrink
                // with min(width, height).
                TextView tv_title = (TextView) confirmPopupView.getPopupContentView().findViewById(R.id.tv_title);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
                layoutParams1.topMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (75.4002));
                layoutParams1.leftMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (37.7001));
                layoutParams1.rightMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (37.7001));
                layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tv_title.setLayoutParams(layoutParams1);
                tv_title.setText("美女图片");

                ScrollView scrollView = (ScrollView) confirmPopupView.getPopupContentView().findViewById(R.id.scrollView);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                layoutParams2.topMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (12.566699999999999));
                layoutParams2.leftMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (56.550149999999995));
                layoutParams2.rightMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (37.7001));
                // The width follows min(width, height), while the margins and height here are
                // fixed XPopupUtils.dp2px values built on 1.25667, so the two do not scale together.
                layoutParams2.width = Math.min(width, height) * 240 / 300;
                layoutParams2.height = XPopupUtils.dp2px(DialogActivity.this, (float) (194.78385));
                layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                scrollView.setLayoutParams(layoutParams2);

                // No ALIGN_PARENT_BOTTOM rule is added, so the row stays where the layout places
                // it, offset by its dp margins. Only its height, 864*40/300 = 115, follows
                // min(width, height).
                LinearLayout bottomLl = (LinearLayout) confirmPopupView.getPopupContentView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                layoutParams3.topMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (20.10672));
                layoutParams3.rightMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (37.7001));
                layoutParams3.leftMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (37.7001));
                layoutParams3.bottomMargin = XPopupUtils.dp2px(DialogActivity.this, (float) (72.88686));
                layoutParams3.height = Math.min(width, height) * 40 / 300;
                bottomLl.setLayoutParams(layoutParams3);

            }
        });

        // A gesture-hint popup whose only close control is the layout's tv_text.
        findViewById(R.id.button14).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // maxWidth is the full screen width and maxHeight is one and a half screen
                // heights, so 2340 gives 3510. No popupWidth or popupHeight is set, so the
                // layout's own size applies within those caps.
                int width = ScreenUtils.getScreenWidth();
                int height = ScreenUtils.getScreenHeight() * 3 / 2;
                // The content and both button texts are empty strings, and both listeners are
                // empty.
                BasePopupView confirmPopup = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .maxWidth(width)
                        .isDestroyOnDismiss(true)
                        .maxHeight(height)
                        .dismissOnTouchOutside(true)
                        .asConfirm("双指缩放", "", "", "", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, true, R.layout.xpopup_small_dialog)
                        .show();

                // iv_image shows the ar_sf drawable, and tv_text is relabelled i_got_it and calls
                // dismiss() on this popup.
                ImageView iv_image = confirmPopup.getRootView().findViewById(R.id.iv_image);
                iv_image.setImageResource(R.drawable.ar_sf);
                TextView confirm_tv = confirmPopup.getRootView().findViewById(R.id.tv_text);
                confirm_tv.setText(getString(R.string.i_got_it));
                confirm_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmPopup.dismiss();
                    }
                });
            }
        });

        // A small square confirmation icon that closes itself on a timer.
        findViewById(R.id.button15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Half of button2's pair: 40% of the screen width and dp2px(171.2f). Passing width
                // to both popupWidth and popupHeight makes the popup square, capped both ways by
                // height.
                int width = (int) (ScreenUtils.getScreenWidth() * 0.4);
                int height = XPopupUtils.dp2px(DialogActivity.this, 171.2f);
                // Outside touches and Back are both turned off, leaving the delayed dismiss below
                // as this code's way to close it.
                BasePopupView confirmPopupView = new XPopup.Builder(DialogActivity.this)
                        .popupWidth(width)
                        .maxWidth(height)
                        .popupHeight(width)
                        .maxHeight(height)
                        .autoOpenSoftInput(false)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .asConfirm("", "", getString(R.string.cancel), getString(R.string.i_got_it), null, null, true, R.layout.xpopup_small_single_icon_dialog)
                        .show();

                // The icon is a square of half the smaller side: with width 432 and a larger
                // height, that is 216 pixels.
                ImageView imageView = (ImageView) confirmPopupView.getRootView().findViewById(R.id.iv_image);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = Math.min(width, height) / 2;
                layoutParams.height = Math.min(width, height) / 2;
                imageView.setLayoutParams(layoutParams);
                imageView.setImageResource(R.drawable.account_cancel_success_icon);
                // onClick runs on the main thread, so this Handler uses the main looper. dismiss()
                // runs 1000 ms after the click.
                new Handler().postDelayed(() -> {
                    confirmPopupView.dismiss();
                }, 1000);
            }
        });

        // A small progress-ring popup that closes when the ring reaches its target or when its
        // text is tapped.
        findViewById(R.id.button16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = (int) (ScreenUtils.getScreenWidth() * 0.4);
                int height = XPopupUtils.dp2px(DialogActivity.this, 171.2f);
                BasePopupView confirmPopupView = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .popupWidth(width)
                        .maxWidth(height)
                        .popupHeight(width)
                        .maxHeight(height)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .asConfirm("", "", getString(R.string.cancel), getString(R.string.i_got_it), null, null, true, R.layout.xpopup_small_circle_progress_view)
                        .show();

                // The ring is 0.45 of min(width, height) per side, (int)194.4 = 194 for 432, with
                // a top margin of 432*15/150 = 43.
                CircleProgressView circleProgressView = (CircleProgressView) confirmPopupView.findViewById(R.id.circleProgress);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleProgressView.getLayoutParams();
                layoutParams.width = (int) ((Math.min(width, height)) * 0.45);
                layoutParams.height = (int) ((Math.min(width, height)) * 0.45);
                layoutParams.topMargin = Math.min(width, height) * 15 / 150;
                circleProgressView.setLayoutParams(layoutParams);
                circleProgressView.setNormalColor(getColor(R.color.dialog_progress_normal_color));
                circleProgressView.setProgressColor(0xffffaa00, 0xffff660c, 0xffff660c, 0xffffaa00);// 设置进度颜色
                circleProgressView.setShowTick(false);
                // Closes the popup when the reported progress equals 100, the target passed to
                // showAnimation below.
                circleProgressView.setOnChangeListener(new CircleProgressView.OnChangeListener() {
                    @Override
                    public void onProgressChanged(float progress, float max) {
                        if(progress==100){
                            confirmPopupView.dismiss();
                        }
                    }
                });
                // Animates toward 100 over 3000 ms. Together with the listener, the popup closes
                // itself at the end of the animation.
                circleProgressView.showAnimation(100, 3000);

                // The text sits 43 pixels below, sized 0.45 by 0.18 of the smaller side, 194 by 77
                // for 432. It shows the cancel string and dismisses the popup when tapped.
                TextView tv_text = (TextView) confirmPopupView.getRootView().findViewById(R.id.tv_text);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tv_text.getLayoutParams();
                layoutParams1.topMargin = Math.min(width, height) * 15 / 150;
                layoutParams1.width = (int) (Math.min(width, height) * 0.45);
                layoutParams1.height = (int) (Math.min(width, height) * 0.18);
                tv_text.setLayoutParams(layoutParams1);
                tv_text.setText(getString(R.string.cancel));

                tv_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmPopupView.dismiss();
                    }
                });
            }
        });

        // Arguments pass straight through to XToastUtil.showNormalCompleteTaskToast; nothing here
        // uses a result.
        findViewById(R.id.button17).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XToastUtil.showNormalCompleteTaskToast(DialogActivity.this, -1, "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fhbimg.b0.upaiyun.com%2Fe2ea9db5f30af7687561ad5992ddf6bf82970730ef69-6yA96K_fw658&refer=http%3A%2F%2Fhbimg.b0.upaiyun.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1648620434&t=96f531a35019deedd3f29b3b5bd43e14", "Iron Man", "完成了 任务点1任务点1任务点1","200");
            }
        });

        findViewById(R.id.button18).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fifty identical toasts are requested in one click. The loop runs to completion
                // on the main thread before the next frame is drawn.
                for (int i=0;i<50;i++){
                    XToastUtil.showNormalToast(DialogActivity.this, "这里是文字内容");
                }
            }
        });

        // A content-only popup sized to a 161-unit height.
        findViewById(R.id.button19).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int height = XPopupUtils.dp2px(DialogActivity.this, 342.4f);

                // 0.5366666666666667 is 161/300, so the k/161 fractions below track k/300 of the
                // original pair. 864 gives width2 (int)463.68 = 463.
                int width2 = (int) (width * 0.5366666666666667);
                int height2 = (int) (height * 0.5366666666666667);

                ConfirmPopupView confirmPopupView = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .popupWidth(width)
                        .maxWidth(height)
                        .popupHeight(width2)
                        .maxHeight(height2)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .asConfirm("", "这是内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容", getString(R.string.cancel), getString(R.string.i_got_it), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, true, R.layout.xpopup_common_content_button_dialog);
                confirmPopupView.show();

                RelativeLayout relativeLayout = confirmPopupView.getRootView().findViewById(R.id.dialog_bac);//弹窗背景色
                relativeLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);

                // The content gets a top margin of 463*20/161 = 57, sides of 864*30/300 = 86, and
                // a fixed height of 463*66/161 = 189.
                TextView tv_content = (TextView) confirmPopupView.getRootView().findViewById(R.id.tv_content);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                layoutParams.topMargin = Math.min(width2, height2) * 20 / 161;
                layoutParams.leftMargin = Math.min(width, height) * 30 / 300;
                layoutParams.rightMargin = Math.min(width, height) * 30 / 300;
                layoutParams.height = Math.min(width2, height2) * 66 / 161;
                tv_content.setLayoutParams(layoutParams);

                LinearLayout linearLayout = confirmPopupView.getPopupContentView().findViewById(R.id.bottomLl);

                // The button row uses button5's 68/165/68 split over 300, a height of 463*44/161 =
                // 126 and a bottom margin of 57, pinned to the bottom.
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams2.leftMargin = Math.min(width, height) * 68 / 300;
                layoutParams2.rightMargin = Math.min(width, height) * 68 / 300;
                layoutParams2.bottomMargin = Math.min(width2, height2) * 20 / 161;
                layoutParams2.width = Math.min(width, height) * 165 / 300;
                layoutParams2.height = Math.min(width2, height2) * 44 / 161;
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                linearLayout.setLayoutParams(layoutParams2);

            }
        });

        // A short text-only popup that hides its buttons and closes on a timer.
        findViewById(R.id.button20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int height = XPopupUtils.dp2px(DialogActivity.this, 342.4f);

                // 0.2533333333333333 is 76/300: 864 gives width2 (int)218.88 = 218, so the popup
                // is a short, wide strip.
                int width2 = (int) (width * 0.2533333333333333);
                int height2 = (int) (height * 0.2533333333333333);

                // Animated with PopupUtils.TranslationAnimator, as in button1.
                BasePopupView popupView = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .popupWidth(width)
                        .maxWidth(height)
                        .popupHeight(width2)
                        .maxHeight(height2)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .customAnimator(new PopupUtils.TranslationAnimator())
                        .asConfirm("", "这是内容内容内容内容内容内容", getString(R.string.cancel), getString(R.string.i_got_it), null, null, true, R.layout.xpopup_common_only_content_dialog)
                        .show();
                RelativeLayout relativeLayout = popupView.getRootView().findViewById(R.id.dialog_bac);//弹出层背景色
                relativeLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);

                // The text is centred in the popup with side margins of 30/300, 86 for 864.
                TextView tv_content = (TextView) popupView.getRootView().findViewById(R.id.tv_content);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                layoutParams.leftMargin = Math.min(width, height) * 30 / 300;
                layoutParams.rightMargin = Math.min(width, height) * 30 / 300;
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                tv_content.setLayoutParams(layoutParams);

                // GONE takes the button row out of the layout entirely, so only the text shows.
                LinearLayout linearLayout = popupView.getPopupContentView().findViewById(R.id.bottomLl);
                linearLayout.setVisibility(View.GONE);

                // Outside touches are off, so this 1500 ms timer is how this code closes the
                // popup.
                new Handler().postDelayed(() -> {
                    popupView.dismiss();
                }, 1500);

            }
        });

        // An icon-and-content popup with buttons, sized to a 224-unit height.
        findViewById(R.id.button21).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int height = XPopupUtils.dp2px(DialogActivity.this, 342.4f);

                // 0.7466666666666667 is 224/300: 864 gives width2 (int)645.12 = 645, and the k/224
                // fractions below follow it.
                int width2 = (int) (width * 0.7466666666666667);
                int height2 = (int) (height * 0.7466666666666667);

                ConfirmPopupView confirmPopupView = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .popupWidth(width)
                        .maxWidth(height)
                        .popupHeight(width2)
                        .maxHeight(height2)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .asConfirm("", "+100", getString(R.string.cancel), getString(R.string.i_got_it), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, true, R.layout.xpopup_common_icon_content_button_dialog);
                confirmPopupView.show();
                RelativeLayout relativeLayout = confirmPopupView.getRootView().findViewById(R.id.dialog_bac);//弹出层背景色
                relativeLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);

                // The icon is a square of 645*70/224 = 201 pixels, 645*25/224 = 71 from the top,
                // loaded through Glide from a drawable resource.
                ImageView imageView = (ImageView) confirmPopupView.getRootView().findViewById(R.id.image_iv);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.topMargin = Math.min(width2, height2) * 25 / 224;
                layoutParams.width = Math.min(width2, height2) * 70 / 224;
                layoutParams.height = Math.min(width2, height2) * 70 / 224;
                imageView.setLayoutParams(layoutParams);
                Glide.with(DialogActivity.this).load(R.drawable.account_cancel_success_icon).into(imageView);


                // The content, +100, gets a top margin of 645*20/224 = 57, a fixed height of
                // 645*44/224 = 126 and sides of 86.
                TextView tv_content = (TextView) confirmPopupView.getRootView().findViewById(R.id.tv_content);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                layoutParams2.topMargin = Math.min(width2, height2) * 20 / 224;
                layoutParams2.leftMargin = Math.min(width, height) * 30 / 300;
                layoutParams2.rightMargin = Math.min(width, height) * 30 / 300;
                layoutParams2.height = Math.min(width2, height2) * 44 / 224;
                tv_content.setLayoutParams(layoutParams2);

                LinearLayout linearLayout = confirmPopupView.getPopupContentView().findViewById(R.id.bottomLl);

                // The button row is 195, 475 and 195 across, 126 high, and 57 from the bottom.
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams3.leftMargin = Math.min(width, height) * 68 / 300;
                layoutParams3.rightMargin = Math.min(width, height) * 68 / 300;
                layoutParams3.bottomMargin = Math.min(width2, height2) * 20 / 224;
                layoutParams3.width = Math.min(width, height) * 165 / 300;
                layoutParams3.height = Math.min(width2, height2) * 44 / 224;
                layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                linearLayout.setLayoutParams(layoutParams3);
            }
        });

        // Same sizes and steps as button21; only the layout differs. If the proportions change,
        // both handlers need the same edits.
        findViewById(R.id.button22).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int height = XPopupUtils.dp2px(DialogActivity.this, 342.4f);

                int width2 = (int) (width * 0.7466666666666667);
                int height2 = (int) (height * 0.7466666666666667);

                ConfirmPopupView confirmPopupView = new XPopup.Builder(DialogActivity.this)
                        .autoOpenSoftInput(false)
                        .popupWidth(width)
                        .maxWidth(height)
                        .popupHeight(width2)
                        .maxHeight(height2)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .asConfirm("", "+100", getString(R.string.cancel), getString(R.string.i_got_it), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, true, R.layout.xpopup_common_task_success_dialog);
                confirmPopupView.show();
                RelativeLayout relativeLayout = confirmPopupView.getRootView().findViewById(R.id.dialog_bac);
                relativeLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);

                // The ids image_iv, tv_content and bottomLl must exist in
                // xpopup_common_task_success_dialog too, since the lookups and casts match
                // button21's.
                ImageView imageView = (ImageView) confirmPopupView.getRootView().findViewById(R.id.image_iv);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.topMargin = Math.min(width2, height2) * 25 / 224;
                layoutParams.width = Math.min(width2, height2) * 70 / 224;
                layoutParams.height = Math.min(width2, height2) * 70 / 224;
                imageView.setLayoutParams(layoutParams);
                Glide.with(DialogActivity.this).load(R.drawable.account_cancel_success_icon).into(imageView);

                TextView tv_content = (TextView) confirmPopupView.getRootView().findViewById(R.id.tv_content);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                layoutParams2.topMargin = Math.min(width2, height2) * 20 / 224;
                layoutParams2.leftMargin = Math.min(width, height) * 30 / 300;
                layoutParams2.rightMargin = Math.min(width, height) * 30 / 300;
                layoutParams2.height = Math.min(width2, height2) * 44 / 224;
                tv_content.setLayoutParams(layoutParams2);

                LinearLayout linearLayout = confirmPopupView.getPopupContentView().findViewById(R.id.bottomLl);

                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams3.leftMargin = Math.min(width, height) * 68 / 300;
                layoutParams3.rightMargin = Math.min(width, height) * 68 / 300;
                layoutParams3.bottomMargin = Math.min(width2, height2) * 20 / 224;
                layoutParams3.width = Math.min(width, height) * 165 / 300;
                layoutParams3.height = Math.min(width2, height2) * 44 / 224;
                layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                linearLayout.setLayoutParams(layoutParams3);
            }
        });
    }

}
