/*
 * Runs one puzzle level. It reads the chapter and level from WhichWay, has LevelEditor build the
 * scene, and passes swipes from a MovementDetector to the editor's move methods. Each frame it
 * draws the board grid, the HUD, the trail particles, the scene and the tutorial finger. Once the
 * editor reports the level ended, a scene2d result panel slides in and takes over input. A click
 * on the panel slides it out and, after a frame countdown, switches to the menu, the next level or
 * a replay. Finishing or restarting a level adds to the shared WhichWay.adRand counter, and hide()
 * disposes the renderers, so every screen switch builds a new GameScreen.
 */
package com.dalnonor.whichway.core.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dalnonor.whichway.core.Assets;
import com.dalnonor.whichway.core.LevelEditor;
import com.dalnonor.whichway.core.MovementDetector;
import com.dalnonor.whichway.core.OParticle;
import com.dalnonor.whichway.core.WhichWay;

import java.util.ArrayList;

/**
 * Single-use screen: hide() disposes its batch, stage and shape renderer, so it is never shown
 * twice.
 */
public class GameScreen implements Screen {
    /**
     * Snapshots taken in show(). Labels and restart read these rather than WhichWay.level, which
     * can change once the level is finished.
     */
    private int currentChapter;
    private int currentLevel;
    
    /**
     * Owns the level state (scene, character, keys, move count, end flag). Every draw and move
     * call in this screen goes through it.
     */
    private LevelEditor editor = new LevelEditor();
    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    /**
     * Fetched when the screen is constructed, so the atlas must already be loaded into
     * Assets.manager; AssetManager.get throws if it is not.
     */
    private TextureAtlas txtAtlas = Assets.manager.get("data/graphics/WhichWayPack.pack", TextureAtlas.class);
    private SpriteBatch batcher = new SpriteBatch();
    
    /**
     * Drawn by hand into the batch in uiDisplay(); touches on them are detected by screen
     * coordinates there, not by listeners.
     */
    private Image homeButton = new Image(Assets.skin, "homebutton");
    private Image refreshButton = new Image(Assets.skin, "refreshbutton");
    /**
     * Live trail particles. Three are added per frame while the character moves, and each is
     * removed once its duration reaches zero.
     */
    private ArrayList<OParticle> particles = new ArrayList<>();
    
    /**
     * Holds only the end-of-level panel and becomes the input processor once the level ends.
     */
    private Stage stage = new Stage();
    private Table table = new Table();
    /**
     * Buttons on the result panel. Their listeners only pick a target in finishButton; the actual
     * screen switch happens later in render().
     */
    private Button homeButton1 = new Button(Assets.skin, "homebutton1");
    private Button nextLevelButton = new Button(Assets.skin, "nextlevelbutton");
    private Button refreshButton1 = new Button(Assets.skin, "refreshbutton1");
    /**
     * Label drawn left of the move-count digits; its x depends on the number of digits so the
     * group stays centred.
     */
    private Image movesImage = new Image(Assets.skin, "moves");
    
    /**
     * Both move the whole stage horizontally over 0.25 s. The first brings the panel from
     * off-screen left to the centre, the second pushes it off to the right.
     */
    private MoveToAction moveAction = new MoveToAction();
    private MoveToAction moveAction2 = new MoveToAction();
    
    private Image tutFinger = new Image(Assets.skin, "finger");
    
    /**
     * True only on level 0, set in show() and cleared when the level ends.
     */
    private boolean tutActive;
    /**
     * Finger x (horizontal hints) or y (vertical hint), in screen units; tutOpa is its alpha
     * scaled 0 to 100.
     */
    private float tutPos;
    private int tutOpa;
    
    private String success;
    private String moveNumberString;
    
    /**
     * Read once in show() for the sound switch.
     */
    private Preferences prefs = Gdx.app.getPreferences("levels");
    
    /**
     * Ad pacing values read from the platform listener in show(). Level finishes and restarts add
     * their amounts to WhichWay.adRand, and an interstitial is due once the sum reaches adRandMax.
     */
    private int adRandMax;
    private int adRandRefresh;
    private int adRandLevel;
    
    // Screen switch chosen on the end panel, applied after a short countdown
    private int finishButton;
    /**
     * Frames left before the chosen screen switch; counted down only while finishSayac is set.
     */
    private int finishCd;
    /**
     * Set by any panel button click and never cleared, since the screen is replaced when the
     * countdown ends.
     */
    private boolean finishSayac;
    private boolean soundActive;
    
