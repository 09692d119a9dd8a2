/*
 * Decodes server responses and copies their fields into static game-state holders such as
 * PlayerState, PlayerState2, BattleData, GameState2, GameSettings2, SlotTable, ResourceStore and
 * GameData3. Each public handler receives a result byte, passed as `mode` or read from
 * `ByteReader.mode`, and usually a reader positioned at the payload. It reads fields in a fixed
 * sequence, branches on the result byte, then raises a ready or pending flag that screen code can
 * poll. Because the reader is sequential, a handler must read exactly what the server sent and in
 * the same order; one skipped or extra read shifts every later field. Many handlers first call
 * markPacketReceived, which records the result byte in lastOpcode and sets received, and several
 * build stacked floating text rows for PlayerState2.queueA and queueB.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

/** Handles server responses and stores their results in the game state. */
public final class PacketDispatcher {

    /**
     * Only read and written through isReady and setReady; nothing else in this class changes it.
     */
    private static boolean ready = false;
    /**
     * Set by onBlobData once a full set of blobs has been decoded, and cleared only through
     * setPending, so a caller can consume the blobs once and then reset the flag.
     */
    private static boolean pending = false;
    /**
     * Holds the result byte of the most recent packet passed to markPacketReceived, not an opcode
     * from the packet header; handlers that skip markPacketReceived leave it unchanged.
     */
    public static byte lastOpcode;
    /**
     * Set to true by every markPacketReceived call and never cleared in this class, so a caller
     * waiting for a reply has to reset it before sending.
     */
    public static boolean received = false;
    /**
     * Stays -1 until the first successful onBlobData, then holds the number of blocks that were
     * read.
     */
    private static byte blockCount = -1;
    /**
     * Parallel to blobs: entry i is the byte length that was read for blobs[i].
     */
    private static int[] blockSizes = null;
    /**
     * Replaced as a whole on each successful onBlobData; getBlobs returns this array itself, so a
     * caller sees the newest set.
     */
    private static byte[][] blobs = null;

    /**
     * Result 1 carries one message string for GameData3.message; result 0 carries no payload, and
     * any other result is only recorded.
     */
    public static void onTextUpdate(byte mode, ByteReader r) {
        markPacketReceived(mode);
        switch (mode) {
            case 0:
                break;
            case 1:
                GameData3.message = r.readString();
                break;
        }
    }

    /**
     * Carries no payload, so only the result byte is recorded for a waiting caller.
     */
    public static void acknowledgeText(byte mode) {
        markPacketReceived(mode);
    }

    /**
     * Result 0 carries a short count followed by that many fixed-layout entries; the phase and
     * dirty flag are updated for every result so the map view redraws even when no list arrives.
     */
    public static void onMapUpdate(byte mode, ByteReader r) {
        markPacketReceived(mode);
        switch (mode) {
            case 0:
                // The count is a signed short; a negative value makes the array allocations below
                // throw before any field of GameData3 changes.
                short n = r.readShort();
                int[] score = new int[n];
                short[] cost = new short[n];
                short[] level = new short[n];
                short[] range = new short[n];
                String[] caption = new String[n];
                // Each entry is an int, three shorts and a string, in that order; with n = 2 the
                // loop reads 2 × (4 + 2 + 2 + 2) bytes plus two strings.
                for (int i = 0; i < n; i++) {
                    score[i] = r.readInt();
                    cost[i] = r.readShort();
                    level[i] = r.readShort();
                    range[i] = r.readShort();
                    caption[i] = r.readString();
                }
                // The five arrays are published only after the whole list has been read, so
                // GameData3 never holds arrays of different lengths from different packets.
                GameData3.scores = score;
                GameData3.costs = cost;
                GameData3.levels = level;
                GameData3.ranges = range;
                GameData3.captions = caption;
                break;
        }
        // The result byte doubles as the map phase, so result 0 is stored as phase 0 as well.
        GameData3.phase = mode;
        GameData3.dirty = true;
    }

    /**
     * Acknowledgement with no payload; only the result byte is recorded.
     */
    public static void acknowledgeMap(byte mode) {
        markPacketReceived(mode);
    }

    /**
     * Loads the full character profile at login in one pass: stats, equipment, bag, chest, unit
     * records, position, clan and marriage data, companion, then session fields. It finishes by
     * pausing the engine and calling GameEngine.startLevel, so every field of PlayerState2 must be
     * filled before that call.
     */
    public static void onPlayerDataLoad(byte mode, ByteReader r) {
        markPacketReceived(mode);
        PlayerState2 player = PlayerState2.getInstance();
        // The wallet stats come before the storage stats on the wire; onPartyStatus reads the same
        // two records in the opposite order.
        player.wallet = GameDataCodec.readPlayerStats(r);
        player.storage = GameDataCodec.readPlayerStats(r);
        // Exactly 11 equipment records follow, one per slot index; onBattleRewards and
        // onBattleSync later read 11 durability values against these same indexes, so reserve must
        // be filled here before either of them runs.
        player.reserve = new Item2[11];
        for (byte i = 0; i < 11; i++) {
            player.reserve[i] = GameDataCodec.readTurnRecord(r);
        }
        // The stored bag size is clamped to the bag's capacity, but every record the server sent
        // is still read so the reader stays aligned. For example, with a capacity of 30 and a
        // count of 32, bagSize becomes 30, 32 records are read and the last two are dropped.
        byte bagCount = r.readByte();
        player.bagSize = bagCount > player.bag.length ? (byte) player.bag.length : bagCount;
        if (bagCount > 0) {
            int n = bagCount;
            for (byte i = 0; i < n; i++) {
                Item2 item = GameDataCodec.readTurnRecord(r);
                if (i < player.bag.length) {
                    player.bag[i] = item;
                }
            }
        }
        // The chest uses the same clamp-and-drain rule as the bag: all chestCount records are
        // consumed, but only the first chest.length are kept.
        byte chestCount = r.readByte();
        player.chestSize = chestCount > player.chest.length ? (byte) player.chest.length : chestCount;
        if (chestCount > 0) {
            int n = chestCount;
            for (byte i = 0; i < n; i++) {
                Item2 item = GameDataCodec.readTurnRecord(r);
                if (i < player.chest.length) {
                    player.chest[i] = item;
                }
            }
        }
        // The unit count sizes ids and amounts; each unit record contributes its id and its level,
        // while the RecordData objects themselves are not kept after the loop.
        player.count = r.readByte();
        RecordData[] recordData = new RecordData[player.count];
        player.ids = new short[player.count];
        player.amounts = new byte[player.count];
        if (player.count > 0) {
            int n = player.count;
            for (byte i = 0; i < n; i++) {
                recordData[i] = GameDataCodec.readUnitRecord(r);
                player.ids[i] = recordData[i].id;
                player.amounts[i] = recordData[i].level;
            }
        }
        // The two target bytes must be consumed here to keep the reader aligned with the fields
        // that follow.
        player.setTarget(r.readByte(), r.readByte());
        player.setTarget(-1, -1);
        player.direction = r.readByte();
        player.setSlotId(r.readShort());
        player.kind = r.readByte();
        // Four shorts are read from the wire, but the first one is replaced below from the wallet
        // flags.
        player.consts = new short[4];
        for (byte i = 0; i < 4; i++) {
            player.consts[i] = r.readShort();
        }
        // the first code is derived from the two profile flags
        if (player.wallet.primary == 1) {
            // Mapping of (primary, secondary): (1, 1) gives 1, (1, other) gives 2, (other, 1)
            // gives 3 and (other, other) gives 4; a server value in consts[0] is always replaced.
            if (player.wallet.secondary == 1) {
                player.consts[0] = 1;
            } else {
                player.consts[0] = 2;
            }
        } else if (player.wallet.secondary == 1) {
            player.consts[0] = 3;
        } else {
            player.consts[0] = 4;
        }
        player.skills = GameDataCodec.readSmallRecord(r);
        player.label = r.readString();
        // Clan data comes next: an id as a short, a title string and a rank byte. onClanJoined
        // writes the same three GameState2 fields when the player joins later.
        GameState2.setState((int) r.readShort());
        GameState2.setTitle(r.readString());
        GameState2.setKind(r.readByte());
        // Phase, score and name use the same GameSettings2 setters that onWeddingRequestResult
        // fills from its result-0 payload.
        GameSettings2.setPhase(r.readByte());
        GameSettings2.setScore(r.readInt());
        GameSettings2.setPlayerName(r.readString());
        // A companion block follows only when this flag is 1. Its kind byte chooses the layout:
        // kinds 0 and 1 carry a player record and any other kind carries a map record; the
        // companion handlers further down share this rule.
        byte flag = r.readByte();
        SlotTable.setFallbackActive(flag == 1);
        if (flag == 1) {
            byte kind = r.readByte();
            SlotTable.setFallbackKind(kind);
            switch (kind) {
                case 0:
                case 1:
                    SlotTable.setFallbackHead(GameDataCodec.readPlayerRecord(r));
                    break;
                default:
                    SlotTable.setFallbackTail(GameDataCodec.readMapRecord(r));
                    break;
            }
        }
        // A seed short, a slot-table mode byte and a tick int close the payload, in that order.
        PlayerState2.setSeed(r.readShort());
        SlotTable.setMode(r.readByte());
        player.tick = r.readInt();
        // Current health and mana start at the wallet's maxima, and the shift and tier counters
        // start at zero for the new session.
        player.hp = player.wallet.health;
        player.mp = player.wallet.speed;
        player.shift = 0;
        player.tier = 0;
        // Session and team state are cleared before the level starts, so no stale battle session
        // or team request survives a reload.
        SceneManager2.setSessionId((short) -1);
        TeamInviteManager.setBusy(false);
        // The engine is paused before startLevel and the player is made visible and locked;
        // onMainPlayerSnapshot later sees the paused engine and is the step that unpauses it.
        GameEngine.setPaused(true);
        PlayerState2 current = PlayerState2.getInstance();
        PlayerState2.getInstance().visible = true;
        current.locked = true;
        GameEngine.startLevel();
    }

    /**
     * Only result 0 carries a payload, and that payload is read before the tutorial state is
     * chosen. The result is recorded on both branches so a waiting caller is always released.
     */
    public static void onSceneEnter(byte mode, ByteReader r) {
        switch (mode) {
            case 0:
                // The int stored in stage is the player's own id; onChatMessage, onTeamMemberLeft
                // and onClanMemberEvent compare incoming ids against it.
                PlayerState2.getInstance().stage = r.readInt();
                // An unused string sits between the id and the protocol flag and must be read to
                // keep alignment.
                r.readString();
                ByteReader.setProtocolFlag(r.readByte());
                GameThread.getInstance().setPlayerId(PlayerState2.getInstance().stage);
                // For each of these three settings, a wire value of 0 means enabled and any other
                // value means disabled.
                GameSettings.debugMode = r.readByte() == 0;
                GameSettings.vibrateOn = r.readByte() == 0;
                GameSettings.autoSave = r.readByte() == 0;
                break;
        }
        // GameData3.mode comes from onServerList; a value of 1 starts the tutorial at step 0 with
        // a reset timer, and any other value sets step -1.
        if (GameData3.mode == 1) {
            markPacketReceived(mode);
            BattleScreen3.tutorialStep = 0;
            BattleScreen3.tutorialTimer = 0;
        } else {
            markPacketReceived(mode);
            BattleScreen3.tutorialStep = -1;
        }
    }

    /**
     * Applies the rewards of a won fight: dropped items go into the bag with floating name rows in
     * queueB, and experience, money and the slot value go to storage with rows in queueA. It also
     * reads the new durability of all 11 equipment slots and shows a toast when a slot crosses a
     * threshold.
     */
    public static void onBattleRewards(byte mode, ByteReader r) {
        // The result is recorded before the mode check, so a non-zero result still releases a
        // waiting caller even though nothing else is read.
        markPacketReceived(mode);
        int a = 0, b = 0;
        Vector rowsA = new Vector();
        Vector rowsB = new Vector();
        switch (mode) {
            case 0:
                break;
            default:
                return;
        }
        PlayerState2 player = PlayerState2.getInstance();
        // All (mod, item) pairs are read before any item is added, so the bag checks below never
        // interleave with reads from the reader.
        byte itemCount = r.readByte();
        if (itemCount > 0) {
            Item2[] items = new Item2[itemCount];
            byte[] mods = new byte[itemCount];
            int n = itemCount;
            for (byte i = 0; i < n; i++) {
                mods[i] = r.readByte();
                items[i] = GameDataCodec.readTurnRecord(r);
            }
            // Chooses the y of the first new row in queueB. With the queue empty it is hudTop;
            // otherwise the last row of the last batch is examined, and if its offset is at least
            // hudTop − fontHeight − 2 the new rows continue one line below it, else they restart
            // at hudTop. For example, with hudTop 200 and fontHeight 12 the threshold is 186, so a
            // last offset of 190 gives y = 202 and a last offset of 150 gives y = 200.
            int y = PlayerState2.queueB.size() > 0
                    ? (((TextInfo) ((Vector) PlayerState2.queueB.elementAt(PlayerState2.queueB.size() - 1))
                    .elementAt(((Vector) PlayerState2.queueB.elementAt(PlayerState2.queueB.size() - 1)).size() - 1)).offset >= BattleScreen3.hudTop - RenderUtil.fontHeight - 2
                    ? ((TextInfo) ((Vector) PlayerState2.queueB.elementAt(PlayerState2.queueB.size() - 1))
                    .elementAt(((Vector) PlayerState2.queueB.elementAt(PlayerState2.queueB.size() - 1)).size() - 1)).offset + RenderUtil.fontHeight
                    : BattleScreen3.hudTop)
                    : BattleScreen3.hudTop;
            n = itemCount;
            for (byte i = 0; i < n; i++) {
                // A mod value of 1 skips the add, and the item is shown as a full-bag row instead.
                if (mods[i] != 1) {
                    if (player.addItem(items[i])) {
                        // The low-space check runs after addItem has succeeded; for example, with
                        // bagSize at 37 the sum 38 exceeds 37, so a warning row is placed above
                        // the item's name.
                        if (player.bagSize + 1 > 37) {
                            TextInfo warn = new TextInfo();
                            warn.text = new StringBuffer("В рюкзаке мало места");
                            warn.offset = y;
                            warn.length = 1638623;
                            rowsB.addElement(warn);
                            y += RenderUtil.fontHeight;
                        }
                        TextInfo ti = new TextInfo();
                        // The row text is the cached name for the item code, and its colour comes
                        // from Item2.rarityColor.
                        ti.text = new StringBuffer(StringCache.getText(items[i].code));
                        ti.offset = y;
                        ti.length = Item2.rarityColor(items[i]);
                        rowsB.addElement(ti);
                        y += RenderUtil.fontHeight;
                    } else {
                        TextInfo ti = new TextInfo();
                        ti.text = new StringBuffer("Рюкзак полон");
                        ti.offset = y;
                        ti.length = 1638623;
                        rowsB.addElement(ti);
                        y += RenderUtil.fontHeight;
                    }
                } else {
                    TextInfo ti = new TextInfo();
                    ti.text = new StringBuffer("Рюкзак полон");
                    ti.offset = y;
                    ti.length = 1638623;
                    rowsB.addElement(ti);
                    y += RenderUtil.fontHeight;
                }
            }
            if (y == 0 && PlayerState2.queueB.size() > 0) {
                Vector last = (Vector) PlayerState2.queueB.elementAt(PlayerState2.queueB.size() - 1);
                last.elementAt(last.size() - 1);
            }
        }
        // The same placement rule as for queueB, applied to queueA; the two queues are stacked
        // independently.
        int yA = PlayerState2.queueA.size() > 0
                ? (((TextInfo) ((Vector) PlayerState2.queueA.elementAt(PlayerState2.queueA.size() - 1))
                .elementAt(((Vector) PlayerState2.queueA.elementAt(PlayerState2.queueA.size() - 1)).size() - 1)).offset >= BattleScreen3.hudTop - RenderUtil.fontHeight - 2
                ? ((TextInfo) ((Vector) PlayerState2.queueA.elementAt(PlayerState2.queueA.size() - 1))
                .elementAt(((Vector) PlayerState2.queueA.elementAt(PlayerState2.queueA.size() - 1)).size() - 1)).offset + RenderUtil.fontHeight
                : BattleScreen3.hudTop)
                : BattleScreen3.hudTop;
        // The experience gain is added to storage.weight locally, and the server's total, read
        // next, replaces the sum if the two differ.
        int exp = r.readInt();
        player.storage.weight = exp + player.storage.weight;
        TextInfo ti = new TextInfo();
        { StringBuffer sb = new StringBuffer(); sb.append("Опыт: "); sb.append(exp); ti.text = sb; }
        ti.offset = yA;
        ti.length = 1638623;
        rowsA.addElement(ti);
        yA += RenderUtil.fontHeight;
        int totalExp = r.readInt();
        if (totalExp != player.storage.weight) {
            player.storage.weight = totalExp;
        }
        // The slot value is both added to storage.extra and stored in levelCaps at the currently
        // selected index.
        short slotVal = r.readShort();
        player.storage.extra = slotVal + player.storage.extra;
        player.levelCaps[player.selected] = slotVal;
        // Money goes through storage.addValue, unlike experience, which is added to the field
        // directly.
        int m = r.readInt();
        player.storage.addValue(m);
        ti = new TextInfo();
        { StringBuffer sb = new StringBuffer(); sb.append("Деньги: "); sb.append(m); ti.text = sb; }
        ti.offset = yA;
        ti.length = 1638623;
        rowsA.addElement(ti);
        // Each of the 11 durability shorts is always read and stored, even for an empty slot, so
        // the reader stays aligned; only slots with an item code above zero can raise a warning.
        for (byte i = 0; i < 11; i++) {
            short before = player.reserve[i].slot;
            short after = r.readShort();
            player.reserve[i].setSlot(after);
            if (player.reserve[i].code > 0) {
                // durability dropped to 10 or to 0
                if ((before > 10 & after <= 10)
                        | (before > 0 & after <= 0)) {
                    StringBuffer msg = new StringBuffer();
                    // The slot index chooses the equipment name that starts the message; indexes 5
                    // and 6 share one name, as do 9 and 10.
                    switch (i) {
                        case 0: msg.append("Оружие"); break;
                        case 1: msg.append("Шлем"); break;
                        case 2: msg.append("Броня"); break;
                        case 3: msg.append("Ботинки"); break;
                        case 4: msg.append("Перчатки"); break;
                        case 5: msg.append("Кольцо"); break;
                        case 6: msg.append("Кольцо"); break;
                        case 7: msg.append("Кулон"); break;
                        case 8: msg.append("Ехать "); break;
                        case 9: msg.append("Сокровище"); break;
                        case 10:
                            msg.append("Сокровище");
                            break;
                        default: break;
                    }
                    msg.append(" Необходим срочный ремонт ");
                    BattleScreen3.showToast(msg.toString());
                }
            }
        }
        // Only non-empty batches are queued. The y computation relies on this, because it reads
        // the last row of the last batch, and elementAt(size − 1) on an empty batch would throw.
        if (rowsA.size() > 0) {
            PlayerState2.enqueueA(rowsA);
        }
        if (rowsB.size() > 0) {
            PlayerState2.enqueueB(rowsB);
        }
    }

