// Stand-in for the SignMonthView of the app's copy of the AigeStudio DatePicker library: only the
// members this app calls.
package cn.aigestudio.datepicker.views;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Month calendar of attendance: each day with a sign record gets a coloured circle, and tapping a
 * day reports its date string to the DatePickerListener.
 * <p>
 * setSignDate takes day → "inType_outType" (e.g. "1_6"). The day key is a date "yyyy-MM-dd"
 * (unpadded "yyyy-M-d" is read too; anything after the day, such as a time, is ignored). Codes:
 * inType 1 normal, 2 late, 4/5 missing sign-in, 7 leave, 10 business trip; outType 1 normal,
 * 3 early, 4/6 missing sign-out, 7 leave, 10 business trip. The circle shows the worst of the two:
 * red missing, orange late/early, blue leave/trip, green normal, grey any other code.
 * <p>
 * A tap reports the key the caller used for that day in setSignDate (so it finds its record with
 * it), or "yyyy-MM-dd" for a day without a record.
 */
public class SignMonthView extends MonthView {

    private static final int COLOR_MISSING = 0xFFF25B5B;
    private static final int COLOR_LATE = 0xFFFFA530;
    private static final int COLOR_LEAVE = 0xFF5B9BF2;
    private static final int COLOR_NORMAL = 0xFF4CC58F;
    private static final int COLOR_OTHER = 0xFFBBBBBB;

    /** "y-m-d" (unpadded) → {caller's key, "inType_outType"}. */
    private final Map<String, String[]> signs = new HashMap<>();
    private DatePickerListener datePickerListener;

    public SignMonthView(Context context) {
        super(context);
    }

    public void setSignDate(HashMap<String, String> signDate) {
        signs.clear();
        if (signDate != null) {
            for (Map.Entry<String, String> entry : signDate.entrySet()) {
                String day = normalizeKey(entry.getKey());
                if (day != null) {
                    signs.put(day, new String[]{entry.getKey(), entry.getValue()});
                }
            }
        }
        invalidate();
    }

    public void setDatePickerListener(DatePickerListener listener) {
        datePickerListener = listener;
    }

    private static String dayKey(int year, int month, int day) {
        return year + "-" + month + "-" + day;
    }

    /** "2019-03-05", "2019-3-5" or "2019-03-05 08:00" → "2019-3-5"; null when not a date. */
    private static String normalizeKey(String key) {
        if (key == null) {
            return null;
        }
        String[] parts = key.trim().split("[-\\s]");
        if (parts.length < 3) {
            return null;
        }
        try {
            return dayKey(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected int dayCircleColor(int year, int month, int day) {
        String[] sign = signs.get(dayKey(year, month, day));
        if (sign == null || sign[1] == null) {
            return 0;
        }
        String[] types = sign[1].split("_", -1);
        String in = types[0];
        String out = types.length > 1 ? types[1] : "";
        if ("4".equals(in) || "5".equals(in) || "4".equals(out) || "6".equals(out)) {
            return COLOR_MISSING;
        }
        if ("2".equals(in) || "3".equals(out)) {
            return COLOR_LATE;
        }
        if ("7".equals(in) || "10".equals(in) || "7".equals(out) || "10".equals(out)) {
            return COLOR_LEAVE;
        }
        if ("1".equals(in) || "1".equals(out)) {
            return COLOR_NORMAL;
        }
        return COLOR_OTHER;
    }

    @Override
    protected void onDayClicked(int year, int month, int day) {
        setSelectedDay(year, month, day);
        if (datePickerListener == null) {
            return;
        }
        String[] sign = signs.get(dayKey(year, month, day));
        String date = sign != null ? sign[0]
                : String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
        datePickerListener.onDatePicker(date);
    }

    public interface DatePickerListener {

        void onDatePicker(String date);
    }
}
