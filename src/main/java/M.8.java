import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class M extends GameCanvas implements Runnable
{
	public static Random RNG;
	public static M T;
	public static Graphics G;
	public static int KC;
	public static int KP;
	public static int[] IC;
	public static Image[] chell;
	public static int[][] bit;
	public static int allmapx;
	public static int allmapy;
	public static int ang;
	public static int ang2;
	public static int anims;
	public static int byte_;
	public static Command cback;
	public static int cr;
	public static int come;
	public static Command clicked;
	public static int click;
	public static int clvl;
	public static H conn;
	public static Command con;
	public static Image menubg;
	public static Image infobg;
	public static int[] dmx;
	public static int delayfps;
	public static int[] dmy;
	public static int h;
	public static int graphic;
	public static int ht;
	public static int h2;
	public static int ha;
	public static int i;
	public static int i2;
	public static int i3;
	public static int iner;
	public static int im;
	public static int iner2;
	public static int[] layer;
	public static int key;
	public static int jump;
	public static int ix;
	public static int iy;
	public static int jspeed;
	public static int key2;
	public static int keystype;
	public static int mapx;
	public static int layers;
	public static int ledit;
	public static int map;
	public static int maps;
	public static int mapy;
	public static int[] px;
	public static int[] metx;
	public static int[] mety;
	public static int n;
	public static int music;
	public static int modset;
	public static int page;
	public static String name;
	public static int pox;
	public static int pos;
	public static String path;
	public static int plh;
	public static int plw;
	public static int poy;
	public static int pwall;
	public static int[] py;
	public static int scx;
	public static int savtime;
	public static int r;
	public static int scy;
	public static int scx2;
	public static int scy2;
	public static Image[] tile;
	public static int[] spx;
	public static int[] sipl;
	public static int spawnx;
	public static int sng;
	public static String sort;
	public static int spawny;
	public static int[] spy;
	public static String[] text;
	public static InputStream test;
	public static int tcr;
	public static int t1;
	public static int t2;
	public static int[] vr;
	public static int[] tmp;
	public static int usk;
	public static int tx;
	public static int[] tr;
	public static int tsize;
	public static int ty;
	public static String url;
	public static int usk2;
	public static int vcr;
	public static int w;
	public static int wt;
	public static int w2;
	public static int x;
	public static int y;
	
	public static void keys() throws Exception
	{
		if(tr[1-0] == 0)
		{
			if(r == 0)
			{
				key2 = Lib_ukey.getkeyreleased();
				
				if(key2 == -6)
				{
					tr[1-0] = -1;
				}
				
				if(key2 == -7)
				{
					if(ledit == 2)
					{
						leveleditor();
					}
					
					if(ledit == 3)
					{
						onlinemaplist();
					}
					
					menu();
				}
				
				if(key2 == 55)
				{
					view();
				}
				
				if(key2 == 48)
				{
					reload();
				}
				
				if(key2 == 42)
				{
					r = 1;
				}
				
				if(key2 == 35)
				{
					r = 2;
				}
				
				for(i = 1; i <= Lib_ukey.getkeynum(); i++)
				{
					key = Lib_ukey.getkey(i);
					
					// The key != 0 guard matters because getGameAction throws
					// IllegalArgumentException for a code that is not a valid key, and 0 means no
					// key here.
					if((key != 0 ? T.getGameAction(key) : 0) == 5)
					{
						// Pressing against the current direction changes iner by only one step per
						// held key per frame, because only the second test applies while iner is
						// on the other side of zero. Speed is kept within -4 to 4.
						if(iner >= 0 & iner < 4)
						{
							iner++;
						}
						
						if(iner <= 0)
						{
							iner++;
						}
					}
					
					if(key == 49)
					{
						if(iner <= 0 & iner > -4)
						{
							iner--;
						}
						
						if(iner >= 0)
						{
							iner--;
						}
						
						// A jump starts only with no vertical motion (usk and usk2 both 0) and a
						// solid block under either bottom corner of the player, at x and x + plw -
						// 1.
						if(usk == 0 & usk2 == 0 & (block(x - dmx[1-0], y + plh + usk - dmy[1-0]) | block((x + plw - 1) - dmx[1-0], y + plh + usk - dmy[1-0])) != 0)
						{
							jump = 1;
						}
					}
					
					if(key == 51)
					{
						if(iner >= 0 & iner < 4)
						{
							iner++;
						}
						
						if(iner <= 0)
						{
							iner++;
						}
						
						if(usk == 0 & usk2 == 0 & (block(x - dmx[1-0], y + plh + usk - dmy[1-0]) | block((x + plw - 1) - dmx[1-0], y + plh + usk - dmy[1-0])) != 0)
						{
							jump = 1;
						}
					}
					
					if((key != 0 ? T.getGameAction(key) : 0) == 2)
					{
						if(iner <= 0 & iner > -4)
						{
							iner--;
						}
						
						if(iner >= 0)
						{
							iner--;
						}
					}
					
					if((key != 0 ? T.getGameAction(key) : 0) == 1)
					{
						if(usk == 0 & usk2 == 0 & (block(x - dmx[1-0], y + plh + usk - dmy[1-0]) | block((x + plw - 1) - dmx[1-0], y + plh + usk - dmy[1-0])) != 0)
						{
							jump = 1;
						}
					}
					
					// Never true: moving down is disabled
					if(0 == 1)
					{
						if((key != 0 ? T.getGameAction(key) : 0) == 6)
						{
							usk--;
						}
					}
				}
			}
			else if(pox == 0 & poy == 0)
			{
				key2 = Lib_ukey.getkeyreleased();
				
				if(key2 == -7)
				{
					menu();
				}
				
				if(key2 == -6)
				{
					tr[1-0] = -1;
				}
				
				if(key2 == 48)
				{
					reload();
				}
				
				// The * key (42) and the # key (35) choose portal colour 1 (orange) or 2 (blue).
				// Pressing the key for the colour already chosen sets r back to 0.
				if(key2 == 42 & r == 1)
				{
					r = 0;
				}
				
				if(key2 == 35 & r == 2)
				{
					r = 0;
				}
				
				if(key2 == 42 & r == 2)
				{
					r = 1;
				}
				
				if(key2 == 35 & r == 1)
				{
					r = 2;
				}
				
				if(r == 1)
				{
					G.setColor(255, 128, 0);
				}
				
				if(r == 2)
				{
					G.setColor(0, 50, 255);
				}
				
				if(r != 0)
				{
					G.drawRect(0, 0, w - 1, h - 1);
				}
				
				ang = -1;
				
				if(key2 == 49)
				{
					ang = 225;
				}
				
				// vr[0] records a direction code only for the four straight shots: 1 down, 2 left,
				// 3 up, 4 right.
				if((key2 != 0 ? T.getGameAction(key2) : 0) == 1)
				{
					ang = 270;
					vr[0-0] = 3;
				}
				
				if(key2 == 51)
				{
					ang = 315;
				}
				
				if((key2 != 0 ? T.getGameAction(key2) : 0) == 2)
				{
					ang = 180;
					vr[0-0] = 2;
				}
				
				if((key2 != 0 ? T.getGameAction(key2) : 0) == 5)
				{
					ang = 0;
					vr[0-0] = 4;
				}
				
				if(key2 == 55)
				{
					ang = 135;
				}
				
				if((key2 != 0 ? T.getGameAction(key2) : 0) == 6)
				{
					ang = 90;
					vr[0-0] = 1;
				}
				
				if(key2 == 57)
				{
					ang = 45;
				}
				
				// Portal shot vector of length 41 in the chosen direction
				if(ang != -1)
				{
					// Screen y grows downward, so ang 90 gives (0, 41) and ang 270 gives (0, -41).
					// ang 225 gives about (-29, -29).
					pox = F.tI(F.M(F.C(F.tR(F.fI(ang))), F.fI(41)));
					poy = F.tI(F.M(F.s(F.tR(F.fI(ang))), F.fI(41)));
				}
			}
		}
	}
	
	public static void keys2() throws Exception
	{
		if(tr[1-0] == 0)
		{
			key2 = Lib_ukey.getkeyreleased();
			
			if(key2 == -7)
			{
				if(ledit == 2)
				{
					leveleditor();
				}
				
				if(ledit == 3)
				{
					onlinemaplist();
				}
				
				menu();
			}
			
			if(key2 == 48)
			{
				reload();
			}
			
			if(key2 == 42)
			{
				if(r == 1)
				{
					r = 2;
				}
				else
				{
					r = 1;
				}
			}
			
			if(key2 == 35)
			{
				view();
			}
			
			if(pox == 0 & poy == 0)
			{
				if(key2 == -7)
				{
					menu();
				}
				
				if(key2 == 48)
				{
					reload();
				}
				
				if(r == 1)
				{
					G.setColor(255, 128, 0);
				}
				
				if(r == 2)
				{
					G.setColor(0, 50, 255);
				}
				
				if(r != 0)
				{
					G.fillRect(2, (h - (h/30) - 3), h/30, h/30);
				}
				
				G.setColor(0, 0, 0);
				
				if(r != 0)
				{
					G.drawRect(2, (h - (h/30) - 3), h/30, h/30);
				}
				
				ang = -1;
				
				for(i = 1; i <= Lib_ukey.getkeynum(); i++)
				{
					key = Lib_ukey.getkey(i);
					
					// Unlike keys(), this scheme reads raw key codes -1 to -4 and the digit keys
					// 50 to 57 instead of game actions.
					if(key == -4)
					{
						if(iner >= 0 & iner < 4)
						{
							iner++;
						}
						
						// Reaching 4 sets speed to iner2 + 3. A nonzero iner2 therefore raises top
						// speed, and it also changes how quickly a turn in the opposite direction
						// takes effect.
						if(iner == 4)
						{
							iner = iner2 + 3;
						}
						
						if(iner <= 0)
						{
							iner = iner + 1 - iner2;
						}
					}
					
					if(key == -3)
					{
						if(iner <= 0 & iner > -4)
						{
							iner--;
						}
						
						if(iner == -4)
						{
							iner = -iner2 - 3;
						}
						
						if(iner >= 0)
						{
							iner = iner - 1 + iner2;
						}
					}
					
					if(key == -1 & usk == 0 & usk2 == 0 & (block(x - dmx[1-0], y + plh + usk - dmy[1-0]) | block((x + plw - 1) - dmx[1-0], y + plh + usk - dmy[1-0])) != 0)
					{
						jump = 1;
					}
					
					// Never true: moving down is disabled
					if(key == -2 & 0 == 1)
					{
						usk--;
					}
				}
				
				if(key2 == 49)
				{
					ang = 225;
				}
				
				if(key2 == 50)
				{
					ang = 270;
					vr[0-0] = 3;
				}
				
				if(key2 == 51)
				{
					ang = 315;
				}
				
				if(key2 == 52)
				{
					ang = 180;
					vr[0-0] = 2;
				}
				
				if(key2 == 54)
				{
					ang = 0;
					vr[0-0] = 4;
				}
				
				if(key2 == 55)
				{
					ang = 135;
				}
				
				if(key2 == 56)
				{
					ang = 90;
					vr[0-0] = 1;
				}
				
				if(key2 == 57)
				{
					ang = 45;
				}
				
				// Portal shot vector of length 41 in the chosen direction
				if(ang != -1)
				{
					// ang2 keeps the last aimed angle so that ang can be restored when aim mode is
					// entered through the -6 key.
					ang2 = ang;
					pox = F.tI(F.M(F.C(F.tR(F.fI(ang))), F.fI(41)));
					poy = F.tI(F.M(F.s(F.tR(F.fI(ang))), F.fI(41)));
				}
				
				if(key2 == -6)
				{
					tr[1-0] = -1;
					ang = ang2;
				}
			}
		}
	}
	
	public static void animation() throws Exception
	{
		key = Lib_ukey.getkey(1);
		key2 = Lib_ukey.getkey(2);
		
		if((key != 0 ? T.getGameAction(key) : 0) == 5 | (key2 != 0 ? T.getGameAction(key2) : 0) == 5 | key == 51)
		{
			if((key != 0 ? T.getGameAction(key) : 0) != 2 & (key2 != 0 ? T.getGameAction(key2) : 0) != 2)
			{
				// vcr 0 selects the right-facing set of sprites and vcr 11 the left-facing set.
				// Facing changes only when the opposite direction is not also held.
				vcr = 0;
			}
			
			// The run cycle moves one frame every 3 ticks through cr values 1 to 6 and then wraps
			// back to 1.
			tcr++;
			
			if(tcr == 3)
			{
				cr++;
				tcr = 0;
			}
			
			if(cr > 6)
			{
				cr = 1;
			}
		}
		
		if((key != 0 ? T.getGameAction(key) : 0) == 2 | (key2 != 0 ? T.getGameAction(key2) : 0) == 2 | key == 49)
		{
			int secondKey = Lib_ukey.getkey(2);
			
			if((key != 0 ? T.getGameAction(key) : 0) != 5 & (secondKey != 0 ? T.getGameAction(secondKey) : 0) != 5)
			{
				vcr = 11;
			}
			
			tcr++;
			
			if(tcr == 3)
			{
				cr++;
				tcr = 0;
			}
			
			if(cr > 6)
			{
				cr = 1;
			}
		}
		
		if(r != 0)
		{
			if(key == 55)
			{
				vcr = 11;
			}
			
			if(key == 57)
			{
				vcr = 0;
			}
		}
		
		// Inertia with no direction key held shows the sliding frame, cr 7.
		if(iner != 0 & key != 49 & key != 51 & key2 != 49 & key2 != 51)
		{
			if((key != 0 ? T.getGameAction(key) : 0) != 2 & (key != 0 ? T.getGameAction(key) : 0) != 5)
			{
				if((key2 != 0 ? T.getGameAction(key2) : 0) != 2 & (key2 != 0 ? T.getGameAction(key2) : 0) != 5)
				{
					cr = 7;
				}
			}
		}
		
		Lib_array2d.setarr(1);
		
		// Being below the map bottom at mapy*tsize counts as standing, the same as having a block
		// under a foot.
		if((block(x - dmx[1-0], y + plh + usk - dmy[1-0]) | block((x + plw - 1) - dmx[1-0], y + plh + usk - dmy[1-0])) != 0 | y + plh + usk - dmy[1-0] > mapy*tsize)
		{
			if(iner == 0 & usk == 0)
			{
				cr = 0;
			}
		}
		else
		{
			// The order of these tests matters. usk of -1, 0 or 1 ends at frame 9, so frame 8
			// needs usk <= -2 and frame 10 needs usk >= 2.
			if(usk < 0)
			{
				cr = 8;
			}
			
			if(usk > 0)
			{
				cr = 10;
			}
			
			if(usk > -2 & usk < 2)
			{
				cr = 9;
			}
		}
	}
	
	public static void game() throws Exception
	{
		// come picks the screen shown before play starts. Each of these calls returns before the
		// level loads.
		if(come == 1)
		{
			menu();
		}
		
		if(come == 2)
		{
			levelprop();
		}
		
		if(come == 3)
		{
			leveleditor();
		}
		
		if(come == 4)
		{
			gamemenu();
		}
		
		P.b();
		
		// Levels are loaded from the level list only when ledit is below 2. Editor modes (2 or
		// more) keep the map already in memory.
		if(ledit < 2)
		{
			currentlevel();
			
			maploader();
		}
		
		while(true)
		{
			portals();
			
			phys();
			
			scripts();
			
			camera();
			
			drawmap();
			
			// A nonzero tr[0] asks for a second camera and map pass in the same frame, and is
			// cleared here so the extra pass happens once per request.
			if(tr[0-0] != 0)
			{
				camera();
				
				drawmap();
				
				tr[0-0] = 0;
			}
			
			if(tr[1-0] != 0)
			{
				aim();
			}
			
			animation();
			
			// cr + vcr indexes chell: cr runs 0 to 10 and vcr is 0 or 11, so the highest index is
			// 21, which fits the 22 images made in R(). sipl[cr] shifts the sprite sideways for
			// each frame.
			G.drawImage(chell[cr + vcr - 0], x - sipl[cr - 0], y, 20);
			
			portalshoot();
			
			portalbits();
			
			// The drawing order puts the map first, then the player, then portals, and the
			// foreground layer last. Input is read after drawing, so the aim frame drawn in keys()
			// appears over the scene.
			drawmap2();
			
			portalsdraw();
			
			if(keystype == 1)
			{
				keys();
			}
			else
			{
				keys2();
			}
			
			fps();
			
			T.repaint();
			T.serviceRepaints();
			
			Thread.sleep(delayfps);
		}
	}
	public static void R() throws Exception
	{
		RNG = new Random();
		IC = new int[25];
		KC = 0;
		KP = 0;
		
		tile = new Image[334];
		
		IC[0] = 0;
		
		do
		{
			// Every slot gets a 1x1 placeholder so that no array entry is null before gameloader
			// fills it. tile holds indices 0 to 333.
			tile[IC[0]] = Image.createImage(1, 1);
			
			IC[0]++;
		}
		while(IC[0] <= 333);
		
		chell = new Image[22];
		
		IC[0] = 0;
		
		do
		{
			chell[IC[0]] = Image.createImage(1, 1);
			
			IC[0]++;
		}
		while(IC[0] <= 21);
		
		menubg = Image.createImage(1, 1);
		infobg = Image.createImage(1, 1);
		
		bit = new int[4][11];
		
		dmx = new int[4];
		dmy = new int[4];
		
		vr = new int[4];
		
		px = new int[3];
		py = new int[3];
		
		spx = new int[3];
		spy = new int[3];
		
		metx = new int[3];
		mety = new int[3];
		
		sipl = new int[11];
		
		tmp = new int[6];
		
		layer = new int[3];
		
		text = new String[8];
		
		IC[0] = 0;
		
		do
		{
			text[IC[0]] = new String();
			
			IC[0]++;
		}
		while(IC[0] <= 7);
		
		h = 0;
		w = 0;
		ht = 0;
		wt = 0;
		h2 = 0;
		w2 = 0;
		ha = 0;
		key = 0;
		key2 = 0;
		test = null;
		i = 0;
		i2 = 0;
		i3 = 0;
		mapx = 0;
		mapy = 0;
		layers = 0;
		byte_ = 0;
		allmapx = 0;
		allmapy = 0;
		spawnx = 0;
		spawny = 0;
		x = 0;
		y = 0;
		iner = 0;
		iner2 = 0;
		usk = 0;
		usk2 = 0;
		jump = 0;
		cr = 0;
		vcr = 0;
		tcr = 0;
		tx = 0;
		ty = 0;
		scx = 0;
		scy = 0;
		scx2 = 0;
		scy2 = 0;
		savtime = 0;
		n = 0;
		page = 0;
		r = 0;
		pox = 0;
		poy = 0;
		pwall = 0;
		ix = 0;
		iy = 0;
		ang = 0;
		ang2 = 0;
		sng = 0;
		
		tr = new int[4];
		
		pos = 0;
		im = 0;
		come = 0;
		ledit = 0;
		conn = new H();
		
		path = new String();
		name = new String();
		url = new String();
		sort = new String();
		
		clicked = new Command(new String(), 1, 1);
		con = new Command(new String(), 1, 1);
		cback = new Command(new String(), 1, 1);
		
		click = 0;
		t1 = 0;
		t2 = 0;
		map = 0;
		maps = 0;
		clvl = 0;
		music = 0;
		delayfps = 0;
		keystype = 0;
		graphic = 0;
		modset = 0;
		tsize = 0;
		plh = 0;
		plw = 0;
		jspeed = 0;
		anims = 0;
		
		Lib_ukey.keystart();
		Lib_array2d.arrays();
		Lib_text.init();
		
		gameloader();
		
		// The font is set after gameloader runs.
		G.setFont(Font.getFont(0, 0, 8));
		
		menu();
		
		// destroyApp runs only after menu() returns, which ends the application.
		FW.fw.destroyApp(true);
	}
	
}
