/*
 * Encodes outgoing game packets and routes incoming ones to handlers. Send methods fill a fresh
 * ByteReader with a kind code, an int index, a mode byte, a body in data and the body length in
 * flags, then pass it through sendPacket to PacketSender.enqueue. Incoming packets enter at
 * receivePacket, which unpacks kind-160 batches and posts every other packet to GameThread.
 * dispatch then picks a handler, first by GameThread.mode (1 or 2) and then by kind, and most
 * handlers forward the mode byte and the reader to a PacketDispatcher method. Across the send and
 * dispatch tables, a request kind is often one less than a kind that dispatch routes, so the pairs
 * are noted on each method. No state is kept in this class; it reads and writes static fields of
 * NetConfig, GameThread, PacketDispatcher, GameSettings2 and others.
 */
package unnamed;

public final class PacketRouter
{
    /**
     * Only stores the URL in the shared NetConfig.serverUrl field; no connection is opened or
     * checked here.
     */
    public static void setAddress(final String serverUrl) {
        NetConfig.serverUrl = serverUrl;
    }

    /**
     * Every send method in this class ends here with a reader it has just built, so no reader is
     * shared between two outgoing packets.
     */
    private static void sendPacket(final ByteReader reader) {
        PacketSender.enqueue(reader);
    }

    /**
     * Entry point for incoming packets. A kind-160 reader holds other packets in its body and goes
     * to parseBatch; any other kind is handed to GameThread.postMessage unchanged. A
     * RuntimeException thrown anywhere on this path is caught and dropped, so a packet that fails
     * to route is lost without the caller seeing an error.
     */
    public static void receivePacket(final ByteReader byteReader) {
        try {
            if (byteReader.kind == 160) {
                parseBatch(byteReader);
            }
            else {
                GameThread.postMessage(byteReader);
            }
            // The reset below runs only when GameThread.mode is 2, and only after routing has
            // finished, including after a whole batch; in any other mode PacketDispatcher.received
            // is left as it was.
            if (GameThread.mode != 2) {
                return;
            }
            PacketDispatcher.received = false;
        }
        catch (RuntimeException ex) {}
    }

    /**
     * Picks a handler from GameThread.mode first and the packet kind second, so a kind is only
     * handled if the current mode lists it. Mode 1 has 13 cases and mode 2 has the full table; any
     * other mode, and any kind without a case, returns without touching the packet. Kinds 10, 4866
     * and 5888 appear in both tables with the same handler, while -32768 and 4 behave differently
     * per mode.
     */
    public static void dispatch(final ByteReader pkt) {
        switch (GameThread.mode) {
            case 1:
                switch (pkt.kind) {
                    // Kind codes are signed 16-bit values, as parseBatch reads them with
                    // readShort, so -32768 is the code with only the top bit set. In mode 1 it
                    // shows the unknown-error screen without reading the body.
                    case -32768:
                        GameScreen.showUnknownError();
                        return;
                    // Kind 0 only raises GameScreen.errorPending and returns; nothing is shown
                    // from here.
                    case 0:
                        GameScreen.errorPending = true;
                        return;
                    // In mode 1 kind 4 shows the same error as -32768, reaching the outer return
                    // through break; in mode 2 the same kind calls GameEngine.handleDisconnect
                    // instead.
                    case 4:
                        GameScreen.showUnknownError();
                        break;
                    // Kind 10 is one above the kind 9 that sendStrings sends.
                    case 10:
                        handleTerrainData(pkt);
                        return;
                    // Kinds 17, 19, 21, 23 and 25 are each one above a login-stage request:
                    // sendLogin 16, sendAuth 18, sendName 20, sendPair 22 and sendStringPair 24.
                    case 17:
                        handleTextUpdate(pkt);
                        return;
                    case 19:
                        handleTextAck(pkt);
                        return;
                    case 21:
                        handleMapUpdate(pkt);
                        return;
                    case 23:
                        handleMapAck(pkt);
                        return;
                    case 25:
                        handleSceneEnter(pkt);
                        return;
                    // Kind 36 is one above requestShopList's kind 35 and is routed only in mode 1.
                    case 36:
                        handleShopList(pkt);
                        return;
                    case 4866:
                        handleChatMessage(pkt);
                        return;
                    case 5888:
                        handleLocationResult(pkt);
                        return;
                    // Kind 8448 is routed only in mode 1.
                    case 8448:
                        handlePlayerDataLoad(pkt);
                        return;
                    default:
                        break;
                }
                return;
            // Mode 2 table, ordered by signed value, so the top-bit codes come first. Most request
            // kinds built below are one less than a case here; for example sendClanRequest sends
            // -32512 and -32511 routes to handleClanRequestResult, since -32512 + 1 = -32511.
            case 2:
                switch (pkt.kind) {
                    // Mode 2 hands the top-bit error code to GameEngine.handleError rather than
                    // the GameScreen error used in mode 1.
                    case -32768:
                        GameEngine.handleError();
                        return;
                    case -32511:
                        handleClanRequestResult(pkt);
                        return;
                    case -32509:
                        handleClanLeaveStatus(pkt);
                        return;
                    case -32507:
                        handleClanStatusB(pkt);
                        return;
                    case -32501:
                        handleClanSkills(pkt);
                        return;
                    case -32496:
                        handleClanNoticeAck(pkt);
                        return;
                    case -32494:
                        handleClanRoleStatus(pkt);
                        return;
                    case -32492:
                        handleClanRoleUpdate(pkt);
                        return;
                    case -32488:
                        handleClanNoticeReply(pkt);
                        return;
                    case -32486:
                        handleClanNoticeResult(pkt);
                        return;
                    case -32477:
                        handleClanBuildingUpdate(pkt);
                        return;
                    case -32475:
                        handleClanStatusUpdate(pkt);
                        return;
                    case -32473:
                        handleClanUpgradeResult(pkt);
                        return;
                    case -32471:
                        handleClanRoles(pkt);
                        return;
                    case -32461:
                        handleTrainingStart(pkt);
                        return;
                    case -31743:
                        handleClanRoster(pkt);
                        return;
                    case -31487:
                        handleClanMemberEntry(pkt);
                        return;
                    case -31485:
                        handleClanAck(pkt);
                        return;
                    case -31483:
                        handleClanNotice(pkt);
                        return;
                    case -30975:
                        handleExperienceGain(pkt);
                        return;
                    case -30973:
                        handleClanNotice2(pkt);
                        return;
                    case -30969:
                        handlePlayerRemoved(pkt);
                        return;
                    case -30964:
                        handleClanNotice3(pkt);
                        return;
                    case -30718:
                        handleClanBuildings(pkt);
                        return;
                    case -30716:
                        handleClanStatusDetail(pkt);
                        return;
                    case -30462:
                        handleClanUpgradeAck(pkt);
                        return;
                    case -29935:
                        handleClanNoticeStatus(pkt);
                        return;
                    case -29694:
                        handleClanMembersAck(pkt);
                        return;
                    // Both kinds share one handler; they are one above the two kinds
                    // sendTwoSlotsFlag chooses between, -29439 and -29431.
                    case -29438:
                    case -29430:
                        handleInstanceEntry(pkt);
                        return;
                    case -29436:
                        handleWarehouseUpdate(pkt);
                        return;
                    case -29434:
                        handleEquipmentList(pkt);
                        return;
                    case -29432:
                        handleEquipmentUpdate(pkt);
                        return;
                    case -29428:
                        handleStorageUpdate(pkt);
                        return;
                    case -29426:
                        handleMonsterData(pkt);
                        return;
                    case -29182:
                        handleStockSell(pkt);
                        return;
                    case -29180:
                        handleStockRecord(pkt);
                        return;
                    case -29178:
                        handleStockBuy(pkt);
                        return;
                    case -29176:
                        handleStockRefresh(pkt);
                        return;
                    case -28926:
                        handleMarriageMessage(pkt);
                        return;
                    case -28924:
                        handleMarriageData(pkt);
                        return;
                    case -28922:
                        handleMarriageStatus(pkt);
                        return;
                    case -28920:
                        handleMarriageList(pkt);
                        return;
                    case -28918:
                        handleMarriageEnd(pkt);
                        return;
                    // These two kinds ignore the packet entirely: tickGame and tickUi take no
                    // arguments and only update GameSettings2.
                    case -28917:
                        tickGame();
                        return;
                    case -28916:
                        tickUi();
                        return;
                    case -28914:
                        handleDivorceMessage(pkt);
                        return;
                    case -28670:
                        handleShopAck(pkt);
                        return;
                    case -28668:
                        handleRoomList(pkt);
                        return;
                    case -28666:
                        handleRoomDetail(pkt);
                        return;
                    case -28664:
                        handleRoomUpdate(pkt);
                        return;
                    case -28662:
                        handleRoomInfo(pkt);
                        return;
                    case -28660:
                        handleRoomMembers(pkt);
                        return;
                    case -28658:
                        handleInstanceAck(pkt);
                        return;
                    case -28655:
                        handleRoomSettings(pkt);
                        return;
                    case -28654:
                        handleVoteStart(pkt);
                        return;
                    case -28653:
                        handleBattleSummary(pkt);
                        return;
                    case -28415:
                        handleSkillList(pkt);
                        return;
                    case -28413:
                        handleSkillReset(pkt);
                        return;
                    case -28411:
                        handleItemListFull(pkt);
                        return;
                    case -28409:
                        handleItemCheck(pkt);
                        return;
                    case -28407:
                        handleItemUse(pkt);
                        return;
                    case -28405:
                        handleItemEquip(pkt);
                        return;
                    case -28403:
                        handleItemSell(pkt);
                        return;
                    case -28401:
                        handleItemBuy(pkt);
                        return;
                    case -28399:
                        handleItemAck(pkt);
                        return;
                    case -28397:
                        handleItemSlot(pkt);
                        return;
                    case -28395:
                        handleItemGift(pkt);
                        return;
                    case -28393:
                        handleItemDrop(pkt);
                        return;
                    case -28391:
                        handleItemCraft(pkt);
                        return;
                    case -27903:
                        handleNpcTalk(pkt);
                        return;
                    // Accepted but does nothing; -27901 is one above sendResultText's -27902. The
                    // effect equals an unlisted kind falling to default.
                    case -27901:
                        return;
                    // Kind 3 is listed only to be ignored, like unlisted kinds.
                    case 3:
                        return;
                    case 4:
                        GameEngine.handleDisconnect();
                        return;
                    case 10:
                        handleTerrainData(pkt);
                        return;
                    case 4096:
                        handleBattleStart(pkt);
                        return;
                    case 4098:
                        handleBattleStartAck(pkt);
                        return;
                    case 4100:
                        handleBattleResultUpdate(pkt);
                        return;
                    case 4101:
                        handleUnitRemoved(pkt);
                        return;
                    case 4102:
                        // The one case that does work and then breaks instead of returning:
                        // handlePlayerDied reads a short from the body, and then the shared
                        // handleSceneExitAck call after the switch also runs, so both onPlayerFled
                        // and onRankList are called for a single kind-4102 packet.
                        handlePlayerDied(pkt);
                        break;
                    case 4103:
                        handleBattleSync(pkt);
                        return;
                    case 4353:
                        handleSquadAck(pkt);
                        return;
                    case 4354:
                        handleRecruit(pkt);
                        return;
                    case 4356:
                        handleRecruitAck(pkt);
                        return;
                    case 4357:
                        handleRecruitDoneAck(pkt);
                        return;
                    case 4358:
                        handleCooldownSet(pkt);
                        return;
                    case 4609:
                        handlePartyJoin(pkt);
                        return;
                    // Kind 4611 has no handler of its own and goes straight to the shared call
                    // after the switch; it is one above sendByte's kind 4610.
                    case 4611:
                        break;
                    case 4613:
                        handlePartyAck(pkt);
                        return;
                    case 4614:
                        handleTeamDisband(pkt);
                        return;
                    case 4865:
                        handleClanStatusA(pkt);
                        return;
                    case 4866:
                        handleChatMessage(pkt);
                        return;
                    case 4868:
                        handleSceneAck(pkt);
                        return;
                    case 5378:
                        handleItemsList(pkt);
                        return;
                    case 5381:
                        handleFriendsSync(pkt);
                        return;
                    case 5385:
                        handleCharacterStats(pkt);
                        return;
                    case 5386:
                        handleFriendListFinish(pkt);
                        return;
                    case 5392:
                        handleBattleAck(pkt);
                        return;
                    case 5395:
                        handleExperienceAmount(pkt);
                        return;
                    case 5396:
                        handleItemsAck(pkt);
                        return;
                    case 5408:
                        handlePartyStatus(pkt);
                        return;
                    case 5410:
                        handleChatAck(pkt);
                        return;
                    case 5411:
                        handleCharacterInfo(pkt);
                        return;
                    case 5413:
                        handlePetData(pkt);
                        return;
                    case 5415:
                        handleHeroStats(pkt);
                        return;
                    case 5417:
                        handleSetMode(pkt);
                        return;
                    case 5424:
                        handleGoldGain(pkt);
                        return;
                    case 5637:
                        handleExperienceLoss(pkt);
                        return;
                    case 5640:
                        handleLocationEnter(pkt);
                        return;
                    case 5641:
                        handleExchangeStart(pkt);
                        return;
                    case 5651:
                        handleShopOpen(pkt);
                        return;
                    // Accepted and ignored; one above sendByteShort's kind 5652.
                    case 5653:
                        return;
                    case 5654:
                        handleStockSummary(pkt);
                        return;
                    case 5656:
                        handleQuestUpdate(pkt);
                        return;
                    case 5888:
                        handleLocationResult(pkt);
                        return;
                    case 6144:
                        handleSquadAssign(pkt);
                        return;
                    case 6146:
                        handleSquadLeave(pkt);
                        return;
                    case 6148:
                        handleCaptainAssign(pkt);
                        return;
                    case 8193:
                        handleFriendRequests(pkt);
                        return;
                    case 8197:
                        handleNoticeAck(pkt);
                        return;
                    case 8198:
                        handleFriendNotice(pkt);
                        return;
                    case 8210:
                        handleChatEcho(pkt);
                        return;
                    case 8211:
                        handleFriendDeparted(pkt);
                        return;
                    case 9218:
                        handleFriendEntries(pkt);
                        return;
                    case 9220:
                        handleServerSettings(pkt);
                        return;
                    case 9222:
                        handleFriendsAck(pkt);
                        return;
                    case 9223:
                        handleQuestComplete(pkt);
                        return;
                    case 9473:
                        handleBattleRewards(pkt);
                        return;
                    case 9479:
                        handleRankUpdate(pkt);
                        return;
                    // Accepted and ignored; one above sendPing's kind 9728.
                    case 9729:
                        return;
                    case 10241:
                        handleCastleReset(pkt);
                        return;
                    case 10245:
                        handleCastleData(pkt);
                        return;
                    case 10247:
                        handleItemNotice(pkt);
                        return;
                    case 10497:
                        handleMarketSync(pkt);
                        return;
                    case 10765:
                        handleClanNameSet(pkt);
                        return;
                    case 10774:
                        handleClanMemberList(pkt);
                        return;
                    case 10779:
                        handleClanInfo(pkt);
                        return;
                    case 10781:
                        handleClanJoin(pkt);
                        return;
                    case 10782:
                        handleClanDeleted();
                        return;
                    case 10784:
                        handleClanMemberChange(pkt);
                        return;
                    case 10785:
                        handleClanError(pkt);
                        return;
                    case 10791:
                        handleClanUpgrades(pkt);
                        return;
                    case 12290:
                        handleCastleUpgrade(pkt);
                        return;
                    case 12292:
                        handleCastleItemBought(pkt);
                        return;
                    case 12294:
                        handleCastleDetail(pkt);
                        return;
                    case 12296:
                        handleCastleList(pkt);
                        return;
                    case 12298:
                        handleCastleStatus(pkt);
                        return;
                    case 12299:
                        handleItemBought(pkt);
                        return;
                    case 12546:
                        handleSkillChange(pkt);
                        return;
                    case 12548:
                        handleMonsterStatus(pkt);
                        return;
                    case 12550:
                        handleMonsterDrops(pkt);
                        return;
                    case 12801:
                        handleTaskUpdate(pkt);
                        return;
                    case 12803:
                        handleTaskStatus(pkt);
                        return;
                    case 12805:
                        handleTaskState(pkt);
                        return;
                    // Every listed case except 4102 and 4611 returns on its own, so only those two
                    // reach the shared call below.
                    default:
                        return;
                }
                // 4102 and 4611 both end here
                handleSceneExitAck(pkt);
                return;
            // Modes other than 1 and 2 route nothing; the packet is dropped.
            default:
                break;
        }
    }

