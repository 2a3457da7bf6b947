/*
 * Shows the sugar-control target screen with a visible title bar and a right-hand save action
 * whose click only raises a toast. No data is loaded in initData.
 */
package xin.yue.ailslet.activity;

import android.view.View;

import com.luck.picture.lib.tools.ToastUtils;

import xin.yue.ailslet.R;

public class SugarControlActivity extends BaseActivity {


    @Override
    protected void initView() {
        setTitleStr("控糖目标");
        setTitleVisible(View.VISIBLE);
        setRightTitleListener("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.s(mContext,"保存");
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_sugarcontrol;
    }

}