    /**
     * Result 0 moves the player to the new location and brings the main canvas forward. Results 1
     * to 5 drop back to engine state 1 with a toast; the toast for result 1 is shown only while
     * GameSettings2.isSoundEnabled() returns false.
     */
    public static void onLocationEnter(byte mode, short locationId, ByteTriple location) {
        markPacketReceived(mode);
        // A round index of 1, set by onArenaRoundStart, is cleared to -1 when the player changes
        // location.
        if (PlayerState3.getRoundIndex() == 1) {
            PlayerState3.setRoundIndex((byte) -1);
        }
        switch (mode) {
            case 0:
                PlayerState2 player = PlayerState2.getInstance();
                player.setSlotId(locationId);
                player.setTarget(location.first, location.second);
                player.direction = location.third;
                // If another screen is current, the display switches to MainCanvas and a repaint
                // is requested. If the canvas is already current, state 6 is set only outside
                // state 5, so a battle that is running is not interrupted.
                if (Tumo2MIDlet.display.getCurrent() != MainCanvas.getInstance()) {
                    MainCanvas.lastAction = -1;
                    GameEngine.setState(6);
                    Tumo2MIDlet.display.setCurrent(MainCanvas.getInstance());
                    GameThread.repaintPending = true;
                } else if (GameEngine.state != 5) {
                    MainCanvas.lastAction = -1;
                    GameEngine.setState(6);
                }
                // The NPC flag arrays of the previous location are cleared; onMainPlayerSnapshot
                // supplies the new ones.
                BattleData.setActiveFlags((byte[]) null);
                BattleData.setVisibleFlags((byte[]) null);
                break;
            case 1:
                GameEngine.setState(1);
                if (!GameSettings2.isSoundEnabled()) {
                    BattleScreen3.showToast("Попробуйте ещё раз, сервер не смог загрузить карту");
                }
                break;
            case 2:
                GameEngine.setState(1);
                BattleScreen3.showToast("Локация переполнена, пожалуйста пробуйте ещё раз.");
                break;
            case 3:
                GameEngine.setState(1);
                BattleScreen3.showToast("На эту локацию Вы сможете зайти в первые 10 минут часа.");
                break;
            case 4:
                GameEngine.setState(1);
                BattleScreen3.showToast("Локация для вас недоступна");
                break;
            case 5:
                GameEngine.setState(1);
                BattleScreen3.showToast("Нельзя перейти на локацию Феникс, без билета.");
                break;
        }
    }

    /**
     * Result 0 decodes the full location snapshot, while results 1 and 2 show a 2000 ms alert and
     * then return to the game canvas. In every case the map-ready flag is cleared afterwards, so
     * the snapshot's own isMapReady check still sees the value from before this packet.
     */
    public static void onLocationResult(byte mode, ByteReader r) {
        markPacketReceived(mode);
        switch (mode) {
            case 0:
                onMainPlayerSnapshot(PlayerState2.getInstance(), r);
                break;
            case 1:
                Tumo2MIDlet.display.setCurrent(
                        NicknameForm.getInstance().createAlert("Инфо", "На локации ошибка ", AlertType.INFO, 2000),
                        GameThread.canvas);
                break;
            case 2:
                Tumo2MIDlet.display.setCurrent(
                        NicknameForm.getInstance().createAlert("Инфо", "Локация переполнена, пожалуйста пробуйте ещё раз", AlertType.INFO, 2000),
                        GameThread.canvas);
                break;
        }
        MapView.setMapReady(false);
    }

    /**
     * Result 0 means the chat was accepted and shows nothing; results 1 to 6 each have their own
     * refusal text, and any other positive result gets the generic refusal text.
     */
    public static void onChatRefused(byte mode) {
        markPacketReceived(mode);
        if (mode > 0) {
            StringBuffer sb = new StringBuffer();
            if (mode == 1) {
                sb.append(" Вам отказали в разговоре, так как приват игрока закрыт");
            } else if (mode == 2) {
                sb.append("Отказ в разговоре, игрок вышел из игры.");
            } else if (mode == 3) {
                sb.append("В разговоре отказано");
            } else if (mode == 4) {
                sb.append("Вам запрещено разговаривать");
            } else if (mode == 5) {
                sb.append(" Вам нельзя общаться в этом чате ");
            } else if (mode == 6) {
                sb.append("Вы неможете сдесь общаться, так как вы ненаходитесь в клане.");
            } else {
                sb.append("В разговоре отказано");
            }
            BattleScreen3.showToast(sb.toString());
        }
    }

    /**
     * Does not call markPacketReceived, so a pushed chat line never releases a caller that is
     * waiting for a reply.
     */
    public static void onChatMessage(ByteReader r) {
        // All five fields are read before the sender check, so the payload is consumed even when
        // the message is dropped.
        byte kind = r.readByte();
        int playerId = r.readInt();
        String name = r.readString();
        byte channel = r.readByte();
        String text = r.readString();
        // The player's own messages are dropped, because stage holds the local player id set in
        // onSceneEnter.
        if (playerId == PlayerState2.getInstance().stage) {
            return;
        }
        switch (kind) {
            // Kind 0 is always written to ChatLog. A line whose sender name is the reminder name
            // is shown as a toast with its channel; any other sender goes to the battle log.
            case 0:
                ChatLog.addMessage(kind, playerId, name, text, channel, "");
                if (!name.equals("Напоминание ")) {
                    BattleScreen3.addLogEntry(kind, name, text, channel);
                } else if (SettingsForm.newsSetting == 0 || name.equals("Напоминание ")) {
                    BattleScreen3.showToast(new StringBuffer(String.valueOf(name)).append(": ").append(text).toString(), channel);
                }
                break;
            // Kind 6 is not logged and its text goes straight to the engine's message queue.
            case 6:
                GameEngine.queueMessage(text);
                break;
            default:
                ChatLog.addMessage(kind, playerId, name, text, channel, "");
                BattleScreen3.addLogEntry(kind, name, text, channel);
                break;
        }
    }

    public static void acknowledgeScene(byte mode) {
        markPacketReceived(mode);
    }

    /**
     * The whole entry is read before the result is checked, so the reader is drained for both
     * adding and removing. Two unused bytes follow the id, and the position arrives as three
     * bytes.
     */
    public static void onExchangeStart(byte mode, ByteReader r) {
        markPacketReceived(mode);
        int playerId = r.readInt();
        Shop shop = new Shop();
        r.readByte();
        r.readByte();
        ByteTriple pos = new ByteTriple();
        pos.first = r.readByte();
        pos.second = r.readByte();
        pos.third = r.readByte();
        String name = r.readString();
        byte mod1 = r.readByte();
        byte mod2 = r.readByte();
        short mod3 = r.readShort();
        String tail = r.readString();
        byte a = r.readByte();
        byte b = r.readByte();
        byte c = r.readByte();
        if (mode == 0) {
            // Result 0 adds or updates the entry for this id, and any other result removes it by
            // id; both take the same payload.
            GameData2.getInstance().addEntry(playerId, shop, pos, name, mod1, mod2, mod3, tail, a, b, c);
        } else {
            GameData2.getInstance().removeEntry(playerId);
        }
    }

    /**
     * For result 0 it decodes another player's stats, 11 equipment records, clan name, mode,
     * caption and an optional companion into PlayerState; setBusy(true) is called for every result
     * as the completion signal.
     */
    public static void onFriendsSync(byte mode, ByteReader r) {
        markPacketReceived(mode);
        PlayerState.setPlayerMode(mode);
        switch (mode) {
            case 0: {
                PlayerStats stats = GameDataCodec.readPlayerStats(r);
                Item2[] targets = new Item2[11];
                for (int i = 0; i < 11; i++) {
                    targets[i] = GameDataCodec.readTurnRecord(r);
                }
                String clan = r.readString();
                PlayerState.setTargets(targets);
                PlayerState.setPlayer(stats);
                PlayerState.setClanName(clan);
                PlayerState.setMode(r.readByte());
                // An unused int sits between the mode byte and the caption and is read to keep
                // alignment.
                r.readInt();
                PlayerState.setCaption(r.readString());
                byte sub = r.readByte();
                PlayerState.setSubMode(sub);
                // The companion block uses the same layout as in onPlayerDataLoad: kinds 0 and 1
                // carry a player record, and other kinds carry a map record.
                if (sub == 1) {
                    byte sub2 = r.readByte();
                    PlayerState.setSubState(sub2);
                    switch (sub2) {
                        case 0:
                        case 1:
                            PlayerState.setMenu(GameDataCodec.readPlayerRecord(r));
                            break;
                        default:
                            PlayerState.setScreen(GameDataCodec.readMapRecord(r));
                            break;
                    }
                }
                break;
            }
        }
        PlayerState.setBusy(true);
    }

    public static void acknowledgeBattle(byte mode) {
        markPacketReceived(mode);
    }

    /**
     * Closes the friend-list exchange by storing the result byte as the invite type and raising
     * the proposal flag.
     */
    public static void finishFriendList(byte mode) {
        markPacketReceived(mode);
        PlayerState.setInviteType(mode);
        PlayerState.setProposalSent(true);
    }

    /**
     * Result 0 refreshes storage, wallet, skills and tick. The storage record comes first here,
     * which is the opposite of the order in onPlayerDataLoad.
     */
    public static void onPartyStatus(byte mode, ByteReader r) {
        markPacketReceived(mode);
        switch (mode) {
            case 0:
                PlayerState2.getInstance().storage = GameDataCodec.readPlayerStats(r);
                PlayerState2.getInstance().wallet = GameDataCodec.readPlayerStats(r);
                PlayerState2.getInstance().skills = GameDataCodec.readSmallRecord(r);
                PlayerState2.getInstance().tick = r.readInt();
                PlayerState2.getInstance().visible = true;
                break;
        }
        PlayerState.setHidden(true);
    }

    /**
     * The experience value travels as a parameter, not in a reader. Only result 0 with a value
     * above 3 adds a skill, so a value of 3 or less is ignored for every result.
     */
    public static void onExperienceGain(byte mode, short exp) {
        markPacketReceived(mode);
        PlayerState.setReplyType(mode);
        PlayerState.setAwaitingReply(true);
        if (exp > 3) {
            switch (mode) {
                case 0:
                    PlayerState2.getInstance().addSkill(exp);
                    break;
            }
        }
    }

    /**
     * The count byte sizes the list. Result 0 adds each item to the player, result 1 removes that
     * code and count, and any other result only lists the items; BattleData receives the values
     * returned by item.copy().
     */
    public static void onItemsList(byte mode, ByteReader r) {
        markPacketReceived(mode);
        Item2[] items = new Item2[r.readByte()];
        int n = items.length;
        for (byte i = 0; i < n; i++) {
            Item2 item = GameDataCodec.readTurnRecord(r);
            switch (mode) {
                case 0:
                    PlayerState2.getInstance().addItem(item);
                    break;
                case 1:
                    PlayerState2.getInstance().removeItemCount(item.code, item.count);
                    break;
            }
            items[i] = item.copy();
        }
        BattleData.setItems(items);
    }

    /**
     * The timer is set to 50 before the fields are read. The wire order is tag byte, weight delta
     * byte, power short, storage weight int, then wallet weight int.
     */
    public static void onCharacterStats(byte mode, ByteReader r) {
        markPacketReceived(mode);
        PlayerState2 player = PlayerState2.getInstance();
        player.timer = 50;
        player.wallet.tag = r.readByte();
        // This byte is passed to addWeight on top of the current value, and the absolute storage
        // weight is then written a few reads later.
        player.storage.addWeight(r.readByte());
        player.storage.power = r.readShort();
        player.storage.weight = r.readInt();
        player.wallet.weight = r.readInt();
    }

    public static void acknowledgeItems(byte mode) {
        markPacketReceived(mode);
    }

