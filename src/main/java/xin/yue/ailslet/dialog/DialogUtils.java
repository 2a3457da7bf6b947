/*
 * Builds and shows the app's dialogs: dose entry with a password, a single-field editor, wheel
 * pickers for lists, ranges, hour and minute and dates, a device status sheet, a temporary cover
 * editor, a confirmation tip and a pump status notice. Each show method inflates its layout into a
 * Dialog styled BottomDialog, sizes the window to the screen width and shows it. It then wires the
 * views so the entered or picked value goes back through one of the nested callback interfaces.
 * Wheel selections live in the static position fields and the date picker builds its result in the
 * static timeDate string, so most show methods clear that shared state with initPosition first. A
 * failed check shows a toast and leaves the dialog open.
 */
package xin.yue.ailslet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import top.defaults.view.DateTimePickerView;

import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.DictBean;
import xin.yue.ailslet.bean.InfusionBean;
import xin.yue.ailslet.bean.InfusionCoverBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.okhttp.callback.StringErrorCallback;
import xin.yue.ailslet.service.MyService;
import xin.yue.ailslet.util.AppUtils;
import xin.yue.ailslet.util.ApsUtil;
import xin.yue.ailslet.util.BubbleUtil;
import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.GsonUtil;
import com.zenlator.library.Logger;
import xin.yue.ailslet.util.NumericalUtil;
import xin.yue.ailslet.util.PumpUtil;
import xin.yue.ailslet.widget.TouchProgressView;

public class DialogUtils {

    /**
     * Indices of the current selection in up to four wheels. The wheels' item-selected listeners
     * write them and the confirm handlers read them. Being static, only one picker's selection
     * exists at a time. initPosition zeroes them when a dialog opens, so a wheel that was never
     * scrolled yields index 0 unless the method seeds it, as the pos parameter does.
     */
    static int position1, position2, position3, position4;

