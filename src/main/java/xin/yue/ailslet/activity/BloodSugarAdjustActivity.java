/*
 * Calibration screen: the user picks a glucose value, a measurement state and a meter brand from
 * picker dialogs, with fields prefilled from the last saved calibration. Saving checks that the
 * newest stored continuous reading for the user's phone exists and is at most ten minutes old. It
 * then sends the entered value and its difference from the converted sensor value through
 * InterfaceMode.adjustSave. Only after the server reports success does it write a BgReading, post
 * a BloodAdjustEvent, store the calibration in the user data and close the screen.
 */
package xin.yue.ailslet.activity;

import android.view.View;
import android.widget.TextView;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.data.Profile;
import com.pelnevio.core.db.BgReading;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.BloodAdjustBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.bean.bubble.GlucoseData;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.event.BloodAdjustEvent;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.BubbleUtil;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.util.NumericalUtil;
import xin.yue.ailslet.util.SPUtils;
import xin.yue.ailslet.util.TimeUtils;

public class BloodSugarAdjustActivity extends BaseActivity {
    private TextView valueTxt, stateTxt, brandTxt;
    private View valueView, stateView, brandView;
    private UserDataBean userDataBean;

    @Override
    public int getContentView() {
        return R.layout.activity_adjust;
    }

    @Override
    protected void initView() {
        setTitleStr("血糖校准");
        // initTitle hides the title bar by default, so the screen turns it back on to show its
        // title and the save button.
        setTitleVisible(View.VISIBLE);
        valueTxt = findViewById(R.id.valueTxt);
        stateTxt = findViewById(R.id.stateTxt);
        brandTxt = findViewById(R.id.brandTxt);
        valueView = findViewById(R.id.valueView);
        stateView = findViewById(R.id.stateView);
        brandView = findViewById(R.id.brandView);
        // Loaded once and reused when saving; the code assumes MMKUtils always returns a user
        // object here.
        userDataBean = MMKUtils.getUserdata();
        // Prefilling means a user who reopens the screen can save the previous choices again
        // without picking them anew.
        if (userDataBean.getAdjustBean() != null) {
            valueTxt.setText(userDataBean.getAdjustBean().getAdjustvalule());
            stateTxt.setText(userDataBean.getAdjustBean().getAdjuststate());
            brandTxt.setText(userDataBean.getAdjustBean().getAdjustbrand());
        }
        onclick();
    }

    @Override
    protected void initData() {
    }

    private void onclick() {
        // The fields are checked in a fixed order (value, state, brand), and the first empty one
        // stops the save with its own toast.
        setRightTitleListener("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = valueTxt.getText().toString();
                String state = stateTxt.getText().toString();
                String brand = brandTxt.getText().toString();
                if (value.equals("")) {
                    ToastUtils.s(mContext, "请选择血糖数值");
                    return;
                }
                if (state.equals("")) {
                    ToastUtils.s(mContext, "请选择测量状态");
                    return;
                }
                if (brand.equals("")) {
                    ToastUtils.s(mContext, "请选择血糖仪品牌");
                    return;
                }
                // Readings are stored per phone number, and the last entry of the list is taken as
                // the newest.
                List<GlucoseData> bloodData = SPUtils.getBloodData(userDataBean.getPhone());
                if (bloodData != null && bloodData.size() > 0) {
                    GlucoseData glucoseData = bloodData.get(bloodData.size() - 1);
                    if (glucoseData == null) {
                        ToastUtils.s(mContext, "暂无可用动态血糖值，请等待动态采集血糖值");
                        return;
                    }
                    // 最新动态血糖超过10分钟则不可用于校准
                    long mills = TimeUtils.getNowTimeMills();
                    // The limit is 10 × 60 × 1000 = 600000 ms. A reading taken 11 minutes ago
                    // gives 660000 and is rejected, while one exactly 10 minutes old passes
                    // because the comparison is strictly greater.
                    if (mills - glucoseData.realDate > 10 * 60 * 1000) {
                        ToastUtils.s(mContext, "暂无可用动态血糖值，请等待动态采集血糖值");
                        return;
                    }
                    // The raw sensor level is converted by BubbleUtil, and diff is the difference
                    // between that converted value and the user's entry. It is parsed and
                    // formatted with CommonUtils.format1 both for the request and for the stored
                    // bean.
                    String result= BubbleUtil.calculateConvert(glucoseData.glucoseLevelRaw);
                    String diff= BubbleUtil.calculateAdjustDiff(result,value);
                    new InterfaceMode(mContext).adjustSave(value, state, brand, CommonUtils.format1(Double.parseDouble(diff)), new StringCallback() {
                        @Override
                        protected void onSuccess(String message) {
                            ToastUtils.s(mContext,"保存成功");
                            BgReading bgReading = new BgReading();
                            // The reading is stamped with the sensor reading's time rather than
                            // the current time, tying the calibration to the reading it was
                            // compared with.
                            bgReading.date = glucoseData.realDate;
                            bgReading.direction = "Flat";
                            // The entered value is scaled by Profile.MGDL_PER_MMOL, and raw and
                            // value are both set to that same scaled figure.
                            bgReading.raw = Double.parseDouble(value) * Profile.MGDL_PER_MMOL;
                            bgReading.value = bgReading.raw;
                            EventBus.getDefault().post(new BloodAdjustEvent(Double.parseDouble(value)));
                            // createIfNotExists, given a source tag, adds the calibration reading
                            // to the ApsCore database.
                            ApsCore.getDbHelper().createIfNotExists(bgReading, "Libre");
                            // Saved in the user data so that initView can prefill the fields the
                            // next time the screen opens.
                            BloodAdjustBean be=new BloodAdjustBean();
                            be.setAdjustbrand(brand);
                            be.setAdjuststate(state);
                            be.setAdjustvalule(value);
                            be.setAdjustdiff(CommonUtils.format1(Double.parseDouble(diff)));
                            userDataBean.setAdjustBean(be);
                            MMKUtils.setUserData(userDataBean);
                            finish();

                        }
                    });

                } else {
                    ToastUtils.s(mContext, "暂无可用动态血糖值，请等待动态采集血糖值");
                    return;
                }
            }
        });
        valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen text is written to valueTxt, and that text is what gets parsed as a
                // number at save time.
                DialogUtils.showDialogPicker1(BloodSugarAdjustActivity.this, 0, "选择血糖数值", NumericalUtil.getXuetang2(), new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String txt) {
                        valueTxt.setText(txt);
                    }
                });
            }
        });
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two fixed measurement states are offered; the selected label is sent to the
                // server as typed here.
                List<String> list = new ArrayList<>();
                list.add("空腹(早餐前)");
                list.add("空腹(餐后3小时后)");
                DialogUtils.showDialogPicker1(BloodSugarAdjustActivity.this, 0, "选择测量状态", list, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String txt) {
                        stateTxt.setText(txt);
                    }
                });
            }
        });
        brandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Six fixed brand choices, the last being a catch-all "other"; the selected label
                // is what is saved.
                List<String> list = new ArrayList<>();
                list.add("鱼跃");
                list.add("超思");
                list.add("罗氏");
                list.add("三诺");
                list.add("硅基动感");
                list.add("其他");

                DialogUtils.showDialogPicker1(BloodSugarAdjustActivity.this, 0, "选择血糖仪品牌", list, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String txt) {
                        brandTxt.setText(txt);
                    }
                });
            }
        });


    }
}
