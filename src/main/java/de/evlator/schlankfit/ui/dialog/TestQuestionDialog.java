/*
 * A themed dialog that shows a message, an optional title and one OK button. Message and title may
 * be set before or after the dialog is created: each setter stores the value and also writes it to
 * its view once onCreate has found that view. Tapping OK calls onYesPressed, which subclasses
 * override, and then closes the dialog. Cancelling by back or by touching outside only closes it,
 * without calling onYesPressed.
 */
package de.evlator.schlankfit.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.evlator.schlankfit.R;

public abstract class TestQuestionDialog extends Dialog implements View.OnClickListener {

	private TextView aTextView;
	private CharSequence aText;
	private TextView aTitleView;
	private CharSequence aTitle;

	public TestQuestionDialog(Context context) {
		this(context, R.style.Theme_Dialog_TestQuestion);
	}

	public TestQuestionDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup_dialog_test_question);
		
		aTextView = (TextView)findViewById(R.id.dialog_text);
		aTextView.setText(aText);
		aTitleView = (TextView)findViewById(R.id.dialog_title);
		// A null or empty title hides the title row; a later setTitle call makes it visible again.
		if ((aTitle == null) || (aTitle.length() == 0)) {
			aTitleView.setVisibility(View.GONE);
		} else {
			aTitleView.setText(aTitle);
		}
		findViewById(R.id.dialog_button_ok).setOnClickListener(this);
		
		// A cancel goes to dismiss alone, so onYesPressed runs only for the OK button.
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				onDismiss();
			}
		});
		setCanceledOnTouchOutside(true);		
	}

	public void setMessage(CharSequence text) {
		aText = text;
		if (aTextView != null) {
			aTextView.setText(text);
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		aTitle = title;
		if (aTitleView != null) {
			aTitleView.setVisibility(View.VISIBLE);
			aTitleView.setText(title);
		}
	}

	@Override
	public final void onClick(View clicked) {
		if (clicked.getId() == R.id.dialog_button_ok) {
			onYesPressed();
			dismiss();
		}
	}

	private void onDismiss() {
		dismiss();
	}

	public void onYesPressed() {
	}
	

}