    /**
     * Dose entry sheet with a six-character password and a decimal dose. It can show a recommended
     * dose and, once the network call returns, the last recorded infusion. The listener receives
     * the password, the dose and the dialog itself. This method never dismisses the sheet, so the
     * listener has to close it.
     */
    public static void showDialogBottomInfusion(Activity activity, String recommend, OnEdit2ClickListener listener) {
        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.setContentView(R.layout.dialog_bottom2);

        TextView tuijianTxt = dialog.findViewById(R.id.tuijianTxt);
        TextView lastTxt = dialog.findViewById(R.id.lastTxt);
        TextView confirmTxt = dialog.findViewById(R.id.confirmTxt);
        EditText psdEdit = dialog.findViewById(R.id.psdEdit);
        EditText valueEdit = dialog.findViewById(R.id.valueEdit);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The attributes object is edited in place so the sheet spans the full screen width. The
        // same sizing block recurs in every show method below.
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        dialog.show();
        // Typing is limited to digits and '.', so a value like '1.5' can be entered. The confirm
        // handler only checks that the value is non-empty.
        valueEdit.setKeyListener(DigitsKeyListener.getInstance("1234567890."));

        // 最近一次胰岛素注射时间
        new InterfaceMode(null).infusionlast(new StringErrorCallback() {
            @Override
            protected void onSuccess(String data) {
                if (CommonUtils.isEmpty(data)) return;
                // Only the first record is shown. An empty body or list, or a failed request,
                // leaves lastTxt in its layout state.
                List<InfusionBean> mList = GsonUtil.jsonToArrayList(data, new TypeToken<List<InfusionBean>>() {
                }.getType());
                if (mList.isEmpty()) return;
                InfusionBean bean = mList.get(0);
                lastTxt.setText("上次输注时间:" + bean.getTime() + ", 输注量：" + bean.getValue() + "U");
                lastTxt.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFailed(String message) {
            }
        });

        // An empty recommendation hides the hint line. Otherwise, for example, recommend '2.5'
        // shows '推荐输注量2.5U'.
        if (CommonUtils.isEmpty(recommend)) {
            tuijianTxt.setVisibility(View.GONE);
        } else {
            tuijianTxt.setVisibility(View.VISIBLE);
            tuijianTxt.setText("推荐输注量" + recommend + "U");
        }

        confirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so surrounding spaces don't count toward the
                // six-character password length.
                String password = psdEdit.getText().toString().trim();
                String dose = valueEdit.getText().toString().trim();
                // The password is checked first, then the dose. Only the first failure is
                // reported.
                if (CommonUtils.isEmpty(password) || password.length() != 6) {
                    ToastUtils.s(activity, "请输入6位密码");
                } else {
                    if (CommonUtils.isEmpty(dose)) {
                        ToastUtils.s(activity, "请输入输注剂量值");
                    } else {
                        // The keyboard is hidden after the listener runs, using the clicked view
                        // as the token source.
                        listener.onClick(password, dose, dialog);
                        AppUtils.hideKeyboard(activity, v);
                    }
                }

            }
        });

    }

    /**
     * Works like the dose sheet but adds a duration field and has no recommendation line. The
     * listener receives the password, dose, duration and the still-open dialog, which it must
     * dismiss itself.
     */
    public static void showDialogBottomInfusion2(Activity activity, OnEdit3ClickListener listener) {
        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.setContentView(R.layout.dialog_bottom3);

        TextView confirmTxt = dialog.findViewById(R.id.confirmTxt);
        EditText psdEdit = dialog.findViewById(R.id.psdEdit);
        TextView lastTxt = dialog.findViewById(R.id.lastTxt);
        EditText valueEdit = dialog.findViewById(R.id.valueEdit);
        EditText minEdit = dialog.findViewById(R.id.minEdit);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        dialog.show();
        // Only the dose field is limited to digits and '.'. The duration field takes whatever
        // input type its layout declares.
        valueEdit.setKeyListener(DigitsKeyListener.getInstance("1234567890."));

        // 最近一次胰岛素注射时间
        new InterfaceMode(null).infusionlast(new StringErrorCallback() {
            @Override
            protected void onSuccess(String data) {
                if (CommonUtils.isEmpty(data)) return;
                List<InfusionBean> mList = GsonUtil.jsonToArrayList(data, new TypeToken<List<InfusionBean>>() {
                }.getType());
                // An empty list returns before indexing, so mList.get(0) below cannot go out of
                // range.
                if (mList.isEmpty()) return;
                InfusionBean bean = mList.get(0);
                lastTxt.setText("上次输注时间:" + bean.getTime() + ", 输注量：" + bean.getValue() + "U");
                lastTxt.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFailed(String message) {
            }
        });

        confirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = psdEdit.getText().toString().trim();
                String dose = valueEdit.getText().toString().trim();
                String duration = minEdit.getText().toString().trim();
                // The checks run password length, then dose, then duration. Each missing value
                // gets its own toast and the dialog stays open.
                if (CommonUtils.isEmpty(password) || password.length() != 6) {
                    ToastUtils.s(activity, "请输入6位密码");
                } else {
                    if (CommonUtils.isEmpty(dose)) {
                        ToastUtils.s(activity, "请输入输注剂量值");
                    } else {
                        if (CommonUtils.isEmpty(duration)) {
                            ToastUtils.s(activity, "请输入输注时长");
                        } else {
                            listener.onClick(password, dose, duration, dialog);
                            AppUtils.hideKeyboard(activity, v);
                        }
                    }
                }
            }
        });

    }

    /**
     * Single-field editor with a title, a label and an optional preset value, where inputType
     * chooses the keyboard. A non-empty trimmed value goes to the listener together with the
     * dialog, which is left open for the listener to dismiss.
     */
    public static void showDialogBottom(Activity activity, int inputType, String title, String key, String value, OnEditViewClickListener listener) {
        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.setContentView(R.layout.dialog_bottom);

        TextView confirmTxt = dialog.findViewById(R.id.confirmTxt);
        TextView titleTxt = dialog.findViewById(R.id.titleTxt);
        TextView keyTxt = dialog.findViewById(R.id.keyTxt);
        EditText valueEdit = dialog.findViewById(R.id.valueEdit);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        dialog.show();

        titleTxt.setText(title);
        keyTxt.setText(key);
        // A null or empty preset leaves the layout's own text or hint in place.
        if (value != null && !value.equals("")) {
            valueEdit.setText(value);
        }
        // 1 selects free text and 2 whole numbers. Any other value, 0 for example, limits the keys
        // to digits and '.' for a decimal such as '12.5'.
        if (inputType == 1) {
            valueEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (inputType == 2) {
            valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            valueEdit.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
        }
        confirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the empty check, so a value made only of spaces is
                // rejected with a toast.
                String text = valueEdit.getText().toString().trim();
                if (!text.equals("")) {
                    listener.onClick(text, dialog);
                    AppUtils.hideKeyboard(activity, v);
                } else {
                    ToastUtils.s(activity, "请输入");
                }
            }
        });

    }

    /**
     * Single-wheel picker over DictBean items that shows each bean's getText and returns the whole
     * bean. pos seeds both the wheel and position1, so confirming without scrolling returns
     * items1.get(pos). pos must therefore be a valid index, or get throws.
     */
    public static void showDialogPickerBean(Activity activity, int pos, String title, List<DictBean> items1, OnEditBeanClickListener listener1) {
        // initPosition has to run before position1 is seeded; in the other order the zeroing would
        // wipe out pos.
        initPosition();
        position1 = pos;
        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.setContentView(R.layout.dialog_picker1);

        WheelView wheelview1 = dialog.findViewById(R.id.wheelview1);
        TextView cancelTxt = dialog.findViewById(R.id.cancelTxt);
        TextView confirmTxt = dialog.findViewById(R.id.confirmTxt);
        TextView titleTxt = dialog.findViewById(R.id.titleTxt);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        dialog.show();

        titleTxt.setText(title);

        wheelview1.setCurrentItem(pos);
        wheelview1.setTextSize(23);
        wheelview1.setCyclic(false);
        // The adapter takes plain strings, so the labels are copied into a parallel list. Indices
        // in mItems match items1 one to one, which lets position1 index items1 on confirm.
        List<String> mItems = new ArrayList<String>();
        for (DictBean dict : items1) {
            mItems.add(dict.getText());
        }
        wheelview1.setAdapter(new ArrayWheelAdapter<>(mItems));
        wheelview1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                position1 = index;
            }
        });

        confirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, confirm still closes the dialog.
                if (listener1 != null) {
                    listener1.onClick(items1.get(position1));
                }
                dialog.dismiss();
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * String version of the bean picker. pos seeds the wheel the same way, confirm follows the
     * same rule, and the selected string itself is returned.
     */
    public static void showDialogPicker1(Activity activity, int pos, String title, List<String> items1, OnEditClickListener listener) {
        initPosition();
        position1 = pos;
        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.setContentView(R.layout.dialog_picker1);

        WheelView wheelview1 = dialog.findViewById(R.id.wheelview1);
        TextView cancelTxt = dialog.findViewById(R.id.cancelTxt);
        TextView confirmTxt = dialog.findViewById(R.id.confirmTxt);
        TextView titleTxt = dialog.findViewById(R.id.titleTxt);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        dialog.show();

        titleTxt.setText(title);

        wheelview1.setCurrentItem(pos);
        wheelview1.setTextSize(23);
        wheelview1.setCyclic(false);
        wheelview1.setAdapter(new ArrayWheelAdapter<>(items1));
        wheelview1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                position1 = index;
            }
        });

        confirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(items1.get(position1));
                }
                dialog.dismiss();
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Picker that returns a value from items2, optionally prefixed by a time-period wheel. With
     * isSimple the result is 'period-value'; for example, indices 1 and 3 give items1.get(1) + "-"
     * + items2.get(3). Otherwise only items2.get(position2) is returned.
     */
    public static void showDialogTime_Picker1(Activity activity, boolean isSimple, String title, List<String> items2, OnEditClickListener listener) {
        initPosition();
        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.setContentView(R.layout.dialog_time_picker1);

        WheelView wheelview1 = dialog.findViewById(R.id.wheelview1);
        WheelView wheelview2 = dialog.findViewById(R.id.wheelview2);
        TextView cancelTxt = dialog.findViewById(R.id.cancelTxt);
        TextView confirmTxt = dialog.findViewById(R.id.confirmTxt);
        TextView titleTxt = dialog.findViewById(R.id.titleTxt);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        dialog.show();

        titleTxt.setText(title);
        // When isSimple is false the period wheel is hidden but still filled, and confirm does not
        // read position1.
        if (isSimple) {
            wheelview1.setVisibility(View.VISIBLE);
        } else {
            wheelview1.setVisibility(View.GONE);
        }
        wheelview1.setTextSize(23);
        wheelview2.setTextSize(23);
        wheelview1.setCyclic(false);
        wheelview2.setCyclic(false);

        // 时间段
        List<String> items1 = NumericalUtil.getTime();

        wheelview1.setAdapter(new ArrayWheelAdapter<>(items1));
        wheelview2.setAdapter(new ArrayWheelAdapter<>(items2));

        wheelview1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                position1 = index;
            }
        });
        wheelview2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                position2 = index;
            }
        });
        confirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Both indices start at 0 from initPosition, so an untouched wheel contributes
                    // its first item.
                    if (isSimple) {
                        listener.onClick(items1.get(position1) + "-" + items2.get(position2));
                    } else {
                        listener.onClick(items2.get(position2));
                    }
                }

                dialog.dismiss();
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Range picker: items1 supplies the lower bound on wheelview2 and items2 the upper bound on
     * wheelview3. A time-period wheel, wheelview1, is added when isSimple is true. Confirm rejects
     * a range whose lower value exceeds the upper one and keeps the dialog open.
     */
    public static void showDialogTime_Picker2(Activity activity, boolean isSimple, String title, List<String> items1, List<String> items2, OnEditClickListener listener) {
        initPosition();
        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.setContentView(R.layout.dialog_time_picker2);

        WheelView wheelview1 = dialog.findViewById(R.id.wheelview1);
        WheelView wheelview3 = dialog.findViewById(R.id.wheelview3);
        WheelView wheelview2 = dialog.findViewById(R.id.wheelview2);
        TextView cancelTxt = dialog.findViewById(R.id.cancelTxt);
        TextView confirmTxt = dialog.findViewById(R.id.confirmTxt);
        TextView titleTxt = dialog.findViewById(R.id.titleTxt);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        dialog.show();

        titleTxt.setText(title);
        wheelview1.setTextSize(23);
        wheelview2.setTextSize(23);
        wheelview3.setTextSize(23);
        wheelview1.setCyclic(false);
        wheelview2.setCyclic(false);
        wheelview3.setCyclic(false);

        // 时间段
        List<String> itemtime = NumericalUtil.getTime();
        wheelview1.setAdapter(new ArrayWheelAdapter<>(itemtime));
        wheelview2.setAdapter(new ArrayWheelAdapter<>(items1));
        wheelview3.setAdapter(new ArrayWheelAdapter<>(items2));

        if (isSimple) {
            wheelview1.setVisibility(View.VISIBLE);
        } else {
            wheelview1.setVisibility(View.GONE);
        }

        wheelview1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                position1 = index;
            }
        });
        wheelview2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                position2 = index;
            }
        });
        wheelview3.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                position3 = index;
            }
        });

        confirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists must hold numeric strings, because Float.parseFloat throws
                // NumberFormatException otherwise. For example, lower '6.1' and upper '4.4' give
                // 6.1 > 4.4 and the toast, while equal values pass.
                float min = Float.parseFloat(items1.get(position2));
                float max = Float.parseFloat(items2.get(position3));
                if (min > max) {
                    ToastUtils.s(activity, "请选择正确范围值");
                } else {
                    if (listener != null) {
                        if (isSimple) {
                            // The pieces are joined with '-' in wheel order. Lower '4.4' and upper
                            // '10.0' give '4.4-10.0' without the period, and the period text
                            // followed by '-4.4-10.0' with it.
                            listener.onClick(itemtime.get(position1) + "-" + items1.get(position2) + "-" + items2.get(position3));
                        } else {
                            listener.onClick(items1.get(position2) + "-" + items2.get(position3));
                        }
                    }
                    dialog.dismiss();
                }
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Hour and minute picker that returns 'HH:mm'. Hours run from 00 to 24 inclusive (25 entries)
     * and minutes from 00 to 59, all zero-padded. With nothing scrolled the result is '00:00', and
     * indices 9 and 5 give '09:05'.
     */
    public static void showDialogTime(Activity activity, String title, OnEditClickListener listener) {
        initPosition();
        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.setContentView(R.layout.dialog_picker_time);

        WheelView wheelview1 = dialog.findViewById(R.id.wheelview1);
        WheelView wheelview2 = dialog.findViewById(R.id.wheelview2);
        TextView cancelTxt = dialog.findViewById(R.id.cancelTxt);
        TextView confirmTxt = dialog.findViewById(R.id.confirmTxt);
        TextView titleTxt = dialog.findViewById(R.id.titleTxt);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        dialog.show();

        titleTxt.setText(title);
        wheelview1.setTextSize(23);
        wheelview2.setTextSize(23);
        wheelview1.setCyclic(false);
        wheelview2.setCyclic(false);

        List<String> items1 = new ArrayList<>();
        // The bound is <= 24, so '24' is one of the hour choices.
        for (int i = 0; i <= 24; i++) {
            if (i < 10) {
                items1.add("0" + i);
            } else {
                items1.add("" + i);
            }
        }

        List<String> items2 = new ArrayList<>();
        for (int i = 0; i <= 59; i++) {
            if (i < 10) {
                items2.add("0" + i);
            } else {
                items2.add("" + i);
            }
        }

        wheelview1.setAdapter(new ArrayWheelAdapter<>(items1));
        wheelview2.setAdapter(new ArrayWheelAdapter<>(items2));

        wheelview1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                position1 = index;
            }
        });
        wheelview2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                position2 = index;
            }
        });
        confirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(items1.get(position1) + ":" + items2.get(position2));
                }

                dialog.dismiss();
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Overload with no upper bound, so the initial date string comes from the current time.
     */
    public static void showDialogPickerDate(Activity activity, String title, int type, OnEditClickListener listener) {
        showDialogPickerDate(activity, title, type, null, listener);
    }

    /**
     * Date string under construction for the date picker. setDate rewrites it when the dialog
     * opens and on each date change, and the type 2 confirm appends minutes and seconds. It is
     * public and static, so only one date dialog's value exists at a time, and every open clears
     * it.
     */
    public static String timeDate = "";

    /**
     * Date picker whose result format depends on type: 0 gives 'yyyy-MM', 3 gives 'yyyy-MM-dd',
     * and 2 gives 'yyyy-MM-dd HH:mm:00' with the minutes taken from a separate wheel. For any
     * other type setDate writes nothing, so timeDate stays empty and confirm only shows the scroll
     * hint. When maxCalendar is given, it seeds the initial string and is passed as the picker's
     * end date.
     */
    public static void showDialogPickerDate(Activity activity, String title, int type, Calendar maxCalendar, OnEditClickListener listener) {
        initPosition();
        timeDate = "";
        // The labels carry the '分' suffix for display, for example '07分'. Confirm strips the
        // suffix before appending the minute.
        List<String> minuteList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minuteList.add("0" + i + "分");
            } else {
                minuteList.add("" + i + "分");
            }
        }
        Calendar calendar = Calendar.getInstance();
        if (maxCalendar != null) {
            calendar = maxCalendar;
        }
        // timeDate is seeded before any scrolling. Confirming at once therefore returns the date
        // of calendar (now, or maxCalendar when given), which need not be the date the picker
        // shows.
        setDate(type, calendar, minuteList);

        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.setContentView(R.layout.dialog_picker_date);

        TextView cancelTxt = dialog.findViewById(R.id.cancelTxt);
        TextView confirmTxt = dialog.findViewById(R.id.confirmTxt);
        TextView titleTxt = dialog.findViewById(R.id.titleTxt);
        WheelView wheelview1 = dialog.findViewById(R.id.wheelview1);
        DateTimePickerView datePickerView = dialog.findViewById(R.id.datePickerView);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        dialog.show();

        titleTxt.setText(title);
        // Type 0 reuses picker type 3 with its day column hidden, which matches the year-and-month
        // string setDate builds for 0.
        if (type == 0) {
            datePickerView.setType(3);
            datePickerView.getDayPickerView().setVisibility(View.GONE);
        } else {
            datePickerView.setType(type);
            if (type == 2) {
                // 分钟改用单独的滚轮选择
                datePickerView.getMinutePickerView().setVisibility(View.GONE);
                wheelview1.setVisibility(View.VISIBLE);
            } else {
                // For types other than 2 the minute wheel is hidden, and confirm never reads
                // position1.
                wheelview1.setVisibility(View.GONE);
            }
        }

        // The picker starts at the current date and hour with the minute set to 0. The minutes
        // come from wheelview1 instead.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DATE);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        datePickerView.setSelectedDate(new GregorianCalendar(year, month, day, hour, 0));
        if (maxCalendar != null) {
            datePickerView.setEndDate(maxCalendar);
        }

        wheelview1.setTextSize(17);
        wheelview1.setCyclic(false);
        // The minute wheel starts at the current minute; at 14:37 it selects index 37, '37分'. The
        // index equals the minute because minuteList has one entry per minute, starting at 0.
        position1 = Calendar.getInstance().get(Calendar.MINUTE);
        wheelview1.setCurrentItem(position1);
        wheelview1.setAdapter(new ArrayWheelAdapter<>(minuteList));
        wheelview1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                position1 = index;
            }
        });

        // This listener is registered after setSelectedDate, so the initial selection cannot
        // trigger it. Each later change rebuilds timeDate from the picked calendar.
        datePickerView.setOnSelectedDateChangedListener(new DateTimePickerView.OnSelectedDateChangedListener() {
            @Override
            public void onSelectedDateChanged(Calendar cal) {
                setDate(type, cal, minuteList);
            }
        });

        confirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // When listener is null, confirm does nothing at all, not even dismiss.
                    if (timeDate.equals("")) {
                        ToastUtils.s(activity, "请滑动选择时间");
                    } else {
                        // For type 2, timeDate ends with the hour and ':' from setDate, such as
                        // '... 09:'. Minute index 5 gives '05分', stripped to '05', which produces
                        // '... 09:05:00'. The result is written back into timeDate and the dialog
                        // is dismissed right after.
                        if (type == 2) {
                            String min = minuteList.get(position1).replace("分", "");
                            timeDate = timeDate + min + ":00";
                        }
                        listener.onClick(timeDate);
                        dialog.dismiss();
                    }
                }
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Formats cal into timeDate for the given type, zero-padding the month, day and hour.
     * Calendar.MONTH is zero-based, hence the +1: a March calendar reads 2, becomes 3 and prints
     * '03'. Type 2 stops after 'HH:' because the minute is added from the separate wheel on
     * confirm.
     */
    private static void setDate(int type, Calendar cal, List<String> list) {
        int sYear = cal.get(Calendar.YEAR);
        int sMonth = cal.get(Calendar.MONTH) + 1;
        int sDay = cal.get(Calendar.DAY_OF_MONTH);
        String month;
        String day;
        if (sMonth < 10) {
            month = "0" + sMonth;
        } else {
            month = "" + sMonth;
        }
        if (sDay < 10) {
            day = "0" + sDay;
        } else {
            day = "" + sDay;
        }
        if (type == 0) {
            timeDate = sYear + "-" + month;
        } else if (type == 3) {
            timeDate = sYear + "-" + month + "-" + day;
        } else if (type == 2) {
            int sHour = cal.get(Calendar.HOUR_OF_DAY);
            int sMin = cal.get(Calendar.MINUTE);
            String hour = "";
            if (sHour < 10) {
                hour = "0" + sHour;
            } else {
                hour = "" + sHour;
            }
            // 分钟在确认时追加
            timeDate = sYear + "-" + month + "-" + day + " " + hour + ":";
        }
    }

    /**
     * Read-only status sheet for a sensor (type 1) or a pump (type 2); the labels and the fixed
     * brand and number values depend on type. Status 1 shows connected in one colour and any other
     * status shows disconnected in another. The start date and the two day counts are displayed as
     * passed in, with '天' appended to each count.
     */
    public static void showDialogDeviceConnect(Activity activity, int type, int status, String startDate, String startDay, String endDay) {
        initPosition();
        // initPosition runs before this check, so the shared wheel indices are cleared even when
        // the activity is null.
        if (activity == null) return;

        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.setContentView(R.layout.dialog_device_connect);

        TextView closeTxt = dialog.findViewById(R.id.closeTxt);
        TextView brandTxt = dialog.findViewById(R.id.brandTxt);
        TextView brandValueTxt = dialog.findViewById(R.id.brandValueTxt);
        TextView numberTxt = dialog.findViewById(R.id.numberTxt);
        TextView numberValueTxt = dialog.findViewById(R.id.numberValueTxt);
        TextView dynamicTxt = dialog.findViewById(R.id.dynamicTxt);
        TextView dynamicValueTxt = dialog.findViewById(R.id.dynamicValueTxt);
        TextView startTimeTxt = dialog.findViewById(R.id.startTimeTxt);
        TextView startTimeValueTxt = dialog.findViewById(R.id.startTimeValueTxt);
        TextView continuedTxt = dialog.findViewById(R.id.continuedTxt);
        TextView continuedValueTxt = dialog.findViewById(R.id.continuedValueTxt);
        TextView surplusTxt = dialog.findViewById(R.id.surplusTxt);
        TextView surplusValueTxt = dialog.findViewById(R.id.surplusValueTxt);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        // The dialog is shown only while the activity's window reports itself active. The text
        // fields below are filled either way.
        if (activity.getWindow().isActive()) {
            dialog.show();
        }

        // 动态
        if (type == 1) {
            brandTxt.setText("动态品牌");
            brandValueTxt.setText("旺旺");
            numberTxt.setText("动态编号");
            // The sensor number is read from the static BubbleUtil.Sensor_Sn at the moment the
            // sheet opens.
            numberValueTxt.setText(BubbleUtil.Sensor_Sn);
            dynamicTxt.setText("动态");
            startTimeTxt.setText("启动日期");
            continuedTxt.setText("启动天数");
            surplusTxt.setText("剩余天数");
        } else if (type == 2) {
            brandTxt.setText("泵品牌");
            brandValueTxt.setText("微泰");
            numberTxt.setText("泵编号");
            numberValueTxt.setText("MTM-1");
            dynamicTxt.setText("动态");
            startTimeTxt.setText("连接日期");
            continuedTxt.setText("使用天数");
            surplusTxt.setText("剩余天数");
        }

        if (status == 1) {
            dynamicValueTxt.setText("已连接");
            dynamicValueTxt.setTextColor(activity.getResources().getColor(R.color.text6));
        } else {
            dynamicValueTxt.setText("已断开");
            dynamicValueTxt.setTextColor(activity.getResources().getColor(R.color.col_FB3838));
        }

        startTimeValueTxt.setText(startDate);
        continuedValueTxt.setText(startDay + "天");
        surplusValueTxt.setText(endDay + "天");

        closeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Callback that carries an arbitrary object; the cover editor passes its InfusionCoverBean
     * through it.
     */
    public interface OnClickObjectListener {
        void onClick(Object data);
    }

    /**
     * No-argument callback used by the two buttons of the tip dialog.
     */
    public interface OnClickListener {
        void onClick();
    }

    /**
     * Receives the trimmed password, dose and duration, plus the still-open dialog.
     */
    public interface OnEdit3ClickListener {
        void onClick(String password, String dose, String duration, Dialog dialog);
    }

    /**
     * Receives the trimmed password and dose, plus the still-open dialog.
     */
    public interface OnEdit2ClickListener {
        void onClick(String password, String dose, Dialog dialog);
    }

    /**
     * Receives the trimmed edited value and the dialog, which is left open for the receiver to
     * close.
     */
    public interface OnEditViewClickListener {
        void onClick(String data, Dialog dialog);
    }

    /**
     * Receives a picker's final string, whose format depends on the method that calls it.
     */
    public interface OnEditClickListener {
        void onClick(String data);
    }

    /**
     * Receives the DictBean at the confirmed wheel index.
     */
    public interface OnEditBeanClickListener {
        void onClick(DictBean data);
    }

    /**
     * Zeroes all shared wheel indices. Every show method except the two dose sheets and
     * showDialogBottom calls it first, directly or through an overload. This keeps indices left by
     * an earlier picker out of the next one.
     */
    private static void initPosition() {
        position1 = 0;
        position2 = 0;
        position3 = 0;
        position4 = 0;
    }

    /**
     * Form for adding (types 1) or editing (any other types) a temporary cover. It holds a name
     * and a type, a percentage set by dragging progressView, a glucose target picked from a list,
     * a start time from the date picker and a duration. covers pre-fills the fields, and types 2
     * also copies its id, so covers must be non-null in that case. position is this entry's own
     * index, which the conflict check tolerates.
     */
    public static void showDialogAddCover(Activity activity, int types, int position, InfusionCoverBean covers, OnClickObjectListener listener) {
        initPosition();
        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.setContentView(R.layout.dialog_add_cover);

        TextView titleTxt = dialog.findViewById(R.id.titleTxt);
        TouchProgressView progressView = dialog.findViewById(R.id.progressView);
        EditText nameEdit = dialog.findViewById(R.id.nameEdit); //名称
        EditText typeEdit = dialog.findViewById(R.id.typeEdit); //类型
        TextView percentTxt = dialog.findViewById(R.id.percentTxt); //浓度
        TextView xuetangTxt = dialog.findViewById(R.id.xuetangTxt);
        TextView startTimeTxt = dialog.findViewById(R.id.startTimeTxt);
        EditText loadTimeEdit = dialog.findViewById(R.id.loadTimeEdit); //持续时间
        Switch switchSW = dialog.findViewById(R.id.switchSW); //是否启用
        TextView cancelTxt = dialog.findViewById(R.id.cancelTxt);
        TextView confirmTxt = dialog.findViewById(R.id.confirmTxt);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        dialog.show();

        if (types == 1) {
            titleTxt.setText("添加临时覆盖");
        } else {
            titleTxt.setText("编辑临时覆盖");
        }

        // Pre-filling requires getPercent to be integer text, because Integer.parseInt throws on
        // anything else, such as '50.5'. getConsis must be non-null, and only the exact text
        // 'true' turns the switch on.
        if (covers != null) {
            nameEdit.setText(covers.getName());
            typeEdit.setText(covers.getType());
            progressView.setProgress(Integer.parseInt(covers.getPercent()));
            percentTxt.setText(covers.getPercent() + "%");
            // An empty lower value keeps the layout text, which the confirm check may treat as not
            // yet selected.
            if (!CommonUtils.isEmpty(covers.getLower())) {
                xuetangTxt.setText(covers.getLower());
            }
            startTimeTxt.setText(covers.getStarttime());
            loadTimeEdit.setText(covers.getDuration());
            if (covers.getConsis().equals("true")) {
                switchSW.setChecked(true);
            } else {
                switchSW.setChecked(false);
            }

        }

        // 启动时间
        startTimeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker with type 2, so the field receives 'yyyy-MM-dd HH:mm:00'.
                // That call resets the shared indices, but this form never reads them.
                showDialogPickerDate(activity, "启动时间", 2, new OnEditClickListener() {
                    @Override
                    public void onClick(String data) {
                        startTimeTxt.setText(data);
                    }
                });
            }
        });

        // 血糖
        xuetangTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> xuetangList = NumericalUtil.getXuetang();
                // The picker is opened with isSimple false, so only the chosen glucose value comes
                // back, without a time-period prefix.
                showDialogTime_Picker1(activity, false, "目标值", xuetangList, new OnEditClickListener() {
                    @Override
                    public void onClick(String data) {
                        xuetangTxt.setText(data);
                    }
                });
            }
        });

        // Dragging keeps percentTxt in sync. Confirm reads the percentage back from this label
        // rather than from the view and strips '%', so '80%' becomes '80'.
        progressView.setOnProgressChangedListener(new TouchProgressView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(View seekBar, int progress) {
                percentTxt.setText(progress + "%");
            }
        });

        confirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                String type = typeEdit.getText().toString().trim();
                String percent = percentTxt.getText().toString().replace("%", "");
                // Unlike name and type, the duration is not trimmed, so a value made only of
                // spaces passes the empty check.
                String duration = loadTimeEdit.getText().toString();
                boolean isChecked = switchSW.isChecked(); //是否启用
                String consis = "false";
                if (isChecked) consis = "true";

                String lower = xuetangTxt.getText().toString(); //血糖

                // The checks run type, name, glucose, start time, then duration. The two picker
                // fields count as unset while their label still reads '请选择'. The first failure
                // shows a toast and the form stays open.
                if (type.equals("")) {
                    ToastUtils.s(activity, "请输入活动类型");
                } else if (name.equals("")) {
                    ToastUtils.s(activity, "请输入活动名称");
                } else if (lower.equals("请选择")) {
                    ToastUtils.s(activity, "请选择血糖");
                } else if (startTimeTxt.getText().toString().equals("请选择")) {
                    ToastUtils.s(activity, "请选择启动时间");
                } else if (duration.equals("")) {
                    ToastUtils.s(activity, "请输入持续时间");
                } else {
                    String starttime = startTimeTxt.getText().toString();

                    InfusionCoverBean coverBean = new InfusionCoverBean();
                    if (types == 2) coverBean.setId(covers.getId());
                    coverBean.setType(type);
                    coverBean.setName(name);
                    coverBean.setPercent(percent);
                    coverBean.setDuration(duration);
                    coverBean.setStarttime(starttime);
                    coverBean.setLower(lower);
                    coverBean.setConsis(consis);

                    // A result of -1, or this entry's own position, passes. Any other index
                    // returns early with a toast, which keeps the dialog open and skips the
                    // listener.
                    int pos = ApsUtil.getPosition();
                    if (pos != -1 && pos != position) {
                        ToastUtils.s(activity, "执行时间存在冲突");
                        return;
                    }

                    if (listener != null) {
                        listener.onClick(coverBean);
                    }
                    dialog.dismiss();
                }
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Tip dialog with only a confirm action; the cancel button just dismisses.
     */
    public static void showDialogTips(Activity activity, String title, String btn1, String btn2, OnClickListener confirmListener) {
        showDialogTips2(activity, title, btn1, btn2, null, confirmListener);
    }

    /**
     * Centred confirmation dialog. An empty btn1 or btn2 keeps the layout's button text. Either
     * button runs its listener, if one was given, and then dismisses the dialog.
     */
    public static void showDialogTips2(Activity activity, String title, String btn1, String btn2, OnClickListener cancelListener, OnClickListener confirmListener) {
        initPosition();
        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.setContentView(R.layout.dialog_tips);

        TextView titleTxt = dialog.findViewById(R.id.titleTxt);
        TextView cancelTxt = dialog.findViewById(R.id.cancelTxt);
        TextView confirmTxt = dialog.findViewById(R.id.confirmTxt);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        dialog.show();

        titleTxt.setText(title);
        if (!CommonUtils.isEmpty(btn1)) {
            cancelTxt.setText(btn1);
        }
        if (!CommonUtils.isEmpty(btn2)) {
            confirmTxt.setText(btn2);
        }

        confirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick();
                }
                dialog.dismiss();
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick();
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * Centred pump status notice that cannot be cancelled: back presses and outside touches do
     * nothing, so only the confirm button closes it. It shows the active basal rate, the remaining
     * insulin and the battery level from PumpUtil.
     */
    public static void showDialogBeng(Activity activity) {
        initPosition();
        Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.setContentView(R.layout.dialog_beng);

        TextView titleTxt = dialog.findViewById(R.id.titleTxt);
        TextView confirmTxt = dialog.findViewById(R.id.confirmTxt);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // The static MyService.basetemporary string chooses the wording. '-1' shows the pump's own
        // base rate, and any other value is shown as a temporary rate in U per hour. equals is
        // called on it, so it must be non-null.
        if (MyService.basetemporary.equals("-1")) {
            // 基础率
            String rate = PumpUtil.getInstance(null).getBaseRate();
            Logger.e("首页胰岛素弹出基础率显示：", "泵的基础率：" + rate);
            titleTxt.setText("正在执行基础率：" + rate + "U/小时\n" +
                    "剩余胰岛素量：" + PumpUtil.getInstance(null).getInsulinSurplus() + "U\n" +
                    "胰岛素泵电量：" + PumpUtil.getInstance(null).getPower() + "%");
        } else {
            String base = MyService.basetemporary;
            Logger.e("首页胰岛素弹出基础率显示：", "算法给的临时基础率：" + base);
            titleTxt.setText("正在执行临时基础率：" + base + "U/小时\n" +
                    "剩余胰岛素量：" + PumpUtil.getInstance(null).getInsulinSurplus() + "U\n" +
                    "胰岛素泵电量：" + PumpUtil.getInstance(null).getPower() + "%");
        }


        confirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

}