    /**
     * The old list is cleared first, so a count of zero or less leaves it empty; each entry is a
     * short rank, a name and a kind byte.
     */
    public static void onFriendEntries(byte mode, ByteReader r) {
        markPacketReceived(mode);
        byte count = r.readByte();
        PlayerState.clearQuests();
        for (byte i = 0; i < count; i++) {
            HeroRecord quest = new HeroRecord();
            quest.rank = r.readShort();
            quest.name = r.readString();
            quest.kind = r.readByte();
            PlayerState.addQuest(quest);
        }
        PlayerState.setLocked(true);
    }

    /**
     * Decodes a fixed reward layout: a header string, two kill-target lists, a race kill count, a
     * list of items to obtain, money and experience, five reward slots, five choice slots and a
     * trailing short. Only the final setConfirmed signals that the whole block is in place.
     */
    public static void onServerSettings(byte mode, ByteReader r) {
        markPacketReceived(mode);
        PlayerState.setRewardHeader(r.readString());

        byte n = r.readByte();
        PlayerState.initKillList(n);
        for (byte i = 0; i < n; i++) {
            PlayerState.addKillTarget(r.readShort(), r.readByte());
        }

        n = r.readByte();
        PlayerState.initSecondKillList(n);
        for (byte i = 0; i < n; i++) {
            PlayerState.addSecondKillTarget(r.readShort(), r.readByte());
        }

        PlayerState.setRaceKillCount(r.readByte());

        n = r.readByte();
        short[] ids = new short[n];
        byte[] counts = new byte[n];
        for (byte i = 0; i < n; i++) {
            ids[i] = r.readShort();
            counts[i] = r.readByte();
        }
        PlayerState.obtainCount = n;
        PlayerState.obtainIds = ids;
        PlayerState.obtainCounts = counts;

        PlayerState.moneyReward = r.readInt();
        PlayerState.expReward = r.readInt();

        // Each slot is a code short, a quantity byte and an unused byte, so each five-slot block
        // takes 20 bytes; onQuestList reads the same layout.
        Slot2[] rewards = new Slot2[5];
        for (byte i = 0; i < 5; i++) {
            short code = r.readShort();
            byte q = r.readByte();
            r.readByte();
            rewards[i] = new Slot2(code, q);
        }
        PlayerState.rewards = rewards;

        Slot2[] choices = new Slot2[5];
        for (byte i = 0; i < 5; i++) {
            short code = r.readShort();
            byte q = r.readByte();
            r.readByte();
            choices[i] = new Slot2(code, q);
        }
        PlayerState.rewardChoices = choices;

        // The trailing short is unused but must be read to leave the reader at the end of the
        // packet.
        r.readShort();
        PlayerState.setConfirmed(true);
    }

    public static void acknowledgeFriends(byte mode) {
        markPacketReceived(mode);
    }

    /**
     * The friend list is reset before reading. Each entry has an id, a name and an online byte,
     * and the map id short is present only when online is 1; otherwise the map id is stored as 0.
     */
    public static void onFriendList(byte mode, ByteReader r) {
        markPacketReceived(mode);
        PlayerState.reset();
        byte count = r.readByte();
        for (int i = 0; i < count; i++) {
            short mapId = 0;
            int friendId = r.readInt();
            String name = r.readString();
            byte online;
            if ((online = r.readByte()) == 1) {
                mapId = r.readShort();
            }
            PlayerState.addItem(friendId, name, online, mapId);
        }
        PlayerState.setActive(true);
    }

    /**
     * Each result from 0 to 3 has its own toast, and any other result shows nothing.
     */
    public static void onFriendAddResult(byte mode) {
        markPacketReceived(mode);
        if (mode == 0) {
            BattleScreen3.showToast("Друг успешно добавлен");
            return;
        }
        if (mode == 1) {
            BattleScreen3.showToast("Такой игрок несуществует");
            return;
        }
        if (mode == 2) {
            BattleScreen3.showToast(" Этот игрок Ваш друг ");
            return;
        }
        if (mode == 3) {
            BattleScreen3.showToast("Невозможно добавить больше друзей");
        }
    }

    /**
     * The result byte is stored as the proposal type before the reply flag is raised, so a poller
     * that sees the flag reads the new type.
     */
    public static void acknowledgeChat(byte mode) {
        markPacketReceived(mode);
        PlayerState.setProposalType(mode);
        PlayerState.setReplyFlag(true);
    }

    /**
     * The leading id int is skipped; the toast is the sender's name followed by a fixed suffix.
     */
    public static void onChatEcho(byte mode, ByteReader r) {
        markPacketReceived(mode);
        r.readInt();
        String name = r.readString();
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        if (mode == 0) {
            sb.append(" Ваш друг ");
        } else {
            sb.append(" Ваш друг ");
        }
        BattleScreen3.showToast(sb.toString());
    }

    /**
     * onAttributeResult writes the same two PlayerState fields, using the reader's result byte
     * instead.
     */
    public static void acknowledgeNotice(byte mode) {
        markPacketReceived(mode);
        PlayerState.setExtraState(mode);
        PlayerState.setExtraFlag(true);
    }

    /**
     * Takes the result byte from the reader instead of a parameter. The int that follows is the
     * experience lost, which is subtracted directly from storage.weight.
     */
    public static void onExperienceLoss(ByteReader r) {
        markPacketReceived(r.mode);
        int lost = r.readInt();
        PlayerState2.getInstance().storage.weight = PlayerState2.getInstance().storage.weight - lost;
        BattleScreen3.showToast(new StringBuffer("У вас отняли опыт за смерть: ").append(lost).toString());
        // Outside battle state 5 the thread switches to mode 2 and the engine to state 7; during a
        // battle only the number and the toast change.
        if (GameEngine.state != 5) {
            GameThread.setMode(2);
            GameEngine.setState(7);
        }
    }

    /**
     * The item count is set before the items are added. All item records come first and then all
     * price ints, matching the wire order, so the two loops cannot be merged.
     */
    public static void onClanRoster(byte mode, ByteReader r) {
        markPacketReceived(mode);
        byte count = r.readByte();
        BattleData.setItemCount(count);
        int[] ids = new int[count];
        int n = count;
        for (int i = 0; i < n; i++) {
            Item2 item = GameDataCodec.readTurnRecord(r);
            BattleData.addItem(item);
        }
        n = count;
        for (int i = 0; i < n; i++) {
            ids[i] = r.readInt();
        }
        BattleData.repairPrices = ids;
        BattleData.setListLoaded(true);
    }

    /**
     * The result byte is stored first, and only result 0 carries the bought item record.
     */
    public static void onItemDetail(byte mode, ByteReader r) {
        markPacketReceived(mode);
        BattleData.resultCode = mode;
        if (mode == 0) {
            BattleData.boughtItem = GameDataCodec.readTurnRecord(r);
        }
        BattleData.setResultReady(true);
    }

    /**
     * On any non-zero result the battle selection is reset to the saved one, so a failed action
     * does not leave the cursor where it was moved.
     */
    public static void onBattleFinished(byte mode) {
        markPacketReceived(mode);
        BattleData.resultCode = mode;
        BattleData.setResultReady(true);
        if (mode != 0) {
            BattleScreen3.selection = BattleScreen3.savedSelection;
        }
    }

    /**
     * Result 5 carries the money that was required, results 0 and 7 carry the bought item, and
     * every result ends with the current gold int, so that last read must stay after the branch.
     */
    public static void onTradeResult(byte mode, ByteReader r) {
        markPacketReceived(mode);
        BattleData.setBuyResultCode(mode);
        if (mode == 5) {
            BattleData.setRequiredMoney(r.readInt());
        } else if (mode == 0 || mode == 7) {
            BattleData.boughtItem = GameDataCodec.readTurnRecord(r);
        }
        int money;
        BattleData.setGoldNow(money = r.readInt());
        BattleData.setBuyResult(true);
    }

    public static void onTradeCancel(byte mode) {
        markPacketReceived(mode);
        BattleData.resultCode = mode;
        BattleData.setResultReady(true);
    }

    public static void onTradeConfirm(byte mode) {
        markPacketReceived(mode);
        BattleData.resultCode = mode;
        BattleData.setResultReady(true);
    }

    /**
     * Does not record the result. Result 0 only sets the network timeout to 1000; any other result
     * announces the invitation and drops to engine state 1.
     */
    public static void onNpcBattleInvite(byte mode) {
        if (mode == 0) {
            NetConfig.timeout = 1000;
            return;
        }
        BattleScreen3.showToast("Вы получили приглашения, бой с NPC ");
        GameEngine.setState(1);
    }

    /**
     * Each quest starts with a rank short and a type byte. Type 0 carries a name and a title; any
     * other type carries a name, a place string and a kind byte, and kind 1 stores the place as
     * the description while other kinds store it as an image path. Both layouts end with the same
     * two five-slot blocks, money, experience and an unused short.
     */
    public static void onQuestList(byte mode, ByteReader r) {
        markPacketReceived(mode);
        byte count = r.readByte();
        BattleData.clearQuests();
        // The count is a signed byte used as a countdown, so a zero or negative count reads no
        // quests and still marks the list loaded.
        while (count > 0) {
            count--;
            HeroRecord quest;
            (quest = new HeroRecord()).rank = r.readShort();
            byte type;
            if ((type = r.readByte()) == 0) {
                quest.name = r.readString();
                quest.title = r.readString();
                Slot2[] rewards = new Slot2[5];
                for (byte i = 0; i < 5; i++) {
                    short code = r.readShort();
                    byte q = r.readByte();
                    r.readByte();
                    rewards[i] = new Slot2(code, q);
                }
                quest.slotsA = rewards;
                Slot2[] choices = new Slot2[5];
                for (byte i = 0; i < 5; i++) {
                    short code = r.readShort();
                    byte q = r.readByte();
                    r.readByte();
                    choices[i] = new Slot2(code, q);
                }
                quest.slotsB = choices;
                quest.rewardMoney = r.readInt();
                quest.rewardExp = r.readInt();
                r.readShort();
                BattleData.addQuest(quest);
                // The continue skips the second layout; both branches end by adding the quest.
                continue;
            }
            quest.name = r.readString();
            String place = r.readString();
            byte kind = r.readByte();
            quest.kind = kind;
            if (kind == 1) {
                quest.description = place;
            } else {
                quest.imagePath = place;
            }
            Slot2[] rewards = new Slot2[5];
            for (byte i = 0; i < 5; i++) {
                short code = r.readShort();
                byte q = r.readByte();
                r.readByte();
                rewards[i] = new Slot2(code, q);
            }
            quest.slotsA = rewards;
            Slot2[] choices = new Slot2[5];
            for (byte i = 0; i < 5; i++) {
                short code = r.readShort();
                byte q = r.readByte();
                r.readByte();
                choices[i] = new Slot2(code, q);
            }
            quest.slotsB = choices;
            quest.rewardMoney = r.readInt();
            quest.rewardExp = r.readInt();
            r.readShort();
            BattleData.addQuest(quest);
        }
        BattleData.setQuestsLoaded(true);
    }

    public static void onQuestAccept(byte mode) {
        markPacketReceived(mode);
        BattleData.resultCode = mode;
        BattleData.setResultReady(true);
    }

    /**
     * Result 0 carries five ints: experience, gold and a bonus are stored, and the last two are
     * read only for alignment.
     */
    public static void onQuestReward(byte mode, ByteReader r) {
        markPacketReceived(mode);
        BattleData.setRewardResult(mode);
        if (mode == 0) {
            int exp = r.readInt();
            int money = r.readInt();
            int bonus = r.readInt();
            BattleData.setRewardXp(exp);
            BattleData.setRewardGold(money);
            BattleData.setRewardWeight(bonus);
            r.readInt();
            r.readInt();
        }
        BattleData.setRewardReady(true);
    }

    public static void onQuestFlags(byte mode, ByteReader r) {
        markPacketReceived(mode);
        byte count = r.readByte();
        // Each entry is an id short and a flag byte; for example, flags 0xC0 give (1, 1) and flags
        // 0x40 give (0, 1).
        for (int i = 0; i < count; i++) {
            byte flags;
            // bit 7 and bit 6 of the flag byte
            BattleData.setQuestFlags(r.readShort(), (byte) (((flags = r.readByte()) & 0x80) == 128 ? 1 : 0), (byte) ((flags & 0x40) == 64 ? 1 : 0));
        }
    }

    /**
     * Result 0 carries an NPC id, an icon byte and a list of dialog options; the response-ready
     * flag is raised for every result.
     */
    public static void onNpcDialog(byte mode, ByteReader r) {
        markPacketReceived(mode);
        BattleData.setQuestionResult(mode);
        if (mode == 0) {
            int npcId = r.readInt();
            int icon;
            // the icon byte is unsigned
            if ((icon = r.readByte()) < 0) {
                icon += 256;
            }
            byte optionCount;
            // Each option is an id short, a line-count byte, a title string and that many line
            // strings, read in that order.
            Message[] options = new Message[optionCount = r.readByte()];
            for (byte i = 0; i < optionCount; i++) {
                short id = r.readShort();
                byte lineCount = r.readByte();
                String title = r.readString();
                String[] lines = new String[lineCount];
                for (byte j = 0; j < lineCount; j++) {
                    lines[j] = r.readString();
                }
                options[i] = new Message(id, lineCount, title, lines);
            }
            BattleData.setQuestionCost(npcId);
            BattleData.setRemainingMoney(icon);
            BattleData.setQuestionCount(optionCount);
            BattleData.setQuestions(options);
        }
        BattleData.setQuestionResponseReady(true);
    }

    /**
     * Result 0 carries a row count, then for each row a status byte, a value int and an id short,
     * then a final experience int.
     */
    public static void onTaskList(byte mode, ByteReader r) {
        markPacketReceived(mode);
        BattleData.setAnswerResult(mode);
        if (mode == 0) {
            byte count;
            BattleData.setRowCount(count = r.readByte());
            for (int i = 0; i < count; i++) {
                byte state = r.readByte();
                int value = r.readInt();
                short id = r.readShort();
                BattleData.setRowStatus(i, state);
                BattleData.setRowExperience(i, value);
                BattleData.setRowReputation(i, id);
            }
            BattleData.setExperience(r.readInt());
        }
        BattleData.setAnswerResponseReady(true);
    }

