/*
 * Lets the user make the app follow the system language or fix it to Simplified Chinese or US
 * English. onCreate runs initViews, initTopBar, initLanguageState and bindClickListeners in that
 * order, because initLanguageState and the click handlers call updateCheckState, which needs the
 * check-mark views that initViews finds. Each choice applies the locale through LanguageUtils,
 * moves the check mark and recreates the activity.
 */
package cn.com.elnetor.app.mftg.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.AppConstants;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;

import com.blankj.utilcode.util.LanguageUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Locale;

public class SelectLanguageActivity extends AppCompatActivity {
    private RelativeLayout systemLanguageLayout;
    private RelativeLayout zhLanguageLayout;
    private RelativeLayout enLanguageLayout;

    private ImageView systemCheckIv;
    private ImageView zhCheckIv;
    private ImageView enCheckIv;
    private TextView languageText;


    @SuppressLint("SetTextI18n")
    private void initViews() {
        systemLanguageLayout = findViewById(R.id.language_system_rl);
        zhLanguageLayout = findViewById(R.id.language_zh_rl);
        enLanguageLayout = findViewById(R.id.language_en_rl);

        systemCheckIv = findViewById(R.id.language_system_iv);
        zhCheckIv = findViewById(R.id.language_zh_iv);
        enCheckIv = findViewById(R.id.language_en_iv);

        TextView systemDesc = findViewById(R.id.language_system_desc);
        languageText = findViewById(R.id.languageTv);

        // The label reflects the system locale, not the applied one: a "zh" language shows the
        // Chinese label whatever the country, and every other language shows "English".
        Locale l = LanguageUtils.getSystemLanguage();
        String language = l.getLanguage();
        String country = l.getCountry();


        if ("zh".equalsIgnoreCase(language)) {
            // Country codes are upper-cased before lookup in the AppConstants sets.
            if (AppConstants.cnSgCountryCodes.contains(country.toUpperCase())) {
                languageText.setText("简体中文");

            } else if (AppConstants.twHkMoCountryCodes.contains(country.toUpperCase())) {
                languageText.setText("简体中文");

            } else {
                languageText.setText("简体中文");
            }

        } else {
            languageText.setText("English");

        }

    }

    private void initTopBar() {
        BackTopTitleView title = findViewById(R.id.view_setting_topbar);
        title.setLeftBackClickListener(this::finish);
    }

    private void initLanguageState() {
        // An applied language marks its own row; otherwise the system row is checked as following
        // the system.
        if (LanguageUtils.isAppliedLanguage()) {
            updateCheckState(LanguageUtils.getAppliedLanguage(), false);
        } else {
            updateCheckState(LanguageUtils.getSystemLanguage(), true);
        }
    }

    private void bindClickListeners() {
        systemLanguageLayout.setOnClickListener(this::onSystemClick);
        zhLanguageLayout.setOnClickListener(this::onZhClick);
        enLanguageLayout.setOnClickListener(this::onEnClick);
    }

    /**
     * 跟随系统
     */
    private void onSystemClick(View v) {
        // Clears the fixed choice so the app follows the system again, then marks the system row.
        LanguageUtils.applySystemLanguage();
        updateCheckState(LanguageUtils.getSystemLanguage(), true);
        recreate();
    }

    /**
     * 中文
     */
    private void onZhClick(View v) {
        LanguageUtils.applyLanguage(Locale.SIMPLIFIED_CHINESE, false);
        updateCheckState(Locale.SIMPLIFIED_CHINESE, false);
        // recreate() rebuilds this screen so that it is drawn again after the language change.
        recreate();
    }

    /**
     * 英文
     */
    private void onEnClick(View v) {
        Locale l = Locale.US;
        LanguageUtils.applyLanguage(l, false);
        updateCheckState(l, false);
        recreate();
    }

    /**
     * 更新对勾
     *
     * @param current  当前应用语言
     * @param isFollow 是否跟随系统
     */
    private void updateCheckState(Locale current, boolean isFollow) {
        // At most one mark shows: following the system shows only the system mark; otherwise the
        // zh or en mark shows by the locale's language code, so Locale.US marks English, while a
        // fixed locale in another language such as "fr" marks no row.
        systemCheckIv.setVisibility(isFollow ? View.VISIBLE : View.INVISIBLE);
        zhCheckIv.setVisibility(!isFollow && "zh".equalsIgnoreCase(current.getLanguage()) ? View.VISIBLE : View.INVISIBLE);
        enCheckIv.setVisibility(isFollow || !"en".equalsIgnoreCase(current.getLanguage()) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        ImmersionBar.with(this)
                .navigationBarColor(R.color.white)
                .statusBarDarkFont(true) // 黑色字体
                .init();

        initViews();
        initTopBar();
        initLanguageState();
        bindClickListeners();
    }


}
