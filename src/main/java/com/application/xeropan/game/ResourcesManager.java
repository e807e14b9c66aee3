/*
 * Turns the JSON map data in assets into MapResources for the island scene, using engine objects
 * handed over by prepareManager, which must run before any load method because activity, camera
 * and vbom are read from those fields. Each shared layer, and then the chosen island's indicators,
 * becomes a MapObject layer whose children carry sprites, atlases and flags, with positions and
 * sizes scaled from design pixels to the camera height. The JSON is parsed once and cached. Icon
 * textures are cached by drawable name until unloadGameTextures clears them.
 */
package com.application.xeropan.game;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.application.xeropan.game.models.CloudMapObject;
import com.application.xeropan.game.models.MapCoverObject;
import com.application.xeropan.game.models.MapIndicatorObject;
import com.application.xeropan.game.models.MapLandscapeObject;
import com.application.xeropan.game.models.MapObject;
import com.application.xeropan.game.models.MapResources;
import com.application.xeropan.game.presentation.XAnimatedSprite;
import com.application.xeropan.game.presentation.XSprite;
import com.application.xeropan.utils.UiUtils;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.ResourceBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds an island's MapResources from the map data in the app's assets (MAP_DATA): the object
 * layers shared by every island (the landscape), the island's own indicators and background
 * colours. The images load lazily from "gfx/<island folder>/<image>.png" when the scene loads the
 * atlases, and the music is "mfx/<island folder>.ogg"; a missing art file only leaves that texture
 * empty. Sizes and
 * positions are given for a screen DESIGN_HEIGHT pixels high and are scaled to the camera.
 * Icon textures (indicators, thematic icons) come from drawable resources by name.
 */
public class ResourcesManager {

    /**
     * Created eagerly; its fields are not set by a constructor but by prepareManager, so each new
     * activity overwrites what the previous one handed over.
     */
    private static final ResourcesManager INSTANCE = new ResourcesManager();

    private static final String MAP_DATA = "game/islands.json";
    private static final String FONT = "fonts/RobotoRegular.ttf";
    private static final String INDICATOR_IMAGE = "indikator_szurke";
    /**
     * Icon size used when the drawable reports no size of its own, or when no drawable has that
     * name.
     */
    private static final int DEFAULT_ICON_SIZE = 256;

    private Engine engine;
    private BaseIslandActivity activity;
    private Camera camera;
    private VertexBufferObjectManager vbom;

    /**
     * Null until the first getMapData call parses the asset; it is kept for the rest of the
     * process.
     */
    private JSONObject mapData;
    /**
     * Filled by getIconTextureFromResource and emptied by unloadGameTextures.
     */
    private final Map<String, ITextureRegion> iconTextures = new HashMap<>();

    public static ResourcesManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called from GameManager.onCreateResources with the engine that was just created and its
     * camera.
     */
    public static void prepareManager(Engine engine, BaseIslandActivity activity, Camera camera, VertexBufferObjectManager vbom) {
        getInstance().engine = engine;
        getInstance().activity = activity;
        getInstance().camera = camera;
        getInstance().vbom = vbom;
    }

    public Engine getEngine() {
        return engine;
    }

    public BaseIslandActivity getActivity() {
        return activity;
    }

    public Camera getCamera() {
        return camera;
    }

    public VertexBufferObjectManager getVbom() {
        return vbom;
    }

