/*
 * Loads the texture pack and two sounds into one shared AssetManager, then builds a skin whose
 * drawables are the pack's regions and registers button styles on it by name. load() must run
 * before any screen or LevelEditor reads manager or skin, as both stay null until it does.
 */
package com.dalnonor.whichway.core;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * The texture pack, the sounds and a skin built from the pack's regions.
 */
public class Assets {
    public static AssetManager manager;
    public static Skin skin;
    
    public static void load() {
        manager = new AssetManager();
        manager.load("data/graphics/WhichWayPack.pack", TextureAtlas.class);
        manager.load("data/sounds/click.wav", Sound.class);
        manager.load("data/sounds/leveldone.wav", Sound.class);
        // Blocks until every queued asset is in, so the get calls below find them.
        manager.finishLoading();
        
        // Every region of the pack is a drawable of the same name.
        skin = new Skin(manager.get("data/graphics/WhichWayPack.pack", TextureAtlas.class));
        for (String style : new String[] {"homebutton1", "nextlevelbutton", "refreshbutton1", "playbutton"}) {
            skin.add(style, new Button.ButtonStyle(skin.getDrawable(style), null, null));
        }
        // Checked while sound is off.
        skin.add("soundbutton", new Button.ButtonStyle(skin.getDrawable("soundon"), null, skin.getDrawable("soundoff")));
    }
}
