/*
 * Loading callbacks: GameDB reports each sublevel read as progress.
 */
package com.galvivik.scratch.animal.quiz.interfaces;

public interface LoadGameListener {
    void onGameLoaded(Integer index);

    void onProgress(int progress);
}
