package de.evlator.schlankfit.ui.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Utility methods for handling the soft keyboard.
 */
public class SoftInputUtil {
	/**
	 * Recursively hides the soft keyboard for the given views and its
	 * children.
	 * 
	 * @param views
	 *            Views which should be recursively visited for hiding their
	 *            keyboards.
	 */
	public static void hideSoftKeyboardRecursive(final View... views) {
		// A null array is ignored. Null elements fail both instanceof checks and are skipped.
		if (null != views) {
			for (final View view : views) {
				// EditTexts are handled directly. Other groups are walked child by child, so the
				// recursion depth follows the view tree depth.
				if (view instanceof EditText) {
					hideSoftKeyboard(view);
				} else if (view instanceof ViewGroup) {
					for (int i = 0, j = ((ViewGroup) view).getChildCount(); i < j; i++) {
						hideSoftKeyboardRecursive(((ViewGroup) view)
								.getChildAt(i));
					}
				}
			}
		}
	}

	/**
	 * Hides the soft keyboard for the given view.
	 * 
	 * @param view
	 *            View with focus
	 */
	public static void hideSoftKeyboard(final View view) {
		final InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Uses the window token, so any attached view in the window works, not only the focused
		// one.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shows the soft keyboard for the given view.
	 * 
	 * @param view
	 *            View which should gather focus now
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void showSoftKeyboard(final View view) {
		final InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is toggled only if focus actually moved to the view. The toggle shows the
		// keyboard when hidden, and if showing it hides only when the keyboard was shown
		// implicitly.
		if (view.requestFocus()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * Recursively clears the focus of the EditTexts among the given views and
	 * their children.
	 */
	public static void clearFocus(final View... views) {
		// Uses the same traversal as hideSoftKeyboardRecursive, but only EditTexts lose focus.
		if (null != views) {
			for (final View view : views) {
				if (view instanceof EditText) {
					view.clearFocus();
				} else if (view instanceof ViewGroup) {
					for (int i = 0, j = ((ViewGroup) view).getChildCount(); i < j; i++) {
						clearFocus(((ViewGroup) view).getChildAt(i));
					}
				}
			}
		}
	}
}