    /**
     * Decodes a location snapshot: the player's own position, every other player on the map in the
     * onExchangeStart layout, and the NPC list with flags and optional titles. It then decides
     * whether the engine leaves its paused state, depending on the current engine state.
     */
    private static void onMainPlayerSnapshot(PlayerState2 player, ByteReader r) {
        GameData2 table = GameData2.getInstance();
        player.shop = new Shop();
        // Two unused bytes come before the slot id and one more after it; all three must be read
        // to keep alignment.
        r.readByte();
        r.readByte();
        player.setSlotId(r.readShort());
        r.readByte();
        player.setTarget(r.readByte(), r.readByte());
        player.direction = r.readByte();
        // the count byte is read as unsigned
        byte rawCount;
        short count;
        // For example, a raw byte of -56 (0xC8) gives 0x48 + 0x80 = 72 + 128 = 200 entries, where
        // a signed read would give -56.
        int[] ids = new int[count = (short) (((rawCount = r.readByte()) & 0x7f) + (rawCount & 0x80))];
        Shop[] shops = new Shop[count];
        ByteTriple[] positions = new ByteTriple[count];
        String[] names = new String[count];
        byte[] firstMods = new byte[count];
        byte[] secondMods = new byte[count];
        short[] thirdMods = new short[count];
        String[] tails = new String[count];
        byte[] extraA = new byte[count];
        byte[] extraB = new byte[count];
        byte[] extraC = new byte[count];
        // Each player entry matches onExchangeStart: an id int, two unused bytes, three position
        // bytes, a name, two mod bytes, a mod short, a tail string and three more bytes.
        for (int i = 0; i < count; i++) {
            ids[i] = r.readInt();
            shops[i] = new Shop();
            r.readByte();
            r.readByte();
            positions[i] = new ByteTriple();
            positions[i].first = r.readByte();
            positions[i].second = r.readByte();
            positions[i].third = r.readByte();
            names[i] = r.readString();
            firstMods[i] = r.readByte();
            secondMods[i] = r.readByte();
            thirdMods[i] = r.readShort();
            tails[i] = r.readString();
            extraA[i] = r.readByte();
            extraB[i] = r.readByte();
            extraC[i] = r.readByte();
        }
        table.setEntries(ids, shops, positions, names, firstMods, secondMods, thirdMods, tails, extraA, extraB, extraC);
        byte npcCount;
        // Unlike the player count, the NPC count is read as a signed byte.
        byte[] npcKinds = new byte[npcCount = r.readByte()];
        short[] npcPositions = new short[npcCount];
        short[] npcIds = new short[npcCount];
        byte[] npcTypes = new byte[npcCount];
        String[] npcNames = new String[npcCount];
        byte[] activeFlags = new byte[npcCount];
        byte[] visibleFlags = new byte[npcCount];
        String[] npcTitles = new String[npcCount];
        for (byte i = 0; i < npcCount; i++) {
            npcKinds[i] = r.readByte();
            npcPositions[i] = r.readShort();
            npcIds[i] = r.readShort();
            npcTypes[i] = r.readByte();
            npcNames[i] = r.readString();
            byte flags = r.readByte();
            // Bit 7 of the flag byte becomes the active flag and bit 6 becomes the visible flag,
            // each stored as 1 or 0.
            activeFlags[i] = (byte) ((flags & 0x80) == 128 ? 1 : 0);
            visibleFlags[i] = (byte) ((flags & 0x40) == 64 ? 1 : 0);
            // bit 5 of the id announces a title string
            if ((npcIds[i] >> 5 & 1) == 1) {
                npcTitles[i] = r.readString();
            }
        }
        BattleData.setNpcIds(npcIds);
        BattleData.setNpcTypes(npcTypes);
        BattleData.setNpcNames(npcNames);
        BattleData.setActiveFlags(activeFlags);
        BattleData.setVisibleFlags(visibleFlags);
        BattleData.setNpcTitles(npcTitles);
        // Units are placed on the next frame only after all NPC arrays above have been published.
        BattleScreen3.setPlaceUnitsPending(true);
        // If the map was already marked ready and a battle is running, nothing else changes.
        if (MapView.isMapReady() && GameEngine.state == 5) {
            return;
        }
        // Only a paused engine is touched here; onPlayerDataLoad and onBattleStart are the calls
        // that pause it.
        if (GameEngine.getPaused()) {
            // In battle state 5 the snapshot ends the battle view by resetting the frame tick,
            // setting endFlag to 2 and unpausing.
            if (GameEngine.state == 5) {
                RenderUtil.frameTick = 0;
                BattleScreen.getInstance().endFlag = 2;
                GameEngine.setPaused(false);
                return;
            }
            // In any state other than 2, the thread switches to mode 2, the engine to state 6, the
            // engine is unpaused and the player is locked.
            if (GameEngine.state != 2) {
                GameThread.setMode(2);
                GameEngine.setState(6);
                GameEngine.setPaused(false);
                player.locked = true;
            }
        }
    }

    /**
     * Decodes the list of units that take part in a battle and moves the game into battle state 5.
     * If the engine is already in state 6, it only sets returnToMenu instead of switching screens.
     */
    public static void onBattleStart(byte mode, ByteReader r) {
        markPacketReceived(mode);
        BattleScreen battle = BattleScreen.getInstance();
        battle.mode = mode;
        battle.unitCount = r.readByte();
        StatBlock[] spawns = new StatBlock[battle.unitCount];
        for (byte i = 0; i < spawns.length; i++) {
            // The unit id is stored whole in total and is also passed to setHighByte and
            // setLowByte; onPlayerRemoved and onPlayerFled match units by total.
            short id = r.readShort();
            spawns[i] = new StatBlock();
            spawns[i].total = id;
            spawns[i].setHighByte(id);
            spawns[i].setLowByte(id);
            spawns[i].count = r.readShort();
            spawns[i].level = r.readByte();
            // A level of 0 marks the full layout: cost as an int followed by name, tier and rank.
            // Any other level carries only the cost, as a short.
            if (spawns[i].level == 0) {
                spawns[i].cost = r.readInt();
                spawns[i].name = r.readString();
                spawns[i].tier = r.readByte();
                spawns[i].rank = r.readByte();
            } else {
                spawns[i].cost = r.readShort();
            }
        }
        battle.spawns = spawns;
        // In state 6 only returnToMenu is set and the screen is left as it is; otherwise the
        // battle is deactivated, the game canvas is made current if needed, and state 5 is
        // entered.
        if (GameEngine.state == 6) {
            BattleScreen3.returnToMenu = true;
        } else {
            BattleScreen.setActive(false);
            if (Tumo2MIDlet.display.getCurrent() != GameThread.canvas) {
                Tumo2MIDlet.display.setCurrent(GameThread.canvas);
                GameThread.repaintPending = true;
            }
            GameEngine.setState(5);
        }
        // These three steps run on both branches: the engine is paused, the battle sync wait is
        // cleared, and the team request is marked no longer busy.
        GameEngine.setPaused(true);
        BattleSync.pending = false;
        TeamInviteManager.setBusy(false);
    }

    /**
     * Handles the result of a battle action. Result 0 applies its cost, results 1 to 4 return to
     * battle state 1 with a message, results 5, 6 and 8 go to state 6 with a message, and result 7
     * ends the battle view.
     */
    public static void resetCastle(byte mode) {
        markPacketReceived(mode);
        switch (mode) {
            case 0:
                // With action mode 0 the selected entry's hp is reduced by the current speed and
                // the chosen skill's progress is reset to 0; otherwise one unit of the item
                // skillId is removed and skillId is cleared.
                if (BattleScreen.getInstance().actionMode == 0) {
                    EntryTable.getEntry(BattleScreen.getInstance().selected).hp -= BattleScreen.getInstance().speed;
                    short[] progress = BattleScreen.getInstance().progress;
                    BattleScreen.getInstance();
                    progress[BattleScreen.visibleSkills[BattleScreen.getInstance().skillCursor]] = 0;
                } else {
                    PlayerState2.getInstance().removeItemAt(BattleScreen.getInstance().skillId, (byte) 1);
                    BattleScreen.getInstance().skillId = 0;
                }
                RenderUtil.frameTick = 0;
                break;
            case 1:
                BattleScreen.getInstance().message = "Цель неправильна";
                BattleScreen.getInstance().setState((byte) 1);
                // Each refused action also resets the player's tier to 0.
                PlayerState2.getInstance().tier = 0;
                PlayerState2.getInstance();
                break;
            case 2:
                BattleScreen.getInstance().setState((byte) 1);
                BattleScreen.getInstance().message = "Нельзя изучить навык повторно";
                PlayerState2.getInstance().tier = 0;
                PlayerState2.getInstance();
                break;
            case 3:
                BattleScreen.getInstance().message = "Недостаточно маны";
                BattleScreen.getInstance().setState((byte) 1);
                PlayerState2.getInstance().tier = 0;
                PlayerState2.getInstance();
                break;
            case 4:
                BattleScreen.getInstance().message = "Навык ещё неохладился";
                BattleScreen.getInstance().setState((byte) 1);
                PlayerState2.getInstance().tier = 0;
                PlayerState2.getInstance();
                break;
            case 5:
                BattleScreen.getInstance().message = "Бой закончен, пожалуйста ждите";
                BattleScreen.getInstance().setState((byte) 6);
                PlayerState2.getInstance().tier = 0;
                break;
            case 6:
                BattleScreen.getInstance().message = "Время закончилось";
                BattleScreen.getInstance().setState((byte) 6);
                PlayerState2.getInstance().tier = 0;
                break;
            // Result 7 ends the battle view the same way onBattleSync does: endFlag 2, player
            // locked and speed -1.
            case 7:
                RenderUtil.frameTick = 50;
                BattleScreen.getInstance().endFlag = 2;
                PlayerState2.getInstance().locked = true;
                GameSettings.setSpeed((short) -1);
                RenderUtil.frameTick = 0;
                break;
            case 8:
                BattleScreen.getInstance().message = "Неудавшийся побег";
                BattleScreen.getInstance().setState((byte) 6);
                PlayerState2.getInstance().tier = 0;
                break;
        }
    }

    /**
     * Decodes one turn's outcome: the new speed, a list of move groups and a list of effect
     * blocks. It then sets battle state 7 with resolving on, so the screen plays the turn back,
     * and clears the sync wait.
     */
    public static void onBattleResultUpdate(byte mode, ByteReader r) {
        markPacketReceived(mode);
        // The wire value is one less than the stored speed, so a byte of 0 gives speed 1.
        BattleScreen.getInstance().speed = (byte) (r.readByte() + 1);
        byte n = r.readByte();
        // pendingMoves and pendingEffects are replaced only when their count is positive; a count
        // of zero leaves the previous arrays in place.
        if (n > 0) {
            SlotGroup[] groups = new SlotGroup[n];
            for (byte i = 0; i < n; i++) {
                groups[i] = new SlotGroup();
                groups[i].slotIndex = r.readShort();
                byte len = r.readByte();
                // A group with a length of zero or less keeps slotType and items at their
                // defaults.
                if (len > 0) {
                    groups[i].slotType = len;
                    RecordData[] items = new RecordData[len];
                    for (byte j = 0; j < len; j++) {
                        items[j] = GameDataCodec.readUnitDetails(r);
                    }
                    groups[i].items = items;
                }
            }
            BattleScreen.getInstance().pendingMoves = groups;
        }
        n = r.readByte();
        if (n > 0) {
            DataBlock[] blocks = new DataBlock[n];
            for (byte i = 0; i < n; i++) {
                blocks[i] = new DataBlock();
                blocks[i].stepCount = r.readShort();
                blocks[i].kind = r.readByte();
                blocks[i].flags = r.readShort();
                byte fc = r.readByte();
                if (fc > 0) {
                    RecordData[] items = new RecordData[fc];
                    short[] bonuses = new short[fc];
                    // The bonus short and the unit record alternate on the wire, so both are read
                    // inside the same loop.
                    for (byte j = 0; j < fc; j++) {
                        bonuses[j] = r.readShort();
                        items[j] = GameDataCodec.readUnitDetails(r);
                    }
                    blocks[i].values = bonuses;
                    blocks[i].children = items;
                }
            }
            BattleScreen.getInstance().pendingEffects = blocks;
        }
        BattleScreen.getInstance().setState((byte) 7);
        BattleScreen.getInstance().resolving = true;
        BattleSync.pending = false;
    }

    /**
     * Handles the end of a battle. The 11 equipment durabilities are always read. For result 0, a
     * variant byte of 1 leads to an item, experience and money payload shown as floating rows; any
     * other variant carries only a slot value and a tick.
     */
    public static void onBattleSync(byte mode, ByteReader r) {
        // The sync wait is raised before any read; onBattleStart and onBattleResultUpdate clear
        // it.
        BattleSync.pending = true;
        markPacketReceived(mode);
        RenderUtil.frameTick = 0;
        // endFlag stores the result plus one, so result 0 gives 1 and result 1 gives 2.
        BattleScreen.getInstance().endFlag = (byte) (mode + 1);
        PlayerState2.getInstance().locked = true;
        PlayerState2 player = PlayerState2.getInstance();
        GameSettings.setSpeed((short) -1);
        for (byte i = 0; i < 11; i++) {
            player.reserve[i].setSlot(r.readShort());
        }
        if (mode != 0) {
            return;
        }
        byte variant = r.readByte();
        if (variant == 1) {
            byte itemCount = r.readByte();
            int a = 0, b = 0;
            Vector rowsA = new Vector();
            Vector rowsB = new Vector();
            TextInfo ti;
            if (itemCount > 0) {
                Item2[] items = new Item2[itemCount];
                byte[] mods = new byte[itemCount];
                int n = itemCount;
                for (byte i = 0; i < n; i++) {
                    mods[i] = r.readByte();
                    items[i] = GameDataCodec.readTurnRecord(r);
                }
                // Same row-placement rule as in onBattleRewards: continue one line below the last
                // queued row, or restart at hudTop.
                int y = PlayerState2.queueB.size() > 0
                        ? (((TextInfo) ((Vector) PlayerState2.queueB.elementAt(PlayerState2.queueB.size() - 1))
                        .elementAt(((Vector) PlayerState2.queueB.elementAt(PlayerState2.queueB.size() - 1)).size() - 1)).offset >= BattleScreen3.hudTop - RenderUtil.fontHeight - 2
                        ? ((TextInfo) ((Vector) PlayerState2.queueB.elementAt(PlayerState2.queueB.size() - 1))
                        .elementAt(((Vector) PlayerState2.queueB.elementAt(PlayerState2.queueB.size() - 1)).size() - 1)).offset + RenderUtil.fontHeight
                        : BattleScreen3.hudTop)
                        : BattleScreen3.hudTop;
                n = itemCount;
                for (byte i = 0; i < n; i++) {
                    // Bag rule for these drops, with s as bagSize + 1: below 40 and not 37 the
                    // item is added; exactly 37 adds it followed by a low-space row; 40 or more
                    // shows only a full-bag row. For example, bagSize 35 adds, 36 adds and warns,
                    // and 39 refuses.
                    if (player.bagSize + 1 < 40 && player.bagSize + 1 != 37) {
                        player.addItem(items[i]);
                        ti = new TextInfo();
                        ti.text = new StringBuffer(StringCache.getText(items[i].code));
                        ti.offset = y;
                        ti.length = Item2.rarityColor(items[i]);
                        rowsB.addElement(ti);
                        y += RenderUtil.fontHeight;
                    } else if (player.bagSize + 1 == 37) {
                        player.addItem(items[i]);
                        TextInfo itemInfo = new TextInfo();
                        itemInfo.text = new StringBuffer(StringCache.getText(items[i].code));
                        itemInfo.offset = y;
                        itemInfo.length = Item2.rarityColor(items[i]);
                        rowsB.addElement(itemInfo);
                        y += RenderUtil.fontHeight;
                        ti = new TextInfo();
                        ti.text = new StringBuffer("В рюкзаке мало места");
                        ti.offset = y;
                        ti.length = 1638623;
                        rowsB.addElement(ti);
                        y += RenderUtil.fontHeight;
                    } else {
                        ti = new TextInfo();
                        ti.text = new StringBuffer("Рюкзак полон");
                        ti.offset = y;
                        ti.length = 1638623;
                        rowsB.addElement(ti);
                        y += RenderUtil.fontHeight;
                    }
                }
            }
            int yA = PlayerState2.queueA.size() > 0
                    ? (((TextInfo) ((Vector) PlayerState2.queueA.elementAt(PlayerState2.queueA.size() - 1))
                    .elementAt(((Vector) PlayerState2.queueA.elementAt(PlayerState2.queueA.size() - 1)).size() - 1)).offset >= BattleScreen3.hudTop - RenderUtil.fontHeight - 2
                    ? ((TextInfo) ((Vector) PlayerState2.queueA.elementAt(PlayerState2.queueA.size() - 1))
                    .elementAt(((Vector) PlayerState2.queueA.elementAt(PlayerState2.queueA.size() - 1)).size() - 1)).offset + RenderUtil.fontHeight
                    : BattleScreen3.hudTop)
                    : BattleScreen3.hudTop;
            int exp = r.readInt();
            player.storage.weight = exp + player.storage.weight;
            ti = new TextInfo();
            { StringBuffer sb = new StringBuffer(); sb.append("Опыт: "); sb.append(exp); ti.text = sb; }
            ti.offset = yA;
            ti.length = 1638623;
            rowsA.addElement(ti);
            yA += RenderUtil.fontHeight;
            int totalExp = r.readInt();
            if (totalExp != player.storage.weight) {
                player.storage.weight = totalExp;
            }
            // Money is added to storage and is also recorded in lvTable at the selected index.
            int money = r.readInt();
            player.storage.addValue(money);
            player.lvTable[player.selected] = money;
            ti = new TextInfo();
            { StringBuffer sb = new StringBuffer(); sb.append("Деньги: "); sb.append(money); ti.text = sb; }
            ti.offset = yA;
            ti.length = 1638623;
            rowsA.addElement(ti);
            // Here the item rows are queued before the experience rows, the reverse of
            // onBattleRewards; each batch is queued only when it is not empty.
            if (rowsB.size() > 0) {
                PlayerState2.enqueueB(rowsB);
            }
            if (rowsA.size() > 0) {
                PlayerState2.enqueueA(rowsA);
            }
        } else {
            // The slot value is read before the tick and applied after it, matching the wire
            // order.
            short extra = r.readShort();
            player.tick = r.readInt();
            player.storage.extra = extra + player.storage.extra;
            player.levelCaps[player.selected] = extra;
        }
    }

