/*
 * Holds one board as a grid of characters read from data/levels.txt and drives the sliding piece
 * through OCharacter. A move only starts the slide; each drawCharacter call advances it one frame,
 * and on every cell entered it takes a key, stops at the goal or stops before a wall or the edge.
 * setupScene must run before any drawing, as the rows of cells are null until then, and drawScene
 * and drawCharacter share one static SpriteBatch.
 */
package com.dalnonor.whichway.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Holds one level of the 9 x 9 board and applies the player's moves. A move slides the character
 * until a wall or the board's edge, taking the keys it passes; entering the goal ends the level.
 */
public class LevelEditor {
    /**
     * Highest level index; finishing it leaves WhichWay.level and the saved level as they were.
     */
    public static final int LAST_LEVEL = 72;
    // One batch for every editor, as a new one is built for each level played.
    private static SpriteBatch batch;
    
    private TextureAtlas txtAtlas = Assets.manager.get("data/graphics/WhichWayPack.pack", TextureAtlas.class);
    private OCharacter character = new OCharacter();
    // cells[row][column], row 0 at the bottom: '#' wall, 'G' goal, '1' to '3' keys, anything else floor
    private char[][] cells = new char[9][];
    /**
     * keys[i] turns true once the key written as the character '1' + i is passed; the index is the
     * cell's char minus '1'.
     */
    private boolean[] keys = new boolean[3];
    private int level;
    private int moveNumber;
    /**
     * Counts moves like moveNumber but stops at 3, so after five moves it is 3 while moveNumber is
     * 5.
     */
    private int tutNumber;
    /**
     * Set on entering the goal; from then on move drops every swipe until setupScene clears it.
     */
    private boolean endGame;
    
    public LevelEditor() {
        if (batch == null) {
            batch = new SpriteBatch();
        }
    }
    
    /**
     * Loads level n of data/levels.txt, where each level is nine rows, top row first, and levels are
     * apart by a blank line.
     */
    public void setupScene(int level) {
        // Splitting on a blank line picks level n and then its nine rows, so the file needs \n
        // line endings, since \r\n leaves no "\n\n" to split on; an index past the last level
        // throws.
        String[] rows = Gdx.files.internal("data/levels.txt").readString().split("\n\n")[level].split("\n");
        for (int row = 0; row < 9; row++) {
            // File rows run top first, so cells[0] is the ninth line; every row needs at least
            // nine characters, as free and drawScene read columns 0 to 8.
            cells[row] = rows[8 - row].toCharArray();
            // The 'S' itself stays in cells and draws as floor; with no 'S' in any row the
            // character keeps the cell it had.
            if (rows[8 - row].indexOf('S') >= 0) {
                character.setCell(rows[8 - row].indexOf('S'), row);
            }
        }
        this.level = level;
        // A new array rather than clearing the old one, so an array got earlier from getKeys keeps
        // the previous level's keys.
        keys = new boolean[3];
        moveNumber = 0;
        tutNumber = 0;
        endGame = false;
    }
    
    public void moveUp(boolean b) {
        move(OCharacter.UP);
    }
    
    public void moveDown(boolean b) {
        move(OCharacter.DOWN);
    }
    
    public void moveLeft(boolean b) {
        move(OCharacter.LEFT);
    }
    
    public void moveRight(boolean b) {
        move(OCharacter.RIGHT);
    }
    
    // A move counts only when the character can leave its cell.
    private void move(int where) {
        // A dropped swipe changes neither counter, so swiping into a wall on a fresh level leaves
        // moveNumber at 0.
        if (character.getMoving() || endGame || !free(where)) {
            return;
        }
        moveNumber++;
        tutNumber = Math.min(tutNumber + 1, 3);
        character.setMoving(true, where);
    }
    
    private boolean free(int where) {
        int x = character.getCellX() + OCharacter.DX[where];
        int y = character.getCellY() + OCharacter.DY[where];
        // cells is read [y][x]: y picks the row and x the column. A character at (8, 4) moving
        // RIGHT gives x = 9, which is off the board and so blocked.
        return x >= 0 && x < 9 && y >= 0 && y < 9 && cells[y][x] != '#';
    }
    
    public void drawScene() {
        // size is width / 9, so the board is a square as wide as the screen, lifted by (height -
        // width) / 2 to centre it: on 540 x 960 that is 60-pixel cells from 210 up, and cell (2,
        // 1) is drawn at (120, 270).
        float size = character.getObjSize();
        batch.begin();
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                char c = cells[row][col];
                // Floor and 'S' give null and draw nothing; a key stops being drawn once taken.
                String name = c == '#' ? "wall" : c == 'G' ? "goal" : c >= '1' && c <= '3' && !keys[c - '1'] ? "key" + c : null;
                if (name != null) {
                    batch.draw(txtAtlas.findRegion(name), col * size, (WhichWay.height - WhichWay.width) / 2 + row * size, size, size);
                }
            }
        }
        batch.end();
    }
    
    /**
     * Steps the slide by one frame, then draws the character.
     */
    public void drawCharacter() {
        // step is true only on the frame a new cell is entered, every fourth call, so keys, goal
        // and walls are checked once per cell.
        if (character.getMoving() && character.step()) {
            // The key is taken on each cell entered, including the one where the slide stops.
            char c = cells[character.getCellY()][character.getCellX()];
            if (c >= '1' && c <= '3') {
                keys[c - '1'] = true;
            }
            // The goal ends the slide even when the way past it is free.
            if (c == 'G') {
                character.setMoving(false, character.getWhereMoving());
                finish();
            } else if (!free(character.getWhereMoving())) {
                character.setMoving(false, character.getWhereMoving());
            }
        }
        
        float size = character.getObjSize();
        batch.begin();
        // The render position is the centre, so half a cell is taken off for the sprite's corner,
        // with drawScene's vertical offset.
        batch.draw(txtAtlas.findRegion("character"), character.getRPosX() - size / 2,
            (WhichWay.height - WhichWay.width) / 2 + character.getRPosY() - size / 2, size, size);
        batch.end();
    }
    
    // The next level becomes the one to play, and is saved, unless this was the last.
    private void finish() {
        endGame = true;
        if (level < LAST_LEVEL) {
            WhichWay.level = level + 1;
            // Chapters are twelve levels: finishing level 11 gives level 12 and chapter 1.
            WhichWay.chapter = WhichWay.level / 12;
            // Saved under the preferences name and key that WhichWay.create reads at launch, and
            // flushed at once.
            Gdx.app.getPreferences("levels").putInteger("level", WhichWay.level).flush();
        }
    }
    
    public boolean getEndGame() {
        return endGame;
    }
    
    /**
     * The number of keys taken.
     */
    public int getSuccess() {
        return (keys[0] ? 1 : 0) + (keys[1] ? 1 : 0) + (keys[2] ? 1 : 0);
    }
    
    public boolean[] getKeys() {
        return keys;
    }
    
    public int getMoveNumber() {
        return moveNumber;
    }
    
    public int getTutNumber() {
        return tutNumber;
    }
    
    public OCharacter getCharacter() {
        return character;
    }
}