    /**
     * The resources of one island. An id the map data has no island for gets the first island's
     * layout.
     */
    public MapResources loadGameResources(int islandId) {
        try {
            JSONObject data = getMapData();
            JSONObject island = findIsland(data.getJSONArray("islands"), islandId);
            String folder = island.getString("folder");
            // Worked example: with a designHeight of 1920 and a camera 960 pixels high, scale is
            // 0.5, so an object at x 400 is placed at 200 and a mapWidth of 4000 becomes 2000.
            float scale = camera.getHeight() / data.getInt("designHeight");

            MapResources resources = new MapResources();
            resources.setScale(scale);
            // Truncated to an int after scaling; this scaled width is the one handed to landscape
            // objects.
            resources.setMapWidth((int) (data.getInt("mapWidth") * scale));
            resources.setStartBgColor(island.getString("startBgColor"));
            resources.setEndBgColor(island.getString("endBgColor"));

            JSONArray layers = data.getJSONArray("layers");
            // The shared layers come first in file order, and the island's indicator layer is
            // always added last to getObjects().
            for (int i = 0; i < layers.length(); i++) {
                resources.getObjects().add(createLayer(layers.getJSONObject(i).getJSONArray("children"), folder, scale, resources.getMapWidth()));
            }
            resources.getObjects().add(createLayer(island.getJSONArray("indicators"), folder, scale, resources.getMapWidth()));

            addFonts(resources);

            String musicPath = "mfx/" + folder + ".ogg";
            resources.setBackgroundMusicPath(musicPath);
            resources.addSound(MapResources.SoundType.BG, MusicFactory.createMusicFromAsset(activity, musicPath));
            return resources;
        } catch (JSONException e) {
            // Any missing or mistyped key, such as designHeight, fails the whole load with an
            // unchecked exception instead of producing partial resources.
            throw new IllegalStateException("Bad map data in " + MAP_DATA, e);
        }
    }

    /**
     * The level map is shown as a list (LevelListFragment), so its resources hold only the fonts.
     */
    public MapResources loadMapResources() {
        MapResources resources = new MapResources();
        addFonts(resources);
        return resources;
    }

    /**
     * Unloads the icon textures; they load again the next time they are asked for.
     */
    public void unloadGameTextures() {
        // Each texture is unloaded before the map is cleared, so the next request for a name
        // builds a fresh atlas rather than reusing an unloaded one.
        for (ITextureRegion region : iconTextures.values()) {
            region.getTexture().unload();
        }
        iconTextures.clear();
    }

