/*
 * Calls uploadImg with no authorization in place and a callback that records its state and data,
 * then checks state 0 and the upload-error text.
 */
package xin.yue.ailslet.mode;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A photo upload asked for before the storage authorization has come in. */
@RunWith(RobolectricTestRunner.class)
public class UpLoadFileAliyunModelTest {

    @Test
    public void uploadWithoutAuthorizationReportsFailure() {
        Object[] got = new Object[2];
        UpLoadFileAliyunModel.uploadImg((state, data) -> {
            got[0] = state;
            got[1] = data;
        }, "food.jpg", new File("food.jpg"));
        // Read straight after the call, so a callback delivered later would leave nulls and fail.
        assertEquals(0, got[0]);
        assertEquals("图片上传错误", got[1]);
    }
}
