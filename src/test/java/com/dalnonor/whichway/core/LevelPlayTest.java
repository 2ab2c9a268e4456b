/*
 * Plays levels in the real window with swipes and clicks, checking keys, saved progress, the end
 * panel's buttons, the top corner buttons and the ad counter, and checks without input that every
 * stored solution takes all keys and reaches the goal. One game runs for the whole class, and open
 * jumps straight to a level by setting WhichWay's statics and a new GameScreen on the render
 * thread.
 */
package com.dalnonor.whichway.core;

import static com.dalnonor.whichway.core.GameHarness.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.dalnonor.whichway.core.screens.GameScreen;
import com.dalnonor.whichway.core.screens.MainScreen;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LevelPlayTest {
    // One shortest line of moves a level that takes all three keys
    private static String[] solutions;
    
    @BeforeAll
    static void startGame() throws IOException {
        try (InputStream in = LevelPlayTest.class.getResourceAsStream("/solutions.txt")) {
            // Split on \n, so line i holds level i's moves as the letters U, D, L and R.
            solutions = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
        }
        start();
    }
    
    @AfterAll
    static void quit() throws InterruptedException {
        stop();
    }
    
    private static void open(int level) {
        // All three steps run together on the render thread, between frames.
        run(() -> {
            WhichWay.level = level;
            WhichWay.chapter = level / 12;
            game.setScreen(new GameScreen());
        });
        frames(3);
    }
    
    private static void finish(int level) {
        open(level);
        play(solutions[level]);
        assertTrue(editor().getEndGame());
    }
    
    @Test
    void tutorialEndsWithAllKeysAndNextOpensTheNextLevel() {
        open(0);
        // Right, up, then left takes all three keys and the goal on level 0.
        play("RUL");
        assertEquals(3, editor().getSuccess());
        assertArrayEquals(new boolean[] {true, true, true}, editor().getKeys());
        // Level 1 is saved as soon as level 0 ends, before any button is pressed.
        assertEquals(1, get(() -> Gdx.app.getPreferences("levels").getInteger("level")));
        
        // Child 1 of the end panel opens the next level.
        clickAndLeave(1);
        assertEquals(1, (int) field("currentLevel"));
        assertFalse(editor().getEndGame());
    }
    
    @Test
    void panelRestartReplaysTheLevel() {
        finish(5);
        // Child 2 replays the same level with the move count back at 0.
        clickAndLeave(2);
        assertEquals(5, (int) field("currentLevel"));
        assertEquals(0, editor().getMoveNumber());
    }
    
    @Test
    void topCornersRestartInPlaceAndGoHome() {
        open(0);
        Object screen = game.getScreen();
        swipe('R');
        assertEquals(1, editor().getMoveNumber());
        // The top right corner restarts in place: the same screen object, moveNumber 0 and the
        // character back on its starting column 1.
        click(520, 20);
        assertEquals(0, editor().getMoveNumber());
        assertEquals(1, editor().getCharacter().getCellX());
        assertTrue(game.getScreen() == screen);
        
        // Drains pending GL errors so the check after going home sees only errors from that
        // switch.
        run(() -> {
            while (Gdx.gl.glGetError() != GL20.GL_NO_ERROR) {
            }
        });
        click(20, 20);
        assertTrue(game.getScreen() instanceof MainScreen);
        // The frame that opened the menu drew nothing with the level's freed batch
        assertEquals(GL20.GL_NO_ERROR, get(() -> Gdx.gl.glGetError()));
    }
    
    @Test
    void aSwipeIntoAWallAndATapMakeNoMove() {
        open(0);
        // On level 0 the way down is blocked, so this swipe adds no move.
        swipe('D');
        // A click has no drag, so the detector treats it as a tap.
        click(270, 480);
        assertEquals(0, editor().getMoveNumber());
        swipe('R');
        // The first R slides to column 7 against a wall at column 8, so the second is blocked and
        // only one move counts.
        swipe('R');
        assertEquals(1, editor().getMoveNumber());
        assertEquals(7, editor().getCharacter().getCellX());
    }
    
    @Test
    void theNextChapterStartsAfterLevelElevenAndRestartGoesBack() {
        finish(11);
        clickAndLeave(1);
        assertEquals(12, (int) field("currentLevel"));
        assertEquals(1, (int) field("currentChapter"));
        
        // Finishing 11 again: restart replays level 11 in chapter 0, while next had opened 12 in
        // chapter 1.
        finish(11);
        clickAndLeave(2);
        assertEquals(11, (int) field("currentLevel"));
        assertEquals(0, (int) field("currentChapter"));
    }
    
    @Test
    void theLastLevelStaysAndRestartReplaysIt() {
        // Level 72 is LAST_LEVEL, so finishing it leaves WhichWay.level at 72.
        finish(72);
        assertEquals(72, get(() -> WhichWay.level));
        clickAndLeave(2);
        assertEquals(72, (int) field("currentLevel"));
        
        finish(72);
        // After the last level, next leads back to the menu.
        clickAndLeave(1);
        assertTrue(game.getScreen() instanceof MainScreen);
    }
    
    @Test
    void theFourthFinishedLevelShowsAnInterstitial() {
        // adRand starts at 0 so the counts are known; banner lines are filtered out, as each open
        // may log them.
        run(() -> WhichWay.adRand = 0);
        log.clear();
        for (int level = 1; level <= 4; level++) {
            finish(level);
        }
        assertEquals("Store: rating prompt shown,Store: rating prompt shown,Store: rating prompt shown,Ads: interstitial shown",
            log.stream().filter(line -> !line.contains("banner")).collect(Collectors.joining(",")));
        assertEquals(2, get(() -> WhichWay.adRand));
    }
    
    @Test
    void everyLevelCanBeFinishedWithAllKeys() {
        // 73 lines, one per level index 0 to LAST_LEVEL.
        assertEquals(73, solutions.length);
        run(() -> {
            // An editor with no screen, built on the render thread, as its SpriteBatch needs the
            // GL context.
            LevelEditor editor = new LevelEditor();
            for (int level = 0; level < solutions.length; level++) {
                editor.setupScene(level);
                for (char move : solutions[level].toCharArray()) {
                    if (move == 'U') {
                        editor.moveUp(false);
                    } else if (move == 'D') {
                        editor.moveDown(false);
                    } else if (move == 'L') {
                        editor.moveLeft(false);
                    } else {
                        editor.moveRight(false);
                    }
                    // Each drawCharacter call steps the slide once, four calls a cell, until it
                    // stops; nothing waits on real frames.
                    while (editor.getCharacter().getMoving()) {
                        editor.drawCharacter();
                    }
                }
                assertTrue(editor.getEndGame(), "level " + level);
                assertEquals(3, editor.getSuccess(), "level " + level);
            }
        });
    }
}
