/*
 * Supplies every screen with UI bitmaps through static getters, and cuts single cells out of
 * sprite sheets for bars, arrows, skill icons, tiles and a striped title bar. Getters that only
 * return a field, such as getEquip, getGantan, getSeal, getTile, getSlotIcon and getNpcArrow, give
 * null until loadAll has run. getDocancel, getAdd and getWupingkuang are filled only by their own
 * public load methods; once unloadAll clears the first two, they stay null until those load
 * methods are called again. loadAll also hands three images to BattleScreen3.rangeImages, which
 * ties this cache to that screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static cache of UI images. Some are loaded once by loadAll and never released. Others are loaded
 * on the first getter call; an unload method drops them and the getter reloads them. Every
 * drawImage here passes anchor 20, which in MIDP is TOP|LEFT, so x,y is the top-left corner. Most
 * draw helpers clip to one cell of a sprite sheet and shift the image so that cell lands at x,y.
 * They then reset the clip to 0,0,GameData.screenWidth,GameData.screenHeight.
 */
public final class UiImages {
    /**
     * Set before the first load, so a later loadAll call skips the whole block, even if a load
     * threw partway through the first one; nothing in this class clears it.
     */
    private static boolean loaded = false;
    private static Image barFill;
    private static Image barFrame;
    private static Image ui;
    private static Image hp;
    private static Image mp;
    private static Image exp;
    private static Image equip;
    private static Image seal;
    private static Image gantan;
    private static Image wenhao;
    private static Image face;
    private static Image skill;
    private static Image skillSelect;
    private static Image arrowY;
    private static Image qianKuang;
    private static Image point;
    private static Image docancel;
    private static Image add;
    private static Image wupingkuang;
    private static Image dead;
    private static Image num;
    private static Image posion;
    private static Image stun;
    private static Image message;
    private static Image[] faces;
    private static Image faceFrame;
    private static Image load;
    private static Image loadFrame;
    private static Image[] uiIcons;
    private static Image ui6;
    private static Image tl;
    private static Image arrowYHud;
    private static Image login2;
    private static Image[] numIcons;
    private static Image uiD;
    private static Image bar;
    private static Image loginDi;
    private static Image loginWen1;
    private static Image login1;
    private static Image zydj;
    private static Image tile;
    private static Image tileImage;
    private static Image xianzhongkuang;
    private static Image weixianzhedi;
    private static Image weixianzhedi02;
    private static Image xitongbiaotoudi;
    /**
     * Five images from ui/0 to ui/4, filled by loadAll; getUiIcon keeps a separate array loaded
     * from the same paths.
     */
    private static Image[] uiIconSlots = new Image[5];
    /**
     * Nineteen images from ui/item/0 to ui/item/18, filled by loadAll and drawn by drawItemIcon.
     */
    private static Image[] itemIcons = new Image[19];
    private static Image qian;
    private static Image jidajiantou;
    private static Image npcArrow;
    private static Image alphabet26;
    /**
     * Public, and set only by loadAll; drawCoinIcon draws from it directly.
     */
    public static Image coin;

    public static void loadAll() {
        if (!loaded) {
            loaded = true;
            loadPoint();
            loadBarFill();
            loadEquip();
            loadArrowY();
            coin = RenderUtil.loadImage("coin");
            loadFace();
            gantan = RenderUtil.loadImage("gantan");
            wenhao = RenderUtil.loadImage("wenhao");
            load = RenderUtil.loadImage("load");
            loadFrame = RenderUtil.loadImage("loadframe");
            seal = RenderUtil.loadImage("item/seal");
            tile = RenderUtil.loadImage("mask");
            ItemIcons.loadIcons();
            for (int i = 0; i < 5; i++) {
                uiIconSlots[i] = RenderUtil.loadImage(new StringBuffer().append("ui/").append(i).toString());
            }
            // getUi6 and getUiD load on demand here, so their fields are set afterwards. The array
            // holds its own references, so unloadLoginImages nulling uiD leaves this entry in
            // place.
            BattleScreen3.rangeImages = new Image[] {RenderUtil.loadImage("ui/ht"), getUi6(), getUiD()};
            xianzhongkuang = RenderUtil.loadImage("ui/xianzhongkuang");
            weixianzhedi = RenderUtil.loadImage("ui/weixianzhedi");
            tileImage = RenderUtil.loadImage("ui/wen3");
            barFrame = RenderUtil.loadImage("ui/a07");
            weixianzhedi02 = RenderUtil.loadImage("ui/weixianzhedi02");
            for (int i = 0; i < 19; i++) {
                itemIcons[i] = RenderUtil.loadImage(new StringBuffer().append("ui/item/").append(i).toString());
            }
            for (int i = 0; i < 5; i++) {
                uiIconSlots[i] = RenderUtil.loadImage(new StringBuffer().append("ui/").append(i).toString());
            }
            qian = RenderUtil.loadImage("ui/qian");
            xitongbiaotoudi = RenderUtil.loadImage("ui/xitongbiaotoudi");
            npcArrow = RenderUtil.loadImage("ui/npcjiantou");
        }
    }

