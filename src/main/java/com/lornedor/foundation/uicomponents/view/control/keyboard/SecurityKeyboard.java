/*
 * Drives a custom on-screen keyboard view that stands in for the system soft keyboard on edit
 * fields. Attached to edit fields as click, focus and touch listener, it hides the system input
 * method, shows its keyboard view after a short delay, and hides it again on focus loss or a
 * downward swipe. Key codes from the keyboard view reach onKey, which deletes, inserts a
 * character, or forwards an action code to the two editor action listeners, writing into the
 * focused AppCompatEditText or a default field. Every focus change is also passed on to the
 * registered focus listeners.
 */
package com.lornedor.foundation.uicomponents.view.control.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class SecurityKeyboard implements
        KeyboardView.OnKeyboardActionListener,
        View.OnFocusChangeListener,
        View.OnClickListener,
        View.OnTouchListener {

    private KeyboardView keyboardView;
    /**
     * Held weakly so the listener does not keep the activity alive; it supplies the input method
     * service and the window's focused view.
     */
    private WeakReference<FragmentActivity> hostActivityRef;

    /**
     * Fallback target for key codes when the focused view is not an AppCompatEditText.
     */
    private EditText defaultEditText;
    private TextView.OnEditorActionListener imeActionListener;
    private OnSecurityEditorActionListener editorActionListener;

    private List<OnSecurityFocusChangeListener> focusChangeListeners;

    private Animation showAnimation;
    private Animation hideAnimation;

    private void showKeyboard() {

        keyboardView.startAnimation(showAnimation);
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
    }

    /**
     * INVISIBLE rather than GONE keeps the keyboard's layout space.
     */
    public void hideKeyboard() {

        keyboardView.startAnimation(hideAnimation);
        keyboardView.setVisibility(View.INVISIBLE);
        keyboardView.setEnabled(false);
    }

    /**
     * A null view skips hiding the system keyboard and moving the cursor, but still shows the
     * custom keyboard if it is hidden; the cursor goes to the end so new keys append.
     */
    public void prepareForInput(View view) {

        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) hostActivityRef.get().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            if (view instanceof AppCompatEditText) {
                final EditText editText = (EditText) view;
                editText.setSelection(editText.getText().length());
            }
        }

        // Handler() binds to the calling thread's looper, so this must run on a thread that has
        // one.
        if (keyboardView.getVisibility() != View.VISIBLE) {
            // show the security keyboard after a short delay
            new Handler().postDelayed(this::showKeyboard, 50);
        }
    }

    @Override
    public void onClick(View view) {

        prepareForInput(view);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        if (hasFocus) {
            prepareForInput(view);

        }
        else {
            hideKeyboard();
        }
        // Listeners hear gains and losses alike, after the hide or the still pending show.
        for (final OnSecurityFocusChangeListener listener : focusChangeListeners) {
            listener.onFocusChanged(view, hasFocus);
        }
    }

    @Override
    public void onKey(int i, int[] ints) {

        final FragmentActivity activity = hostActivityRef.get();

        final View currentFocus = activity.getWindow().getCurrentFocus();

        final EditText targetEdit;

        // Input goes only to a focused AppCompatEditText, else to defaultEditText; with neither,
        // the key is dropped.
        if ((currentFocus == null) || !(currentFocus instanceof AppCompatEditText)) {
            if (defaultEditText != null) {
                targetEdit = defaultEditText;
            }
            else {
                targetEdit = null;
            }
        }
        else {
            targetEdit = (EditText) currentFocus;
        }

        if (targetEdit == null) {
            return;
        }

        final Editable editable = targetEdit.getText();
        final int start = targetEdit.getSelectionStart();

        // Removes the one character before the selection start, e.g. "123" with the cursor at 3
        // becomes "12"; at position 0 nothing changes. Other codes become one char, so 49 inserts
        // "1".
        if (i == Keyboard.KEYCODE_DELETE) {
            if ((editable != null) && (start > 0)) {
                editable.delete(start - 1, start);
            }
        }
        else if (i == 55002) {

            // Receives the window's focused view, not targetEdit; its return value is ignored.
            if (editorActionListener != null) {
                editorActionListener.onEditorAction(currentFocus, 55002);
            }

            if (imeActionListener != null) {

                // Reported as IME_ACTION_NEXT with a synthetic Enter key-down event.
                imeActionListener.onEditorAction(
                        targetEdit,
                        EditorInfo.IME_ACTION_NEXT,
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            }
        }
        else if (i != 55003) {
            // any other code is inserted as a character; code 55003 is ignored
            editable.insert(start, Character.toString((char) i));
        }
    }

    @Override
    public void onPress(int i) {

    }

    @Override
    public void onRelease(int i) {

    }

    @Override
    public void onText(CharSequence charSequence) {

    }

    @Override
    public void swipeDown() {

        hideKeyboard();
    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeUp() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // The cast assumes this listener is attached only to EditText views.
        final EditText editText = (EditText) view;
        final int inType = editText.getInputType(); // Backup the input type
        editText.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
        editText.onTouchEvent(motionEvent); // Call the view's own handler
        editText.setInputType(inType); // Restore input type

        return true; // Consume touch event
    }

}
