/*
 * Keeps game progress in SQLite across three tables. Level and sublevel rows point at their parent
 * through world_id and level_id, and every read is sorted by ord. getGameEntity walks worlds, then
 * levels, then sublevels, and rebuilds the nested arrays that the game works on. UtilsDB writes
 * through the same table names.
 */
package com.galvivik.scratch.animal.quiz.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvivik.scratch.animal.quiz.interfaces.LoadGameListener;
import com.galvivik.scratch.animal.quiz.model.GameEntity;
import com.galvivik.scratch.animal.quiz.model.LevelEntity;
import com.galvivik.scratch.animal.quiz.model.SubLevelEntity;
import com.galvivik.scratch.animal.quiz.model.WorldEntity;

/**
 * The game's progress: one table each for worlds, levels and sublevels, children pointing at their
 * parent's id.
 */
public class GameDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "game.db";
    private static final int DB_VERSION = 1;
    /**
     * The table names are visible to the package so that UtilsDB writes to the same tables.
     */
    static final String TABLE_WORLDS = "worlds";
    static final String TABLE_LEVELS = "levels";
    static final String TABLE_SUBLEVELS = "sublevels";

    public GameDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_WORLDS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " is_block INTEGER, ord INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_LEVELS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " world_id INTEGER, is_block INTEGER, stars INTEGER, score INTEGER,"
                + " logos_completed INTEGER, logos_failed INTEGER, ord INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_SUBLEVELS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " level_id INTEGER, state INTEGER, logo INTEGER, ord INTEGER)");
    }

    /**
     * This does nothing, so a higher DB_VERSION would keep the old tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads the whole tree back, reporting each sublevel read as progress.
     */
    public GameEntity getGameEntity(LoadGameListener loadGameListener) {
        SQLiteDatabase db = getReadableDatabase();
        // Counts sublevels across the whole tree. For example, two levels of 16 sublevels report 1
        // through 32.
        int progress = 0;
        Cursor worlds = db.query(TABLE_WORLDS, null, null, null, null, null, "ord");
        // Each array is sized by its row count and filled by cursor position, so an array index is
        // the rank by ord, not the row id.
        WorldEntity[] worldEntityList = new WorldEntity[worlds.getCount()];
        while (worlds.moveToNext()) {
            WorldEntity world = new WorldEntity(getString(worlds, "name"), getInt(worlds, "is_block"),
                    getInt(worlds, "ord"), null);
            world.id = getInt(worlds, "id");
            Cursor levels = query(db, TABLE_LEVELS, "world_id", world.id);
            world.levelEntityList = new LevelEntity[levels.getCount()];
            while (levels.moveToNext()) {
                LevelEntity level = new LevelEntity(getString(levels, "name"), world.id,
                        getInt(levels, "is_block"), getInt(levels, "stars"), getInt(levels, "score"),
                        getInt(levels, "logos_completed"), getInt(levels, "logos_failed"), null,
                        getInt(levels, "ord"));
                level.id = getInt(levels, "id");
                Cursor subLevels = query(db, TABLE_SUBLEVELS, "level_id", level.id);
                level.subLevelEntityList = new SubLevelEntity[subLevels.getCount()];
                while (subLevels.moveToNext()) {
                    SubLevelEntity subLevel = new SubLevelEntity(getString(subLevels, "name"), level.id,
                            getInt(subLevels, "state"), getInt(subLevels, "logo"), getInt(subLevels, "ord"));
                    subLevel.id = getInt(subLevels, "id");
                    // getPosition is zero-based, which matches the array index.
                    level.subLevelEntityList[subLevels.getPosition()] = subLevel;
                    // Called on the thread that runs this method, once per sublevel.
                    loadGameListener.onProgress(++progress);
                }
                // Each cursor is closed as soon as its rows are copied.
                subLevels.close();
                world.levelEntityList[levels.getPosition()] = level;
            }
            levels.close();
            worldEntityList[worlds.getPosition()] = world;
        }
        worlds.close();
        return new GameEntity(worldEntityList);
    }

    /**
     * Selects the rows whose parent column equals the id, passed as a bound string argument and
     * ordered by ord.
     */
    private static Cursor query(SQLiteDatabase db, String table, String parentColumn, int parentId) {
        return db.query(table, null, parentColumn + " = ?", new String[]{Integer.toString(parentId)},
                null, null, "ord");
    }

    private static int getInt(Cursor cursor, String column) {
        // A missing column throws IllegalArgumentException rather than reading index -1.
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