    /**
     * Every unit whose total equals the slot id is reset and given a tile width of 0, and the
     * battle message names it; if several units match, the last one's name remains in the message.
     */
    public static void onPlayerRemoved(byte mode, short slotId) {
        markPacketReceived(mode);
        BattleScreen battle = BattleScreen.getInstance();
        for (byte i = 0; i < battle.unitCount; i++) {
            if (battle.spawns[i].total == slotId) {
                EntryTable.resetEntry(i);
                EntryTable.getEntry(i).tileWidth = 0;
                battle.message = new StringBuffer("Игроки").append(battle.spawns[i].name).append("Разъединение").toString();
            }
        }
    }

    /**
     * Stores the result byte as the settings mode and enables it.
     */
    public static void onRankList(byte mode) {
        markPacketReceived(mode);
        GameSettings.setMode(mode);
        GameSettings.setEnabled(true);
    }

    /**
     * Stores the phase, locks the settings and resets speed to -1 for every result; result 0 also
     * sets the network timeout to 1000.
     */
    public static void onTeamDisband(byte mode) {
        markPacketReceived(mode);
        GameSettings.setPhase(mode);
        GameSettings.setLocked(true);
        GameSettings.setSpeed((short) -1);
        switch (mode) {
            case 0:
                NetConfig.timeout = 1000;
                break;
        }
    }

    /**
     * The invitation arrives as decoded parameters. The inviter's id, name, level, class and note
     * are stored, the flag is raised, and the timeout is set to 1000.
     */
    public static void onDuelInvite(byte mode, int inviterId, String inviterName, byte level, byte clazz, byte extra, short extraId, String note) {
        markPacketReceived(mode);
        GameSettings.setLevel(mode);
        GameSettings.setCount(inviterId);
        GameSettings.setLabel(inviterName);
        GameSettings.setSoundOn(true);
        GameSettings.setSlot(level);
        GameSettings.setCursor(clazz);
        GameSettings.setTitle(note);
        NetConfig.timeout = 1000;
    }

    public static void acknowledgeParty(byte mode) {
        markPacketReceived(mode);
        GameSettings.setStage(mode);
        GameSettings.setVisible(true);
    }

    /**
     * Decodes the team roster into IdNameTable and builds the avatar index list for the status
     * bar, with the leader's avatar in slot 0.
     */
    public static void onEntryList(byte mode, ByteReader r) {
        markPacketReceived(mode);
        byte count;
        int[] ids = new int[count = r.readByte()];
        String[] names = new String[count];
        byte[] races = new byte[count];
        byte[] genders = new byte[count];
        byte[] levels = new byte[count];
        for (byte i = 0; i < count; i++) {
            ids[i] = r.readInt();
            names[i] = r.readString();
            // The wire order is gender then race, while IdNameTable stores race as its first bytes
            // and gender as its second.
            genders[i] = r.readByte();
            races[i] = r.readByte();
            levels[i] = r.readByte();
        }
        int leaderId = r.readInt();
        IdNameTable.setActive(true);
        IdNameTable.setCount(count);
        IdNameTable.setIds(ids);
        IdNameTable.setNames(names);
        IdNameTable.setFirstBytes(races);
        IdNameTable.setSecondBytes(genders);
        IdNameTable.setThirdBytes(levels);
        byte[] avatars = new byte[count];
        BattleScreen3.targetsPending = true;
        for (byte i = 0; i < count; i++) {
            // Avatar index from race and gender: (1, 1) gives 0, (1, 2) gives 1, (2, 1) gives 2,
            // (2, 2) gives 3, and any other pair keeps the default 0.
            if (races[i] == 1) {
                if (genders[i] == 1) {
                    avatars[i] = 0;
                } else if (genders[i] == 2) {
                    avatars[i] = 1;
                }
            } else if (races[i] == 2) {
                if (genders[i] == 1) {
                    avatars[i] = 2;
                } else if (genders[i] == 2) {
                    avatars[i] = 3;
                }
            }
            // the leader's avatar goes first
            if (ids[i] == leaderId && i != 0) {
                // For example, avatars [1, 0, 3] with the leader at index 2 become [3, 0, 1]; only
                // the avatar order changes, while ids and names keep their roster order.
                byte swap = avatars[0];
                avatars[0] = avatars[i];
                avatars[i] = swap;
            }
        }
        BattleScreen3.statusIcons = avatars;
        IdNameTable.setLeaderId(leaderId);
        PlayerState2.getInstance();
        IdNameTable.setShowing(true);
        TeamInviteManager.setBusy(false);
        BattleScreen3.showToast(" Вы присоеденились к команде, Вы и Ваши партнёры будут делить опыт ");
        // Joining a team also raises the network timeout to 5000.
        NetConfig.timeout = 5000;
    }

    /**
     * removeById returns the departing member's name, which is used for the toast; the player's
     * own departure gets its own text.
     */
    public static void onTeamMemberLeft(byte mode, int memberId) {
        markPacketReceived(mode);
        String name = IdNameTable.removeById(memberId);
        if (memberId != PlayerState2.getInstance().stage) {
            if (name != "") {
                String message;
                BattleScreen3.showToast(message = new StringBuffer(String.valueOf(name))
                        .append(" Оставел команду! ")
                        .toString());
            }
        } else {
            String message = " Вы ушли из команды! ";
            BattleScreen3.showToast(" Вы ушли из команды! ");
        }
        byte[] avatars = new byte[IdNameTable.getCount()];
        // Avatars are rebuilt from the table only when someone else left and the table is still
        // active; otherwise statusIcons keeps its previous array.
        if (memberId != PlayerState2.getInstance().stage && IdNameTable.isActive()) {
            BattleScreen3.targetsPending = true;
            // Uses the same race and gender mapping and leader swap as onEntryList.
            for (byte i = 0; i < IdNameTable.getCount(); i++) {
                if (IdNameTable.getFirstBytes()[i] == 1) {
                    if (IdNameTable.getSecondBytes()[i] == 1) {
                        avatars[i] = 0;
                    } else if (IdNameTable.getSecondBytes()[i] == 2) {
                        avatars[i] = 1;
                    }
                } else if (IdNameTable.getFirstBytes()[i] == 2) {
                    if (IdNameTable.getSecondBytes()[i] == 1) {
                        avatars[i] = 2;
                    } else if (IdNameTable.getSecondBytes()[i] == 2) {
                        avatars[i] = 3;
                    }
                }
                if (IdNameTable.getIds()[i] == IdNameTable.getLeaderId() && i != 0) {
                    byte swap = avatars[0];
                    avatars[0] = avatars[i];
                    avatars[i] = swap;
                }
            }
            BattleScreen3.statusIcons = avatars;
        }
    }

    /**
     * With result 0 and an active table, the new leader is stored and announced; the avatar list
     * is rebuilt for every result.
     */
    public static void onTeamLeaderChanged(byte mode, int leaderId) {
        markPacketReceived(mode);
        if (mode == 0 & IdNameTable.isActive()) {
            IdNameTable.setLeaderId(leaderId);
            PlayerState2.getInstance();
            String message;
            BattleScreen3.showToast(message = new StringBuffer(" Капитаном ").append(IdNameTable.findNameById(leaderId))
                    .append("Назначеный!").toString());
        }
        byte[] avatars = new byte[IdNameTable.getCount()];
        for (byte i = 0; i < IdNameTable.getCount(); i++) {
            if (IdNameTable.getFirstBytes()[i] == 1) {
                if (IdNameTable.getSecondBytes()[i] == 1) {
                    avatars[i] = 0;
                } else if (IdNameTable.getSecondBytes()[i] == 2) {
                    avatars[i] = 1;
                }
            } else if (IdNameTable.getFirstBytes()[i] == 2) {
                if (IdNameTable.getSecondBytes()[i] == 1) {
                    avatars[i] = 2;
                } else if (IdNameTable.getSecondBytes()[i] == 2) {
                    avatars[i] = 3;
                }
            }
            if (IdNameTable.getIds()[i] == IdNameTable.getLeaderId() && i != 0) {
                byte swap = avatars[0];
                avatars[0] = avatars[i];
                avatars[i] = swap;
            }
        }
        BattleScreen3.statusIcons = avatars;
    }

    public static void acknowledgeSquad(byte mode) {
        markPacketReceived(mode);
    }

    /**
     * Decodes another player's inspected equipment and optional companion into GameState3; setRoom
     * is called last with the id, count and items.
     */
    public static void onPlayerInspect(byte mode, ByteReader r) {
        markPacketReceived(mode);
        int playerId = r.readInt();
        byte count;
        Item2[] items = new Item2[count = r.readByte()];
        for (byte i = 0; i < count; i++) {
            items[i] = GameDataCodec.readTurnRecord(r);
        }
        byte hasCompanion;
        GameState3.setSubPhase(hasCompanion = r.readByte());
        if (hasCompanion == 1) {
            GameState3.setNextPhase(r.readByte());
            byte kind;
            GameState3.setPhase(kind = r.readByte());
            // Kinds 0 and 1 carry a player record and kinds 2 and 3 carry a map record, each
            // clearing the other view; any other kind reads nothing more and leaves both views
            // unchanged.
            if (kind != 0 && kind != 1) {
                if (kind == 2 || kind == 3) {
                    GameState3.setViewState((ItemRecord) null);
                    GameState3.setMainPanel(GameDataCodec.readMapRecord(r));
                }
            } else {
                GameState3.setViewState(GameDataCodec.readPlayerRecord(r));
                GameState3.setMainPanel((SaveHeader) null);
            }
        }
        GameState3.setRoom(playerId, count, items);
    }

    public static void acknowledgeRecruit(byte mode) {
        markPacketReceived(mode);
    }

    public static void onViewRequestResult(byte mode) {
        markPacketReceived(mode);
        GameState3.setSceneId(mode);
        GameState3.setSceneReady(true);
    }

    /**
     * A reply to a view request also raises the network timeout to 5000.
     */
    public static void onViewReply(byte mode) {
        markPacketReceived(mode);
        GameState3.setMenuIndex(mode);
        GameState3.setMenuOpen(true);
        NetConfig.timeout = 5000;
    }

    /**
     * The single point that records a reply: it marks a packet as received and keeps its result
     * byte for any code polling lastOpcode.
     */
    private static void markPacketReceived(byte mode) {
        received = true;
        PacketDispatcher.lastOpcode = mode;
    }

    /**
     * Result 0 carries the market pages: a total page count, then for each page a byte, an item
     * count, all item records and then all their prices. The page index is set to the result byte
     * for every result.
     */
    public static void onMarketPages(byte mode, ByteReader r) {
        if (mode == 0) {
            ResourceStore.setPageCount(r.readInt());
            byte pageCount;
            ResourceStore.dataBytes = new byte[pageCount = r.readByte()];
            for (int i = 0; i < pageCount; i++) {
                ResourceStore.dataBytes[i] = r.readByte();
                byte itemCount;
                Item2[] items = new Item2[itemCount = r.readByte()];
                for (byte j = 0; j < itemCount; j++) {
                    items[j] = GameDataCodec.readTurnRecord(r);
                }
                // Prices come after all item records of a page, so they are applied in a second
                // pass over the same items.
                for (byte j = 0; j < itemCount; j++) {
                    items[j].price = r.readInt();
                }
                ResourceStore.pushPage(items);
            }
        }
        ResourceStore.setPageIndex(mode);
        ResourceStore.setInitialized(true);
    }

    public static void onListingResult(byte mode) {
        ResourceStore.setLastKind(mode);
        ResourceStore.setLoading(true);
    }

    /**
     * Applies the experience of one arena round: it queues an experience row at once, then syncs
     * the total, resets the selected lvTable entry, adds the slot value and advances the selected
     * index.
     */
    public static void onRoundExperience(ByteReader r) {
        PlayerState2 player = PlayerState2.getInstance();
        int unused = 0;
        Vector rows = new Vector();
        // Same row-placement rule as in the reward handlers, applied to queueA.
        int y = PlayerState2.queueA.size() > 0
                ? (((TextInfo) ((Vector) PlayerState2.queueA.elementAt(PlayerState2.queueA.size() - 1))
                .elementAt(((Vector) PlayerState2.queueA.elementAt(PlayerState2.queueA.size() - 1)).size() - 1)).offset >= BattleScreen3.hudTop - RenderUtil.fontHeight - 2
                ? ((TextInfo) ((Vector) PlayerState2.queueA.elementAt(PlayerState2.queueA.size() - 1))
                .elementAt(((Vector) PlayerState2.queueA.elementAt(PlayerState2.queueA.size() - 1)).size() - 1)).offset + RenderUtil.fontHeight
                : BattleScreen3.hudTop)
                : BattleScreen3.hudTop;
        short exp = r.readShort();
        player.storage.weight = exp + player.storage.weight;
        player.xpTable[player.selected] = exp;
        TextInfo ti;
        (ti = new TextInfo()).text = new StringBuffer(new StringBuffer("Опыт: ").append(exp).toString());
        ti.offset = y;
        ti.length = 1638623;
        rows.addElement(ti);
        // The row is queued before the remaining fields are read, so it appears even though the
        // total is corrected afterwards.
        PlayerState2.enqueueA(rows);
        int totalExp;
        if ((totalExp = r.readInt()) != player.storage.weight) {
            player.storage.weight = totalExp;
        }
        player.lvTable[player.selected] = 0;
        short extra;
        int sum = (extra = r.readShort()) + player.storage.extra;
        player.storage.extra = sum;
        player.levelCaps[player.selected] = extra;
        // selected is advanced after each round, so consecutive packets fill consecutive entries;
        // for example, selected 0 writes xpTable[0] and then becomes 1.
        player.selected++;
    }

    /**
     * Results 0 and 4 carry the inspected item; every result stores its type and raises the
     * waiting flag.
     */
    public static void onItemInspect(byte mode, ByteReader r) {
        PlayerState.setResponseType(mode);
        if (mode == 0 || mode == 4) {
            PlayerState.setSelectedTarget(GameDataCodec.readTurnRecord(r));
        }
        PlayerState.setWaitingInvite(true);
    }

