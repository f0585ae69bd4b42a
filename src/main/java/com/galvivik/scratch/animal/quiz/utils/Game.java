/*
 * Keeps the quiz's global game state: the world, level and sub-level the player has selected, and
 * the cached tree of worlds, levels and sub-levels. That tree is built in the background by
 * LoadGameTask. The first time it runs, it generates every world, level and sub-level, stores them
 * through UtilsDB and sets a preference flag. On later runs it reads the tree back through GameDB.
 * Either way the lists are sorted by their order field and kept in gameEntity, and getGameEntity
 * hands that cached tree to callers. The round timer and the scratch percentage are derived from
 * the static selection fields.
 */
package com.galvivik.scratch.animal.quiz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galvivik.scratch.animal.quiz.db.GameDB;
import com.galvivik.scratch.animal.quiz.db.UtilsDB;
import com.galvivik.scratch.animal.quiz.interfaces.GameEntityListener;
import com.galvivik.scratch.animal.quiz.interfaces.LoadGameListener;
import com.galvivik.scratch.animal.quiz.model.GameEntity;
import com.galvivik.scratch.animal.quiz.model.LevelEntity;
import com.galvivik.scratch.animal.quiz.model.SubLevelEntity;
import com.galvivik.scratch.animal.quiz.model.WorldEntity;

import java.util.Comparator;
import java.util.Random;

public class Game {

    /**
     * Milliseconds in one hour (3,600,000). Utils.timeToNextShare uses it to turn elapsed
     * milliseconds into whole hours.
     */
    static final int     MILLIS_AN_HOUR                 = 1000 * 60 * 60;
    public static final  int SCORE_FOR_SECOND           = 5;
    private static final int SECONDS_ROUND              = 20;
    /**
     * Fraction used at world 0, level 0. getPercentage lowers it as the selected world and level
     * rise.
     */
    private static final double INITIAL_SCRATCH_PERCENTAGE = 0.4d;
    /** Stars needed to unlock each world **/
    public static final int[] UNLOCK_WORLD_STARS = {8, 16, 24};
    /**
     * The three SIZE_ constants set the shape of the tree that createSystem generates: 3 worlds ×
     * 4 levels × 16 sub-levels = 192 sub-levels, and one progress callback for each.
     */
    public static final int SIZE_GAME_WORLDS = 3;
    public static final int SIZE_WORLD_LEVELS = 4;
    public static final int SIZE_LEVEL_SUBLEVELS = 16;
    /** Game parameters**/
    public static int WORLD_SELECTED = 0;
    public static int LEVEL_SELECTED = 0;
    public static int SUBLEVEL_SELECTED = 0;
    /**
     * Created lazily by getInstance. gameEntity lives on this one instance, so the loaded tree is
     * shared across the app.
     */
    private static Game instance = null;
    private GameEntity gameEntity;
    /** Comparators **/
    static Comparator<WorldEntity> comparatorWorld = new Comparator<WorldEntity>() {
        @Override
        public int compare(WorldEntity o1, WorldEntity o2) {
            // Ascending by order. Subtraction is used instead of Integer.compare, which is enough
            // for small order values such as the loop indices that createSystem assigns.
            return o1.order - o2.order;
        }
    };
    static Comparator<LevelEntity> comparatorLevel = new Comparator<LevelEntity>() {
        @Override
        public int compare(LevelEntity o1, LevelEntity o2) {
            return o1.order - o2.order;
        }
    };
    static Comparator<SubLevelEntity> comparatorSubLevel = new Comparator<SubLevelEntity>() {
        @Override
        public int compare(SubLevelEntity o1, SubLevelEntity o2) {
            return o1.order - o2.order;
        }
    };

    protected Game() {
    }

    public static Game getInstance() {
        if (instance == null) {
            instance = new Game();
        }
        return instance;
    }

    /**
     * World weighs 10 and level weighs 2, and the sum is divided by 200. For example, world 2,
     * level 3 gives per = 26 and 0.4 − 0.13 = 0.27. World 0, level 0 keeps the full 0.4.
     */
    public double getPercentage() {
        int per = WORLD_SELECTED * 10 + LEVEL_SELECTED*2;
        return INITIAL_SCRATCH_PERCENTAGE - per/200.0;
    }

    /**
     * Integer division floors per/4. For example, world 2, level 3 gives per = 23, 23/4 = 5, so 15
     * seconds. World 0, level 0 gives 20, and world 1, level 0 gives 20 − 2 = 18.
     */
    public int getSeconds() {
        int per = WORLD_SELECTED * 10 + LEVEL_SELECTED;
        return SECONDS_ROUND-per/4;
    }

