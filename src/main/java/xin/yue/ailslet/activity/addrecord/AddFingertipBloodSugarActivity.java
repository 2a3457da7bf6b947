/*
 * Form screen for a fingertip blood sugar reading made of a time, a meter value, a meter brand and
 * a meal state. The radio group writes a brand name into the brand field. On confirm the code
 * resolves the final brand from that field or, for the "其他" choice, from the typed text. It then
 * checks the fields in order and submits them. On success it posts RefreshFingertipBloodEvent,
 * shows a toast and closes.
 */
package xin.yue.ailslet.activity.addrecord;

import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.luck.picture.lib.tools.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.event.RefreshFingertipBloodEvent;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.widget.RadioGroupEx;

public class AddFingertipBloodSugarActivity extends BaseActivity {

    private TextView timeTxt;
    private EditText meterEdit;
    private EditText eatEdit;
    private EditText brandEdit;
    private RadioGroupEx groupType;
    private TextView quedingTxt;
    private TextView cancelTxt;

    /**
     * Holds the radio choice; it stays "" until a button is checked, which confirm treats as no
     * brand.
     */
    private String brand = "";

    @Override
    protected void initView() {
        setTitleStr("添加指尖血糖信息");
        setTitleVisible(View.VISIBLE);
        setBaseBgRes(R.mipmap.img_addbg);

        quedingTxt = findViewById(R.id.quedingTxt);
        cancelTxt = findViewById(R.id.cancelTxt);
        groupType = findViewById(R.id.groupType);
        timeTxt = findViewById(R.id.timeTxt);
        meterEdit = findViewById(R.id.meterEdit);
        // Only digits and '.' can be typed, so a value such as "6.5" is accepted while letters and
        // signs are not.
        meterEdit.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
        eatEdit = findViewById(R.id.eatEdit);
        brandEdit = findViewById(R.id.brandEdit);

        onclick();
    }

    private void onclick() {

        groupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // A checked id other than rb1 to rb4 leaves brand unchanged.
                if (id == R.id.rb1) {
                    brand = "三诺";
                } else if (id == R.id.rb2) {
                    brand = "罗氏";
                } else if (id == R.id.rb3) {
                    brand = "鱼跃";
                } else if (id == R.id.rb4) {
                    brand = "其他";
                }
            }
        });

        timeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogPickerDate(AddFingertipBloodSugarActivity.this, "记录时间",
                        2, new DialogUtils.OnEditClickListener() {
                            @Override
                            public void onClick(String s) {
                                timeTxt.setText(s);
                            }
                        });
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        quedingTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String datestr = timeTxt.getText().toString();
                String meterstr = meterEdit.getText().toString().trim();
                String brandstr = brandEdit.getText().toString().trim();
                String eatstr = eatEdit.getText().toString().trim();

                // "请选择" is timeTxt's placeholder text, so a match means no time was picked; the
                // checks stop at the first failure.
                if (datestr.equals("请选择")) {
                    ToastUtils.s(mContext, "请选择记录时间");
                    return;
                }

                if (meterstr.equals("")) {
                    ToastUtils.s(mContext, "请输入血糖值");
                    return;
                }

                // Brand resolution: with "罗氏" checked, bd is "罗氏" and brandEdit is ignored. With
                // "其他" checked, bd is the trimmed typed text, which may be "". With nothing
                // checked, bd stays "" and the toast below fires.
                String bd = "";
                if (!brand.equals("") && !brand.equals("其他")) {
                    bd = brand;
                }
                if(brand.equals("其他")){
                    bd = brandstr;
                }

                if (bd.equals("")) {
                    ToastUtils.s(mContext, "请选择或输入血糖仪品牌");
                    return;
                }

                if (eatstr.equals("")) {
                    ToastUtils.s(mContext, "请输入就餐状态");
                    return;
                }


                // The time is sent exactly as displayed, and the meter value as trimmed text, with
                // no number parsing here.
                new InterfaceMode(mContext).addBloodsugar(datestr, meterstr,
                        bd, eatstr, new StringCallback() {
                            @Override
                            protected void onSuccess(String result) {
                                //通知更新最新测量
                                EventBus.getDefault().post(new RefreshFingertipBloodEvent());
                                ToastUtils.s(mContext, "添加成功");
                                finish();
                            }
                        });
            }
        });

    }

    @Override
    public int getContentView() {
        return R.layout.activity_addblood;
    }

    @Override
    protected void initData() {

    }
}
