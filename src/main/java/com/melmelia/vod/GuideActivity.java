/*
 * Shows a first-run guide of four full-screen pictures in a ViewPager, with one radio button per
 * page acting as a page indicator, then leaves for the next screen. The way out depends on the
 * isFromAbout intent extra. A value of 1 returns RESULT_OK and finishes with a slide-down
 * animation. Any other value finishes and starts MainActivity. The user leaves through the enter
 * button, or by a long leftward drag on the last page, which onTouch() detects using the page
 * index recorded by the pager's scroll callback.
 */
package com.melmelia.vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.melmelia.vod.activity.setting.SettingAboutActivity;
import com.melmelia.vod.adapter.GuideViewPagerAdapter;
import com.melmelia.vod.config.Config;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnTouchListener {

    private ViewPager mViewpager ;
    private GuideViewPagerAdapter adapter ;
    private List<View> mListViews;
    private LayoutInflater mInflater ;
    private RadioGroup radioGroup ;
    private RadioButton radioBtn ;
    private RelativeLayout wkBgRela;

    /**
     * this variable record whether this activity is called by the java object of
     * {@link SettingAboutActivity}
     */
    private int isFromAbout = 0;

    private Button entBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        // A missing extra reads as 0, which takes the MainActivity path.
        isFromAbout = getIntent().getIntExtra("isFromAbout", 0);
        init();
    }

    private void init() {

        mListViews = new ArrayList<View>();
        ImageView img_appGuide_1, img_appGuide_2, img_appGuide_3, img_appGuide_4;
        wkBgRela = (RelativeLayout) findViewById(R.id.wkBgRela);
        img_appGuide_1 = new ImageView(this);
        img_appGuide_2 = new ImageView(this);

        img_appGuide_3 = new ImageView(this);
        img_appGuide_4 = new ImageView(this);

        img_appGuide_1.setBackgroundResource(R.drawable.wk_pic1);
        img_appGuide_2.setBackgroundResource(R.drawable.wk_pic2);
        img_appGuide_3.setBackgroundResource(R.drawable.wk_pic3);
        img_appGuide_4.setBackgroundResource(R.drawable.wk_pic4);
        mInflater = getLayoutInflater();
        // SplashActivity sets Config.IS_PAD from the screen metrics. On tablets, the phone
        // pictures set above are replaced with tablet ones and the frame gets a tablet background.
        if (Config.IS_PAD) {

            wkBgRela.setBackgroundResource(R.drawable.wt_bg_tablet);

            img_appGuide_1.setBackgroundResource(R.drawable.wt_pic1_tablet);
            img_appGuide_2.setBackgroundResource(R.drawable.wt_pic2_tablet);

            img_appGuide_3.setBackgroundResource(R.drawable.wt_pic3_tablet);
            img_appGuide_4.setBackgroundResource(R.drawable.wt_pic4_tablet);
        }

        // Pages appear in insertion order. The indicator loop and the last-page test in onTouch()
        // both depend on this list's size.
        mListViews.add(img_appGuide_1);
        mListViews.add(img_appGuide_2);
        mListViews.add(img_appGuide_3);
        mListViews.add(img_appGuide_4);
        entBtn = (Button) findViewById(R.id.entBtn);
        entBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpActivity();
            }
        });
        mViewpager = (ViewPager) findViewById(R.id.myViewPager_MAct);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Leaves a 30 px gap on each side of the pager.
        lp.setMargins(30, 0, 30, 0);
        mViewpager.setLayoutParams(lp);
        adapter = new GuideViewPagerAdapter(this, mListViews);
        mViewpager.setAdapter(adapter);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup_MAct);
        int size = mListViews.size();
        // Creates one indicator per page, so onPageSelected() can map a page position straight to
        // the radioGroup child at the same position.
        for (int i = 0; i < size; i++) {
            radioBtn = new RadioButton(this);
            radioBtn.setBackgroundResource(R.drawable.img_page_indicator);
            // A transparent button drawable hides the standard radio circle, so only the indicator
            // background shows the checked state.
            radioBtn.setButtonDrawable(android.R.color.transparent);
            radioBtn.setPadding(10, 10, 10, 10);
            radioGroup.addView(radioBtn, new ViewGroup.LayoutParams(25, 25));
        }

        // The buttons were created without ids. RadioGroup gives each added child without an id
        // one of its own, and check() selects by that id.
        radioGroup.check(radioGroup.getChildAt(0).getId());
        // onTouch() returns false, so this listener only watches the gesture and the pager still
        // handles the swipe itself.
        mViewpager.setOnTouchListener(this);
        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                radioGroup.check(radioGroup.getChildAt(position).getId());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // arg0 is the position of the leftmost visible page. It is kept for the last-page
                // test in onTouch().
                index = arg0;
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                if (position + 1 >= mListViews.size()) {
                    if (isFromAbout == 1) {
                        entBtn.setVisibility(View.INVISIBLE);
                        Intent intent = new Intent(GuideActivity.this,
                                SettingAboutActivity.class);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.hold,
                                R.anim.slide_down_out);
                    } else {
                        Intent intent = new Intent(GuideActivity.this,
                                MainActivity.class);
                        finish();
                        overridePendingTransition(R.anim.hold, R.anim.fade);
                        startActivity(intent);
                        entBtn.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The guide finishes on both paths, so pressing back from the next screen does not return
     * here. The enter button is hidden as the screen leaves.
     */
    private void jumpActivity() {
        if (isFromAbout == 1) {
            entBtn.setVisibility(View.INVISIBLE);
            Intent intent = new Intent(GuideActivity.this,
                    SettingAboutActivity.class);
            // RESULT_OK reaches the about screen only if that screen started this one for a
            // result.
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.hold,
                    R.anim.slide_down_out);
        } else {
            Intent intent = new Intent(GuideActivity.this,
                    MainActivity.class);
            finish();
            overridePendingTransition(R.anim.hold, R.anim.fade);
            startActivity(intent);
            entBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume(), so BaseActivity skips onSkin() for the guide.
        checkSkin = false;
        super.onResume();
    }

    /**
     * X position of the last ACTION_DOWN, compared against each move event of the same drag.
     */
    private int lastX = 0;
    /**
     * Current page as last reported by onPageScrolled().
     */
    private int index = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag of more than 100 px to the left on the last page leaves the guide once; for
                // example, down at x=500 and moved to x=380 gives 120.
                if (lastX - event.getX() > 100
                        && index == (mListViews.size() - 1) && !isFinishing()) {
                    // The isFinishing() test above stops later move events of the same drag from
                    // starting the next screen a second time.
                    jumpActivity();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return false;
    }

}
