/*
 * Callback receiving the game tree once Game has it available.
 */
package com.galvivik.scratch.animal.quiz.interfaces;

import com.galvivik.scratch.animal.quiz.model.GameEntity;

public interface GameEntityListener {
    void onGameEntityGot(GameEntity gameEntity);
}