    /**
     * Mode-2 kind 9223; the whole reader is passed on, so the mode byte, if needed, is read by
     * onQuestComplete itself.
     */
    private static void handleQuestComplete(final ByteReader byteReader) {
        PacketDispatcher.onQuestComplete(byteReader);
    }

    /**
     * Mode-2 kind 5654; only the reader is passed, with no separate mode argument.
     */
    private static void handleStockSummary(final ByteReader byteReader) {
        PacketDispatcher.onEntryAdded(byteReader);
    }

    /**
     * Mode-2 kind -29180, one above sendRewardRequest's -29181; only the reader is passed.
     */
    private static void handleStockRecord(final ByteReader byteReader) {
        PacketDispatcher.onMailCollected(byteReader);
    }

    /**
     * Mode-2 kind -29178, one above sendListRequest's -29179; only the reader is passed.
     */
    private static void handleStockBuy(final ByteReader byteReader) {
        PacketDispatcher.onMailList(byteReader);
    }

    /**
     * Mode-2 kind -29176, one above sendAttackRequest's -29177; only the reader is passed.
     */
    private static void handleStockRefresh(final ByteReader byteReader) {
        PacketDispatcher.onMailPaid(byteReader);
    }

    /**
     * Mode-2 kind -29182, one above sendBattleRequest's -29183; only the reader is passed.
     */
    private static void handleStockSell(final ByteReader byteReader) {
        PacketDispatcher.onMailSent(byteReader);
    }

    /**
     * Mode-2 kind 8211; only the reader is passed.
     */
    private static void handleFriendDeparted(final ByteReader byteReader) {
        PacketDispatcher.onFriendStatus(byteReader);
    }

    /**
     * Mode-2 kind 5411; only the reader is passed.
     */
    private static void handleCharacterInfo(final ByteReader byteReader) {
        PacketDispatcher.onProfileViewed(byteReader);
    }

    /**
     * Mode-2 kind 12299; only the reader is passed.
     */
    private static void handleItemBought(final ByteReader byteReader) {
        PacketDispatcher.onShopPurchase(byteReader);
    }

    /**
     * Mode-2 kind 12298, one above sendSimpleI's 12297.
     */
    private static void handleCastleStatus(final ByteReader byteReader) {
        PacketDispatcher.onMarketOwnListings(byteReader);
    }

    /**
     * Mode-2 kind 12296, one above sendByteE's 12295.
     */
    private static void handleCastleList(final ByteReader byteReader) {
        PacketDispatcher.onMarketListings(byteReader);
    }

    /**
     * Mode-2 kind 12294, one above sendShortSlotB's 12293.
     */
    private static void handleCastleDetail(final ByteReader byteReader) {
        PacketDispatcher.onMarketSell(byteReader);
    }

    /**
     * Mode-2 kind 12292, one above sendShortSlotA's 12291.
     */
    private static void handleCastleItemBought(final ByteReader byteReader) {
        PacketDispatcher.onMarketWithdraw(byteReader);
    }

    /**
     * Mode-2 kind 12290, one above sendSlotIntShort's 12289.
     */
    private static void handleCastleUpgrade(final ByteReader byteReader) {
        PacketDispatcher.onMarketBuy(byteReader);
    }

    /**
     * Mode-2 kind 4102. Reads one short from the body and passes it with the mode byte; dispatch
     * then runs handleSceneExitAck on the same reader, which uses only the mode byte, so this read
     * is the only body access for the packet.
     */
    private static void handlePlayerDied(final ByteReader byteReader) {
        PacketDispatcher.onPlayerFled(byteReader.mode, byteReader.readShort());
    }

    /**
     * Mode-2 kind 9479; passes the mode byte and the reader.
     */
    private static void handleRankUpdate(final ByteReader byteReader) {
        PacketDispatcher.onRoundExperience(byteReader);
    }

