/*
 * Host stand-in: on a phone, an app that targets API 28 gets text toasts that carry their view, a
 * TextView with the id android.R.id.message that the app may restyle (Utils.yellowToast does).
 * Robolectric's ShadowToast gives them none; this shadow adds it. Not part of the app.
 */
package stubs;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class TextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setId(android.R.id.message);
        view.setText(text);
        toast.setView(view);
        return toast;
    }
}
