// Stand-in for the number-keyboard library's NumberKeyboardListener: what NumberKeyboard reports.
package com.davidmiguel.numberkeyboard;

public interface NumberKeyboardListener {
    void onNumberClicked(int number);

    void onLeftAuxButtonClicked();

    void onRightAuxButtonClicked();
}
