/*
 * Wraps one activity to hide or show its soft keyboard: hiding sets the window's soft input mode
 * to always hidden, while showing asks the input method service to toggle the keyboard with a
 * forced show.
 */
package telvoria.com.app.Util;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtil{
    private AppCompatActivity mAppCompatActivity;

    public KeyBoardUtil(AppCompatActivity p_appCompatActivity){
        mAppCompatActivity = p_appCompatActivity;
    }

    public void quitFocusKeyBoard()
    {
        mAppCompatActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void requestFocusKeyBoard()
    {
        InputMethodManager mgr = (InputMethodManager) mAppCompatActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so calling this while the keyboard is already
        // showing hides it.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
