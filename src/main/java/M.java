/*
 * Runs a tile-based platformer with two linked portals, a level editor, a file browser and an
 * online level list, all on one canvas thread. R() allocates the shared static state, gameloader()
 * sets screen metrics, tiles, player frames and stored settings, and menu() starts the screen
 * loops. Every screen is a blocking loop that draws through G, calls repaint and serviceRepaints,
 * sleeps and polls Lib_ukey. Screens switch by calling each other or game(), whose dispatch on
 * come picks a screen and whose play loop has no exit, so game() never returns normally. Map data
 * lives in three layers reached through Lib_array2d after setarr picks one: background tiles, a
 * solid layer drawn over the player, and a logic layer of values that mark the spawn, end the map,
 * restart the player, move the restart point or step a layer-1 cell. Most methods share the global
 * counters i, i2 and i3, so a callee can overwrite a caller's loop index.
 */
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public class M extends GameCanvas implements Runnable
{
	public static Random RNG;
	public static Image I;
	public static M T;
	public static Graphics G;
	public static int KC;
	public static int KP;
	/**
	 * Used only as the loop counter while R fills the tile, frame and text arrays.
	 */
	public static int[] IC;
	public static Image[] chell;
	/**
	 * Particle positions for the two portal effects: rows 0 and 1 hold x and y of 11 points for
	 * portal 1, rows 2 and 3 for portal 2, all in map pixels; drawing adds dmx[1] and dmy[1].
	 */
	public static int[][] bit;
	/**
	 * Lowest allowed camera offset, with allmapy for the vertical one; dmx[1] and dmy[1] are kept
	 * between these and 0. In play it is -(mapx+1)*tsize plus the screen size, while the editor
	 * rounds the screen size down to whole tiles.
	 */
	public static int allmapx;
	public static int allmapy;
	/**
	 * Shot or aim angle passed through the F calls; the key handlers set one of eight values from
	 * 0 to 315 in steps of 45, aim changes it freely, and -1 marks that no direction was chosen
	 * this frame.
	 */
	public static int ang;
	public static int ang2;
	/**
	 * Subtracted from half of each player frame's width to get sipl; the default is 5 and /modset
	 * may change it.
	 */
	public static int anims;
	public static int byte_;
	public static Command cback;
	/**
	 * Player frame 0 to 10; vcr adds 0 or 11 to pick the mirrored copy, so the drawn image is
	 * chell[cr+vcr].
	 */
	public static int cr;
	/**
	 * Screen selector read by game(): 1 main menu, 2 level properties, 3 editor, 4 game menu, and
	 * any other value starts play. Menus also read it on entry to decide whether to reset pos.
	 */
	public static int come;
	public static Command clicked;
	public static int click;
	public static int clvl;
	public static H conn;
	public static Command con;
	public static Image menubg;
	public static Image infobg;
	/**
	 * dmx[1] and dmy[1] are the camera offsets added to map pixels to get screen pixels, 0 or
	 * negative; [2] and [3] hold the last and first visible tile column or row after drawmap; [0]
	 * holds a saved offset for view and portalshoot, or the list scroll in manager.
	 */
	public static int[] dmx;
	/**
	 * Sleep in milliseconds after each frame, moved by 1 per frame in fps().
	 */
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
	/**
	 * Horizontal speed in pixels per frame, kept within -15..15 by phys; iner2 toggles each frame
	 * so friction acts every second frame.
	 */
	public static int iner;
	public static int im;
	public static int iner2;
	/**
	 * Base index in tile for each layer, 0, 10 and 20 after gameloader, so a cell value v of layer
	 * n is drawn with tile[layer[n]+v].
	 */
	public static int[] layer;
	public static int key;
	public static int jump;
	public static int ix;
	public static int iy;
	public static int jspeed;
	public static int key2;
	public static int keystype;
	/**
	 * Highest column index: the layers hold mapx+1 columns and mapy+1 rows, and map files store
	 * mapx and mapy as single bytes.
	 */
	public static int mapx;
	public static int layers;
	/**
	 * Where the current map came from and where quitting play returns: 0 new or bundled, 1 loaded
	 * from a file, 2 editor test, 3 downloaded from the online list.
	 */
	public static int ledit;
	public static int map;
	public static int maps;
	public static int mapy;
	/**
	 * Entries 1 and 2 are the map pixel positions of the two portals; the editor reuses entry 1,
	 * with py[1], as the first corner of a selected area in tiles.
	 */
	public static int[] px;
	public static int[] metx;
	public static int[] mety;
	public static int n;
	public static int music;
	public static int modset;
	public static int page;
	public static String name;
	/**
	 * Step of a shot in flight, with poy; both 0 means no shot. Right after a hit they briefly
	 * hold the hit's offset inside the tile.
	 */
	public static int pox;
	/**
	 * Selected row of the current list or menu.
	 */
	public static int pos;
	public static String path;
	public static int plh;
	public static int plw;
	public static int poy;
	/**
	 * Colour 1 or 2 of the shot in flight, 0 before launch; the editor uses it as the flag for an
	 * area being selected.
	 */
	public static int pwall;
	public static int[] py;
	public static int scx;
	/**
	 * Time of the last fps() call in milliseconds, cut to int.
	 */
	public static int savtime;
	/**
	 * Chosen portal colour, 1 or 2, with 0 meaning walk mode for key type 1; in the editor it is
	 * the layer being edited, 0 to 2.
	 */
	public static int r;
	public static RecordStore rms;
	public static int scy;
	public static int scx2;
	public static int scy2;
	public static Image[] tile;
	/**
	 * Screen position of the shot in flight for each colour, with spy; index 0 is not used by the
	 * shot code.
	 */
	public static int[] spx;
	/**
	 * Per-frame x offset of the sprite left of the hitbox, filled by gameloader for frames 1 to
	 * 10.
	 */
	public static int[] sipl;
	/**
	 * Restart point in map pixels set by a logic value 4, with spawny; 0 means the spawn cell is
	 * used.
	 */
	public static int spawnx;
	public static int sng;
	public static String sort;
	public static int spawny;
	public static int[] spy;
	/**
	 * Labels shared by all screens: text[0] is the title set by menu, and each screen rewrites
	 * rows 1 and up.
	 */
	public static String[] text;
	public static InputStream test;
	/**
	 * Counts frames from 0 to 2 between two steps of the run cycle.
	 */
	public static int tcr;
	public static int t1;
	public static int t2;
	/**
	 * vr[1] and vr[2] are the faces of the two portals, 0 for none, 1 top, 2 right, 3 bottom, 4
	 * left of the tile hit; vr[0] is a face preset by a straight shot. The editor reuses vr[0..2]
	 * as the tile chosen for each layer.
	 */
	public static int[] vr;
	/**
	 * Scratch values: the menu background corner in [0] and [1], saved portal state for undo in
	 * portalshoot, and slots that testmap clears.
	 */
	public static int[] tmp;
	/**
	 * Vertical speed, positive downward, kept within -15..15 by phys; downloadmap also uses it as
	 * its read offset and resets it to 0 afterwards.
	 */
	public static int usk;
	public static int tx;
	/**
	 * Flags: [0] asks the play loop to redo camera and drawmap after a teleport, [1] is aim mode,
	 * [2] is 0 when bits must seed new particles, [3] is set when a fading particle was drawn.
	 */
	public static int[] tr;
	public static int tsize;
	public static int ty;
	public static String url;
	public static int usk2;
	/**
	 * 0 for frames facing right, 11 for the mirrored frames facing left.
	 */
	public static int vcr;
	public static int w;
	/**
	 * Number of whole tiles across the screen, with ht for the height; drawmap draws one tile past
	 * them.
	 */
	public static int wt;
	public static int w2;
	public static int x;
	public static int y;
    
  	/**
  	 * Passing false keeps key events coming to keyPressed and keyReleased, and full screen mode
  	 * gives the whole display to the canvas.
  	 */
  	public M()
  	{
  		super(false);
		setFullScreenMode(true);
  	}
    
    public void paint(Graphics g)
    {
   	g.drawImage(I,0, 0, g.TOP| g.LEFT);
    }

    /**
     * R holds the whole program, so an exception thrown from any screen ends up here, is printed,
     * and the thread ends.
     */
    public void run()
    {
    	try
    	{
    		R();
    	}
          catch(Exception exception)
          {
          	exception.printStackTrace();
          }
    }

    /**
     * KC keeps the last pressed code, while KP is nonzero only while a key is held; the editor
     * waits for KP to be 0 before it takes input.
     */
    public void keyPressed(int i)
    {
    	KC=i;//код нажатой кнопки//
    	KP=i;//коды сохраняемые//
    }
    
    /**
     * Any release clears KP, even while another key is still held.
     */
    public void keyReleased(int i)
    {
		KP=0;//обнулям нажатие//
    }
    
    public static void exit() throws Exception
    {
    	   // Keeps only the folder for the next start: path /maps/a.lvl with name a.lvl becomes
    	   // /maps/. The cut only gives the folder when path ends with name.
    	   path= path.substring(0, path.length()-name.length());
		   rms=RS.open("Data");
		   RS.set(rms,path,3);
		   RS.close(rms);
    	   FW.fw.destroyApp(true);

    	    // Joining the current thread waits for itself, so this call blocks and control never
    	    // goes back to the screen that called exit.
    	    Thread.currentThread().join();
    	   
   		Thread.sleep(1000);

    }
    
    public static void gameloader() throws Exception
    {
    	Image image;
    	h=I.getHeight();
    	w=I.getWidth();
    	
          text[1]="Загрузка...";
          G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         // The loading text sits two font heights above the bottom and is shown at once, before
         // the images are loaded.
         G.drawString(text[1], w/10, h-G.getFont().getHeight()*2, G.TOP | G.LEFT );
         T.repaint();
         T.serviceRepaints();
          // Screen centre; the camera keeps the player near w2-7 and h2.
          h2=h/2;
          w2=w/2;
          
          // Defaults: player hitbox 10 by 24 pixels, 24-pixel tiles, jump speed 5 and sprite
          // offset 5; /modset may replace all five.
          plh=24;
          plw=10;
          tsize=24;
          jspeed=5;
          anims=5;

          // Screen size in whole tiles. With a 240x320 screen and tsize 24, wt is 10 and ht is 13.
          // A modset that changes tsize recomputes these.
          ht=h/tsize;
          wt=w/tsize;
          
           ha=G.getFont().getHeight();

           url="games.example";
           sort="name";
           
           // Starting sleep per frame; fps() then moves it by 1 each frame.
           delayfps=15;
           
           // Tile index bases: layer 0 uses tile[0] and tile[1], layer 1 uses tile[10] to tile[15]
           // and tile[60] to tile[62], layer 2 uses tile[20] to tile[24]. A layer-1 cell value of
           // 51 is drawn with tile[61].
           layer[0]=0;
           layer[1]=layer[0]+10;
           layer[2]=layer[1]+10;
           
           
           // With modset 1, the first value taken from /modset must again be 1 for the overrides
           // to apply; the next five are taken in order as tile size, player width, player height,
           // jump speed and anims, and ht and wt are recomputed. A null from S.open shows a
           // message and exits.
           if(modset==1)
           {
        		test = S.open("/modset");
          			if(test==null)
        			{
        				G.drawString("modset не найден", w/10, h-ha-5, G.TOP | G.LEFT );
                        T.repaint();
                        T.serviceRepaints();
        				Thread.sleep(1000);
        				exit();
        			}

          	 modset=S.parseInt((S.nl(test)));
        	
           if(modset==1)
           {
        	   tsize=S.parseInt((S.nl(test)));
               plw=S.parseInt((S.nl(test)));
               plh=S.parseInt((S.nl(test)));
               jspeed=S.parseInt((S.nl(test)));
        	   anims=S.parseInt((S.nl(test)));
        	   ht=h/tsize;
        	   wt=w/tsize;
           }
          S.close(test);
         }
           
      // Value 0 of every layer maps to the same blank image, at tile[0], tile[10] and tile[20].
      for(i=0;i<=2;i++)
      {
  		image = Image.createImage("/editor/tiles/tile0.png");
  		tile[layer[i]]=image;
      }

      // Layer 0 has one image, at tile[1]; the editor wraps its choice for that layer to 0 or 1.
      for(i=layer[0]+1;i<=layer[0]+ 1;i++)
      {
  		image = Image.createImage("/img/tiles/1/tile" + ( ( i ) )+".png");
  		tile[i]=image;
      }
      
      // Layer 1 images go to tile[11] to tile[15], from files tile1 to tile5.
      for(i=layer[1]+1;i<=layer[1]+ 5;i++)
      {
    	  image = Image.createImage("/img/tiles/2/tile" + ( ( i-layer[1] ) )+".png");

  		tile[i]=image;
      }
      
      // Cuts three tsize squares side by side from tile[15] into tile[60], tile[61] and tile[62],
      // used for layer-1 values 50 to 52, then replaces tile[15] by its first square. The cuts
      // must come first, as they read squares at x 0, 24 and 48 of the wide image when tsize is
      // 24.
      for(i2=50;i2<=50;i2++)
      {
    	  
    	  for(i=0;i<=2;i++)
  	      {
    		  image = Lib_canvas.rotate_image_from_image(tile[(layer[1]+5)], (tsize*i), 0, tsize,tsize, 0); 
      	      tile[i2+layer[1]+i]=image;
  	      }

    		  image = Lib_canvas.rotate_image_from_image(tile[(layer[1]+5)], 0, 0, tsize,tsize, 0); 
      	      tile[(layer[1]+5)]=image;
    	    
      }
          // Layer 2 images go to tile[21] to tile[24], matching the editor's range 0 to 4 for that
          // layer.
          for(i=layer[2]+1;i<=layer[2]+ 4;i++)
          {
        	  image = Image.createImage("/editor/tiles/tile" + ( ( i -layer[2]) )+".png");
      		tile[i]=image;
          }
          
  	      // Frames 0 to 10; sipl[i] is half the frame width minus anims, so a 24-pixel frame with
  	      // anims 5 is drawn 7 pixels left of x. sipl[0] stays 0 from R.
  	      for(i=0;i<=10;i++)
  	      {
  	  		image = Image.createImage("/img/chell" + ( ( i ) )+".png");
  	  		chell[i]=image;
  	  		if(i>0)
  	  		sipl[i]=chell[i].getWidth()/2-anims;

  	      }

  	    // mirrored player frames
  	    for(i=11;i<=21;i++)
  	      {
  	    	  // Frame i-11 flipped goes to i, so chell[cr+11] draws the same pose as chell[cr]
  	    	  // facing the other way.
  	    	  image = Lib_canvas.rotate_image_from_image(chell[i-11], 0, 0, chell[i-11].getWidth(),chell[i-11].getHeight(), 2); 
  	      		chell[i]=image;
  	      }

  	    // Screens 200 pixels high or less keep the 1x1 placeholders from R, so menus draw no
  	    // background picture.
  	    if(h>200)
  	    {
  	  menubg=Image.createImage("/img/menu.png");
  	  infobg=Image.createImage("/img/author.png");
  	    }
  	    
        // rms is opened once here and closed after either branch below.
        rms=RS.open("Data");
  	  // RS.get(rms,1) reads record 1; any value other than "04" sends the game through first-run
  	  // setup, which writes "04" back to record 1 so later starts take the else branch.
  	  if(RS.get(rms,1).compareTo("04")!=0) //if program first started
  		{

            // count the bundled levels
            for(i2=0;;i2++)
            {
            	// Counts bundled maps test0, test1 and so on up to the first index that gives
            	// null; with test0 to test4 present the loop stops at 5 and maps becomes 4, the
            	// highest index. A gap ends the count.
            	test = S.open("/maps/test"+i2+".lvl");
              	  if(test==null)
              		  break;
              	  else
              	  {
                 		S.close(test);
                  		if(0!=0)
                  			break;

              	  }
            }

         	   maps=i2-1;
          music=1;
          keystype=1;
          graphic=0;


          // Seven entries are added first; the set calls below then use indexes 1 to 7.
          for(i=1;i<=7;i++)
         i2=RS.add(rms,"");

         RS.set(rms, "04",1);
          RS.set(rms, ""+maps,2);
          RS.set(rms, path,3);
          RS.set(rms, ""+graphic,6);
          RS.set(rms, ""+keystype,7);
           //set game settings
          text[1]= "Включить музыку?";
          text[2]= "Да";
          text[3]= "Нет";
          
       // Loops until a choice: key code -6 keeps music on, -7 turns it off, and FIRE leaves with
       // the value 1 set above.
       do
       {
           G.setColor(255,255,255);
           G.fillRect(0, 0, w, h);
           G.setColor(0,0,0);

           G.drawString(text[1], w2-G.getFont().stringWidth(text[1])/2, h2-ha, G.TOP | G.LEFT );
           G.drawString(text[2], w/20, h-ha-5, G.TOP | G.LEFT );
           G.drawString(text[3], w-G.getFont().stringWidth(text[3])-w/20, h-ha-5, G.TOP | G.LEFT );
           T.repaint();
           T.serviceRepaints();
           key2=Lib_ukey.getkeyreleased();
           if(key2==-6)
           music=1;
           if(key2==-7)
           music=0;
       }while(!((key2==-6)|(key2==-7)|((key2!=0?T.getGameAction(key2):0)==Canvas.FIRE)));
          RS.set(rms,""+music,5);
  	}
  	  else
  	  {
          // Record layout: 2 is the level count, 3 the path, 4 the current level, 5 music, 6
          // graphics, 7 the key type. First-run setup writes graphic into 6 and keystype into 7.
          maps=S.parseInt(RS.get(rms,2));
          path= RS.get(rms,3);
          clvl=S.parseInt(RS.get(rms,4));
          music=S.parseInt(RS.get(rms,5));
          graphic=S.parseInt(RS.get(rms,6));
          keystype=S.parseInt(RS.get(rms,7));
  	  }

          RS.close(rms);
    }
    
    
   /**
    * Measures the time since the last call and moves delayfps by 1 toward a 31 ms frame: a 25 ms
    * frame raises the sleep from 15 to 16, a 40 ms frame lowers it. Both times are cut to int, but
    * their difference stays right for gaps under about 24 days; the first call sees savtime 0 and
    * only lowers the delay.
    */
   public static void fps() throws Exception
   {
	   
 	   n= (int) System.currentTimeMillis()-savtime;

 	   // adjust the frame delay toward about 31 ms per frame
 	   if(n<31)
 		   delayfps++;
 	   
 	   if(n>31)
 		   delayfps--;
 	   
 	   if(delayfps<0)
 		   delayfps=0;
 	   

 	   savtime=(int) System.currentTimeMillis();
 	   
  	   G.setColor(0,0,0);
  	   // The current delay is drawn at the top left in every frame where it is nonzero.
  	   if(delayfps!=0)
        G.drawString(""+delayfps, 1, 0, G.TOP | G.LEFT );  
         if(0==1)
         {
          G.drawString(""+t1, 1, ha, G.TOP | G.LEFT );   
          G.drawString(""+t2, 1, ha*2, G.TOP | G.LEFT );   
         }
 	   
   }


     public static void oldbits(int mpx,int mpy,int side) throws Exception
     {
    	 i3=(RNG.nextInt()&Integer.MAX_VALUE)%10;
    	 if(side==1)
    	 {
    	    	 for(i2=0;i2<=i3;i2++)
    	    		 G.fillRect(5+mpx+(RNG.nextInt()&Integer.MAX_VALUE)%tsize-(RNG.nextInt()&Integer.MAX_VALUE)%11,mpy-(RNG.nextInt()&Integer.MAX_VALUE)%(tsize/2)-(RNG.nextInt()&Integer.MAX_VALUE)%3, 1, 1);
    	 }
    	 
    	 if(side==2)
    	 {
    	    	 for(i2=0;i2<=i3;i2++)
    	    		 G.fillRect(mpx+(RNG.nextInt()&Integer.MAX_VALUE)%(tsize/2)+(RNG.nextInt()&Integer.MAX_VALUE)%3,mpy+5+(RNG.nextInt()&Integer.MAX_VALUE)%tsize-(RNG.nextInt()&Integer.MAX_VALUE)%11, 1, 1);
    	 }
    	 
    	 if(side==3)
    	 {
    	    	 for(i2=0;i2<=i3;i2++)
    	    		 G.fillRect(5+mpx+(RNG.nextInt()&Integer.MAX_VALUE)%tsize-(RNG.nextInt()&Integer.MAX_VALUE)%11,mpy+(RNG.nextInt()&Integer.MAX_VALUE)%(tsize/2)+(RNG.nextInt()&Integer.MAX_VALUE)%3, 1, 1);
    	 }

    	 if(side==4)
    	 {
    	    	 for(i2=0;i2<=i3;i2++)
    	    		 G.fillRect(mpx-(RNG.nextInt()&Integer.MAX_VALUE)%(tsize/2)-(RNG.nextInt()&Integer.MAX_VALUE)%3,5+mpy+(RNG.nextInt()&Integer.MAX_VALUE)%tsize-(RNG.nextInt()&Integer.MAX_VALUE)%11, 1, 1);
    	 }
     }

//полное обновление
    public static void bits (int x, int y, int type) throws Exception {
            // i2 == 2 uses rows 2 and 3 of bit, otherwise rows 0 and 1
            if (i2==2) i3=2; else i3=0;
            // tr[2] at 0 means new particles: 11 points go along the tile edge at x,y, spread over
            // tsize+1 pixels, horizontally for types 1 and 3 and vertically for 2 and 4, and tr[2]
            // becomes -1. i2 on entry picks the rows, and i and i3 are overwritten.
            if (tr[2]==0){
                tr[2]=-1;
                if ((type==1)||(type==3)){
                    for (i=0;i<=10;i++){
                       bit[i3][i]=x+(RNG.nextInt() & 0x7FFFFFFF) % (tsize+1);
                       bit[i3+1][i]=y;
                    }
                }
                if ((type==2)||(type==4)){
                    for (i=0;i<=10;i++){
                       bit[i3][i]=x;
                       bit[i3+1][i]=y+(RNG.nextInt() & 0x7FFFFFFF) % (tsize+1);
                    }
                }    
            }
            else {
            
                // Type 0, which portalbits passes for a portal with face 0, lets points wander and
                // drop out: each coordinate is moved to -100 with a chance of 1 in 6 per frame,
                // and only points with both coordinates positive are drawn.
                if (type==0) {
                    tr[3]=0;
                    for (i=0;i<=10;i++){
                        bit[i3][i]=bit[i3][i]+(RNG.nextInt() & 0x7FFFFFFF) % 3 - 1;
                        bit[i3+1][i]=bit[i3+1][i]+(RNG.nextInt() & 0x7FFFFFFF) % 3 - 1;
                        if ((RNG.nextInt() & 0x7FFFFFFF) % 6 ==1) bit[i3][i]=-100;
                        if ((RNG.nextInt() & 0x7FFFFFFF) % 6 ==1) bit[i3+1][i]=-100;
                        if ((bit[i3][i]>0)&(bit[i3+1][i]>0)){
                            G.fillRect(bit[i3][i]+dmx[1],bit[i3+1][i]+dmy[1],1,1);
                            tr[3]=-1;
                        }
                    }
                }
                //вниз
                if (type==1) {
                    // Type 1 points drift 1 pixel either way and rise 0 to 2 pixels a frame, kept
                    // within 5 pixels past the tile's sides; a point more than tsize/2 above y, 12
                    // pixels with tsize 24, restarts on the edge.
                    for (i=0;i<=10;i++){
                        bit[i3][i]=bit[i3][i]+(RNG.nextInt() & 0x7FFFFFFF) % 3 - 1;
                        bit[i3+1][i]=bit[i3+1][i]-(RNG.nextInt() & 0x7FFFFFFF) % 3;
                        if (bit[i3][i]<x-5) bit[i3][i]=x-5;
                        if (bit[i3][i]>x+tsize+5) bit[i3][i]=x+tsize+5;
                        if (bit[i3+1][i]<y-tsize/2) {
                            bit[i3+1][i]=y;
                            bit[i3][i]=x+(RNG.nextInt() & 0x7FFFFFFF) % (tsize+1);   
                        }
                          G.fillRect(bit[i3][i]+dmx[1],bit[i3+1][i]+dmy[1],1,1);
                        }
                    };
                //влево
                if (type==2) {                    
                    // Type 2 moves points rightward away from x and restarts them past x+tsize/2;
                    // types 3 and 4 below mirror types 1 and 2, moving down and left.
                    for (i=0;i<=10;i++){
                        bit[i3][i]=bit[i3][i]+(RNG.nextInt() & 0x7FFFFFFF) % 3;
                        bit[i3+1][i]=bit[i3+1][i]+(RNG.nextInt() & 0x7FFFFFFF) % 3 - 1;
                        if (bit[i3+1][i]<y-5) bit[i3+1][i]=y-5;
                        if (bit[i3+1][i]>y+tsize+5) bit[i3+1][i]=y+tsize+5;
                        if (bit[i3][i]>x+tsize/2) {
                            bit[i3][i]=x;
                            bit[i3+1][i]=y+(RNG.nextInt() & 0x7FFFFFFF) % (tsize+1);
                        }
                          G.fillRect(bit[i3][i]+dmx[1],bit[i3+1][i]+dmy[1],1,1);
                        }
                    };
                //вверх
                if (type==3) {
                    for (i=0;i<=10;i++){
                        bit[i3][i]=bit[i3][i]+(RNG.nextInt() & 0x7FFFFFFF) % 3 - 1;
                        bit[i3+1][i]=bit[i3+1][i]+(RNG.nextInt() & 0x7FFFFFFF) % 3;
                        if (bit[i3][i]<x-5) bit[i3][i]=x-5;
                        if (bit[i3][i]>x+tsize+5) bit[i3][i]=x+tsize+5;
                        if (bit[i3+1][i]>y+tsize/2) {
                            bit[i3+1][i]=y;
                            bit[i3][i]=x+(RNG.nextInt() & 0x7FFFFFFF) % (tsize+1);   
                        }
                        G.fillRect(bit[i3][i]+dmx[1],bit[i3+1][i]+dmy[1],1,1);
                        }
                    };
                    //вправо
                    if (type==4) {
                        for (i=0;i<=10;i++){
                        bit[i3][i]=bit[i3][i]-(RNG.nextInt() & 0x7FFFFFFF) % 3;
                        bit[i3+1][i]=bit[i3+1][i]+(RNG.nextInt() & 0x7FFFFFFF) % 3 - 1;
                        if (bit[i3+1][i]<y-5) bit[i3+1][i]=y-5;
                        if (bit[i3+1][i]>y+tsize+5) bit[i3+1][i]=y+tsize+5;
                        if (bit[i3][i]<x-tsize/2) {
                            bit[i3][i]=x;
                            bit[i3+1][i]=y+(RNG.nextInt() & 0x7FFFFFFF) % (tsize+1);   
                        }
                          G.fillRect(bit[i3][i]+dmx[1],bit[i3+1][i]+dmy[1],1,1);
                        }
                    }
            } 
    }
     
      /**
       * Clears layer 0 under every layer-1 cell whose value is 1 or 2, the values block() counts
       * as solid, so those cells get the blank tile behind them. It also resets the restart point,
       * so a checkpoint from an earlier map does not carry over.
       */
      public static void mapoptimize() throws Exception {
       spawnx=spawny=0;
       for (i=0;i<=mapy;i++)
        {for (i2=0;i2<=mapx;i2++)
         {
          // The layer is selected again for each cell because the write below switches to layer 0.
          Lib_array2d.setarr(1); 
          if ((Lib_array2d.getint(i2,i)>0)&(Lib_array2d.getint(i2,i)<3)){
           Lib_array2d.setarr(0); 
           Lib_array2d.putint(i2,i,0);
          }
         
         }
        }
     }
    
    /**
     * File browser over Lib_jsr75i: at path / it lists roots, elsewhere folders, a separator entry
     * and then files. i3 is the number of folder entries, so the separator is at index i3: FIRE
     * above it enters a folder, below it opens a level file, and on it leaves the loop to ask for
     * a new map name. Each move to another folder calls manager again instead of looping.
     */
    public static void manager() throws Exception {
     // dmy[0] is the list scroll offset here and starts at the top on each listing.
     dmy[0]=0;  
    if (path.compareTo("")==0) path=String.valueOf('/'); 
    if (path.compareTo(String.valueOf('/'))==0) {
        Lib_parse.line(Lib_jsr75i.get_roots(),String.valueOf('|'));
        i3=Lib_parse.len(); 
    }
    else {
       // Only when come is not 2 is name cut from the end of path; manager sets come to 2 before
       // it calls itself.
       if (come!=2) {  
       path=path.substring(0,path.length()-name.length());
     }    
       Lib_parse.line(Lib_jsr75i.get_dirs(path),String.valueOf('|'));
      i3=Lib_parse.len(); 
      Lib_parse.line(Lib_jsr75i.get_dirs(path)+"В этой папке|"+Lib_jsr75i.get_files(path),String.valueOf('|'));
    } 
 pos=0;
 come = 2; 
    do {
     G.setColor(255,255,255);
     G.fillRect(0,0, w, h);
     for (im=0;im<=Lib_parse.len()-1;im++)
     {
      if (im!=pos) {
        G.setColor(0,0,0);
        G.drawString(Lib_parse.get(im),5, im* G.getFont().getHeight()+dmy[0], Graphics.LEFT|Graphics.TOP);
       
      } else 
        { 
          // The list scrolls 2 pixels per frame while the selected row is above the top or below
          // the last full row, so a jump by wraparound takes several frames to come into view.
          if (im*G.getFont().getHeight()+dmy[0]<0) dmy[0]=dmy[0]+2;  
          if (im*G.getFont().getHeight()+dmy[0]>h-G.getFont().getHeight()) dmy[0]=dmy[0]-2;
          G.setColor(0,0,0);          
          G.fillRect(0, im*G.getFont().getHeight()+dmy[0], G.getFont().stringWidth(Lib_parse.get(im))+10, G.getFont().getHeight());
        G.setColor(255,255,255);
        G.drawString(Lib_parse.get(im),5, im*G.getFont().getHeight()+dmy[0], Graphics.LEFT|Graphics.TOP);  
        }
     }
    
     T.repaint();T.serviceRepaints();
       Thread.sleep(20);  
      key2 = Lib_ukey.getkeyreleased();
      if ((key2!=0 ? T.getGameAction(key2) : 0) == GameCanvas.UP) if (pos==0) pos=Lib_parse.len()-1; else pos--; 
      if ((key2!=0 ? T.getGameAction(key2) : 0) == GameCanvas.DOWN) if (pos==Lib_parse.len()-1) pos=0; else pos++;
      // Key -7 goes up one folder by rebuilding path from all but the last piece split on '/'; at
      // the root it leaves through game(), which opens levelprop since come is 2.
      if (key2==-7) {
          if (path.compareTo(String.valueOf('/'))==0) game();
          Lib_parse.line(path,String.valueOf('/'));
          path=String.valueOf('/');
          for (i=0;i<=Lib_parse.len()-2;i++)          
           {
          path=path+Lib_parse.get(i)+(char)47;          
           }
          manager();
      }        
      if (((key2!=0 ? T.getGameAction(key2) : 0) == GameCanvas.FIRE) & pos<i3){        
       path =  path + Lib_parse.get(pos);
       manager();}
      // An existing file sets come 3 and ledit 1 so game() opens the editor, which loads it;
      // otherwise path now includes the chosen name and the browser is shown again.
      if (((key2!=0 ? T.getGameAction(key2) : 0) == GameCanvas.FIRE) & pos>i3){
          name=Lib_parse.get(pos);
          path=path + name;           
          if (Lib_jsr75i.file_exists(path)==1){
              come=3;ledit=1;
              game();
          }
          manager();
      }
     
    } while(((key2!=0 ? T.getGameAction(key2) : 0) != GameCanvas.FIRE) | (pos!=i3));
      
    
    // Asks for a new name and adds .lvl, so an empty entry becomes .lvl, which levelprop refuses
    // to create. If that file exists the editor loads it; if not, game() returns to levelprop with
    // the new path, where the map can be created. Back returns to the browser.
    FW.TB = new TextBox("Имя карты","",99,TextField.ANY);
    Display.getDisplay(FW.fw).setCurrent(FW.TB);
    FW.CD=FW.TB;
    FW.TB.setCommandListener(FW.fw);
    con = new Command ("OK",Command.OK, 0);
    cback = new Command("Назад",Command.BACK, 2);
    FW.CD.addCommand(con);
    FW.CD.addCommand(cback);
    T.repaint();T.serviceRepaints();
    
    do {
       clicked = FW.LC;
       if (clicked!=null) FW.LC=null;    
       Thread.sleep(100);
    } while(clicked==null);
   
    if (clicked==con) { 
        name=FW.TB.getString() + ".lvl";
        path=path + name ;  
        if (Lib_jsr75i.file_exists(path)==1){
            come=3; ledit=1;
        }
    }
    Display.getDisplay(FW.fw).setCurrent(T);
    FW.CD=T;
    if (clicked==cback) {
       manager();
    }
    game();
    } 

    /**
     * Writes the map as bytes: mapx, mapy, the layer count 3, then layers 0, 1 and 2, each row by
     * row with mapx+1 values per row. A 10 by 10 setting gives 3 + 3*11*11 = 366 bytes. An
     * existing file at path is deleted first, so a smaller map leaves no old bytes behind.
     */
    public static void savemap() throws Exception
    {
        i3=Lib_jsr75i.file_exists(path); 
        if (i3==1) Lib_jsr75i.delete_file(path);
        Lib_jsr75i.file_create(path);
        i=Lib_jsr75i.open_file(path);
        Lib_jsr75i.write_byte(mapx);
        Lib_jsr75i.write_byte(mapy);
        Lib_jsr75i.write_byte(3);//three layers
        for (i3=0;i3<=2;i3++)
        {
         Lib_array2d.setarr(i3);
         for (i=0;i<=mapy;i++)
         for (i2=0;i2<=mapx;i2++)
         Lib_jsr75i.write_byte(Lib_array2d.getint(i2,i));
        }
        Lib_jsr75i.flush();
        i=Lib_jsr75i.close_file(path);
        // The confirmation stays for one second before the editor loop redraws over it.
        G.drawString("Сохранено.",w / 10,h - ha-5,Graphics.LEFT|Graphics.TOP);
        T.repaint();T.serviceRepaints();
        Thread.sleep(1000);      
    }
    //отображение карты для теста
    public static void testmap() throws Exception {
    // Scans layer 2 for spawn value 1 and places the player there, or at spawnx and spawny when a
    // checkpoint set them; every cell is scanned, so the last spawn cell wins. With w 240, tsize
    // 24, mapx 19 and a spawn in column 15, x is 367, dmx[1] would be 120-367-7 = -254, it is
    // clamped to allmapx -240, and x becomes 127 on screen.
    x=y=dmx[1]=dmy[1]=0;
       allmapx=-(mapx+1)*tsize+w;
       allmapy=-(mapy+1)*tsize+h;
        Lib_array2d.setarr(2);
         for (i=0;i<=mapy;i++)
            for (i2=0;i2<=mapx;i2++)
             if (Lib_array2d.getint(i2,i)==1) 
              {                 
                 x=i2*tsize + 7;  
                 y=i*tsize;
                 if (spawnx!=0) x=spawnx;
                 if (spawny!=0) y=spawny;
                 if (x!=(w2) - 7 - iner)  {               
                 dmx[1] = (w2) - x - 7 - iner + dmx[1];
                 if (dmx[1] < allmapx)  dmx[1] = allmapx;
                 if (dmx[1] > 0)  dmx[1] = 0;
                 x = (dmx[1]<0)&(dmx[1]>allmapx) ? (w2) - 7: x + dmx[1];
                }
                if (y!=h2-usk) {
                 dmy[1] = h2 - y - usk + dmy[1];
                 if (dmy[1] < allmapy)  dmy[1] = allmapy;
                 if (dmy[1] > 0)  dmy[1] = 0;
                 y = (dmy[1]<0)&(dmy[1]>allmapy) ? h2: y + dmy[1];   
                } 
              }    
        // Speeds, portals, the shot and the key slots are cleared so nothing from before carries
        // into the restart; key type 2 starts with colour 1 chosen.
        vr[1]=vr[2]=iner=usk=pox=poy=tr[0]=tr[1]=0; 
        for (i=1;i<=5;i++) tmp[i]=0;//отпускаем кнопки
       if (keystype==2) r=1; else r=0;
    }

 /**
 Метод загрузки снимка игрового поля
 */
public static void downloadmap()throws Exception{
dmx[1]=0;//смещение по иксу при прорисовки видимой части игрового поля
dmy[1]=0;//смещение по игреку при прорисовке видимой части игрового поля
mapx=Lib_connect.getb(0);//получение ширины бд в тайлах(это первый байт в файле версии 3)
mapy=Lib_connect.getb(1);//тоже самое только по игреку
layers=Lib_connect.getb(2);//теперь число слоев,если больше 3 тогда ошибка
//показ ошибки если файл не является картой нужного формата
if(layers>3){
G.drawString("Файл не является картой v.03",w/10, h-ha-5,Graphics.TOP|Graphics.LEFT);
T.repaint();
T.serviceRepaints();
Lib_connect.close();//закрываем файл и ресурсы им занимаемые
Thread.sleep(1000);
//после паузы в одну секунду возвращаемся с кодом ошибки
come=4;
// come 4 makes game() open the game menu, and since game() never returns normally the rest of this
// load does not run.
game();
}
usk=3;//позиция чтения+ 3 байта(первые три это размеры и количество слоев в бд)
allmapx=(-(mapx+1)*tsize)+w;//ограничение на прорисовку видимой части игрового поля по иксу: ширина в тайлах*размер тайла плюс ширина экрана устройства
allmapy=(-(mapy+1)*tsize)+h;//тоже самое только по игреку
// The file uses the layout savemap writes: cell (col, row) of layer L is at byte 3 +
// L*(mapx+1)*(mapy+1) + row*(mapx+1) + col, so with mapx and mapy 10 the first cell of layer 1 is
// byte 124.
for(i3=0;i3<=1;i3++){//нулевой и первый слой
        Lib_array2d.setarr(i3);//выбираем слой массива
        i=Lib_array2d.dim(mapx+1,mapy+1);//определяем его размеры
for(i=0;i<=mapy;i++){//число тайлов по игреку
for(i2=0;i2<=mapx;i2++){//число тайлов по иксу
byte_=Lib_connect.getb(usk);//считывание байта
usk++;//смещаем указатель на следующий байт
Lib_array2d.putint(i2,i,byte_);//запись считанного байта в массив
}
}
}
//тоже самое только для значений байтов слоя логики мира
Lib_array2d.setarr(i3);
        // i3 is 2 after the loop above, so this fills the logic layer.
        i=Lib_array2d.dim(mapx+1,mapy+1);
for(i=0;i<=mapy;i++){
for(i2=0;i2<=mapx;i2++){
byte_=Lib_connect.getb(usk);
usk++;
Lib_array2d.putint(i2,i,byte_);
// A logic byte of 1 marks the spawner. The x, y and camera set here are replaced by testmap() at the
// end, which places the player at the spawn cell.
if(byte_==1){//поиск сущности спавнера с числом 1(поиск по байтам)
//записываем где нашли и позиция на уровне смещения
x=i2*tsize+7;
y=i*tsize;
dmx[1]=0;//своеобразная привязка курсора к нулевой позиции на прорисовываемом уровне
dmy[1]=0;//тоже по игреку
if(x>w&&x>-allmapx+w2){//если ошибка позиции то перемещении камеры и курсора в более удобнае положение на экране
x=w-x%w-7;
if(x<w2){
x=w-x-7;
}
x=x-tsize;
dmx[1]=allmapx;
}
if(y>h&&y>-allmapy+h2){//тоже самое только по игреку
y=h-y%h+tsize/2+8;
if(y<h2){
y=h-y+tsize/2;
}
y=y+tsize*2+16;
if(h==220){
y=y-tsize*2;//ниже на высоте экрана на 220
}
if(h==160){
y=y-tsize*3;//на высоте экрана на 160 еще ниже
}
dmy[1]=allmapy;
}
if(x>w-tsize*2+7){//отступаем назад если курсор съезжает за поле обзора
x=w-tsize*2+7;
}
if(y>h-tsize*2){//тоже по игреку
y=h-tsize*2;
}
}
}//выходим
}//и из цикла
Lib_connect.close();//закрываем открытый файл
vr[1]=0;//тут и далее обнуляем данные
vr[2]=0;
iner=0;
usk=0;
pox=0;
poy=0;
for(i=1;i<=5;i++){
tmp[i]=0;
}
if(keystype==2){
r=1;//если сенсорное то курсор ставим на первый слой
}else{
r=0;//иначе на нулевой слой
}
// Blanking runs before testmap, and it also sets spawnx and spawny to 0, so testmap puts the
// player on the map's own spawn cell.
mapoptimize();
// The player and the camera start at the spawn cell as in the editor's test play; the placement
// above, which left the camera to jump to the map's edge without the player, is replaced.
testmap();
}
public static void settile()throws Exception{
int cell=Lib_array2d.getint(x-dmx[1]/tsize,y-dmy[1]/tsize);
FW.TB=new TextBox("Тайл ",cell+"",3,TextField.NUMERIC);//создание строки ввода для номера тайла
//показываем и активируем
Display.getDisplay(FW.fw).setCurrent(FW.TB);
FW.CD=FW.TB;
FW.TB.setCommandListener(FW.fw);
con=new Command("ОК",Command.OK,1);
cback=new Command("Назад",Command.BACK,2);
//добавляем комманды
FW.CD.addCommand(con);
FW.CD.addCommand(cback);
T.repaint();
        T.serviceRepaints();
// This polls every 100 ms until the command listener stores a pressed command in FW.LC. FW.LC is
// cleared once it is read so a click is not reused.
while(true){
clicked=FW.LC;
if(clicked!=null)FW.LC=null;
Thread.sleep(100);//ждем до нажатия кнопок и включения обработчика комманд
if(clicked!=null){
break;
}
}
if(clicked==con){
click=S.parseInt(FW.TB.getString());//введенную строку преобразовываем в число
Lib_array2d.putint(x-dmx[1]/tsize,y-dmy[1]/tsize,click);//устанавливаем в массив
}
key2=0;//сбрасываем отпущенную клавишу чтобы не было повторной обработки
//возвращаемся к редактору уровня
Display.getDisplay(FW.fw).setCurrent(T);
FW.CD=T;
}
/**
Редактор уровней
*/
public static void leveleditor()throws Exception{
// ledit 2 means a return from a test run: layers, chosen tiles and cursor state are kept. 0 clears
// a new map and 1 loads path. Afterwards ledit is 1 and come is 2, so game() called from here
// opens levelprop.
if(ledit!=2){//если ledit не равен 2 то создание нового уровня или загрузка из файла
if(ledit==0){//новый уровень: очищаем все три слоя
for(i3=0;i3<=2;i3++){
Lib_array2d.setarr(i3);
        i=Lib_array2d.dim(mapx+1,mapy+1);
for(i=0;i<=mapy;i++){
for(i2=0;i2<=mapx;i2++){
Lib_array2d.putint(i2,i,0);
}
}
}
}
if(ledit==1){//загрузка из файла
i=Lib_jsr75i.open_file(path);//открыть файл по указанному пути
mapx=Lib_jsr75i.read_byte();//первый байт размер по иксу в тайлах
mapy=Lib_jsr75i.read_byte();//рамер по игреку в тайлах
layers=Lib_jsr75i.read_byte();//следующий байт это число слоев
// A layer count above 3 sends the user back to the browser, which never returns normally, so
// nothing below runs for such a file.
if(layers>3){//если больше 3 то ошибка
G.drawString("Файл не является картой v.03",w/10, h-ha-5,Graphics.TOP|Graphics.LEFT);
T.repaint();
        T.serviceRepaints();
i=Lib_jsr75i.close_file(path);
Thread.sleep(1000);
manager();}//возврат в менеджер, иначе загрузка нулевого и первого слоя
for(i3=0;i3<=1;i3++){
Lib_array2d.setarr(i3);
        i=Lib_array2d.dim(mapx+1,mapy+1);
for(i=0;i<=mapy;i++){
for(i2=0;i2<=mapx;i2++){
byte_=Lib_jsr75i.read_byte();
Lib_array2d.putint(i2,i,byte_);
}
}
}
Lib_array2d.setarr(i3);//загрузка второго слоя
i=Lib_array2d.dim(mapx+1,mapy+1);
for(i=0;i<=mapy;i++){
for(i2=0;i2<=mapx;i2++){
byte_=Lib_jsr75i.read_byte();
Lib_array2d.putint(i2,i,byte_);
}
}
i=Lib_jsr75i.close_file(path);//закрытие файла
}//завершена загрузка с файла
// vr[0..2] hold the chosen tile of each layer in the editor, starting at 0.
for(r=0;r<=2;r++){
vr[r]=0;
}//курсор переставляем на нулевой слой
// The loop above leaves r at 3; it is reset to 0 here so editing starts on layer 0, and the area
// corner is cleared.
for(i=1,r=0;i<=2;i++){
px[i]=0;
py[i]=0;
}//обнуление координат угла выделяемой области
}
// The camera bound uses the screen rounded down to whole tiles, so scrolling stays on tile steps:
// with w 176 and tsize 24 the view counts as 168 pixels wide.
allmapx=(-(mapx+1)*tsize)+w/tsize*tsize;//ограничение прорисовки игрового поля в редакторе
allmapy=(-(mapy+1)*tsize)+h/tsize*tsize;
pwall=0;//область не выделяется
come=2;
ledit=1;
x=0;//левый верхний угол
y=0;
dmx[1]=0;//сдвиг координат игрового поля на экране на ноль
dmy[1]=0;
// Waits until no key is held or pending, so the key that opened the editor is not taken as an
// edit.
do{//ждем пока будут отпущены все клавиши
key2=Lib_ukey.getkeyreleased();
key=KP;
Thread.sleep(delayfps);
}while(key2!=0||key!=0);
while(true){//основной цикл редактора: прорисовка видимой части слоев и обработка клавиш
// When the cursor leaves the centre column, the camera moves and is clamped to the range
// [allmapx, 0]. The cursor is pulled back only if the whole move stays within that range.
if(x!=w2/tsize){//прокрутка поля по иксу
// With w 240 and tsize 24 the centre column is 5; moving the cursor to column 6 shifts dmx[1] by
// -24, and if that stays in range the cursor goes back to column 5, so the map moves instead of
// the cursor.
dmx[1]=dmx[1]+(w2/tsize*tsize)-x*tsize;
if(dmx[1]<=0&&dmx[1]>=allmapx){
x=w2/tsize;
}
if(dmx[1]<allmapx){
dmx[1]=allmapx;
}
if(dmx[1]>0){
dmx[1]=0;
}
} 
if(y!=h2/tsize){//прокрутка поля по игреку
dmy[1]=dmy[1]+(h2/tsize*tsize)-y*tsize;
if(dmy[1]<=0&&dmy[1]>=allmapy){
y=h2/tsize;
}
if(dmy[1]<allmapy){
dmy[1]=allmapy;
}
if(dmy[1]>0){
dmy[1]=0;
}
}
G.setColor(255,255,255);
G.fillRect(0,0,w,h);
// Only visible rows and columns are drawn, one tile past the screen and capped at the map edge;
// dmy[1] -50 with tsize 24 starts at row 2.
dmy[2]=-dmy[1]/tsize+(h/tsize)+1;//последний видимый ряд тайлов
if(dmy[2]>mapy){//ограничение по игреку
dmy[2]=mapy;
}
for(i=-dmy[1]/tsize;i<=dmy[2];i++){//ряды тайлов отображаемых на экране
dmx[2]=-dmx[1]/tsize+(w/tsize)+1;//то же самое что и для dmy[2]
if(dmx[2]>mapx){//ограничение по иксу
dmx[2]=mapx;
}
for(i3=0;i3<=1;i3++){//окно выбора слоя
Lib_array2d.setarr(i3);//выбор слоя
for(i2=-dmx[1]/tsize;i2<=dmx[2];i2++){//столбцы тайлов отображаемых на экране
G.drawImage(tile[layer[i3]+Lib_array2d.getint(i2,i)],i2*tsize+dmx[1],i*tsize+dmy[1],Graphics.TOP|Graphics.LEFT);
}
}
Lib_array2d.setarr(2);//то же самое что выше только для второго слоя
for(i2=-dmx[1]/tsize;i2<=dmx[2];i2++){
// Layer 2 values of 20 or more, such as the 50 placed with layer-1 tile 5, are not drawn.
if(Lib_array2d.getint(i2,i)<20){
G.drawImage(tile[layer[2]+Lib_array2d.getint(i2,i)],i2*tsize+dmx[1],i*tsize+dmy[1],Graphics.TOP|Graphics.LEFT);
}
}
}
// The cursor shows the tile chosen for the current layer at its screen cell, framed in black.
G.drawImage(tile[layer[r]+vr[r]],x*tsize,y*tsize,Graphics.TOP|Graphics.LEFT);//отрисовка курсора
G.setColor(0,0,0);//рамка курсора
G.drawRect(x*tsize,y*tsize,tsize,tsize);
if(pwall==1){//если задан первый угол области то рисуем прямоугольник до самого курсора
// The selection runs from the stored corner in map cells to the cursor; filling and clearing only
// reach cells when the cursor is at or right of and below the corner, as both loops count upward.
G.drawRect(px[1]*tsize+dmx[1],py[1]*tsize+dmy[1],x*tsize-px[1]*tsize-dmx[1]+tsize,y*tsize-py[1]*tsize-dmy[1]+tsize);
if((key2!=0?T.getGameAction(key2):0)==Canvas.FIRE){//заполнение области выбранным тайлом
Lib_array2d.setarr(r);
for(i2=py[1];i2<=y-dmy[1]/tsize;i2++){
for(i=px[1];i<=x-dmx[1]/tsize;i++){
Lib_array2d.putint(i,i2,vr[r]);
}
}
pwall=0;
}
// Clearing keeps pwall at 1, so the area stays selected, while a fill ends the selection.
if(key2==-8){//удаление области
Lib_array2d.setarr(r);
for(i2=py[1];i2<=y-dmy[1]/tsize;i2++){
for(i=px[1];i<=x-dmx[1]/tsize;i++){
Lib_array2d.putint(i,i2,0);
}
}
}
}
key2=Lib_ukey.getkeyreleased();
if(key2==Canvas.KEY_NUM0){//тест уровня
come=0;
ledit=2;
spawnx=0;
spawny=0;
testmap();
game();
}
if(key2==Canvas.KEY_NUM1){//предыдущий тайл
vr[r]=vr[r]-1;
}
if(key2==Canvas.KEY_NUM3){//следующий тайл
vr[r]=vr[r]+1;
}
// Choices wrap to the images loaded for each layer: 0 to 1 on layer 0, 0 to 5 on layer 1 and 0 to
// 4 on layer 2.
if(vr[0]<0){
vr[0]=1;
}
if(vr[1]<0){
vr[1]=5;
}
if(vr[2]<0){
vr[2]=4;
}
if(vr[0]>1){
vr[0]=0;
}
if(vr[1]>5){
vr[1]=0;
}
if(vr[2]>4){
vr[2]=0;
}
// The first press stores the corner and starts a selection; the next press stores a new corner but
// ends the selection.
if(key2==Canvas.KEY_NUM7){//установка угла области
px[1]=x-dmx[1]/tsize;
py[1]=y-dmy[1]/tsize;
if(pwall==0){
pwall=1;
}else{
pwall=0;
}
}
// Picks the value under the cursor from the current layer, as an eyedropper.
if(key2==Canvas.KEY_NUM9){//взять тайл из-под курсора
Lib_array2d.setarr(r);
vr[r]=Lib_array2d.getint(x-dmx[1]/tsize,y-dmy[1]/tsize);
}
// * and # step the edited layer down or up through 0, 1 and 2 with wraparound.
if(key2==Canvas.KEY_STAR){
if(r>0){
r=r-1;
}else{
r=2;
}
}
if(key2==Canvas.KEY_POUND){
if(r<2){
r=r+1;
}else{
r=0;
}
}
// Arrow keys move one cell per release; the held number keys further down move one cell every
// frame.
if((key2!=0?T.getGameAction(key2):0)==Canvas.RIGHT){
x=x+1;
}
if((key2!=0?T.getGameAction(key2):0)==Canvas.LEFT){
x=x-1;
}
if((key2!=0?T.getGameAction(key2):0)==Canvas.UP){
y=y-1;
}
if((key2!=0?T.getGameAction(key2):0)==Canvas.DOWN){
y=y+1;
}
if(key2==Canvas.KEY_NUM5&&0==1){//ввод тайла
Lib_array2d.setarr(r);
settile();
}
// Placing layer-1 tile 3 also writes 3 into layer 2 at that cell, and tile 5 writes 50 there;
// scripts acts on these logic values during play.
if((key2!=0?T.getGameAction(key2):0)==Canvas.FIRE&&pwall==0){//установка тайла под курсором
if(r==1){
if(vr[r]==3){
Lib_array2d.setarr(2);
Lib_array2d.putint(x-dmx[1]/tsize,y-dmy[1]/tsize,3);
}
if(vr[r]==5){
Lib_array2d.setarr(2);
Lib_array2d.putint(x-dmx[1]/tsize,y-dmy[1]/tsize,50);
}
}
Lib_array2d.setarr(r);
Lib_array2d.putint(x-dmx[1]/tsize,y-dmy[1]/tsize,vr[r]);
}
if(key2==-8&&pwall==0){//если клавиша возврата и области нет то очищаем клетку
Lib_array2d.setarr(r);
Lib_array2d.putint(x-dmx[1]/tsize,y-dmy[1]/tsize,0);
}
// Since come is 2, game() goes to levelprop from here.
if(key2==-7){
game();
}
if(key2==-6){
// Saving needs a file name other than empty or just .lvl and a path other than the root; otherwise
// a message shows for one second.
if(name.compareTo("")==0|name.compareTo(".lvl")==0|path.compareTo(String.valueOf('/'))==0){//проверка пути сохранения
G.drawString("Неверный путь сохранения.",w/10, h-ha-5,Graphics.TOP|Graphics.LEFT);
T.repaint();
        T.serviceRepaints();
Thread.sleep(1000);
}else{
savemap();
}
}
for(i=1;i<=Lib_ukey.getkeynum();i++){
key=Lib_ukey.getkey(i);
if(key==Canvas.KEY_NUM6){
x=x+1;
}
if(key==Canvas.KEY_NUM4){
x=x-1;
}
if(key==Canvas.KEY_NUM2){
y=y-1;
}
if(key==Canvas.KEY_NUM8){
y=y+1;
}
}
//ограничения для курсора
if(x<0){
x=0;
}
// The cursor steps back one cell when it passes the last column or row, counted in map cells with
// the scroll added.
if(x-dmx[1]/tsize>mapx){
x=x-1;
}
if(y<0){
y=0;
}
if(y-dmy[1]/tsize>mapy){
y=y-1;
}
// Map cell under the cursor, shown in the status lines below.
t1=x-dmx[1]/tsize;//координаты тайла под курсором
t2=y-dmy[1]/tsize;
G.drawString(r+"|"+vr[r],1,0,Graphics.TOP|Graphics.LEFT);//слой и тайл в левом верхнем углу
G.drawString("x: "+t1,1,ha,Graphics.TOP|Graphics.LEFT);//координата тайла по иксу
G.drawString("y: "+t2,1,ha*2,Graphics.TOP|Graphics.LEFT);
T.repaint();
        T.serviceRepaints();
        Thread.sleep(delayfps);
if(0!=0){
return;
}
}
}

	/**
	 * Screen for a new or loaded map with six rows counted from 1: path, width, height, create,
	 * continue and back.
	 */
	public static void levelprop() throws Exception {
		// The cursor resets to the first item only when entering from another screen.
		if (come != 1)
			pos = 1;
		come = 1;

		tr[2] = 0;

		// Zero camera offsets make the bits effect draw at the given screen spot.
		dmx[1] = 0;
		dmy[1] = 0;

		// tmp[0] and tmp[1] put the background at the bottom right; the bits effect below is
		// placed 51 pixels right of and tsize below that corner.
		tmp[0] = w - M.menubg.getWidth();

		tmp[1] = h - M.menubg.getHeight();

		// The labels are rebuilt on every pass, so a typed width or height shows at once.
		while (true) {
			// Sizes under 3 are replaced by 10 before each draw, so a map is never smaller than 3
			// by 3 tiles.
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

			M.G.setColor(255, 255, 255);
			M.G.fillRect(0, 0, w, h);

			M.G.drawImage(M.menubg, w
					- M.menubg.getWidth(), h
					- M.menubg.getHeight(),
					Graphics.TOP | Graphics.LEFT);
			im = 1;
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

			M.G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_LARGE));
			M.G.setColor(0, 0, 0);
			// text[0] is the title set by menu; this screen leaves it unchanged.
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

				// The browser does not return here; a chosen name comes back later through game().
				if (pos == 1)
					manager();

				if (pos == 2 | pos == 3) {
					if (pos == 2)
						click = mapx;
					if (pos == 3)
						click = mapy;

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
						if (clicked != null) FW.LC = null;
						Thread.sleep(100);
					} while (clicked == null);

					// The number is stored only for OK; the box allows up to 999, but create below
					// accepts only 3 to 255.
					if (clicked == con) {

						click = S.parseInt(FW.TB.getString());
						if (pos == 2)
							mapx = click;
						if (pos == 3)
							mapy = click;
					}

					// Give the display back to this canvas, or the text box stays on screen.
					Display.getDisplay(FW.fw).setCurrent(T);
					FW.CD = M.T;
				}

				if (pos == 4) {
					// Create needs 3 to 255 in both sizes, as savemap stores each as one byte, and
					// a name other than empty or just .lvl.
					if (mapx > 2 & mapy > 2 & mapx < 256 & mapy < 256) {
						if (name.compareTo("") != 0
								& name.compareTo(".lvl") != 0) {
							ledit = 0;
							leveleditor();
						}
					}
				}

				if (pos == 5) {
					// Continue needs a map in memory: layers is nonzero after a file or download
					// was read, and ledit is 1 after the editor ran.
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
	 * pos resets only when coming from the main menu; LEFT and RIGHT set values directly, and back
	 * stores them under indexes 5, 6 and 7 before leaving.
	 */
	public static void settings() throws Exception {
		if (come == 0)
			pos = 1;
		come = 1;

		// The labels are rebuilt on every pass, so a changed value shows at once.
		while (true) {
			text[1] = "Музыка: " + music;
			text[2] = "Тип управления: " + keystype;

			text[3] = "Графика: ";
			if (graphic == 0)
				text[3] += "высоко";
			if (graphic == 1)
				text[3] += "низко";

			text[4] = "Сброс";
			text[5] = "Назад";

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
			}

			if (key2 == GameCanvas.LEFT) {
				if (pos == 1)
					music = 0;
				if (pos == 2)
					keystype = 1;
				if (pos == 3)
					graphic = 1;
			}

			if (key2 == GameCanvas.FIRE) {
				if (pos == 4)  {
					// Reset deletes the store named Data and reruns gameloader, which reloads
					// every image and applies stored or default settings again.
					RS.delete("Data");
					gameloader();
				}
			}

			if (key2 == GameCanvas.FIRE & pos == 5) {
				rms = RS.open("Data");
				RS.set(rms, music + "", 5);
				RS.set(rms, graphic + "", 6);
				
				RS.set(rms, keystype + "", 7);
				
				RS.close(rms);
				game();
				break;
			}

		}
	}

	/**
	 * A fixed text page: pos stays on the last row, and only FIRE acts, returning to the main menu
	 * through game() with come 1.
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
	 * Lists bundled maps 0 to clvl, the highest reached, then a back row at index clvl+1; with
	 * clvl 2 the rows are 0, 1, 2 and back at 3. pos is kept only when coming back here with come
	 * 4.
	 */
	public static void maplist() throws Exception {
		if (come != 4)
			pos = 0;
		come = 4;

		text[1] = "";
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

					// come 0 makes game() skip every screen and load map pos at once.
					come = 0;
					game();
				}

				if (pos == clvl + 1)
					game();

			}
		}

	}

