/*
 * Shows a contact screen with three bundled QR-code images and a feedback box whose character
 * count is shown out of 200. Tapping submit trims the text and sends it through
 * InterfaceMode.saveContactus unless it is blank. The screen closes only after that call reports
 * success.
 */
package xin.yue.ailslet.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.tools.ToastUtils;

import xin.yue.ailslet.R;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringCallback;
import xin.yue.ailslet.util.ImgLoad;

public class ContactUsActivity extends BaseActivity{

    /**
     * Each image is filled from a bundled mipmap resource in initView and never changes after
     * that.
     */
    private ImageView ewmImg1,ewmImg2,ewmImg3;
    private TextView submitTxt,numTxt;
    private EditText textEdit;

    @Override
    public int getContentView() {
        return R.layout.activity_contactus;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setTitleStr("联系我们");
        setTitleStrColor(R.color.white);
        setBackgroundColor(R.color.white);
        setBackIcon(R.mipmap.back_2);
        setTitleVisible(View.VISIBLE);
        setBaseBgRes(R.mipmap.img_lxwmbg);

        submitTxt = findViewById(R.id.submitTxt);
        ewmImg1 = findViewById(R.id.ewmImg1);
        ewmImg2 = findViewById(R.id.ewmImg2);
        ewmImg3 = findViewById(R.id.ewmImg3);
        textEdit = findViewById(R.id.textEdit);
        numTxt = findViewById(R.id.numTxt);

        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter counts the untrimmed text, so "  hi" shows 4/200. The 200 is only
                // displayed here; nothing in this code stops input beyond it.
                numTxt.setText(textEdit.getText().toString().length()+"/200");
            }
        });

        ImgLoad.LoadImgpic(R.mipmap.ewm_gzh,ewmImg1);
        ImgLoad.LoadImgpic(R.mipmap.ewm_kh1,ewmImg2);
        ImgLoad.LoadImgpic(R.mipmap.ewm_kh2,ewmImg3);

        submitTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only input count as empty, so it gets the toast and no
                // request is sent.
                String text = textEdit.getText().toString().trim();
                if (text.equals("")) {
                    ToastUtils.s(mContext,"请输入内容");
                    return;
                }
                SubmitData(text);
            }
        });
    }

    /**
     * Only onSuccess is overridden here, so finish runs only on success. Otherwise the screen
     * stays open with the typed text kept.
     */
    public void SubmitData(String text) {
        new InterfaceMode(mContext).saveContactus(text, new StringCallback() {
            @Override
            protected void onSuccess(String s) {
                ToastUtils.s(mContext,"提交成功");
                finish();
            }
        });
    }
}