    /**
     * The texture of the drawable resource of that name, loaded. Its size is the drawable's own,
     * or DEFAULT_ICON_SIZE square when the drawable has none (or does not exist).
     */
    public ITextureRegion getIconTextureFromResource(String name) {
        ITextureRegion region = iconTextures.get(name);
        if (region == null) {
            int resId = UiUtils.getDrawableResName(activity, name);
            int width = DEFAULT_ICON_SIZE;
            int height = DEFAULT_ICON_SIZE;
            // A result of 0 means no drawable has that name; the 256 by 256 default is then kept.
            if (resId != 0) {
                Drawable drawable = ContextCompat.getDrawable(activity, resId);
                if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                    width = drawable.getIntrinsicWidth();
                    height = drawable.getIntrinsicHeight();
                }
            }
            // The atlas is exactly the size of the icon, and the region covers all of it.
            BitmapTextureAtlas atlas = new BitmapTextureAtlas(width, height);
            atlas.addTextureAtlasSource(ResourceBitmapTextureAtlasSource.create(activity.getResources(), resId), 0, 0);
            region = new TextureRegion(atlas, 0, 0, width, height);
            iconTextures.put(name, region);
        }
        // Checked on every call, whether the region is cached or new, so the region returned has
        // its texture loaded.
        if (!region.getTexture().isLoadedToHardware()) {
            region.getTexture().load();
        }
        return region;
    }

    private MapObject createLayer(JSONArray children, String folder, float scale, int mapWidth) throws JSONException {
        MapObject layer = new MapObject();
        for (int i = 0; i < children.length(); i++) {
            layer.addChild(createObject(children.getJSONObject(i), folder, scale, mapWidth));
        }
        return layer;
    }

    private MapObject createObject(JSONObject json, String folder, float scale, int mapWidth) throws JSONException {
        // A missing type gives "object", and any type not listed below also becomes a plain
        // MapObject.
        String type = json.optString("type", "object");
        MapObject object;
        if ("landscape".equals(type)) {
            object = new MapLandscapeObject();
            ((MapLandscapeObject) object).setMapWidth(mapWidth);
        } else if ("cloud".equals(type)) {
            object = new CloudMapObject();
        } else if ("cover".equals(type)) {
            object = new MapCoverObject();
        } else if ("indicator".equals(type)) {
            object = new MapIndicatorObject();
        } else {
            object = new MapObject();
        }
        // Only z, x and y are required here (get* throws when they are absent); the other fields
        // fall back to the defaults given.
        object.setZ(json.getInt("z"));
        object.setVisible(json.optBoolean("visible", true));
        object.setBoss(json.optBoolean("boss", false));
        object.setBossGroupId(json.optInt("bossGroupId", 0));
        object.setDeadImage(json.optString("deadImage", null));
        object.setTopicId(json.optInt("topicId", 0));
        object.setGrammar(json.optBoolean("grammar", false));

        float x = (float) json.getDouble("x") * scale;
        float y = (float) json.getDouble("y") * scale;

        // Indicators ignore the JSON image and size; each one shares the grey indicator icon
        // texture, drawn at the scaled position, and gets no atlas of its own.
        if (object instanceof MapIndicatorObject) {
            object.setImage(INDICATOR_IMAGE);
            object.setSpriteObject(new XSprite(x, y, getIconTextureFromResource(INDICATOR_IMAGE), vbom));
            return object;
        }

        String image = json.getString("image");
        float width = (float) json.getDouble("width") * scale;
        float height = (float) json.getDouble("height") * scale;
        int frames = json.optInt("frames", 1);
        object.setImage(image);
        object.setAnim(frames > 1);

        // Animation frames lie side by side, so the atlas is frames times the width wide, rounded
        // up. For example, a scaled width of 100.4 with 4 frames gives ceil(401.6), which is 402
        // pixels.
        BitmapTextureAtlas atlas = new BitmapTextureAtlas((int) Math.ceil(width * frames), (int) Math.ceil(height));
        atlas.addTextureAtlasSource(AssetBitmapTextureAtlasSource.create(activity.getAssets(), "gfx/" + folder + "/" + image + ".png"), 0, 0);
        object.setAtlas(atlas);

        Sprite sprite;
        if (object.isAnim()) {
            // With more than one frame, the tiled region splits the atlas into that many columns
            // of the given width.
            sprite = new XAnimatedSprite(x, y, new TiledTextureRegion(atlas, 0, 0, width, height, frames), vbom);
        } else {
            sprite = new Sprite(x, y, new TextureRegion(atlas, 0, 0, width, height), vbom);
        }
        object.setSpriteObject(sprite);
        return object;
    }

    private void addFonts(MapResources resources) {
        // Each of the four fonts is loaded as soon as it is created, so a scene receives them
        // ready to draw.
        resources.addFont(MapResources.FontType.WHITE_BIG_TEXT, createFont(48, android.graphics.Color.WHITE));
        resources.addFont(MapResources.FontType.BLUE_TEXT, createFont(36, android.graphics.Color.parseColor("#1E88E5")));
        resources.addFont(MapResources.FontType.WHITE_SMALL_TEXT, createFont(30, android.graphics.Color.WHITE));
        resources.addFont(MapResources.FontType.GREEN_TEXT, createFont(36, android.graphics.Color.parseColor("#43A047")));
    }

    private Font createFont(float size, int color) {
        Font font = FontFactory.createFromAsset(activity.getAssets(), FONT, size, true, color);
        font.load();
        return font;
    }

    private JSONObject findIsland(JSONArray islands, int islandId) throws JSONException {
        for (int i = 0; i < islands.length(); i++) {
            if (islands.getJSONObject(i).getInt("id") == islandId) {
                return islands.getJSONObject(i);
            }
        }
        // An unknown id falls back to the first island; an empty islands array throws
        // JSONException, which loadGameResources turns into an IllegalStateException.
        return islands.getJSONObject(0);
    }

    /**
     * Synchronized so that concurrent first calls parse the asset only once; the whole file is
     * read into memory and decoded as UTF-8 before parsing.
     */
    private synchronized JSONObject getMapData() throws JSONException {
        if (mapData == null) {
            try {
                InputStream in = activity.getAssets().open(MAP_DATA);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                mapData = new JSONObject(out.toString("UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException("Map data missing: " + MAP_DATA, e);
            }
        }
        return mapData;
    }
}
