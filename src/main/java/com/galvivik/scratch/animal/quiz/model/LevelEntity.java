/*
 * One level, with its stored counters and its sublevels. The id and sublevel array are set by the
 * database code once the row is inserted or read back. isBlock is stored as an integer and read or
 * written through the boolean accessors.
 */
package com.galvivik.scratch.animal.quiz.model;

public class LevelEntity {
    /** Set when the level is stored. */
    public int id;
    public String name;
    public int worldId;
    /** 1 while the level is locked, 0 once it is open. */
    public int isBlock;
    public int stars;
    public int score;
    public int logosCompleted;
    public int logosFailed;
    public SubLevelEntity[] subLevelEntityList;
    public int order;

    public LevelEntity(String name, int worldId, int isBlock, int stars, int score, int logosCompleted,
                       int logosFailed, SubLevelEntity[] subLevelEntityList, int order) {
        this.name = name;
        this.worldId = worldId;
        this.isBlock = isBlock;
        this.stars = stars;
        this.score = score;
        this.logosCompleted = logosCompleted;
        this.logosFailed = logosFailed;
        this.subLevelEntityList = subLevelEntityList;
        this.order = order;
    }

    /**
     * Only the value 1 counts as locked; any other value reads as open.
     */
    public boolean isBlock() {
        return isBlock == 1;
    }

    public void setBlock(boolean block) {
        isBlock = block ? 1 : 0;
    }
}
