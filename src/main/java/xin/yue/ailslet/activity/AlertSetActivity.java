/*
 * Android screen for editing alarm settings held in one AlarmBean. It covers five alarms, each
 * with an on/off switch and a tone, plus a threshold value (high and low) or a delay in minutes
 * (the other three). initView fills the tone list, loads the bean from AlarmUtil, binds every view
 * and registers listeners; initData then copies the bean's current values into those views, so it
 * relies on initView having run first. Each switch and picker writes straight into alarmBean. The
 * bean is only written to the stored user data through MMKUtils after the title-bar save is
 * confirmed.
 */
package xin.yue.ailslet.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.AlarmBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.util.AlarmUtil;
import xin.yue.ailslet.util.MMKUtils;

public class AlertSetActivity extends BaseActivity {

    private TextView highvalueTxt, lowvalueTxt;
    private TextView highMusicTxt, lowMusicTxt;
    private TextView bengMusicTxt, dtaiMusicTxt, bengerrorMusicTxt;
    private TextView bengDurTxt, dtaiDurTxt, bengerrorDurTxt;
    private Switch highSwitch, lowSwitch;
    private Switch bengSwitch, dtaiSwitch, bengerrorSwitch;

    /**
     * Shared settings object: loaded once in initView, changed by every listener in onClick, shown
     * by initData and stored by the save handler.
     */
    private AlarmBean alarmBean;
    /**
     * Each label is the text "提示音" followed by a number from 1 to 8. The pickers strip that prefix
     * and parse the rest as the tone number, so a label in any other format would make
     * Integer.parseInt throw.
     */
    private List<String> musicList = new ArrayList<>();//报警音列表

