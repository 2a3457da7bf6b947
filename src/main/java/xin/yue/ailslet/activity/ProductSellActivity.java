/*
 * Shows the product recommendation page from activity_sell under a visible title; initData loads
 * nothing.
 */
package xin.yue.ailslet.activity;

import android.view.View;

import xin.yue.ailslet.R;

public class ProductSellActivity extends BaseActivity {
    @Override
    public int getContentView() {
        return R.layout.activity_sell;
    }

    @Override
    protected void initView() {
        setTitleStr("商品推荐");
        setTitleVisible(View.VISIBLE);
    }

    @Override
    protected void initData() {

    }
}
