/*
 * Shows short toasts using the context it was built with, which it holds for its whole life.
 */
package app.download;

import android.content.Context;
import android.widget.Toast;

/** Shows a short toast. */
public class ToastHelper {

    private final Context context;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public void show(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
