/*
 * EditText that reads a keyboard type and a random-number flag from its XML attributes at
 * construction and exposes them through getters.
 */
package com.valrivel.lib_keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextWithKeyBoard extends EditText {

    private static final int PRIMARY_KEYBOARD_TYPE = 1;
    private static final int SECONDARY_KEYBOARD_TYPE = 2;
    private static final int DEFAULT_KEYBOARD_TYPE = PRIMARY_KEYBOARD_TYPE;

    /**
     * Stays 0 when the Context-only constructor is used or attrs is null, a value matching neither
     * keyboard constant; with attrs present but the attribute unset it becomes 1.
     */
    private int keyboardType = 0;
    private boolean randomNum = false;

    /**
     * Loads no attributes, so the type stays 0 and randomNum stays false.
     */
    public EditTextWithKeyBoard(Context context){
        super(context);
    }

    public EditTextWithKeyBoard(Context context, AttributeSet attrs){
        super(context,attrs);
        loadAttributes(context,attrs,0);
    }

    public EditTextWithKeyBoard(Context context, AttributeSet attrs,
                                int defStyle){
        super(context,attrs,defStyle);
        loadAttributes(context,attrs,defStyle);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null){
            final TypedArray arr= context.obtainStyledAttributes(attrs,R.styleable.SafeKeyboardType,defStyle,0);
            keyboardType = arr.getInt(R.styleable.SafeKeyboardType_keyboard_type_default, DEFAULT_KEYBOARD_TYPE);
            randomNum = arr.getBoolean(R.styleable.SafeKeyboardType_random_num,false);
            // Both reads must come before recycle, since the array must not be used afterwards.
            arr.recycle();
        }
    }


    public int getKeyboartType() {
        return keyboardType;
    }

    public boolean isRandomNum() {
        return randomNum;
    }
}
