/*
 * Diet entry screen that sets its title, shows the title bar with the shared add-record
 * background, and returns activity_adddiet as its layout; initData loads nothing.
 */
package xin.yue.ailslet.activity.addrecord;

import android.view.View;

import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.BaseActivity;

/**
 * 添加饮食信息
 */
public class AddDietActivity extends BaseActivity {
    @Override
    protected void initView() {
        setTitleStr("添加饮食信息");
        setTitleVisible(View.VISIBLE);
        setBaseBgRes(R.mipmap.img_addbg);

    }

    @Override
    public int getContentView() {
        return R.layout.activity_adddiet;
    }

    @Override
    protected void initData() {

    }
}
