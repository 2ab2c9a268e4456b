/*
 * Checks that saved progress and the sound choice are read back after the whole application is
 * stopped and started again. Each test deletes the levels preferences file, starts a fresh game
 * and stops it afterwards.
 */
package com.dalnonor.whichway.core;

import static com.dalnonor.whichway.core.GameHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.dalnonor.whichway.core.screens.GameScreen;
import com.dalnonor.whichway.core.screens.MainScreen;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GameStartTest {
    @BeforeEach
    void startAfresh() {
        new File(PREFS, "levels").delete();
        start();
    }
    
    @AfterEach
    void quit() throws InterruptedException {
        stop();
    }
    
    @Test
    void menuPlaysTheSavedLevelAfterARestart() throws InterruptedException {
        assertTrue(game.getScreen() instanceof MainScreen);
        // Child 0 of the menu table is play.
        clickAndLeave(0);
        assertTrue(game.getScreen() instanceof GameScreen);
        assertTrue(log.contains("Ads: banner shown"));
        // RUL finishes level 0, so the editor saves level 1 before the restart.
        play("RUL");
        
        stop();
        start();
        // create has read WhichWay.level back from the saved preference.
        assertEquals(1, get(() -> WhichWay.level));
        clickAndLeave(0);
        assertEquals(1, (int) field("currentLevel"));
    }
    
    @Test
    void soundChoiceSurvivesARestart() throws InterruptedException {
        // Child 1 is the sound button; a first click from the default mutes.
        clickButton(1);
        assertFalse(get(() -> Gdx.app.getPreferences("levels").getBoolean("soundActive", true)));
        
        stop();
        start();
        assertFalse(get(() -> Gdx.app.getPreferences("levels").getBoolean("soundActive", true)));
        clickButton(1);
        assertTrue(get(() -> Gdx.app.getPreferences("levels").getBoolean("soundActive", true)));
    }
}
