package xin.yue.ailslet.activity.addrecord;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import standin.Host;
import xin.yue.ailslet.R;
import xin.yue.ailslet.activity.FoodSession;

/** Test support for the record screens. */
final class Records {
    /** Opens the time picker of the screen and confirms what it shows (now); returns the text. */
    static String pickTime(Host host, Activity screen) {
        FoodSession.click(host, screen.findViewById(R.id.timeTxt));
        FoodSession.confirm(host, null);
        return FoodSession.text(screen, R.id.timeTxt);
    }

    static void save(Host host, Activity screen) {
        FoodSession.click(host, screen.findViewById(R.id.quedingTxt));
    }

    /** The record list of the type for this month, once the server answered. */
    static RecordListActivity list(Host host, int type) {
        RecordListActivity list = host.launch(RecordListActivity.class, new Intent().putExtra("type", type));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        FoodSession.await(host, () -> rows.getChildCount() > 0);
        return list;
    }

    static String row(Activity list, int i, int id) {
        return FoodSession.text(((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(i), id);
    }

    private Records() {
    }
}
