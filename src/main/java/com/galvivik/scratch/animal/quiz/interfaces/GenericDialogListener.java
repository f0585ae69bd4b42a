/*
 * Dialog button callbacks; GameActivity resumes on OK or Cancel, quits on Quit.
 */
package com.galvivik.scratch.animal.quiz.interfaces;

public interface GenericDialogListener {
    void onClickGenDialogBtnCancel();

    void onClickGenDialogBtnOk();

    void onClickGenDialogBtnQuit();
}
