import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public class M extends GameCanvas implements Runnable {

	public static M T;

	public static Graphics G;

	public static Command cback;

	public static int come;

	public static Command clicked;

	public static int click;

	public static int clvl;

	public static Command con;

	public static Image menubg;

	public static Image infobg;

	public static int[] dmx;

	public static int[] dmy;

	public static int h;

	public static int graphic;

	public static int i;

	public static int i2;

	public static int i3;

	public static int im;

	public static int key2;

	public static int keystype;

	public static int mapx;

	public static int layers;

	public static int ledit;

	public static int map;

	public static int mapy;

	public static int music;

	public static String name;

	public static int pos;

	public static String path;

	public static RecordStore rms;

	public static String[] text;

	public static int[] tmp;

	public static int[] tr;

	public static int tsize;

	public static int w;

	public static int w2;

	/**
	 * Level properties menu: items 1..6 are path, width, height, create, continue, back; it loops
	 * until Back is chosen.
	 */
	public static void levelprop() throws Exception {
		// The cursor resets to the first item only when entering from another screen, so returning
		// from a nested call keeps the selection.
		if (come != 1)
			pos = 1;
		come = 1;

		tr[2] = 0;

		dmx[1] = 0;
		dmy[1] = 0;

		// Offset that places menubg flush with the bottom-right corner; bits() below is drawn
		// relative to it.
		tmp[0] = w - M.menubg.getWidth();

		tmp[1] = h - M.menubg.getHeight();

		// Dimensions under 3 fall back to 10, so a fresh level starts as 10x10.
		if (mapx < 3)
			mapx = 10;
		if (mapy < 3)
			mapy = 10;

		text[1] = "Путь: " + path;
		text[2] = "Ширина: " + mapx;
		text[3] = "Высота: " + mapy;
		text[4] = "Создать";
		text[5] = "Продолжить";
		text[6] = "Назад";

		while (true) {
			M.G.setColor(255, 255, 255);
			M.G.fillRect(0, 0, w, h);

			M.G.drawImage(M.menubg, w
					- M.menubg.getWidth(), h
					- M.menubg.getHeight(),
					Graphics.TOP | Graphics.LEFT);
			im = 1;
			// Menu rows sit at im * fontHeight + h/4; the selected row gets a black bar with white
			// text.
			while (im <= 6) {
				if (im != pos) {
					M.G.setColor(0, 0, 0);
					M.G.drawString(text[im], 5,
							im * M.G.getFont().getHeight()
									+ h / 4, Graphics.TOP
									| Graphics.LEFT);
				} else {
					M.G.setColor(0, 0, 0);
					M.G.fillRect(
							0,
							im * M.G.getFont().getHeight()
									+ h / 4,
							M.G.getFont().stringWidth(text[im]) + 10,
							M.G.getFont().getHeight());
					M.G.setColor(255, 255, 255);
					M.G.drawString(text[im], 5,
							im * M.G.getFont().getHeight()
									+ h / 4, Graphics.TOP
									| Graphics.LEFT);
				}
				im++;
			}

			// The title is drawn in the large font and the small font is restored afterwards, so
			// the menu rows above use whatever font was set when the next frame begins.
			M.G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_LARGE));
			M.G.setColor(0, 0, 0);
			M.G.drawString(text[0],
					w2
							- M.G.getFont().stringWidth(text[0])
							/ 2, 10,
					Graphics.TOP | Graphics.LEFT);
			M.G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			bits(tmp[0] + 51, tmp[1] + tsize, 1);

			T.repaint();
			T.serviceRepaints();

			Thread.sleep(25);

			// Only released keys are handled, mapped to game actions; 0 means nothing was released
			// this frame.
			key2 = Lib_ukey.getkeyreleased();
			if (key2 != 0)
				key2 = (T.getGameAction(key2));

			// UP and DOWN wrap around between the first and last item.
			if (key2 == GameCanvas.UP) {
				if (pos == 1) {
					pos = 6;
				} else
					pos--;
			}
			if (key2 == GameCanvas.DOWN) {
				if (pos == 6)
					pos = 1;
				else
					pos++;
			}

			if (key2 == GameCanvas.FIRE) {

				if (pos == 1)
					manager();

				if (pos == 2 | pos == 3) {
					if (pos == 2)
						click = mapx;
					if (pos == 3)
						click = mapy;

					// The number box allows at most 3 digits, so values up to 999 can be typed;
					// the range is checked only when Create is chosen.
					FW.TB = new TextBox("Введите число", "" + click, 3,
							TextField.NUMERIC);
					Display.getDisplay(FW.fw).setCurrent(FW.TB);
					FW.CD = FW.TB;
					FW.TB.setCommandListener(FW.fw);
					con = new Command("ОК", Command.OK, 1);
					cback = new Command("Назад", Command.BACK, 2);
					FW.CD.addCommand(con);
					FW.CD.addCommand(cback);

					T.repaint();
					T.serviceRepaints();

					// wait until a command is chosen in the text box
					do {
						clicked = FW.LC;
						FW.LC = null;
						Thread.sleep(100);
					} while (clicked == null);

					if (clicked == con) {

						click = S.parseInt(FW.TB.getString());
						if (pos == 2)
							mapx = click;
						if (pos == 3)
							mapy = click;
					}

					// Give the display back to this canvas before re-entering the menu, or the
					// text box stays on screen.
					Display.getDisplay(FW.fw).setCurrent(T);
					FW.CD = M.T;

					// Re-entering rebuilds text[] so the new width or height shows; since come is
					// already 1, pos is kept.
					levelprop();
				}

				if (pos == 4) {
					// Creating needs both sides in 3..255 and a name other than "" or ".lvl".
					if (mapx > 2 & mapy > 2 & mapx < 256 & mapy < 256) {
						if (name.compareTo("") != 0
								& name.compareTo(".lvl") != 0) {
							ledit = 0;
							leveleditor();
						}
					}
				}

				if (pos == 5) {
					// Continue needs existing layers or ledit == 1.
					if (layers != 0 | ledit == 1) {
						ledit = 2;
						leveleditor();
					}
				}
			}

			if (key2 == GameCanvas.FIRE & pos == 6) {
				game();
				break;
			}
		}

	}

	/**
	 * Settings menu with five items; LEFT and RIGHT switch the value on rows 1..3.
	 */
	public static void settings() throws Exception {
		if (come == 0)
			pos = 1;
		come = 1;

		text[1] = "Музыка: " + music;
		text[2] = "Тип управления: " + keystype;

		text[3] = "Графика: ";
		if (graphic == 0)
			text[3] += "высоко";
		if (graphic == 1)
			text[3] += "низко";

		text[4] = "Сброс";
		text[5] = "Назад";

		while (true) {
			M.G.setColor(255, 255, 255);
			M.G.fillRect(0, 0, w, h);

			M.G.drawImage(M.menubg, w
					- M.menubg.getWidth(), h
					- M.menubg.getHeight(),
					Graphics.TOP | Graphics.LEFT);
			im = 1;
			while (im <= 5) {
				if (im != pos) {
					M.G.setColor(0, 0, 0);
					M.G.drawString(text[im], 5,
							im * M.G.getFont().getHeight()
									+ h / 4, Graphics.TOP
									| Graphics.LEFT);
				} else {
					M.G.setColor(0, 0, 0);
					M.G.fillRect(
							0,
							im * M.G.getFont().getHeight()
									+ h / 4,
							M.G.getFont().stringWidth(text[im]) + 10,
							M.G.getFont().getHeight());
					M.G.setColor(255, 255, 255);
					M.G.drawString(text[im], 5,
							im * M.G.getFont().getHeight()
									+ h / 4, Graphics.TOP
									| Graphics.LEFT);
				}
				im++;
			}

			M.G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_LARGE));
			M.G.setColor(0, 0, 0);
			M.G.drawString(text[0],
					w2
							- M.G.getFont().stringWidth(text[0])
							/ 2, 10,
					Graphics.TOP | Graphics.LEFT);
			M.G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			bits(tmp[0] + 51, tmp[1] + tsize, 1);

			T.repaint();
			T.serviceRepaints();

			Thread.sleep(25);

			key2 = Lib_ukey.getkeyreleased();
			if (key2 != 0)
				key2 = (T.getGameAction(key2));

			if (key2 == GameCanvas.UP) {
				if (pos == 1) {
					pos = 5;
				} else
					pos--;
			}
			if (key2 == GameCanvas.DOWN) {
				if (pos == 5)
					pos = 1;
				else
					pos++;
			}

			if (key2 == GameCanvas.RIGHT) {
				if (pos == 1)
					music = 1;
				if (pos == 2)
					keystype = 2;
				if (pos == 3)
					graphic = 0;
				// Recursing rebuilds the labels with the new value; come is 1, so pos is kept.
				settings();
			}

			if (key2 == GameCanvas.LEFT) {
				if (pos == 1)
					music = 0;
				if (pos == 2)
					keystype = 1;
				if (pos == 3)
					graphic = 1;
				settings();
			}

			if (key2 == GameCanvas.FIRE) {
				// Reset clears the "Data" store and reloads the defaults before the menu is
				// rebuilt.
				if (pos == 4)  {
					RS.L("Data");
					gameloader();
					settings();
				}
			}

			if (key2 == GameCanvas.FIRE & pos == 5) {
				// On Back the settings are written to records 5, 6 and 7 of "Data" before leaving.
				rms = RS.j("Data");
				RS.L(rms, music + "", 5);
				RS.L(rms, graphic + "", 6);
				
				RS.L(rms, keystype + "", 7);
				
				RS.L(rms);
				game();
				break;
			}

		}
	}

	/**
	 * About screen: the cursor is fixed on Back (item 5) and any FIRE leaves.
	 */
	public static void info() throws Exception {
		pos = 5;
		come = 1;

		text[1] = "Разработчик - Zephyr.";
		text[2] = "Большое спасибо Falcon"+(char)39+"у,";
		text[3] = "а также всем за поддержку.";
		text[4] = "Хорошего дня!";
		text[5] = "Назад";

		while (true) {
			M.G.setColor(255, 255, 255);
			M.G.fillRect(0, 0, w, h);

			M.G.drawImage(M.infobg, w
					- M.infobg.getWidth(), h
					- M.infobg.getHeight(),
					Graphics.TOP | Graphics.LEFT);
			im = 1;
			while (im <= 5) {
				if (im == pos) {
					M.G.setColor(0, 0, 0);
					M.G.fillRect(
							0,
							im * M.G.getFont().getHeight()
									+ h / 4,
							M.G.getFont().stringWidth(text[im]) + 10,
							M.G.getFont().getHeight());
					M.G.setColor(255, 255, 255);
					M.G.drawString(text[im], 5,
							im * M.G.getFont().getHeight()
									+ h / 4, Graphics.TOP
									| Graphics.LEFT);
				} else {
					M.G.setColor(0, 0, 0);
					M.G.drawString(text[im], 5,
							im * M.G.getFont().getHeight()
									+ h / 4, Graphics.TOP
									| Graphics.LEFT);
				}
				im++;
			}

			M.G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_LARGE));
			M.G.setColor(0, 0, 0);
			M.G.drawString(text[0],
					w2
							- M.G.getFont().stringWidth(text[0])
							/ 2, 10,
					Graphics.TOP | Graphics.LEFT);
			M.G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			T.repaint();
			T.serviceRepaints();

			Thread.sleep(25);

			key2 = Lib_ukey.getkeyreleased();
			if (key2 != 0)
				key2 = (T.getGameAction(key2));

			if (key2 == GameCanvas.FIRE) {
				game();
				break;
			}

		}

	}

	/**
	 * Level list: entries 0..clvl, then Back at index clvl+1, so clvl = 2 gives four rows.
	 */
	public static void maplist() throws Exception {
		// This menu counts from 0, so the cursor resets to 0 only when entering from elsewhere.
		if (come != 4)
			pos = 0;
		come = 4;

		text[1] = "";
		// Labels are joined with "|" and split by Lib_parse, so Lib_parse.get(im) returns row im.
		for (i = 0; i <= clvl; i++) {
			text[1] += "Тест " + i + "|";
		}
		text[1] += "Назад";

		Lib_parse.line(text[1], "|");

		while (true) {
			M.G.setColor(255, 255, 255);
			M.G.fillRect(0, 0, w, h);

			M.G.drawImage(M.menubg, w
					- M.menubg.getWidth(), h
					- M.menubg.getHeight(),
					Graphics.TOP | Graphics.LEFT);

			for (im = 0; im <= clvl + 1; im++) {
				if (im == pos) {
					M.G.setColor(0, 0, 0);
					M.G.fillRect(
							0,
							im * M.G.getFont().getHeight()
									+ h / 4,
							M.G.getFont().stringWidth(Lib_parse.get(im)) + 10,
							M.G.getFont().getHeight());
					M.G.setColor(255, 255, 255);
					M.G.drawString(Lib_parse.get(im), 5,
							im * M.G.getFont().getHeight()
									+ h / 4, Graphics.TOP
									| Graphics.LEFT);
				} else {
					M.G.setColor(0, 0, 0);
					M.G.drawString(Lib_parse.get(im), 5, im
							* M.G.getFont().getHeight() + h
							/ 4, Graphics.TOP | Graphics.LEFT);
				}
			}

			M.G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_LARGE));
			M.G.setColor(0, 0, 0);
			M.G.drawString(text[0],
					w2
							- M.G.getFont().stringWidth(text[0])
							/ 2, 10,
					Graphics.TOP | Graphics.LEFT);
			M.G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			bits(tmp[0] + 51, tmp[1] + tsize, 1);

			T.repaint();
			T.serviceRepaints();

			Thread.sleep(25);

			key2 = Lib_ukey.getkeyreleased();
			if (key2 != 0)
				key2 = (T.getGameAction(key2));

			if (key2 == GameCanvas.UP) {
				if (pos == 0) {
					pos = clvl + 1;
				} else
					pos--;
			}
			if (key2 == GameCanvas.DOWN) {
				if (pos == clvl + 1)
					pos = 0;
				else
					pos++;
			}

			if (key2 == GameCanvas.FIRE) {
				if (pos != clvl + 1) {
					map = pos;

					// Setting come to 0 before game() makes the next menu reset its cursor.
					come = 0;
					game();
				}

				if (pos == clvl + 1)
					game();

			}
		}

	}
}