/**
 * Fetches one page of the online list, sorted by sort, sending the page as page+1. Rows come from
 * the response split by Lib_parse.html, followed by the sort, page and back rows. Changing sort or
 * page, or typing a page number, calls this method again to fetch anew.
 */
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
	 // This "no connection" branch runs for every return value of conn.open except -1.
	 if(conn.open("http://"+url+"/levels2.php?page="+(page+1)+"&sort="+sort) != -1)
		{
		 // After the message, game() with come 4 returns to the game menu.
		 G.drawString("Нет соединения :(",w/10,h-ha-5,Graphics.TOP|Graphics.LEFT);
		 T.repaint(); T.serviceRepaints();
		 Thread.sleep(1000);
		 come = 4;
		 game();
		}
		else
		{
		 G.drawString("Загрузка...",w/10,h-ha-5,Graphics.TOP|Graphics.LEFT);
		 T.repaint(); T.serviceRepaints();
		 Thread.sleep(1000);
		 conn.method("GET");
		 conn.header("UA", "NamoOnline");
         // A status other than 200 puts an error line in place of the list, so the three control
         // rows still work.
         i = conn.code();
			if(i != 200)
			{
         text[1] = "Ошибка "+i;
			}
			if(text[1].compareTo("") == 0) text[1] = conn.read();
            conn.close();
            // the last three entries are the sort order, the page and "back"
            Lib_parse.html(text[1]+"Сортировка: "+sort+"<hr>Страница: "+(page+1)+"<hr>Назад");
            pos = 0;
            do
            {
			G.setColor(255,255,255);
			G.fillRect(0,0,w,h);
			G.drawImage(menubg,w-menubg.getWidth(),h-menubg.getHeight(),Graphics.TOP|Graphics.LEFT);
            G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
            G.setColor(0,0,0);
            bits(tmp[0]+51,tmp[1]+tsize,1);
			G.drawString(text[0],w2-G.getFont().stringWidth(text[0])/2,10,Graphics.TOP|Graphics.LEFT);
			G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			im = 0;
			while((Lib_parse.len()-1) >= im)
			{
						if(im != pos)
						{
                            G.setColor(0,0,0);
                            G.drawString(Lib_parse.get(im),5,im*G.getFont().getHeight()+h/4,Graphics.TOP|Graphics.LEFT);
                        }
                        else
						{
                            G.setColor(0,0,0);
                            G.fillRect(0,im*G.getFont().getHeight()+h/4,G.getFont().stringWidth(Lib_parse.get(im))+10,G.getFont().getHeight());
                            G.setColor(255,255,255);
                            G.drawString(Lib_parse.get(im),5,im*G.getFont().getHeight()+h/4,Graphics.TOP|Graphics.LEFT);
			            }
						im++;
			}
            G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
            G.setColor(0,0,0);
            G.drawString(text[0],w2-G.getFont().stringWidth(text[0])/2,10,Graphics.TOP|Graphics.LEFT);
			G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			T.repaint(); T.serviceRepaints();
			Thread.sleep(25);
            key2 = Lib_ukey.getkeyreleased();
			// Up and down wrap around the whole list.
			if((((key2 != 0)?T.getGameAction(key2):0) == GameCanvas.UP))
			{
				if(pos == 0) pos = Lib_parse.len()-1;
				else pos--;
			}
			if((((key2 != 0)?T.getGameAction(key2):0) == GameCanvas.DOWN))
			{
				if(pos == (Lib_parse.len()-1)) pos = 0;
				else pos++;
			}
			// Only the last three rows react to LEFT and RIGHT: sort cycles name, rate, down one
			// way and the reverse the other way; the page goes down only above 0 and up only when
			// the list has more than 12 rows, that is at least 10 maps.
			if(pos > (Lib_parse.len()-4))
			{
			if((((key2 != 0)?T.getGameAction(key2):0) == GameCanvas.LEFT)) 
			{
			   if(pos == (Lib_parse.len()-3))
				{
				 if(sort.compareTo("name") == 0) sort = "down";
				 else if(sort.compareTo("rate") == 0) sort = "name";
				 else if(sort.compareTo("down") == 0) sort = "rate";
                 onlinemaplist();
                }
            if((pos == (Lib_parse.len()-2)) & (page > 0) )
				{
                page--;
                onlinemaplist();
                }
            }
			if((((key2 != 0)?T.getGameAction(key2):0) == GameCanvas.RIGHT))
			{
			  if(pos == (Lib_parse.len()-3))
				{
				 if(sort.compareTo("name") == 0) sort = "rate";
				 else if(sort.compareTo("rate") == 0) sort = "down";
				 else if(sort.compareTo("down") == 0) sort = "name";
                 onlinemaplist();
                }
              if((pos == (Lib_parse.len()-2)) & (Lib_parse.len() > 12) )
				{
                page++;
                onlinemaplist();
                }
              }
		 }
		   if((((key2 != 0)?T.getGameAction(key2):0) == GameCanvas.FIRE))
			{
		 if((pos < (Lib_parse.len()-3)) )
			{
             G.setColor(0,0,0);
			 if(conn.open("http://"+url+"/load.php?fl="+Lib_parse.get(pos)) != -1)
				{
				 G.drawString("Ошибка соединения :(",w/10,h-ha-5,Graphics.TOP|Graphics.LEFT);
				 T.repaint(); T.serviceRepaints();
				 Thread.sleep(1000);
           }
            else
				{
				 G.drawString("Загрузка...",w/10,h-ha-5,Graphics.TOP|Graphics.LEFT);
				 T.repaint(); T.serviceRepaints();
				 Thread.sleep(1000);
				 conn.method("GET");
				 conn.header("UA", "NamoOnline");
               i = conn.code();
               conn.close();
            }
            // The map is fetched and loaded whether or not the load.php request above succeeded;
            // where the map file can't be opened, the list stays.
            if(Lib_connect.connect("http://"+url+"/lvl/"+Lib_parse.get(pos)) == 0)
            {
            // A fetched map fills the layers; ledit 3 makes finishing or quitting the map return
            // to this list, and come 0 lets game() start play.
            i = Lib_connect.createb();
			Lib_connect.writeb();
			downloadmap();
			ledit = 3;
            come = 0;
           game();
            }
          }
			// FIRE on the page entry opens a numeric box. Size 3 allows pages up to 999.
			if(pos == (Lib_parse.len()-2))
			{
               FW.TB = new TextBox("Страница", ""+(page+1), 3, TextField.NUMERIC);
               Display.getDisplay(FW.fw).setCurrent(FW.TB);
               FW.CD = FW.TB;
               FW.TB.setCommandListener(FW.fw);
               con = new Command("\u041e\u041a", Command.OK, 1);
               cback = new Command("Назад", Command.BACK, 2);
               FW.CD.addCommand(con);
               FW.CD.addCommand(cback);
			   T.repaint(); T.serviceRepaints();
			   // wait until a command is chosen
			   do
				{
                      // FW.LC is polled and cleared once a choice is read, so a choice is consumed
                      // once and a stale one cannot leak into the next dialog.
                      clicked = FW.LC;
                      if(clicked != null) FW.LC = null;
					Thread.sleep(100);
               }while(clicked == null);
			   if(clicked == con)
				{
                    // The typed page replaces the current one only for OK. Back keeps the old page
                    // but still reloads the list. The box counts pages from 1, like the list; an
                    // empty box or 0 gives the first page, as the page never goes below 0.
                    page = Math.max(S.parseInt(FW.TB.getString())-1, 0);
               }
               Display.getDisplay(FW.fw).setCurrent(T);
               FW.CD = T;
               onlinemaplist();
           }
		}
		}while(!((((key2 != 0)?T.getGameAction(key2):0) == GameCanvas.FIRE) & (pos == (Lib_parse.len()-1))));
	}
	// game() with come 4 opens the game menu.
	game();
}

	/**
	 * Game menu: continue at the highest map reached, new game from map 0, bundled list, online
	 * list and back. pos starts on new game while no progress exists, and FIRE sets ledit 0 so
	 * game() loads the bundled file for map.
	 */
	public static void gamemenu() throws Exception {
		come = 0;
		if (clvl == 0) pos = 2;
		else pos = 1;
		text[1] = "Продолжить";
		text[2] = "Новая игра";
		text[3] = "Список карт";
		text[4] = "Онлайн-список";
		text[5] = "Назад";
		while (true) {
			G.setColor(255,255,255);
			G.fillRect(0,0,w,h);
			G.drawImage(menubg,w-menubg.getWidth(),h-menubg.getHeight(),Graphics.TOP|Graphics.LEFT);

			im = 1;
			while (5 >= im) {
				if (im != pos) {
					G.setColor(0, 0, 0);
					G.drawString(text[im], 5, (im * G.getFont().getHeight()) + (h / 4), Graphics.TOP | Graphics.LEFT);
				} else {
					G.setColor(0, 0, 0);
					G.fillRect(0, (im * G.getFont().getHeight()) + (h / 4), G.getFont().stringWidth(text[im]) + 10, G.getFont().getHeight());
					G.setColor(255, 255, 255);
					G.drawString(text[im], 5, (im * G.getFont().getHeight()) + (h / 4), Graphics.TOP | Graphics.LEFT);
				}
				im++;
			}
			G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
			G.setColor(0, 0, 0);
			G.drawString(text[0], w2 - (G.getFont().stringWidth(text[0]) / 2), 10, Graphics.TOP | Graphics.LEFT);
			G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			bits(tmp[0] + 51, tmp[1] + tsize, 1);
			T.repaint();
			T.serviceRepaints();
			Thread.sleep(25);
			int key = Lib_ukey.getkeyreleased();
			key2 = ((key != 0) ? T.getGameAction(key) : 0);
			if (key2 == GameCanvas.UP) {
				if (pos == 1) pos = 5; else pos--;
			}
			if (key2 == GameCanvas.DOWN) {
				if (pos == 5) pos = 1;
				else pos++;
			}
			if (key2 == GameCanvas.FIRE) {
				ledit = 0;
				if (pos == 1) {
					map = clvl;
					game();
				}
				if (pos == 2) {
					map = 0;
					game();
				}
				// The bundled list opens only once at least map 1 was reached.
				if (pos == 3 & clvl > 0) maplist();
				
				if (pos == 4) onlinemaplist();
				if (pos == 5) {
					come = 1;
					game();
				}
			}
		}
	}

	/**
	 * Main menu, where most screens lead back. Music starts only when come is 0, as on the first
	 * call from R; submenus come back through game() with come 1, so it is not restarted then.
	 */
	public static void menu() throws Exception {
		if (come == 0 & music == 1) {
			// Each P step that returns anything but -1 is followed by a 1 ms pause.
			if(P.load("/main.mid","audio/midi") != -1) Thread.sleep(1);
			if(P.loop(1) != -1) Thread.sleep(1);
			if(P.start() != -1) Thread.sleep(1);
		} else if (music == 0)
		 {
			P.stop();
		}
		tr[2] = 0;
		dmx[1] = 0;
		dmy[1] = 0;
		come = 0;
		pos = 1;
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
			G.drawImage(menubg,tmp[0],tmp[1],Graphics.TOP|Graphics.LEFT);
			im = 1;
			while (5 >= im) {
				if (im == pos) {
					G.setColor(0, 0, 0);
					// Rows are spaced by ha, the small-font height measured in gameloader, where
					// the other menus measure the current font.
					G.fillRect(0, (im * ha) + (h / 4), G.getFont().stringWidth(text[im]) + 10, ha);
					G.setColor(255, 255, 255);
					G.drawString(text[im], 5, (im * ha) + (h / 4), Graphics.TOP | Graphics.LEFT);
				} else {
					G.setColor(0, 0, 0);
					G.drawString(text[im], 5, (im * ha) + (h / 4), Graphics.TOP | Graphics.LEFT);
				}
				im++;
			}
			G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
			G.setColor(0, 0, 0);
			G.drawString(text[0], w2 - (G.getFont().stringWidth(text[0]) / 2), 10, Graphics.TOP | Graphics.LEFT);
			G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			bits(tmp[0] + 51, tmp[1] + tsize, 1);
			T.repaint();
			T.serviceRepaints();
			Thread.sleep(25);
			int key = Lib_ukey.getkeyreleased();
			key2 = ((key != 0) ? T.getGameAction(key) : 0);
			if (key2 == GameCanvas.UP) {
				if (pos == 1) pos = 5; else pos--;
			}
			if (key2 == GameCanvas.DOWN) {
				if (pos == 5) pos = 1; else pos++;
			}
			if (key2 == GameCanvas.FIRE) {
				if (pos == 1) gamemenu();
				if (pos == 2) levelprop();
				if (pos == 3) settings();
				if (pos == 4) info();
				if (pos == 5) exit();
			}
		}
	}

	/**
	 * Leaves test open for maploader, which must run right after. Progress is stored only when map
	 * passes clvl, so replaying an earlier map keeps the saved level.
	 */
	public static void currentlevel() throws Exception {
		test = S.open("/maps/test"+map+".lvl");
		if (test == null) {
			G.drawString("test"+map+".lvl не найден",w/10,h-ha-5,Graphics.TOP|Graphics.LEFT);
			T.repaint();
			T.serviceRepaints();
			Thread.sleep(1000);
			exit();
		}
		// remember the highest level reached
		if (clvl < map) {
			G.setColor(255, 255, 255);
			G.fillRect(0,0,w,h);
			
				G.setColor(0, 0, 0);
				G.drawString("Загрузка...",w/10,h-ha-5,Graphics.TOP|Graphics.LEFT);
			T.repaint(); T.serviceRepaints();
			clvl = map;
			rms = RS.open("Data");
			RS.set(rms, ""+clvl, 4);
			RS.close(rms);
		}
	}

	/**
	 * Reads mapx, mapy and the layer count, then fills all three layers with (mapx+1)*(mapy+1)
	 * values each from the file currentlevel opened, in the layout savemap writes. Then testmap
	 * places the player and mapoptimize blanks backgrounds under solid cells.
	 */
	public static void maploader() throws Exception {
		mapx = S.rb(test);
		mapy = S.rb(test);
		layers = S.rb(test);
		i3 = 0;
		while (2 >= i3) {
			Lib_array2d.setarr(i3);
			i = Lib_array2d.dim(mapx+1,mapy+1);
			i = 0;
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
		S.close(test);
		testmap();
		mapoptimize();
	}

/**
 * Clears to grey, or to white with graphic 0, and with graphic 0 draws the visible part of layer
 * 0. The visible range goes into dmx[2..3] and dmy[2..3] for drawmap2, so drawmap must run first
 * in each frame.
 */
public static void drawmap() throws Exception{
   G.setColor(140,140,140);
  // only a graphic setting of 0 or below switches to the white background and the tile layer
  for(i=graphic;i<=0;i++) {
    G.setColor(255,255,255);
  }
  G.fillRect(0,0,w,h);
   // dmx[1] -50 with tsize 24 and wt 10 gives columns 2 to 13, capped at mapx.
   dmx[2]=-dmx[1]/tsize+wt+1;
   dmy[2]=-dmy[1]/tsize+ht+1;
   if(dmy[2]>mapy){dmy[2]=mapy;}
   if(dmx[2]>mapx){dmx[2]=mapx;}
   dmy[3]=-dmy[1]/tsize;
   dmx[3]=-dmx[1]/tsize;
  // The inner loop reuses i and leaves it above 0, so the outer loop runs once.
  for(i=graphic;i<=0;i++){
     Lib_array2d.setarr(0);
    for (i = dmy[3]; i <= dmy[2]; i++) {
      for (i2 = dmx[3]; i2 <= dmx[2]; i2++) {
      G.drawImage(tile[Lib_array2d.getint(i2,i)],i2*tsize+dmx[1],i*tsize+dmy[1],Graphics.TOP|Graphics.LEFT);
      }
    }
  }
}
/**
 * Draws layer 1 over what is already on screen, the player included, using the range drawmap
 * stored.
 */
public static void drawmap2() throws Exception{
     Lib_array2d.setarr(1);
    for (i = dmy[3]; i <= dmy[2]; i++) {
      for (i2 = dmx[3]; i2 <= dmx[2]; i2++) {
      G.drawImage(tile[layer[1]+Lib_array2d.getint(i2,i)],i2*tsize+dmx[1],i*tsize+dmy[1],Graphics.TOP|Graphics.LEFT);
      }
    }
}
// returns -1 when the tile under the given map point is solid (1 or 2), otherwise 0
public static int block(int x, int y) throws Exception {
  // Sets tx and ty to the cell it tested, which phys and portalshoot read afterwards; it reads the
  // layer selected last, so callers pick layer 1 first. With tsize 24 the point (50, 30) tests
  // cell (2, 1).
  int i=0;
  tx=x/tsize;
  ty=y/tsize;
  if((Lib_array2d.getint(tx,ty)!=0) & (Lib_array2d.getint(tx,ty)<3)) {
      i=-1;
    }
  return i;
}
/**
 * Reads layer 2 at up to four points around the player after this frame's motion, the left and
 * right sides at y and one tile lower, and acts on the first value above 1. Map pixels are found
 * by subtracting the camera offset from screen positions.
 */
public static void scripts() throws Exception{
   Lib_array2d.setarr(2);
     scx=(x-1+iner-dmx[1])/tsize;
     scy=(y+usk-dmy[1])/tsize;
    i=Lib_array2d.getint(scx,scy);
    if(i<2){
         scx=(x+plw+iner-dmx[1])/tsize;
         scy=(y+usk-dmy[1])/tsize;
          i=Lib_array2d.getint(scx,scy);
       }
    if(i<2){ 
          scx=(x-1+iner-dmx[1])/tsize;
          scy=(y+tsize+usk-dmy[1])/tsize;
          i=Lib_array2d.getint(scx,scy);
      }
     if(i<2){
          scx=(x+plw+iner-dmx[1])/tsize;
          scy=(y+tsize+usk-dmy[1])/tsize;
          i=Lib_array2d.getint(scx,scy);
      }
    if(i>1){
       // 2 ends the map: the restart point is cleared, editor tests and online maps return where
       // they came from, and bundled play goes to the next map, so with maps 4 finishing map 4
       // leads to map 0.
       if(i==2){ 
         spawnx=0; 
         spawny=0;
         if(ledit==2){leveleditor();}
          if(ledit==3){onlinemaplist();}
          map++; if(map>maps){map=0;}
      game(); 
      }         
      // 3 flashes white and waits 11 frames of 25 ms, in which -7 quits, then restarts the player
      // through testmap, which also clears the portals.
      if(i==3){
          G.setColor(255,255,255);
          G.fillRect(0,0,w,h);
          T.repaint();
          T.serviceRepaints();
         for(i3=0;i3<=10;i3++) {
          key2=Lib_ukey.getkeyreleased();
           if(key2==-7){ if(ledit==2){leveleditor();} menu();}
          Thread.sleep(25);
         }
      testmap();
      }
      // 4 moves the restart point to the top-left pixel of that cell; testmap then uses it in
      // place of the spawn cell.
      if(i==4){ 
           spawnx=scx*tsize;
           spawny=scy*tsize;
      }
      // 50 steps the layer-1 cell at the same place from 5 to 51 to 52, one step per frame, and
      // remembers it in scx2 and scy2.
      if(i==50){ 
        Lib_array2d.setarr(1);
                         scx2=scx;
                         scy2=scy;
         if(Lib_array2d.getint(scx,scy)==51){
          Lib_array2d.putint(scx,scy, 52);}
         if(Lib_array2d.getint(scx,scy)==5){
          Lib_array2d.putint(scx,scy, 51);}
         }
     }
    // Once the player is off that cell, the remembered cell steps back from 52 to 51 to 5, one per
    // frame, and is forgotten at 5; as 0 means none, a cell in row 0 or column 0 is not stepped
    // back.
    if(scx2!=0 & scy2!=0 & i!=50){
            Lib_array2d.setarr(1);
        if(Lib_array2d.getint(scx2,scy2)==51){
          Lib_array2d.putint(scx2,scy2, 5);}
        if(Lib_array2d.getint(scx2,scy2)==52){
          Lib_array2d.putint(scx2,scy2, 51);}
     if(Lib_array2d.getint(scx2,scy2)==5){scx2=0;scy2=0;}
    }
}
/**
 * Updates speeds and resolves collisions but does not move x or y; camera() applies the motion
 * afterwards. Each test looks where the hitbox will be after this frame's speed.
 */
public static void phys() throws Exception{
  // usk2 and iner2 toggle each frame, so gravity adds 1 to usk and friction takes 1 off iner's
  // size every second frame.
  usk2++;
  iner2++;
  if(usk2>1){usk++;usk2=0;}
  if(iner2>1){if(iner>0){iner--;}if(iner<0){iner++;}iner2=0;}
  if(usk>15){usk=15;}if(usk<-15){usk=-15;}
  if(iner>15){iner=15;}if(iner<-15){iner=-15;}
  // A jump takes jspeed off usk, 0 becoming -5 by default, and sets usk2 so gravity acts again on
  // the next frame.
  if(jump==1){usk=usk-jspeed;usk2=1;jump=0;}
  Lib_array2d.setarr(1);
  // Floor: if either bottom corner would enter a solid cell or pass the map bottom, the feet go on
  // that cell's top and usk is cleared; with ty 10, tsize 24, plh 24 and dmy[1] -100, y becomes
  // 116. ty comes from the second block call, as | evaluates both sides.
  if((block(x-dmx[1],y+plh+usk-dmy[1])|block(x+plw-1-dmx[1],y+plh+usk-dmy[1])|(y+plh+usk-dmy[1]>mapy*tsize?-1:0))!=0){
        y=ty*tsize-plh+dmy[1];
  usk=0;
  }
  // Ceiling works the same way, and row 0 counts as solid since points above tsize are blocked.
  if((block(x-dmx[1],y-1+usk-dmy[1])|block(x+plw-1-dmx[1],y-1+usk-dmy[1])|(y-1+usk-dmy[1]<tsize?-1:0))!=0){
  y=(ty+1)*tsize+dmy[1];
  usk=0;
  }
  // Right and left walls use iner the same way; column 0 and the area past mapx*tsize-plw act as
  // walls.
  if((block(x+plw+iner-dmx[1],y+plh-1-dmy[1])|block(x+plw+iner-dmx[1],y+1-dmy[1])|(x+iner-dmx[1]>mapx*tsize-plw?-1:0))!=0){
  x=tx*tsize-plw+dmx[1];
  iner=0;
  }
  if((block(x-1+iner-dmx[1],y+plh-1-dmy[1])|block(x-1+iner-dmx[1],y+1-dmy[1])|(x+iner-dmx[1]<tsize?-1:0))!=0){
  x=(tx+1)*tsize+dmx[1];
  iner=0;
  }
}
/**
 * Keeps the player at w2-7 and h2 on screen by moving the map, and moves the player on screen only
 * while the offset is clamped. With w2 120 and x 113, iner 3 moves dmx[1] by -3 and x stays 113;
 * at the left edge iner -3 gives dmx[1] 3, clamped back to 0, and x becomes 110.
 */
public static void camera() throws Exception{
  if(x!=w2-7-iner){
    dmx[1]=dmx[1]+w2-x-7-iner;
    if(dmx[1]<allmapx){dmx[1]=allmapx;}
    if(dmx[1]>0){dmx[1]=0;}
    if(dmx[1]<0 & dmx[1]>allmapx){x=w2-7;}
  }
  if(y!=h2-usk){
    dmy[1]=dmy[1]+h2-y-usk;
    if(dmy[1]<allmapy){dmy[1]=allmapy;}
    if(dmy[1]>0){dmy[1]=0;}
    if(dmy[1]<0 & dmy[1]>allmapy){y=h2;}
  }
  if(dmx[1]==0 | dmx[1]==allmapx){x=x+iner;}
  if(dmy[1]==0 | dmy[1]==allmapy){y=y+usk;}
}
// moves the player out of the other portal and turns the speed to its side
public static void portalphys() throws Exception {
  // Entered with i as the portal touched; it turns i to the other portal and i2 to the entry one,
  // so i 2 becomes 1 with i2 2. The camera centres on the exit, the player is put beside its face,
  // and the speed is redirected by the pair of faces.
  i++;
  i2=1;
  if (i==3) {
    i=1;
    i2=2;
  }
  dmx[1]=-px[i]+w2;
  dmy[1]=-py[i]+h2;
  if(dmx[1]<allmapx){
    dmx[1]=allmapx;
  }
  if(dmy[1]<allmapy){dmy[1]=allmapy;}
  if(dmx[1]>0){dmx[1]=0;}
  if(dmy[1]>0){dmy[1]=0;}
  usk2=1;
  iner2=1;
  // The player appears above a top face, right of a right face, below a bottom face or left of a
  // left face, in screen pixels under the new camera offset.
  if(vr[i]==1){
    x=px[i]+dmx[1]+sipl[0];
    y=py[i]-plh+dmy[1];
  }
  if(vr[i]==2){
    x=px[i]+dmx[1]+1;
    y=py[i]+dmy[1];
  }
  if(vr[i]==3){
    x=px[i]+dmx[1]+sipl[0];
    y=py[i]+dmy[1]+1;
  }
  if(vr[i]==4){
    x=px[i]+dmx[1]-plw;
    y=py[i]+dmy[1];
  }
  if(vr[i]==2){vcr=0;}
  if(vr[i]==4){vcr=11;}
  // Exit on a top face: from a top or bottom entry the vertical speed is reversed and kept at
  // least 5 upward, and a larger speed gains 1, so falling at 12 into a top face leaves at -13.
  if(vr[i]==1 & vr[i2]==1|vr[i]==1 & vr[i2]==3){usk=-usk;
  if(usk>-5){usk=-5;}if(usk<-5){usk--;}
  }
  if(vr[i]==3 & vr[i2]==3){usk=-usk;}
  if(vr[i]==1 & vr[i2]==2|vr[i]==1 & vr[i2]==4){iner=0;
  if(usk>-5){usk=-5;}if(usk<-5){usk--;}}
  // Side exits turn vertical speed into horizontal: falling at 10 into a top face and leaving a
  // left face gives iner -10 and usk 0.
  if(vr[i]==4 & vr[i2]==1|vr[i]==2 & vr[i2]==3){iner=-usk;
  usk=0;}
  if(vr[i]==2 & vr[i2]==1|vr[i]==4 & vr[i2]==3){iner=usk;
  usk=0;}
  if(vr[i]==2 & vr[i2]==2){
    iner=-iner;
    if(iner<2){iner=2;}
  }
  if(vr[i]==4 & vr[i2]==4){iner=-iner;
  if(iner>-2){iner=-2;}
  }
  // Makes the play loop redo camera and drawmap this frame from the new position.
  tr[0]=-1;
}
public static void reload() throws Exception{
  vr[1]=0;
  vr[2]=0;
}
/**
 * Tests each portal against the hitbox in map pixels after this frame's motion, only while both
 * portals are placed: top and bottom faces use the feet-to-head span and a horizontal overlap kept
 * 5 pixels inside each side, side faces a band at the player's height that includes iner.
 */
public static void portals() throws Exception {
  if(vr[1]!=0&vr[2]!=0){
    // i2 is reset to 0 here, and portalphys then sets it nonzero, so at most one teleport happens
    // per call; the checks are exclusive, as portalphys turns i to the exit portal.
    i2=0;
    for (i=1;i<=2;i++) {
      if (i2==0) {
      if(vr[i]==1 & px[i]<=x+plw-dmx[1]-5 & px[i]>=x-dmx[1]-tsize+5 & py[i]<=y+plh+usk-dmy[1]&py[i]>=y+usk-dmy[1]){
         portalphys();
      }
      else if(vr[i]==2 & px[i]<=x+tsize+iner-dmx[1] & px[i]>=x+iner-dmx[1] & py[i]+1<=y-dmy[1]+tsize/2 & py[i]+1>=y-dmy[1]-5){
          portalphys();
      }
      else if(vr[i]==3 & px[i]<=x+plw-dmx[1]-5 & px[i]>=x-dmx[1]-tsize+5 & py[i]<=y+plh+usk-dmy[1]&py[i]>=y+usk-dmy[1]){
        portalphys();
      }
      else if(vr[i]==4 & px[i]<=x+plw-1+iner-dmx[1] & px[i]>=x-tsize+plw-1+iner-dmx[1] & py[i]+1<=y-dmy[1]+tsize/2 & py[i]+1>=y-dmy[1]-5){
          portalphys();
      } 
        }
      }
}
}
/**
 * Draws each placed portal as a tsize line along its face, colour 1 orange and colour 2 blue; a
 * portal off screen gets a 3 by 3 marker clamped to the screen edge, purple when both markers fall
 * on the same spot.
 */
public static void portalsdraw() throws Exception{
  for (i=1;i<=2;i++) {
    if(vr[i]!=0){
      if(i==1){G.setColor(255,128,0);}
         if(i==2){G.setColor(0,50,255);}
      if(vr[i]==1|vr[i]==3){G.drawLine(px[i]+dmx[1],py[i]+dmy[1],px[i]+tsize-1+dmx[1],py[i]+dmy[1]);}
      if(vr[i]==2|vr[i]==4){G.drawLine(px[i]+dmx[1],py[i]+dmy[1],px[i]+dmx[1],py[i]+tsize-1+dmy[1]);}
      if(vr[i]==2|vr[i]==4){mety[i]=tsize;}
      if(vr[i]==1|vr[i]==3){metx[i]=tsize;}
      // portal off screen: draw a marker at the screen edge
      if(px[i]+dmx[1]+iner>w|px[i]+tsize+dmx[1]+iner<0|py[i]+dmy[1]+usk>h|py[i]+tsize+dmy[1]+usk<0){
        metx[i]=px[i]+dmx[1]-3+tsize/2;mety[i]=py[i]+dmy[1]-3+tsize/2;
      if(px[i]+dmx[1]>w){metx[i]=w-3;}if(py[i]+dmy[1]>h){mety[i]=h-3;}if(px[i]+dmx[1]<0){metx[i]=0;}if(py[i]+dmy[1]<0){mety[i]=0;}
        if(metx[1]==metx[2]&mety[1]==mety[2]){G.setColor(123,15,123);}  
      G.fillRect(metx[i],mety[i],3,3);
      }
    }
  }
}

    /**
     * Draws particles only for portals within one tile of the screen; a portal with face 0 gets
     * type 0, so its points fade. The loop index i2 also tells bits which rows to use.
     */
    public static void portalbits() throws Exception {
        for (i2 = 1; i2 <= 2; i2++) {
            if ((px[i2] + dmx[1] > -tsize) & (px[i2] + dmx[1] < w + tsize) & (py[i2] + dmy[1] > -tsize) & (py[i2] + dmy[1] < h + tsize)) {
                if (i2 == 1) G.setColor(255, 128, 0);
                if (i2 == 2) G.setColor(0, 50, 255);
                bits(px[i2], py[i2], vr[i2]);
            }
        }
    }

    /**
     * Moves a shot started by setting pox and poy. On its first frame pwall takes the colour and
     * the shot starts one step behind the player's centre (x+5, y+9), so the first move lands on
     * the centre; each frame moves it one step and adds any camera change since the last frame, as
     * spx and spy are screen pixels.
     */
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

                // Key type 1 goes back to walk mode after firing; key type 2 switches to the other
                // colour for the next shot.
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

                spx[pwall] = spx[pwall] - pox;
                spy[pwall] = spy[pwall] - poy;
            }
            if (pwall != 0) {
                if (pwall == 1) G.setColor(255, 128, 0);
                if (pwall == 2) G.setColor(0, 50, 255);

                spx[pwall] = spx[pwall] + pox + (-dmx[0] + dmx[1]);// deleting affect of the map shift
                spy[pwall] = spy[pwall] + poy + (-dmy[0] + dmy[1]);
                dmx[0] = dmx[1];
                dmy[0] = dmy[1];

                Lib_array2d.setarr(1);
                // Checks 42 points from 0 to 41 pixels along ang, covering the next move, and
                // stops at a solid cell or a cell of value 5; leaving the map's inner area cancels
                // the shot.
                for (i = 0; i <= 41; i++) { // trace the shot
                    ix = F.tI(F.M(F.C(F.tR(F.fI(ang))), F.fI(i)));
                    iy = F.tI(F.M(F.s(F.tR(F.fI(ang))), F.fI(i)));

                    if ((block(spx[pwall] + ix - dmx[1], spy[pwall] + iy - dmy[1]) != 0) | (Lib_array2d.getint((spx[pwall] + ix - dmx[1]) / tsize, (spy[pwall] + iy - dmy[1]) / tsize) == 5)) break;

                    if ((spy[pwall] + iy - dmy[1] > mapy * tsize) | (spy[pwall] + iy - dmy[1] < tsize) | (spx[pwall] + ix - dmx[1] > mapx * tsize) | (spx[pwall] + ix - dmx[1] < tsize)) {
                        pwall = 0;
                    }
                    if (pwall == 0) break;
                }

                if (pwall != 0) {
                    Lib_array2d.setarr(1);
                    i = Lib_array2d.getint((spx[pwall] + ix - dmx[1]) / tsize, (spy[pwall] + iy - dmy[1]) / tsize);
                    // A solid hit other than values 2 and 5 places a portal; tx and ty come from
                    // the block call in this test.
                    if ((block(spx[pwall] + ix - dmx[1], spy[pwall] + iy - dmy[1]) != 0) & (i != 2) & (i != 5)) {
                        if (vr[0] == 0) {
                            // The face comes from where the hit lies in the tile: offset 0 means
                            // the top or left edge, 23 the right or bottom edge, each only if the
                            // cell beyond that edge is empty. Cells on the map border use the
                            // border side instead, and a straight shot's vr[0] overrides both.
                            pox = (spx[pwall] + ix - dmx[1]) % tsize; // pox, poy is a pos of the portal on approp. PORTAL WALL
                            poy = (spy[pwall] + iy - dmy[1]) % tsize;
                            pox = (pox - pox / 41); // 23 is a maximum shift
                            poy = (poy - pox / 41);

                            // portal vector
                            vr[pwall] = 0;

                            Lib_array2d.setarr(1);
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
                                if ((ty == mapy) & (Lib_array2d.getint(tx, mapy - 1) == 0)) vr[pwall] = 1;
                                if ((tx == 0) & (Lib_array2d.getint(1, ty) == 0)) vr[pwall] = 2;
                                if ((ty == 0) & (Lib_array2d.getint(tx, 1) == 0)) vr[pwall] = 3;
                                if ((tx == mapx) & (Lib_array2d.getint(mapx - 1, ty) == 0)) vr[pwall] = 4;
                            }
                        } else vr[pwall] = vr[0]; // reuse the preset portal vector

                        // Positions sit just outside the face: a top face at ty*tsize-1, a right
                        // face at (tx+1)*tsize.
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

                        // No face found, or both portals on the same spot, restores both portals
                        // from tmp; otherwise the new portal's particles are seeded, with i2
                        // picking their rows.
                        if ((vr[pwall] == 0) | ((vr[1] == vr[2]) & (px[1] == px[2]) & (py[1] == py[2]) & (px[1] != 0) & (px[2] != 0))) { // undo all
                            vr[1] = tmp[0];
                            px[1] = tmp[1];
                            py[1] = tmp[2];
                            vr[2] = tmp[5];
                            px[2] = tmp[3];
                            py[2] = tmp[4];
                        } else {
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
                        // Cells 2 and 5 end the shot without a portal; otherwise nothing was hit
                        // and the shot is drawn to move on next frame.
                        if ((i == 2) | (i == 5)) {
                            pox = 0;
                            poy = 0;
                            pwall = 0;
                            vr[0] = 0;
                        } else G.fillRect(spx[pwall] - 1, spy[pwall] - 1, 3, 3); // draw the flying shot
                    }
                } else {
                    // A shot that left the map ends with the portals as they were.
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
        dmx[0] = dmx[1];
        dmy[0] = dmy[1];
        // Free look: held arrows or 2, 4, 6 and 8 pan the map 5 pixels per frame within its bounds
        // while play is paused; the player, the aim line and a shot in flight are shifted by the
        // pan so they stay on their map spots. The camera is restored after 7, #, -6 or -7.
        do {
            for (i = 1; i <= Lib_ukey.getkeynum(); i++) { // scroll the view with the keys
                key = Lib_ukey.getkey(i);
                if ((key != 0 ? T.getGameAction(key) : 0) == RIGHT | key == KEY_NUM6) dmx[1] = dmx[1] - 5;
                if ((key != 0 ? T.getGameAction(key) : 0) == LEFT | key == KEY_NUM4) dmx[1] = dmx[1] + 5;

                if ((key != 0 ? T.getGameAction(key) : 0) == UP | key == KEY_NUM2) dmy[1] = dmy[1] + 5;
                if ((key != 0 ? T.getGameAction(key) : 0) == DOWN | key == KEY_NUM8) dmy[1] = dmy[1] - 5;
            }

            if (dmx[1] < allmapx) dmx[1] = allmapx;
            if (dmx[1] > 0) dmx[1] = 0;
            if (dmy[1] < allmapy) dmy[1] = allmapy;
            if (dmy[1] > 0) dmy[1] = 0;

            drawmap();

            // In aim mode the line runs from the player's centre to ix and iy, which aim sets in
            // screen pixels before calling view.
            if (tr[1] != 0) {
                if (r == 1) G.setColor(255, 128, 0);
                if (r == 2) G.setColor(0, 50, 255);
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
        dmx[1] = dmx[0];
        dmy[1] = dmy[0];
        // The key that ended view mode is used up, so the caller does not act on it too.
        key2 = 0;
    }

    /**
     * Aim mode: draws a line from the player's centre along ang one tile per step up to w2/tsize
     * tiles, 5 when w2 is 120 and tsize 24, stopping at the map edge or a solid cell. FIRE
     * launches a shot along ang and leaves aim mode; -6 or -7 leave without one.
     */
    public static void aim() throws Exception {
        if ((pox == 0) & (poy == 0)) {
            if (r == 0) r = 1;
            if (r == 1) G.setColor(255, 128, 0);
            if (r == 2) G.setColor(0, 50, 255);

            Lib_array2d.setarr(1);
            for (i = 0; i <= w2 / tsize; i++) { // making aim line
                ix = F.tI(F.M(F.M(F.C(F.tR(F.fI(ang))), F.fI(tsize)), F.fI(i)) + F.fI(x) - F.fI(dmx[1]) + F.fI(5)); // i - number of tiles (distance)
                iy = F.tI(F.M(F.M(F.s(F.tR(F.fI(ang))), F.fI(tsize)), F.fI(i)) + F.fI(y) - F.fI(dmy[1]) + F.fI(9));

                if (((ix < 0) | (ix > mapx * tsize) | (iy < 0) | (iy > mapy * tsize)) || (block(ix, iy) != 0)) break;
            }

            G.drawLine(x + 5, y + 9, F.tI(F.M(F.M(F.C(F.tR(F.fI(ang))), F.fI(tsize)), F.fI(i)) + F.fI(x) + F.fI(5)), F.tI(F.M(F.M(F.s(F.tR(F.fI(ang))), F.fI(tsize)), F.fI(i)) + F.fI(y) + F.fI(9)));

            int pressed = Lib_ukey.getkey(1);
            key = pressed != 0 ? T.getGameAction(pressed) : 0;
            // Holding UP or DOWN turns faster over time: each frame ang moves by sng/5 plus or
            // minus 1 while sng grows toward 15 in size, so the step goes from 1 to 4; UP with sng
            // -5 moves ang by -2. Letting go resets sng.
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
            // With keystype 1 '#' switches colour; otherwise it opens view mode like 7 does with
            // keystype 1.
            if (key2 == KEY_POUND) {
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

            // ang is kept in ang2, which key type 2 reuses when it enters aim mode again.
            if ((key2 != 0 ? T.getGameAction(key2) : 0) == FIRE) {
                tr[1] = 0;
                ang2 = ang;
                pox = F.tI(F.M(F.C(F.tR(F.fI(ang))), F.fI(41)));
                poy = F.tI(F.M(F.s(F.tR(F.fI(ang))), F.fI(41)));
            }
        }
    }

	/**
	 * Input for key type 1, skipped in aim mode. With r 0 the player walks: held keys change speed
	 * and jump, released keys open aim or view, quit, clear portals or pick a colour. With a
	 * colour chosen and no shot in flight, a released direction key fires in one of eight
	 * directions.
	 */
	public static void keys() throws Exception
	{
		if(tr[1] == 0)
		{
			if(r == 0)
			{
				key2 = Lib_ukey.getkeyreleased();
				
				if(key2 == -6)
				{
					tr[1] = -1;
				}
				
				// Quitting returns to the editor after a test, to the online list for a downloaded
				// map, and to the main menu otherwise.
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
				
				if(key2 == KEY_NUM7)
				{
					view();
				}
				
				if(key2 == KEY_NUM0)
				{
					reload();
				}
				
				if(key2 == KEY_STAR)
				{
					r = 1;
				}
				
				if(key2 == KEY_POUND)
				{
					r = 2;
				}
				
				for(i = 1; i <= Lib_ukey.getkeynum(); i++)
				{
					key = Lib_ukey.getkey(i);
					
					// Each frame a held direction moves iner by 1 toward that side, up to 4 from
					// the keys alone; from -3, RIGHT gives -2.
					if((key != 0 ? T.getGameAction(key) : 0) == RIGHT)
					{
						if(iner >= 0 & iner < 4)
						{
							iner++;
						}
						
						if(iner <= 0)
						{
							iner++;
						}
					}
					
					if(key == KEY_NUM1)
					{
						if(iner <= 0 & iner > -4)
						{
							iner--;
						}
						
						if(iner >= 0)
						{
							iner--;
						}
						
						// A jump is allowed only when standing: no vertical speed, usk2 at 0, and
						// solid ground under a bottom corner.
						if(usk == 0 & usk2 == 0 & (block(x - dmx[1], y + plh + usk - dmy[1]) | block((x + plw - 1) - dmx[1], y + plh + usk - dmy[1])) != 0)
						{
							jump = 1;
						}
					}
					
					if(key == KEY_NUM3)
					{
						if(iner >= 0 & iner < 4)
						{
							iner++;
						}
						
						if(iner <= 0)
						{
							iner++;
						}
						
						if(usk == 0 & usk2 == 0 & (block(x - dmx[1], y + plh + usk - dmy[1]) | block((x + plw - 1) - dmx[1], y + plh + usk - dmy[1])) != 0)
						{
							jump = 1;
						}
					}
					
					if((key != 0 ? T.getGameAction(key) : 0) == LEFT)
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
					
					if((key != 0 ? T.getGameAction(key) : 0) == UP)
					{
						if(usk == 0 & usk2 == 0 & (block(x - dmx[1], y + plh + usk - dmy[1]) | block((x + plw - 1) - dmx[1], y + plh + usk - dmy[1])) != 0)
						{
							jump = 1;
						}
					}
					
					// Never true: moving down is disabled
					if(0 == 1)
					{
						if((key != 0 ? T.getGameAction(key) : 0) == DOWN)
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
					tr[1] = -1;
				}
				
				if(key2 == KEY_NUM0)
				{
					reload();
				}
				
				// The * key and the # key choose portal colour 1 (orange) or 2 (blue).
				// Pressing the key for the colour already chosen sets r back to 0.
				if(key2 == KEY_STAR & r == 1)
				{
					r = 0;
				}
				
				if(key2 == KEY_POUND & r == 2)
				{
					r = 0;
				}
				
				if(key2 == KEY_STAR & r == 2)
				{
					r = 1;
				}
				
				if(key2 == KEY_POUND & r == 1)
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
				
				// -1 marks no direction; straight shots also preset vr[0] to the face opposite
				// their travel, so a shot to the right lands on a left face.
				ang = -1;
				
				if(key2 == KEY_NUM1)
				{
					ang = 225;
				}
				
				if((key2 != 0 ? T.getGameAction(key2) : 0) == UP)
				{
					ang = 270;
					vr[0] = 3;
				}
				
				if(key2 == KEY_NUM3)
				{
					ang = 315;
				}
				
				if((key2 != 0 ? T.getGameAction(key2) : 0) == LEFT)
				{
					ang = 180;
					vr[0] = 2;
				}
				
				if((key2 != 0 ? T.getGameAction(key2) : 0) == RIGHT)
				{
					ang = 0;
					vr[0] = 4;
				}
				
				if(key2 == KEY_NUM7)
				{
					ang = 135;
				}
				
				if((key2 != 0 ? T.getGameAction(key2) : 0) == DOWN)
				{
					ang = 90;
					vr[0] = 1;
				}
				
				if(key2 == KEY_NUM9)
				{
					ang = 45;
				}
				
				// Portal shot vector of length 41 in the chosen direction
				if(ang != -1)
				{
					pox = F.tI(F.M(F.C(F.tR(F.fI(ang))), F.fI(41)));
					poy = F.tI(F.M(F.s(F.tR(F.fI(ang))), F.fI(41)));
				}
			}
		}
	}
	
	/**
	 * Input for key type 2, skipped in aim mode: held raw codes -3 and -4 walk, -1 jumps, digits
	 * fire in eight directions, * swaps colour, # opens view and -6 enters aim from the last
	 * shot's angle.
	 */
	public static void keys2() throws Exception
	{
		if(tr[1] == 0)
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
			
			if(key2 == KEY_NUM0)
			{
				reload();
			}
			
			if(key2 == KEY_STAR)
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
			
			if(key2 == KEY_POUND)
			{
				view();
			}
			
			if(pox == 0 & poy == 0)
			{
				if(key2 == -7)
				{
					menu();
				}
				
				if(key2 == KEY_NUM0)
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
				
				// A small square at the bottom left shows the chosen colour.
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
					// instead of game actions.
					if(key == -4)
					{
						if(iner >= 0 & iner < 4)
						{
							iner++;
						}
						
						// Reaching speed 4 sets iner to iner2+3, so 3 or 4 depending on the
						// friction counter; a turn from the other direction adds or takes 1 minus
						// iner2.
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
					
					if(key == -1 & usk == 0 & usk2 == 0 & (block(x - dmx[1], y + plh + usk - dmy[1]) | block((x + plw - 1) - dmx[1], y + plh + usk - dmy[1])) != 0)
					{
						jump = 1;
					}
					
					// Never true: moving down is disabled
					if(key == -2 & 0 == 1)
					{
						usk--;
					}
				}
				
				if(key2 == KEY_NUM1)
				{
					ang = 225;
				}
				
				if(key2 == KEY_NUM2)
				{
					ang = 270;
					vr[0] = 3;
				}
				
				if(key2 == KEY_NUM3)
				{
					ang = 315;
				}
				
				if(key2 == KEY_NUM4)
				{
					ang = 180;
					vr[0] = 2;
				}
				
				if(key2 == KEY_NUM6)
				{
					ang = 0;
					vr[0] = 4;
				}
				
				if(key2 == KEY_NUM7)
				{
					ang = 135;
				}
				
				if(key2 == KEY_NUM8)
				{
					ang = 90;
					vr[0] = 1;
				}
				
				if(key2 == KEY_NUM9)
				{
					ang = 45;
				}
				
				// Portal shot vector of length 41 in the chosen direction
				if(ang != -1)
				{
					ang2 = ang;
					pox = F.tI(F.M(F.C(F.tR(F.fI(ang))), F.fI(41)));
					poy = F.tI(F.M(F.s(F.tR(F.fI(ang))), F.fI(41)));
				}
				
				if(key2 == -6)
				{
					tr[1] = -1;
					ang = ang2;
				}
			}
		}
	}
	
	/**
	 * Picks the player frame from the first two held keys and the motion: 1 to 6 is the run cycle,
	 * stepping every 3 frames while a move key is held, 7 is sliding with no move key, 0 is
	 * standing, and 8, 9 and 10 are rising, near the top and falling; vcr picks the facing.
	 */
	public static void animation() throws Exception
	{
		key = Lib_ukey.getkey(1);
		key2 = Lib_ukey.getkey(2);
		
		if((key != 0 ? T.getGameAction(key) : 0) == RIGHT | (key2 != 0 ? T.getGameAction(key2) : 0) == RIGHT | key == KEY_NUM3)
		{
			if((key != 0 ? T.getGameAction(key) : 0) != LEFT & (key2 != 0 ? T.getGameAction(key2) : 0) != LEFT)
			{
				vcr = 0;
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
		
		if((key != 0 ? T.getGameAction(key) : 0) == LEFT | (key2 != 0 ? T.getGameAction(key2) : 0) == LEFT | key == KEY_NUM1)
		{
			if((key != 0 ? T.getGameAction(key) : 0) != RIGHT & (key2 != 0 ? T.getGameAction(key2) : 0) != RIGHT)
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
			if(key == KEY_NUM7)
			{
				vcr = 11;
			}
			
			if(key == KEY_NUM9)
			{
				vcr = 0;
			}
		}
		
		if(iner != 0 & key != KEY_NUM1 & key != KEY_NUM3 & key2 != KEY_NUM1 & key2 != KEY_NUM3)
		{
			if((key != 0 ? T.getGameAction(key) : 0) != LEFT & (key != 0 ? T.getGameAction(key) : 0) != RIGHT)
			{
				if((key2 != 0 ? T.getGameAction(key2) : 0) != LEFT & (key2 != 0 ? T.getGameAction(key2) : 0) != RIGHT)
				{
					cr = 7;
				}
			}
		}
		
		Lib_array2d.setarr(1);
		
		if((block(x - dmx[1], y + plh + usk - dmy[1]) | block((x + plw - 1) - dmx[1], y + plh + usk - dmy[1])) != 0 | y + plh + usk - dmy[1] > mapy*tsize)
		{
			if(iner == 0 & usk == 0)
			{
				cr = 0;
			}
		}
		else
		{
			if(usk < 0)
			{
				cr = 8;
			}
			
			if(usk > 0)
			{
				cr = 10;
			}
			
			// Speeds from -1 to 1 in the air show frame 9, overriding 8 or 10.
			if(usk > -2 & usk < 2)
			{
				cr = 9;
			}
		}
	}
	
	/**
	 * Dispatches on come to a screen, and those screens do not come back, so only come values
	 * other than 1 to 4 reach play. The loop order matters: portals runs on this frame's speeds
	 * before phys changes them, camera applies phys's motion, the sprite goes between layer 0 and
	 * layer 1, and input comes last so a new shot moves on the next frame.
	 */
	public static void game() throws Exception
	{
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
		
		P.stop();
		
		// ledit 2 and 3 skip loading because the editor or downloadmap already filled the layers
		// and placed the player.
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
			
			// After a teleport the camera and map are redone once so the frame shows the exit
			// side.
			if(tr[0] != 0)
			{
				camera();
				
				drawmap();
				
				tr[0] = 0;
			}
			
			if(tr[1] != 0)
			{
				aim();
			}
			
			animation();
			
			G.drawImage(chell[cr + vcr], x - sipl[cr], y, Graphics.TOP | Graphics.LEFT);
			
			portalshoot();
			
			portalbits();
			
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
	/**
	 * Entry of the canvas thread: allocates every array, fills images and texts with placeholders
	 * so nothing is null before gameloader runs, zeroes the shared state, starts the helper
	 * libraries, loads, and opens the main menu.
	 */
	public static void R() throws Exception
	{
		RNG = new Random();
		IC = new int[25];
		KC = 0;
		KP = 0;
		
		// 334 entries cover tile indexes 0 to 333, past the highest index gameloader fills.
		tile = new Image[334];
		
		IC[0] = 0;
		
		do
		{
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
		
		// Sizes follow use: 4 rows of 11 particles, index 1 and 2 of px, py, spx, spy, metx and
		// mety for the two portals, and one sipl entry per frame from 0 to 10.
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
		
		clicked = new Command("", Command.SCREEN, 1);
		con = new Command("", Command.SCREEN, 1);
		cback = new Command("", Command.SCREEN, 1);
		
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
		
		G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		
		menu();
		
		FW.fw.destroyApp(true);
	}
}
