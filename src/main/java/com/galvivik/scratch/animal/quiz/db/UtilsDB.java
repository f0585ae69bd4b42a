/*
 * Writes game entities to GameDB. Each write opens its own helper and closes it in a finally
 * block. The add methods store new rows and copy the row id back into the entity. The update
 * methods rewrite selected columns of the row with the entity's id. resetLevel zeroes the selected
 * level in Game's in-memory tree, saves it, then tells the listener.
 */
package com.galvivik.scratch.animal.quiz.db;

import android.content.ContentValues;
import android.content.Context;

import com.galvivik.scratch.animal.quiz.interfaces.GameEntityListener;
import com.galvivik.scratch.animal.quiz.interfaces.ResetLevelListener;
import com.galvivik.scratch.animal.quiz.model.GameEntity;
import com.galvivik.scratch.animal.quiz.model.LevelEntity;
import com.galvivik.scratch.animal.quiz.model.SubLevelEntity;
import com.galvivik.scratch.animal.quiz.model.WorldEntity;
import com.galvivik.scratch.animal.quiz.utils.Game;

/**
 * Stores the game's entities. Each add sets the entity's id to its new row's.
 */
public class UtilsDB {

    /**
     * A world must be added before its levels, whose worldId must already hold the id set here.
     */
    public static void addWorld(Context context, WorldEntity worldEntity) {
        ContentValues values = new ContentValues();
        values.put("name", worldEntity.name);
        values.put("is_block", worldEntity.isBlock);
        values.put("ord", worldEntity.order);
        worldEntity.id = insert(context, GameDB.TABLE_WORLDS, values);
    }

    public static void addLevel(Context context, LevelEntity levelEntity) {
        // levelValues supplies the block state and counters. Name, parent and order are added only
        // here, so updateLevel never changes them.
        ContentValues values = levelValues(levelEntity);
        values.put("name", levelEntity.name);
        values.put("world_id", levelEntity.worldId);
        values.put("ord", levelEntity.order);
        levelEntity.id = insert(context, GameDB.TABLE_LEVELS, values);
    }

    public static void addSubLevel(Context context, SubLevelEntity subLevelEntity) {
        ContentValues values = new ContentValues();
        values.put("name", subLevelEntity.name);
        // levelId must already hold the stored level's id.
        values.put("level_id", subLevelEntity.levelId);
        values.put("state", subLevelEntity.state);
        values.put("logo", subLevelEntity.logo);
        values.put("ord", subLevelEntity.order);
        subLevelEntity.id = insert(context, GameDB.TABLE_SUBLEVELS, values);
    }

    /** Saves the level's block state and counters. */
    public static void updateLevel(Context context, LevelEntity levelEntity) {
        // Matches the row by id. An entity that was never stored keeps the default id 0, which
        // AUTOINCREMENT does not assign, so no row changes.
        update(context, GameDB.TABLE_LEVELS, levelValues(levelEntity), levelEntity.id);
    }

    /** Saves the world's block state. */
    public static void updateWorld(Context context, WorldEntity worldEntity) {
        ContentValues values = new ContentValues();
        values.put("is_block", worldEntity.isBlock);
        // Only is_block is written; the name and order stay as they were.
        update(context, GameDB.TABLE_WORLDS, values, worldEntity.id);
    }

    /**
     * Sets the stars, score and counts of the selected level to 0, in the tree Game holds and in
     * the database.
     */
    public static void resetLevel(final Context context, final ResetLevelListener resetLevelListener) {
        Game.getInstance().getGameEntity(context, new GameEntityListener() {
            @Override
            public void onGameEntityGot(GameEntity gameEntity) {
                // Changing the shared tree object means the zeroed values are seen without reading
                // the database again.
                LevelEntity levelEntity = gameEntity.worldEntityList[Game.WORLD_SELECTED].levelEntityList[Game.LEVEL_SELECTED];
                levelEntity.stars = 0;
                levelEntity.score = 0;
                levelEntity.logosCompleted = 0;
                levelEntity.logosFailed = 0;
                // The level is saved before the listener runs, so the listener sees stored zeros.
                updateLevel(context, levelEntity);
                resetLevelListener.onGameReset();
            }
        });
    }

    private static ContentValues levelValues(LevelEntity levelEntity) {
        ContentValues values = new ContentValues();
        values.put("is_block", levelEntity.isBlock);
        values.put("stars", levelEntity.stars);
        values.put("score", levelEntity.score);
        values.put("logos_completed", levelEntity.logosCompleted);
        values.put("logos_failed", levelEntity.logosFailed);
        return values;
    }

    private static int insert(Context context, String table, ContentValues values) {
        GameDB gameDB = new GameDB(context);
        try {
            // SQLiteDatabase.insert returns -1 on failure, and that value becomes the entity's id.
            return (int) gameDB.getWritableDatabase().insert(table, null, values);
        } finally {
            // The helper is closed even if the insert throws.
            gameDB.close();
        }
    }

    private static void update(Context context, String table, ContentValues values, int id) {
        GameDB gameDB = new GameDB(context);
        try {
            gameDB.getWritableDatabase().update(table, values, "id = ?", new String[]{Integer.toString(id)});
        } finally {
            gameDB.close();
        }
    }
}