    /**
     * Always exactly 10 name-and-score pairs followed by the player's own position int, whatever
     * the result byte is.
     */
    public static void onRanking(byte mode, ByteReader r) {
        String[] names = new String[10];
        int[] scores = new int[10];
        for (int i = 0; i < 10; i++) {
            names[i] = r.readString();
            scores[i] = r.readInt();
        }
        ResourceStore.setNames(names);
        ResourceStore.setValues(scores);
        ResourceStore.setCursorIndex(r.readInt());
        ResourceStore.setModified(true);
    }

    /**
     * Same matching as onPlayerRemoved, with a message saying the unit fled.
     */
    public static void onPlayerFled(byte mode, short slotId) {
        markPacketReceived(mode);
        BattleScreen battle = BattleScreen.getInstance();
        for (byte i = 0; i < battle.unitCount; i++) {
            if (battle.spawns[i].total == slotId) {
                EntryTable.resetEntry(i);
                EntryTable.getEntry(i).tileWidth = 0;
                battle.message = new StringBuffer("Игроки").append(battle.spawns[i].name).append("Убежал").toString();
            }
        }
    }

    public static void onClanCreateResult(byte mode) {
        GameState2.setCursor(mode);
        GameState2.setReady(true);
    }

    public static void onClanDisbandResult(byte mode) {
        GameState2.setArmor(mode);
        GameState2.setActive(true);
    }

    /**
     * The wire order is score int, message string, an unused byte, mode byte and rank byte; the
     * paused flag marks the invitation as pending.
     */
    public static void onClanInvite(ByteReader r) {
        GameState2.setScore(r.readInt());
        GameState2.setMessage(r.readString());
        r.readByte();
        GameState2.setMode(r.readByte());
        GameState2.setRank(r.readByte());
        GameState2.setPaused(true);
    }

    public static void onClanMemberEvent(byte mode, ByteReader r) {
        int memberId = r.readInt();
        String name = r.readString();
        // The player's own clan state changes only when the event is about them: 3 leaves the
        // clan, 4 sets kind 1, 5 sets kind 0 and 6 sets kind 2.
        if (memberId == PlayerState2.getInstance().stage) {
            if (mode == 3) {
                GameState2.setState(0);
            } else if (mode == 4) {
                GameState2.setKind((byte) 1);
            } else if (mode == 5) {
                GameState2.setKind((byte) 0);
            } else if (mode == 6) {
                GameState2.setKind((byte) 2);
            }
        }
        // A toast is shown for every event; results 1 and 2 and any result above 6 show the name
        // alone.
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        if (mode == 0) {
            sb.append(" Вступил в клан ");
        } else if (mode == 3) {
            sb.append(" Оставел клан!");
        } else if (mode == 4) {
            sb.append(" Повышение ");
        } else if (mode == 5) {
            sb.append("Вас понизили в должности");
        } else if (mode == 6) {
            sb.append("Новый помошник!");
        }
        BattleScreen3.showToast(sb.toString());
    }

    public static void onClanAcceptResult(byte mode) {
        GameState2.setLevel(mode);
        GameState2.setMuted(true);
        GameState2.setHealth(mode);
        GameState2.setSound(true);
    }

    /**
     * Result 0 also clears the clan state to 0, so the player is no longer treated as a member.
     */
    public static void onClanLeaveResult(byte mode) {
        GameState2.setGold(mode);
        GameState2.setLoaded(true);
        if (mode == 0) {
            GameState2.setState(0);
        }
    }

    public static void onClanKickResult(byte mode) {
        GameState2.setWeapon(mode);
        GameState2.setVisible(true);
    }

    public static void onClanDeleted() {
        GameState2.setState(0);
        BattleScreen3.showToast("Удаление клана");
    }

    /**
     * The id, name and rank are stored first; the rank is checked against the bounds of the
     * categories array before it is used as an index, so an unknown rank just leaves its title out
     * of the toast.
     */
    public static void onClanJoined(ByteReader r) {
        short clanId = r.readShort();
        String clanName = r.readString();
        byte rank = r.readByte();
        GameState2.setState((int) clanId);
        GameState2.setTitle(clanName);
        GameState2.setKind(rank);
        StringBuffer sb;
        (sb = new StringBuffer())
                .append(" Вы присоединились ");
        sb.append(clanName);
        sb.append(" Клан разрешён ");
        if (rank >= 0 && rank < GameState2.categories.length) {
            sb.append(GameState2.categories[rank]);
        }
        BattleScreen3.showToast(sb.toString());
    }

    public static void onClanPromoteResult(byte mode) {
        GameState2.setDutyResult(mode);
        GameState2.setLocked(true);
    }

    public static void onClanDemoteResult(byte mode) {
        GameState2.setDutyResult(mode);
        GameState2.setLocked(true);
    }

    public static void onClanTransferResult(byte mode) {
        GameState2.setAlert(mode);
        GameState2.setEventActive(true);
    }

    /**
     * Each member is an id int, a name, a rank byte and a state byte; the tutorial flag raised at
     * the end marks the list as loaded.
     */
    public static void onClanMembers(ByteReader r) {
        byte count;
        int[] ids = new int[count = r.readByte()];
        String[] names = new String[count];
        byte[] ranks = new byte[count];
        byte[] states = new byte[count];
        for (int i = 0; i < count; i++) {
            ids[i] = r.readInt();
            names[i] = r.readString();
            ranks[i] = r.readByte();
            states[i] = r.readByte();
        }
        GameState2.setCount(count);
        GameState2.setItemIds(ids);
        GameState2.setItemNames(names);
        GameState2.setItemLevels(ranks);
        GameState2.setItemPrices(states);
        GameState2.setTutorial(true);
    }

    public static void onClanNotice(ByteReader r) {
        GameState2.setHint(r.readString());
        GameState2.setBusy(true);
    }

    /**
     * Each listed result has its own toast; result 4 and any unlisted result show nothing.
     */
    public static void onClanJoinError(byte mode) {
        if (mode == 1) {
            BattleScreen3.showToast("Игрок вступил в клан ");
            return;
        }
        if (mode == 2) {
            BattleScreen3.showToast("Игрока нет в игре");
            return;
        }
        if (mode == 3) {
            BattleScreen3.showToast("Не удалось вступить в клан, вам отказали.");
            return;
        }
        if (mode == 5) {
            BattleScreen3.showToast("Присоединяться к клану нельзя");
            return;
        }
        if (mode == 6) {
            BattleScreen3.showToast("Клан не создан");
            return;
        }
        if (mode == 7) {
            BattleScreen3.showToast("Число полного Клана");
        }
    }

