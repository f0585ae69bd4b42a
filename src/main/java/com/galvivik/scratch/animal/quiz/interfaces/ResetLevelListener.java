/*
 * Called once the selected level has been zeroed and saved.
 */
package com.galvivik.scratch.animal.quiz.interfaces;

public interface ResetLevelListener {
    void onGameReset();
}
