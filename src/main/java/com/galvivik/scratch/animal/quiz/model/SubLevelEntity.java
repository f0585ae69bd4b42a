package com.galvivik.scratch.animal.quiz.model;

public class SubLevelEntity {
    /** Set when the sublevel is stored. */
    public int id;
    public String name;
    public int levelId;
    public int state;
    /** Index of the picture (assets/drawable/<logo>.jpg) and of the animal's name in the name lists. */
    public int logo;
    public int order;

    public SubLevelEntity(String name, int levelId, int state, int logo, int order) {
        this.name = name;
        this.levelId = levelId;
        this.state = state;
        this.logo = logo;
        this.order = order;
    }
}
