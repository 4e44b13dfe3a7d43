/*
 * Lets a signed-in user edit nickname, gender, birth date, city and signature, then saves them to
 * the server. When the screen is built, refreshUserInfo copies the shared UserInfoBean.getMyInfo()
 * object into the views. Click handlers open pickers that write the choice back into text views.
 * saveUserInfo reads those views and the birth field into a JSON body and sends it; onSuccess
 * copies the same values into the shared bean and closes the screen only when the server reports
 * errorCode 0. The birth field is the state shared by refreshUserInfo, the date picker and
 * saveUserInfo.
 */
package cn.com.elnetor.app.mftg.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.RequestHelper;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.AddressLoadTask;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;
import cn.com.elnetor.app.mftg.view.pickers.entity.City;
import cn.com.elnetor.app.mftg.view.pickers.entity.County;
import cn.com.elnetor.app.mftg.view.pickers.entity.Province;
import cn.com.elnetor.app.mftg.view.pickers.listeners.OnItemPickListener;
import cn.com.elnetor.app.mftg.view.pickers.listeners.OnSingleWheelListener;
import cn.com.elnetor.app.mftg.view.pickers.picker.DatePicker;
import cn.com.elnetor.app.mftg.view.pickers.picker.SinglePicker;
import cn.com.elnetor.app.mftg.view.pickers.util.DateUtils;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.builder.TimePickerBuilder;