    /**
     * Starts a new AsyncTask on each call. The listener gets onProgress calls directly from the
     * worker thread, and onGameLoaded on the UI thread.
     */
    public void loadGame(Context context, LoadGameListener loadGameListener) {
        LoadGameTask loadGameTask = new LoadGameTask();
        loadGameTask.execute(context, loadGameListener);
    }

    public void getGameEntity(final Context context, final GameEntityListener gameEntityListener) {
        // A cached tree is returned synchronously. Otherwise the callback fires later, from
        // onGameLoaded, reading whatever gameEntity the task left behind. That can be null if
        // reading the database threw.
        if (gameEntity != null) {
            gameEntityListener.onGameEntityGot(gameEntity);
        } else {
            loadGame(context, new LoadGameListener() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onGameLoaded(Integer size) {
                    gameEntityListener.onGameEntityGot(gameEntity);
                }
            });
        }
    }

    /** Test if an integer number is already in list**/
    public static boolean isAlreadyInList(Boolean[] list, int newNumber){
        // An unset slot holds null, so false is returned for it. Only an explicit true counts as
        // taken.
        if(list[newNumber]==null){
            return false;
        }else if(list[newNumber]){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Inner (non-static) class, so its writes to gameEntity land on the enclosing Game. Parameters
     * come through execute() as (Context, LoadGameListener), in that order.
     */
    public class LoadGameTask extends AsyncTask<Object, Float, Long> {
        private       int                progressValue  = 0;
        LoadGameListener loadGameListener;
        Context          context;
        SharedPreferences preferences;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Long doInBackground(Object... params) {
            context = (Context) params[0];
            loadGameListener = (LoadGameListener) params[1];
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // This flag chooses between reading the stored tree and generating it. It is written
            // only after createSystem returns, so a run that dies midway generates again on the
            // next launch. commit() writes synchronously, which is acceptable here because this
            // runs off the UI thread.
            if (preferences.getBoolean("pref_db_loaded1", false)) {
                loadGame();
            } else {
                createSystem();
                preferences.edit().putBoolean("pref_db_loaded1", true).commit();
            }
            return null;
        }

        public void loadGame() {
            GameDB gameDB=null;
            // Any exception during the read or the sort is swallowed. gameEntity then keeps its
            // previous value, and onPostExecute still reports completion.
            try {
                gameDB = new GameDB(context);
                gameEntity = gameDB.getGameEntity(loadGameListener);
                orderLists(gameEntity);
                debugDB();
            } catch (Exception e) {
            } finally {
                try {
                    gameDB.close();
                } catch (Exception e) {
                }
            }
        }

        private void createSystem() {
            //Generate all subLevels logos
            Random rn = new Random();
            // Each level draws its 16 logo indices from the inclusive range [i1, i2]. logosList
            // marks the indices already used across the whole game. Here sizeList must be at least
            // 192, because the last level's range reaches index 191.
            int i1=0, i2=SIZE_LEVEL_SUBLEVELS-1, subLevelRandomIndex, sizeList = Utils.getArrayNamesLanguage(context).length;
            Boolean[] logosList = new Boolean[sizeList];
            //Create empty Level and insert in db after we insert empty SubLevels
            WorldEntity[] worldEntityArray= new WorldEntity[SIZE_GAME_WORLDS];
            for(int i=0;i<worldEntityArray.length;i++){
                // Worlds start blocked (second argument 1); only world 0 is opened below. Level
                // rows are built after addWorld returns and copy worldEntity.id as their parent.
                WorldEntity worldEntity = new WorldEntity("WORLD_"+i, 1, i, null);
                //Block all worlds levels expect the first one
                if(i==0) {
                    worldEntity.isBlock = 0;
                }
                UtilsDB.addWorld(context,worldEntity);
                LevelEntity[] levelEntityArray = new LevelEntity[SIZE_WORLD_LEVELS];
                for(int j=0; j< levelEntityArray.length;j++){
                    LevelEntity levelEntity = new LevelEntity("LEVEL_" + i +"_"+j,
                            worldEntity.id,
                            1,
                            0,
                            0,
                            0,
                            0,
                            null, j);
                    //Block all world levels expect the first one
                    if(j==0) {
                        levelEntity.isBlock = 0;
                    }
                    UtilsDB.addLevel(context, levelEntity);
                    SubLevelEntity[] subLevelEntityArray = new SubLevelEntity[SIZE_LEVEL_SUBLEVELS];
                    for(int k=0; k<subLevelEntityArray.length; k++){
                        // Re-draws until it hits an index not yet marked true. This ends because
                        // each range always holds exactly 16 free indices for the level's 16
                        // picks.
                        do{
                            subLevelRandomIndex = i1 + rn.nextInt(i2 - i1 + 1);
                        }while (isAlreadyInList(logosList,subLevelRandomIndex));
                        //Add new Logo image name to array in true position value
                        logosList[subLevelRandomIndex]=true;
                        SubLevelEntity subLevelEntity = new SubLevelEntity("SUBLEVEL_" + i + "_" + j + "_" + k,
                                levelEntity.id,
                                2,
                                //Generate randomly 16 different images
                                subLevelRandomIndex, k);
                        UtilsDB.addSubLevel(context, subLevelEntity);
                        // Counts every sub-level inserted, 192 in total, so listeners can scale
                        // progress against that figure.
                        progressValue++;
                        loadGameListener.onProgress(progressValue);
                        subLevelEntityArray[k]=subLevelEntity;
                    }
                    levelEntity.subLevelEntityList = subLevelEntityArray;
                    levelEntityArray[j]=levelEntity;
                    // Next level draws its logos from the following range
                    i1 = i2;
                    i2 += SIZE_LEVEL_SUBLEVELS;
                }
                worldEntityArray[i]=worldEntity;
                worldEntity.levelEntityList=levelEntityArray;
            }
            gameEntity = new GameEntity(worldEntityArray);
            orderLists(gameEntity);
            debugDB();
        }

        private void createSystemOLD() {
            WorldEntity[] worldEntityArray= new WorldEntity[SIZE_GAME_WORLDS];
            for(int i=0;i<worldEntityArray.length;i++){
                WorldEntity worldEntity = new WorldEntity("WORLD_"+i, 1, i, null);
                worldEntityArray[i]=worldEntity;
                //Block all worlds levels expect the first one
                if(i==0) {
                    worldEntity.isBlock = 0;
                }
                UtilsDB.addWorld(context,worldEntity);
                LevelEntity[] levelEntityArray = new LevelEntity[SIZE_WORLD_LEVELS];
                for(int j=0; j< levelEntityArray.length;j++){
                    LevelEntity levelEntity = new LevelEntity("LEVEL_" + i +"_"+j,
                            worldEntity.id,
                            1,
                            0,
                            0,
                            0,
                            0,
                            null, j);
                    levelEntityArray[j]=levelEntity;
                    //Block all world levels expect the first one
                    if(j==0) {
                        levelEntity.isBlock = 0;
                    }
                    UtilsDB.addLevel(context, levelEntity);
                    SubLevelEntity[] subLevelEntityArray = new SubLevelEntity[SIZE_LEVEL_SUBLEVELS];
                    for(SubLevelEntity subLevelEntity : subLevelEntityArray){
                        UtilsDB.addSubLevel(context, subLevelEntity);
                        progressValue++;
                        loadGameListener.onProgress(progressValue);
                    }
                    levelEntity.subLevelEntityList = subLevelEntityArray;
                }
                worldEntity.levelEntityList=levelEntityArray;
            }
            gameEntity = new GameEntity(worldEntityArray);
            orderLists(gameEntity);
            debugDB();
        }

        private void log(String msg) {
            Log.d("LOAD_TASK", msg);
        }

        @Override
        protected void onPostExecute(Long aLong) {
            // Runs on the UI thread after doInBackground. The size argument is always null, so
            // callers must read gameEntity instead.
            loadGameListener.onGameLoaded(null);
        }

        public void debugDB() {
        }
    }

    /** Order all list elements**/
    public void orderLists(GameEntity gameEntity){
        // java.util.Arrays is fully qualified because the package has its own Arrays class holding
        // the logo name tables.
        java.util.Arrays.sort(gameEntity.worldEntityList, comparatorWorld);
        for(WorldEntity worldEntity: gameEntity.worldEntityList){
            java.util.Arrays.sort(worldEntity.levelEntityList, comparatorLevel);
            for(LevelEntity levelEntity: worldEntity.levelEntityList){
                java.util.Arrays.sort(levelEntity.subLevelEntityList, comparatorSubLevel);
            }
        }
    }
}
