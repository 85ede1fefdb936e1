/*
 * Small Android helpers: hiding and showing the soft keyboard, building a progress dialog that
 * cannot be cancelled, and parsing HTML text on both older and newer API levels.
 */
package com.braverex.command.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class Utils {
    /**
     * Does nothing when no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            // The focused view's window token tells the input method which window's keyboard to
            // hide.
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The keyboard shows for the window's input field as soon as it has focus.
     */
    public static void showKeyBoard(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Not shown yet: the caller calls show().
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // The back key and touches outside do not dismiss it, so the caller must dismiss it.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public static Spanned fromHtml(String html) {
        // From API 24 on, the form with a flags argument is used; the one-argument form is left
        // for older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
