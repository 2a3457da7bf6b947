/*
 * Exercises the emotion record screen: the save checks in form order, the listed text of a saved
 * record, and a photo attachment that must reach the server unchanged. Each test signs in with
 * FoodSession.login and fills the form through the Records helpers. It treats the screen finishing
 * as the sign the save went through. The result is then read back, either from the record list of
 * type 7 or from the server's emotion list for today.
 */
package xin.yue.ailslet.activity.addrecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.FoodSession;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.TimeUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddEmotionActivityTest {

    @Test
    public void emotionChecksThenSavedAndListed() {
        Host host = FoodSession.login(null);
        AddEmotionActivity screen = host.launch(AddEmotionActivity.class, new Intent());
        // Saving with nothing filled shows the time check first; each field is filled only after
        // its own toast appears, which pins the order of the checks.
        Records.save(host, screen);
        assertEquals("请选择记录时间", FoodSession.toast());
        Records.pickTime(host, screen);
        Records.save(host, screen);
        assertEquals("请输入情绪状态", FoodSession.toast());
        FoodSession.type(screen, R.id.moodEdit, "焦虑");
        Records.save(host, screen);
        assertEquals("请输入影响时长", FoodSession.toast());
        FoodSession.type(screen, R.id.yxLongEdit, "1");
        Records.save(host, screen);
        // A finishing screen is the only sign here that the save got through.
        FoodSession.await(host, screen::isFinishing);

        RecordListActivity list = Records.list(host, 7);
        // With no note typed, the row still ends with the 备注： label and nothing after it.
        assertEquals("情绪状态：焦虑\t\t\t\t影响时长：1h\n备注：", Records.row(list, 0, R.id.contentTxt));
        host.close();
    }

    @Test
    public void photoIsUploadedAndSavedWithTheRecord() throws Exception {
        Host host = FoodSession.login(null);
        AddEmotionActivity screen = host.launch(AddEmotionActivity.class, new Intent());
        File png = new File(screen.getCacheDir(), "meal.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A tiny solid 8x8 PNG keeps the file small while still giving a real image whose
            // exact bytes are compared later.
            Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xFFE57373); // shows in the screenshot once Glide has loaded it
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.addImg).performClick();
        // Tapping the add image starts a content picker for a result; the test answers it with the
        // PNG's file URI, as if the user had chosen it.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Records.pickTime(host, screen);
        FoodSession.type(screen, R.id.moodEdit, "开心");
        FoodSession.type(screen, R.id.yxLongEdit, "2");
        // Lets the work queued by the picked image run before the screenshot is taken.
        host.run(1000);
        host.screenshot("add_emotion_photo");
        Records.save(host, screen);
        FoodSession.await(host, screen::isFinishing);

        String today = TimeUtils.getNowTimeString("yyyy-MM-dd");
        String body = FoodSession.call(host, cb -> new InterfaceMode(null).getEmotionList(today, today, cb));
        // Cutting the first and last characters strips the array brackets, which relies on today
        // holding exactly this one emotion record.
        String url = new JSONObject(body.substring(1, body.length() - 1)).getString("image");
        assertTrue(url, url.contains("/common/file/get/"));
        try (InputStream in = new URL(url).openStream()) {
            // The file served at the returned URL must equal the PNG written above, byte for byte.
            assertArrayEquals(Files.readAllBytes(png.toPath()), readAll(in));
        }
        host.close();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at end of stream; a blocking read into
        // a non-empty buffer does not return 0, so the loop ends only there.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
