import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public class M extends GameCanvas implements Runnable {
	public static M T;
	public static Graphics G;
	public static Command cback, clicked, con;
	public static String sort, url, text[];
	public static RecordStore rms;
	public static InputStream test;
	public static int w, h, i, ha, tr[], dmx[], dmy[], pos, map, im, i2, layers, mapx, mapy;
	public static int[] tmp;
	public static int key2, clvl, i3, page, music, r, w2;
	public static int come, ledit, tsize;

	public static H conn;
	
	public static Image menubg;


public static void onlinemaplist() throws Exception
{
	 tmp[0] = w-menubg.getWidth();
	 tmp[1] = h-menubg.getHeight();
	 text[1] = "";
	 come = 4;
	 tr[2] = 0;
	 i2 = 1;
	 dmx[1] = 0;
	 dmy[1] = 0;
	 G.setColor(0,0,0);
	 // ~x != 0 holds whenever x is not -1, so this "no connection" branch runs for every return
	 // value of conn.L except -1.
	 if( (~conn.L("http://"+url+"/levels2.php?page="+(page+1)+"&sort="+sort) != 0)  )
		{
		 G.drawString("Нет соединения :(",w/10,h-ha-5,20|4);
		 T.repaint(); T.serviceRepaints();
		 Thread.sleep(1000);
		 come = 4;
		 game();
		}
		else
		{
		 G.drawString("Загрузка...",w/10,h-ha-5,20|4);
		 T.repaint(); T.serviceRepaints();
		 Thread.sleep(1000);
		 conn.c("GET");
		 conn.L("UA", "NamoOnline");
         i = conn.o();
			if(!(i == 200) )
			{
         text[1] = "Ошибка "+i;
			}
			// text[1] is still empty only when the status was 200, so the body is read only then;
			// otherwise the error text is listed in its place.
			if(!(text[1].compareTo("") != 0) ) text[1] = conn.j();
            conn.c();
            // the last three entries are the sort order, the page and "back"
            Lib_parse.html(text[1]+"Сортировка: "+sort+"<hr>Страница: "+(page+1)+"<hr>Назад");
            // The list is redrawn each time this method is re-entered, and refreshing (new sort,
            // page change) is done by recursion, so every refresh adds a stack frame.
            pos = 0;
            do
            {
			G.setColor(255,255,255);
			G.fillRect(0,0,w,h);
			G.drawImage(menubg,w-menubg.getWidth(),h-menubg.getHeight(),20);
            G.setFont(Font.getFont(0, 0, 16));
            G.setColor(0,0,0);
            bits(tmp[0]+51,tmp[1]+tsize,1);
			G.drawString(text[0],w2-G.getFont().stringWidth(text[0])/2,10,20);
			G.setFont(Font.getFont(0, 0, 8));
			im = 0;
			while((Lib_parse.len()-1) >= im)
			{
						if(!(im == pos) )
						{
                            G.setColor(0,0,0);
                            G.drawString(Lib_parse.get(im),5,im*G.getFont().getHeight()+h/4,20);
                        }
                        else
						{
                            G.setColor(0,0,0);
                            G.fillRect(0,im*G.getFont().getHeight()+h/4,G.getFont().stringWidth(Lib_parse.get(im))+10,G.getFont().getHeight());
                            G.setColor(255,255,255);
                            G.drawString(Lib_parse.get(im),5,im*G.getFont().getHeight()+h/4,20);
			            }
						im++;
			}
            G.setFont(Font.getFont(0, 0, 16));
            G.setColor(0,0,0);
            G.drawString(text[0],w2-G.getFont().stringWidth(text[0])/2,10,20);
			G.setFont(Font.getFont(0, 0, 8));
			T.repaint(); T.serviceRepaints();
			Thread.sleep(25);
            key2 = Lib_ukey.getkeyreleased();
			// The game actions are MIDP Canvas constants: 1 UP, 6 DOWN, 2 LEFT, 5 RIGHT, 8 FIRE.
			// Up and down wrap around the whole list.
			if((((key2 != 0)?T.getGameAction(key2):0) == 1))
			{
				if(!(pos != 0) ) pos = Lib_parse.len()-1;
				else pos--;
			}
			if((((key2 != 0)?T.getGameAction(key2):0) == 6))
			{
				if(!(pos != (Lib_parse.len()-1)) ) pos = 0;
				else pos++;
			}
			// Left/right act only on the last three entries (sort, page, back). Pressing them on a
			// map entry does nothing.
			if(!(pos <= (Lib_parse.len()-4)) )
			{
			if((((key2 != 0)?T.getGameAction(key2):0) == 2)) 
			{
			   if(!(pos != (Lib_parse.len()-3)) )
				{
				 // Left cycles the sort backwards, name -> down -> rate -> name. Right (below)
				 // cycles it forwards, name -> rate -> down.
				 if(!(sort.compareTo("name") != 0) ) sort = new String("down");
				 else if(!(sort.compareTo("rate") != 0) ) sort = new String("name");
				 else if(!(sort.compareTo("down") != 0) ) sort = new String("rate");
                 onlinemaplist();
                }
            // The page never goes below 0.
            if((pos == (Lib_parse.len()-2)) & (page > 0) )
				{
                page--;
                onlinemaplist();
                }
            }
			if((((key2 != 0)?T.getGameAction(key2):0) == 5))
			{
			  if(!(pos != (Lib_parse.len()-3)) )
				{
				 if(!(sort.compareTo("name") != 0) ) sort = new String("rate");
				 else if(!(sort.compareTo("rate") != 0) ) sort = new String("down");
				 else if(!(sort.compareTo("down") != 0) ) sort = new String("name");
                 onlinemaplist();
                }
              // More than 12 entries means more than 9 map lines plus the 3 trailing entries. A
              // shorter list is taken as the last page.
              if((pos == (Lib_parse.len()-2)) & (Lib_parse.len() > 12) )
				{
                page++;
                onlinemaplist();
                }
              }
		 }
		   if((((key2 != 0)?T.getGameAction(key2):0) == 8))
			{
		 // FIRE on any entry above the three trailing ones treats that line as a map file name.
		 if((pos < (Lib_parse.len()-3)) )
			{
             G.setColor(0,0,0);
			 if( (~conn.L("http://"+url+"/load.php?fl="+Lib_parse.get(pos)) != 0)  )
				{
				 G.drawString("Ошибка соединения :(",w/10,h-ha-5,20|4);
				 T.repaint(); T.serviceRepaints();
				 Thread.sleep(1000);
           }
            else
				{
				 G.drawString("Загрузка...",w/10,h-ha-5,20|4);
				 T.repaint(); T.serviceRepaints();
				 Thread.sleep(1000);
				 conn.c("GET");
				 conn.L("UA", "NamoOnline");
               i = conn.o();
               conn.c();
            }
            // The map is fetched and loaded whether or not the load.php request above succeeded.
            Lib_connect.connect("http://"+url+"/lvl/"+Lib_parse.get(pos));
            i = Lib_connect.createb();
			Lib_connect.writeb();
			downloadmap();
			// These values are set after downloadmap() and before game() is entered.
			ledit = 3;
            come = 0;
           game();
          }
			// FIRE on the page entry opens a numeric box. Size 3 allows pages up to 999, and
			// constraint 2 is TextField.NUMERIC.
			if(!(pos != (Lib_parse.len()-2)) )
			{
               FW.TB = new TextBox("Страница", ""+page, 3, 2);
               Display.getDisplay(FW.fw).setCurrent(FW.TB);
               FW.CD = FW.TB;
               FW.TB.setCommandListener(FW.fw);
               // Command types 4 and 2 are OK and BACK.
               con = new Command("\u041e\u041a", 4, 1);
               cback = new Command("Назад", 2, 2);
               FW.CD.addCommand(con);
               FW.CD.addCommand(cback);
			   T.repaint(); T.serviceRepaints();
			   // wait until a command is chosen
			   do
				{
                      // FW.LC is polled and cleared on each read, so a choice is consumed once and
                      // a stale one cannot leak into the next dialog.
                      clicked = FW.LC;
                      FW.LC = null;
					Thread.sleep(100);
               }while(!(clicked != null) );
			   if(!(clicked != con) )
				{
                    // The typed page replaces the current one only for OK. Back keeps the old page
                    // but still reloads the list.
                    page = S.parseInt(FW.TB.getString());
               }
               Display.getDisplay(FW.fw).setCurrent(T);
               FW.CD = T;
               onlinemaplist();
           }
		}
		}while(!((((key2 != 0)?T.getGameAction(key2):0) == 8) & (pos == (Lib_parse.len()-1))));
	}
	game();
}

	public static void gamemenu() throws Exception {
		come = 0;
		// With no level reached (clvl 0) the cursor starts on "Новая игра", because there is
		// nothing to continue.
		if (!(clvl != 0)) pos = 2;
		else pos = 1;
		text[1] = "Продолжить";
		text[2] = "Новая игра";
		text[3] = "Список карт";
		text[4] = "Онлайн-список";
		text[5] = "Назад";
		while (true) {
			G.setColor(255,255,255);
			G.fillRect(0,0,w,h);
			G.drawImage(menubg,w-menubg.getWidth(),h-menubg.getHeight(),20);

			im = 1;
			while (5 >= im) {
				if ((im == pos) == false) {
					G.setColor(0, 0, 0);
					G.drawString(text[im], 5, (im * G.getFont().getHeight()) + (h / 4), 20);
				} else {
					G.setColor(0, 0, 0);
					G.fillRect(0, (im * G.getFont().getHeight()) + (h / 4), G.getFont().stringWidth(text[im]) + 10, G.getFont().getHeight());
					G.setColor(255, 255, 255);
					G.drawString(text[im], 5, (im * G.getFont().getHeight()) + (h / 4), 20);
				}
				im++;
			}
			G.setFont(Font.getFont(0, 0, 16));
			G.setColor(0, 0, 0);
			G.drawString(text[0], w2 - (G.getFont().stringWidth(text[0]) / 2), 10, 20);
			G.setFont(Font.getFont(0, 0, 8));
			bits(tmp[0] + 51, tmp[1] + tsize, 1);
			T.repaint();
			T.serviceRepaints();
			Thread.sleep(25);
			int key = Lib_ukey.getkeyreleased();
			key2 = ((key != 0) ? T.getGameAction(key) : 0);
			if ((key2 == 1) == true) {
				if ((pos != 1) == false) pos = 5; else pos--;
			}
			if ((key2 == 6) == true) {
				if (!(pos != 5)) pos = 1;
				else pos++;
			}
			if ((key2 == 8) == true) {
				ledit = 0;
				if ((pos != 1) == false) {
					map = clvl;
					game();
				}
				if ((pos != 2) == false) {
					map = 0;
					game();
				}
				// The map list opens only after at least one level has been reached.
				if ((pos != 3) == false & (clvl > 0) == true) maplist();
				
				if ((pos != 4) == false) onlinemaplist();
				if ((pos != 5) == false) {
					come = 1;
					game();
				}
			}
		}
	}

	public static void menu() throws Exception {
		// Music starts only on a fresh entry (come 0) with music set to 1. With music 0 the player
		// is stopped.
		if ((come != 0) == false & (music != 1) == false) {
			// Each P.a step that returns anything but -1 is followed by a 1 ms pause.
			if(~P.a("/main.mid","audio/midi") != 0) Thread.sleep(1);
			if(~P.a(1) != 0) Thread.sleep(1);
			if(~P.a() != 0) Thread.sleep(1);
		} else if ((music != 0) == false)
		 {
			P.b();
		}
		tr[2] = 0;
		dmx[1] = 0;
		dmy[1] = 0;
		come = 0;
		pos = 1;
		// Offsets that anchor menubg to the bottom-right corner. The logo bits are drawn relative
		// to the same point.
		tmp[0] = (w - menubg.getWidth());
		tmp[1] = (h - menubg.getHeight());
		text[0] = "Portal Mobile";
		text[1] = "Игра";
		text[2] = "Редактор карт";
		text[3] = "Настройки";
		text[4] = "Инфо";
		text[5] = "Выход";
		while (true) {
			G.setColor(255,255,255);
			G.fillRect(0,0,w,h);
			G.drawImage(menubg,tmp[0],tmp[1],20);
			im = 1;
			while (5 >= im) {
				if ((im != pos) == false) {
					G.setColor(0, 0, 0);
					// Rows here are spaced by ha, while the other menus use the current font
					// height.
					G.fillRect(0, (im * ha) + (h / 4), G.getFont().stringWidth(text[im]) + 10, ha);
					G.setColor(255, 255, 255);
					G.drawString(text[im], 5, (im * ha) + (h / 4), 20);
				} else {
					G.setColor(0, 0, 0);
					G.drawString(text[im], 5, (im * ha) + (h / 4), 20);
				}
				im++;
			}
			G.setFont(Font.getFont(0, 0, 16));
			G.setColor(0, 0, 0);
			G.drawString(text[0], w2 - (G.getFont().stringWidth(text[0]) / 2), 10, 20);
			G.setFont(Font.getFont(0, 0, 8));
			bits(tmp[0] + 51, tmp[1] + tsize, 1);
			T.repaint();
			T.serviceRepaints();
			Thread.sleep(25);
			int key = Lib_ukey.getkeyreleased();
			key2 = ((key != 0) ? T.getGameAction(key) : 0);
			if ((key2 == 1) == true) {
				if ((pos != 1) == false) pos = 5; else pos--;
			}
			if ((key2 == 6) == true) {
				if ((pos != 5) == false) pos = 1; else pos++;
			}
			if ((key2 == 8) == true) {
				if ((pos != 1) == false) gamemenu();
				if ((pos != 2) == false) levelprop();
				if ((pos != 3) == false) settings();
				if ((pos != 4) == false) info();
				if ((pos != 5) == false) exit();
			}
		}
	}

	public static void currentlevel() throws Exception {
		test = S.r("/maps/test"+map+".lvl");
		if ((test != null) == false) {
			G.drawString("test"+map+".lvl не найден",w/10,h-ha-5,20|4);
			T.repaint();
			T.serviceRepaints();
			Thread.sleep(1000);
			exit();
		}
		// remember the highest level reached
		if (!(clvl >= map)) {
			G.setColor(255, 255, 255);
			G.fillRect(0,0,w,h);
			
				G.setColor(0, 0, 0);
				G.drawString("Загрузка...",w/10,h-ha-5,20|4);
			T.repaint(); T.serviceRepaints();
			clvl = map;
			rms = RS.j("Data");
			// The level is stored as a decimal string in the "Data" record store.
			RS.L(rms, ""+clvl, 4);
			RS.L(rms);
		}
	}

	/**
	 * Reads three layers of (mapx+1)*(mapy+1) bytes each, row by row. For example, with mapx 3 and
	 * mapy 2 each layer is 4*3 = 12 values, and the file holds 36 bytes after its 3-byte header.
	 */
	public static void maploader() throws Exception {
		mapx = S.rb(test);
		mapy = S.rb(test);
		layers = S.rb(test);
		i3 = 0;
		// Exactly three layers (0..2) are read whatever the value of layers.
		while (2 >= i3) {
			Lib_array2d.setarr(i3);
			i = Lib_array2d.dim(mapx+1,mapy+1);
			i = 0;
			// Both loops are inclusive, which matches the +1 in the array size.
			while (mapy >= i) {
				i2 = 0;
				while (mapx >= i2) {
					Lib_array2d.putint(i2,i,S.rb(test));
					i2++;
				}
				i++;
			}
			i3++;
		}
		S.r(test);
		testmap();
		mapoptimize();
	}

}
