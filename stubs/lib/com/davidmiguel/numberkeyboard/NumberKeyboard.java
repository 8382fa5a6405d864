// Stand-in for the number-keyboard library's NumberKeyboard: a keypad of plain buttons in four rows
// (1 2 3 / 4 5 6 / 7 8 9 / left 0 right) that reports each tap to its listener. The right
// auxiliary key is labelled as a delete key; the left one can be hidden and shown again.
package com.davidmiguel.numberkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class NumberKeyboard extends LinearLayout {

    private final Button leftAuxButton;
    private NumberKeyboardListener listener;

    public NumberKeyboard(Context context) {
        this(context, null);
    }

    /**
     * XML attributes go only to LinearLayout, so the library's own keyboard attributes have no
     * effect here, unlike the library, which reads them.
     */
    public NumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 3; row++) {
            LinearLayout keys = addRow();
            for (int column = 1; column <= 3; column++) {
                addNumberKey(keys, row * 3 + column);
            }
        }
        LinearLayout keys = addRow();
        leftAuxButton = addKey(keys, "BIO", v -> {
            if (listener != null) listener.onLeftAuxButtonClicked();
        });
        addNumberKey(keys, 0);
        addKey(keys, "DEL", v -> {
            if (listener != null) listener.onRightAuxButtonClicked();
        });
    }

    public void setListener(NumberKeyboardListener listener) {
        this.listener = listener;
    }

    public void hideLeftAuxButton() {
        leftAuxButton.setVisibility(INVISIBLE);
    }

    public void showLeftAuxButton() {
        leftAuxButton.setVisibility(VISIBLE);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        return row;
    }

    private void addNumberKey(LinearLayout row, int number) {
        addKey(row, String.valueOf(number), v -> {
            if (listener != null) listener.onNumberClicked(number);
        });
    }

    private Button addKey(LinearLayout row, String label, View.OnClickListener onClick) {
        Button key = new Button(getContext());
        key.setText(label);
        key.setOnClickListener(onClick);
        row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return key;
    }
}
