/*
 * Repaints each key of a KeyboardView with nine-patch backgrounds, then draws its label on top.
 * onDraw lets the default drawing run first and paints over it, choosing per key, by its first
 * code, between the active and idle backgrounds; drawKey maps pressed to active, while ordinary
 * keys take the reverse.
 */
package com.lornedor.foundation.uicomponents.view.control.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.lornedor.foundation.R;

import java.util.List;

public class SecurityKeyboardView extends KeyboardView {

    private Paint paint;

    private Context context;

    private void drawKey(Keyboard.Key key, Canvas canvas) {

        if (key.pressed) {
            drawActiveKey(key, canvas);
        }
        else {
            drawIdleKey(key, canvas);
        }
    }

    /**
     * The resource must be a nine-patch, or the cast fails; it is stretched to the key's
     * rectangle.
     */
    private void drawKeyBackground(Keyboard.Key key, Canvas canvas, int resourceId) {
        final NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(getContext(), resourceId);
        drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
        drawable.draw(canvas);
    }

    /**
     * x is the key's horizontal center; the baseline sits two thirds down, e.g. y 100 and height
     * 60 give 140.
     */
    private void drawKeyLabel(Keyboard.Key key, Canvas canvas) {

        // label baseline at two thirds of the key height
        final float y = key.y + key.height * 2.0f / 3.0f;

        canvas.drawText(
                key.label.toString(),
                key.x + (key.width / 2f),
                y,
                paint);
    }

    private void drawActiveKey(Keyboard.Key key, Canvas canvas) {
        drawKeyBackground(key, canvas, R.drawable.key_background_active);
    }

    private void drawIdleKey(Keyboard.Key key, Canvas canvas) {
        drawKeyBackground(key, canvas, R.drawable.key_background_idle);
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        final List<Keyboard.Key> keyList = getKeyboard().getKeys();

        for (Keyboard.Key key : keyList) {

            int resId;

            switch (key.codes[0]) {
                // Draws the state background first, then the delete icon resource stretched over
                // the key.
                case Keyboard.KEYCODE_DELETE:
                    drawKey(key, canvas);
                    resId = R.drawable.key_delete_icon;
                    drawKeyBackground(key, canvas, resId);
                    final NinePatchDrawable drawable =
                            (NinePatchDrawable) ContextCompat.getDrawable(getContext(), resId);
                    drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    drawable.draw(canvas);
                    break;
                // This key always shows the active background, whatever its pressed state.
                case 55003:
                    drawActiveKey(key, canvas);
                    break;
                case 55002:
                    drawKey(key, canvas);
                    break;
                // Pressed ordinary keys get the idle background and unpressed ones the active one.
                default:
                    if (key.pressed)
                        drawIdleKey(key, canvas);
                    else
                        drawActiveKey(key, canvas);
                    break;
            }
            // paint key label
            if (key.label != null) {
                drawKeyLabel(key, canvas);
            }
        }
    }

    public SecurityKeyboardView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }


}