    /**
     * Steps run in dependency order: tone labels and the bean first, then the title bar, then view
     * lookups, and listeners last, because the listeners capture views that must already be bound.
     */
    protected void initView() {
        //报警音
        musicList.add("提示音1");
        musicList.add("提示音2");
        musicList.add("提示音3");
        musicList.add("提示音4");
        musicList.add("提示音5");
        musicList.add("提示音6");
        musicList.add("提示音7");
        musicList.add("提示音8");
        // Loaded before any listener or initData can touch alarmBean, since both read and write
        // this field without null checks.
        alarmBean = AlarmUtil.getAlarm();
        setTitleStr("报警设置");
        setTitleVisible(View.VISIBLE);
        // The save action asks for confirmation first; pressing cancel leaves stored data
        // unchanged and keeps the screen open.
        setRightTitleListener("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialogTips(AlertSetActivity.this, "确定保存报警设置?", "取消", "确定", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Read-modify-write: the whole stored user record is fetched, only its
                        // alarm part is replaced, and the record is written back, so other user
                        // fields are kept.
                        UserDataBean dataBean = MMKUtils.getUserdata();
                        dataBean.setAlarmBean(alarmBean);
                        MMKUtils.setUserData(dataBean);
                        ToastUtils.s(mContext, "保存成功");
                        // The screen closes only after a confirmed save.
                        finish();
                    }
                });
            }
        });

        highSwitch = findViewById(R.id.highSwitch);
        highMusicTxt = findViewById(R.id.highMusicTxt);
        highvalueTxt = findViewById(R.id.highvalueTxt);
        lowSwitch = findViewById(R.id.lowSwitch);
        lowMusicTxt = findViewById(R.id.lowMusicTxt);
        lowvalueTxt = findViewById(R.id.lowvalueTxt);
        bengSwitch = findViewById(R.id.bengSwitch);
        bengMusicTxt = findViewById(R.id.bengMusicTxt);
        bengDurTxt = findViewById(R.id.bengDurTxt);
        dtaiSwitch = findViewById(R.id.dtaiSwitch);
        dtaiMusicTxt = findViewById(R.id.dtaiMusicTxt);
        dtaiDurTxt = findViewById(R.id.dtaiDurTxt);
        bengerrorSwitch = findViewById(R.id.bengerrorSwitch);
        bengerrorMusicTxt = findViewById(R.id.bengerrorMusicTxt);
        bengerrorDurTxt = findViewById(R.id.bengerrorDurTxt);
        // Must follow the findViewById calls above, otherwise the listeners would be attached to
        // null references.
        onClick();
    }

    /**
     * Wires every control to one AlarmBean setter: switches set the enabled flags, and text views
     * open a picker whose chosen string is shown and then converted for the bean.
     */
    private void onClick() {
        highSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // setChecked in initData also fires this listener, but the switch is not pressed then,
            // so only a real user toggle reaches the bean; every switch listener below uses the
            // same guard.
            if (!buttonView.isPressed()) {
                return;
            }
            alarmBean.setHighOpne(isChecked);
        });
        lowSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }
            alarmBean.setLowOpne(isChecked);
        });
        dtaiSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }
            alarmBean.setDtaiOpne(isChecked);
        });
        bengSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }
            alarmBean.setBengOpne(isChecked);
        });
        bengerrorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }
            alarmBean.setBengerrorOpne(isChecked);
        });

        // A chosen label such as "提示音3" becomes "3" after the prefix is removed and is stored as
        // the int 3; the visible text is updated before parsing.
        highMusicTxt.setOnClickListener(v -> {
            DialogUtils.showDialogPicker1(AlertSetActivity.this, 0, "选择高血糖报警提示音", musicList, new DialogUtils.OnEditClickListener() {
                @Override
                public void onClick(String str) {
                    highMusicTxt.setText(str);
                    String music = str.replace("提示音", "");
                    alarmBean.setHighMusic(Integer.parseInt(music));
                }
            });
        });
        lowMusicTxt.setOnClickListener(v -> {
            DialogUtils.showDialogPicker1(AlertSetActivity.this, 0, "选择低血糖报警提示音", musicList, new DialogUtils.OnEditClickListener() {
                @Override
                public void onClick(String str) {
                    lowMusicTxt.setText(str);
                    String music = str.replace("提示音", "");
                    alarmBean.setLowMusic(Integer.parseInt(music));
                }
            });
        });
        dtaiMusicTxt.setOnClickListener(v -> {
            DialogUtils.showDialogPicker1(AlertSetActivity.this, 0, "选择动态失联报警提示音", musicList, new DialogUtils.OnEditClickListener() {
                @Override
                public void onClick(String str) {
                    dtaiMusicTxt.setText(str);
                    String music = str.replace("提示音", "");
                    alarmBean.setDtaiMusic(Integer.parseInt(music));
                }
            });
        });
        bengMusicTxt.setOnClickListener(v -> {
            DialogUtils.showDialogPicker1(AlertSetActivity.this, 0, "选择泵失联报警提示音", musicList, new DialogUtils.OnEditClickListener() {
                @Override
                public void onClick(String str) {
                    bengMusicTxt.setText(str);
                    String music = str.replace("提示音", "");
                    alarmBean.setBengMusic(Integer.parseInt(music));
                }
            });
        });
        bengerrorMusicTxt.setOnClickListener(v -> {
            DialogUtils.showDialogPicker1(AlertSetActivity.this, 0, "选择泵异常报警提示音", musicList, new DialogUtils.OnEditClickListener() {
                @Override
                public void onClick(String str) {
                    bengerrorMusicTxt.setText(str);
                    String music = str.replace("提示音", "");
                    alarmBean.setBengerrorMusic(Integer.parseInt(music));
                }
            });
        });

        // The threshold is kept as the picked string, for example "7.5", with no numeric
        // conversion here, and it comes only from getHighList.
        highvalueTxt.setOnClickListener(v -> {
            DialogUtils.showDialogPicker1(AlertSetActivity.this, 0, "高血糖值(mmol/L)", getHighList(), new DialogUtils.OnEditClickListener() {
                @Override
                public void onClick(String str) {
                    highvalueTxt.setText(str);
                    alarmBean.setHighVaule(str);
                }
            });
        });
        // Choices come from getLowList (3.0 to 7.0). That range overlaps the high list between 6.0
        // and 7.0, and no check between the two values is made here.
        lowvalueTxt.setOnClickListener(v -> {
            DialogUtils.showDialogPicker1(AlertSetActivity.this, 0, "低血糖值(mmol/L)", getLowList(), new DialogUtils.OnEditClickListener() {
                @Override
                public void onClick(String str) {
                    lowvalueTxt.setText(str);
                    alarmBean.setLowVaule(str);
                }
            });
        });
        // The delay picker offers only getMinsList values, so Integer.parseInt always gets a plain
        // whole number, for example "15" becomes 15 minutes.
        dtaiDurTxt.setOnClickListener(v -> {
            DialogUtils.showDialogPicker1(AlertSetActivity.this, 0, "动态失联延迟报警(分钟)", getMinsList(), new DialogUtils.OnEditClickListener() {
                @Override
                public void onClick(String str) {
                    dtaiDurTxt.setText(str);
                    alarmBean.setDtaiDuration(Integer.parseInt(str));
                }
            });
        });
        bengDurTxt.setOnClickListener(v -> {
            DialogUtils.showDialogPicker1(AlertSetActivity.this, 0, "泵失联延迟报警(分钟)", getMinsList(), new DialogUtils.OnEditClickListener() {
                @Override
                public void onClick(String str) {
                    bengDurTxt.setText(str);
                    alarmBean.setBengDuration(Integer.parseInt(str));
                }
            });
        });
        bengerrorDurTxt.setOnClickListener(v -> {
            DialogUtils.showDialogPicker1(AlertSetActivity.this, 0, "泵异常延迟报警(分钟)", getMinsList(), new DialogUtils.OnEditClickListener() {
                @Override
                public void onClick(String str) {
                    bengerrorDurTxt.setText(str);
                    alarmBean.setBengerrorDuration(Integer.parseInt(str));
                }
            });
        });
    }

    /**
     * Pushes stored values into the views. It reverses the conversions made by the pickers, so
     * what is shown matches what a save would store.
     */
    protected void initData() {
        highSwitch.setChecked(alarmBean.isHighOpne());
        lowSwitch.setChecked(alarmBean.isLowOpne());
        dtaiSwitch.setChecked(alarmBean.isDtaiOpne());
        bengSwitch.setChecked(alarmBean.isBengOpne());
        bengerrorSwitch.setChecked(alarmBean.isBengerrorOpne());

        // Rebuilds the label from the stored number, for example 3 becomes "提示音3", which is the
        // inverse of the prefix stripping done in the picker callbacks.
        highMusicTxt.setText("提示音" + alarmBean.getHighMusic());
        lowMusicTxt.setText("提示音" + alarmBean.getLowMusic());
        bengMusicTxt.setText("提示音" + alarmBean.getBengMusic());
        dtaiMusicTxt.setText("提示音" + alarmBean.getDtaiMusic());
        bengerrorMusicTxt.setText("提示音" + alarmBean.getBengerrorMusic());

        highvalueTxt.setText(alarmBean.getHighVaule());
        lowvalueTxt.setText(alarmBean.getLowVaule());
        // Concatenating with "" passes a String to setText; the int overload of TextView.setText
        // expects a resource id instead.
        bengDurTxt.setText("" + alarmBean.getBengDuration());
        dtaiDurTxt.setText("" + alarmBean.getDtaiDuration());
        bengerrorDurTxt.setText("" + alarmBean.getBengerrorDuration());
    }

    /**
     * Layout that supplies every view id looked up in initView.
     */
    public int getContentView() {
        return R.layout.activity_alertset;
    }

    /**
     * Builds a new list on each call holding 90 fixed one-decimal strings, from 6.0 to 14.9 in
     * steps of 0.1. Written as literals, the stored text matches the shown text exactly.
     */
    public List<String> getHighList() {
        List<String> mVals = new ArrayList<>();
        mVals.add("6.0");
        mVals.add("6.1");
        mVals.add("6.2");
        mVals.add("6.3");
        mVals.add("6.4");
        mVals.add("6.5");
        mVals.add("6.6");
        mVals.add("6.7");
        mVals.add("6.8");
        mVals.add("6.9");
        mVals.add("7.0");
        mVals.add("7.1");
        mVals.add("7.2");
        mVals.add("7.3");
        mVals.add("7.4");
        mVals.add("7.5");
        mVals.add("7.6");
        mVals.add("7.7");
        mVals.add("7.8");
        mVals.add("7.9");
        mVals.add("8.0");
        mVals.add("8.1");
        mVals.add("8.2");
        mVals.add("8.3");
        mVals.add("8.4");
        mVals.add("8.5");
        mVals.add("8.6");
        mVals.add("8.7");
        mVals.add("8.8");
        mVals.add("8.9");
        mVals.add("9.0");
        mVals.add("9.1");
        mVals.add("9.2");
        mVals.add("9.3");
        mVals.add("9.4");
        mVals.add("9.5");
        mVals.add("9.6");
        mVals.add("9.7");
        mVals.add("9.8");
        mVals.add("9.9");
        mVals.add("10.0");
        mVals.add("10.1");
        mVals.add("10.2");
        mVals.add("10.3");
        mVals.add("10.4");
        mVals.add("10.5");
        mVals.add("10.6");
        mVals.add("10.7");
        mVals.add("10.8");
        mVals.add("10.9");
        mVals.add("11.0");
        mVals.add("11.1");
        mVals.add("11.2");
        mVals.add("11.3");
        mVals.add("11.4");
        mVals.add("11.5");
        mVals.add("11.6");
        mVals.add("11.7");
        mVals.add("11.8");
        mVals.add("11.9");
        mVals.add("12.0");
        mVals.add("12.1");
        mVals.add("12.2");
        mVals.add("12.3");
        mVals.add("12.4");
        mVals.add("12.5");
        mVals.add("12.6");
        mVals.add("12.7");
        mVals.add("12.8");
        mVals.add("12.9");
        mVals.add("13.0");
        mVals.add("13.1");
        mVals.add("13.2");
        mVals.add("13.3");
        mVals.add("13.4");
        mVals.add("13.5");
        mVals.add("13.6");
        mVals.add("13.7");
        mVals.add("13.8");
        mVals.add("13.9");
        mVals.add("14.0");
        mVals.add("14.1");
        mVals.add("14.2");
        mVals.add("14.3");
        mVals.add("14.4");
        mVals.add("14.5");
        mVals.add("14.6");
        mVals.add("14.7");
        mVals.add("14.8");
        mVals.add("14.9");
        return mVals;
    }

    /**
     * Builds a new list on each call holding 41 fixed one-decimal strings, from 3.0 to 7.0
     * inclusive in steps of 0.1.
     */
    public List<String> getLowList() {
        List<String> mVals = new ArrayList<>();
        mVals.add("3.0");
        mVals.add("3.1");
        mVals.add("3.2");
        mVals.add("3.3");
        mVals.add("3.4");
        mVals.add("3.5");
        mVals.add("3.6");
        mVals.add("3.7");
        mVals.add("3.8");
        mVals.add("3.9");
        mVals.add("4.0");
        mVals.add("4.1");
        mVals.add("4.2");
        mVals.add("4.3");
        mVals.add("4.4");
        mVals.add("4.5");
        mVals.add("4.6");
        mVals.add("4.7");
        mVals.add("4.8");
        mVals.add("4.9");
        mVals.add("5.0");
        mVals.add("5.1");
        mVals.add("5.2");
        mVals.add("5.3");
        mVals.add("5.4");
        mVals.add("5.5");
        mVals.add("5.6");
        mVals.add("5.7");
        mVals.add("5.8");
        mVals.add("5.9");
        mVals.add("6.0");
        mVals.add("6.1");
        mVals.add("6.2");
        mVals.add("6.3");
        mVals.add("6.4");
        mVals.add("6.5");
        mVals.add("6.6");
        mVals.add("6.7");
        mVals.add("6.8");
        mVals.add("6.9");
        mVals.add("7.0");
        return mVals;
    }

    /**
     * Returns 61 whole-minute strings from "0" to "60" inclusive. A delay of 0 is a valid choice,
     * and every entry parses back to an int in the delay callbacks.
     */
    private List<String> getMinsList() {
        List<String> mVals = new ArrayList<>();
        for (int i = 0; i <= 60; i++) {
            mVals.add(i + "");
        }
        return mVals;
    }

}
