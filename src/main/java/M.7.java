import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class M extends GameCanvas implements Runnable {

    public static M T;
    public static Graphics G; // for painting

    public static int[][] bit; // points drawn around the portals

    public static Image[] chell;
    public static int cr, vcr;
    public static int[] sipl; // x offsets for chell[] frames

    public static int allmapx, allmapy; // size of complete map
    public static int mapx, mapy; // size of the room in tiles
    public static int tsize; // tile size in pixels
    public static int w, h, w2; // screen size
    public static int i, i2, i3, r, key, key2, sng, ang, ang2; // most often indexes
    public static int x, y, ix, iy, pox, poy, keystype; // x y is for chell, pox poy is for portal shot vector, keystype selects the controls
    public static int tx, ty;
    public static int delayfps;
    public static int pwall; // portal whose shot is flying (0 - none)
    public static int[] tr; // tr - true, false (if 0 - false)
    public static int[] dmx; // map shift: [0] - saved, [1] - current
    public static int[] dmy;

    public static int[] spx, spy; // coordinates of shot
    public static int[] px, py, vr; // 1 - first portal (orange), 2 - second portal (blue), vr - portal vector: 0 - none, 1..4 - side of the tile
    public static int[] tmp; // saved portals to undo a failed shot

    public static void portalbits() throws Exception {
        for (i2 = 1; i2 <= 2; i2++) {
            // Only portals within one tile of the visible screen get their outline points drawn.
            if ((px[i2] + dmx[1] > -tsize) & (px[i2] + dmx[1] < w + tsize) & (py[i2] + dmy[1] > -tsize) & (py[i2] + dmy[1] < h + tsize)) {
                if (i2 == 1) G.setColor(255, 128, 0);
                if (i2 == 2) G.setColor(0, 50, 255);
                bits(px[i2], py[i2], vr[i2]);
            }
        }
    }

    public static void portalshoot() throws Exception {
        if ((pox != 0) | (poy != 0)) {
            if (pwall == 0) {
                if (r == 1) G.setColor(255, 128, 0);
                if (r == 2) G.setColor(0, 50, 255);
                spx[r] = x + 5;
                spy[r] = y + 9;
                dmx[0] = dmx[1];
                dmy[0] = dmy[1];
                pwall = r;

                // With keystype 1 the colour is cleared after each shot so aim() picks orange
                // again; with keystype 2 it alternates 1, 2, 1, ...
                if (keystype == 1) r = 0;
                if (keystype == 2) {
                    r++;
                    if (r == 3) r = 1;
                }

                // save the portals to undo a failed shot
                tmp[1] = px[1];
                tmp[2] = py[1];
                tmp[3] = px[2];
                tmp[4] = py[2];
                tmp[0] = vr[1];
                tmp[5] = vr[2];

                // The first step is taken back here so that the per-frame advance below starts the
                // shot exactly at the player's centre.
                spx[pwall] = spx[pwall] - pox;
                spy[pwall] = spy[pwall] - poy;
            }
            if (pwall != 0) {
                if (pwall == 1) G.setColor(255, 128, 0);
                if (pwall == 2) G.setColor(0, 50, 255);

                // Each frame the shot moves by one step of (pox, poy), and the change in map shift
                // since the last frame is added so the shot stays at the same map point while the
                // view scrolls.
                spx[pwall] = spx[pwall] + pox + (-dmx[1 - 1] + dmx[1]);// deleting affect of the map shift
                spy[pwall] = spy[pwall] + poy + (-dmy[1 - 1] + dmy[1]);
                // The current shift is saved as the reference for the next frame's correction.
                dmx[1 - 1] = dmx[1];
                dmy[1 - 1] = dmy[1];

                Lib_array2d.setarr(1);
                for (i = 0; i <= 41; i++) { // trace the shot
                    // The shot is traced in 1-pixel steps, 0 to 41 along the angle, from the
                    // current shot point; the loop stops at the first solid tile or tile type 5,
                    // so ix, iy hold the hit offset afterwards.
                    ix = F.tI(F.M(F.C(F.tR(F.fI(ang))), F.fI(i)));
                    iy = F.tI(F.M(F.s(F.tR(F.fI(ang))), F.fI(i)));

                    if ((block(spx[pwall] + ix - dmx[1], spy[pwall] + iy - dmy[1]) != 0) | (Lib_array2d.getint((spx[pwall] + ix - dmx[1]) / tsize, (spy[pwall] + iy - dmy[1]) / tsize) == 5)) break;

                    // Leaving the room bounds (one tile in from the top-left edge, mapx/mapy tiles
                    // to the bottom-right) cancels the shot by clearing pwall, which ends the
                    // trace.
                    if ((spy[pwall] + iy - dmy[1] > mapy * tsize) | (spy[pwall] + iy - dmy[1] < tsize) | (spx[pwall] + ix - dmx[1] > mapx * tsize) | (spx[pwall] + ix - dmx[1] < tsize)) {
                        pwall = 0;
                    }
                    if (pwall == 0) break;
                }

                if (pwall != 0) {
                    Lib_array2d.setarr(1);
                    i = Lib_array2d.getint((spx[pwall] + ix - dmx[1]) / tsize, (spy[pwall] + iy - dmy[1]) / tsize);
                    // A portal is placed only on a solid tile whose type is neither 2 nor 5;
                    // hitting 2 or 5 ends the shot without a portal.
                    if ((block(spx[pwall] + ix - dmx[1], spy[pwall] + iy - dmy[1]) != 0) & (i != 2) & (i != 5)) {
                        if (vr[0] == 0) {
                            // Position of the hit inside its tile, 0 to tsize-1, used to find
                            // which side of the tile was struck.
                            pox = (spx[pwall] + ix - dmx[1]) % tsize; // pox, poy is a pos of the portal on approp. PORTAL WALL
                            poy = (spy[pwall] + iy - dmy[1]) % tsize;
                            pox = (pox - pox / 41); // 23 is a maximum shift
                            poy = (poy - pox / 41);

                            // portal vector
                            vr[pwall] = 0;

                            Lib_array2d.setarr(1);
                            // Inside the map, a side is chosen only when the hit lies on that edge
                            // of the tile and the neighbouring tile on that side is empty (0);
                            // when several match, the last one (4 before 3 before 2 before 1)
                            // wins.
                            if (tx > 0 & ty > 0 & tx < mapx & ty < mapy) {
                                if (poy == 0 & Lib_array2d.getint(tx, ty - 1) == 0)
                                    vr[pwall] = 1;
                                if (pox == 23 & Lib_array2d.getint(tx + 1, ty) == 0)
                                    vr[pwall] = 2;
                                if (poy == 23 & Lib_array2d.getint(tx, ty + 1) == 0)
                                    vr[pwall] = 3;
                                if (pox == 0 & Lib_array2d.getint(tx - 1, ty) == 0)
                                    vr[pwall] = 4;
                            } else {
                                // On the outer border a side is chosen only when it faces into the
                                // map and the tile next to it inside the map is empty.
                                if ((ty == mapy) & (Lib_array2d.getint(tx, mapy - 1) == 0)) vr[pwall] = 1;
                                if ((tx == 0) & (Lib_array2d.getint(1, ty) == 0)) vr[pwall] = 2;
                                if ((ty == 0) & (Lib_array2d.getint(tx, 1) == 0)) vr[pwall] = 3;
                                if ((tx == mapx) & (Lib_array2d.getint(mapx - 1, ty) == 0)) vr[pwall] = 4;
                            }
                        } else vr[pwall] = vr[0]; // reuse the preset portal vector

                        // The portal is anchored on the matching tile edge; sides 1 and 4 sit one
                        // pixel outside the tile, so two portals on opposite faces of a wall never
                        // share a position.
                        if (vr[pwall] == 1) {
                            px[pwall] = tx * tsize;
                            py[pwall] = ty * tsize - 1;
                        }
                        if (vr[pwall] == 2) {
                            px[pwall] = (tx + 1) * tsize;
                            py[pwall] = ty * tsize;
                        }
                        if (vr[pwall] == 3) {
                            px[pwall] = tx * tsize;
                            py[pwall] = (ty + 1) * tsize;
                        }
                        if (vr[pwall] == 4) {
                            px[pwall] = tx * tsize - 1;
                            py[pwall] = ty * tsize;
                        }

                        // Undo when no side could be found, or when both portals would end up on
                        // the same side at the same place; a zero x is treated as a portal not yet
                        // placed.
                        if ((vr[pwall] == 0) | ((vr[1] == vr[2]) & (px[1] == px[2]) & (py[1] == py[2]) & (px[1] != 0) & (px[2] != 0))) { // undo all
                            vr[1] = tmp[0];
                            px[1] = tmp[1];
                            py[1] = tmp[2];
                            vr[2] = tmp[5];
                            px[2] = tmp[3];
                            py[2] = tmp[4];
                        } else {
                            // On success the new portal's outline points are rebuilt with bits();
                            // i2 tells bits() which portal they belong to.
                            tr[2] = 0;
                            i2 = pwall;
                            bits(px[pwall], py[pwall], vr[pwall]);
                        }
                        pox = 0;
                        poy = 0;
                        pwall = 0;
                        vr[0] = 0;
                    } else {
                        Lib_array2d.setarr(1);
                        i = Lib_array2d.getint((spx[pwall] + ix - dmx[1]) / tsize, (spy[pwall] + iy - dmy[1]) / tsize);
                        // A flying shot that stops on type 2 or 5 is dropped; otherwise it is
                        // still in the air and only its current position is drawn.
                        if ((i == 2) | (i == 5)) {
                            pox = 0;
                            poy = 0;
                            pwall = 0;
                            vr[0] = 0;
                        } else G.fillRect(spx[pwall] - 1, spy[pwall] - 1, 3, 3); // draw the flying shot
                    }
                } else {
                    pox = 0;
                    poy = 0;
                    vr[0] = 0;
                }
                ix = 0;
                iy = 0;
            }
        }
    }

    public static void view() throws Exception { // is called in aim()
        // The shift when view mode begins is saved, so everything stays drawn relative to the
        // player and the view returns there when the mode ends.
        dmx[0] = dmx[1];
        dmy[0] = dmy[1];
        do {
            for (i = 1; i <= Lib_ukey.getkeynum(); i++) { // scroll the view with the keys
                key = Lib_ukey.getkey(i);
                // Keys move the view 5 pixels per frame; pressing right moves the map left, so the
                // shift shrinks.
                if ((key != 0 ? T.getGameAction(key) : 0) == RIGHT | key == KEY_NUM6) dmx[1] = dmx[1] - 5;
                if ((key != 0 ? T.getGameAction(key) : 0) == LEFT | key == KEY_NUM4) dmx[1] = dmx[1] + 5;

                if ((key != 0 ? T.getGameAction(key) : 0) == UP | key == KEY_NUM2) dmy[1] = dmy[1] + 5;
                if ((key != 0 ? T.getGameAction(key) : 0) == DOWN | key == KEY_NUM8) dmy[1] = dmy[1] - 5;
            }

            // The shift is kept between allmapx/allmapy (negative limits) and 0, so the view never
            // scrolls past the map edges.
            if (dmx[1] < allmapx) dmx[1] = allmapx;
            if (dmx[1] > 0) dmx[1] = 0;
            if (dmy[1] < allmapy) dmy[1] = allmapy;
            if (dmy[1] > 0) dmy[1] = 0;

            drawmap();

            if (tr[1] != 0) {
                if (r == 1) G.setColor(255, 128, 0);
                if (r == 2) G.setColor(0, 50, 255);
                // The aim line ends at ix, iy, which aim() sets to its end point before calling
                // this.
                G.drawLine(x + 5 - dmx[0] + dmx[1], y + 9 - dmy[0] + dmy[1], ix - dmx[0] + dmx[1], iy - dmy[0] + dmy[1]);
            }
            G.drawImage(chell[cr + vcr],  x - sipl[cr] - dmx[0] + dmx[1], y - dmy[0] + dmy[1], Graphics.TOP | Graphics.LEFT);
            if (pox != 0 | poy != 0) {
                if (pwall != 0) {
                    if (pwall == 1) G.setColor(255, 128, 0);
                    if (pwall == 2) G.setColor(0, 50, 255);

                    Lib_array2d.setarr(1);
                    G.fillRect(spx[pwall] - 1 - dmx[0] + dmx[1], spy[pwall] - 1 - dmy[0] + dmy[1], 3, 3);
                }
            }

            if (vr[1] != 0) {
                G.setColor(255, 128, 0);
                for (i = 0; i <= 10; i++) G.fillRect(bit[0][i] + dmx[1], bit[1][i] + dmy[1], 1, 1);
            }
            if (vr[2] != 0) {
                G.setColor(0, 50, 255);
                for (i = 0; i <= 10; i++) G.fillRect(bit[2][i] + dmx[1], bit[3][i] + dmy[1], 1, 1);
            }

            drawmap2();
            portalsdraw();

            G.setColor(255, 255, 255);
            G.drawRect(0, 0, w - 1, h - 1);

            fps();

            T.repaint();
            T.serviceRepaints();
            Thread.sleep(delayfps);
            key2 = Lib_ukey.getkeyreleased();
        } while (!(key2 == KEY_NUM7 | key2 == KEY_POUND | key2 == -6 | key2 == -7));
        // The saved shift is put back, so scrolling in view mode never moves the game view.
        dmx[1] = dmx[0];
        dmy[1] = dmy[0];
    }

    public static void aim() throws Exception {
        if ((pox == 0) & (poy == 0)) {
            if (r == 0) r = 1;
            if (r == 1) G.setColor(255, 128, 0);
            if (r == 2) G.setColor(0, 50, 255);

            Lib_array2d.setarr(1);
            // The aim line grows one tile at a time, up to half of w2 measured in tiles, and stops
            // at the map edge or at a solid tile; i is left at the length reached.
            for (i = 0; i <= w2 / tsize; i++) { // making aim line
                ix = F.tI(F.M(F.M(F.C(F.tR(F.fI(ang))), F.fI(tsize)), F.fI(i)) + F.fI(x) - F.fI(dmx[1]) + F.fI(5)); // i - number of tiles (distance)
                iy = F.tI(F.M(F.M(F.s(F.tR(F.fI(ang))), F.fI(tsize)), F.fI(i)) + F.fI(y) - F.fI(dmy[1]) + F.fI(9));

                if (((ix < 0) | (ix > mapx * tsize) | (iy < 0) | (iy > mapy * tsize)) || (block(ix, iy) != 0)) break;
            }

            // The line is drawn in screen coordinates, so the map shift is left out here, though
            // the hit test above uses map coordinates.
            G.drawLine(x + 5, y + 9, F.tI(F.M(F.M(F.C(F.tR(F.fI(ang))), F.fI(tsize)), F.fI(i)) + F.fI(x) + F.fI(5)), F.tI(F.M(F.M(F.s(F.tR(F.fI(ang))), F.fI(tsize)), F.fI(i)) + F.fI(y) + F.fI(9)));

            int pressed = Lib_ukey.getkey(1);
            key = pressed != 0 ? T.getGameAction(pressed) : 0;
            // Holding up or down speeds the turn: sng grows by one each frame up to ±15, adding up
            // to 3 more degrees per frame; letting go resets it.
            if (key == UP) {
                ang = ang + sng / 5 - 1;
                sng--;
                if (sng < -15) sng = -15;
            }
            if (key == DOWN) {
                ang = ang + sng / 5 + 1;
                sng++;
                if (sng > 15) sng = 15;
            }
            if (key == 0) sng = 0;

            key2 = Lib_ukey.getkeyreleased();
            if (key2 == KEY_STAR) {
                if (r == 1) r = 2;
                else r = 1;
            }
            if (keystype == 1 & key2 == KEY_NUM7) {
                ix = F.tI(F.M(F.M(F.C(F.tR(F.fI(ang))), F.fI(tsize)), F.fI(i)) + F.fI(x) + F.fI(5)); // + 5, + 9 is for the center of the player
                iy = F.tI(F.M(F.M(F.s(F.tR(F.fI(ang))), F.fI(tsize)), F.fI(i)) + F.fI(y) + F.fI(9));
                view();
            }
            // 35 is the '#' key code: with keystype 1 it switches colour, otherwise it opens view
            // mode like 7 does with keystype 1.
            if (key2 == 35) {
                if (keystype == 1) {
                    if (r == 2) r = 1;
                    else r = 2;
                } else {
                    ix = F.tI(F.M(F.M(F.C(F.tR(F.fI(ang))), F.fI(tsize)), F.fI(i)) + F.fI(x) + F.fI(5)); // + 5, + 9 is for the center of the player
                    iy = F.tI(F.M(F.M(F.s(F.tR(F.fI(ang))), F.fI(tsize)), F.fI(i)) + F.fI(y) + F.fI(9));
                    view();
                }
            }
            if (key2 == KEY_NUM0) {
                reload();
            }

            if (key2 == -6 | key2 == -7) {
                if (keystype == 1) r = 0;
                tr[1] = 0;
            }

            if ((key2 != 0 ? T.getGameAction(key2) : 0) == FIRE) {
                tr[1] = 0;
                ang2 = ang;
                // A shot moves 41 pixels per frame along the aim angle; a nonzero pox or poy marks
                // a shot in flight and blocks aiming until it is cleared.
                pox = F.tI(F.M(F.C(F.tR(F.fI(ang))), F.fI(41)));
                poy = F.tI(F.M(F.s(F.tR(F.fI(ang))), F.fI(41)));
            }
        }
    }

}
