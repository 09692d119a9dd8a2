package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Location loader, the screen of GameEngine state 6. It runs once the server has sent the 5888
 * snapshot, after a location change and after a turn-based battle. step() does one part of the work
 * per tick, counting state from 0 to 8; at 9 the location is ready and the engine returns to state
 * 1. GameEngine.setState ignores any switch away from state 6 while state is below 9.
 *
 * data is the fifth table of the server archive (GameScreen.startDataLoad). Like the other archive
 * tables it is read with a DataInputStream, big-endian:
 * - a short location count, then per location: a short location id, a short length and that many
 *   bytes of the location's .map file, a short length and that many bytes of its .mdp file (the
 *   layouts MapView.loadMap reads), then a byte count of exits and per exit, in the order of the
 *   .mdp teleport points, the short id of the location it leads to and the short entry point there;
 * - a short monster count, then per monster: a short id (the ids the .mdp files name), the name
 *   (string table indices, as ItemStore.readString reads them), the byte level, the shorts hp, mp,
 *   attack, magic attack and accuracy, and the bytes aggro range in tiles, aggressive (1 attacks on
 *   sight) and attack kind (1 physical, 2 magic).
 *
 * Unit table layout built here, the one BattleScreen3 and UnitManager index: entry 0 the player,
 * entries 1 to mapData.mode the monsters, one entry left for the pet, the mapData.focusRow NPCs,
 * the mapData.count map objects, one spare entry and the 20 entries of other players;
 * mapData.level counts them all. The monster types use sprite slots 4 and up, the same codes
 * ObjectPool.getItemByCode reads.
 */
public final class GameFlow {
    public static int state;
    public static byte[] data;
    /**
     * Where each teleport point of the current location leads, indexed like the points
     * (GameEngine.selectedIndex).
     */
    public static short[] mapIds;
    public static short[] entryIds;
    private GameEngine owner;

    public GameFlow(GameEngine owner) {
        this.owner = owner;
    }

    public final void init() {
        state = 0;
    }

    public final void step() {
        final MapView map = this.owner.mapView.battleMap;
        final UnitManager renderer = this.owner.mapView.renderer;
        final PlayerState2 player = PlayerState2.getInstance();
        switch (state) {
            case 0: {
                // The previous location's units, markers and monster records are dropped first.
                renderer.reset();
                // reset drops the skills' sprites too; BattleScreen3.init reloads them when flagged.
                player.locked = true;
                MarkerPool.clear();
                ObjectPool.releaseAll();
                break;
            }
            case 1: {
                if (!findLocation(player.slotId)) {
                    // Without the location's files nothing can be shown; the engine falls back to
                    // the disconnect screen.
                    GameEngine.handleDisconnect();
                    return;
                }
                break;
            }
            case 2: {
                map.mapData = GameData2.getInstance();
                map.loadMap(player.slotId);
                break;
            }
            case 3: {
                map.buildMap();
                break;
            }
            case 4: {
                loadMonsters(map.mapData, renderer);
                break;
            }
            case 5: {
                placePlayer(map, renderer, player);
                break;
            }
            case 6: {
                placeMonsters(map.mapData);
                break;
            }
            case 7: {
                placeNpcs(map.mapData);
                break;
            }
            case 8: {
                placeObjects(map.mapData);
                final short count = map.mapData.level;
                renderer.unitIndex = new int[count];
                for (int i = 0; i < count; ++i) {
                    renderer.unitIndex[i] = i;
                }
                // The other players are placed by BattleScreen3 on its first update in state 1.
                BattleScreen3.setPlaceUnitsPending(true);
                final GameState unit = EntryTable.getEntry(0);
                map.scroll(unit.startTick - map.viewWidth / 2, unit.endTick - map.viewHeight / 2);
                break;
            }
        }
        ++state;
        if (state == 9) {
            GameEngine.setState(1);
        }
    }

    /**
     * The bar fills in ninths as the steps run, drawn as GameEngine draws it for state 12.
     */
    public final void render(final Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        final Image frame = UiImages.getLoadFrame();
        final Image bar = UiImages.getLoad();
        g.drawImage(frame, GameData.screenWidth - frame.getWidth() >> 1, GameData.screenHeight - 50, 20);
        g.setClip(GameData.screenWidth - bar.getWidth() >> 1, GameData.screenHeight - 45, state * bar.getWidth() / 9, 4);
        g.drawImage(bar, GameData.screenWidth - bar.getWidth() >> 1, GameData.screenHeight - 45, 20);
        g.setColor(65280);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        final String message = "Подождите...";
        g.drawString(message, GameData.screenWidth - RenderUtil.defaultFont.stringWidth(message) >> 1, GameData.screenHeight - 50 - RenderUtil.defaultFont.getHeight(), 20);
    }

