package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The number field of the dial pad. The dial pad keys write into it; it takes no keyboard input of
 * its own (the dialog sets TYPE_NULL).
 */
public class AddressText extends EditText {

	public AddressText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
