// REPLACEMENT of Toasty (es.dmoral.toasty), a UI library no registry here serves: a toast whose
// text sits on a solid colour (red error, green success, blue info, orange warning), white text,
// with a small sign in front when withIcon is set. Built with Toast.makeText, so it is a real Toast.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private static final int ERROR = Color.parseColor("#D50000");
    private static final int SUCCESS = Color.parseColor("#388E3C");
    private static final int INFO = Color.parseColor("#1976D2");
    private static final int WARNING = Color.parseColor("#F57C00");

    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return error(context, message, duration, true);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, ERROR, withIcon ? "\u2716 " : null);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return success(context, message, duration, true);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, SUCCESS, withIcon ? "\u2714 " : null);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return info(context, message, duration, true);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, INFO, withIcon ? "\u2139 " : null);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return warning(context, message, duration, true);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, WARNING, withIcon ? "\u26A0 " : null);
    }

    private static Toast custom(Context context, CharSequence message, int duration, int color, String sign) {
        Toast toast = Toast.makeText(context, message, duration);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * density);
        TextView textView = new TextView(context);
        textView.setBackground(background);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(15);
        int h = (int) (16 * density);
        int v = (int) (10 * density);
        textView.setPadding(h, v, h, v);
        // The sign is a text character put in front of the message here, whereas Toasty shows its
        // icon as a separate drawable image beside the text.
        textView.setText(sign == null ? message : sign + message);
        toast.setView(textView);
        return toast;
    }
}
