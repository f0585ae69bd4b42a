package com.galvivik.scratch.animal.quiz.model;

/**
 * The whole game: its worlds, each with its levels and their sublevels.
 */
public class GameEntity {
    public WorldEntity[] worldEntityList;

    public GameEntity(WorldEntity[] worldEntityList) {
        this.worldEntityList = worldEntityList;
    }
}