    /**
     * Both sounds come from Assets.manager and are not disposed by this screen.
     */
    private Sound click = Assets.manager.get("data/sounds/click.wav", Sound.class);
    private Sound leveldone = Assets.manager.get("data/sounds/leveldone.wav", Sound.class);
    
    /**
     * Guards the one-time panel setup in render(), because getEndGame() stays true on every frame
     * after the level ends.
     */
    private boolean endScene;
    
    @Override
    public void show() {
        // Banner visibility follows the listener's setting each time the screen is shown.
        if (WhichWay.wwListener.getBannerAds()) {
            WhichWay.wwListener.showAds(true);
        } else {
            WhichWay.wwListener.showAds(false);
        }
        
        // Swipes drive the character directly through the editor. This detector stays the input
        // processor until the result panel replaces it with the stage.
        MovementDetector detector = new MovementDetector(new MovementDetector.DirectionListener() {
            @Override
            public void onUp() {
                editor.moveUp(false);
            }
            
            @Override
            public void onDown() {
                editor.moveDown(false);
            }
            
            @Override
            public void onLeft() {
                editor.moveLeft(false);
            }
            
            @Override
            public void onRight() {
                editor.moveRight(false);
            }
        });
        // The detector is the only input processor here, so the HUD buttons cannot use scene2d
        // listeners and are hit-tested in uiDisplay() instead.
        Gdx.input.setInputProcessor(detector);
        // libGDX then delivers the Android back key to the app instead of letting the system close
        // it.
        Gdx.input.setCatchBackKey(true);
        
        // Defaults to true when the preference has never been written.
        soundActive = prefs.getBoolean("soundActive", true);
        currentChapter = WhichWay.chapter;
        currentLevel = WhichWay.level;
        
        // Builds the scene for WhichWay.level; a restart from the HUD calls this again to reset
        // the same level in place.
        editor.setupScene(WhichWay.level);
        
        // Target x = width puts the panel, which is laid out at x = -width + width/20, at width/20
        // on screen, centring a panel of width 9/10.
        moveAction.setPosition(WhichWay.width, 0);
        moveAction.setDuration(0.25f);
        // Target x = 2 * width moves the panel to width + width/20, fully off the right edge.
        moveAction2.setPosition(WhichWay.width * 2, 0);
        moveAction2.setDuration(0.25f);
        
        // Fetched once per screen, so changes on the listener side apply from the next level.
        adRandMax = WhichWay.wwListener.getAdMax();
        adRandRefresh = WhichWay.wwListener.getAdRefresh();
        adRandLevel = WhichWay.wwListener.getAdLevel();
        
        // Each panel button follows the same steps: play the click, slide the panel out, record
        // the target in finishButton (1 menu, 2 next level, 3 replay) and start a 15-frame
        // countdown.
        homeButton1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
				if (soundActive) {
					click.play();
				}
				
                stage.addAction(moveAction2);
                finishButton = 1;
                finishCd = 15;
                finishSayac = true;
            }
        });
        
        nextLevelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
				if (soundActive) {
					click.play();
				}
				
                // WhichWay.level only exceeds the snapshot when a next level is available, so only
                // then is a new GameScreen chosen. In every other case, including the last level,
                // the button goes to the menu.
                if (currentLevel < WhichWay.level) {
                    stage.addAction(moveAction2);
                    finishButton = 2;
					finishCd = 15;
					finishSayac = true;
                } else if (currentLevel == LevelEditor.LAST_LEVEL) {
					stage.addAction(moveAction2);
					finishButton = 1;
					finishCd = 15;
					finishSayac = true;
				} else {
					stage.addAction(moveAction2);
					finishButton = 1;
					finishCd = 15;
					finishSayac = true;
				}
            }
        });
        
        refreshButton1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
				if (soundActive) {
					click.play();
				}
				
                stage.addAction(moveAction2);
                finishButton = 3;
                finishCd = 15;
                finishSayac = true;
            }
        });
        
        // The finger hint runs only on level 0. tutPos starts at width, which is past the swipe
        // end, so the first tutDisplay() frame resets it to the start position with full opacity.
        if (WhichWay.level == 0) {
            tutFinger.setSize(WhichWay.width / 8, WhichWay.width * 3 / 16);
            tutActive = true;
            tutPos = WhichWay.width;
        }
    }
    
    @Override
    public void render(float delta) {
        // Clears to the page colour. Everything below is redrawn each frame in back-to-front
        // order: board, HUD, particles, scene, character, finger, then the panel.
        Gdx.gl.glClearColor(0.82353f, 0.78431f, 0.71765f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        // uiDisplay() also handles HUD touches, which is why the screen check below must follow
        // it.
        tableDisplay();
        uiDisplay();
        // The top-left corner may have opened the menu, which has freed this screen's batch.
        if (((Game) Gdx.app.getApplicationListener()).getScreen() != this) {
            return;
        }
        // Particles are drawn before the scene, so the character and tiles cover them.
        particleDisplay();
        
        editor.drawScene();
        editor.drawCharacter();
        
        tutDisplay();
        
        // Runs once when the level ends. It builds the panel, starts its slide-in, switches input
        // to the stage and then settles ad pacing.
        if (editor.getEndGame() && !endScene) {
			if (soundActive) {
				leveldone.play();
			}
        	
            tutActive = false;
            endScene = true;
            // The background drawable name comes from the editor's result rating, for example a
            // rating of 2 gives "success2", which must exist in Assets.skin.
            success = "success" + Integer.toString(editor.getSuccess());
            
            // Example with width 720 and height 1280: the panel is 648 by 518.4, its y is (1280 -
            // 518.4) / 2 = 380.8, and its x is -684 before the stage slides right by 720.
            table.setBounds(-WhichWay.width + WhichWay.width / 20, (WhichWay.height - WhichWay.width * 18 / 25) / 2,
                WhichWay.width * 9 / 10, WhichWay.width * 18 / 25);
            table.setSkin(Assets.skin);
            table.setBackground(success);
            table.setFillParent(false);
            // Three cells in one row: small home, larger next, small replay, all pushed down by
            // width * 3/10 so they sit under the rating graphic.
            table.add(homeButton1).size(WhichWay.width / 9, WhichWay.width / 9).padTop(WhichWay.width * 3 / 10).padRight(WhichWay.width / 10);
            table.add(nextLevelButton).size(WhichWay.width / 6, WhichWay.width / 6).padTop(WhichWay.width * 3 / 10);
            table.add(refreshButton1).size(WhichWay.width / 9, WhichWay.width / 9).padTop(WhichWay.width * 3 / 10).padLeft(WhichWay.width / 10);
            
            stage.addActor(table);
            // The stage starts at x = 0, so moveAction shifts the panel right by a full screen
            // width into view.
            stage.addAction(moveAction);
            // From here on swipes no longer reach the detector, so the character cannot be moved
            // behind the panel.
            Gdx.input.setInputProcessor(stage);
            
            // Example with adRandLevel 4 and adRandMax 10: after three finishes adRand is 12, an
            // interstitial is requested, and 2 carries over toward the next one.
            if (WhichWay.wwListener.getInterstitialAds()) {
                WhichWay.adRand += adRandLevel;
                if (WhichWay.adRand >= adRandMax) {
                    WhichWay.wwListener.showOrLoadInterstital();
                    WhichWay.adRand -= adRandMax;
                } else {
                    // The rating prompt is requested on every finish that does not request an
                    // interstitial.
                    WhichWay.wwListener.rateMe();
                }
            } else {
                WhichWay.wwListener.rateMe();
            }
        }
        
        // Acting and drawing the stage only after the level ends keeps the panel hidden during
        // play.
        if (editor.getEndGame()) {
        	stage.act();
        	stage.draw();
        	
        	if (finishSayac) {
				// With finishCd set to 15, it is decremented on 15 frames and the switch happens
				// on the 16th, about a quarter second at 60 fps, which matches the 0.25 s
				// slide-out.
				if (finishCd <= 0) {
					if (finishButton == 1) {
						((Game) Gdx.app.getApplicationListener()).setScreen(new MainScreen(true));
					} else if (finishButton == 2) {
						((Game) Gdx.app.getApplicationListener()).setScreen(new GameScreen());
					} else if (finishButton == 3) {
						// Restart sets WhichWay.level back to the level just played before the new
						// GameScreen reads it in show(), because the next level is what
						// WhichWay.level holds once the panel is up, except after level 72.
						WhichWay.level = currentLevel;
						// If that level belongs to the previous chapter, the chapter goes back as
						// well. With 12 levels per chapter, level 12 becomes 11, and
						// 11 + 1 - 1 * 12 == 0 moves chapter 1 back to 0.
						if ((WhichWay.level + 1) - (WhichWay.chapter * 12) == 0) {
							WhichWay.chapter--;
						}
						((Game) Gdx.app.getApplicationListener()).setScreen(new GameScreen());
					}
				} else {
					// Decrementing only in the else branch means the switch fires exactly once, on
					// the first frame the count is zero.
					finishCd--;
				}
			}
		}
    }
    
    /**
     * Draws the board as a width-by-width square centred vertically, with its bottom at (height -
     * width) / 2, split into a 9-by-9 grid.
     */
    private void tableDisplay() {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.76078f, 0.71373f, 0.63529f, 1);
        // The board's fill; the margins above and below it hold the HUD and the key bar.
        shapeRenderer.rect(0, (WhichWay.height - WhichWay.width) / 2, WhichWay.width, WhichWay.width);
        shapeRenderer.end();
        
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(0.6f, 0.56078f, 0.44706f, 1);
        
        // Ten horizontal lines, i = 0 to 9, mark both edges and the eight inner row borders. With
        // width 720 they fall 80 apart.
        for (int i = 0; i < 10; i++) {
            shapeRenderer.line(0, (WhichWay.height - WhichWay.width) / 2 + i * WhichWay.width / 9,
                WhichWay.width, (WhichWay.height - WhichWay.width) / 2 + i * WhichWay.width / 9);
        }
        
        // Only the eight inner vertical lines are drawn; the left and right edges are the screen
        // edges.
        for (int i = 1; i <= 8; i++) {
            shapeRenderer.line(i * WhichWay.width / 9, (WhichWay.height - WhichWay.width) / 2,
                i * WhichWay.width / 9, (WhichWay.height - WhichWay.width) / 2 + WhichWay.width);
        }
        shapeRenderer.end();
    }
    
    /**
     * Lays out the HUD in the strip between board and screen edge. Every size is a fraction of d =
     * height - width, so the layout scales with the screen's aspect ratio.
     */
    private void uiDisplay() {
        batcher.begin();
        
        // Example with width 720 and height 1200, so d = 480: the button is 72 by 80, inset 32
        // from the left and top, with its bottom at 1200 - 32 - 80 = 1088.
        homeButton.setSize((WhichWay.height - WhichWay.width) * 9 / 60, (WhichWay.height - WhichWay.width) / 6);
        homeButton.setPosition((WhichWay.height - WhichWay.width) / 15,WhichWay.height - (WhichWay.height - WhichWay.width) / 15 - 
            (WhichWay.height - WhichWay.width) / 6);
        homeButton.draw(batcher, 1);
        
        refreshButton.setSize((WhichWay.height - WhichWay.width) * 9 / 60, (WhichWay.height - WhichWay.width) / 6);
        refreshButton.setPosition(WhichWay.width - (WhichWay.height - WhichWay.width) / 15 - (WhichWay.height - WhichWay.width) * 9 / 60,
            WhichWay.height - (WhichWay.height - WhichWay.width) / 15 - (WhichWay.height - WhichWay.width) / 6);
        refreshButton.draw(batcher, 1);
        
        batcher.draw(txtAtlas.findRegion("chapter"), WhichWay.width / 2 - WhichWay.width / 16 - (WhichWay.height - WhichWay.width) / 7,
            WhichWay.height - (WhichWay.height - WhichWay.width) / 12, (WhichWay.height - WhichWay.width) / 21, (WhichWay.height - WhichWay.width) / 21);
        // The chapter digit is currentChapter + 1, so chapter index 0 shows the "no1" region.
        batcher.draw(txtAtlas.findRegion("no" + Integer.toString(currentChapter + 1)), WhichWay.width / 2 - WhichWay.width / 16 - (WhichWay.height - WhichWay.width) / 7,
            WhichWay.height - (WhichWay.height - WhichWay.width) / 13 - (WhichWay.height - WhichWay.width) / 7, (WhichWay.height - WhichWay.width) / 7,
            (WhichWay.height - WhichWay.width) / 7);
        
        batcher.draw(txtAtlas.findRegion("level"), WhichWay.width / 2 + WhichWay.width / 16, WhichWay.height - (WhichWay.height - WhichWay.width) / 12,
            (WhichWay.height - WhichWay.width) / 21, (WhichWay.height - WhichWay.width) / 21);
        // The level number within its chapter assumes 12 levels per chapter; for example level 14
        // in chapter 1 gives 14 - 12 + 1 = 3, drawing "no3".
        batcher.draw(txtAtlas.findRegion("no" + Integer.toString(currentLevel - currentChapter * 12 + 1)), WhichWay.width / 2 + WhichWay.width / 16,
            WhichWay.height - (WhichWay.height - WhichWay.width) / 13 - (WhichWay.height - WhichWay.width) / 7,
            (WhichWay.height - WhichWay.width) / 7, (WhichWay.height - WhichWay.width) / 7);
        
        movesImage.setSize((WhichWay.height - WhichWay.width) / 4, (WhichWay.height - WhichWay.width) / 12);
        // Centres the label plus all digits. With d = 360 and width 720, two digits make the group
        // 90 + 2 * 20 = 130 wide, so the label starts at 360 - 65 = 295.
        movesImage.setPosition(WhichWay.width / 2 - 
            ((WhichWay.height - WhichWay.width) / 4 + (String.valueOf(editor.getMoveNumber()).length() * (WhichWay.height - WhichWay.width) / 18)) / 2,
            WhichWay.height - (WhichWay.height - WhichWay.width) * 2 / 5);
        movesImage.draw(batcher, 1);
        
        // Each decimal digit of the move count is drawn as region "n0" to "n9", stepping d/18 to
        // the right after the d/4 label; in the example above they sit at 385 and 405.
        for (int i = 0; i < String.valueOf(editor.getMoveNumber()).length(); i++) {
            moveNumberString = "n" + Integer.toString(Character.digit(String.valueOf(editor.getMoveNumber()).charAt(i), 10));
            batcher.draw(txtAtlas.findRegion(moveNumberString), WhichWay.width / 2 -
                ((WhichWay.height - WhichWay.width) / 4 + (String.valueOf(editor.getMoveNumber()).length() * (WhichWay.height - WhichWay.width) / 18)) / 2 +
                (WhichWay.height - WhichWay.width) / 4 + i * (WhichWay.height - WhichWay.width) / 18, WhichWay.height - (WhichWay.height - WhichWay.width) * 2 / 5,
                (WhichWay.height - WhichWay.width) / 15, (WhichWay.height - WhichWay.width) / 12);
        }
        
        // Decorative strips, each width/25 tall, just above and below the board.
        batcher.draw(txtAtlas.findRegion("tableup"), 0, (WhichWay.height - WhichWay.width) / 2 + WhichWay.width, WhichWay.width, WhichWay.width / 25);
        batcher.draw(txtAtlas.findRegion("tabledown"), 0, (WhichWay.height - WhichWay.width) / 2 - WhichWay.width / 25, WhichWay.width, WhichWay.width / 25);
        
        // With interstitials on, the bottom bar starts above the ad height and shrinks to fill the
        // rest of the lower margin.
        if (WhichWay.wwListener.getInterstitialAds()) {
            batcher.draw(txtAtlas.findRegion("bar"), 0, WhichWay.wwListener.getAdHeight(),
                WhichWay.width, (WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight());
            
            // Picks the icon for which of the three keys are held. The branches cover seven of the
            // eight combinations, so the final else is reached only when all three are true.
            if (!editor.getKeys()[0] && !editor.getKeys()[1] && !editor.getKeys()[2]) {
                // The icon is a square two thirds of the bar height h, centred in the bar: x =
                // width/2 - h/3 and y = adHeight + h/2 - h/3.
                batcher.draw(txtAtlas.findRegion("bar0"), WhichWay.width / 2 - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) / 2 + WhichWay.wwListener.getAdHeight() - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3, ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3);
            } else if (editor.getKeys()[0] && !editor.getKeys()[1] && !editor.getKeys()[2]) {
                batcher.draw(txtAtlas.findRegion("bar1"), WhichWay.width / 2 - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) / 2 + WhichWay.wwListener.getAdHeight() - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3, ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3);
            } else if (!editor.getKeys()[0] && editor.getKeys()[1] && !editor.getKeys()[2]) {
                batcher.draw(txtAtlas.findRegion("bar2"), WhichWay.width / 2 - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) / 2 + WhichWay.wwListener.getAdHeight() - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3, ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3);
            } else if (!editor.getKeys()[0] && !editor.getKeys()[1] && editor.getKeys()[2]) {
                batcher.draw(txtAtlas.findRegion("bar3"), WhichWay.width / 2 - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) / 2 + WhichWay.wwListener.getAdHeight() - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3, ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3);
            } else if (editor.getKeys()[0] && editor.getKeys()[1] && !editor.getKeys()[2]) {
                batcher.draw(txtAtlas.findRegion("bar12"), WhichWay.width / 2 - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) / 2 + WhichWay.wwListener.getAdHeight() - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3, ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3);
            } else if (editor.getKeys()[0] && !editor.getKeys()[1] && editor.getKeys()[2]) {
                batcher.draw(txtAtlas.findRegion("bar13"), WhichWay.width / 2 - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) / 2 + WhichWay.wwListener.getAdHeight() - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3, ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3);
            } else if (!editor.getKeys()[0] && editor.getKeys()[1] && editor.getKeys()[2]) {
                batcher.draw(txtAtlas.findRegion("bar23"), WhichWay.width / 2 - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) / 2 + WhichWay.wwListener.getAdHeight() - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3, ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3);
            } else {
                batcher.draw(txtAtlas.findRegion("bar123"), WhichWay.width / 2 - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) / 2 + WhichWay.wwListener.getAdHeight() - ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 6,
                    ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3, ((WhichWay.height - WhichWay.width) / 2 - WhichWay.wwListener.getAdHeight()) * 2 / 3);
            }
        } else {
            // Without the ad offset the bar fills the whole lower margin, from y = 0 to d/2.
            batcher.draw(txtAtlas.findRegion("bar"), 0, 0, WhichWay.width, (WhichWay.height - WhichWay.width) / 2);
            
            if (!editor.getKeys()[0] && !editor.getKeys()[1] && !editor.getKeys()[2]) {
                // The same centring with h = d/2 gives an icon of side d/3 at y = d/4 - d/6 =
                // d/12.
                batcher.draw(txtAtlas.findRegion("bar0"), WhichWay.width / 2 - (WhichWay.height - WhichWay.width) / 6,
                    (WhichWay.height - WhichWay.width) / 12, (WhichWay.height - WhichWay.width) / 3, (WhichWay.height - WhichWay.width) / 3);
            } else if (editor.getKeys()[0] && !editor.getKeys()[1] && !editor.getKeys()[2]) {
                batcher.draw(txtAtlas.findRegion("bar1"), WhichWay.width / 2 - (WhichWay.height - WhichWay.width) / 6,
                    (WhichWay.height - WhichWay.width) / 12, (WhichWay.height - WhichWay.width) / 3, (WhichWay.height - WhichWay.width) / 3);
            } else if (!editor.getKeys()[0] && editor.getKeys()[1] && !editor.getKeys()[2]) {
                batcher.draw(txtAtlas.findRegion("bar2"), WhichWay.width / 2 - (WhichWay.height - WhichWay.width) / 6,
                    (WhichWay.height - WhichWay.width) / 12, (WhichWay.height - WhichWay.width) / 3, (WhichWay.height - WhichWay.width) / 3);
            } else if (!editor.getKeys()[0] && !editor.getKeys()[1] && editor.getKeys()[2]) {
                batcher.draw(txtAtlas.findRegion("bar3"), WhichWay.width / 2 - (WhichWay.height - WhichWay.width) / 6,
                    (WhichWay.height - WhichWay.width) / 12, (WhichWay.height - WhichWay.width) / 3, (WhichWay.height - WhichWay.width) / 3);
            } else if (editor.getKeys()[0] && editor.getKeys()[1] && !editor.getKeys()[2]) {
                batcher.draw(txtAtlas.findRegion("bar12"), WhichWay.width / 2 - (WhichWay.height - WhichWay.width) / 6,
                    (WhichWay.height - WhichWay.width) / 12, (WhichWay.height - WhichWay.width) / 3, (WhichWay.height - WhichWay.width) / 3);
            } else if (editor.getKeys()[0] && !editor.getKeys()[1] && editor.getKeys()[2]) {
                batcher.draw(txtAtlas.findRegion("bar13"), WhichWay.width / 2 - (WhichWay.height - WhichWay.width) / 6,
                    (WhichWay.height - WhichWay.width) / 12, (WhichWay.height - WhichWay.width) / 3, (WhichWay.height - WhichWay.width) / 3);
            } else if (!editor.getKeys()[0] && editor.getKeys()[1] && editor.getKeys()[2]) {
                batcher.draw(txtAtlas.findRegion("bar23"), WhichWay.width / 2 - (WhichWay.height - WhichWay.width) / 6,
                    (WhichWay.height - WhichWay.width) / 12, (WhichWay.height - WhichWay.width) / 3, (WhichWay.height - WhichWay.width) / 3);
            } else {
                batcher.draw(txtAtlas.findRegion("bar123"), WhichWay.width / 2 - (WhichWay.height - WhichWay.width) / 6,
                    (WhichWay.height - WhichWay.width) / 12, (WhichWay.height - WhichWay.width) / 3, (WhichWay.height - WhichWay.width) / 3);
            }
        }
        
        // Help graphics appear on levels 0, 12, 24 and 36, the first level of each of the first
        // four 12-level chapters.
        if (currentLevel == 0) {
            batcher.draw(txtAtlas.findRegion("tutorial1"), WhichWay.width / 20, (WhichWay.height - WhichWay.width) / 2 + WhichWay.width / 2,
                WhichWay.width * 4 / 5, WhichWay.width / 2);
        } else if (currentLevel == 12) {
            batcher.draw(txtAtlas.findRegion("tutorial2"), WhichWay.width / 20, (WhichWay.height - WhichWay.width) / 2 + WhichWay.width / 2 + WhichWay.width * 2 / 9,
                WhichWay.width * 4 / 5, WhichWay.width * 2 / 9);
        } else if (currentLevel == 24) {
            batcher.draw(txtAtlas.findRegion("tutorial3"), WhichWay.width / 20, (WhichWay.height - WhichWay.width) / 2 + WhichWay.width / 2 + WhichWay.width * 3 / 9,
                WhichWay.width * 4 / 5, WhichWay.width / 9);
        } else if (currentLevel == 36) {
            batcher.draw(txtAtlas.findRegion("tutorial4"), 0, (WhichWay.height - WhichWay.width) / 2 + WhichWay.width / 2 + WhichWay.width * 2 / 9,
                WhichWay.width * 4 / 5, WhichWay.width * 2 / 9);
        }
        
        batcher.end();
		
		// Top-right touch restarts the level, top-left returns to the main menu
		if (Gdx.input.justTouched() && !editor.getEndGame()) {
			// Input coordinates have their origin at the top-left, so small getY values are near
			// the top. The hit box is width/7 + width/20 square at the top-right corner, sized
			// from the width rather than from the drawn button.
			if (Gdx.input.getX() >= WhichWay.width - WhichWay.width / 7 - WhichWay.width / 20 && Gdx.input.getY() <= WhichWay.width / 7 + WhichWay.width / 20) {
				if (soundActive) {
					click.play();
				}
				                
                // Resets the current level in place without creating a new screen; unlike the
                // panel's replay, WhichWay.level and the chapter are left as they are.
                editor.setupScene(WhichWay.level);
                
                // A restart adds adRandRefresh toward the same threshold as a finish but never
                // asks for a rating.
                if (WhichWay.wwListener.getInterstitialAds()) {
                    WhichWay.adRand += adRandRefresh;
                    if (WhichWay.adRand >= adRandMax) {
                        WhichWay.wwListener.showOrLoadInterstital();
                        WhichWay.adRand -= adRandMax;
                    }
                }
            } else if (Gdx.input.getX() <= WhichWay.width / 7 + WhichWay.width / 20 && Gdx.input.getY() <= WhichWay.width / 7 + WhichWay.width / 20) {
				// Top-left box of the same size. Switching screens here calls hide() and disposes
				// this screen, which render() checks right after this method returns.
				if (soundActive) {
					click.play();
				}
				
				((Game)Gdx.app.getApplicationListener()).setScreen(new MainScreen(true));
            }
        }
    }
    
    /**
     * Spawns, ages and draws the movement trail; all particle state lives in OParticle.
     */
    private void particleDisplay() {
        // Particles are only emitted during a move and stop once the level ends, while ones
        // already alive keep fading out.
        if (editor.getCharacter().getMoving() && !editor.getEndGame()) {
            for (int i = 0; i < 3; i++) {
                // The origin is the character's centre moved down-left by half its size and raised
                // by the board's vertical offset; the direction of travel goes to the particle.
                OParticle particle = new OParticle(editor.getCharacter().getRPosX() - editor.getCharacter().getObjSize() / 2,
                    editor.getCharacter().getRPosY() + (WhichWay.height - WhichWay.width) / 2 - editor.getCharacter().getObjSize() / 2,
                    editor.getCharacter().getObjSize(), editor.getCharacter().getWhereMoving());
                particle.setImage(new Image(Assets.skin, particle.getTextureName()));
                particle.getImage().setSize(particle.getR(), particle.getR());
                particles.add(particle);
            }
        }
        
        // Each frame lowers duration and opacity by 1 and moves the particle; removal happens on
        // the frame after duration reaches zero.
        for (int i = 0; i <= particles.size() - 1; i++) {
            if (particles.get(i).getDuration() <= 0) {
                // Post-decrement keeps i on the element that shifts down into the freed slot, so
                // no particle is skipped.
                particles.remove(i--);
            } else {
                particles.get(i).setDuration(particles.get(i).getDuration() - 1);
                particles.get(i).setOpacity(particles.get(i).getOpacity() - 1);
                particles.get(i).moveParticle();
            }
        }
        
        for (int i = 0; i <= particles.size() - 1; i++) {
            batcher.begin();
            particles.get(i).getImage().setPosition(particles.get(i).getX(), particles.get(i).getY());
            // Opacity is mapped to alpha as opacity / 20, so a value of 20 is fully opaque.
            particles.get(i).getImage().draw(batcher, particles.get(i).getOpacity() / 20f);
            batcher.end();
        }
    }
    
    /**
     * Animates the finger for the editor's current tutorial step (0 to 3). Each step moves it
     * along one line, resets when it passes the end, and fades the alpha by 1/100 per frame.
     */
    private void tutDisplay() {
        if (tutActive) {
            if (editor.getTutNumber() == 0) {
                // Step 0 sweeps right from width/10 to width * 9/10 - width/8. With width 720 the
                // end is 558 and the step is 5.58, so it takes 88 frames and the alpha drops to
                // 0.12 before resetting.
                if (tutPos >= WhichWay.width * 9 / 10 - WhichWay.width / 8) {
                    tutPos = WhichWay.width / 10;
                    tutOpa = 100;
                } else {
                    // The step is one hundredth of the end position rather than of the distance,
                    // so the finger reaches the end before the alpha reaches zero.
                    tutPos += (WhichWay.width * 9 / 10 - WhichWay.width / 8) / 100f;
                    tutOpa--;
                }
            } else if (editor.getTutNumber() == 1) {
                // Step 1 moves up from the board's bottom edge by 2/9 of the width, at half the
                // horizontal speed.
                if (tutPos >= (WhichWay.height - WhichWay.width)/ 2 + WhichWay.width * 2 / 9) {
                    tutPos = (WhichWay.height - WhichWay.width) / 2;
                    tutOpa = 100;
                } else {
                    tutPos += (WhichWay.width * 9 / 10 - WhichWay.width / 8) / 200f;
                    tutOpa--;
                }
            } else if (editor.getTutNumber() == 2 || editor.getTutNumber() == 3) {
                // Steps 2 and 3 use the same leftward sweep, from the right end back to width/10.
                if (tutPos <= WhichWay.width / 10) {
                    tutPos = WhichWay.width * 9 / 10 - WhichWay.width / 8;
                    tutOpa = 100;
                } else {
                    tutPos -= (WhichWay.width * 9 / 10 - WhichWay.width / 8) / 100f;
                    tutOpa--;
                }
            }
            
            if (editor.getTutNumber() == 0) {
                // For horizontal steps tutPos is x and y is fixed; for step 1, below, tutPos is y
                // and x is fixed near the right edge.
                tutFinger.setPosition(tutPos, (WhichWay.height - WhichWay.width) / 2);
            } else if (editor.getTutNumber() == 1) {
                tutFinger.setPosition(WhichWay.width - WhichWay.width * 2 / 9, tutPos);
            } else if (editor.getTutNumber() == 2) {
                tutFinger.setPosition(tutPos, (WhichWay.height - WhichWay.width) / 2 + WhichWay.width * 2 / 9);
            } else if (editor.getTutNumber() == 3) {
                tutFinger.setPosition(tutPos, (WhichWay.height - WhichWay.width) / 2 + WhichWay.width * 2 / 9);
            }
            
            batcher.begin();
            // The finger has its own begin/end pair because it is drawn after
            // editor.drawCharacter().
            tutFinger.draw(batcher, tutOpa / 100f);
            batcher.end();
        }
    }
    
    /**
     * Nothing to do here: all HUD and board positions are recomputed from WhichWay.width and
     * WhichWay.height every frame.
     */
    @Override
    public void resize(int width, int height) {
        
    }
    
    @Override
    public void pause() {
        
    }
    
    @Override
    public void resume() {
        
    }
    
    /**
     * Disposing on hide is what makes this instance single-use; every screen switch above creates
     * a new GameScreen or MainScreen.
     */
    @Override
    public void hide() {
        dispose();
    }
    
    @Override
    public void dispose() {
        // Only objects this screen created are freed; the atlas, skin and sounds belong to
        // Assets.manager.
        batcher.dispose();
        stage.dispose();
        shapeRenderer.dispose();
    }
}
