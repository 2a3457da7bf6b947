/*
 * Edits the lifestyle part of the user's health info: smoking, drinking, taste, staple food, meal
 * place, meals per day, physical activity and digestion. initView loads the stored user data and
 * parses its health info JSON into healthInfoBean, or starts an empty bean. It also wires a picker
 * dialog to each of the eight text fields and adds a save action to the title bar. initData copies
 * any non-empty stored values into those fields, so it relies on initView having set
 * healthInfoBean first. Until save, the text in each field is the only record of the choice. Save
 * checks all eight fields, writes them into the bean, asks for confirmation and sends the JSON to
 * the server; on success it updates the cached user data and closes.
 */
package xin.yue.ailslet.activity;

import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.HealthInfoBean;
import xin.yue.ailslet.bean.UserDataBean;
import xin.yue.ailslet.dialog.DialogUtils;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.GsonUtil;
import xin.yue.ailslet.util.MMKUtils;

public class LifeHabitActivity extends BaseActivity {
    /**
     * Cached copy of the user data. Save writes the new health info JSON back into this same
     * object before storing it.
     */
    private UserDataBean userDataBean = null;
    private TextView smokingTxt, drinkwineTxt, kouweiTxt, zhushiTxt, changsuoTxt, cishuTxt, tiliTxt, xiaohuaTxt;
    /**
     * Set in initView before any use: either parsed from stored JSON or a new bean whose fields
     * start empty.
     */
    private HealthInfoBean healthInfoBean = null;

