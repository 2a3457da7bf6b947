/*
 * Carbohydrate entry screen that only sets its title, shows the title bar with the shared
 * add-record background, and returns activity_addwater as its layout; initData loads nothing.
 */
package xin.yue.ailslet.activity.addrecord;

import android.view.View;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;

public class AddCarbonWaterActivity extends BaseActivity {
    @Override
    protected void initView() {
        setTitleStr("添加碳水信息");
        setTitleVisible(View.VISIBLE);
        setBaseBgRes(R.mipmap.img_addbg);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_addwater;
    }

    @Override
    protected void initData() {

    }
}