    /**
     * Clears only images that are loaded on demand; their getters load them again, except docancel
     * and add, whose getters only return the field.
     */
    public static void unloadAll() {
        unloadAdd();
        unloadDocancel();
        unloadDead();
        unloadUi();
        unloadHp();
        unloadMp();
        unloadExp();
        unloadSkillSelect();
        unloadMessage();
        unloadPosion();
        unloadStun();
        unloadFaces();
        unloadFaceFrame();
    }

    public static Image getAlphabet26() {
        if (alphabet26 == null) {
            alphabet26 = RenderUtil.loadImage("ui/26zimu");
        }
        return alphabet26;
    }

    /**
     * The lazy pattern used throughout: load when the field is null, then return it; unloadUi sets
     * the field back to null.
     */
    public static Image getUi() {
        if (ui == null) {
            loadUi();
        }
        return ui;
    }

    private static void unloadUi() {
        ui = null;
    }

    public static void loadUi() {
        ui = RenderUtil.loadImage("ui");
    }

    public static Image getHp() {
        if (hp == null) {
            loadHp();
        }
        return hp;
    }

    private static void unloadHp() {
        hp = null;
    }

    private static void loadHp() {
        hp = RenderUtil.loadImage("hp");
    }

    public static Image getMp() {
        if (mp == null) {
            loadMp();
        }
        return mp;
    }

    private static void unloadMp() {
        mp = null;
    }

    private static void loadMp() {
        mp = RenderUtil.loadImage("mp");
    }

    public static Image getExp() {
        if (exp == null) {
            loadExp();
        }
        return exp;
    }

    private static void unloadExp() {
        exp = null;
    }

    private static void loadExp() {
        exp = RenderUtil.loadImage("exp");
    }

    /**
     * face is also loaded by loadAll, and unloadAll does not clear it.
     */
    public static Image getFace() {
        if (face == null) {
            loadFace();
        }
        return face;
    }

    private static void loadFace() {
        face = RenderUtil.loadImage("face");
    }

    /**
     * Only returns the field; equip is filled by loadAll.
     */
    public static Image getEquip() {
        return equip;
    }

    private static void loadEquip() {
        equip = RenderUtil.loadImage("ui/equip");
    }

    private static void loadBarFill() {
        barFill = RenderUtil.loadImage("ui/5");
    }

    /**
     * Draws the 49x19 barFrame at x,y, then shows a 26x13 window of barFill at (x+11, y+3).
     * Shifting barFill by w and h puts its pixel (w, h) at the window corner; with w 26 and h 0,
     * the window shows columns 26 to 51. While barFill is null, the call only loads it and draws
     * nothing.
     */
    public static void drawCoin(Graphics g, int x, int y, int w, int h) {
        if (barFill != null) {
            g.setClip(x, y, 49, 19);
            g.drawImage(barFrame, x, y, 20);
            g.setClip(x + 11, y + 3, 26, 13);
            g.drawImage(barFill, x + 11 - w, y + 3 - h, 20);
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            return;
        }
        loadBarFill();
    }

