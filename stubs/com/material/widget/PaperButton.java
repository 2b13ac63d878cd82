// Replacement for the material button library's PaperButton: a plain Button whose a() redraws it.
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PaperButton extends Button {
	public PaperButton(Context context) {
		super(context);
	}

	public PaperButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PaperButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Redraws the button. */
	public void a() {
		invalidate();
	}
}
