/*
 * Runs a room remote-control screen. Six radio buttons on the right swap the whole content view
 * between the playback, atmosphere, recording, amplifier, light and call-service panels, and each
 * switch plays a 3D rotation on the new panel's container. Taps on panel items reach control(),
 * which checks the network and Config.IS_BIND, asks UDPService for a command string and passes it
 * with an Opcode to sendMessage. sendMessage posts that pair to the handler, whose default branch
 * starts a VODThread on port 8801 with the negated what as its action; the cases keyed on negated
 * opcodes stop the current thread and show a success or failure toast depending on whether the
 * text contains "ERROR". Every panel switch calls setContentView, so each jump has to look up the
 * right buttons, the bind button and the panel's views again and re-attach the shared listeners.
 */
package com.melmelia.vod.activity.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.melmelia.vod.BaseActivity;
import com.melmelia.vod.R;
import com.melmelia.vod.activity.setting.SettingBindActivity;
import com.melmelia.vod.anim.Custom3DAnimation;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.Opcode;
import com.melmelia.vod.thread.VODThread;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.web.UDPService;

/**
 * Holds references to the views of whichever panel layout is current. These go stale each time
 * setContentView swaps the layout, so the jump and init methods reassign them instead of keeping
 * the ones found in onCreate.
 */
public class ControlActivity extends BaseActivity {
    /**
     * 3D动画
     */
    public static boolean change3D = true;
    public boolean change3D_shuju = false;
    public float centerX = 170.0f;
    public float centerY = 0.0f;
    /**
     * Container whose width and height initAnim uses for the rotation centre. It is assigned only
     * in InitialView, from the playback layout's conLinear, and later jumps do not reassign it.
     */
    public ViewGroup vg;

    /**
     * Set to this activity in onCreate before InitialView runs, because the init code and the
     * toasts all read strings through it.
     */
    protected Context context;
    //中心控制按钮
    private Button bindBtn, sendBlessBtn;
    /**
     * The six panel selectors. They share one checked listener, and the selector of the current
     * panel is drawn with its _s drawable and blue text.
     */
    private RadioButton conBtn, amtoBtn, recordBtn, amplifierBtn, lightBtn,
            callBtn;
    /**
     * Containers of the individual panel layouts. Each is looked up only after the matching
     * setContentView and is the target of my3d_animation_Right.
     */
    private ViewGroup conLinear, amtoLinear, recLinear,
            amplifierLinear, lightLinear, callLinear;