    public static void onClanTitles(ByteReader r) {
        // the count byte is read as unsigned
        byte rawCount;
        short count;
        // Same unsigned-count rule as in onMainPlayerSnapshot; for example, a raw byte of -1 gives
        // 127 + 128 = 255 titles.
        short[] ids = new short[count = (short) (((rawCount = r.readByte()) & 0x7f) + (rawCount & 0x80))];
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = r.readShort();
            names[i] = r.readString();
        }
        GameState2.setCoins(count);
        GameState2.setPrices(ids);
        GameState2.setDescriptions(names);
        GameState2.setSaved(true);
    }

    /**
     * Takes the result byte from the reader. Result 0 carries the new money total, after which the
     * item at TradeScreen3.lastSlot is removed: the whole TradeScreen3.quantity when isBound()
     * returns true, and one unit otherwise.
     */
    public static void onMarketBuy(ByteReader r) {
        ResourceStore.setDebugMode(true);
        ResourceStore.setCategory(r.mode);
        if (r.mode == 0) {
            PlayerState2.getInstance().storage.value = r.readInt();
            Item2 item;
            if ((item = ResourceStore.getEntries()[TradeScreen3.lastSlot]).isBound()) {
                PlayerState2.getInstance().removeItemAt((int) TradeScreen3.lastSlot, TradeScreen3.quantity);
                return;
            }
            PlayerState2.getInstance().removeItemAt((int) TradeScreen3.lastSlot, (byte) 1);
        }
    }

    public static void onMarketSell(ByteReader r) {
        ResourceStore.setDebugMode(true);
        ResourceStore.setCategory(r.mode);
        if (r.mode == 0) {
            PlayerState2.getInstance().storage.value = r.readInt();
        }
    }

    /**
     * Each listing has eight fields: id short, item record, name, price int, seller id int, seller
     * name and two shorts. All eight must be read, although only ids, items, prices and seller
     * names are stored.
     */
    public static void onMarketListings(ByteReader r) {
        ResourceStore.setDebugMode(true);
        ResourceStore.setCategory(r.mode);
        byte count;
        if ((count = r.readByte()) > 0) {
            short[] ids = new short[count];
            Item2[] items = new Item2[count];
            String[] itemNames = new String[count];
            int[] prices = new int[count];
            String[] sellers = new String[count];
            short[] firstValues = new short[count];
            short[] secondValues = new short[count];
            int[] sellerIds = new int[count];
            for (byte i = 0; i < count; i++) {
                ids[i] = r.readShort();
                items[i] = GameDataCodec.readTurnRecord(r);
                itemNames[i] = r.readString();
                prices[i] = r.readInt();
                sellerIds[i] = r.readInt();
                sellers[i] = r.readString();
                firstValues[i] = r.readShort();
                secondValues[i] = r.readShort();
            }
            ResourceStore.setOffsets(ids);
            ResourceStore.setEntries(items);
            ResourceStore.setCodes(prices);
            ResourceStore.setDescriptions(sellers);
        }
        // The offset is set to the count for every payload, while a count of zero or less leaves
        // the previous listing arrays untouched.
        ResourceStore.setOffset((short) count);
    }

    /**
     * Same eight-field listing layout and storage as onMarketListings, for the player's own
     * listings.
     */
    public static void onMarketOwnListings(ByteReader r) {
        ResourceStore.setDebugMode(true);
        ResourceStore.setCategory(r.mode);
        byte count;
        if ((count = r.readByte()) > 0) {
            short[] ids = new short[count];
            Item2[] items = new Item2[count];
            String[] itemNames = new String[count];
            int[] prices = new int[count];
            String[] sellers = new String[count];
            short[] firstValues = new short[count];
            short[] secondValues = new short[count];
            int[] sellerIds = new int[count];
            for (byte i = 0; i < count; i++) {
                ids[i] = r.readShort();
                items[i] = GameDataCodec.readTurnRecord(r);
                itemNames[i] = r.readString();
                prices[i] = r.readInt();
                sellerIds[i] = r.readInt();
                sellers[i] = r.readString();
                firstValues[i] = r.readShort();
                secondValues[i] = r.readShort();
            }
            ResourceStore.setOffsets(ids);
            ResourceStore.setEntries(items);
            ResourceStore.setCodes(prices);
            ResourceStore.setDescriptions(sellers);
        }
        ResourceStore.setOffset((short) count);
    }

    /**
     * Result 0 carries the withdrawn item, which goes into the chest and is named in a toast.
     */
    public static void onMarketWithdraw(ByteReader r) {
        ResourceStore.setDebugMode(true);
        ResourceStore.setCategory(r.mode);
        if (r.mode == 0) {
            Item2 item = GameDataCodec.readTurnRecord(r);
            PlayerState2.getInstance().addToChest(item);
            BattleScreen3.showToast(new StringBuffer(String.valueOf(StringCache.getText(item.code)))
                    .append(" У вас на складе").toString());
        }
    }

    /**
     * Result 0 carries the storage items; the result and the pending flag are set for every
     * result.
     */
    public static void onClanStorage(byte mode, ByteReader r) {
        if (mode == 0) {
            byte count;
            Item2[] items = new Item2[count = r.readByte()];
            for (int i = 0; i < count; i++) {
                items[i] = GameDataCodec.readTurnRecord(r);
            }
            GameState2.setMaxQuantity(count);
            GameState2.setShopItems(items);
        }
        GameState2.setStorageResult(mode);
        GameState2.setPendingSale(true);
    }

    /**
     * Result 0 carries a level byte and two unused bytes. A toast is built from GameState2 for
     * every pending action except 2.
     */
    public static void onClanUpgrade(byte mode, ByteReader r) {
        if (mode == 0) {
            byte level = r.readByte();
            r.readByte();
            r.readByte();
            GameState2.setPendingDetail(level);
        }
        GameState2.setPendingAction(mode);
        GameState2.setShopOpen(true);
        if (GameState2.getPendingAction() != 2) {
            BattleScreen3.showToast(GameState2.buildActionMessage().toString());
        }
    }

    /**
     * Result 0 carries five bytes and then four ints, stored in that order; every result stores
     * the dialog id and sets the confirming flag.
     */
    public static void onClanInfo(byte mode, ByteReader r) {
        if (mode == 0) {
            byte level = r.readByte();
            byte members = r.readByte();
            byte maxMembers = r.readByte();
            byte rank = r.readByte();
            byte flags = r.readByte();
            int funds = r.readInt();
            int reputation = r.readInt();
            int score = r.readInt();
            int upkeep = r.readInt();
            GameState2.setResultCode(level);
            GameState2.setItemCount(members);
            GameState2.setMaxItems(maxMembers);
            GameState2.setDefense(rank);
            GameState2.setMaxDefense(flags);
            GameState2.setPopularity(funds);
            GameState2.setMaterials(reputation);
            GameState2.setCapital(score);
            GameState2.setWeaponStock(upkeep);
        }
        GameState2.setDialogId(mode);
        GameState2.setConfirming(true);
    }

    /**
     * Results 0 and 2 carry a type byte, an amount, a total and a notice byte.
     */
    public static void onClanDonate(byte mode, ByteReader r) {
        if (mode == 0 || mode == 2) {
            byte type = r.readByte();
            int amount = r.readInt();
            int total = r.readInt();
            GameState2.setStatusSubKind(type);
            GameState2.setStatusValue(amount);
            GameState2.setStatusLimit(total);
            GameState2.setNotice(r.readByte());
        }
        GameState2.setStatusKind(mode);
        GameState2.setPromoted(true);
    }

    /**
     * Result 0 carries the bought item and the new gold total; the toast is shown before the gold
     * is stored.
     */
    public static void onShopPurchase(ByteReader r) {
        if (r.mode == 0) {
            Item2 item = GameDataCodec.readTurnRecord(r);
            int gold = r.readInt();
            BattleScreen3.showToast(new StringBuffer(String.valueOf(StringCache.getText(item.code))).append(" Куплено ")
                    .toString());
            PlayerState2.getInstance().storage.value = gold;
        }
    }

    /**
     * The viewer's id is skipped and only their name is shown.
     */
    public static void onProfileViewed(ByteReader r) {
        r.readInt();
        String name = r.readString();
        BattleScreen3.showToast(new StringBuffer(String.valueOf(name))
                .append(" Смотрит ваши характеристики")
                .toString());
    }

    /**
     * The payload is read only when visitorsSetting is 0. The map id short follows only for a
     * friend who is online, so the logout branch returns before reading it.
     */
    public static void onFriendStatus(ByteReader r) {
        if (SettingsForm.visitorsSetting == 0) {
            r.readInt();
            String name = r.readString();
            byte online;
            if ((online = r.readByte()) == 0) {
                BattleScreen3.showToast(new StringBuffer("Ваш друг ").append(name)
                        .append(" Вышел из игры! ").toString());
                return;
            }
            r.readShort();
            BattleScreen3.showToast(new StringBuffer("Ваш друг ").append(name)
                    .append(" Прибыл в игру").toString());
        }
    }

    /**
     * Result 0 carries an index and a wait value; a positive wait is followed by an extra
     * experience int, while zero or less is followed by an item record.
     */
    public static void onItemUpgrade(byte mode, ByteReader r) {
        if (mode == 0) {
            PlayerState.setSelectedIndex(r.readInt());
            int wait;
            PlayerState.extraMoney = wait = r.readInt();
            if (wait > 0) {
                PlayerState.extraExp = r.readInt();
            } else {
                Item2 item;
                PlayerState.setSecondaryTarget(item = GameDataCodec.readTurnRecord(r));
            }
        }
        PlayerState.setSecondaryType(mode);
        PlayerState.setPendingTrade(true);
    }

    /**
     * Results 0 and 6 both carry the resulting item record.
     */
    public static void onItemEnchant(byte mode, ByteReader r) {
        if (mode == 0 || mode == 6) {
            Item2 item;
            BattleData.resultItem = item = GameDataCodec.readTurnRecord(r);
        }
        BattleData.resultCode = mode;
        BattleData.setResultReady(true);
    }

    public static void onItemRepair(byte mode, ByteReader r) {
        if (mode == 0) {
            Item2 item;
            BattleData.resultItem = item = GameDataCodec.readTurnRecord(r);
        }
        BattleData.resultCode = mode;
        BattleData.setResultReady(true);
    }

    public static void onItemSocket(byte mode, ByteReader r) {
        if (mode == 0) {
            Item2 item;
            BattleData.setUpgradedItem(item = GameDataCodec.readTurnRecord(r));
        }
        BattleData.setStoneResultCode(mode);
        BattleData.setStoneResult(true);
    }

    /**
     * Every mail handler sets the pending flag and stores the reader's result byte as the outcome
     * before reading anything.
     */
    public static void onMailSent(ByteReader r) {
        BattleData.setPending(true);
        BattleData.setOutcome(r.mode);
    }

    public static void onMailPaid(ByteReader r) {
        BattleData.setPending(true);
        BattleData.setOutcome(r.mode);
        // Results 0 and 3 carry the fee, which is subtracted from storage by adding its negative.
        if (r.mode == 0 || r.mode == 3) {
            PlayerState2.getInstance().storage.addValue(0 - r.readInt());
        }
    }

    public static void onMailList(ByteReader r) {
        BattleData.setPending(true);
        BattleData.setOutcome(r.mode);
        byte count;
        // The slot count is stored even when it is zero or less; the arrays are replaced only when
        // it is positive.
        BattleData.setSlotCount((short) (count = r.readByte()));
        if (count > 0) {
            int[] senderIds = new int[count];
            String[] senders = new String[count];
            byte[] states = new byte[count];
            short[] mailIds = new short[count];
            for (byte i = 0; i < count; i++) {
                senderIds[i] = r.readInt();
                senders[i] = r.readString();
                states[i] = r.readByte();
                mailIds[i] = r.readShort();
            }
            BattleData.setIds(senderIds);
            BattleData.setMessages(senders);
            BattleData.setTags(states);
            BattleData.setAmounts(mailIds);
        }
    }

    public static void onMailCollected(ByteReader r) {
        BattleData.setPending(true);
        BattleData.setOutcome(r.mode);
        // Result 0 carries gold and experience for the mail screen, and then the new absolute
        // storage weight.
        if (r.mode == 0) {
            BattleData.setGold(r.readInt());
            BattleData.setExp(r.readInt());
            PlayerState2.getInstance().storage.weight = r.readInt();
        }
    }

    /**
     * Result 0 updates the map entry with this id using a code, a name and three bytes.
     */
    public static void onEntryAdded(ByteReader r) {
        if (r.mode == 0) {
            int id = r.readInt();
            short code = r.readShort();
            String name = r.readString();
            byte a = r.readByte();
            byte b = r.readByte();
            byte c = r.readByte();
            GameData2.getInstance().updateEntry(id, code, name, a, b, c);
        }
    }

    public static void onQuestComplete(ByteReader r) {
        if (r.mode == 0) {
            BattleScreen3.showNotice(new StringBuffer("Квест ").append(r.readString())
                    .append("Выполнен").toString());
        }
    }

    /**
     * Result 1 refreshes the bag and result 2 the chest, each with the same clamp-and-drain rule
     * as onPlayerDataLoad, followed by the new money total; other results read nothing.
     */
    public static void onInventoryRefresh(byte mode, ByteReader r) {
        if (mode == 1) {
            byte count = r.readByte();
            PlayerState2 player;
            player = PlayerState2.getInstance();
            player.bagSize = count > player.bag.length ? (byte) player.bag.length : count;
            for (byte i = 0; i < count; i++) {
                Item2 item = GameDataCodec.readTurnRecord(r);
                if (i < player.bag.length) {
                    player.bag[i] = item;
                }
            }
            player.storage.value = r.readInt();
            // A roll that is waiting on this refresh receives the result byte as its confirmation.
            if (LocationScreen.rollPending) {
                LocationScreen.confirmPending = true;
                LocationScreen.confirmResult = mode;
                return;
            }
            return;
        }
        if (mode == 2) {
            byte count = r.readByte();
            PlayerState2 player;
            player = PlayerState2.getInstance();
            player.chestSize = count > player.chest.length ? (byte) player.chest.length : count;
            for (byte i = 0; i < count; i++) {
                Item2 item = GameDataCodec.readTurnRecord(r);
                if (i < player.chest.length) {
                    player.chest[i] = item;
                }
            }
            player.storage.value = r.readInt();
            if (ItemScreen.busy) {
                ItemScreen.busy = false;
            }
            return;
        }
    }

    /**
     * Result 0 carries the partner's phase, id and name; its message depends on wallet.secondary,
     * the same flag used to derive consts[0] at login. Each error result has a fixed text.
     */
    public static void onWeddingRequestResult(byte mode, ByteReader r) {
        StringBuffer sb = new StringBuffer();
        if (mode == 0) {
            byte phase = r.readByte();
            int partnerId = r.readInt();
            String partnerName = r.readString();
            GameSettings2.setPhase(phase);
            GameSettings2.setScore(partnerId);
            GameSettings2.setPlayerName(partnerName);
            if (PlayerState2.getInstance().wallet.secondary == 1) {
                sb.append("Ваш запрос был согласован, идите на место проведения ");
            } else {
                sb.append("Вы имеете");
                sb.append(partnerName);
                sb.append("Обязательно ждите другую сторону для проведения свадьбы!");
            }
        } else if (mode == 1) {
            sb.append("Поражение");
        } else if (mode == 2) {
            sb.append("Противоположная раса");
        } else if (mode == 3) {
            sb.append("Сохранение статуса брака в базе данных ");
        } else if (mode == 4) {
            sb.append(" Смешаные браки ");
        } else {
            sb.append("Неожиданная ошибка");
        }
        BattleScreen3.showToast(sb.toString());
    }

    /**
     * Each entry has six fields, all of which must be read, although only the types, names and
     * states are stored.
     */
    public static void onWeddingList(byte mode, ByteReader r) {
        if (mode == 0) {
            byte count;
            byte[] types = new byte[count = r.readByte()];
            short[] ids = new short[count];
            String[] names = new String[count];
            byte[] firstValues = new byte[count];
            byte[] secondValues = new byte[count];
            byte[] states = new byte[count];
            for (int i = 0; i < count; i++) {
                types[i] = r.readByte();
                ids[i] = r.readShort();
                names[i] = r.readString();
                firstValues[i] = r.readByte();
                secondValues[i] = r.readByte();
                states[i] = r.readByte();
            }
            GameSettings2.setTurnOwner(count);
            GameSettings2.setBoardData(types);
            GameSettings2.setPlayerNames(names);
            GameSettings2.setSavedData(states);
        }
        GameSettings2.setGameState(mode);
        GameSettings2.setConnected(true);
    }

    /**
     * The level and ready flag are set and a trailing byte is read for every result; result 0
     * returns with no toast.
     */
    public static void onWeddingBooking(byte mode, ByteReader r) {
        GameSettings2.setLevel(mode);
        r.readByte();
        GameSettings2.setReady(true);
        if (mode == 0) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        if (mode == 1) {
            sb.append("Нельзя устроить свадьбу!");
        } else if (mode == 2) {
            sb.append("Организовать Свадьбу");
        } else if (mode == 3) {
            sb.append(" У вас свадьба на текущей локации! ");
        } else if (mode == 4) {
            sb.append("Приданое брака достаточно!");
        } else if (mode == 5) {
            sb.append("Супруги не могут устроить свадьбу!");
        } else if (mode == 6) {
            sb.append("Малодожёны уже состоят в браке, невозможно провести свадьбу!");
        } else if (mode == 7) {
            sb.append("Малодожёны не заняты!");
        } else if (mode == 8) {
            sb.append("Брак неудался!");
        } else if (mode == 9) {
            sb.append("Сохраняйте статус брака в базе данных, когда состаяние брака нестабильно");
        } else if (mode == 10) {
            sb.append("На этой карте уже провели свадьбу");
        }
        BattleScreen3.showToast(sb.toString());
    }

    /**
     * Each guest entry is two ids and two names, read before anything is stored.
     */
    public static void onWeddingGuests(byte mode, ByteReader r) {
        byte count;
        int[] ids = new int[count = r.readByte()];
        int[] partnerIds = new int[count];
        String[] names = new String[count];
        String[] partnerNames = new String[count];
        for (byte i = 0; i < count; i++) {
            ids[i] = r.readInt();
            partnerIds[i] = r.readInt();
            names[i] = r.readString();
            partnerNames[i] = r.readString();
        }
        GameSettings2.setMapId(count);
        GameSettings2.setScores(ids);
        GameSettings2.setRanks(partnerIds);
        GameSettings2.setMessages(names);
        GameSettings2.setMenuLabels(partnerNames);
        GameSettings2.setHasUpdate(true);
    }

    /**
     * Result 0 enables the ceremony silently; results 1 and 2 only show a toast.
     */
    public static void onWeddingCeremony(byte mode) {
        GameSettings2.setDifficulty(mode);
        GameSettings2.setLocked(true);
        if (mode == 0) {
            GameSettings2.setSoundEnabled(true);
            return;
        }
        if (mode == 1) {
            BattleScreen3.showToast("Свадебная церемония закончена");
            return;
        }
        if (mode == 2) {
            BattleScreen3.showToast("Брак неудался на этой карте!");
        }
    }

    /**
     * A successful divorce sets the marriage phase to 3.
     */
    public static void onDivorceResult(byte mode) {
        StringBuffer sb = new StringBuffer();
        if (mode == 0) {
            GameSettings2.setPhase((byte) 3);
            sb.append("Развод! ");
        } else if (mode == 1) {
            sb.append("Невозможно развестись, так как вы неженаты.");
        } else if (mode == 2) {
            sb.append("Не ломался");
        } else if (mode == 3) {
            sb.append("Отказ в браке");
        } else if (mode == 4) {
            sb.append("Спасайте семейное положение ");
        } else {
            sb.append("Неожиданная ошибка");
        }
        BattleScreen3.showToast(sb.toString());
    }

    /**
     * Five attribute bytes and a free-points short are stored in wire order before the flag is
     * raised.
     */
    public static void onAttributes(byte mode, ByteReader r) {
        byte strength = r.readByte();
        byte dexterity = r.readByte();
        byte intellect = r.readByte();
        byte vitality = r.readByte();
        byte spirit = r.readByte();
        short freePoints = r.readShort();
        PlayerState.setQuestState(strength);
        PlayerState.setExtraTwo(dexterity);
        PlayerState.setExtraB(intellect);
        PlayerState.setExtraC(vitality);
        PlayerState.setBonusA(spirit);
        PlayerState.setBonusShort(freePoints);
        PlayerState.setChatOpen(true);
    }

    /**
     * Only result 0 carries a short, which is queued as a wave.
     */
    public static void onOptionList(ByteReader r) {
        switch (r.mode) {
            case 0:
                BattleScreen3.queueWave((int) r.readShort());
                break;
        }
    }

    public static void onAttributeResult(ByteReader r) {
        byte result;
        markPacketReceived(result = r.mode);
        PlayerState.setExtraState(result);
        PlayerState.setExtraFlag(true);
    }

    /**
     * Result 0 carries the server list and the client configuration: entries, title, footer, the
     * GameData3.mode that onSceneEnter uses for the tutorial, and a payload whose length is read
     * as an int and cast to short before readBytes.
     */
    public static void onServerList(byte mode, ByteReader r) {
        markPacketReceived(mode);
        if (mode == 0) {
            short count;
            int[] ids = new int[count = r.readShort()];
            int[] values = new int[count];
            String[] names = new String[count];
            String[] texts = new String[count];
            byte[] flags = new byte[count];
            // Each entry is an id short, a number, a name, a long string and a flag byte; the
            // flags are read but not stored.
            for (int i = 0; i < count; i++) {
                ids[i] = r.readShort();
                values[i] = r.readNumber();
                names[i] = r.readString();
                texts[i] = r.readLongString();
                flags[i] = r.readByte();
            }
            GameData3.counts = ids;
            GameData3.descriptions = texts;
            GameData3.names = names;
            GameData3.values = values;
            GameData3.title = r.readString();
            RenderUtil.footerText = r.readString();
            GameData3.mode = r.readByte();
            GameData3.payload = r.readBytes((short) r.readInt());
            return;
        }
        if (mode == 1) {
            GameData3.message = r.readString();
        }
    }

    /**
     * Each arena handler stores its result byte and then raises a PlayerState3 flag to signal
     * completion.
     */
    public static void onArenaJoin(byte mode) {
        PlayerState3.setMenuStep(mode);
        PlayerState3.setLoaded(true);
    }

    public static void onArenaScore(byte mode, ByteReader r) {
        PlayerState3.setSlotIndex(mode);
        if (mode == 0) {
            PlayerState3.setTickCount(r.readInt());
            r.readInt();
        }
        PlayerState3.setAutoSave(true);
    }

    /**
     * Result 0 carries the first team (a lives byte, two unused ints and a list of id and level
     * pairs) and a byte saying whether a second team follows in the same layout.
     */
    public static void onArenaTeams(byte mode, ByteReader r) {
        PlayerState3.setSpawnCount(mode);
        if (mode == 0) {
            PlayerState3.setLives(r.readByte());
            r.readInt();
            r.readInt();
            byte count;
            short[] ids = new short[count = r.readByte()];
            byte[] levels = new byte[count];
            for (byte i = 0; i < count; i++) {
                ids[i] = r.readShort();
                levels[i] = r.readByte();
            }
            PlayerState3.setStage(count);
            PlayerState3.setSpriteX(ids);
            PlayerState3.setTileMap(levels);
            byte hasSecond;
            PlayerState3.setBestPlace(hasSecond = r.readByte());
            if (hasSecond == 1) {
                PlayerState3.setTeamSize(r.readByte());
                r.readInt();
                r.readInt();
                byte secondCount;
                short[] secondIds = new short[secondCount = r.readByte()];
                byte[] secondLevels = new byte[secondCount];
                for (byte i = 0; i < secondCount; i++) {
                    secondIds[i] = r.readShort();
                    secondLevels[i] = r.readByte();
                }
                PlayerState3.setOpponentCount(secondCount);
                PlayerState3.setSpriteY(secondIds);
                PlayerState3.setColorMap(secondLevels);
            }
        }
        PlayerState3.setPaused(true);
    }

    public static void onArenaStats(byte mode, ByteReader r) {
        PlayerState3.setMapType(mode);
        if (mode == 0) {
            PlayerState3.setXOffset(r.readInt());
            PlayerState3.setYOffset(r.readInt());
        }
        PlayerState3.setFinished(true);
    }

    /**
     * Result 0 carries the match header, of which only the title string is stored; an opponent
     * block with its own help text follows only when the priority byte is 1.
     */
    public static void onArenaMatch(byte mode, ByteReader r) {
        PlayerState3.setDirection(mode);
        if (mode == 0) {
            r.readInt();
            r.readShort();
            r.readString();
            PlayerState3.setTitleText(r.readString());
            r.readByte();
            r.readInt();
            byte hasOpponent;
            PlayerState3.setPriority(hasOpponent = r.readByte());
            if (hasOpponent == 1) {
                byte race;
                PlayerState3.setRetryCount(race = r.readByte());
                PlayerState3.setLastAction(r.readByte());
                PlayerState3.setSubtype(r.readByte());
                r.readInt();
                r.readShort();
                r.readString();
                PlayerState3.setHelpText(r.readString());
                r.readShort();
            }
        }
        PlayerState3.setVisible(true);
    }

    public static void onArenaNames(byte mode, ByteReader r) {
        if (mode == 0) {
            byte count;
            String[] names = new String[count = r.readByte()];
            for (byte i = 0; i < count; i++) {
                names[i] = r.readString();
            }
            PlayerState3.setKind(count);
            PlayerState3.setOptions(names);
        }
        PlayerState3.setEnabled(true);
    }

    public static void onArenaLeave(byte mode) {
        PlayerState3.setWeight(mode);
        PlayerState3.setActive(true);
    }

    public static void onArenaReward(byte mode, ByteReader r) {
        PlayerState3.setCursorPos(mode);
        if (mode == 0) {
            PlayerState3.setTimerValue(r.readInt());
        }
        PlayerState3.setDirty(true);
    }

    /**
     * The round index is 1 while a round runs; onArenaSummary and onLocationEnter reset it to -1.
     */
    public static void onArenaRoundStart() {
        PlayerState3.setRoundIndex((byte) 1);
    }

    /**
     * The round is closed first, then the winner's and the loser's name, survivor count and kill
     * count are read and joined with "/m" markers into one queued message.
     */
    public static void onArenaSummary(ByteReader r) {
        PlayerState3.setRoundIndex((byte) -1);
        String winner = r.readString();
        byte winnerAlive = r.readByte();
        byte winnerKills = r.readByte();
        String loser = r.readString();
        byte loserAlive = r.readByte();
        byte loserKills = r.readByte();
        StringBuffer sb;
        (sb = new StringBuffer()).append("Победы: ");
        sb.append("/m");
        sb.append(winner);
        sb.append("/m");
        sb.append("Выживание: ");
        sb.append("/m");
        sb.append(winner);
        sb.append(": ");
        sb.append(winnerAlive);
        sb.append("Люди ");
        sb.append("/m");
        sb.append(loser);
        sb.append(": ");
        sb.append(loserAlive);
        sb.append("Люди ");
        sb.append("/m");
        sb.append("Список убитых:");
        sb.append("/m");
        sb.append(winner);
        sb.append(": ");
        sb.append(winnerKills);
        sb.append("Люди ");
        sb.append("/m");
        sb.append(loser);
        sb.append(": ");
        sb.append(loserKills);
        sb.append("Люди ");
        GameEngine.queueMessage(sb.toString());
    }

    public static void onClanRenameResult(byte mode) {
        GameState2.setFood(mode);
        GameState2.setDropped(true);
    }

    /**
     * Each entry is a type byte and a value int.
     */
    public static void onLotteryList(byte mode, ByteReader r) {
        byte count;
        byte[] types = new byte[count = r.readByte()];
        int[] values = new int[count];
        for (byte i = 0; i < count; i++) {
            types[i] = r.readByte();
            values[i] = r.readInt();
        }
        BattleData.setUpgradeInfoCount(count);
        BattleData.setUpgradeLevels(types);
        BattleData.setUpgradeCosts(values);
        BattleData.setUpgradeInfoReady(true);
    }

    /**
     * Results 0 and 1 carry money, and only result 0 then carries the item record.
     */
    public static void onLotteryDraw(byte mode, ByteReader r) {
        BattleData.setUpgradeResult(mode);
        if (mode == 0 || mode == 1) {
            BattleData.setMoney(r.readInt());
        }
        if (mode == 0) {
            BattleData.setUpgradedItem(GameDataCodec.readTurnRecord(r));
        }
        BattleData.setUpgradeResultReady(true);
    }

    public static void onCompanionNames(byte mode, ByteReader r) {
        byte count;
        String[] names = new String[count = r.readByte()];
        byte[] types = new byte[count];
        for (byte i = 0; i < count; i++) {
            names[i] = r.readString();
            types[i] = r.readByte();
        }
        SlotTable.setCursor(count);
        SlotTable.setLabels(names);
        SlotTable.setBuffer(types);
        SlotTable.setDirty(true);
    }

    public static void onCompanionRelease(byte mode) {
        SlotTable.setReleaseResult(mode);
        SlotTable.setPaused(true);
    }

    /**
     * Each companion record follows the kind rule: kinds 0 and 1 carry a player record and any
     * other kind carries a map record. A map record with activeFlag set, or a player record marked
     * stackable, is also passed to the matching fallback setter, in list order.
     */
    public static void onCompanionList(byte mode, ByteReader r) {
        byte count;
        byte[] kinds = new byte[count = r.readByte()];
        ItemRecord[] playerRecords = new ItemRecord[count];
        SaveHeader[] mapRecords = new SaveHeader[count];
        for (byte i = 0; i < count; i++) {
            byte kind = r.readByte();
            kinds[i] = kind;
            if (kind != 0 && kind != 1) {
                mapRecords[i] = GameDataCodec.readMapRecord(r);
                if (mapRecords[i].activeFlag) {
                    SlotTable.setFallbackTail(mapRecords[i]);
                }
            } else {
                playerRecords[i] = GameDataCodec.readPlayerRecord(r);
                if (playerRecords[i].stackable) {
                    SlotTable.setFallbackHead(playerRecords[i]);
                }
            }
        }
        SlotTable.setCount(count);
        SlotTable.setKinds(kinds);
        SlotTable.setHeads(playerRecords);
        SlotTable.setTails(mapRecords);
        SlotTable.setLoaded(true);
    }

    /**
     * The companion record is read and discarded so the reader passes over it.
     */
    public static void onCompanionSkip(byte mode, ByteReader r) {
        if (mode == 0) {
            byte kind;
            if ((kind = r.readByte()) == 0 || kind == 1) {
                GameDataCodec.readPlayerRecord(r);
                return;
            }
            GameDataCodec.readMapRecord(r);
        }
    }

    /**
     * Result 0 carries one companion in the usual kind layout, and the record of the other kind is
     * stored as null.
     */
    public static void onCompanionView(byte mode, ByteReader r) {
        SlotTable.setNextIndex(mode);
        if (mode == 0) {
            byte kind = r.readByte();
            ItemRecord playerRecord = null;
            SaveHeader mapRecord = null;
            if (kind != 0 && kind != 1) {
                mapRecord = GameDataCodec.readMapRecord(r);
            } else {
                playerRecord = GameDataCodec.readPlayerRecord(r);
            }
            SlotTable.setNextKind(kind);
            SlotTable.setNextHead(playerRecord);
            SlotTable.setNextTail(mapRecord);
        }
        SlotTable.setNextPending(true);
    }

    /**
     * Result 0 carries the companion followed by a timer int; the timer must be read after the
     * record.
     */
    public static void onCompanionFeed(byte mode, ByteReader r) {
        SlotTable.setFocus(mode);
        if (mode == 0) {
            byte kind = r.readByte();
            ItemRecord playerRecord = null;
            SaveHeader mapRecord = null;
            if (kind != 0 && kind != 1) {
                mapRecord = GameDataCodec.readMapRecord(r);
            } else {
                playerRecord = GameDataCodec.readPlayerRecord(r);
            }
            SlotTable.setAltKind(kind);
            SlotTable.setAltHead(playerRecord);
            SlotTable.setAltTail(mapRecord);
            SlotTable.setTimer(r.readInt());
        }
        SlotTable.setVisible(true);
    }

    public static void onCompanionRename(byte mode) {
        SlotTable.setIndex(mode);
        SlotTable.setReady(true);
    }

    public static void onCompanionTrain(byte mode, ByteReader r) {
        SlotTable.setLevel(mode);
        if (mode == 0) {
            byte kind = r.readByte();
            ItemRecord playerRecord = null;
            SaveHeader mapRecord = null;
            if (kind != 0 && kind != 1) {
                mapRecord = GameDataCodec.readMapRecord(r);
            } else {
                playerRecord = GameDataCodec.readPlayerRecord(r);
            }
            SlotTable.setKind1(kind);
            SlotTable.setItem1(playerRecord);
            SlotTable.setSave1(mapRecord);
        }
        SlotTable.setPending1(true);
    }

    /**
     * Results 0 and 7 carry a delay int before the companion record.
     */
    public static void onCompanionBreed(byte mode, ByteReader r) {
        SlotTable.setChosen(mode);
        if (mode == 0 || mode == 7) {
            SlotTable.setDelay(r.readInt());
            byte kind = r.readByte();
            ItemRecord playerRecord = null;
            SaveHeader mapRecord = null;
            if (kind != 0 && kind != 1) {
                mapRecord = GameDataCodec.readMapRecord(r);
            } else {
                playerRecord = GameDataCodec.readPlayerRecord(r);
            }
            SlotTable.setKind3(kind);
            SlotTable.setItem3(playerRecord);
            SlotTable.setSave3(mapRecord);
        }
        SlotTable.setConfirmed(true);
    }

    /**
     * Results 0 and 7 carry a score int before the companion record, as in onCompanionBreed.
     */
    public static void onCompanionEvolve(byte mode, ByteReader r) {
        SlotTable.setRank(mode);
        if (mode == 0 || mode == 7) {
            SlotTable.setScore(r.readInt());
            byte kind = r.readByte();
            ItemRecord playerRecord = null;
            SaveHeader mapRecord = null;
            if (kind != 0 && kind != 1) {
                mapRecord = GameDataCodec.readMapRecord(r);
            } else {
                playerRecord = GameDataCodec.readPlayerRecord(r);
            }
            SlotTable.setKind2(kind);
            SlotTable.setItem2(playerRecord);
            SlotTable.setSave2(mapRecord);
        }
        SlotTable.setHovered(true);
    }

    public static void onCompanionName(byte mode, ByteReader r) {
        SlotTable.setStage(mode);
        if (mode == 0) {
            SlotTable.setTitle(r.readString());
            SlotTable.setSelectedIndex(r.readByte());
        }
        SlotTable.setNameReplyReady(true);
    }

    /**
     * Result 0 carries an unused int and then a width int.
     */
    public static void onCompanionUpkeep(byte mode, ByteReader r) {
        SlotTable.setScrollPos(mode);
        if (mode == 0) {
            r.readInt();
            SlotTable.setWidth(r.readInt());
        }
        SlotTable.setScrolling(true);
    }

    public static void onCompanionSkill(byte mode, ByteReader r) {
        SlotTable.setTint(mode);
        if (mode == 0) {
            SlotTable.setOpacity(r.readByte());
            SlotTable.setHeight(r.readInt());
        }
        SlotTable.setEnabled(true);
    }

    public static void onDuelNotice(byte mode, ByteReader r) {
        if (mode == 0) {
            GameSettings.setCaption(r.readString());
        }
        GameSettings.setReady(true);
    }

    /**
     * Result 0 carries a block count, then for each block a length int and that many bytes. The
     * new arrays replace the old ones and pending is raised; other results change nothing.
     */
    public static void onBlobData(byte mode, ByteReader r) {
        if (mode == 0) {
            blockCount = r.readByte();
            // A negative count makes these allocations throw before any state changes.
            blockSizes = new int[blockCount];
            blobs = new byte[blockCount][];
            for (byte i = 0; i < blockCount; i++) {
                blockSizes[i] = r.readInt();
                blobs[i] = new byte[blockSizes[i]];
                for (int j = 0; j < blockSizes[i]; j++) {
                    blobs[i][j] = r.readByte();
                }
            }
            pending = true;
            return;
        }
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean ready) {
        PacketDispatcher.ready = ready;
    }

    /**
     * Becomes true after onBlobData stores a new set; callers clear it through setPending.
     */
    public static boolean isPending() {
        return pending;
    }

    public static void setPending(boolean pending) {
        PacketDispatcher.pending = pending;
    }

    /**
     * Returns null until the first successful onBlobData.
     */
    public static byte[][] getBlobs() {
        return blobs;
    }

    public static void onAnnouncement(byte mode, ByteReader r) {
        BattleData.nicknameLabel = r.readString();
        BattleData.victoryPending = true;
    }

    /**
     * A pay-type byte, an amount int and a required-item string always follow the result byte.
     */
    public static void onRewardNotice(byte result, ByteReader r) {
        LevelView.lastResult = result;
        LevelView.payType = r.readByte();
        LevelView.amount = r.readInt();
        LevelView.itemNeeded = r.readString();
        LevelView.paused = true;
    }

    /**
     * The sub-mode byte is always present; results 0 and 1 add a frame count and an unused int.
     */
    public static void onSaleResult(byte result, ByteReader r) {
        ResourceStore.mode = result;
        ResourceStore.subMode = r.readByte();
        if (result == 0 || result == 1) {
            ResourceStore.frameCount = r.readInt();
            r.readInt();
        }
        ResourceStore.enabled = true;
    }

    /**
     * The sub-kind byte is always present, and only result 0 adds the two step ints.
     */
    public static void onBidResult(byte result, ByteReader r) {
        ResourceStore.stepKind = result;
        ResourceStore.stepSubKind = r.readByte();
        if (result == 0) {
            ResourceStore.stepX = r.readInt();
            ResourceStore.stepY = r.readInt();
        }
        ResourceStore.hasFrame = true;
    }

    /**
     * Only result 1 carries a sub-kind byte.
     */
    public static void onLockResult(byte result, ByteReader r) {
        ResourceStore.overlayKind = result;
        if (result == 1) {
            ResourceStore.overlaySubKind = r.readByte();
        }
        ResourceStore.overlay = true;
    }

    public static void onGiftResult(byte result, ByteReader r) {
        BattleData.resultCode = result;
        if (result == 0) {
            BattleData.resultItem = GameDataCodec.readTurnRecord(r);
        }
        BattleData.resultReady = true;
    }

    /**
     * Result 0 carries a cost type, a cost, an item id and an unused byte.
     */
    public static void onExchangeResult(byte result, ByteReader r) {
        BattleData.resultKind = result;
        if (result == 0) {
            BattleData.costType = r.readByte();
            BattleData.cost = r.readInt();
            BattleData.itemId = r.readShort();
            r.readByte();
        }
        BattleData.pending = true;
    }

    /**
     * Result 0 carries a reward type: type 0 is followed by an amount and a bonus, and any other
     * type by an item record; all types end with a new value int.
     */
    public static void onPrizeResult(byte result, ByteReader r) {
        BattleData.resultCode = result;
        if (result == 0) {
            byte kind;
            BattleData.rewardType = kind = r.readByte();
            if (kind == 0) {
                BattleData.rewardAmount = r.readInt();
                BattleData.rewardBonus = r.readInt();
            } else {
                BattleData.rewardItem = GameDataCodec.readTurnRecord(r);
            }
            BattleData.newValue = r.readInt();
        }
        BattleData.resultReady = true;
    }
}