    /**
     * A RuntimeException from the load returns null and leaves skill null, so the next call tries
     * the file again.
     */
    public static Image getSkill() {
        try {
            if (skill != null) {
                return skill;
            }
            skill = RenderUtil.loadImage("skill/skill");
            return skill;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The byte cast keeps skillId - 3328 non-negative only from 0 to 127; larger ids wrap to
     * negative. Example: skillId 3348 gives index 20, column 20 % 18 = 2 and row 20 / 18 = 1, so
     * the sheet is drawn at x - 30, y - 15. Without flag, the whole sheet is drawn unclipped at
     * that offset, and this method never resets the clip.
     */
    public static void drawSkillIcon(Graphics g, short skillId, int x, int y, boolean flag) {
        // the skill sheet holds 18 icons of 15x15 per row
        byte index = (byte) (skillId - 3328);
        if (flag) {
            g.setClip(x, y, 15, 15);
        }
        g.drawImage(UiImages.getSkill(), x - index % 18 * 15, y - index / 18 * 15, 20);
    }

    public static Image getSkillSelect() {
        if (skillSelect == null) {
            loadSkillSelect();
        }
        return skillSelect;
    }

    private static void unloadSkillSelect() {
        skillSelect = null;
    }

    private static void loadSkillSelect() {
        skillSelect = RenderUtil.loadImage("skill/select");
    }

    private static void loadArrowY() {
        arrowY = RenderUtil.loadImage("ui/arrowy");
    }

    /**
     * clipX and clipY give the cell's top-left corner in arrowy, and w and h give its size. A null
     * arrowY only triggers loading, so nothing is drawn on that call.
     */
    private static void drawArrow(Graphics g, int x, int y, int clipX, int clipY, int w, int h) {
        if (arrowY != null) {
            g.setClip(x, y, w, h);
            g.drawImage(arrowY, x - clipX, y - clipY, 20);
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            return;
        }
        loadArrowY();
    }

    public static void drawArrowLeft(Graphics g, int x, int y) {
        // The four cells are left at (2,0) and right at (24,0), both 7x11, and up at (11,2) and
        // down at (33,2), both 11x7.
        drawArrow(g, x, y, 2, 0, 7, 11);
    }

    public static void drawArrowRight(Graphics g, int x, int y) {
        drawArrow(g, x, y, 24, 0, 7, 11);
    }

    public static void drawArrowUp(Graphics g, int x, int y) {
        drawArrow(g, x, y, 11, 2, 11, 7);
    }

    public static void drawArrowDown(Graphics g, int x, int y) {
        drawArrow(g, x, y, 33, 2, 11, 7);
    }

    public static Image getQianKuang() {
        if (qianKuang == null) {
            loadQianKuang();
        }
        return qianKuang;
    }

    public static void unloadQianKuang() {
        qianKuang = null;
    }

    private static void loadQianKuang() {
        qianKuang = RenderUtil.loadImage("ui/qiankuang");
    }

    public static Image getPoint() {
        if (point == null) {
            loadPoint();
        }
        return point;
    }

    private static void loadPoint() {
        point = RenderUtil.loadImage("main/point");
    }

    public static Image getDead() {
        if (dead == null) {
            dead = RenderUtil.loadImage("dead");
        }
        return dead;
    }

    private static void unloadDead() {
        dead = null;
    }

    public static Image getDocancel() {
        return docancel;
    }

    public static void unloadDocancel() {
        docancel = null;
    }

    public static void loadDocancel() {
        docancel = RenderUtil.loadImage("compose/docancel");
    }

    public static Image getAdd() {
        return add;
    }

    public static void unloadAdd() {
        add = null;
    }

    public static void loadAdd() {
        add = RenderUtil.loadImage("compose/add");
    }

    public static Image getWupingkuang() {
        return wupingkuang;
    }

    public static void unloadWupingkuang() {
        wupingkuang = null;
    }

    public static void loadWupingkuang() {
        wupingkuang = RenderUtil.loadImage("compose/wupingkuang");
    }

    public static void loadTeamleader() {
        RenderUtil.loadImage("teamleader");
    }

    public static Image getPosion() {
        if (posion == null) {
            posion = RenderUtil.loadImage("posion");
        }
        return posion;
    }

    private static void unloadPosion() {
        posion = null;
    }

    public static Image getStun() {
        if (stun == null) {
            stun = RenderUtil.loadImage("stun");
        }
        return stun;
    }

    private static void unloadStun() {
        stun = null;
    }

    public static Image getNum() {
        if (num == null) {
            num = RenderUtil.loadImage("num");
        }
        return num;
    }

    public static Image getMessage() {
        if (message == null) {
            message = RenderUtil.loadImage("message");
        }
        return message;
    }

    private static void unloadMessage() {
        message = null;
    }

    /**
     * All four faces load together on the first call, and unloadFaces drops them together.
     */
    public static Image[] getFaces() {
        if (faces == null) {
            faces = new Image[4];
            faces[0] = RenderUtil.loadImage("face0");
            faces[1] = RenderUtil.loadImage("face1");
            faces[2] = RenderUtil.loadImage("face2");
            faces[3] = RenderUtil.loadImage("face3");
        }
        return faces;
    }

    private static void unloadFaces() {
        faces = null;
    }

    public static Image getFaceFrame() {
        if (faceFrame == null) {
            faceFrame = RenderUtil.loadImage("faceframe");
        }
        return faceFrame;
    }

    private static void unloadFaceFrame() {
        faceFrame = null;
    }

    public static Image getGantan() {
        return gantan;
    }

    public static Image getWenhao() {
        return wenhao;
    }

    public static Image getLoad() {
        return load;
    }

    public static Image getLoadFrame() {
        return loadFrame;
    }

    public static Image getSeal() {
        return seal;
    }

    /**
     * index must be 0 to 4 for the five-slot array; each slot loads once.
     */
    public static Image getUiIcon(int index) {
        if (uiIcons == null) {
            uiIcons = new Image[5];
        }
        if (uiIcons[index] == null) {
            uiIcons[index] = RenderUtil.loadImage(new StringBuffer().append("ui/").append(index).toString());
        }
        return uiIcons[index];
    }

    public static Image getUi6() {
        if (ui6 == null) {
            ui6 = RenderUtil.loadImage("ui/6");
        }
        return ui6;
    }

    public static Image getLoginTl() {
        if (tl == null) {
            tl = RenderUtil.loadImage("login/tl");
        }
        return tl;
    }

    /**
     * Keeps its own copy of ui/arrowy, separate from the arrowY field that drawArrow uses.
     */
    public static Image getArrowYHud() {
        if (arrowYHud == null) {
            arrowYHud = RenderUtil.loadImage("ui/arrowy");
        }
        return arrowYHud;
    }

    /**
     * index must be 0 to 2, which loads ui/num0 to ui/num2.
     */
    public static Image getNumIcon(int index) {
        if (numIcons == null) {
            numIcons = new Image[3];
        }
        if (numIcons[index] == null) {
            numIcons[index] = RenderUtil.loadImage(new StringBuffer().append("ui/num").append(index).toString());
        }
        return numIcons[index];
    }

    public static Image getBar() {
        if (bar == null) {
            bar = RenderUtil.loadImage("ui/bar");
        }
        return bar;
    }

    public static Image getUiD() {
        if (uiD == null) {
            uiD = RenderUtil.loadImage("ui/d");
        }
        return uiD;
    }

    public static Image getTile() {
        return tileImage;
    }

    /**
     * Draws the mask image held in the field tile every 16 pixels across the area, and the clip
     * trims the last column and row. With w 40, tiles start at 0, 16 and 32, and only 8 pixels of
     * the third show. getTile returns a different image, tileImage.
     */
    public static void fillTiles(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        for (int i = 0; i < w; i += 16) {
            for (int j = 0; j < h; j += 16) {
                g.drawImage(tile, x + i, y + j, 20);
            }
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    public static void drawBackground(Graphics g) {
        fillTiles(g, 0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    public static void clipToPanel(Graphics g, int x, int y) {
        g.setClip((x), (y - GameData.roleStats[17][3]), GameData.roleStats[19][2], GameData.roleStats[19][3]);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    public static void clipToPanelLeft(Graphics g, int x, int y) {
        g.setClip((x - GameData.roleStats[17][2]), (y - GameData.roleStats[17][3]), GameData.roleStats[17][2], GameData.roleStats[17][3]);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    public static Image getLoginDi() {
        if (loginDi == null) {
            loginDi = RenderUtil.loadImage("login/di");
        }
        return loginDi;
    }

    public static Image getLoginWen1() {
        if (loginWen1 == null) {
            loginWen1 = RenderUtil.loadImage("login/wen1");
        }
        return loginWen1;
    }

    public static Image getLogin1() {
        if (login1 == null) {
            login1 = RenderUtil.loadImage("login/1");
        }
        return login1;
    }

    public static Image getZydj() {
        if (zydj == null) {
            zydj = RenderUtil.loadImage("login/zydj");
        }
        return zydj;
    }

    public static Image getLogin2() {
        if (login2 == null) {
            login2 = RenderUtil.loadImage("login/2");
        }
        return login2;
    }

    public static Image getJidajiantou() {
        if (jidajiantou == null) {
            jidajiantou = RenderUtil.loadImage("ui/jidajiantou");
        }
        return jidajiantou;
    }

    /**
     * index must be 0 to 4; this returns null before loadAll.
     */
    public static Image getSlotIcon(int index) {
        return uiIconSlots[index];
    }

    public static Image getXianzhongkuang() {
        return xianzhongkuang;
    }

    /**
     * Resets the clip first, so an earlier clip cannot cut the bar. Fills y 0 to 21, then draws
     * the odd rows 1 to 21 in the darker colour, which gives stripes every two pixels.
     */
    public static void drawTopBar(Graphics g) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(7941428);
        g.fillRect(0, 0, GameData.screenWidth, 22);
        g.setColor(4069404);
        g.drawLine(0, 1, GameData.screenWidth, 1);
        g.drawLine(0, 3, GameData.screenWidth, 3);
        g.drawLine(0, 5, GameData.screenWidth, 5);
        g.drawLine(0, 7, GameData.screenWidth, 7);
        g.drawLine(0, 9, GameData.screenWidth, 9);
        g.drawLine(0, 11, GameData.screenWidth, 11);
        g.drawLine(0, 13, GameData.screenWidth, 13);
        g.drawLine(0, 15, GameData.screenWidth, 15);
        g.drawLine(0, 17, GameData.screenWidth, 17);
        g.drawLine(0, 19, GameData.screenWidth, 19);
        g.drawLine(0, 21, GameData.screenWidth, 21);
    }

    public static Image getWeixianzhedi() {
        return weixianzhedi;
    }

    public static Image getWeixianzhedi02() {
        return weixianzhedi02;
    }

    /**
     * Shows the second 11x11 cell of qian by shifting the image 11 pixels left.
     */
    public static void drawArrowFacingLeft(Graphics g, int x, int y) {
        g.setClip(x, y, 11, 11);
        g.drawImage(qian, x - 11, y, 20);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Shows the first 11x11 cell of qian.
     */
    public static void drawArrowFacingRight(Graphics g, int x, int y) {
        g.setClip(x, y, 11, 11);
        g.drawImage(qian, x, y, 20);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Clips to the 12x12 box but does not restore the clip, so any drawing after this call stays
     * inside that box until the caller resets it.
     */
    public static void drawCoinIcon(Graphics g, int bW, int bH) {
        g.setClip(bW, bH, 12, 12);
        g.drawImage(coin, bW, bH, 20);
    }

    /**
     * x + 20 is the bar width, raised to at least 40 and centred on centerX; y is fixed at 0 and
     * the height is 22. xitongbiaotoudi is used as three 21-pixel cells: the left cap at offset 0,
     * the middle at 21 and the right cap at 42.
     */
    public static void drawHorizontalBar(Graphics g, int x, int centerX) {
        int minWidth;
        if ((minWidth = x + 20) < 40) {
            minWidth = 40;
        }
        int drawX = centerX - minWidth / 2;
        int drawn = 0;
        // left cap, then 21px middle segments, then the right cap
        g.setClip(drawX, 0, 21, 22);
        g.drawImage(xitongbiaotoudi, drawX, 0, 20);
        drawX += 21;
        drawn += 21;
        // Example with x 30: the width is 50, the left cap ends at 21, one full middle reaches 42,
        // then a middle clipped to 8 pixels reaches 50, and drawn becomes 63, which ends the loop.
        while (drawn < minWidth) {
            if (drawn + 21 < minWidth) {
                g.setClip(drawX, 0, 21, 22);
                g.drawImage(xitongbiaotoudi, drawX - 21, 0, 20);
                drawX += 21;
                drawn += 21;
                continue;
            }
            g.setClip(drawX, 0, minWidth - drawn, 22);
            g.drawImage(xitongbiaotoudi, drawX - 21, 0, 20);
            drawn += 21;
        }
        // The right cap covers the last 21 pixels, over the end of the middle run; with width 50
        // it spans centerX + 4 to centerX + 25.
        g.setClip(centerX + minWidth / 2 - 21, 0, 21, 22);
        g.drawImage(xitongbiaotoudi, centerX + minWidth / 2 - 21 - 42, 0, 20);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * type must be 0 to 18; the image is drawn whole, without clipping, and is null before
     * loadAll.
     */
    public static void drawItemIcon(Graphics g, int type, int x, int y) {
        g.drawImage(itemIcons[type], x, y, 20);
    }

    public static Image getNpcArrow() {
        return npcArrow;
    }

    /**
     * Clears only the login images that load on demand, plus uiD; each getter loads its file again
     * on its next call.
     */
    public static void unloadLoginImages() {
        tl = null;
        uiD = null;
        zydj = null;
        login2 = null;
        login1 = null;
        loginWen1 = null;
        loginDi = null;
    }
}
