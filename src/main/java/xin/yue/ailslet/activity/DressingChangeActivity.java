/*
 * Walks the user through a pump dressing change as a chain of screen states driven by clicks, one
 * fixed delay and pump events. initData stops delivery, and after 30 seconds the next button
 * appears. Next starts positioning with pumptype 1, and a PumpEvent of type 1, handled on the main
 * thread, reveals pqView. From there one button starts priming with pumptype 2, which the end
 * button later resets to -1, while another goes straight to the final message. Every exit path,
 * whether the title back, backTxt or the hardware back key, runs FinishBack, whose confirm
 * re-inits delivery and switches to deliver mode before finishing.
 */
package xin.yue.ailslet.activity;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xin.yue.ailslet.R;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.event.PumpEvent;
import com.zenlator.library.Logger;
import xin.yue.ailslet.util.PumpUtil;
import com.zenlator.library.ThreadUtil;
import com.zenlator.library.parameter.ParameterDelivery;

public class DressingChangeActivity extends BaseActivity {
    private TextView text;
    private TextView nextTxt;
    private TextView tiaoguoTxt;
    private TextView endTxt;
    private TextView paiqiTxt;
    private TextView backTxt;
    private View pqView;
    private PumpUtil pumpUtil;
    /**
     * Set only in onDestroy, so positioning() does nothing once the activity is being destroyed.
     */
    private boolean finish = false;

    @Override
    protected void initView() {
        registerEventBus();
        // The pumptype field on this object is written at each stage below and reset to -1 at the
        // end of priming and on destroy.
        pumpUtil = PumpUtil.getInstance((BaseActivity) mContext);
        setTitleStr("胰岛素泵");
        setTitleVisible(View.VISIBLE);
        text = findViewById(R.id.text);
        nextTxt = findViewById(R.id.nextTxt);
        tiaoguoTxt = findViewById(R.id.tiaoguoTxt);
        endTxt = findViewById(R.id.endTxt);
        paiqiTxt = findViewById(R.id.paiqiTxt);
        backTxt = findViewById(R.id.backTxt);
        pqView = findViewById(R.id.pqView);
        onClick();
        setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinishBack();
            }
        });
        text.setText("推杆回退中，请稍后...");
        // Fixed wait of 30 * 1000 ms with no pump feedback checked. Afterwards the message changes
        // and the next button is shown, with the UI update wrapped in ThreadUtil.runOnMain.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        text.setText("推杆回退完成，请进行换药\n完成换药后请点击下一步");
                        nextTxt.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 30 * 1000);

    }

    //点击事件
    private void onClick() {
        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinishBack();
            }
        });
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // positioning() returns early when finish is set or pumpUtil is null, but the
                // button and pqView are hidden either way.
                positioning();
                nextTxt.setVisibility(View.GONE);
                pqView.setVisibility(View.GONE);
            }
        });
        tiaoguoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the end message without priming and leaves pumptype as it was.
                text.setText("排气已结束\n请将胰岛素泵植入到身体上\n植入完成后点击返回");
                backTxt.setVisibility(View.VISIBLE);
                pqView.setVisibility(View.GONE);
            }
        });
        paiqiTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text.setText("排气中…\n排气完成后请点击结束排气按钮\n导管有液体流出则排气完成");
                endTxt.setVisibility(View.VISIBLE);
                pqView.setVisibility(View.GONE);
                backTxt.setVisibility(View.GONE);
                // The UI switches before the pump call, and endTxt stays visible until it is
                // clicked.
                toPaiQi();
            }
        });
        endTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text.setText("排气已结束");
                // -1 clears the stage 2 set by toPaiQi. The pump mode is not changed here.
                pumpUtil.pumptype = -1;
                backTxt.setVisibility(View.VISIBLE);
                endTxt.setVisibility(View.GONE);
                pqView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
        // Delivery stays stopped while on this screen. Only the confirm in FinishBack switches it
        // back to MODE_DELIVER.
        pumpUtil.setMode(ParameterDelivery.MODE_STOP);
    }

    public void positioning() {
        if (finish)
            return;
        if (pumpUtil == null)
            return;
        pumpUtil.pumptype = 1;
        pumpUtil.Onposition();
        text.setText("推杆定位中，请稍后...");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(PumpEvent event) {
        // Only event type 1 is handled. Any other type leaves the screen unchanged.
        if (event.getType() == 1) {
            text.setText("推杆定位完成\n点击排期按钮进行排气");
            pqView.setVisibility(View.VISIBLE);
        }
    }

    private void toPaiQi() {
        if (pumpUtil == null)
            return;
        pumpUtil.pumptype = 2;
        pumpUtil.setPriming();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish = true;
        pumpUtil.pumptype = -1;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_iydsb;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the confirm dialog instead of closing, and the menu key is consumed with no
        // action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FinishBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //退出弹窗
    private void FinishBack() {
        // Cancel only closes the dialog. Confirm logs the current step text, then calls
        // initDelivery, sets MODE_DELIVER and finishes, in that order.
        DialogUtils.showDialogTips(this, "确定完成换药？", "取消", "确定", new DialogUtils.OnClickListener() {
            @Override
            public void onClick() {
                Logger.e("泵换药操作：", ("当前换药流程：" + text.getText().toString()));
                Logger.e("泵换药操作：", ("点击确定，已完成换药操作，关闭换药页面"));
                pumpUtil.initDelivery();
                pumpUtil.setMode(ParameterDelivery.MODE_DELIVER);
                finish();
            }
        });
    }
}
