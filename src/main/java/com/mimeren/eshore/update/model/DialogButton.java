/*
 * An immutable pair of action and label for one update-dialog button, built from the server's
 * buttons array and rebuilt when UpdateInfo is unparcelled.
 */
package com.mimeren.eshore.update.model;

/**
 * A button the update server asks the update dialog to show: its label and what it does
 * ("update" for the one that starts the update).
 */
public class DialogButton {

    private final String mButtonAction;
    private final String mButtonText;

    public DialogButton(String buttonAction, String buttonText) {
        mButtonAction = buttonAction;
        mButtonText = buttonText;
    }

    public String getButtonAction() {
        return mButtonAction;
    }

    public String getButtonText() {
        return mButtonText;
    }
}
