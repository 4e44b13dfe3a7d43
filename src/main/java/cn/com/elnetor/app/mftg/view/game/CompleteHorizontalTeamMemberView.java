/*
 * Lays out one horizontal row summarising a team for a finished trip, choosing between a
 * single-player header and a team header with up to three member avatars. The constructor inflates
 * the layout and caches its child views, so setDataList can be called repeatedly to rebind.
 * setDataList picks the header from the trip's team settings, fills in the team name and
 * description, then hides the avatar slots and reveals them in member order, loading each picture
 * through Glide.
 */
package cn.com.elnetor.app.mftg.view.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.BorderCircleTransform;
import cn.com.elnetor.app.mftg.util.StringUtils;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class CompleteHorizontalTeamMemberView extends RelativeLayout {

	private Context mContext;
	private ImageView user_avatar;
	private TextView user_name;
	private TextView tv_team_name;
	private TextView tv_team_logo;
	private TeamInfoBean mTeam;
	private RelativeLayout singlePersonHeaderRl;
	private RelativeLayout manyPersonHeaderRl;

	private ImgClickListener mListener;

	/**
	 * The avatar slots in layout order; member i goes into slot i.
	 */
	private List<ImageView> headers;


	/**
	 * Called from the constructor, so all cached views exist before setDataList runs.
	 */
	private void init(){
		LayoutInflater.from(mContext).inflate(R.layout.recycleview_horizontal_finish_trip, this, true);
		singlePersonHeaderRl = (RelativeLayout) findViewById(R.id.singlePersonHeaderRl);
		manyPersonHeaderRl = (RelativeLayout) findViewById(R.id.manyPersonHeaderRl);
		user_avatar = (ImageView) findViewById(R.id.user_avatar);
		user_name = (TextView) findViewById(R.id.user_name);
		tv_team_name = (TextView) findViewById(R.id.tv_team_name);
		tv_team_logo = (TextView) findViewById(R.id.tv_team_logo);
		ImageView iv1 = (ImageView) findViewById(R.id.team_member_0);
		ImageView iv2 = (ImageView) findViewById(R.id.team_member_1);
		ImageView iv3 = (ImageView) findViewById(R.id.team_member_2);
		headers = new ArrayList<>();
		headers.add(iv1);
		headers.add(iv2);
		headers.add(iv3);
	}

	public CompleteHorizontalTeamMemberView(Context context) {
		this(context, null);
	}

	public CompleteHorizontalTeamMemberView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The shorter constructors delegate here, so init runs once per instance.
	 */
	public CompleteHorizontalTeamMemberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}


	public void setDataList(TripBean tripBean, TeamInfoBean team) {
		// A null team leaves the row untouched; a null trip keeps whichever header was shown
		// before and only rebinds the team fields.
		if (team == null) return;
		if (tripBean != null) {
			// A teamset of 1 shows the team header together with its description label.
			if (tripBean.getTeamset() == 1) {
				singlePersonHeaderRl.setVisibility(View.GONE);
				manyPersonHeaderRl.setVisibility(View.VISIBLE);
				tv_team_logo.setVisibility(VISIBLE);
			} else {
				if (tripBean.getLimitTeampeople()) {
					// Only a trip limited to one player per team shows the player's own avatar and
					// first name instead of the team.
					if (tripBean.getTeamMaxpeople() == 1) {
						singlePersonHeaderRl.setVisibility(View.VISIBLE);
						manyPersonHeaderRl.setVisibility(View.GONE);
						CommonUtil.showCircleNetImage(mContext, user_avatar, R.drawable.ic_default_head, UserInfoBean.getMyInfo().getAvatar());
						user_name.setText(UserInfoBean.getMyInfo().getFirstName());
					} else {
						singlePersonHeaderRl.setVisibility(View.GONE);
						manyPersonHeaderRl.setVisibility(View.VISIBLE);
						tv_team_logo.setVisibility(GONE);
					}

				} else {
					singlePersonHeaderRl.setVisibility(View.GONE);
					manyPersonHeaderRl.setVisibility(View.VISIBLE);
					tv_team_logo.setVisibility(GONE);
				}
			}
		}
		mTeam=team;
		tv_team_name.setText(team.getName());
		// An empty description falls back to a fixed string resource.
		if (StringUtils.isEmpty(team.getDescription())) {
			tv_team_logo.setText(R.string.team_invite_dialog_msg2);
		} else {
			tv_team_logo.setText(team.getDescription());
		}

		// Hides every slot first so a rebind with fewer members leaves no stale avatars.
		for (ImageView im : headers) {
			im.setVisibility(View.GONE);
		}
		// count is the cut-off: 4 for the player's own team, 5 otherwise. When the list is longer
		// than count, reaching index count - 1 ends the loop; with count 4 and six members,
		// indexes 0 to 2 are shown and index 3 returns.
		int count = 4;
		if (!team.isMyTeam()) {
			count++;
		}

		// list refers to the team's own member list, so the reordering below changes
		// team.hasMembers itself.
		List<UserInfoBean> list = team.hasMembers;
		if (list != null && list.size() > 0 && team.isMyTeam()) {
			try {
				// Removes the player and reinserts them at index 0 so their avatar lands in the
				// first slot.
				list.remove(UserInfoBean.getMyInfo());
				list.add(0, UserInfoBean.getMyInfo());
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		} else if (list == null || list.size() == 0) {
			// For an empty member list, only the player's own avatar is shown.
			list = new ArrayList<>();
			// This replacement list is not stored back on the team.
			list.add(0, UserInfoBean.getMyInfo());
		}
		if (list.size() > 0) {
			try {
				for (int i = 0; i < list.size(); i++) {
					if (!((i == (count - 1) && list.size() > count)))  { // 限定显示
						UserInfoBean userInfoBean1 = list.get(i);
						ImageView im = headers.get(i);
						im.setVisibility(View.VISIBLE);
						try {
							imgRequest(im, userInfoBean1);
						}catch (Exception e){
							// A failed image request ends the whole loop, leaving later slots
							// hidden.
							return;
						}
					} else {
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Loads the avatar with full disk caching, cropped to a circle with a white border of width 2,
	 * showing the default head until the image arrives.
	 */
	private void imgRequest(ImageView im, UserInfoBean userInfoBean1) {
		Glide.with(getContext())
				.load(CommonUtil.getMainLandImagePath(userInfoBean1.getAvatar(), null, -1))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.fitCenter()
				.transform(new BorderCircleTransform(getContext(), 2, getContext().getResources().getColor(R.color.white)))
				.placeholder(R.drawable.ic_default_head)
				.into(im);
	}

	public void setImgClickListener(ImgClickListener imgClickListener) {
		this.mListener = imgClickListener;
	}

	public interface ImgClickListener{
		void OnImgClicked();
	}

}