    /**
     * Greeting text box that every panel layout contains. Each init method reassigns it, sendBless
     * reads it, and the handler clears it after certain successful replies.
     */
    private EditText blessEdit;
    /**
     * Resources used for the drawables and colours. It must be set before initRightBtn first runs,
     * because that method reads it on tablets.
     */
    private Resources res;
    /**
     * Rotation pair built by initAnim just before each panel switch. Only the right-hand one is
     * started by the jump methods.
     */
    private Custom3DAnimation my3d_animation_Left, my3d_animation_Right;
    /**
     * Most recent network thread started by the handler's default branch. It stays null until the
     * first command is posted, and each new command replaces the reference, so setLife(false) in a
     * reply case acts on the latest thread only.
     */
    private VODThread myThread;
    /**
     * Builds the command strings sent for every button. It is created once in InitialView and
     * survives layout swaps because it holds no views.
     */
    private UDPService service;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The playback layout is loaded first, and InitialView marks conBtn as the selected tab to
        // match it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_con_layout);
        // Assigned before InitialView, which calls context.getString while it sets the bind button
        // label.
        context = this;
        InitialView();
    }

    /**
     * 初始化组件
     *
     * @return void
     */
    private void InitialView() {
        // Created before any listener is attached, because control() and sendBless() call into it
        // on the very first tap.
        service = new UDPService(this);
        bindBtn = (Button) findViewById(R.id.btn_normal_bind);
        // The bind button label reflects the global bind flag at start-up; onResume refreshes it
        // again later.
        if (Config.IS_BIND) {
            bindBtn.setText(context.getString(R.string.com_btn_unbind_room));
        }
        // Must run before initRightBtn, which reads res for the tablet drawables; with res still
        // null the tablet branch would throw.
        res = getResources();
        bindBtn.setOnClickListener(viewClickListener);
        initRightBtn();
        Drawable myImage;
        // Highlights the playback selector with its selected drawable, picking the tablet or phone
        // variant from Config.IS_PAD.
        if (Config.IS_PAD) {
            myImage = res.getDrawable(R.drawable.c1_btn_s_tablet);
        } else {
            myImage = res.getDrawable(R.drawable.c1_btn_s);
        }
        conBtn.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
        conBtn.setTextColor(res.getColor(R.color.blue));
        // Wires the playback panel's items; the other panels are wired only when their selector is
        // checked.
        initConLayout();
        // conLinear and vg refer to the same container here, but only conLinear is reassigned by
        // jumpToConLinear.
        conLinear = (ViewGroup) findViewById(R.id.conLinear);
        vg = (ViewGroup) findViewById(R.id.conLinear);
    }

    /**
     * 初始化控制中心右边按钮
     *
     * @return void
     */
    private void initRightBtn() {
        // Called after every setContentView, because each layout brings its own copies of the six
        // radio buttons and the old references no longer belong to the shown view.
        conBtn = (RadioButton) findViewById(R.id.playControlBtn);
        amtoBtn = (RadioButton) findViewById(R.id.atmosphereBtn);
        lightBtn = (RadioButton) findViewById(R.id.lightBtn);
        amplifierBtn = (RadioButton) findViewById(R.id.amplifierBtn);
        callBtn = (RadioButton) findViewById(R.id.callBtn);
        recordBtn = (RadioButton) findViewById(R.id.recordBtn);
        // Only tablets get the larger unselected drawables set in code; phones keep whatever the
        // layout file declares.
        if (Config.IS_PAD) {
            Drawable d1 = res.getDrawable(R.drawable.c1_btn_n_tablet);
            Drawable d2 = res.getDrawable(R.drawable.c2_btn_n_tablet);
            Drawable d3 = res.getDrawable(R.drawable.c3_btn_n_tablet);
            Drawable d4 = res.getDrawable(R.drawable.c4_btn_n_tablet);
            Drawable d5 = res.getDrawable(R.drawable.c5_btn_n_tablet);
            Drawable d6 = res.getDrawable(R.drawable.c6_btn_n_tablet);
            conBtn.setCompoundDrawablesWithIntrinsicBounds(null, d1, null, null);
            recordBtn.setCompoundDrawablesWithIntrinsicBounds(null, d2, null, null);
            amtoBtn.setCompoundDrawablesWithIntrinsicBounds(null, d3, null, null);
            amplifierBtn.setCompoundDrawablesWithIntrinsicBounds(null, d4, null, null);
            lightBtn.setCompoundDrawablesWithIntrinsicBounds(null, d5, null, null);
            callBtn.setCompoundDrawablesWithIntrinsicBounds(null, d6, null, null);
        }
        // The listener is attached after inflation, so a checked state that comes from the layout
        // file does not fire it; only later user taps do.
        conBtn.setOnCheckedChangeListener(checked);
        amtoBtn.setOnCheckedChangeListener(checked);
        lightBtn.setOnCheckedChangeListener(checked);
        amplifierBtn.setOnCheckedChangeListener(checked);
        callBtn.setOnCheckedChangeListener(checked);
        recordBtn.setOnCheckedChangeListener(checked);
    }

    /**
     * 初始化点播控制
     *
     * @return void
     */
    private void initConLayout() {
        // Every id below must exist in the current content view; findViewById returns null for a
        // missing one, and the later setImageResource or setOnClickListener call then throws.
        LinearLayout nextLinear, replayLinear, loestvolLinear,
                hyLinear, pauseLinear, muteLinear,
                fullvolLinear, orginalLinear;
        nextLinear = (LinearLayout) findViewById(R.id.nextLinear);
        replayLinear = (LinearLayout) findViewById(R.id.replayLinear);
        loestvolLinear = (LinearLayout) findViewById(R.id.loestvolLinear);
        hyLinear = (LinearLayout) findViewById(R.id.hyLinear);
        pauseLinear = (LinearLayout) findViewById(R.id.pauseLinear);
        muteLinear = (LinearLayout) findViewById(R.id.muteLinear);
        fullvolLinear = (LinearLayout) findViewById(R.id.fullvolLinear);
        orginalLinear = (LinearLayout) findViewById(R.id.orginalLinear);
        //祝福视讯
        blessEdit = (EditText) findViewById(R.id.blessEdit);
        // The send button is looked up again on every panel because setContentView replaced the
        // previous one.
        sendBlessBtn = (Button) findViewById(R.id.sendBlessBtn);

        // The icons live inside the clickable rows; the rows, not the icons, receive the click
        // listener.
        ImageView c1, c2, c3, c4, c5, c6, c7, c8;
        c1 = (ImageView) findViewById(R.id.next);
        c2 = (ImageView) findViewById(R.id.replay);
        c3 = (ImageView) findViewById(R.id.lowstvol);
        c4 = (ImageView) findViewById(R.id.phantom);
        c5 = (ImageView) findViewById(R.id.pause);
        c6 = (ImageView) findViewById(R.id.mute);
        c7 = (ImageView) findViewById(R.id.fullvol);
        c8 = (ImageView) findViewById(R.id.original);
        // Picks the tablet or phone drawable set for the eight playback icons, one pair per icon.
        if (Config.IS_PAD) {
            c1.setImageResource(R.drawable.c_next_btn_tablet);
            c2.setImageResource(R.drawable.c_replay_btn_tablet);
            c3.setImageResource(R.drawable.c_lowestvol_btn_tablet);
            c4.setImageResource(R.drawable.c_phantom_btn_tablet);
            c5.setImageResource(R.drawable.c_pause_btn_tablet);
            c6.setImageResource(R.drawable.c_mute_btn_tablet);
            c7.setImageResource(R.drawable.c_fullvol_btn_tablet);
            c8.setImageResource(R.drawable.c_original_btn_tablet);
        } else {
            c1.setImageResource(R.drawable.c_next_btn);
            c2.setImageResource(R.drawable.c_replay_btn);
            c3.setImageResource(R.drawable.c_lowestvol_btn);
            c4.setImageResource(R.drawable.c_phantom_btn);
            c5.setImageResource(R.drawable.c_pause_btn);
            c6.setImageResource(R.drawable.c_mute_btn);
            c7.setImageResource(R.drawable.c_fullvol_btn);
            c8.setImageResource(R.drawable.c_original_btn);
        }
        // All rows share viewClickListener, which forwards them to control(); control() tells them
        // apart only by view id.
        nextLinear.setOnClickListener(viewClickListener);
        replayLinear.setOnClickListener(viewClickListener);
        loestvolLinear.setOnClickListener(viewClickListener);
        hyLinear.setOnClickListener(viewClickListener);
        pauseLinear.setOnClickListener(viewClickListener);
        muteLinear.setOnClickListener(viewClickListener);
        fullvolLinear.setOnClickListener(viewClickListener);
        orginalLinear.setOnClickListener(viewClickListener);
        sendBlessBtn.setOnClickListener(viewClickListener);
    }

    /**
     * 初始化呼叫服务
     *
     * @return void
     */
    private void initCallLayout() {
        // Six service rows; control() maps each to a distinct numeric code passed to service.call.
        LinearLayout callDrinkLinear, callPayLinear, callYxLinear,
                callOrderLinear, callWaiterLinear, callClearLinear;
        callDrinkLinear = (LinearLayout) findViewById(R.id.callDrinkLinear);
        callPayLinear = (LinearLayout) findViewById(R.id.callPayLinear);
        callYxLinear = (LinearLayout) findViewById(R.id.callYxLinear);
        callOrderLinear = (LinearLayout) findViewById(R.id.callOrderLinear);
        callWaiterLinear = (LinearLayout) findViewById(R.id.callWaiterLinear);
        callClearLinear = (LinearLayout) findViewById(R.id.callClearLinear);
        //祝福视讯
        blessEdit = (EditText) findViewById(R.id.blessEdit);
        sendBlessBtn = (Button) findViewById(R.id.sendBlessBtn);

        ImageView c1, c2, c3, c4, c5, c6;
        c1 = (ImageView) findViewById(R.id.callWaiter);
        c2 = (ImageView) findViewById(R.id.callDrink);
        c3 = (ImageView) findViewById(R.id.callPay);
        c4 = (ImageView) findViewById(R.id.callSound);
        c5 = (ImageView) findViewById(R.id.callClear);
        c6 = (ImageView) findViewById(R.id.callOrder);
        // Chooses the tablet or phone icon set for the six call rows.
        if (Config.IS_PAD) {
            c1.setImageResource(R.drawable.c_waiter_btn_tablet);
            c2.setImageResource(R.drawable.c_wine_btn_tablet);
            c3.setImageResource(R.drawable.c_pay_btn_tablet);
            c4.setImageResource(R.drawable.c_sound_btn_tablet);
            c5.setImageResource(R.drawable.c_clean_btn_tablet);
            c6.setImageResource(R.drawable.c_maintain_btn_tablet);
        } else {
            c1.setImageResource(R.drawable.c_waiter_btn);
            c2.setImageResource(R.drawable.c_wine_btn);
            c3.setImageResource(R.drawable.c_play_btn);
            c4.setImageResource(R.drawable.c_sound_btn);
            c5.setImageResource(R.drawable.c_clean_btn);
            c6.setImageResource(R.drawable.c_maintain_btn);
        }
        // Wires the rows and the send button; without these calls the freshly inflated views would
        // ignore taps.
        callDrinkLinear.setOnClickListener(viewClickListener);
        callPayLinear.setOnClickListener(viewClickListener);
        callYxLinear.setOnClickListener(viewClickListener);
        callWaiterLinear.setOnClickListener(viewClickListener);
        callClearLinear.setOnClickListener(viewClickListener);
        callOrderLinear.setOnClickListener(viewClickListener);
        sendBlessBtn.setOnClickListener(viewClickListener);
    }

    /**
     * 初始化录音
     *
     * @return void
     */
    private void initRecLayout() {
        // Only two actions on this panel: start and stop recording.
        LinearLayout recrodStopLinear, recordStartLinear;
        recrodStopLinear = (LinearLayout) findViewById(R.id.recrodStopLinear);
        recordStartLinear = (LinearLayout) findViewById(R.id.recordStartLinear);
        //祝福视讯
        blessEdit = (EditText) findViewById(R.id.blessEdit);
        sendBlessBtn = (Button) findViewById(R.id.sendBlessBtn);

        ImageView r1, r2;
        r1 = (ImageView) findViewById(R.id.startRe);
        r2 = (ImageView) findViewById(R.id.stopRe);
        // Tablet and phone icons differ only in drawable set; the row ids stay the same.
        if (Config.IS_PAD) {
            r1.setImageResource(R.drawable.c_recording_btn_tablet);
            r2.setImageResource(R.drawable.c_recorded_btn_tablet);
        } else {
            r1.setImageResource(R.drawable.c_recording_btn);
            r2.setImageResource(R.drawable.c_recorded_btn);
        }
        // Both rows route through control(), which sends RECORD_START or RECORD_STOP.
        recrodStopLinear.setOnClickListener(viewClickListener);
        recordStartLinear.setOnClickListener(viewClickListener);
        sendBlessBtn.setOnClickListener(viewClickListener);
    }

    /**
     * 初始化气氛
     *
     * @return void
     */
    private void initAmtoayout() {
        // Four atmosphere rows; control() sends ATMO_APPLAUD, ATMO_WHISTLE, ATMO_CHEER or
        // ATMO_HOOT for them.
        LinearLayout applauseLinear, whistleLinear,
                cheerLinear, catcallLinear;
        applauseLinear = (LinearLayout) findViewById(R.id.applauseLinear);
        whistleLinear = (LinearLayout) findViewById(R.id.whistleLinear);
        cheerLinear = (LinearLayout) findViewById(R.id.cheerLinear);
        catcallLinear = (LinearLayout) findViewById(R.id.catcallLinear);
        //祝福视讯
        blessEdit = (EditText) findViewById(R.id.blessEdit);
        sendBlessBtn = (Button) findViewById(R.id.sendBlessBtn);

        ImageView a1, a2, a3, a4;
        a1 = (ImageView) findViewById(R.id.applause);
        a2 = (ImageView) findViewById(R.id.whistle);
        a3 = (ImageView) findViewById(R.id.cheer);
        a4 = (ImageView) findViewById(R.id.catcall);
        // Tablet variants use the _tablet drawables; phones use the plain ones.
        if (Config.IS_PAD) {
            a1.setImageResource(R.drawable.c_applause_btn_tablet);
            a2.setImageResource(R.drawable.c_whistle_btn_tablet);
            a3.setImageResource(R.drawable.c_cheer_btn_tablet);
            a4.setImageResource(R.drawable.c_catcall_btn_tablet);
        } else {
            a1.setImageResource(R.drawable.c_applause_btn);
            a2.setImageResource(R.drawable.c_whistle_btn);
            a3.setImageResource(R.drawable.c_cheer_btn);
            a4.setImageResource(R.drawable.c_catcall_btn);
        }
        // Same shared listener as every other panel, so the routing logic stays in control().
        applauseLinear.setOnClickListener(viewClickListener);
        whistleLinear.setOnClickListener(viewClickListener);
        cheerLinear.setOnClickListener(viewClickListener);
        catcallLinear.setOnClickListener(viewClickListener);
        sendBlessBtn.setOnClickListener(viewClickListener);
    }

    /**
     * 初始化功放
     *
     * @return void
     */
    private void initAmpayout() {
        // Seven amplifier rows covering music level, microphone level and key changes.
        LinearLayout musicMinusLinear, micMinusLinear, toneLinear,
                musicPlusLinear, micPlusLinear, fullingtoneLinear,
                risingtoneLinear;
        musicMinusLinear = (LinearLayout) findViewById(R.id.musicMinusLinear);
        micMinusLinear = (LinearLayout) findViewById(R.id.micMinusLinear);
        toneLinear = (LinearLayout) findViewById(R.id.toneLinear);
        musicPlusLinear = (LinearLayout) findViewById(R.id.musicPlusLinear);
        micPlusLinear = (LinearLayout) findViewById(R.id.micPlusLinear);
        fullingtoneLinear = (LinearLayout) findViewById(R.id.fullingtoneLinear);
        risingtoneLinear = (LinearLayout) findViewById(R.id.risingtoneLinear);
        //祝福视讯
        blessEdit = (EditText) findViewById(R.id.blessEdit);
        sendBlessBtn = (Button) findViewById(R.id.sendBlessBtn);

        // The minus and plus icons share one image per channel: a1 and a5 both use the music
        // drawable, a2 and a3 the mic drawable.
        ImageView a1, a2, a3, a4, a5, a6, a7;
        a1 = (ImageView) findViewById(R.id.musicMinus);
        a2 = (ImageView) findViewById(R.id.micMinus);
        a3 = (ImageView) findViewById(R.id.micPlus);
        a4 = (ImageView) findViewById(R.id.tone);
        a5 = (ImageView) findViewById(R.id.musicPlus);
        a6 = (ImageView) findViewById(R.id.risTone);
        a7 = (ImageView) findViewById(R.id.fullTone);
        // Sets the tablet or phone icon set for the amplifier panel.
        if (Config.IS_PAD) {
            a1.setImageResource(R.drawable.c_music_btn_tablet);
            a2.setImageResource(R.drawable.c_mic_btn_tablet);
            a3.setImageResource(R.drawable.c_mic_btn_tablet);
            a4.setImageResource(R.drawable.c_tone_btn_tablet);
            a5.setImageResource(R.drawable.c_music_btn_tablet);
            a6.setImageResource(R.drawable.c_risingtone_btn_tablet);
            a7.setImageResource(R.drawable.c_fullingtone_btn_tablet);
        } else {
            a1.setImageResource(R.drawable.c_music_btn);
            a2.setImageResource(R.drawable.c_mic_btn);
            a3.setImageResource(R.drawable.c_mic_btn);
            a4.setImageResource(R.drawable.c_tone_btn);
            a5.setImageResource(R.drawable.c_music_btn);
            a6.setImageResource(R.drawable.c_risingtone_btn);
            a7.setImageResource(R.drawable.c_fullingtone_btn);
        }
        // Music and mic changes get no toast on reply; the handler only stops the thread for them.
        musicMinusLinear.setOnClickListener(viewClickListener);
        micMinusLinear.setOnClickListener(viewClickListener);
        toneLinear.setOnClickListener(viewClickListener);
        musicPlusLinear.setOnClickListener(viewClickListener);
        micPlusLinear.setOnClickListener(viewClickListener);
        fullingtoneLinear.setOnClickListener(viewClickListener);
        risingtoneLinear.setOnClickListener(viewClickListener);
        sendBlessBtn.setOnClickListener(viewClickListener);
    }

    /**
     * 初始化灯光效果
     *
     * @return void
     */
    private void initLightLayout() {
        // Four light rows, one per light mode sent as LIGHT_ONE to LIGHT_FOUR.
        LinearLayout light1Linear, light2Linear,
                light3Linear, light4Linear;
        light1Linear = (LinearLayout) findViewById(R.id.light1Linear);
        light2Linear = (LinearLayout) findViewById(R.id.light2Linear);
        light3Linear = (LinearLayout) findViewById(R.id.light3Linear);
        light4Linear = (LinearLayout) findViewById(R.id.light4Linear);
        //祝福视讯
        blessEdit = (EditText) findViewById(R.id.blessEdit);
        sendBlessBtn = (Button) findViewById(R.id.sendBlessBtn);

        ImageView a1, a2, a3, a4;
        a1 = (ImageView) findViewById(R.id.light1);
        a2 = (ImageView) findViewById(R.id.light2);
        a3 = (ImageView) findViewById(R.id.light3);
        a4 = (ImageView) findViewById(R.id.light4);
        // Tablet or phone icons for the four light modes.
        if (Config.IS_PAD) {
            a1.setImageResource(R.drawable.c_light1_btn_tablet);
            a2.setImageResource(R.drawable.c_light2_btn_tablet);
            a3.setImageResource(R.drawable.c_light3_btn_tablet);
            a4.setImageResource(R.drawable.c_light4_btn_tablet);
        } else {
            a1.setImageResource(R.drawable.c_light1_btn);
            a2.setImageResource(R.drawable.c_light2_btn);
            a3.setImageResource(R.drawable.c_light3_btn);
            a4.setImageResource(R.drawable.c_light4_btn);
        }
        // Successful light replies also clear blessEdit in the handler.
        light1Linear.setOnClickListener(viewClickListener);
        light2Linear.setOnClickListener(viewClickListener);
        light3Linear.setOnClickListener(viewClickListener);
        light4Linear.setOnClickListener(viewClickListener);
        sendBlessBtn.setOnClickListener(viewClickListener);
    }

    /**
     * 初始化动画
     *
     * @return void
     */
    public void initAnim() {
        // Animation durations are in milliseconds, so each rotation lasts 0.3 s.
        int duration = 300;
        // Reads the size of vg, the first playback container. A view that has not been laid out
        // reports 0, which would put the rotation centre at 0,0.
        int height = vg.getHeight();
        int width = vg.getWidth();
        // Both animations get half the width and height as their centre; a container 340 wide and
        // 600 high gives 170 and 300. The left one takes 0 and 170, the right one 170 and 360, so
        // they share the value 170.
        my3d_animation_Left = new Custom3DAnimation(0, 170, width / (float) 2, height / (float) 2, 310.0f, false, true);
        my3d_animation_Right = new Custom3DAnimation(170, 360, width / (float) 2, height / (float) 2, 310.0f, false, false);
        // With fill-after set, the transformation reached at the end of the animation stays
        // applied instead of snapping back.
        my3d_animation_Left.setFillAfter(true);
        my3d_animation_Left.setDuration(duration);
        my3d_animation_Right.setFillAfter(true);
        my3d_animation_Right.setDuration(duration);
    }

    /**
     * 跳入点播控制界面
     *
     * @return void
     */
    private void jumpToConLinear() {
        // Replaces the whole view hierarchy, so every view reference held before this line,
        // including the radio buttons and bindBtn, no longer belongs to the screen.
        setContentView(R.layout.control_con_layout);
        // Called directly so that its code looks up the new layout's bind button and gives it the
        // right label and listener again.
        onResume();
        //设置容器动画
        conLinear = (ViewGroup) findViewById(R.id.conLinear);
        // Uses the animation that initAnim built just before this call; without initAnim first,
        // my3d_animation_Right would be null on the first switch.
        conLinear.startAnimation(my3d_animation_Right);
        //初始化右边按钮
        initRightBtn();
        //设置右边按钮样式
        Drawable myImage;
        // Marks the playback selector as current with its selected drawable and blue text, as
        // InitialView does at start-up.
        if (Config.IS_PAD) {
            myImage = res.getDrawable(R.drawable.c1_btn_s_tablet);
        } else {
            myImage = res.getDrawable(R.drawable.c1_btn_s);
        }
        conBtn.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
        conBtn.setTextColor(res.getColor(R.color.blue));
        //初始化点播控制界面layout
        initConLayout();
    }

    /**
     * 跳入气氛
     *
     * @return void
     */
    private void jumpToAmtoLinear() {
        // Swaps to the atmosphere layout; the old panel's views are discarded along with their
        // listeners.
        setContentView(R.layout.control_amto_layout);
        // Rebinds the bind button in the new layout through onResume's lookup.
        onResume();
        //设置容器动画
        amtoLinear = (ViewGroup) findViewById(R.id.amtoLinear);
        // Rotates the new atmosphere container into view with the prepared right-hand animation.
        amtoLinear.startAnimation(my3d_animation_Right);
        //初始化右边按钮
        initRightBtn();
        //设置右边按钮样式
        Drawable myImage;
        // The atmosphere selector uses the c2 drawables when selected.
        if (Config.IS_PAD) {
            myImage = res.getDrawable(R.drawable.c2_btn_s_tablet);
        } else {
            myImage = res.getDrawable(R.drawable.c2_btn_s);
        }
        amtoBtn.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
        amtoBtn.setTextColor(res.getColor(R.color.blue));
        //初始化气氛界面layout
        initAmtoayout();
    }

    /**
     * 跳入灯光效果
     *
     * @return void
     */
    private void jumpToLightLinear() {
        // Swaps to the light layout, replacing all previous views.
        setContentView(R.layout.control_light_layout);
        // Refreshes the bind button of the freshly inflated layout.
        onResume();
        //设置容器动画
        lightLinear = (ViewGroup) findViewById(R.id.lightLinear);
        // Starts the rotation on the light container that was just found.
        lightLinear.startAnimation(my3d_animation_Right);
        //初始化右边按钮
        initRightBtn();
        //设置右边按钮样式
        Drawable myImage;
        // The light selector uses the c5 drawables when selected.
        if (Config.IS_PAD) {
            myImage = res.getDrawable(R.drawable.c5_btn_s_tablet);
        } else {
            myImage = res.getDrawable(R.drawable.c5_btn_s);
        }
        lightBtn.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
        lightBtn.setTextColor(res.getColor(R.color.blue));
        //初始化灯光效果layout
        initLightLayout();
    }

    /**
     * 跳入功放控制
     *
     * @return void
     */
    private void jumpToAmplifierLinear() {
        // Swaps to the amplifier layout, replacing all previous views.
        setContentView(R.layout.control_amplifier_layout);
        // Refreshes the bind button of the new layout.
        onResume();
        //设置容器动画
        amplifierLinear = (ViewGroup) findViewById(R.id.amplifierLinear);
        // Starts the rotation on the amplifier container.
        amplifierLinear.startAnimation(my3d_animation_Right);
        //初始化右边按钮
        initRightBtn();
        //设置右边按钮样式
        Drawable myImage;
        // The amplifier selector uses the c4 drawables when selected.
        if (Config.IS_PAD) {
            myImage = res.getDrawable(R.drawable.c4_btn_s_tablet);
        } else {
            myImage = res.getDrawable(R.drawable.c4_btn_s);
        }
        amplifierBtn.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
        amplifierBtn.setTextColor(res.getColor(R.color.blue));
        //初始化功放控制界面layout
        initAmpayout();
    }

    /**
     * 跳入呼叫服务
     *
     * @return void
     */
    private void jumpToCallLinear() {
        // Swaps to the call-service layout, replacing all previous views.
        setContentView(R.layout.control_call_layout);
        // Refreshes the bind button of the new layout.
        onResume();
        //设置容器动画
        callLinear = (ViewGroup) findViewById(R.id.callLinear);
        // Starts the rotation on the call container.
        callLinear.startAnimation(my3d_animation_Right);
        //初始化右边按钮
        initRightBtn();
        //设置右边按钮样式
        Drawable myImage;
        // The call selector uses the c6 drawables when selected.
        if (Config.IS_PAD) {
            myImage = res.getDrawable(R.drawable.c6_btn_s_tablet);
        } else {
            myImage = res.getDrawable(R.drawable.c6_btn_s);
        }
        callBtn.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
        callBtn.setTextColor(res.getColor(R.color.blue));
        //初始化呼叫服务layout
        initCallLayout();
    }

    /**
     * 跳入录音
     *
     * @return void
     */
    private void jumpToRecLinear() {
        // Swaps to the recording layout, replacing all previous views.
        setContentView(R.layout.control_rec_layout);
        // Refreshes the bind button of the new layout.
        onResume();
        //设置容器动画
        recLinear = (ViewGroup) findViewById(R.id.recLinear);
        // Starts the rotation on the recording container.
        recLinear.startAnimation(my3d_animation_Right);
        //初始化右边按钮
        initRightBtn();
        //设置右边按钮样式
        Drawable myImage;
        // The recording selector uses the c3 drawables when selected; the numbering does not
        // follow the order of the jump methods.
        if (Config.IS_PAD) {
            myImage = res.getDrawable(R.drawable.c3_btn_s_tablet);
        } else {
            myImage = res.getDrawable(R.drawable.c3_btn_s);
        }
        recordBtn.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
        recordBtn.setTextColor(res.getColor(R.color.blue));
        //初始化录音控制界面layout
        initRecLayout();
    }

    //注册控件的监听事件
    CompoundButton.OnCheckedChangeListener checked = new CompoundButton.OnCheckedChangeListener() {
        // RadioButtons fire this both when they become checked and when they become unchecked, so
        // one tap can produce two calls.
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // The unchecked event is ignored, so a tab switch builds and shows exactly one panel.
            if (isChecked) {
                switch (buttonView.getId()) {
                    // Each case rebuilds the animations first and then jumps; the jump starts
                    // my3d_animation_Right, so initAnim has to come before it.
                    case R.id.playControlBtn:
                        //初始化动画
                        initAnim();
                        //跳入点播控制界面
                        jumpToConLinear();
                        break;
                    case R.id.atmosphereBtn://气氛
                        initAnim();
                        jumpToAmtoLinear();
                        break;
                    case R.id.recordBtn://录音
                        initAnim();
                        jumpToRecLinear();
                        break;
                    case R.id.amplifierBtn://功放
                        initAnim();
                        jumpToAmplifierLinear();
                        break;
                    case R.id.lightBtn://灯光效果
                        initAnim();
                        jumpToLightLinear();
                        break;
                    case R.id.callBtn://服务呼叫
                        initAnim();
                        jumpToCallLinear();
                        break;
                }
            }
        }
    };

    /**
     * 实现点击事件的方法
     */
    View.OnClickListener viewClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Two ids are handled here; every other clicked view goes to control(), which ignores
            // ids it does not know after running its network and bind checks.
            switch (v.getId()) {
                case R.id.sendBlessBtn://发送祝福
                    sendBless();
                    break;
                case R.id.btn_normal_bind://绑定房间
                    bindRoom();
                    break;
                default:
                    control(v);
                    break;
            }
        }
    };

    /**
     * 按钮点击效果
     */
    View.OnTouchListener myTouchListener = new View.OnTouchListener() {
        // Dims the pressed view to alpha 100 out of 255 and restores full opacity on release. The
        // cast requires the view to be an ImageButton; any other view type throws
        // ClassCastException.
        public boolean onTouch(View view, MotionEvent event) {
            // 当按钮被点击时改变它的透明度。
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((ImageButton) view).setAlpha(100);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ((ImageButton) view).setAlpha(255);
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs after the alpha change.
            return false;
        }
    };

    /**
     * 事件响应
     *
     * @return void
     */
    public void control(View v) {
        //检查网络状态
        if (!Tools.networkIsAvailable(context)) {
            // Shows a network error toast and stops before any command string is built.
            ToastUtil.showToastAndCancel(context,
                    context.getString(R.string.sys_network_error));
            return;
        }
        // Commands need a bound room; an unbound client gets a toast and nothing is sent.
        if (!Config.IS_BIND) {
            ToastUtil.showToastAndCancel(context,
                    context.getString(R.string.com_btn_notbind));
            return;
        }
        // Each branch pairs an Opcode with the string UDPService builds for that action; for
        // example, tapping nextLinear sends Opcode.CONTROL_NEXT with service.next().
        if (v.getId() == R.id.nextLinear) {// 下一首
            sendMessage(Opcode.CONTROL_NEXT, service.next());
        } else if (v.getId() == R.id.pauseLinear) {// 播放暂停
            sendMessage(Opcode.CONTROL_PLAY_PAUSE, service.play_pause());
        } else if (v.getId() == R.id.replayLinear) {// 重唱
            sendMessage(Opcode.CONTROL_REPLAY, service.replay());
        } else if (v.getId() == R.id.muteLinear) {// 静音
            sendMessage(Opcode.CONTROL_MUTE, service.mute());
        } else if (v.getId() == R.id.loestvolLinear) {// 点歌音量减
            sendMessage(Opcode.CONTROL_VOL_MINUS, service.decreaseMusicVolume());
        } else if (v.getId() == R.id.fullvolLinear) {// 点歌音量加
            sendMessage(Opcode.CONTROL_VOL_PLUS, service.increaseMusicVolume());
        } else if (v.getId() == R.id.hyLinear) {// 幻音和消
            sendMessage(Opcode.CONTROL_VIDEO, service.mirage());
        } else if (v.getId() == R.id.orginalLinear) {// 卡拉OK原唱
            sendMessage(Opcode.CONTROL_KARAOKE, service.karaoke());
        }
        //功放设置
        else if (v.getId() == R.id.musicMinusLinear) {// 音乐减
            // Amplifier rows: the music and mic pairs and the three key controls.
            sendMessage(Opcode.SOUND_MUSIC_MINUS, service.lessMusic());
        } else if (v.getId() == R.id.musicPlusLinear) {// 音乐加
            sendMessage(Opcode.SOUND_MUSIC_PLUS, service.plusMusic());
        } else if (v.getId() == R.id.micMinusLinear) {// MIC减
            sendMessage(Opcode.SOUND_MIC_MINUS, service.lessMIC());
        } else if (v.getId() == R.id.micPlusLinear) {// MIC加
            sendMessage(Opcode.SOUND_MIC_PLUS, service.plusMIC());
        } else if (v.getId() == R.id.risingtoneLinear) {// 升半音
            sendMessage(Opcode.SOUND_RISING_TONE, service.plusTone());
        } else if (v.getId() == R.id.fullingtoneLinear) {// 降半音
            sendMessage(Opcode.SOUND_FALLING_TONE, service.lessTone());
        } else if (v.getId() == R.id.toneLinear) {// 原调
            sendMessage(Opcode.SOUND_TONE, service.originalTone());
        }
        //气氛设置
        else if (v.getId() == R.id.applauseLinear) {// 高拍1
            // Atmosphere rows send the two high and two low effects.
            sendMessage(Opcode.ATMO_APPLAUD, service.ambiHC1());
        } else if (v.getId() == R.id.whistleLinear) {// 低拍1
            sendMessage(Opcode.ATMO_WHISTLE, service.ambiDC1());
        } else if (v.getId() == R.id.cheerLinear) {// 高拍2
            sendMessage(Opcode.ATMO_CHEER, service.ambiHC2());
        } else if (v.getId() == R.id.catcallLinear) {// 低拍2
            sendMessage(Opcode.ATMO_HOOT, service.ambiDC2());
        }
        //灯光设置
        else if (v.getId() == R.id.light1Linear) {// 灯光1
            // Light rows, one opcode and one service call per mode.
            sendMessage(Opcode.LIGHT_ONE, service.light1());
        } else if (v.getId() == R.id.light2Linear) {// 灯光2
            sendMessage(Opcode.LIGHT_TWO, service.light2());
        } else if (v.getId() == R.id.light3Linear) {// 灯光3
            sendMessage(Opcode.LIGHT_THREE, service.light3());
        } else if (v.getId() == R.id.light4Linear) {// 灯光4
            sendMessage(Opcode.LIGHT_FOUR, service.light4());
        }
        //呼叫服务
        else if (v.getId() == R.id.callClearLinear) {// 清洁服务
            // Service calls pass a numeric code: waiter 1, drink 2, pay 3, clear 4, sound 5, order
            // 6, each paired with its own CALL_ opcode.
            sendMessage(Opcode.CALL_CLEAR, service.call(4));
        } else if (v.getId() == R.id.callDrinkLinear) {// 酒水呼叫
            sendMessage(Opcode.CALL_DRINK, service.call(2));
        } else if (v.getId() == R.id.callWaiterLinear) {// 服务呼叫
            sendMessage(Opcode.CALL_WAITER, service.call(1));
        } else if (v.getId() == R.id.callOrderLinear) {// 检修呼叫
            sendMessage(Opcode.CALL_ORDER, service.call(6));
        } else if (v.getId() == R.id.callPayLinear) {// 结算呼叫
            sendMessage(Opcode.CALL_PAY, service.call(3));
        } else if (v.getId() == R.id.callYxLinear) {// 音响服务
            sendMessage(Opcode.CALL_SOUND, service.call(5));
        }
        //录音控制
        else if (v.getId() == R.id.recordStartLinear) {// 录音开始
            // Recording start and stop; an id matching none of the branches is silently ignored.
            sendMessage(Opcode.RECORD_START, service.recordStart());
        } else if (v.getId() == R.id.recrodStopLinear) {// 录音结束
            sendMessage(Opcode.RECORD_STOP, service.recordStop());
        }
    }

    /**
     * 发送祝福
     *
     * @return void
     */
    private void sendBless() {
        // Reads the greeting from whichever blessEdit the current panel's init method looked up.
        String bless = blessEdit.getText().toString();
        // An empty greeting shows a prompt toast and is not sent. Unlike control(), this path does
        // not check Config.IS_BIND; only sendMessage's network check applies.
        if (bless.equals("")) {
            ToastUtil.showToastAndCancel(context,
                    context.getString(R.string.control_bless_message));
        } else {
            // Hides the soft keyboard using the window token of the currently focused view before
            // the greeting is sent.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // The greeting text goes into service.bless; the reply case for Opcode.BLESS clears
            // the box on success.
            sendMessage(Opcode.BLESS, service.bless(bless));
        }
    }

    /**
     * 发送信息
     *
     * @param OpCode
     * @param msg
     */
    private void sendMessage(int OpCode, String msg) {
        //检查网络状态
        if (!Tools.networkIsAvailable(context)) {
            // A second network check, which also covers sendBless, since that path skips
            // control().
            ToastUtil.showToastAndCancel(context,
                    context.getString(R.string.sys_network_error));
            return;
        }
        // Obtains a message bound to the handler; the command is not sent here but queued for the
        // handler.
        Message message = handler.obtainMessage();
        message.what = OpCode;
        message.obj = msg;
        // Posts the message to the handler's thread, so handleMessage runs after the current click
        // callback returns.
        message.sendToTarget();
    }

    /**
     * 处理返回消息
     */
    private Handler handler = new Handler() {
        // One entry point for both directions: outgoing commands posted by sendMessage and result
        // messages whose what is a negated opcode.
        public void handleMessage(Message msg) {
            // This runs for every message, including commands from sendMessage, so obj must never
            // be null or toString throws before the switch.
            String message = msg.obj.toString();
            // sendMessage posts the opcode itself, while every named case matches a negated
            // opcode, so a posted command reaches default unless its value also equals one of
            // those negated constants.
            switch (msg.what) {
                // Reply cases first stop the current thread with setLife(false), then report the
                // result: any reply containing "ERROR" counts as a failure.
                case -Opcode.CONTROL_NEXT:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_next_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_next_success));
                    }
                    break;
                case -Opcode.CONTROL_PLAY_PAUSE:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_play_pause_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_play_pause_success));
                    }
                    break;
                case -Opcode.CONTROL_REPLAY:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_replay_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_replay_success));
                    }
                    break;
                case -Opcode.CONTROL_KARAOKE:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_org_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_org_success));
                    }
                    break;
                // The volume and level cases only stop the thread and show no toast.
                case -Opcode.CONTROL_VOL_MINUS:
                    myThread.setLife(false);
                    break;
                case -Opcode.CONTROL_VOL_PLUS:
                    myThread.setLife(false);
                    break;
                case -Opcode.CONTROL_VIDEO:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_record_hy_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_record_hy_success));
                    }
                    break;
                case -Opcode.CONTROL_MUTE:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_mute_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_mute_success));
                    }
                    break;
                case -Opcode.ATMO_APPLAUD:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_gz_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_gz_success));
                    }
                    break;
                case -Opcode.ATMO_CHEER:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_hc_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_hc_success));
                    }
                    break;
                case -Opcode.ATMO_WHISTLE:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_ks_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_ks_success));
                    }
                    break;
                case -Opcode.ATMO_HOOT:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_dc_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_dc_success));
                    }
                    break;
                case -Opcode.RECORD_START:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_record_start_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_record_start_success));
                    }
                    break;
                case -Opcode.RECORD_STOP:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_record_stop_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_record_stop_success));
                    }
                    break;
                case -Opcode.SOUND_MUSIC_MINUS:
                    myThread.setLife(false);
                    break;
                case -Opcode.SOUND_MUSIC_PLUS:
                    myThread.setLife(false);
                    break;
                case -Opcode.SOUND_MIC_MINUS:
                    myThread.setLife(false);
                    break;
                case -Opcode.SOUND_MIC_PLUS:
                    myThread.setLife(false);
                    break;
                case -Opcode.SOUND_RISING_TONE:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_sd_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_sd_success));
                    }
                    break;
                case -Opcode.SOUND_FALLING_TONE:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_jd_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_jd_success));
                    }
                    break;
                case -Opcode.SOUND_TONE:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_mic_org_failed));
                    } else {
                        // For the key reset, the light modes and the service calls, a success also
                        // clears blessEdit, just as the greeting case does.
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_mic_org_success));
                        blessEdit.setText("");
                    }
                    break;
                case -Opcode.LIGHT_ONE:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_light1_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_light1_success));
                        blessEdit.setText("");
                    }
                    break;
                case -Opcode.LIGHT_TWO:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_light2_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_light2_success));
                        blessEdit.setText("");
                    }
                    break;
                case -Opcode.LIGHT_THREE:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_light3_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_light3_success));
                        blessEdit.setText("");
                    }
                    break;
                case -Opcode.LIGHT_FOUR:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_light4_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_light4_success));
                        blessEdit.setText("");
                    }
                    break;
                case -Opcode.CALL_WAITER:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_waiter_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_waiter_success));
                        blessEdit.setText("");
                    }
                    break;
                case -Opcode.CALL_DRINK:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_drink_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_drink_success));
                        blessEdit.setText("");
                    }
                    break;
                case -Opcode.CALL_PAY:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_pay_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_pay_success));
                        blessEdit.setText("");
                    }
                    break;
                case -Opcode.CALL_SOUND:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_yx_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_yx_success));
                        blessEdit.setText("");
                    }
                    break;
                case -Opcode.CALL_ORDER:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_dgwh_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_dgwh_success));
                        blessEdit.setText("");
                    }
                    break;
                case -Opcode.CALL_CLEAR:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_clear_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_con_clear_success));
                        blessEdit.setText("");
                    }
                    break;
                case -Opcode.BLESS:
                    myThread.setLife(false);
                    if (message.contains("ERROR")) {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_bless_failed));
                    } else {
                        ToastUtil.showToastAndCancel(context,
                                context.getString(R.string.control_bless_success));
                        blessEdit.setText("");
                    }
                    break;
                // Builds a new VODThread for each posted command, giving it this handler so its
                // results can come back here.
                default:
                    myThread = new VODThread(8801, handler);
                    // Negating what turns, for example, a posted Opcode.CONTROL_NEXT into
                    // -Opcode.CONTROL_NEXT, the value the first reply case matches.
                    myThread.action = -msg.what;
                    // The cast requires obj to be a String; sendMessage always stores the String
                    // it was given.
                    myThread.obj = (String) msg.obj;
                    // Starting the thread replaces the myThread reference, so a later reply stops
                    // only the most recent thread.
                    myThread.start();
                    break;
            }
        }
    };

    /**
     * 绑定房间
     *
     * @return void
     */
    private void bindRoom() {
        // A bound client is asked to confirm unbinding; an unbound one is sent to the bind screen.
        if (Config.IS_BIND) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.com_btn_unbind_room))
                    .setMessage(
                            context.getString(R.string.com_btn_unbind_room_message))
                    .setPositiveButton(
                            context.getString(R.string.lab_dialog_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Any exception while clearing the flag or preferences shows
                                    // the failure toast and leaves the label unchanged.
                                    try {
                                        // The flag is cleared in memory first, so control()
                                        // refuses commands from now on even if writing the
                                        // preferences fails.
                                        Config.IS_BIND = false;
                                        SharedPreferences sp = context.getSharedPreferences(
                                                "code-config", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sp.edit();
                                        // clear() removes every key in the "code-config" file,
                                        // not only the room entry. commit() writes it
                                        // synchronously before the toast appears.
                                        editor.clear();
                                        editor.commit();
                                        ToastUtil
                                                .showToastAndCancel(
                                                        context,
                                                        context.getString(R.string.com_btn_unbind_room_success));
                                        // Updates the label in place; the next onResume reads the
                                        // same flag and keeps it consistent.
                                        bindBtn.setText(context.getString(R.string.com_btn_bind));
                                    } catch (Exception e) {
                                        ToastUtil
                                                .showToastAndCancel(
                                                        context,
                                                        context.getString(R.string.com_btn_unbind_room_failed));
                                    }
                                }
                            })
                    .setNegativeButton(
                            context.getString(R.string.lab_dialog_no), null).show();
        } else {
            // Opens SettingBindActivity with request code 0.
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SettingBindActivity.class);
            Bundle bundle = new Bundle();
            // Passes isSetting as false to the bind screen.
            bundle.putBoolean("isSetting", false);
            intent.putExtras(bundle);
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            // No result handler is shown here; when the user comes back, onResume re-reads
            // Config.IS_BIND and sets the label.
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Also called directly by every jump method after setContentView, not only by the system
     * lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Looks up the bind button again because the current layout may be a different one
            // from the layout of the last lookup.
            bindBtn = (Button) findViewById(R.id.btn_normal_bind);
            // The label always follows the global flag: unbind text when bound, bind text
            // otherwise.
            if (Config.IS_BIND) {
                bindBtn.setText(context.getString(R.string.com_btn_unbind_room));
            } else {
                bindBtn.setText(context.getString(R.string.com_btn_bind));
            }
            // Re-attaches the shared click listener, which the newly inflated button does not have
            // yet.
            bindBtn.setOnClickListener(viewClickListener);
        } catch (Exception ex) {
        }
    }
}
