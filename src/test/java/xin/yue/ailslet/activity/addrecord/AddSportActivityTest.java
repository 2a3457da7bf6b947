/*
 * Adds a sport record whose type is the first entry of the type picker, checks the success toast
 * and the month's record list of type 3, and walks the save checks in order. The screen is left
 * open after the last check fails.
 */
package xin.yue.ailslet.activity.addrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.FoodSession;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddSportActivityTest {

    @Test
    public void sportIsListedForTheMonth() {
        Host host = FoodSession.login(null);
        AddSportActivity screen = host.launch(AddSportActivity.class, new Intent());
        // Lets the work queued at launch run before the time picker is opened.
        host.run(500);
        Records.pickTime(host, screen);
        FoodSession.click(host, screen.findViewById(R.id.typeTxt));
        // Confirming with null keeps the picker's first entry, which the next line shows is 散步.
        FoodSession.confirm(host, null);
        assertEquals("散步", FoodSession.text(screen, R.id.typeTxt));
        FoodSession.type(screen, R.id.ydLongEdit, "30");
        FoodSession.type(screen, R.id.yxLongEdit, "2");
        FoodSession.type(screen, R.id.beizhuEdit, "饭后");
        host.screenshot("add_sport");
        Records.save(host, screen);
        FoodSession.await(host, screen::isFinishing);
        assertEquals("添加成功", FoodSession.toast());

        RecordListActivity list = Records.list(host, 3);
        host.screenshot("record_list_sport");
        // The sport duration is listed in minutes and the effect duration in hours, followed by
        // the note.
        assertEquals("运动类型：散步\t\t\t\t影响时长：2h\n运动时长：30分钟\n备注：饭后", Records.row(list, 0, R.id.contentTxt));
        host.close();
    }

    @Test
    public void checks() {
        Host host = FoodSession.login(null);
        AddSportActivity screen = host.launch(AddSportActivity.class, new Intent());
        Records.save(host, screen);
        assertEquals("请选择运动时间", FoodSession.toast());
        Records.pickTime(host, screen);
        Records.save(host, screen);
        assertEquals("请选择运动类型", FoodSession.toast());
        FoodSession.click(host, screen.findViewById(R.id.typeTxt));
        FoodSession.confirm(host, null);
        Records.save(host, screen);
        assertEquals("请输入运动时长", FoodSession.toast());
        FoodSession.type(screen, R.id.ydLongEdit, "30");
        Records.save(host, screen);
        assertEquals("请输入影响时长", FoodSession.toast());
        // Failing the last check leaves the screen open rather than finishing it.
        assertTrue(!screen.isFinishing());
        host.close();
    }
}
