/*
 * Callback handing over a score, boxed as an Integer.
 */
package com.galvivik.scratch.animal.quiz.interfaces;

public interface GameScoreListener {
    void onGameScoreGot(Integer score);
}
