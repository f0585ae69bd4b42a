package com.galvivik.scratch.animal.quiz.model;

public class WorldEntity {
    /** Set when the world is stored. */
    public int id;
    public String name;
    /** 1 while the world is locked, 0 once it is open. */
    public int isBlock;
    public int order;
    public LevelEntity[] levelEntityList;

    public WorldEntity(String name, int isBlock, int order, LevelEntity[] levelEntityList) {
        this.name = name;
        this.isBlock = isBlock;
        this.order = order;
        this.levelEntityList = levelEntityList;
    }

    public boolean isBlock() {
        return isBlock == 1;
    }

    public void setBlock(boolean block) {
        isBlock = block ? 1 : 0;
    }
}
