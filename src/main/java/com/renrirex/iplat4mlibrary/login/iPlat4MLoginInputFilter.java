/*
 * InputFilter that removes every whitespace character from inserted text.
 */
package com.renrirex.iplat4mlibrary.login;

import android.text.InputFilter;
import android.text.Spanned;

public class iPlat4MLoginInputFilter implements InputFilter {
	@Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        // The returned text replaces the start..end range, so "a b" becomes "ab".
        return source.subSequence(start, end).toString().replaceAll("\\s", "");
	}
}
