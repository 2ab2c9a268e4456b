/*
 * Builds a stage with a table of two skin buttons when shown and gives it the input. Play sounds
 * the click if sound is on and swaps the game's screen for a new GameScreen; the sound button
 * stores soundActive as the opposite of its checked state in the levels preferences. hide disposes
 * the stage, which the screen never rebuilds.
 */
package com.dalnonor.whichway.core.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dalnonor.whichway.core.Assets;
import com.dalnonor.whichway.core.WhichWay;

/**
 * The main menu: a play button that opens the level in WhichWay.level and a sound button that
 * saves the sound choice GameScreen reads.
 */
public class MainScreen implements Screen {
    private Stage stage = new Stage();
    private Button playButton = new Button(Assets.skin, "playbutton");
    private Button soundButton = new Button(Assets.skin, "soundbutton");
    /**
     * The same preferences file in which WhichWay and LevelEditor keep the saved level.
     */
    private Preferences prefs = Gdx.app.getPreferences("levels");
    private Sound click = Assets.manager.get("data/sounds/click.wav", Sound.class);
    
    /**
     * fromGame is true when a level is left for the menu, false at launch.
     */
    public MainScreen(boolean fromGame) {
    }
    
    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
        // With no saved choice the default true means sound on, shown unchecked.
        soundButton.setChecked(!prefs.getBoolean("soundActive", true));
        
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The sound starts before setScreen, which calls hide and so disposes this stage
                // while the click is still being handled.
                if (prefs.getBoolean("soundActive", true)) {
                    click.play();
                }
                
                ((Game) Gdx.app.getApplicationListener()).setScreen(new GameScreen());
            }
        });
        
        // The button has already flipped its checked state when this listener runs.
        soundButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Checked means muted: a first click from the default checks the button and saves
                // false.
                prefs.putBoolean("soundActive", !soundButton.isChecked());
                // Flushed at once, so the choice is on disk if the app is closed straight after.
                prefs.flush();
                // The click sounds only when sound is being turned back on.
                if (!soundButton.isChecked()) {
                    click.play();
                }
            }
        });
        
        Table table = new Table();
        table.setFillParent(true);
        // Play is the table's first child and sound its second, the order the tests' clickButton
        // indexes use. At 540 pixels wide play is 180 square, sound 60, with 54 between them.
        table.add(playButton).size(WhichWay.width / 3, WhichWay.width / 3).row();
        table.add(soundButton).size(WhichWay.width / 9, WhichWay.width / 9).padTop(WhichWay.width / 10);
        stage.addActor(table);
    }
    
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.82353f, 0.78431f, 0.71765f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        stage.act();
        // Play may have opened a level, which has freed this stage.
        if (((Game) Gdx.app.getApplicationListener()).getScreen() == this) {
            stage.draw();
        }
    }
    
    @Override
    public void resize(int width, int height) {
        
    }
    
    @Override
    public void pause() {
        
    }
    
    @Override
    public void resume() {
        
    }
    
    @Override
    public void hide() {
        dispose();
    }
    
    @Override
    public void dispose() {
        stage.dispose();
    }
}
