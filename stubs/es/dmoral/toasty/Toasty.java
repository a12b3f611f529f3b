// Local stand-in for the Toasty library: each kind of toast is a plain android.widget.Toast with the text.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Styled toasts in the library; here success, info, warning and error look alike. Callers show()
 * the returned Toast.
 */
public class Toasty {

    public static Toast success(Context context, CharSequence message) {
        return success(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Unlike Toasty, no icon or tinted background is added, so every kind shows as a plain system
     * toast.
     */
    public static Toast success(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message) {
        return warning(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
