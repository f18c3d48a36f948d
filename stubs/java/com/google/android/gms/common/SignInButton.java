// Stand-in for Google Play services' SignInButton (Play services is not on the host): a plain button.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSize(SIZE_STANDARD);
    }

    /** Icon-only shows just "G"; the other sizes show "Sign in". */
    public void setSize(int size) {
        setText(size == SIZE_ICON_ONLY ? "G" : "Sign in");
    }
}
