/*
 * Base screen for the app's activities. onCreate records the activity in a static list shared by
 * all instances and styles the status and navigation bars. It then wraps the subclass layout from
 * getContentView inside the base_activity frame and runs initTitle (when showTitle allows),
 * initView and initData, in that order. The title setters below use views found in initTitle, so
 * they work from initView onward only when showTitle returns true. Taps outside a focused EditText
 * close the soft keyboard, showMsg queues toasts through a handler, and presenter events reach
 * onPresenterEvent through a lazily created listener.
 */
package xin.yue.ailslet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.tools.ToastUtils;
import com.zenlator.library.entity.EntityBundle;
import com.zenlator.library.presenter.PresenterBase;
import com.zenlator.library.utility.EventDispatcher;

import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

import xin.yue.ailslet.R;
import xin.yue.ailslet.application.AILsletApp;
import xin.yue.ailslet.util.AppUtils;
import xin.yue.ailslet.util.ApsUtil;
import xin.yue.ailslet.util.CommonUtils;
import com.zenlator.library.Logger;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set to this activity at the start of onCreate; the toasts and StartActivity use it as their
     * Context.
     */
    public Context mContext;
    private ViewGroup title_layout, mContenView;
    private ImageView backImg, baseBgImg,rightIcon;
    private LinearLayout back_layout;
    private TextView titleTitle, title_right_text;
    /**
     * The subclass layout inflated in onCreate; it stays null when getContentView returns 0, and
     * getView() returns it.
     */
    private View flingView;
    private View rightView;
    private final static String TAG = "BaseActivity";
    /**
     * Shared by every screen. It is created on the first onCreate, and each instance adds itself
     * in its own onCreate and removes itself in onDestroy.
     */
    private static List<Activity> mActivityList;
    private FrameLayout frameLayout;

    protected View getView() {
        return flingView;
    }

    /**
     * Built with the Handler(Callback) constructor during field setup, so it runs on the looper of
     * the thread that constructs the activity, and showMsg can post to it from any thread; only
     * messages whose what is 999 produce a toast.
     */
    private Handler toastHandler = new Handler(msg -> {
        if (msg.what == 999) {
            Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
        }
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Overwritten by every newly created screen; nothing in this class clears it when the
        // screen is destroyed.
        AILsletApp.topActivity = this;
        // The list is created lazily by the first screen and is then shared by every later
        // instance; only add and remove are used on it here.
        if (BaseActivity.mActivityList == null) {
            BaseActivity.mActivityList = new Stack<>();
        }
        mActivityList.add(this);
        // Window features must be requested before setContentView, which is why this runs ahead of
        // the inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initImmersionBar();
        AppUtils.setStatusBar(this, false);
        // Inflated with no parent, so this frame becomes the real content root and the subclass
        // view is nested inside it.
        mContenView = (ViewGroup) getLayoutInflater().inflate(R.layout.base_activity, null);
        // A return of 0 means the subclass has no layout of its own, and only the base frame is
        // shown.
        if (getContentView() != 0) {
            flingView = LayoutInflater.from(this).inflate(getContentView(), null);
            mContenView.addView(flingView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        setContentView(mContenView);

        // initTitle has to run before initView so that subclasses can call the title setters
        // there; with showTitle false the title fields stay unassigned.
        if (showTitle()) {
            initTitle();
        }
        initView();
        initData();
        Logger.d("Activity", "BaseActivity---onCreate");
    }

    /**
     * Returns the shared static list itself, so changes made through it affect every screen's view
     * of the open activities.
     */
    public List<Activity> getmActivityList() {
        return BaseActivity.mActivityList;
    }

    /**
     * The isRegistered check makes repeated calls harmless, because EventBus rejects a second
     * registration of the same subscriber; onDestroy undoes the registration.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Finds the title bar views and makes the bar visible, then hides it again through
     * setTitleVisible(GONE), so a subclass must call setTitleVisible(View.VISIBLE) to show it. The
     * default back action just finishes the screen.
     */
    protected void initTitle() {
        title_layout = findViewById(R.id.title_layout);
        titleTitle = findViewById(R.id.title_text);
        back_layout = findViewById(R.id.back_layout);
        backImg = findViewById(R.id.back);

        title_layout.setVisibility(View.VISIBLE);

        title_right_text = findViewById(R.id.title_right_text);
        rightIcon = findViewById(R.id.rightIcon);
        baseBgImg = findViewById(R.id.baseBgImg);
        frameLayout = findViewById(R.id.frameLayout);
        rightView = findViewById(R.id.rightView);
        setTitleVisible(View.GONE);
        setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setBaseBgVisible(int visiable){
        baseBgImg.setVisibility(visiable);
    }
    public void setBaseBgRes(int rs){
        baseBgImg.setImageResource(rs);
    }
    public void setTitleVisible(int visiable){
        title_layout.setVisibility(visiable);
    }

    public void setTitleBackgroundColor(int rs){
        // The argument is a color resource id, resolved through getResources().getColor before it
        // is applied.
        title_layout.setBackgroundColor(getResources().getColor(rs));
    }

    public void setBackgroundColor(int rs){
        frameLayout.setBackgroundColor(getResources().getColor(rs));
    }
    public void setBackVisiable(int vi){
        back_layout.setVisibility(vi);
    }

    /**
     * The right-hand text and the right icon share rightView as their click target, so whichever
     * of this method and setRightIconListener ran last supplies the listener.
     */
    public void setRightTitleListener(String txt, View.OnClickListener listener ){
        title_right_text.setText(txt);
        title_right_text.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(listener);
    }
    public void setSettingVisiable(int vi, View.OnClickListener listener ){

    }
    public void setRightIconListener(int res, View.OnClickListener listener ){
        rightIcon.setImageResource(res);
        rightIcon.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(listener);
    }


    protected void setTitleStr(String string) {
        // The string concatenation turns a null argument into the literal text "null" instead of
        // throwing.
        titleTitle.setText("" + string);
    }

    public void setTitleStrColor( int color) {
        titleTitle.setTextColor(getResources().getColor(color));
    }

    public void setBackIcon(int res){
        backImg.setImageResource(res);
    }

    protected void setTitleBg(int res) {
        titleTitle.setBackgroundResource(res);
    }

    protected void setTitleClick(View.OnClickListener listener) {
        titleTitle.setOnClickListener(listener);
    }

    protected void setBackClick(View.OnClickListener listener) {
        back_layout.setOnClickListener(listener);
    }


    /**
     * Typed overload of getView(); the result is cast to whatever View type the caller assigns it
     * to.
     */
    protected <T extends View> T getView(int id) {
        return findViewById(id);
    }

    public void StartActivity(Class<?> cls) {
        startActivity(new Intent(mContext, cls));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Text for which CommonUtils.isEmpty returns true is dropped. Otherwise the message goes to
     * toastHandler with what 999, the only code that handler reacts to.
     */
    public void showMsg(String msg) {
        if (!CommonUtils.isEmpty(msg)) {
            Message m = new Message();
            m.what = 999;
            m.obj = msg;
            toastHandler.sendMessage(m);
        }
    }


    @Override
    protected void onDestroy() {
        // Removes this instance from the shared list, ends any EventBus subscription, and drops
        // the cached presenter listener, so a later getEventListener call would build a new one.
        super.onDestroy();
        mActivityList.remove(this);
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        mEventListener = null;
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns the layout resource to nest inside the base frame, or 0 for none.
     */
    public abstract int getContentView();

    protected abstract void initView();

    protected void initTestData() {

    }

    protected abstract void initData();

    /**
     * Subclasses return false to skip initTitle; the title setters must then not be called.
     */
    protected boolean showTitle() {
        return true;
    }


    /**
     * 隐藏输入法
     *
     * @param activity 上下文
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token covers the whole window, so the keyboard closes whichever
        // view in it has focus.
        View view = activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * 处理输入法事件
     *
     * @param ev .
     * @return .
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                if (hideInputMethod(this, v)) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 隐藏输入法
     *
     * @param context .
     * @param v       .
     * @return .
     */
    public Boolean hideInputMethod(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // hideSoftInputFromWindow returns true only when the keyboard was showing and is now
            // hidden, and dispatchTouchEvent uses that to decide whether to swallow the touch.
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * 是否隐藏输入法
     *
     * @param v .
     * @param e .
     * @return .
     */
    public boolean isShouldHideInput(View v, MotionEvent e) {
        // Compares the touch point with the field's bounds in window coordinates, using strict
        // inequalities. For example, with a 300 by 80 field at (100, 200), a touch counts as
        // inside only when 100 < x < 400 and 200 < y < 280. A touch exactly on x = 100 is treated
        // as outside and hides the keyboard. Non-EditText or null focus always yields false.
        if ((v != null) && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = v.getHeight() + top;
            int right = v.getWidth() + left;
            return !(e.getX() > left) || !(e.getX() < right)
                    || !(e.getY() > top) || !(e.getY() < bottom);
        }
        return false;
    }

    /**
     * 设置状态栏样式
     */
    public void initImmersionBar() {

        // Called from onCreate before setContentView, so the bar colors and dark icons are in
        // place before the first layout.
        ImmersionBar.with(this)
                .navigationBarColor(R.color.white)   //设置底部NavigationBar颜色
                .navigationBarDarkIcon(true)   //导航栏图标是否深色。
                .statusBarColor( R.color.transparent )     //状态栏颜色
                .statusBarDarkFont( true ).init();   //状态栏字体是深色
    }

    public PresenterBase.Callback getPresenterCallback() {
        // The cast requires the application object to be an AILsletApp; the callback is shared
        // through it rather than held per screen.
        return ((AILsletApp) getApplication()).getPresenterCallback();
    }

    /**
     * Cached so every caller of getEventListener gets the same listener until onDestroy clears it.
     */
    private EventDispatcher.EventListener mEventListener = null;

    public EventDispatcher.EventListener getEventListener() {
        if (mEventListener == null) {
            mEventListener = new EventDispatcher.EventListener() {
                @Override
                public void onEvent(String tag, EntityBundle data) {
                    onPresenterEvent(tag, data);
                }
            };
        }

        return mEventListener;
    }

    /**
     * The tag must not be null. In the remote-fail branch data is read without a null check, so
     * senders of that tag must supply it, and the fields are passed on to onRemoteFail.
     * Start-loading shows the bundled comment as a toast when data is present, and stop-loading
     * does nothing here. Subclasses override this to add their own handling.
     */
    protected void onPresenterEvent(String tag, EntityBundle data) {
        if (tag.equals("event_on_remote_fail")) {
            int type = data.getInt("data_type");
            int address = data.getInt("data_address");
            int port = data.getInt("data_port");
            int parameter = data.getInt("data_parameter");
            String comment = data.getString("data_comment");

            onRemoteFail(type, address, port, parameter, comment);
        } else if (tag.equals("event_start_loading")) {
            if(data != null){
                String comment = data.getString("data_comment");
                ToastUtils.s(mContext,comment);
            }
        } else if (tag.equals("event_stop_loading")) {

        }
    }

    protected void onRemoteFail(int type, int address, int port, int parameter, String comment) {
        // The failure toast appears only when ApsUtil.check() returns true; subclasses may
        // override this to react differently.
        if(ApsUtil.check()){
            ToastUtils.s(mContext,"与泵通讯失败请重试");
        }
    }



}
