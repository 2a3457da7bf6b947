/*
 * Shows the intro banner and lets the user leave it through a skip or a next button; either one
 * marks the guide as seen in MMKUtils, opens LoginActivity and finishes this screen.
 */
package xin.yue.ailslet.activity;

import android.view.View;
import android.widget.TextView;

import xin.yue.ailslet.R;
import xin.yue.ailslet.util.MMKUtils;
import xin.yue.ailslet.widget.GuideBanner;

public class GuideActivity  extends BaseActivity {

    private GuideBanner banner;
    private TextView nextTxt,skipTxt;
    /**
     * Holds the last position reported by the banner's scroll-end callback.
     */
    private int mPosition=0;
    @Override
    protected void initView() {
        skipTxt=findViewById(R.id.skipTxt);
        skipTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMKUtils.putBoolean(MMKUtils.ISGUIDE,true);
                StartActivity(LoginActivity.class);
                finish();
            }
        });
        nextTxt=findViewById(R.id.nextTxt);
        banner=findViewById(R.id.banner);
        // Each time scrolling settles, position 4 swaps the skip button for next, and any other
        // position brings skip back.
        banner.setSrollEnd(position->{
            mPosition=position;
            if(position==4){
                skipTxt.setVisibility(View.GONE);
                nextTxt.setVisibility(View.VISIBLE);
            }else{
                skipTxt.setVisibility(View.VISIBLE);
                nextTxt.setVisibility(View.GONE);

            }
        });
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as skip: the ISGUIDE flag is set before leaving.
                MMKUtils.putBoolean(MMKUtils.ISGUIDE,true);
                StartActivity(LoginActivity.class);
                finish();
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initData() {

    }
}