    @Override
    protected void initView() {
        userDataBean = MMKUtils.getUserdata();
        // If the health info string is empty, parsing is skipped and a new bean is used, so
        // initData changes none of the fields.
        if (!CommonUtils.isEmpty(userDataBean.getHealthinfo())) {
            healthInfoBean = GsonUtil.getModel(userDataBean.getHealthinfo(), HealthInfoBean.class);
        } else {
            healthInfoBean = new HealthInfoBean();
        }
        setTitleStr("生活习惯");
        setTitleVisible(View.VISIBLE);
        setRightTitleListener("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read straight from the TextViews, which the pickers below fill in.
                // Nothing else holds the selection.
                String smoking = smokingTxt.getText().toString();
                String drink = drinkwineTxt.getText().toString();
                String flavour = kouweiTxt.getText().toString();
                String staple = zhushiTxt.getText().toString();
                String place = changsuoTxt.getText().toString();
                String eatNum = cishuTxt.getText().toString();
                String physical = tiliTxt.getText().toString();
                String digestion = xiaohuaTxt.getText().toString();

                // The checks run in field order and stop at the first field whose text equals the
                // "请选择" prompt. Only one toast is shown, for that field.
                if (smoking.equals("请选择")) {
                    ToastUtils.s(mContext, "请选择是否吸烟");
                    return;
                }

                if (drink.equals("请选择")) {
                    ToastUtils.s(mContext, "请选择是否饮酒");
                    return;
                }

                if (flavour.equals("请选择")) {
                    ToastUtils.s(mContext, "请选择口味偏好");
                    return;
                }

                if (staple.equals("请选择")) {
                    ToastUtils.s(mContext, "请选择主食偏好");
                    return;
                }
                if (place.equals("请选择")) {
                    ToastUtils.s(mContext, "请选择用餐场所");
                    return;
                }

                if (eatNum.equals("请选择")) {
                    ToastUtils.s(mContext, "请选择每日餐次");
                    return;
                }

                if (physical.equals("请选择")) {
                    ToastUtils.s(mContext, "请选择体力活动水平");
                    return;
                }

                if (digestion.equals("请选择")) {
                    ToastUtils.s(mContext, "请选择消化水平");
                    return;
                }

                // The bean is updated before the confirmation dialog. If the confirm callback
                // never runs, the new values stay in memory but are never sent or stored.
                healthInfoBean.setSmoke(smoking);
                healthInfoBean.setDrink(drink);
                healthInfoBean.setFlavour(flavour);
                healthInfoBean.setStaplefood(staple);
                healthInfoBean.setPlace(place);
                healthInfoBean.setEatnum(eatNum);
                healthInfoBean.setPhysical(physical);
                healthInfoBean.setDigestion(digestion);

                DialogUtils.showDialogTips(LifeHabitActivity.this, "确定保存生活习惯？", "", "", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Serialized when the user confirms. The same JSON string is kept locally
                        // on success, so the local copy matches what was sent.
                        String healthJson = GsonUtil.getJson(healthInfoBean);
                        new InterfaceMode(mContext).saveHealthinfo(healthJson, new StringCallback() {
                            @Override
                            protected void onSuccess(String result) {
                                // The local cache is updated and the screen closed only in
                                // onSuccess. Without a success, the stored health info stays as it
                                // was and the screen stays open.
                                userDataBean.setHealthinfo(healthJson);
                                MMKUtils.setUserData(userDataBean);
                                finish();
                            }
                        });
                    }
                });
            }
        });

        // These lookups come after setRightTitleListener. That works because the save handler
        // reads the fields only when it is clicked, after initView has finished.
        smokingTxt = findViewById(R.id.smokingTxt);
        drinkwineTxt = findViewById(R.id.drinkwineTxt);
        kouweiTxt = findViewById(R.id.kouweiTxt);
        zhushiTxt = findViewById(R.id.zhushiTxt);
        changsuoTxt = findViewById(R.id.changsuoTxt);
        cishuTxt = findViewById(R.id.cishuTxt);
        tiliTxt = findViewById(R.id.tiliTxt);
        xiaohuaTxt = findViewById(R.id.xiaohuaTxt);

        smokingTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker builds its option list on click and writes the chosen string
                // straight into its field. The saved value is that display text, so rewording an
                // option changes what gets stored.
                List<String> smokingList = new ArrayList<>();
                smokingList.add("频繁");
                smokingList.add("偶尔");
                smokingList.add("不吸烟");
                DialogUtils.showDialogPicker1(LifeHabitActivity.this, 0, "是否吸烟", smokingList, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        smokingTxt.setText(content);
                    }
                });
            }
        });

        drinkwineTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the smoking picker. The last option differs from the smoking
                // list, so the two fields save different texts for "none".
                List<String> drinkwineList = new ArrayList<>();
                drinkwineList.add("频繁");
                drinkwineList.add("偶尔");
                drinkwineList.add("不饮酒");
                DialogUtils.showDialogPicker1(LifeHabitActivity.this, 0, "是否饮酒", drinkwineList, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        drinkwineTxt.setText(content);
                    }
                });
            }
        });

        kouweiTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Five taste options. Whatever is picked replaces the field text, so only one
                // taste can be saved.
                List<String> kouweiList = new ArrayList<>();
                kouweiList.add("偏酸");
                kouweiList.add("偏甜");
                kouweiList.add("香辣/麻辣");
                kouweiList.add("咸香");
                kouweiList.add("清淡");
                DialogUtils.showDialogPicker1(LifeHabitActivity.this, 0, "口味偏好", kouweiList, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        kouweiTxt.setText(content);
                    }
                });
            }
        });

        zhushiTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected label is saved as staplefood exactly as it is displayed.
                List<String> zhushiList = new ArrayList<>();
                zhushiList.add("水果代替");
                zhushiList.add("不吃主食");
                zhushiList.add("有粗粮");
                zhushiList.add("精米白面");
                DialogUtils.showDialogPicker1(LifeHabitActivity.this, 0, "主食偏好", zhushiList, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        zhushiTxt.setText(content);
                    }
                });
            }
        });

        changsuoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected label is saved as place, again as display text.
                List<String> changsuoList = new ArrayList<>();
                changsuoList.add("餐厅");
                changsuoList.add("食堂");
                changsuoList.add("外面");
                changsuoList.add("在家");
                DialogUtils.showDialogPicker1(LifeHabitActivity.this, 0, "用餐场所", changsuoList, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        changsuoTxt.setText(content);
                    }
                });
            }
        });

        cishuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> cishuList = new ArrayList<>();
                // Meals per day are offered as text labels, not numbers, so eatnum holds one of
                // these strings rather than a count.
                cishuList.add("无规律");
                cishuList.add("三-五餐");
                cishuList.add("三餐");
                cishuList.add("两餐");
                DialogUtils.showDialogPicker1(LifeHabitActivity.this, 0, "每日餐次", cishuList, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        cishuTxt.setText(content);
                    }
                });
            }
        });

        tiliTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity levels are listed from lightest to heaviest. The order matters only for
                // display, because only the chosen text is stored.
                List<String> tiliList = new ArrayList<>();
                tiliList.add("卧床休息");
                tiliList.add("轻体力运动");
                tiliList.add("中等体力运动");
                tiliList.add("重体力劳动");
                DialogUtils.showDialogPicker1(LifeHabitActivity.this, 0, "体力活动水平", tiliList, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        tiliTxt.setText(content);
                    }
                });
            }
        });

        xiaohuaTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only two digestion options are offered. Any other value already stored still
                // shows through initData until the user picks again.
                List<String> xiaohuaList = new ArrayList<>();
                xiaohuaList.add("正常");
                xiaohuaList.add("胃轻瘫");
                DialogUtils.showDialogPicker1(LifeHabitActivity.this, 0, "消化水平", xiaohuaList, new DialogUtils.OnEditClickListener() {
                    @Override
                    public void onClick(String content) {
                        xiaohuaTxt.setText(content);
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        // A field is overwritten only when its stored value is non-empty. Unset fields keep their
        // current text and fail the save check while it equals the prompt.
        if (!CommonUtils.isEmpty(healthInfoBean.getSmoke())) {
            smokingTxt.setText(healthInfoBean.getSmoke());
        }

        if (!CommonUtils.isEmpty(healthInfoBean.getDrink())) {
            drinkwineTxt.setText(healthInfoBean.getDrink());
        }

        if (!CommonUtils.isEmpty(healthInfoBean.getFlavour())) {
            kouweiTxt.setText(healthInfoBean.getFlavour());
        }

        if (!CommonUtils.isEmpty(healthInfoBean.getStaplefood())) {
            zhushiTxt.setText(healthInfoBean.getStaplefood());
        }

        if (!CommonUtils.isEmpty(healthInfoBean.getPlace())) {
            changsuoTxt.setText(healthInfoBean.getPlace());
        }
        // Like the fields above, eatnum, physical and digestion are restored only when their
        // stored value is non-empty.
        if (!CommonUtils.isEmpty(healthInfoBean.getEatnum())) {
            cishuTxt.setText(healthInfoBean.getEatnum());
        }
        if (!CommonUtils.isEmpty(healthInfoBean.getPhysical())) {
            tiliTxt.setText(healthInfoBean.getPhysical());
        }
        if (!CommonUtils.isEmpty(healthInfoBean.getDigestion())) {
            xiaohuaTxt.setText(healthInfoBean.getDigestion());
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_lifehabit;
    }
}