/**
 * One onClick serves every clickable view by switching on its id. Request results arrive through
 * the onSuccess and onError overrides because saveUserInfo passes this activity to RequestHelper.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * saveUserInfo reads gender from sexText and the city from cityText; genderText and birthText
     * are filled only by the wheel pickers and are not read when saving.
     */
    private TextView  saveButton, cityText,genderText,birthText,sexText,dateText;
    private RelativeLayout  cityLayout,genderLayout ,birthLayout,xtgLayout,sexLayout,dateLayout,avatarLayout;
    private CircleImageView avatarView;
    private ImageView arrowView;
    private EditText nicknameEdit,signatureEdit;
    /**
     * Set by the birth wheel picker to the year, month and day joined with hyphens; it only feeds
     * the constellation label shown in birthText.
     */
    private String pickedBirth;
    /**
     * Holds the birth date as yyyy-MM-dd. refreshUserInfo loads the stored date and onBirthDatePicked
     * replaces it, so saveUserInfo sends the stored date when none is picked on this screen.
     */
    private String birth="";

    /**
     * Makes the nickname cursor visible on a press. Returning false leaves the touch to the
     * EditText, so focusing and the keyboard still work; hideKeyboardAndCursor and onTouchEvent
     * hide the cursor again.
     */
    private boolean onNicknameTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                nicknameEdit.setCursorVisible(true);
                break;
        }
        return false;
    }

    /**
     * Reads the avatar from the shared bean at call time, so a picture changed on another screen
     * shows once onResume runs again; the default head image is shown while loading and on
     * failure.
     */
    private void loadAvatar() {
        Glide.with(this)
                .load(CommonUtil.getMainLandImagePath(UserInfoBean.getMyInfo().getAvatar(), null, -1))
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(avatarView);
    }

    /**
     * Runs when the options picker is confirmed. index points into the list built by
     * showGenderOptions, and an empty list gives empty text instead of an index error.
     */
    private void onGenderWheeled(List list, int index, int option2, int option3, View btnPick){
        String gender = "";
        if (list.size() > 0) {
            gender = (String) list.get(index);
        }
        sexText.setText(gender);
    }

    /**
     * Display and saved value share one format: picking 5 March 1990 sets both dateText and birth
     * to "1990-03-05".
     */
    private void onBirthDatePicked(Date date, View btnPick) {
        dateText.setText(formatDate(date));
        birth =  formatBirthDate(date) ;
    }

    /**
     * The picker reports only an index, so the list order here (male, then female) is what
     * onGenderWheeled maps back to text.
     */
    private void showGenderOptions(){
        final List list = new ArrayList();
        list.add(getString(R.string.male));
        list.add(getString(R.string.female));
        OptionsPickerBuilder builder = new OptionsPickerBuilder(this, (index, option2, option3, btnPick) -> UserActivity.this.onGenderWheeled(list,index,option2,option3,btnPick));
        OptionsPickerView picker = builder
                .setTitleText(getString(R.string.xtg_choose_gender))
                .setTitleColor(Color.parseColor("#10193A"))
                .setCancelText(getString(R.string.cancel))
                .setCancelColor(Color.parseColor("#758BA6"))
                .setSubmitText(getString(R.string.sure))
                .setSubmitColor(Color.parseColor("#FF8B00"))
                .setBgColor(Color.parseColor("#FFFFFF"))
                .setTitleBgColor(Color.parseColor("#FFFFFF"))
                .setTextColorCenter(Color.parseColor("#10193A"))
                .setTextColorOut(Color.parseColor("#50758BA6"))
                .setLineSpacingMultiplier(2f)
                .build();
        // The items are attached after build and before show, so the wheel is filled when it
        // appears.
        picker.setPicker(list);
        picker.show();
    }
    private void showDateOptions(){
        //当前日期
        Calendar nowCalendar = Calendar.getInstance();
        //最小日期
        Calendar minCalendar = Calendar.getInstance();
        // Calendar months are zero-based, so this is 1 January 1900. The current time is both the
        // start selection and the upper bound, so no future date can be chosen.
        minCalendar.set(1900, 0, 1);

        new TimePickerBuilder(UserActivity.this, (date, btnPick) -> UserActivity.this.onBirthDatePicked(date, btnPick))
                .setTitleText(getString(R.string.xtg_choose_date))
                .setTitleColor(Color.parseColor("#10193A"))
                .setCancelText(getString(R.string.cancel))
                .setCancelColor(Color.parseColor("#758BA6"))
                .setSubmitText(getString(R.string.sure))
                .setSubmitColor(Color.parseColor("#FF8B00"))
                .setBgColor(Color.parseColor("#FFFFFF"))
                .setTitleBgColor(Color.parseColor("#FFFFFF"))
                .setTextColorCenter(Color.parseColor("#10193A"))
                .setTextColorOut(Color.parseColor("#50758BA6"))
                .setLineSpacingMultiplier(2f)
                .setDate(nowCalendar)
                .setRangDate(minCalendar, nowCalendar)
                .build()
                .show(dateText);
    }
    /**
     * The nickname is required; everything else goes as trimmed view text, except birth. Birth
     * comes from the birth field rather than from dateText, because dateText may still show the
     * hint string. Birth is written both at the top level and inside userDetail; city goes only
     * inside userDetail.
     */
    private void saveUserInfo() {
        String nickname = nicknameEdit.getText().toString().trim();
        String gender = sexText.getText().toString().trim();

        String birth = dateText.getText().toString().trim();
        String city = cityText.getText().toString().trim();
        String signature = signatureEdit.getText().toString().trim();

        // An empty or all-blank nickname shows a toast and sends nothing.
        if (TextUtils.isEmpty(nickname)) {
            ToastHelper.showCenterToast(getString(R.string.nick_name_error_message));
            return;
        }
        String birth2 = birth.split("  ")[0];
        JSONObject obj=new JSONObject();
        JSONObject detailObj=new JSONObject();
        try {
            obj.put("firstName",nickname);
            obj.put("gender",gender);
            obj.put("singName",signature);
            // this.birth is the field; the local birth above holds the displayed text and shadows
            // it.
            obj.put("birth",this.birth);
            detailObj.put("birth",this.birth);
            detailObj.put("city",city);
            obj.put("userDetail",detailObj);
        } catch (JSONException e) {
            // The catch only logs; the request below is sent in either case.
            e.printStackTrace();
        }
        // The user id is taken from the shared bean; passing this makes the reply come back to
        // onSuccess or onError.
        RequestHelper.getInstance().updateUserInfo(UserInfoBean.getMyInfo().id,obj,this);
    }
    /**
     * Called only from onSuccess after errorCode 0, so the shared bean changes only once the
     * server accepts the edit. It repeats the view reads of saveUserInfo so both stay in step, and
     * it needs userDetail to be non-null.
     */
    private void applyUserInfo(){
        String nickname = nicknameEdit.getText().toString().trim();
        String gender = sexText.getText().toString().trim();

        String birth = dateText.getText().toString().trim();
        String city = cityText.getText().toString().trim();
        String signature = signatureEdit.getText().toString().trim();
        String birth2 = birth.split("  ")[0];
        UserInfoBean userInfoBean=UserInfoBean.getMyInfo();
        userInfoBean.firstName=nickname;
        userInfoBean.gender=gender;
        userInfoBean.birth=this.birth;
        userInfoBean.userDetail.city=city;
        userInfoBean.singName=signature;

    }

    /**
     * Views are bound before any listener is set and before refreshUserInfo, which writes into
     * them. Each registered row and text view routes to onClick.
     */
    private void initView() {
        xtgLayout=(RelativeLayout)findViewById(R.id.xtgRl);
        genderLayout = (RelativeLayout) findViewById(R.id.rl_setting_info_gender);
        birthLayout = (RelativeLayout) findViewById(R.id.rl_setting_info_birth);
        cityLayout = (RelativeLayout) findViewById(R.id.rl_setting_info_city);
        avatarLayout = (RelativeLayout) findViewById(R.id.avatar_rl);
        avatarView = (CircleImageView) findViewById(R.id.iv_user_info_avatar);
        dateLayout=(RelativeLayout)findViewById(R.id.xtg_date_rl);
        sexLayout=(RelativeLayout)findViewById(R.id.xtg_sex_rl);
        dateText=(TextView)findViewById(R.id.xtg_date_et);
        sexText=(TextView)findViewById(R.id.xtg_sex_et);
        genderText = (TextView) findViewById(R.id.tv_setting_info_gender);
        nicknameEdit = (EditText) findViewById(R.id.tv_setting_nickname);
        birthText = (TextView) findViewById(R.id.tv_setting_info_birth);
        cityText = (TextView) findViewById(R.id.tv_setting_info_city);
        saveButton = (TextView) findViewById(R.id.btn_setting_save);
        arrowView=(ImageView)findViewById(R.id.iv_arrow);
        signatureEdit=(EditText)findViewById(R.id.tv_setting_info_signature);
        final BackTopTitleView topBar = (BackTopTitleView) findViewById(R.id.top_bar);

        dateLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        dateText.setOnClickListener(this);
        sexText.setOnClickListener(this);

        xtgLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        arrowView.setOnClickListener(this);

        genderLayout.setOnClickListener(this);
        birthLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        topBar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                // Back in the top bar closes the screen without saving.
                UserActivity.this.finish();
            }
        });
        nicknameEdit.setOnTouchListener((View v, MotionEvent event) ->{return onNicknameTouch( v,  event);  });

        // Fills the fields from the stored profile before the edit lines are made single-line.
        refreshUserInfo();
        nicknameEdit.setSingleLine();
        signatureEdit.setSingleLine();
    }

    /**
     * With a login, the fields take the stored profile; without one they are emptied. The avatar
     * loads in both cases. In a Chinese locale the stored gender string is shown as it is.
     */
    private void refreshUserInfo() {
        boolean isLogin = CommonUtil.isLogin();
        UserInfoBean userInfoBean = UserInfoBean.getMyInfo();
        if(isLogin){
            if(LocaleUtils.isChinese()) {
                sexText.setText(userInfoBean.gender);
            }
            else {
                // Outside Chinese locales the stored value is matched against the Chinese and the
                // translated word for male. Any other value, including null or empty, is shown as female.
                if("男".equalsIgnoreCase(userInfoBean.gender) || getString(R.string.male).equalsIgnoreCase(userInfoBean.gender)) {
                    sexText.setText(R.string.male);
                }
                else {
                    sexText.setText(R.string.female);
                }
            }
            // With no stored date the hint is shown and the birth field keeps its empty start
            // value, so a save without a pick sends an empty birth.
            if (StringUtils.isEmpty(userInfoBean.birth)){
                dateText.setText(getString(R.string.xtg_birth_hint_text));
            }
            else {
                dateText.setText(userInfoBean.birth);
                this.birth = userInfoBean.birth;
            }
            nicknameEdit.setText(userInfoBean.firstName);
            cityText.setText(userInfoBean.userDetail.city);
            signatureEdit.setText(userInfoBean.singName);

            // Places the cursor after the loaded text so typing appends.
            nicknameEdit.setSelection(nicknameEdit.getText().length());
            signatureEdit.setSelection(signatureEdit.getText().length());
        }
        else{
            // This branch clears genderText, not sexText, and leaves dateText and the birth field
            // untouched.
            genderText.setText("");
            nicknameEdit.setText("");
            cityText.setText("");
            signatureEdit.setText("");
        }

        Glide.with(this)
                .load(CommonUtil.getMainLandImagePath(userInfoBean.getAvatar(), null, -1))
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(avatarView);
    }

    /**
     * Joins the names with no separator and drops a province or city whose name equals the
     * localized "other" string; a null county counts as empty. For example, province "A", city "B"
     * and no county give "AB"; province "other" and city "B" give "B".
     */
    private String buildAddress(Province province, City city, County county) {
        String result = "";
        String provinceName = province.getAreaName();
        String cityName = city.getAreaName();
        String countyName = county == null ? "" : county.getAreaName();
        if (getString(R.string.other).equals(provinceName)) {
            provinceName = "";
        }
        if (getString(R.string.other).equals(cityName)) {
            cityName = "";
        }
        result = provinceName + cityName + countyName;

        return result;
    }
    /**
     * Formats with the device's default locale, e.g. 5 March 1990 gives "1990-03-05".
     */
    private String formatDate(Date date) {
        String dateStr = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateStr = sdf.format(date);
        return dateStr;
    }
    /**
     * Uses the same pattern as formatDate, so the shown and the saved birth date match.
     */
    private String formatBirthDate(Date date) {
        String dateStr = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateStr = sdf.format(date);
        return dateStr;
    }

    /**
     * The cursor is hidden unconditionally. The keyboard is hidden through
     * BaseActivity.hideKeyBoard only when some view has focus and a window token.
     */
    private void hideKeyboardAndCursor(){
        nicknameEdit.setCursorVisible(false);
        if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
            hideKeyBoard(getCurrentFocus().getWindowToken());
        }
    }
    /**
     * AddressLoadTask loads the regions and then shows a picker with provinces but no county
     * column; when no data comes back a toast appears. The picked address goes into cityText,
     * which saveUserInfo sends.
     */
    public void showCityPicker() {
        final AddressLoadTask task = new AddressLoadTask(this);
        task.setHideProvince(false);
        task.setHideCounty(true);
        task.setCallback(new AddressLoadTask.AddressLoadCallback() {
            @Override
            public void onEmpty() {
                ToastHelper.showCenterToast(getString(R.string.data_initialization_failed));
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                String address = buildAddress(province, city, county);
                cityText.setText(address);
            }

        });
        task.execute();
    }
    /**
     * The wheel starts on the second item, female. Scrolling does nothing; only confirming writes
     * the item to genderText.
     */
    public void showGenderPicker() {
        ArrayList<String> data = new ArrayList<>();
        data.add(getString(R.string.male));
        data.add(getString(R.string.female));
        final SinglePicker<String> picker = new SinglePicker<>(this, data);
        picker.setCanLoop(false);
        picker.setLineVisible(true);
        picker.setShadowVisible(true);
        picker.setTextSize(20);
        picker.setSelectedIndex(1);
        picker.setWheelModeEnable(true);
        picker.setWeightEnable(true);
        picker.setWeightWidth(1.0f);
        picker.setSelectedTextColor(0xFF50E3C2);
        picker.setUnSelectedTextColor(0xFF5E7893);

        picker.setOnSingleWheelListener(new OnSingleWheelListener<String>() {
            @Override
            public void onWheeled(int index, String item) {
            }
        });
        picker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                genderText.setText(item);
            }
        });
        picker.show();
    }
    /**
     * The chosen date is stored in pickedBirth and shown in birthText, followed by two spaces and
     * the constellation from DateUtils, which is given the date with a midnight time appended.
     * While the day wheel turns, the title shows the current selection.
     */
    public void showBirthPicker() {
        final DatePicker picker = new DatePicker(this);
        picker.setLineVisible(false);
        picker.setShadowVisible(true);
        picker.setCanLoop(false);
        picker.setWheelModeEnable(true);
        picker.setTopPadding(15);
        picker.setRangeStart(1949, 8, 29);
        picker.setRangeEnd(2017, 1, 1);
        picker.setSelectedItem(1990, 10, 14);
        picker.setWeightEnable(true);

        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                pickedBirth = year + "-" + month + "-" + day;
                String constellation = DateUtils.getConstellation(pickedBirth+" 00:00:00");
                birthText.setText(pickedBirth + "  " + constellation);
            }

        });
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
            }

            @Override
            public void onMonthWheeled(int index, String month) {
            }

            @Override
            public void onDayWheeled(int index, String day) {
                // Year and month are read from the picker because this callback only gets the day.
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
            }
        });

        picker.show();
    }
    /**
     * A row and its text view share a case, so either opens the same picker. For the sex and date
     * pickers the keyboard and nickname cursor are hidden first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setting_info_gender:

                showGenderPicker();
                break;
            case R.id.rl_setting_info_birth:

                showBirthPicker();
                break;
            case R.id.rl_setting_info_city:

                showCityPicker();
                break;
            case R.id.btn_setting_save:
                saveUserInfo();
                break;
            case R.id.avatar_rl:
            case R.id.iv_arrow:
                // Opens the avatar screen with the full image path; onResume reloads the avatar on
                // return.
                MyAvatarActivity.launch(this,CommonUtil.getMainLandImagePath(UserInfoBean.getMyInfo().avatar, null, -1) );
                break;
            case R.id.xtgRl:
                startActivity(new Intent(UserActivity.this, XtgRecordActivity.class));

                break;
            case R.id.xtg_sex_et:
            case R.id.xtg_sex_rl:
                hideKeyboardAndCursor();
                showGenderOptions();
                break;
            case R.id.xtg_date_et:
            case R.id.xtg_date_rl:
                hideKeyboardAndCursor();
                showDateOptions();
                break;

            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        initView();
    }
    /**
     * Any failed request on this screen shows the same modify-error toast after the base handling.
     */
    @Override
    public void onError(String error, String path, int actionId) {
        super.onError(error, path, actionId);
        ToastHelper.showCenterToast(getString(R.string.modify_error_message));
    }
    @Override
    protected void onResume() {
        super.onResume();
        // loadAvatar is posted 200 ms later on the avatar view's queue after every resume,
        // including the first one right after onCreate.
        avatarView.postDelayed(() -> loadAvatar(), 200);
    }
    /**
     * Only replies whose path starts with the user-info prefix are handled. The server message is
     * toasted whatever the code. errorCode 0 applies the edits to the shared bean and closes the
     * screen, and any other code leaves it open. optInt gives 0 when errorCode is missing, so such
     * a reply counts as success.
     */
    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);

        if (path.startsWith("api/mobile/usersinfo")) {
            try {
                JSONObject object = new JSONObject(result);
                int code = object.optInt("errorCode");
                String text = object.optString("message");
                ToastHelper.showCenterToast(text);
                if (code == 0) {
                    applyUserInfo();
                    finish();
                }
            } catch (JSONException e) {
                // A reply that is not JSON is only logged, and the screen stays open.
                e.printStackTrace();
            }
        }
    }
    /**
     * Touches that reach the activity, outside views that consume them, hide the keyboard. Unlike
     * in hideKeyboardAndCursor, the cursor is hidden only when a focused view exists.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyBoard(getCurrentFocus().getWindowToken());
                nicknameEdit.setCursorVisible(false);
            }
        }
        return super.onTouchEvent(event);
    }
}
