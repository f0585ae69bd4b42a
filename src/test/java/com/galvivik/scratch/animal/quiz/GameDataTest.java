/*
 * Checks the world, level and sublevel tree that the first start creates, that a later process
 * reads the same tree from storage, and the per-level round rules. describe() flattens a tree into
 * text, so two separately loaded trees compare by content rather than identity.
 */
package com.galvivik.scratch.animal.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.galvivik.scratch.animal.quiz.model.GameEntity;
import com.galvivik.scratch.animal.quiz.model.LevelEntity;
import com.galvivik.scratch.animal.quiz.model.SubLevelEntity;
import com.galvivik.scratch.animal.quiz.model.WorldEntity;
import com.galvivik.scratch.animal.quiz.utils.Game;
import com.galvivik.scratch.animal.quiz.utils.Utils;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** The game data made on the first start and read back on later ones, and the round rules. */
public class GameDataTest extends AppTest {

    /** Locks and logos of the whole tree, in order. */
    private static String describe(GameEntity game) {
        // One line per world, e.g. "W- L- 5 17 … L+ 3 …", where + marks a locked world or level
        // and the numbers are sublevel logos in order.
        StringBuilder tree = new StringBuilder();
        for (WorldEntity world : game.worldEntityList) {
            tree.append(world.isBlock() ? "W+" : "W-");
            for (LevelEntity level : world.levelEntityList) {
                tree.append(level.isBlock() ? " L+" : " L-");
                for (SubLevelEntity subLevel : level.subLevelEntityList) tree.append(' ').append(subLevel.logo);
            }
            tree.append('\n');
        }
        return tree.toString();
    }

    @Test
    public void firstStartCreatesThreeWorldsOfFourLevelsOfSixteenDistinctLogos() {
        startApp();
        GameEntity game = game();
        assertEquals(3, game.worldEntityList.length);
        Set<Integer> allLogos = new HashSet<>();
        for (int w = 0; w < 3; w++) {
            WorldEntity world = game.worldEntityList[w];
            // Only the first world and, inside each world, only its first level start open.
            assertEquals(w != 0, world.isBlock());
            assertEquals(4, world.levelEntityList.length);
            for (int l = 0; l < 4; l++) {
                LevelEntity level = world.levelEntityList[l];
                assertEquals(l != 0, level.isBlock());
                Set<Integer> logos = new HashSet<>();
                for (SubLevelEntity subLevel : level.subLevelEntityList) logos.add(subLevel.logo);
                assertEquals(16, logos.size());
                allLogos.addAll(logos);
            }
        }
        // 3 worlds × 4 levels × 16 logos = 192 distinct values in 0..191, so each logo appears
        // exactly once in the whole tree.
        assertEquals(192, allLogos.size());
        assertTrue(allLogos.stream().allMatch(logo -> logo >= 0 && logo < 192));
    }

    @Test
    public void laterStartReadsTheSameTreeBack() throws Exception {
        startApp();
        GameEntity created = game();
        String before = describe(created);
        restartProcess();
        // The stored flag shows the first start's data was saved, so this start reads it back.
        assertTrue(prefs().getBoolean("pref_db_loaded1", false));
        startApp();
        GameEntity read = game();
        // A different object with the same content shows the tree was loaded again and not reused.
        assertNotSame(created, read);
        assertEquals(before, describe(read));
    }

    @Test
    public void roundsGetHarderByWorldAndLevelAndNamesShowInNameCase() {
        // World 1 level 1 allows 40% of the cover and 20 seconds.
        assertEquals(0.4, Game.getInstance().getPercentage(), 1e-9);
        assertEquals(20, Game.getInstance().getSeconds());
        Game.WORLD_SELECTED = 2;
        Game.LEVEL_SELECTED = 3;
        // The last level of the last world, indices 2 and 3, allows 27% and 15 seconds.
        assertEquals(0.27, Game.getInstance().getPercentage(), 1e-9);
        assertEquals(15, Game.getInstance().getSeconds());
        // Each word after a space is capitalized, parts after a hyphen stay lowercase, and a
        // trailing space is appended.
        assertEquals("Guinea Pig ", Utils.nameCase("GUINEA PIG"));
        assertEquals("Tree-kangaroo ", Utils.nameCase("TREE-KANGAROO"));
    }
}