    /**
     * Drops the exits of the last location; used when the connection is torn down.
     */
    public static void resetWaypoints() {
        mapIds = null;
        entryIds = null;
    }

    /**
     * Hands the location's .map and .mdp files to MapView. Returns false when the table has no
     * record with this id.
     */
    private static boolean findLocation(final short id) {
        if (data == null) {
            return false;
        }
        final DataInputStream stream = ItemStore.openBytes(data);
        try {
            final short count = stream.readShort();
            for (short i = 0; i < count; ++i) {
                final short locationId = stream.readShort();
                final byte[] mapFile = new byte[stream.readShort()];
                stream.readFully(mapFile);
                final byte[] eventFile = new byte[stream.readShort()];
                stream.readFully(eventFile);
                final byte exitCount = stream.readByte();
                if (locationId == id) {
                    MapView.mapFileData = mapFile;
                    MapView.eventFileData = eventFile;
                    mapIds = new short[exitCount];
                    entryIds = new short[exitCount];
                    for (byte j = 0; j < exitCount; ++j) {
                        mapIds[j] = stream.readShort();
                        entryIds[j] = stream.readShort();
                    }
                    stream.close();
                    return true;
                }
                stream.skip(exitCount * 4);
            }
            stream.close();
        }
        catch (IOException ex) {}
        return false;
    }

    /**
     * One ObjectPool record and one sprite slot per monster type of the location. speed counts the
     * distinct monster ids of the .mdp file and xs holds them.
     */
    private static void loadMonsters(final GameData2 mapData, final UnitManager renderer) {
        renderer.sprites = new SpriteData[4 + mapData.speed];
        renderer.spriteImages = new Image[4 + mapData.speed];
        renderer.sprites[0] = new SpriteData("a1", "1");
        renderer.spriteImages[0] = RenderUtil.loadSpriteImage("1");
        renderer.sprites[1] = new SpriteData("a15", "3");
        renderer.spriteImages[1] = RenderUtil.loadSpriteImage("3");
        renderer.sprites[2] = new SpriteData("a27", "5");
        renderer.spriteImages[2] = RenderUtil.loadSpriteImage("5");
        renderer.sprites[3] = new SpriteData("a40", "7");
        renderer.spriteImages[3] = RenderUtil.loadSpriteImage("7");
        // The popups of UnitManager.paintDamageNumbers: the digit sheets of styles 0 and 1, an icon
        // per stat type (ItemEffects' 39 names, 1-based) and the three bursts of a hit (the
        // 999-hit ones and the plain ones).
        renderer.textImages = new Image[] {UiImages.getNumIcon(1), UiImages.getNumIcon(2)};
        renderer.numberImages = new Image[40];
        for (int i = 1; i < 40; ++i) {
            renderer.numberImages[i] = UiImages.getMessage();
        }
        renderer.hitImages = new Image[] {RenderUtil.loadImage("effect/0"), RenderUtil.loadImage("effect/1"), RenderUtil.loadImage("effect/shine")};
        renderer.idleImages = renderer.hitImages;
        ObjectPool.setCount(mapData.speed);
        for (byte i = 0; i < mapData.speed; ++i) {
            renderer.sprites[4 + i] = new SpriteData("n" + mapData.xs[i]);
            renderer.spriteImages[4 + i] = RenderUtil.loadSpriteImage("n" + mapData.xs[i]);
            readMonster(mapData.xs[i], ObjectPool.getItem(i));
        }
    }

    private static void readMonster(final short id, final CharacterRecord record) {
        final DataInputStream stream = ItemStore.openBytes(data);
        try {
            // The location records come first and are skipped whole.
            for (short count = stream.readShort(), i = 0; i < count; ++i) {
                stream.skip(2L);
                stream.skip(stream.readShort());
                stream.skip(stream.readShort());
                stream.skip(stream.readByte() * 4);
            }
            for (short count = stream.readShort(), i = 0; i < count; ++i) {
                final short monsterId = stream.readShort();
                if (monsterId == id) {
                    record.key = monsterId;
                    record.name = ItemStore.getInstance().readString(stream);
                    record.type = stream.readByte();
                    record.attack = stream.readShort();
                    record.defense = stream.readShort();
                    record.speed = stream.readShort();
                    record.mana = stream.readShort();
                    record.fatigue = stream.readShort();
                    record.gender = stream.readByte();
                    record.alive = stream.readByte() == 1;
                    record.mood = stream.readByte();
                    stream.close();
                    return;
                }
                ItemStore.getInstance().skipString(stream);
                stream.skip(14L);
            }
            stream.close();
        }
        catch (IOException ex) {}
    }