    // A kind-160 packet carries several packets in its body; each is unpacked and routed on its own.
    private static void parseBatch(final ByteReader byteReader) {
        // The outer packet's mode byte is the entry count. As a signed byte it allows at most 127
        // entries; zero or a negative count skips the loop, so such a batch routes nothing.
        final byte mode = byteReader.mode;
        if (mode > 0) {
            // Any exception inside the loop ends it and discards the remaining entries; entries
            // already posted before the failure stay posted.
            try {
                // Each entry is rebuilt as its own fresh reader from a header read in a fixed
                // order, a short length into flags, a short kind, an int index and a byte mode,
                // followed by the body bytes, so the sender must pack entries in exactly this
                // order.
                for (int i = 0; i < mode; ++i) {
                    final ByteReader reader;
                    // reader and byteReader2 are the same object; the two names are used
                    // interchangeably below.
                    final ByteReader byteReader2 = reader = new ByteReader();
                    reader.flags = byteReader.readShort();
                    byteReader2.kind = byteReader.readShort();
                    reader.index = byteReader.readInt();
                    reader.mode = byteReader.readByte();
                    if (byteReader.flags > 0) {
                        reader.data = byteReader.readBytes(reader.flags);
                    }
                    // A nested batch goes back through receivePacket, which recurses into
                    // parseBatch and also applies the mode-2 reset of PacketDispatcher.received;
                    // every other entry is posted exactly as receivePacket posts a single packet.
                    if (byteReader2.kind == 160) {
                        receivePacket(reader);
                    }
                    else {
                        GameThread.postMessage(reader);
                    }
                }
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Also records playerTitle in RenderUtil.playerTitle before anything is sent. Body is encoded
     * playerTitle, then encoded s, then the byte b last, with no separators added here; kind 16,
     * and dispatch routes kind 17 to handleTextUpdate in mode 1. Example: encodings of 6 and 8
     * bytes give a 15-byte body with b at index 14.
     */
    public static void sendLogin(final String playerTitle, final String s, final byte b) {
        RenderUtil.playerTitle = playerTitle;
        final ByteReader byteReader = new ByteReader();
        byteReader.index = 0;
        byteReader.kind = 16;
        byteReader.mode = 0;
        final byte[] encodeString = ByteUtil.encodeString(playerTitle);
        final byte[] encodeString2 = ByteUtil.encodeString(s);
        final byte[] data = new byte[encodeString.length + encodeString2.length + 1];
        System.arraycopy(encodeString, 0, data, 0, encodeString.length);
        System.arraycopy(encodeString2, 0, data, encodeString.length, encodeString2.length);
        data[data.length - 1] = b;
        // The length is cast to short, so a body longer than 32767 bytes would wrap to a negative
        // flags value; the same cast appears in every sender below.
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-1 kind 17; passes the mode byte and the reader.
     */
    private static void handleTextUpdate(final ByteReader byteReader) {
        PacketDispatcher.onTextUpdate(byteReader.mode, byteReader);
    }

    /**
     * Kind 18, one below the kind 19 that dispatch sends to handleTextAck. Unlike sendLogin, the
     * byte b sits between the second and third strings. Example: encodings of 4, 5, 3 and 2 bytes
     * give a 15-byte body with b at index 9, s2 at 10 to 12 and s3 at 13 to 14.
     */
    public static void sendAuth(final String playerTitle, final String s, final byte b, final String s2, final String s3) {
        final ByteReader byteReader = new ByteReader();
        byteReader.index = 0;
        byteReader.kind = 18;
        byteReader.mode = 0;
        final byte[] encodeString = ByteUtil.encodeString(playerTitle);
        final byte[] encodeString2 = ByteUtil.encodeString(s);
        final byte[] encodeString3 = ByteUtil.encodeString(s2);
        final byte[] encodeString4 = ByteUtil.encodeString(s3);
        final byte[] data = new byte[encodeString.length + encodeString2.length + encodeString3.length + encodeString4.length + 1];
        System.arraycopy(encodeString, 0, data, 0, encodeString.length);
        System.arraycopy(encodeString2, 0, data, encodeString.length, encodeString2.length);
        // b goes right after the first two strings; the offsets for s2 and s3 below add 1 to skip
        // it.
        data[encodeString.length + encodeString2.length] = b;
        System.arraycopy(encodeString3, 0, data, encodeString.length + encodeString2.length + 1, encodeString3.length);
        System.arraycopy(encodeString4, 0, data, encodeString.length + encodeString2.length + 1 + encodeString3.length, encodeString4.length);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-1 kind 19; only the mode byte is passed, so any body is ignored.
     */
    private static void handleTextAck(final ByteReader byteReader) {
        PacketDispatcher.acknowledgeText(byteReader.mode);
    }

    /**
     * Kind 20 with the encoded string as the whole body; kind 21 routes to handleMapUpdate in mode
     * 1.
     */
    public static void sendName(final String s) {
        final ByteReader byteReader = new ByteReader();
        byteReader.index = 0;
        byteReader.kind = 20;
        byteReader.mode = 0;
        final byte[] encodeString = ByteUtil.encodeString(s);
        final byte[] data = new byte[encodeString.length];
        System.arraycopy(encodeString, 0, data, 0, encodeString.length);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-1 kind 21; passes the mode byte and the reader.
     */
    private static void handleMapUpdate(final ByteReader byteReader) {
        PacketDispatcher.onMapUpdate(byteReader.mode, byteReader);
    }

    /**
     * Kind 22: two encoded strings followed by two shorts, each short placed from the running sum
     * of earlier lengths; kind 23 routes to handleMapAck in mode 1.
     */
    public static void sendPair(final String s, final String s2, final short n, final short n2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.index = 0;
        byteReader.kind = 22;
        byteReader.mode = 0;
        final byte[] encodeString = ByteUtil.encodeString(s);
        final byte[] encodeString2 = ByteUtil.encodeString(s2);
        final byte[] shortToBytes = ByteUtil.shortToBytes(n);
        final byte[] shortToBytes2 = ByteUtil.shortToBytes(n2);
        final byte[] data = new byte[encodeString.length + encodeString2.length + shortToBytes.length + shortToBytes2.length];
        System.arraycopy(encodeString, 0, data, 0, encodeString.length);
        System.arraycopy(encodeString2, 0, data, encodeString.length, encodeString2.length);
        System.arraycopy(shortToBytes, 0, data, encodeString.length + encodeString2.length, shortToBytes.length);
        System.arraycopy(shortToBytes2, 0, data, encodeString.length + encodeString2.length + shortToBytes.length, shortToBytes2.length);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-1 kind 23; only the mode byte is passed.
     */
    private static void handleMapAck(final ByteReader byteReader) {
        PacketDispatcher.acknowledgeMap(byteReader.mode);
    }

    /**
     * Kind 24, and the only login-stage sender that takes an index from its caller. The body is
     * optional: with s null no data or flags are set and the packet carries whatever a new
     * ByteReader holds. With s present the body is both encoded strings back to back, appended
     * through writeBytes. Kind 25 routes to handleSceneEnter in mode 1.
     */
    public static void sendStringPair(final int index, final String s, final String s2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 24;
        byteReader.index = index;
        byteReader.mode = 0;
        if (s != null) {
            final byte[] encodeString = ByteUtil.encodeString(s);
            final byte[] encodeString2 = ByteUtil.encodeString(s2);
            final short n = (short)(encodeString.length + encodeString2.length);
            byteReader.flags = n;
            byteReader.data = new byte[n];
            byteReader.writeBytes(encodeString);
            byteReader.writeBytes(encodeString2);
            byteReader.flags = n;
        }
        sendPacket(byteReader);
    }

    /**
     * Mode-1 kind 25; passes the mode byte and the reader.
     */
    private static void handleSceneEnter(final ByteReader byteReader) {
        PacketDispatcher.onSceneEnter(byteReader.mode, byteReader);
    }

    /**
     * Mode-1 kind 8448; passes the mode byte and the reader.
     */
    private static void handlePlayerDataLoad(final ByteReader byteReader) {
        PacketDispatcher.onPlayerDataLoad(byteReader.mode, byteReader);
    }

    /**
     * Kind 5888 in either mode; passes the mode byte and the reader.
     */
    private static void handleLocationResult(final ByteReader byteReader) {
        PacketDispatcher.onLocationResult(byteReader.mode, byteReader);
    }

    /**
     * Kind 9728 with only a header and no body; dispatch accepts kind 9729 but does nothing with
     * it.
     */
    public static void sendPing(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 9728;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Kind 4864, with b2 sent as the mode byte and also choosing among three body layouts. b2
     * other than 5 gives b then the encoded s; b2 of 5 with b3 of 0 appends b3 and the int n2; b2
     * of 5 with any other b3 appends b3 and the encoded s2 instead. Example: a 10-byte encoding of
     * s gives 11 bytes in the first layout and 16 in the second. Kind 4865 routes to
     * handleClanStatusA.
     */
    public static void sendUnitInfo(final int n, final byte b, final String s, final byte b2, final byte b3, final int n2, final String s2) {
        // The message is logged to ChatLog and BattleScreen3 under the player's label before
        // anything is encoded or sent, so the log entries are written whichever layout follows.
        ChatLog.addMessage(b2, n, PlayerState2.getInstance().label, s, b, s2);
        BattleScreen3.addLogEntry(b2, PlayerState2.getInstance().label, s, b);
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 4864;
        byteReader.index = n;
        byteReader.mode = b2;
        final byte[] encodeString = ByteUtil.encodeString(s);
        if (b2 != 5) {
            final byte[] data = new byte[encodeString.length + 1];
            System.arraycopy(ByteUtil.byteToBytes(b), 0, data, 0, 1);
            System.arraycopy(encodeString, 0, data, 1, encodeString.length);
            byteReader.flags = (short)data.length;
            byteReader.data = data;
        }
        else if (b3 == 0) {
            final byte[] bytes = ByteUtil.intToBytes(n2);
            final byte[] data2 = new byte[encodeString.length + 2 + bytes.length];
            System.arraycopy(ByteUtil.byteToBytes(b), 0, data2, 0, 1);
            System.arraycopy(encodeString, 0, data2, 1, encodeString.length);
            data2[encodeString.length + 1] = b3;
            System.arraycopy(bytes, 0, data2, encodeString.length + 2, bytes.length);
            byteReader.flags = (short)data2.length;
            byteReader.data = data2;
        }
        else {
            // In this layout n2 is ignored and s2 follows b3.
            final byte[] encodeString2 = ByteUtil.encodeString(s2);
            final byte[] data3 = new byte[encodeString.length + 2 + encodeString2.length];
            System.arraycopy(ByteUtil.byteToBytes(b), 0, data3, 0, 1);
            System.arraycopy(encodeString, 0, data3, 1, encodeString.length);
            data3[encodeString.length + 1] = b3;
            System.arraycopy(encodeString2, 0, data3, encodeString.length + 2, encodeString2.length);
            byteReader.flags = (short)data3.length;
            byteReader.data = data3;
        }
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 4865, one above sendUnitInfo's 4864; only the mode byte is passed.
     */
    private static void handleClanStatusA(final ByteReader byteReader) {
        PacketDispatcher.onChatRefused(byteReader.mode);
    }

    /**
     * Kind 4866 in either mode; only the reader is passed.
     */
    private static void handleChatMessage(final ByteReader byteReader) {
        PacketDispatcher.onChatMessage(byteReader);
    }

    /**
     * Kind 4867 with the caller's mode byte in the header and a one-byte body b; kind 4868 routes
     * to handleSceneAck.
     */
    public static void sendByteParam(final int index, final byte mode, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 4867;
        byteReader.index = index;
        byteReader.mode = mode;
        byteReader.flags = 1;
        byteReader.data = new byte[1];
        byteReader.data[0] = b;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 4868; only the mode byte is passed.
     */
    private static void handleSceneAck(final ByteReader byteReader) {
        PacketDispatcher.acknowledgeScene(byteReader.mode);
    }

    /**
     * Kind -31484 with the short n as a 2-byte body; -31483 routes to handleClanNotice.
     */
    public static void requestClanNotice(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -31484;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[2];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        byteReader.flags = 2;
        sendPacket(byteReader);
    }

    /**
     * Kind -31488 with a 6-byte body appended in call order through writeBytes and writeByte:
     * short n, byte b, short n2, byte b2, where 2 + 1 + 2 + 1 fills the buffer exactly. -31487
     * routes to handleClanMemberEntry.
     */
    public static void sendShortBlock(final int index, final short n, final byte b, final short n2, final byte b2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -31488;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 6;
        byteReader.data = new byte[6];
        byteReader.writeBytes(ByteUtil.shortToBytes(n));
        byteReader.writeByte(b);
        byteReader.writeBytes(ByteUtil.shortToBytes(n2));
        byteReader.writeByte(b2);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -31483; passes the mode byte and the reader.
     */
    private static void handleClanNotice(final ByteReader byteReader) {
        PacketDispatcher.onClanRoster(byteReader.mode, byteReader);
    }

    /**
     * Kind -31486 with 31 bytes: short n at 0 to 1, b at 2 and a record written from position 3.
     * The layouts in this class reserve 28 bytes for each writeTurnRecord record, so 3 + 28 = 31.
     * -31485 routes to handleClanAck.
     */
    public static void sendSlotByte(final int index, final short n, final byte b, final Item2 item2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -31486;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 31;
        byteReader.data = new byte[31];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        byteReader.data[2] = b;
        // position must be set before writeTurnRecord, which writes at the reader's position; the
        // short and b above are placed by index and do not move it.
        byteReader.position = 3;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -31487; passes the mode byte and the reader.
     */
    private static void handleClanMemberEntry(final ByteReader byteReader) {
        PacketDispatcher.onItemDetail(byteReader.mode, byteReader);
    }

    /**
     * Kind -30970 with the caller's mode byte in the header and the short n as body; -30969 routes
     * to handlePlayerRemoved.
     */
    public static void sendShortByte(final int index, final short n, final byte mode) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -30970;
        byteReader.index = index;
        byteReader.mode = mode;
        byteReader.flags = 2;
        byteReader.data = new byte[2];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -31485; only the mode byte is passed.
     */
    private static void handleClanAck(final ByteReader byteReader) {
        PacketDispatcher.onBattleFinished(byteReader.mode);
    }

    /**
     * Kind -30974 with two shorts, n at 0 and n2 at 2; -30973 routes to handleClanNotice2.
     */
    public static void sendQuestAccept(final int index, final short n, final short n2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -30974;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 4;
        byteReader.data = new byte[4];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        System.arraycopy(ByteUtil.shortToBytes(n2), 0, byteReader.data, 2, 2);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -30969; passes the mode byte and the reader.
     */
    private static void handlePlayerRemoved(final ByteReader byteReader) {
        PacketDispatcher.onQuestList(byteReader.mode, byteReader);
    }

    /**
     * Kind -30976 with 5 bytes: n at 0, n2 at 2 and b at 4; -30975 routes to handleExperienceGain.
     */
    public static void sendShortPairByte(final int index, final short n, final short n2, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -30976;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 5;
        byteReader.data = new byte[5];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        System.arraycopy(ByteUtil.shortToBytes(n2), 0, byteReader.data, 2, 2);
        byteReader.data[4] = b;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -30973; only the mode byte is passed.
     */
    private static void handleClanNotice2(final ByteReader byteReader) {
        PacketDispatcher.onQuestAccept(byteReader.mode);
    }

    /**
     * Mode-2 kind -30975; passes the mode byte and the reader.
     */
    private static void handleExperienceGain(final ByteReader byteReader) {
        PacketDispatcher.onQuestReward(byteReader.mode, byteReader);
    }

    /**
     * Mode-2 kind -30964; passes the mode byte and the reader.
     */
    private static void handleClanNotice3(final ByteReader byteReader) {
        PacketDispatcher.onQuestFlags(byteReader.mode, byteReader);
    }

    /**
     * Kind -30719 with 3 bytes: the short n then b; -30718 routes to handleClanBuildings.
     */
    public static void requestQuestions(final int index, final short n, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -30719;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 3;
        byteReader.data = new byte[3];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        byteReader.data[2] = b;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -30718; passes the mode byte and the reader.
     */
    private static void handleClanBuildings(final ByteReader byteReader) {
        PacketDispatcher.onNpcDialog(byteReader.mode, byteReader);
    }

    /**
     * Kind -30717 with a 4 + b2 byte body: short n, b, the count b2, then the first b2 entries of
     * array. Example: b2 of 3 gives 7 bytes with array[0] to array[2] at 4 to 6. b2 must be zero
     * or positive for the array size to be valid, and array needs at least b2 entries. -30716
     * routes to handleClanStatusDetail.
     */
    public static void sendShortBytes(final int index, final short n, final byte b, final byte b2, final byte[] array) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -30717;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = (short)(4 + b2);
        byteReader.data = new byte[4 + b2];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        byteReader.data[2] = b;
        byteReader.data[3] = b2;
        for (byte b3 = 0; b3 < b2; ++b3) {
            byteReader.data[(int)(4  + b3)] = array[b3];
        }
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -30716; passes the mode byte and the reader.
     */
    private static void handleClanStatusDetail(final ByteReader byteReader) {
        PacketDispatcher.onTaskList(byteReader.mode, byteReader);
    }

    /**
     * Kind -29936 with 32 bytes: short n, b at 2, b2 at 3 and a 28-byte record from position 4;
     * -29935 routes to handleClanNoticeStatus.
     */
    public static void sendShortSlot(final int index, final short n, final byte b, final byte b2, final Item2 item2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -29936;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 32;
        byteReader.data = new byte[32];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        byteReader.data[2] = b;
        byteReader.data[3] = b2;
        byteReader.position = 4;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -29935; only the mode byte is passed.
     */
    private static void handleClanNoticeStatus(final ByteReader byteReader) {
        PacketDispatcher.onTradeCancel(byteReader.mode);
    }

    /**
     * Kind -30463 with the short n as body; -30462 routes to handleClanUpgradeAck.
     */
    public static void requestClanUpgradeAck(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -30463;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 2;
        byteReader.data = new byte[2];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -30462; only the mode byte is passed.
     */
    private static void handleClanUpgradeAck(final ByteReader byteReader) {
        PacketDispatcher.onNpcBattleInvite(byteReader.mode);
    }

    /**
     * Kind -31744 with 2 + 29 bytes per record: short n, one byte from array per record, then the
     * records themselves. Example: two records give 2 + 2 + 56 = 60 bytes, selector bytes at 2 and
     * 3 and records from 4. array must be at least as long as array2. -31743 routes to
     * handleClanRoster.
     */
    public static void sendSlotArray(final int index, final short n, final byte[] array, final Item2[] array2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -31744;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[2 + array2.length + array2.length * 28];
        byteReader.flags = (short)byteReader.data.length;
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        for (byte b = 0; b < array2.length; ++b) {
            byteReader.data[(int)(2  + b)] = array[b];
        }
        final ByteReader byteReader2 = byteReader;
        // Moves the write position past the short and the selector bytes, which were placed by
        // index, so the records that follow start right after them.
        byteReader2.position += (short)(2 + array2.length);
        for (byte b = 0; b < array2.length; ++b) {
            GameDataCodec.writeTurnRecord(array2[b], byteReader);
        }
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -31743; passes the mode byte and the reader.
     */
    private static void handleClanRoster(final ByteReader byteReader) {
        PacketDispatcher.onTradeResult(byteReader.mode, byteReader);
    }

    /**
     * Kind -29695 with 5 bytes: short n, then b, b2 and b3 at indexes 2, 3 and 4, all placed by
     * index; -29694 routes to handleClanMembersAck.
     */
    public static void sendShortThreeBytes(final int index, final short n, final byte b, final byte b2, final byte b3) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -29695;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 5;
        byteReader.data = new byte[5];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        final ByteReader byteReader2 = byteReader;
        byteReader2.position += 2;
        byteReader.data[2] = b;
        byteReader.data[3] = b2;
        byteReader.data[4] = b3;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -29694; only the mode byte is passed.
     */
    private static void handleClanMembersAck(final ByteReader byteReader) {
        PacketDispatcher.onTradeConfirm(byteReader.mode);
    }

    /**
     * Body is n followed by PlayerState2.getSeed(), 4 bytes. requestBattleRewardsExtended uses the
     * same kind 9472 and differs only in its 8-byte length.
     */
    public static void requestBattleRewards(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 9472;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[4];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        System.arraycopy(ByteUtil.shortToBytes(PlayerState2.getSeed()), 0, data, 2, 2);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Offsets are n at 0, the seed at 2, n2 at 4 and n3 at 6, so the first four bytes match
     * requestBattleRewards. Kind 9473 routes to handleBattleRewards.
     */
    public static void requestBattleRewardsExtended(final int index, final short n, final short n2, final short n3) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 9472;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[8];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        System.arraycopy(ByteUtil.shortToBytes(PlayerState2.getSeed()), 0, data, 2, 2);
        System.arraycopy(ByteUtil.shortToBytes(n2), 0, data, 4, 2);
        System.arraycopy(ByteUtil.shortToBytes(n3), 0, data, 6, 2);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Kind 9480 with two shorts, n at 0 and n2 at 2; dispatch has no case at 9481.
     */
    public static void sendTwoShorts(final int index, final short n, final short n2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 9480;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[4];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        System.arraycopy(ByteUtil.shortToBytes(n2), 0, data, 2, 2);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 9473, one above both battle-reward requests; passes the mode byte and the
     * reader.
     */
    private static void handleBattleRewards(final ByteReader byteReader) {
        PacketDispatcher.onBattleRewards(byteReader.mode, byteReader);
    }

    /**
     * Kind 5638 with two bytes. MapView is marked ready before the request is queued, not when a
     * later packet is handled.
     */
    public static void requestLocationEnter(final int index, final byte b, final byte b2) {
        MapView.setMapReady(true);
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 5638;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[2];
        byteReader.data[0] = b;
        byteReader.data[1] = b2;
        byteReader.flags = 2;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 5640. With mode 0 the body is read as a short followed by three bytes into a new
     * ByteTriple, 5 bytes in all; any other mode passes 0 and null without reading, so
     * onLocationEnter receives null whenever mode is nonzero.
     */
    private static void handleLocationEnter(final ByteReader byteReader) {
        if (byteReader.mode == 0) {
            final short short1 = byteReader.readShort();
            final ByteTriple data = new ByteTriple();
            data.first = byteReader.readByte();
            data.second = byteReader.readByte();
            data.third = byteReader.readByte();
            PacketDispatcher.onLocationEnter(byteReader.mode, short1, data);
        }
        else {
            PacketDispatcher.onLocationEnter(byteReader.mode, (short)0, null);
        }
    }

    /**
     * Mode-2 kind 5641; passes the mode byte and the reader.
     */
    private static void handleExchangeStart(final ByteReader byteReader) {
        PacketDispatcher.onExchangeStart(byteReader.mode, byteReader);
    }

    /**
     * Kind 5380 whose body is the intToBytes array itself, with flags fixed at 4; kind 5381 routes
     * to handleFriendsSync.
     */
    public static void sendInt(final int index, final int n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 5380;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = ByteUtil.intToBytes(n);
        byteReader.flags = 4;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 5381; passes the mode byte and the reader.
     */
    private static void handleFriendsSync(final ByteReader byteReader) {
        PacketDispatcher.onFriendsSync(byteReader.mode, byteReader);
    }

    /**
     * Kind 5376 with the two bytes b and b2; dispatch has no case at 5377.
     */
    public static void sendByteParamC(final int index, final byte b, final byte b2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 5376;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[2];
        byteReader.data[0] = b;
        byteReader.data[1] = b2;
        byteReader.flags = 2;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 5392; only the mode byte is passed.
     */
    private static void handleBattleAck(final ByteReader byteReader) {
        PacketDispatcher.acknowledgeBattle(byteReader.mode);
    }

    /**
     * Kind 5382 with three shorts followed by b, 2 + 2 + 2 + 1 = 7 bytes with b at index 6.
     */
    public static void requestCharacterStats(final int index, final short n, final short n2, final short n3, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 5382;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] shortToBytes = ByteUtil.shortToBytes(n);
        final byte[] shortToBytes2 = ByteUtil.shortToBytes(n2);
        final byte[] shortToBytes3 = ByteUtil.shortToBytes(n3);
        final byte[] data = new byte[shortToBytes.length + shortToBytes2.length + shortToBytes3.length + 1];
        System.arraycopy(shortToBytes, 0, data, 0, shortToBytes.length);
        System.arraycopy(shortToBytes2, 0, data, shortToBytes.length, shortToBytes2.length);
        System.arraycopy(shortToBytes3, 0, data, shortToBytes.length + shortToBytes2.length, shortToBytes3.length);
        data[data.length - 1] = b;
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 5386; only the mode byte is passed.
     */
    private static void handleFriendListFinish(final ByteReader byteReader) {
        PacketDispatcher.finishFriendList(byteReader.mode);
    }

    /**
     * Mode-2 kind 5408; passes the mode byte and the reader.
     */
    private static void handlePartyStatus(final ByteReader byteReader) {
        PacketDispatcher.onPartyStatus(byteReader.mode, byteReader);
    }

    /**
     * Kind 5394 with the caller's mode byte and 29 bytes, b then a 28-byte record from position 1;
     * flags is set after the write, which does not depend on it. Kind 5395 routes to
     * handleExperienceAmount.
     */
    public static void sendSlotByteC(final int index, final byte b, final byte mode, final Item2 item2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 5394;
        byteReader.index = index;
        byteReader.mode = mode;
        byteReader.data = new byte[29];
        byteReader.data[0] = b;
        byteReader.position = 1;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        byteReader.flags = 29;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 5395. A short is read only when mode is 0 and the body has at least one byte;
     * otherwise 0 is passed without reading. Example: mode 0 with a 2-byte body passes that short,
     * mode 0 with an empty body passes 0, and mode 3 passes 0 whatever the body holds.
     */
    private static void handleExperienceAmount(final ByteReader byteReader) {
        if (byteReader.mode == 0 && byteReader.data.length > 0) {
            PacketDispatcher.onExperienceGain(byteReader.mode, byteReader.readShort());
        }
        else {
            PacketDispatcher.onExperienceGain(byteReader.mode, (short)0);
        }
    }

    /**
     * Mode-2 kind 5378; passes the mode byte and the reader.
     */
    private static void handleItemsList(final ByteReader byteReader) {
        PacketDispatcher.onItemsList(byteReader.mode, byteReader);
    }

    /**
     * Kind 5650 with the two bytes b and b2; kind 5651 routes to handleShopOpen.
     */
    public static void sendByteParamD(final int index, final byte b, final byte b2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 5650;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[2];
        byteReader.data[0] = b;
        byteReader.data[1] = b2;
        byteReader.flags = 2;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 5651; passes the mode byte and the reader.
     */
    private static void handleShopOpen(final ByteReader byteReader) {
        PacketDispatcher.onItemInspect(byteReader.mode, byteReader);
    }

    /**
     * Mode-2 kind 5385; passes the mode byte and the reader.
     */
    private static void handleCharacterStats(final ByteReader byteReader) {
        PacketDispatcher.onCharacterStats(byteReader.mode, byteReader);
    }

    /**
     * Mode-2 kind 5396; only the mode byte is passed.
     */
    private static void handleItemsAck(final ByteReader byteReader) {
        PacketDispatcher.acknowledgeItems(byteReader.mode);
    }

    /**
     * Kind 9217 with a header only; kind 9218 routes to handleFriendEntries.
     */
    public static void sendSimpleB(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 9217;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 9218; passes the mode byte and the reader.
     */
    private static void handleFriendEntries(final ByteReader byteReader) {
        PacketDispatcher.onFriendEntries(byteReader.mode, byteReader);
    }

    /**
     * Kind 9219 with the short n; kind 9220 routes to handleServerSettings.
     */
    public static void sendShortD(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 9219;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 2;
        byteReader.data = new byte[2];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 9220; passes the mode byte and the reader.
     */
    private static void handleServerSettings(final ByteReader byteReader) {
        PacketDispatcher.onServerSettings(byteReader.mode, byteReader);
    }

    /**
     * Kind 9221 with the short n; kind 9222 routes to handleFriendsAck.
     */
    public static void sendShortE(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 9221;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 2;
        byteReader.data = new byte[2];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 9222; only the mode byte is passed.
     */
    private static void handleFriendsAck(final ByteReader byteReader) {
        PacketDispatcher.acknowledgeFriends(byteReader.mode);
    }

    /**
     * Kind 8192 with a header only; kind 8193 routes to handleFriendRequests.
     */
    public static void sendSimpleC(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 8192;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 8193; passes the mode byte and the reader.
     */
    private static void handleFriendRequests(final ByteReader byteReader) {
        PacketDispatcher.onFriendList(byteReader.mode, byteReader);
    }

    /**
     * Kind 8194 with the int n first and the encoded s right after it; dispatch has no case at
     * 8195.
     */
    public static void sendIntString(final int index, final int n, final String s) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 8194;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] bytes = ByteUtil.intToBytes(n);
        final byte[] encodeString = ByteUtil.encodeString(s);
        final byte[] data = new byte[bytes.length + encodeString.length];
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        System.arraycopy(encodeString, 0, data, bytes.length, encodeString.length);
        byteReader.data = data;
        byteReader.flags = (short)byteReader.data.length;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 8198; only the mode byte is passed.
     */
    private static void handleFriendNotice(final ByteReader byteReader) {
        PacketDispatcher.onFriendAddResult(byteReader.mode);
    }

    /**
     * Kind 8195 with the int n copied into a fresh 4-byte body.
     */
    public static void sendIntB(final int index, final int n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 8195;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 4;
        byteReader.data = new byte[4];
        System.arraycopy(ByteUtil.intToBytes(n), 0, byteReader.data, 0, 4);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 8197; only the mode byte is passed.
     */
    private static void handleNoticeAck(final ByteReader byteReader) {
        PacketDispatcher.acknowledgeNotice(byteReader.mode);
    }

    /**
     * Mode-2 kind 8210; passes the mode byte and the reader.
     */
    private static void handleChatEcho(final ByteReader byteReader) {
        PacketDispatcher.onChatEcho(byteReader.mode, byteReader);
    }

    /**
     * Kind 5409 with 3 bytes, short n then b; kind 5410 routes to handleChatAck.
     */
    public static void sendShortByteC(final int index, final short n, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 5409;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 3;
        byteReader.data = new byte[3];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        byteReader.data[2] = b;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 5410; only the mode byte is passed.
     */
    private static void handleChatAck(final ByteReader byteReader) {
        PacketDispatcher.acknowledgeChat(byteReader.mode);
    }

    /**
     * Kind 5636 with a header only; kind 5637 routes to handleExperienceLoss.
     */
    public static void requestExperienceLoss(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 5636;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 5637; only the reader is passed.
     */
    private static void handleExperienceLoss(final ByteReader byteReader) {
        PacketDispatcher.onExperienceLoss(byteReader);
    }

    /**
     * Mode-2 kind 4096; passes the mode byte and the reader.
     */
    private static void handleBattleStart(final ByteReader byteReader) {
        PacketDispatcher.onBattleStart(byteReader.mode, byteReader);
    }

    /**
     * Kind 4097, sent only after a check: when the selected entry's tileHeight is below the
     * screen's hold value, the screen gets a fixed message and state 1, the player's tier is
     * zeroed, and nothing is sent. Otherwise the 6-byte body is b, n at 1, n2 at 3 and b2 at 5,
     * and kind 4098 routes to handleBattleStartAck.
     */
    public static void sendMoveUnit(final int index, final byte b, final short n, final short n2, final byte b2) {
        if (EntryTable.getEntry(BattleScreen.getInstance().selected).tileHeight < BattleScreen.getInstance().hold) {
            BattleScreen.getInstance().message = "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u041c\u0420";
            BattleScreen.getInstance().setState((byte)1);
            PlayerState2.getInstance().tier = 0;
            PlayerState2.getInstance();
            return;
        }
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 4097;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 6;
        byteReader.data = new byte[6];
        byteReader.data[0] = b;
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 1, 2);
        System.arraycopy(ByteUtil.shortToBytes(n2), 0, byteReader.data, 3, 2);
        // byteToBytes is copied with length 1, so only its first byte lands at index 5.
        System.arraycopy(ByteUtil.byteToBytes(b2), 0, byteReader.data, 5, 1);
        sendPacket(byteReader);
        // The sender flag and battle state 6 are set only after the packet is queued; the early
        // return above leaves both unchanged.
        PacketSender.enabled = true;
        BattleScreen.getInstance().setState((byte)6);
    }

    /**
     * Mode-2 kind 4098, one above sendMoveUnit's 4097; only the mode byte is passed.
     */
    private static void handleBattleStartAck(final ByteReader byteReader) {
        PacketDispatcher.resetCastle(byteReader.mode);
    }

    /**
     * Mode-2 kind 4100; passes the mode byte and the reader.
     */
    private static void handleBattleResultUpdate(final ByteReader byteReader) {
        PacketDispatcher.onBattleResultUpdate(byteReader.mode, byteReader);
    }

    /**
     * Mode-2 kind 4103; passes the mode byte and the reader.
     */
    private static void handleBattleSync(final ByteReader byteReader) {
        PacketDispatcher.onBattleSync(byteReader.mode, byteReader);
    }

    /**
     * Mode-2 kind 4101; reads one short from the body and passes it with the mode byte.
     */
    private static void handleUnitRemoved(final ByteReader byteReader) {
        PacketDispatcher.onPlayerRemoved(byteReader.mode, byteReader.readShort());
    }

    /**
     * Shares kind 4608 with sendIntByte; the first body byte tells the two forms apart, 1 here
     * meaning an encoded string follows. The caller's mode goes in the header. NetConfig.timeout
     * is set to 1000 before queuing and the speed to 800 after. Kind 4609 routes to
     * handlePartyJoin.
     */
    public static void sendStringByte(final int index, final byte mode, final String s) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 4608;
        byteReader.index = index;
        byteReader.mode = mode;
        final byte[] encodeString = ByteUtil.encodeString(s);
        final byte[] data = new byte[1 + encodeString.length];
        data[0] = 1;
        System.arraycopy(encodeString, 0, data, 1, encodeString.length);
        byteReader.data = data;
        byteReader.flags = (short)byteReader.data.length;
        NetConfig.timeout = 1000;
        sendPacket(byteReader);
        GameSettings.setSpeed((short)800);
    }

    /**
     * Same kind 4608 as sendStringByte, with the first body byte 0 meaning a 4-byte int follows, 5
     * bytes in all; the timeout and speed are set in the same order as there.
     */
    public static void sendIntByte(final int index, final byte mode, final int n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 4608;
        byteReader.index = index;
        byteReader.mode = mode;
        final byte[] data = new byte[5];
        data[0] = 0;
        System.arraycopy(ByteUtil.intToBytes(n), 0, data, 1, 4);
        byteReader.data = data;
        byteReader.flags = (short)byteReader.data.length;
        NetConfig.timeout = 1000;
        sendPacket(byteReader);
        GameSettings.setSpeed((short)800);
    }

    /**
     * Reached only through the shared path after the switch, for kinds 4102 and 4611; only the
     * mode byte is passed, so the body is never read here.
     */
    private static void handleSceneExitAck(final ByteReader byteReader) {
        PacketDispatcher.onRankList(byteReader.mode);
    }

    /**
     * Mode-2 kind 4609. Reads an int, a string and three bytes in that fixed order; only when mode
     * is 20 does a short and a second string follow. For any other mode those two are passed as 0
     * and an empty string without reading further.
     */
    private static void handlePartyJoin(final ByteReader byteReader) {
        final byte mode = byteReader.mode;
        final int int1 = byteReader.readInt();
        final String string = byteReader.readString();
        final byte byte1 = byteReader.readByte();
        final byte byte2 = byteReader.readByte();
        final byte byte3 = byteReader.readByte();
        short short1 = 0;
        String string2 = "";
        if (mode == 20) {
            short1 = byteReader.readShort();
            string2 = byteReader.readString();
        }
        PacketDispatcher.onDuelInvite(mode, int1, string, byte1, byte2, byte3, short1, string2);
    }

    /**
     * Mode-2 kind 4614; only the mode byte is passed.
     */
    private static void handleTeamDisband(final ByteReader byteReader) {
        PacketDispatcher.onTeamDisband(byteReader.mode);
    }

    /**
     * Kind 4610 carrying only the caller's mode byte and no body; kind 4611 reaches
     * handleSceneExitAck through the shared path.
     */
    public static void sendByte(final int index, final byte mode) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 4610;
        byteReader.index = index;
        byteReader.mode = mode;
        sendPacket(byteReader);
    }

    /**
     * Kind 4612 with a header only; kind 4613 routes to handlePartyAck.
     */
    public static void requestPartyAck(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 4612;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 4613; only the mode byte is passed.
     */
    private static void handlePartyAck(final ByteReader byteReader) {
        PacketDispatcher.acknowledgeParty(byteReader.mode);
    }

    /**
     * Mode-2 kind 6144; passes the mode byte and the reader.
     */
    private static void handleSquadAssign(final ByteReader byteReader) {
        PacketDispatcher.onEntryList(byteReader.mode, byteReader);
    }

    /**
     * Kind 6145 with a header only; kind 6146 routes to handleSquadLeave.
     */
    public static void sendSimpleF(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 6145;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 6146; reads one int from the body and passes it with the mode byte.
     */
    private static void handleSquadLeave(final ByteReader byteReader) {
        final byte mode = byteReader.mode;
        final int int1 = byteReader.readInt();
        PacketDispatcher.onTeamMemberLeft(mode, int1);
    }

    /**
     * Mode-2 kind 6148; reads one int from the body and passes it with the mode byte.
     */
    private static void handleCaptainAssign(final ByteReader byteReader) {
        final byte mode = byteReader.mode;
        final int int1 = byteReader.readInt();
        PacketDispatcher.onTeamLeaderChanged(mode, int1);
    }

    /**
     * Kind 6149 with the int n copied into a 4-byte body; dispatch has no case at 6150.
     */
    public static void sendIntC(final int index, final int n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 6149;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 4;
        byteReader.data = new byte[4];
        System.arraycopy(ByteUtil.intToBytes(n), 0, byteReader.data, 0, 4);
        sendPacket(byteReader);
    }

    /**
     * Kind 4352; kind 4353 routes to handleSquadAck. Layout: int n at 0 to 3, count b at 4, b
     * selector bytes from array, b 28-byte records, then the byte b2. Only when b2 is 1 do b3, b4
     * and one more record follow: itemRecord for b4 of 0 or 1, saveHeader for 2 or 3, and nothing
     * for other b4.
     */
    public static void sendUnitFull(final int index, final int n, final byte b, final byte[] array, final Item2[] array2, final byte b2, final byte b3, final byte b4, final ItemRecord itemRecord, final SaveHeader saveHeader) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 4352;
        byteReader.index = index;
        byteReader.mode = 0;
        // 4 for the int, 1 for the count, b selector bytes, 28 per record and 1 for b2, so 6 +
        // 29b. Example: b of 2 gives 64 bytes.
        int n2 = 5 + b + b * 28 + 1;
        if (b2 == 1) {
            // The 2 covers b3 and b4. The trailing record size must match what writePlayerRecord
            // or writeMapRecord writes below, or the buffer is too short or left partly unused.
            // Example: b of 2, b2 of 1, b4 of 2 and a saveHeader size of 10 give 64 + 2 + 10 = 76.
            n2 += 2;
            n2 += ((b4 == 0) ? itemRecord.byteSize() : ((b4 == 1) ? itemRecord.byteSize() : ((b4 == 2 || b4 == 3) ? saveHeader.getSize() : 0)));
        }
        byteReader.data = new byte[n2];
        byteReader.flags = (short)byteReader.data.length;
        System.arraycopy(ByteUtil.intToBytes(n), 0, byteReader.data, 0, 4);
        byteReader.data[4] = b;
        for (byte b5 = 0; b5 < b; ++b5) {
            byteReader.data[(int)(5  + b5)] = array[b5];
        }
        final ByteReader byteReader2 = byteReader;
        // Moves past the int, count and selector bytes, which were placed by index, so the records
        // start right after them.
        byteReader2.position += (short)(5 + b);
        for (byte b6 = 0; b6 < b; ++b6) {
            GameDataCodec.writeTurnRecord(array2[b6], byteReader);
        }
        GameDataCodec.writeBytes(ByteUtil.byteToBytes(b2), byteReader);
        if (b2 == 1) {
            GameDataCodec.writeBytes(ByteUtil.byteToBytes(b3), byteReader);
            GameDataCodec.writeBytes(ByteUtil.byteToBytes(b4), byteReader);
            if (b4 == 0) {
                GameDataCodec.writePlayerRecord(itemRecord, byteReader);
            }
            else if (b4 == 1) {
                GameDataCodec.writePlayerRecord(itemRecord, byteReader);
            }
            else if (b4 == 2 || b4 == 3) {
                GameDataCodec.writeMapRecord(saveHeader, byteReader);
            }
        }
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 4353; only the mode byte is passed.
     */
    private static void handleSquadAck(final ByteReader byteReader) {
        PacketDispatcher.acknowledgeSquad(byteReader.mode);
    }

    /**
     * Mode-2 kind 4354; passes the mode byte and the reader.
     */
    private static void handleRecruit(final ByteReader byteReader) {
        PacketDispatcher.onPlayerInspect(byteReader.mode, byteReader);
    }

    /**
     * Kind 4355 carrying only the caller's mode byte; kind 4356 routes to handleRecruitAck.
     */
    public static void sendByteB(final int index, final byte mode) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 4355;
        byteReader.index = index;
        byteReader.mode = mode;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 4356; only the mode byte is passed.
     */
    private static void handleRecruitAck(final ByteReader byteReader) {
        PacketDispatcher.acknowledgeRecruit(byteReader.mode);
    }

    /**
     * Mode-2 kind 4357; only the mode byte is passed.
     */
    private static void handleRecruitDoneAck(final ByteReader byteReader) {
        PacketDispatcher.onViewRequestResult(byteReader.mode);
    }

    /**
     * Mode-2 kind 4358; only the mode byte is passed.
     */
    private static void handleCooldownSet(final ByteReader byteReader) {
        PacketDispatcher.onViewReply(byteReader.mode);
    }

    /**
     * Kind 10244 with the single byte b; kind 10245 routes to handleCastleData.
     */
    public static void sendByteC(final int index, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 10244;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 1;
        byteReader.data = new byte[1];
        byteReader.data[0] = b;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 10245; passes the mode byte and the reader.
     */
    private static void handleCastleData(final ByteReader byteReader) {
        PacketDispatcher.onMarketPages(byteReader.mode, byteReader);
    }

    /**
     * Kind 10240 with 29 bytes, b then a 28-byte record from position 1; kind 10241 routes to
     * handleCastleReset.
     */
    public static void sendSlot(final int index, final byte b, final Item2 item2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 10240;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.flags = 29;
        byteReader.data = new byte[29];
        byteReader.data[0] = b;
        byteReader.position = 1;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 10241; only the mode byte is passed.
     */
    private static void handleCastleReset(final ByteReader byteReader) {
        PacketDispatcher.onListingResult(byteReader.mode);
    }

    /**
     * Kind 10496 carrying only the caller's mode byte; kind 10497 routes to handleMarketSync.
     */
    public static void sendByteD(final int index, final byte mode) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 10496;
        byteReader.index = index;
        byteReader.mode = mode;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 10497; passes the mode byte and the reader.
     */
    private static void handleMarketSync(final ByteReader byteReader) {
        PacketDispatcher.onRanking(byteReader.mode, byteReader);
    }

    /**
     * Kind -32512 with the short n followed by the encoded s; -32511 routes to
     * handleClanRequestResult.
     */
    public static void sendClanRequest(final int index, final short n, final String s) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -32512;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] encodeString = ByteUtil.encodeString(s);
        final byte[] data = new byte[2 + encodeString.length];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        System.arraycopy(encodeString, 0, data, 2, encodeString.length);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -32511; only the mode byte is passed.
     */
    private static void handleClanRequestResult(final ByteReader byteReader) {
        PacketDispatcher.onClanCreateResult(byteReader.mode);
    }

    /**
     * Kind -32508 with two shorts; -32507 routes to handleClanStatusB.
     */
    public static void sendClanJoin(final int index, final short n, final short n2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -32508;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[4];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        System.arraycopy(ByteUtil.shortToBytes(n2), 0, data, 2, 2);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -32507; only the mode byte is passed.
     */
    private static void handleClanStatusB(final ByteReader byteReader) {
        PacketDispatcher.onClanDisbandResult(byteReader.mode);
    }

    /**
     * Mode-2 kind 10779; only the reader is passed.
     */
    private static void handleClanInfo(final ByteReader byteReader) {
        PacketDispatcher.onClanInvite(byteReader);
    }

    /**
     * Kind 10780 with 5 bytes. The flag byte is inverted, true giving 0 and false giving 1,
     * followed by the int n. Kind 10781 routes to handleClanJoin.
     */
    public static void sendBoolInt(final int index, final boolean b, final int n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 10780;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[5];
        data[0] = (byte)(b ? 0 : 1);
        System.arraycopy(ByteUtil.intToBytes(n), 0, data, 1, 4);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 10784; passes the mode byte and the reader.
     */
    private static void handleClanMemberChange(final ByteReader byteReader) {
        PacketDispatcher.onClanMemberEvent(byteReader.mode, byteReader);
    }

    /**
     * Kind -32510 with two shorts; -32509 routes to handleClanLeaveStatus.
     */
    public static void sendShortPairD(final int index, final short n, final short n2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -32510;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[4];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        System.arraycopy(ByteUtil.shortToBytes(n2), 0, data, 2, 2);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -32509; only the mode byte is passed.
     */
    private static void handleClanLeaveStatus(final ByteReader byteReader) {
        PacketDispatcher.onClanAcceptResult(byteReader.mode);
    }

    /**
     * Kind -32495; the body is the single short n, 2 bytes. -32494 routes to handleClanRoleStatus.
     */
    public static void sendIntF(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -32495;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[2];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -32494; only the mode byte is passed.
     */
    private static void handleClanRoleStatus(final ByteReader byteReader) {
        PacketDispatcher.onClanLeaveResult(byteReader.mode);
    }

    /**
     * Kind -32493 with the single short n; -32492 routes to handleClanRoleUpdate.
     */
    public static void sendIntG(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -32493;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[2];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -32492; only the mode byte is passed.
     */
    private static void handleClanRoleUpdate(final ByteReader byteReader) {
        PacketDispatcher.onClanKickResult(byteReader.mode);
    }

    /**
     * Mode-2 kind 10782; dispatch passes no reader here, so the body is never read.
     */
    private static void handleClanDeleted() {
        PacketDispatcher.onClanDeleted();
    }

    /**
     * Mode-2 kind 10781; only the reader is passed.
     */
    private static void handleClanJoin(final ByteReader byteReader) {
        PacketDispatcher.onClanJoined(byteReader);
    }

    /**
     * Kind -32487 with 6 bytes, short n then int n2; -32486 routes to handleClanNoticeResult.
     */
    public static void sendShortInt(final int index, final short n, final int n2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -32487;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[6];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        System.arraycopy(ByteUtil.intToBytes(n2), 0, data, 2, 4);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -32486; only the mode byte is passed.
     */
    private static void handleClanNoticeResult(final ByteReader byteReader) {
        PacketDispatcher.onClanPromoteResult(byteReader.mode);
    }

    /**
     * Kind -32489 with the short n followed by the encoded s; -32488 routes to
     * handleClanNoticeReply.
     */
    public static void sendShortStringB(final int index, final short n, final String s) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -32489;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] encodeString = ByteUtil.encodeString(s);
        final byte[] data = new byte[2 + encodeString.length];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        System.arraycopy(encodeString, 0, data, 2, encodeString.length);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -32488; only the mode byte is passed.
     */
    private static void handleClanNoticeReply(final ByteReader byteReader) {
        PacketDispatcher.onClanDemoteResult(byteReader.mode);
    }

    /**
     * Kind -32498. The parameter order differs from the body order: n at 0, n2 at 2 to 5, and b
     * last at 6.
     */
    public static void sendByteShortInt(final int index, final byte b, final short n, final int n2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -32498;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[7];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        System.arraycopy(ByteUtil.intToBytes(n2), 0, data, 2, 4);
        data[6] = b;
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -32496; only the mode byte is passed.
     */
    private static void handleClanNoticeAck(final ByteReader byteReader) {
        PacketDispatcher.onClanTransferResult(byteReader.mode);
    }

    /**
     * Kind 10773 with a header only; kind 10774 routes to handleClanMemberList.
     */
    public static void sendSimpleG(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 10773;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 10774; only the reader is passed.
     */
    private static void handleClanMemberList(final ByteReader byteReader) {
        PacketDispatcher.onClanMembers(byteReader);
    }

    /**
     * Kind 10764 with a header only; kind 10765 routes to handleClanNameSet.
     */
    public static void sendSimpleH(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 10764;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 10765; only the reader is passed.
     */
    private static void handleClanNameSet(final ByteReader byteReader) {
        PacketDispatcher.onClanNotice(byteReader);
    }

    /**
     * Mode-2 kind 10785; only the mode byte is passed.
     */
    private static void handleClanError(final ByteReader byteReader) {
        PacketDispatcher.onClanJoinError(byteReader.mode);
    }

    /**
     * Kind -32502 with short n then b; -32501 routes to handleClanSkills.
     */
    public static void sendShortByteD(final int index, final short n, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -32502;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[3];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        data[2] = b;
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Kind 5652 with b first and the short n at 1, the reverse of sendShortByteD's order; dispatch
     * accepts 5653 but does nothing with it.
     */
    public static void sendByteShort(final int index, final byte b, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 5652;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[3];
        data[0] = b;
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 1, 2);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -32501; only the reader is passed.
     */
    private static void handleClanSkills(final ByteReader byteReader) {
        PacketDispatcher.onClanTitles(byteReader);
    }

    /**
     * Kind 12289 with 35 bytes: b at 0, a 28-byte record from 1, the int n at 29 to 32 and the
     * short n2 at 33 to 34; the int and short are placed by index after the record. Kind 12290
     * routes to handleCastleUpgrade.
     */
    public static void sendSlotIntShort(final int index, final byte b, final Item2 item2, final int n, final short n2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 12289;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[35];
        byteReader.data[0] = b;
        byteReader.position = 1;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        System.arraycopy(ByteUtil.intToBytes(n), 0, byteReader.data, 29, 4);
        System.arraycopy(ByteUtil.shortToBytes(n2), 0, byteReader.data, 33, 2);
        byteReader.flags = (short)byteReader.data.length;
        sendPacket(byteReader);
    }

    /**
     * Kind 12291 with 30 bytes, short n then a 28-byte record from position 2; kind 12292 routes
     * to handleCastleItemBought.
     */
    public static void sendShortSlotA(final int index, final short n, final Item2 item2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 12291;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[30];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        byteReader.position = 2;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        byteReader.flags = (short)byteReader.data.length;
        sendPacket(byteReader);
    }

    /**
     * Same 30-byte layout as sendShortSlotA under kind 12293; kind 12294 routes to
     * handleCastleDetail.
     */
    public static void sendShortSlotB(final int index, final short n, final Item2 item2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 12293;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[30];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        byteReader.position = 2;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        byteReader.flags = (short)byteReader.data.length;
        sendPacket(byteReader);
    }

    /**
     * Kind 12295 with two bytes, the first always 0 and b second; kind 12296 routes to
     * handleCastleList.
     */
    public static void sendByteE(final int index, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 12295;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[2];
        data[0] = 0;
        data[1] = b;
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Kind 12297 with a header only; kind 12298 routes to handleCastleStatus.
     */
    public static void sendSimpleI(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 12297;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Kind -32478 with the short n; -32477 routes to handleClanBuildingUpdate.
     */
    public static void sendShortH(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -32478;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[2];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -32477; passes the mode byte and the reader.
     */
    private static void handleClanBuildingUpdate(final ByteReader byteReader) {
        PacketDispatcher.onClanStorage(byteReader.mode, byteReader);
    }

    /**
     * Kind -32476 with the short n; -32475 routes to handleClanStatusUpdate.
     */
    public static void sendShortI(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -32476;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[2];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -32475; passes the mode byte and the reader.
     */
    private static void handleClanStatusUpdate(final ByteReader byteReader) {
        PacketDispatcher.onClanUpgrade(byteReader.mode, byteReader);
    }

    /**
     * Kind 10790 with a header only; kind 10791 routes to handleClanUpgrades.
     */
    public static void sendSimpleJ(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 10790;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 10791; calls the same onClanInfo as handleClanUpgradeResult does for kind
     * -32473.
     */
    private static void handleClanUpgrades(final ByteReader byteReader) {
        PacketDispatcher.onClanInfo(byteReader.mode, byteReader);
    }

    /**
     * Kind -32472 with 31 bytes: short n, b at 2 and a 28-byte record from 3; -32471 routes to
     * handleClanRoles.
     */
    public static void requestClanRoles(final int index, final short n, final byte b, final Item2 item2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -32472;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[31];
        byteReader.flags = 31;
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        byteReader.data[2] = b;
        byteReader.position = 3;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -32471; passes the mode byte and the reader.
     */
    private static void handleClanRoles(final ByteReader byteReader) {
        PacketDispatcher.onClanDonate(byteReader.mode, byteReader);
    }

    /**
     * Kind -32474 with two shorts; -32473 routes to handleClanUpgradeResult.
     */
    public static void sendShortPairE(final int index, final short n, final short n2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -32474;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[4];
        byteReader.flags = 4;
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        System.arraycopy(ByteUtil.shortToBytes(n2), 0, byteReader.data, 2, 2);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -32473; calls the same onClanInfo as handleClanUpgrades.
     */
    private static void handleClanUpgradeResult(final ByteReader byteReader) {
        PacketDispatcher.onClanInfo(byteReader.mode, byteReader);
    }

    /**
     * Kind -32462 with 6 bytes, short n then int n2; -32461 routes to handleTrainingStart.
     */
    public static void sendShortIntB(final int index, final short n, final int n2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -32462;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[6];
        byteReader.flags = 6;
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        System.arraycopy(ByteUtil.intToBytes(n2), 0, byteReader.data, 2, 4);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -32461; only the mode byte is passed.
     */
    private static void handleTrainingStart(final ByteReader byteReader) {
        PacketDispatcher.onClanRenameResult(byteReader.mode);
    }

    /**
     * Kind 12545; kind 12546 routes to handleSkillChange. b2 selects whether a second record
     * follows: b2 of 0 gives 30 + 29 = 59 bytes with b3 at 30 and a second record from 31, and b2
     * of 1 gives 30 bytes ending with b2 at 29. The size formula only fits the layout for those
     * two values.
     */
    public static void sendTwoSlots(final int index, final byte b, final Item2 item2, final byte b2, final byte b3, final Item2 item3) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 12545;
        byteReader.index = index;
        byteReader.mode = 0;
        final short flags = (short)(30 + (1 - b2) * 29);
        byteReader.data = new byte[flags];
        byteReader.flags = flags;
        byteReader.data[0] = b;
        byteReader.position = 1;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        byteReader.data[29] = b2;
        if (b2 == 0) {
            byteReader.data[30] = b3;
            byteReader.position = 31;
            GameDataCodec.writeTurnRecord(item3, byteReader);
        }
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 12546; passes the mode byte and the reader.
     */
    private static void handleSkillChange(final ByteReader byteReader) {
        PacketDispatcher.onItemUpgrade(byteReader.mode, byteReader);
    }

    /**
     * The flag picks kind -29431 when true and -29439 when false; both reply kinds one above them
     * route to handleInstanceEntry. 60 bytes: short n, b2 at 2, a record from 3, b3 at 31, and a
     * record from 32, 32 + 28 = 60.
     */
    public static void sendTwoSlotsFlag(final boolean b, final int index, final short n, final byte b2, final Item2 item2, final byte b3, final Item2 item3) {
        final ByteReader byteReader = new ByteReader();
        if (!b) {
            byteReader.kind = -29439;
        }
        else {
            byteReader.kind = -29431;
        }
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[60];
        byteReader.flags = 60;
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        byteReader.data[2] = b2;
        byteReader.position = 3;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        byteReader.data[31] = b3;
        byteReader.position = 32;
        GameDataCodec.writeTurnRecord(item3, byteReader);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kinds -29438 and -29430; passes the mode byte and the reader.
     */
    private static void handleInstanceEntry(final ByteReader byteReader) {
        PacketDispatcher.onItemEnchant(byteReader.mode, byteReader);
    }

    /**
     * Same 60-byte two-record layout as sendTwoSlotsFlag under kind -29437; -29436 routes to
     * handleWarehouseUpdate.
     */
    public static void requestWarehouseUpdate(final int index, final short n, final byte b, final Item2 item2, final byte b2, final Item2 item3) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -29437;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[60];
        byteReader.flags = 60;
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        byteReader.data[2] = b;
        byteReader.position = 3;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        byteReader.data[31] = b2;
        byteReader.position = 32;
        GameDataCodec.writeTurnRecord(item3, byteReader);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -29436; passes the mode byte and the reader.
     */
    private static void handleWarehouseUpdate(final ByteReader byteReader) {
        PacketDispatcher.onItemRepair(byteReader.mode, byteReader);
    }

    /**
     * Same 60-byte two-record layout under kind -29429; -29428 routes to handleStorageUpdate.
     */
    public static void sendTwoSlotsShortB(final int index, final short n, final byte b, final Item2 item2, final byte b2, final Item2 item3) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -29429;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[60];
        byteReader.flags = 60;
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        byteReader.data[2] = b;
        byteReader.position = 3;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        byteReader.data[31] = b2;
        byteReader.position = 32;
        GameDataCodec.writeTurnRecord(item3, byteReader);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -29428; passes the mode byte and the reader.
     */
    private static void handleStorageUpdate(final ByteReader byteReader) {
        PacketDispatcher.onItemSocket(byteReader.mode, byteReader);
    }

    /**
     * Kind -29435 with the short n; -29434 routes to handleEquipmentList.
     */
    public static void requestUpgradeInfo(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -29435;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[2];
        byteReader.flags = 2;
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -29434; passes the mode byte and the reader.
     */
    private static void handleEquipmentList(final ByteReader byteReader) {
        PacketDispatcher.onLotteryList(byteReader.mode, byteReader);
    }

    /**
     * Kind -29433 with 31 bytes: short n, b at 2 and a record from 3; -29432 routes to
     * handleEquipmentUpdate.
     */
    public static void requestUpgrade(final int index, final short n, final byte b, final Item2 item2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -29433;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[31];
        byteReader.flags = 31;
        System.arraycopy(ByteUtil.shortToBytes(n), 0, byteReader.data, 0, 2);
        byteReader.data[2] = b;
        byteReader.position = 3;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -29432; passes the mode byte and the reader.
     */
    private static void handleEquipmentUpdate(final ByteReader byteReader) {
        PacketDispatcher.onLotteryDraw(byteReader.mode, byteReader);
    }

    /**
     * The four senders from here on build the same 2-byte short body and differ only in kind:
     * -29183, -29177, -29179 and -29181, each one below a case in dispatch.
     */
    public static void sendBattleRequest(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -29183;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[2];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    public static void sendAttackRequest(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -29177;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[2];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    public static void sendListRequest(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -29179;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[2];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    public static void sendRewardRequest(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -29181;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[2];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Kind 5412 with the caller's mode byte and 29 bytes, b then a record from 1; kind 5413 routes
     * to handlePetData.
     */
    public static void sendSlotByteB(final int index, final byte b, final Item2 item2, final byte mode) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 5412;
        byteReader.index = index;
        byteReader.mode = mode;
        byteReader.data = new byte[29];
        byteReader.flags = 29;
        byteReader.data[0] = b;
        byteReader.position = 1;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 5413; passes the mode byte and the reader.
     */
    private static void handlePetData(final ByteReader byteReader) {
        PacketDispatcher.onInventoryRefresh(byteReader.mode, byteReader);
    }

    /**
     * Mode-2 kind -28926; passes the mode byte and the reader.
     */
    private static void handleMarriageMessage(final ByteReader byteReader) {
        PacketDispatcher.onWeddingRequestResult(byteReader.mode, byteReader);
    }

    /**
     * Kind -28925 with a header only; -28924 routes to handleMarriageData.
     */
    public static void sendSimpleK(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28925;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28924; passes the mode byte and the reader.
     */
    private static void handleMarriageData(final ByteReader byteReader) {
        PacketDispatcher.onWeddingList(byteReader.mode, byteReader);
    }

    /**
     * Kind -28923 with the single byte b; -28922 routes to handleMarriageStatus.
     */
    public static void sendByteF(final int index, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28923;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[1];
        byteReader.flags = 1;
        byteReader.data[0] = b;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28922; passes the mode byte and the reader.
     */
    private static void handleMarriageStatus(final ByteReader byteReader) {
        PacketDispatcher.onWeddingBooking(byteReader.mode, byteReader);
    }

    /**
     * Kind -28921 with a header only; -28920 routes to handleMarriageList.
     */
    public static void sendSimpleL(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28921;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28920; passes the mode byte and the reader.
     */
    private static void handleMarriageList(final ByteReader byteReader) {
        PacketDispatcher.onWeddingGuests(byteReader.mode, byteReader);
    }

    /**
     * Kind -28919 whose body is the intToBytes array itself with flags fixed at 4; -28918 routes
     * to handleMarriageEnd.
     */
    public static void sendIntD(final int index, final int n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28919;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = ByteUtil.intToBytes(n);
        byteReader.flags = 4;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28918; only the mode byte is passed.
     */
    private static void handleMarriageEnd(final ByteReader byteReader) {
        PacketDispatcher.onWeddingCeremony(byteReader.mode);
    }

    /**
     * Run for kind -28917 without reading the packet. Turns sound on, copies the score into the
     * selected index and the player's stage into the target index. Then wallet.primary decides how
     * the player's label and the stored player name fill the two settings: 1 puts the label in the
     * server URL and the name in the session token, 2 swaps them, and any other value leaves both
     * as they were.
     */
    private static void tickGame() {
        GameSettings2.setSoundEnabled(true);
        GameSettings2.setSelectedIndex(GameSettings2.getScore());
        GameSettings2.setTargetIndex(PlayerState2.getInstance().stage);
        final PlayerState2 instance = PlayerState2.getInstance();
        if (instance.wallet.primary == 1) {
            GameSettings2.setServerUrl(PlayerState2.getInstance().label);
            GameSettings2.setSessionToken(GameSettings2.getPlayerName());
        }
        else if (instance.wallet.primary == 2) {
            GameSettings2.setSessionToken(PlayerState2.getInstance().label);
            GameSettings2.setServerUrl(GameSettings2.getPlayerName());
        }
    }

    /**
     * Run for kind -28916 without reading the packet. Clears at most one flag per call: sound
     * first, also setting phase 2, and vibration only when sound was already off. Example: with
     * both on, the first call clears sound and the second clears vibration.
     */
    private static void tickUi() {
        if (GameSettings2.isSoundEnabled()) {
            GameSettings2.setSoundEnabled(false);
            GameSettings2.setPhase((byte)2);
        }
        else if (GameSettings2.isVibrationEnabled()) {
            GameSettings2.setVibrationEnabled(false);
        }
    }

    /**
     * Kind -28915 with a header only; -28914 routes to handleDivorceMessage.
     */
    public static void sendSimpleM(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28915;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28914; only the mode byte is passed.
     */
    private static void handleDivorceMessage(final ByteReader byteReader) {
        PacketDispatcher.onDivorceResult(byteReader.mode);
    }

    /**
     * Mode-2 kind 5415; passes the mode byte and the reader.
     */
    private static void handleHeroStats(final ByteReader byteReader) {
        PacketDispatcher.onAttributes(byteReader.mode, byteReader);
    }

    /**
     * Kind 5414 with a header only; mode is not set here, so it keeps the new reader's value. Kind
     * 5415 routes to handleHeroStats.
     */
    public static void requestHeroStats(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 5414;
        byteReader.index = index;
        sendPacket(byteReader);
    }

    /**
     * Kind 5416 with 33 bytes: b, a record from 1 and the int n at 29 to 32; kind 5417 routes to
     * handleSetMode.
     */
    public static void sendSlotInt(final int index, final byte b, final Item2 item2, final int n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 5416;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[33];
        byteReader.data[0] = b;
        byteReader.position = 1;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        System.arraycopy(ByteUtil.intToBytes(n), 0, byteReader.data, 29, 4);
        byteReader.flags = 33;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 5424; only the reader is passed.
     */
    private static void handleGoldGain(final ByteReader byteReader) {
        PacketDispatcher.onOptionList(byteReader);
    }

    /**
     * Mode-2 kind 5417; only the reader is passed.
     */
    private static void handleSetMode(final ByteReader byteReader) {
        PacketDispatcher.onAttributeResult(byteReader);
    }

    /**
     * Kind 35 with index 0 and no body; kind 36 routes to handleShopList, but only in mode 1.
     */
    public static void requestShopList() {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 35;
        byteReader.index = 0;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-1 kind 36; passes the mode byte and the reader.
     */
    private static void handleShopList(final ByteReader byteReader) {
        PacketDispatcher.onServerList(byteReader.mode, byteReader);
    }

    /**
     * Kind -28671 with the single byte b; -28670 routes to handleShopAck.
     */
    public static void sendByteG(final int index, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28671;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[1];
        byteReader.data[0] = b;
        byteReader.flags = 1;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28670; only the mode byte is passed.
     */
    private static void handleShopAck(final ByteReader byteReader) {
        PacketDispatcher.onArenaJoin(byteReader.mode);
    }

    /**
     * Kind -28669 with a header only; -28668 routes to handleRoomList.
     */
    public static void sendSimpleO(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28669;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28668; passes the mode byte and the reader.
     */
    private static void handleRoomList(final ByteReader byteReader) {
        PacketDispatcher.onArenaScore(byteReader.mode, byteReader);
    }

    /**
     * Kind -28667 with a header only; -28666 routes to handleRoomDetail.
     */
    public static void sendSimpleP(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28667;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28666; passes the mode byte and the reader.
     */
    private static void handleRoomDetail(final ByteReader byteReader) {
        PacketDispatcher.onArenaTeams(byteReader.mode, byteReader);
    }

    /**
     * Kind -28665 with a header only; -28664 routes to handleRoomUpdate.
     */
    public static void sendSimpleQ(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28665;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28664; passes the mode byte and the reader.
     */
    private static void handleRoomUpdate(final ByteReader byteReader) {
        PacketDispatcher.onArenaStats(byteReader.mode, byteReader);
    }

    /**
     * Kind -28663 with a header only; -28662 routes to handleRoomInfo.
     */
    public static void sendSimpleR(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28663;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28662; passes the mode byte and the reader.
     */
    private static void handleRoomInfo(final ByteReader byteReader) {
        PacketDispatcher.onArenaMatch(byteReader.mode, byteReader);
    }

    /**
     * Kind -28661 with a header only; -28660 routes to handleRoomMembers.
     */
    public static void sendSimpleS(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28661;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28660; passes the mode byte and the reader.
     */
    private static void handleRoomMembers(final ByteReader byteReader) {
        PacketDispatcher.onArenaNames(byteReader.mode, byteReader);
    }

    /**
     * Kind -28659 with a header only; -28658 routes to handleInstanceAck.
     */
    public static void requestInstanceAck(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28659;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28658; only the mode byte is passed.
     */
    private static void handleInstanceAck(final ByteReader byteReader) {
        PacketDispatcher.onArenaLeave(byteReader.mode);
    }

    /**
     * Kind -28656 with a header only; -28655 routes to handleRoomSettings.
     */
    public static void sendSimpleU(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28656;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28655; passes the mode byte and the reader.
     */
    private static void handleRoomSettings(final ByteReader byteReader) {
        PacketDispatcher.onArenaReward(byteReader.mode, byteReader);
    }

    /**
     * Mode-2 kind -28654; the reader is accepted but not used, and onArenaRoundStart gets no
     * arguments.
     */
    private static void handleVoteStart(final ByteReader byteReader) {
        PacketDispatcher.onArenaRoundStart();
    }

    /**
     * Mode-2 kind -28653; only the reader is passed.
     */
    private static void handleBattleSummary(final ByteReader byteReader) {
        PacketDispatcher.onArenaSummary(byteReader);
    }

    /**
     * Mode-2 kind -28415; passes the mode byte and the reader.
     */
    private static void handleSkillList(final ByteReader byteReader) {
        PacketDispatcher.onCompanionNames(byteReader.mode, byteReader);
    }

    /**
     * Kind -28416 with a header only; -28415 routes to handleSkillList.
     */
    public static void sendSimpleV(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28416;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28413; only the mode byte is passed.
     */
    private static void handleSkillReset(final ByteReader byteReader) {
        PacketDispatcher.onCompanionRename(byteReader.mode);
    }

    /**
     * Kind -28414 with the single byte b; -28413 routes to handleSkillReset.
     */
    public static void sendByteH(final int index, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28414;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[1];
        byteReader.data[0] = b;
        byteReader.flags = 1;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28411; passes the mode byte and the reader.
     */
    private static void handleItemListFull(final ByteReader byteReader) {
        PacketDispatcher.onCompanionList(byteReader.mode, byteReader);
    }

    /**
     * Kind -28412 with a header only; -28411 routes to handleItemListFull.
     */
    public static void sendSimpleW(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28412;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28409; passes the mode byte and the reader.
     */
    private static void handleItemCheck(final ByteReader byteReader) {
        PacketDispatcher.onCompanionSkip(byteReader.mode, byteReader);
    }

    /**
     * Mode-2 kind -28407, one above the -28408 shared by sendTwoSlotsByte and
     * requestItemUseSingle.
     */
    private static void handleItemUse(final ByteReader byteReader) {
        PacketDispatcher.onCompanionView(byteReader.mode, byteReader);
    }

    /**
     * Kind -28408, shared with requestItemUseSingle; byte 30 tells them apart. Here it is 1,
     * meaning b3 at 31 and a second record from 32 follow. Layout: b, b2, a record from 2, flag 1
     * at 30, b3 at 31 and the second record, 60 bytes in all.
     */
    public static void sendTwoSlotsByte(final int index, final byte b, final byte b2, final Item2 item2, final byte b3, final Item2 item3) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28408;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[60];
        byteReader.flags = 60;
        byteReader.data[0] = b;
        byteReader.data[1] = b2;
        byteReader.position = 2;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        byteReader.data[30] = 1;
        byteReader.data[31] = b3;
        byteReader.position = 32;
        GameDataCodec.writeTurnRecord(item3, byteReader);
        sendPacket(byteReader);
    }

    /**
     * Same kind -28408 with the one-record form: b, b2, a record from 2, and byte 30 set to 0 to
     * mark that no second record follows, 31 bytes in all.
     */
    public static void requestItemUseSingle(final int index, final byte b, final byte b2, final Item2 item2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28408;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[31];
        byteReader.flags = 31;
        byteReader.data[0] = b;
        byteReader.data[1] = b2;
        byteReader.position = 2;
        GameDataCodec.writeTurnRecord(item2, byteReader);
        byteReader.data[30] = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28405; passes the mode byte and the reader.
     */
    private static void handleItemEquip(final ByteReader byteReader) {
        PacketDispatcher.onCompanionFeed(byteReader.mode, byteReader);
    }

    /**
     * Kind -28406 with the single byte b; -28405 routes to handleItemEquip.
     */
    public static void sendByteI(final int index, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28406;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[1];
        byteReader.flags = 1;
        byteReader.data[0] = b;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28399; only the mode byte is passed.
     */
    private static void handleItemAck(final ByteReader byteReader) {
        PacketDispatcher.onCompanionRelease(byteReader.mode);
    }

    /**
     * Kind -28400 with the single byte b; -28399 routes to handleItemAck.
     */
    public static void sendByteJ(final int index, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28400;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[1];
        byteReader.flags = 1;
        byteReader.data[0] = b;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28397; passes the mode byte and the reader.
     */
    private static void handleItemSlot(final ByteReader byteReader) {
        PacketDispatcher.onCompanionTrain(byteReader.mode, byteReader);
    }

    /**
     * Kind -28398 with the single byte b; -28397 routes to handleItemSlot.
     */
    public static void sendByteK(final int index, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28398;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[1];
        byteReader.flags = 1;
        byteReader.data[0] = b;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28403; passes the mode byte and the reader.
     */
    private static void handleItemSell(final ByteReader byteReader) {
        PacketDispatcher.onCompanionEvolve(byteReader.mode, byteReader);
    }

    /**
     * Kind -28404 with 88 bytes: b, three selector bytes from array, then three records from
     * position 4, 4 + 3 × 28 = 88. Both arrays need at least three entries. -28403 routes to
     * handleItemSell.
     */
    public static void sendSlotsBytes(final int index, final byte b, final byte[] array, final Item2[] array2) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28404;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[88];
        byteReader.flags = 88;
        byteReader.data[0] = b;
        byteReader.data[1] = array[0];
        byteReader.data[2] = array[1];
        byteReader.data[3] = array[2];
        byteReader.position = 4;
        for (int i = 0; i < 3; ++i) {
            GameDataCodec.writeTurnRecord(array2[i], byteReader);
        }
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28401; passes the mode byte and the reader.
     */
    private static void handleItemBuy(final ByteReader byteReader) {
        PacketDispatcher.onCompanionBreed(byteReader.mode, byteReader);
    }

    /**
     * Kind -28402 with 61 bytes: b, b2, two selector bytes, two records from position 4 ending at
     * 59, and the flag at 60 as 1 or 0. Both arrays need at least two entries. -28401 routes to
     * handleItemBuy.
     */
    public static void sendSlotsFlag(final int index, final byte b, final byte b2, final byte[] array, final Item2[] array2, final boolean b3) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28402;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[61];
        byteReader.flags = 61;
        byteReader.data[0] = b;
        byteReader.data[1] = b2;
        byteReader.data[2] = array[0];
        byteReader.data[3] = array[1];
        byteReader.position = 4;
        for (int i = 0; i < 2; ++i) {
            GameDataCodec.writeTurnRecord(array2[i], byteReader);
        }
        byteReader.data[60] = (byte)(b3 ? 1 : 0);
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28395; passes the mode byte and the reader.
     */
    private static void handleItemGift(final ByteReader byteReader) {
        PacketDispatcher.onCompanionName(byteReader.mode, byteReader);
    }

    /**
     * Kind -28396 with b followed by the encoded s; -28395 routes to handleItemGift.
     */
    public static void sendByteString(final int index, final byte b, final String s) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28396;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] encodeString = ByteUtil.encodeString(s);
        final byte[] data = new byte[1 + encodeString.length];
        data[0] = b;
        System.arraycopy(encodeString, 0, data, 1, encodeString.length);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28393; passes the mode byte and the reader.
     */
    private static void handleItemDrop(final ByteReader byteReader) {
        PacketDispatcher.onCompanionUpkeep(byteReader.mode, byteReader);
    }

    /**
     * Kind -28394 with a header only; -28393 routes to handleItemDrop.
     */
    public static void requestPetColumnInfo(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28394;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -28391; passes the mode byte and the reader.
     */
    private static void handleItemCraft(final ByteReader byteReader) {
        PacketDispatcher.onCompanionSkill(byteReader.mode, byteReader);
    }

    /**
     * Kind -28392 with the single byte b; -28391 routes to handleItemCraft.
     */
    public static void buyPetColumns(final int index, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -28392;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[1];
        data[0] = b;
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 10247; passes the mode byte and the reader.
     */
    private static void handleItemNotice(final ByteReader byteReader) {
        PacketDispatcher.onDuelNotice(byteReader.mode, byteReader);
    }

    /**
     * Kind 10246 with the single byte b; kind 10247 routes to handleItemNotice.
     */
    public static void sendByteM(final int index, final byte b) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 10246;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[1];
        data[0] = b;
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Kind 9 with index 0: the count b first, then the first b strings of array, each encoded back
     * to back. Each string is encoded twice, once to size the buffer and once to copy. Example: b
     * of 2 with 3- and 5-byte encodings gives 1 + 3 + 5 = 9 bytes. A zero or negative b gives a
     * one-byte body holding only b. Kind 10 routes to handleTerrainData.
     */
    public static void sendStrings(final byte b, final String[] array) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 9;
        byteReader.index = 0;
        byteReader.mode = 0;
        short n = 1;
        for (byte b2 = 0; b2 < b; ++b2) {
            // The running size is a short, so a total above 32767 wraps and the buffer below is
            // sized from the wrapped value.
            n += (short)ByteUtil.encodeString(array[b2]).length;
        }
        byteReader.data = new byte[n];
        byteReader.data[0] = b;
        int i = 1;
        for (byte b3 = 0; b3 < b; ++b3) {
            final byte[] encodeString;
            System.arraycopy(encodeString = ByteUtil.encodeString(array[b3]), 0, byteReader.data, i, encodeString.length);
            i += encodeString.length;
        }
        byteReader.flags = (short)byteReader.data.length;
        sendPacket(byteReader);
    }

    /**
     * Kind 10 in either mode; passes the mode byte and the reader.
     */
    private static void handleTerrainData(final ByteReader byteReader) {
        PacketDispatcher.onBlobData(byteReader.mode, byteReader);
    }

    /**
     * Kind -27904 with the short n; -27903 routes to handleNpcTalk.
     */
    public static void sendVictoryAck(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -27904;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = new byte[2];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -27903; passes the mode byte and the reader.
     */
    private static void handleNpcTalk(final ByteReader byteReader) {
        PacketDispatcher.onAnnouncement(byteReader.mode, byteReader);
    }

    /**
     * Kind -27902 with the short n followed by the encoded s; dispatch accepts -27901 but does
     * nothing with it.
     */
    public static void sendResultText(final int index, final short n, final String s) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -27902;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] encodeString = ByteUtil.encodeString(s);
        final byte[] data = new byte[2 + encodeString.length];
        System.arraycopy(ByteUtil.shortToBytes(n), 0, data, 0, 2);
        System.arraycopy(encodeString, 0, data, 2, encodeString.length);
        byteReader.flags = (short)data.length;
        byteReader.data = data;
        sendPacket(byteReader);
    }

    /**
     * Kind 5655 whose body is the shortToBytes array itself, with flags taken from its length;
     * kind 5656 routes to handleQuestUpdate.
     */
    public static void requestQuestUpdate(final int index, final short n) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 5655;
        byteReader.index = index;
        byteReader.mode = 0;
        final byte[] data = ByteUtil.shortToBytes(n);
        byteReader.data = data;
        byteReader.flags = (short)data.length;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 5656; passes the mode byte and the reader.
     */
    private static void handleQuestUpdate(final ByteReader byteReader) {
        PacketDispatcher.onRewardNotice(byteReader.mode, byteReader);
    }

    /**
     * Kind 12800 with a header only; kind 12801 routes to handleTaskUpdate.
     */
    public static void requestServiceActivation(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 12800;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 12801; passes the mode byte and the reader.
     */
    private static void handleTaskUpdate(final ByteReader byteReader) {
        PacketDispatcher.onSaleResult(byteReader.mode, byteReader);
    }

    /**
     * Kind 12802 with a header only; kind 12803 routes to handleTaskStatus.
     */
    public static void requestExperience(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 12802;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 12803; passes the mode byte and the reader.
     */
    private static void handleTaskStatus(final ByteReader byteReader) {
        PacketDispatcher.onBidResult(byteReader.mode, byteReader);
    }

    /**
     * Kind 12804 with a header only; kind 12805 routes to handleTaskState.
     */
    public static void requestServiceStatus(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 12804;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 12805; passes the mode byte and the reader.
     */
    private static void handleTaskState(final ByteReader byteReader) {
        PacketDispatcher.onLockResult(byteReader.mode, byteReader);
    }

    /**
     * Kind -29427 with the same 60 bytes as the other two-record senders, but appended in call
     * order instead of placed by index: short n, b, a record, b2, a record, 2 + 1 + 28 + 1 + 28 =
     * 60. -29426 routes to handleMonsterData.
     */
    public static void sendTwoSlotsShortC(final int index, final short n, final byte b, final Item2 item2, final byte b2, final Item2 item3) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = -29427;
        byteReader.index = index;
        byteReader.mode = 0;
        byteReader.data = new byte[60];
        byteReader.writeBytes(ByteUtil.shortToBytes(n));
        byteReader.writeByte(b);
        GameDataCodec.writeTurnRecord(item2, byteReader);
        byteReader.writeByte(b2);
        GameDataCodec.writeTurnRecord(item3, byteReader);
        // flags is set after writing; none of the writes above read it.
        byteReader.flags = 60;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind -29426; passes the mode byte and the reader.
     */
    private static void handleMonsterData(final ByteReader byteReader) {
        PacketDispatcher.onGiftResult(byteReader.mode, byteReader);
    }

    /**
     * Kind 12547 with a header only; kind 12548 routes to handleMonsterStatus.
     */
    public static void sendSimpleAB(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 12547;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 12548; passes the mode byte and the reader.
     */
    private static void handleMonsterStatus(final ByteReader byteReader) {
        PacketDispatcher.onExchangeResult(byteReader.mode, byteReader);
    }

    /**
     * Kind 12549 with a header only; kind 12550 routes to handleMonsterDrops.
     */
    public static void sendSimpleAC(final int index) {
        final ByteReader byteReader = new ByteReader();
        byteReader.kind = 12549;
        byteReader.index = index;
        byteReader.mode = 0;
        sendPacket(byteReader);
    }

    /**
     * Mode-2 kind 12550; passes the mode byte and the reader.
     */
    private static void handleMonsterDrops(final ByteReader byteReader) {
        PacketDispatcher.onPrizeResult(byteReader.mode, byteReader);
    }
}