    /**
     * level counts every entry of the location (MapView.loadEventData). The player stands on the
     * tile the server named, facing its direction, with the hit points kept in PlayerState2.
     */
    private static void placePlayer(final MapView map, final UnitManager renderer, final PlayerState2 player) {
        EntryTable.clearAll();
        EntryTable.setCount(map.mapData.level);
        final GameState unit = EntryTable.getEntry(0);
        unit.resetDefaults();
        unit.setActive(true);
        unit.setKind(0);
        // Side 1 gives look 0 or 1 and side 2 gives 2 or 3; gender 1 takes the lower value.
        if (player.wallet.primary == 1) {
            unit.level = (short)((player.wallet.secondary == 1) ? 0 : 1);
        }
        else {
            unit.level = (short)((player.wallet.secondary == 1) ? 2 : 3);
        }
        unit.startTick = player.targetX * 16 + 8;
        unit.endTick = player.targetY * 16 + 16;
        unit.phase = player.direction;
        unit.walkSpeed = 4;
        unit.tileWidth = (short)player.hp;
        unit.tileHeight = (short)player.mp;
        unit.mapRows = (short)player.hp;
        unit.mapCols = (short)player.mp;
        unit.name = player.label;
        unit.paused = true;
    }

    /**
     * Monsters start inactive at their home tile; UnitManager.spawnUnits brings them in and adds
     * their minimap markers. Their marker rows are left free for it, after the NPC rows. As there,
     * a marker row keeps the index of its unit entry.
     */
    private static void placeMonsters(final GameData2 mapData) {
        int slot = 0;
        for (byte i = 0; i < mapData.focusRow; ++i) {
            slot = MapView.addMarker(mapData.states[i], mapData.counters[i], 65975, mapData.mode + 2 + i, slot);
        }
        while (slot < MapView.markers.length) {
            slot = MapView.addMarker(0, 0, -1, -1, slot);
        }
        for (byte i = 0; i < mapData.mode; ++i) {
            final GameState unit = EntryTable.getEntry(i + 1);
            unit.resetDefaults();
            unit.setKind(-1);
            unit.level = (short)(4 + mapData.ys[i]);
            unit.delay = mapData.marks[i] * 16 + 8;
            unit.totalTime = mapData.hits[i] * 16 + 16;
            unit.rank = 0;
            // the step in pixels a frame that UnitManager.moveUnit reads; players walk at 4
            unit.walkSpeed = 2;
        }
    }

    /**
     * NPC k stands on its blocked tile, draws the marker MarkerPool holds at index k, and is spoken
     * to under the id k * 256 + 4 (UnitManager.trySleep).
     */
    private static void placeNpcs(final GameData2 mapData) {
        MarkerPool.allocate(mapData.focusRow);
        final int base = mapData.mode + 2;
        for (byte i = 0; i < mapData.focusRow; ++i) {
            final MapMarker marker = MarkerPool.get(i);
            marker.code = (short)(i * 256 + 4);
            marker.text = BattleData.getLabel(marker.code);
            marker.loadImage(mapData.hp[mapData.timers[i]]);
            final GameState unit = EntryTable.getEntry(base + i);
            unit.resetDefaults();
            unit.setActive(true);
            unit.setKind(2);
            unit.level = i;
            unit.maxHp = marker.getWidth();
            unit.hp = marker.getHeight();
            unit.startTick = mapData.states[i] * 16 + 8;
            unit.endTick = mapData.counters[i] * 16 + 16;
        }
    }

    /**
     * Map objects of kind 1 in the .mdp file are units of kind 3, so they sort in depth with the
     * others. Each draws images[shortsC] shifted by shortsD, shortsE inside its own rectangle.
     */
    private static void placeObjects(final GameData2 mapData) {
        final int base = mapData.mode + mapData.focusRow + 2;
        for (short i = 0; i < mapData.count; ++i) {
            final GameState unit = EntryTable.getEntry(base + i);
            unit.resetDefaults();
            unit.setActive(true);
            unit.setKind(3);
            unit.level = mapData.shortsC[i];
            unit.offsetX = mapData.shortsD[i];
            unit.offsetY = mapData.shortsE[i];
            unit.maxHp = mapData.bytesD[i];
            unit.hp = mapData.bytesE[i];
            unit.startTick = mapData.shortsF[i] + (unit.maxHp >> 1);
            unit.endTick = mapData.shortsG[i] + unit.hp;
        }
    }
}
