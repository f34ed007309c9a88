import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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
	public static RecordStore rms;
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
    
  	public M()
  	{
  		super(false);
		setFullScreenMode(true);
  	}
    
    public void paint(Graphics g)
    {
   	g.drawImage(I,0, 0, g.TOP| g.LEFT);
    }

    public void run()
    {
    	try
    	{
    		R();
    	}
          catch(Exception exception)
          {
          }
    }

    public void keyPressed(int i)
    {
    	// KC stays set after release; only KP is cleared.
    	KC=i;//код нажатой кнопки//
    	KP=i;//коды сохраняемые//
    }
    
    public void keyReleased(int i)
    {
		KP=0;//обнулям нажатие//
    }
    
    public static void exit() throws Exception
    {
    	   // Strips the trailing name from path before saving it to record 3. This assumes path
    	   // ends with name; a longer name throws.
    	   path= path.substring(0, path.length()-name.length());
    	   path= new String(path);
		   rms=RS.j("Data");
		   RS.L(rms,path,3);
		   RS.L(rms);
    	   FW.fw.destroyApp(true);

    	    Thread this_ = Thread.currentThread();
    	    this_.join();
    	   
   		Thread.sleep(1000);

    }
    
    public static void gameloader() throws Exception
    {
    	Image image;
    	h=I.getHeight();
    	w=I.getWidth();
    	
          text[1]="Загрузка...";
          G.setFont(Font.getFont(0, 0, 8));
         G.drawString(text[1], w/10, h-G.getFont().getHeight()*2, G.TOP | G.LEFT );
         T.repaint();
         T.serviceRepaints();
          h2=h/2;
          w2=w/2;
          
          plh=24;
          plw=10;
          tsize=24;
          jspeed=5;
          anims=5;

          // Screen size in whole tiles. With a 240x320 screen and tsize 24, wt is 10 and ht is 13.
          // A modset that changes tsize later does not recompute these.
          ht=h/tsize;
          wt=w/tsize;
          
           String.valueOf('A');
           ha=G.getFont().getHeight();

           url=new String("games.example");
           sort=new String("name");
           
           delayfps=15;
           
           // Each layer owns ten tile slots: layer 0 starts at 0, layer 1 at 10 and layer 2 at 20.
           // Slot 0 of every layer gets the blank editor tile.
           layer[0]=0;
           layer[1]=layer[0]+10;
           layer[2]=layer[1]+10;
           
           
           // With modset 1, a missing /modset resource shows a message for one second and then
           // calls exit.
           if(modset==1)
           {
        		test = S.r("/modset");
          			if(test==null)
        			{
        				G.drawString("modset не найден", w/10, h-ha-5, G.TOP | G.LEFT );
                        T.repaint();
                        T.serviceRepaints();
        				Thread.sleep(1000);
        				exit();
        			}

          	 // The first line of /modset decides whether the five size values follow; any other
          	 // value keeps the defaults set above.
          	 modset=S.parseInt((S.nl(test)));
        	
           if(modset==1)
           {
        	   tsize=S.parseInt((S.nl(test)));
               plw=S.parseInt((S.nl(test)));
               plh=S.parseInt((S.nl(test)));
               jspeed=S.parseInt((S.nl(test)));
        	   anims=S.parseInt((S.nl(test)));
           }
          S.r(test);
         }
           
      for(i=0;i<=2;i++)
      {
  		image = Image.createImage("/editor/tiles/tile0.png");
  		tile[layer[i]]=image;
      }

      // Layer 0 has one real tile, slot 1.
      for(i=layer[0]+1;i<=layer[0]+ 1;i++)
      {
  		image = Image.createImage("/img/tiles/1/tile" + ( ( i ) )+".png");
  		tile[i]=image;
      }
      
      // Layer-1 tiles 1..5 go to slots 11..15.
      for(i=layer[1]+1;i<=layer[1]+ 5;i++)
      {
    	  image = Image.createImage("/img/tiles/2/tile" + ( ( i-layer[1] ) )+".png");

  		tile[i]=image;
      }
      
      // Cuts three tsize-wide frames from the last layer-1 tile into slots 60..62 (50+10+i), then
      // trims that tile to its first frame.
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
          // Layer-2 editor tiles 1..4 go to slots 21..24.
          for(i=layer[2]+1;i<=layer[2]+ 4;i++)
          {
        	  image = Image.createImage("/editor/tiles/tile" + ( ( i -layer[2]) )+".png");
      		tile[i]=image;
          }
          
  	      for(i=0;i<=10;i++)
  	      {
  	  		image = Image.createImage("/img/chell" + ( ( i ) )+".png");
  	  		chell[i]=image;
  	  		// Frame 0 has no sipl entry. For a 20-pixel-wide frame with anims 5, sipl is 20/2-5 =
  	  		// 5.
  	  		if(i>0)
  	  		sipl[i]=chell[i].getWidth()/2-anims;

  	      }

  	    // mirrored player frames
  	    for(i=11;i<=21;i++)
  	      {
  	    	  // Slots 11..21 hold frames 0..10 transformed with mode 2.
  	    	  image = Lib_canvas.rotate_image_from_image(chell[i-11], 0, 0, chell[i-11].getWidth(),chell[i-11].getHeight(), 2); 
  	      		chell[i]=image;
  	      }

  	    // The menu and author backgrounds load only on screens taller than 200 pixels; on shorter
  	    // screens they stay unset.
  	    if(h>200)
  	    {
  	  menubg=Image.createImage("/img/menu.png");
  	  infobg=Image.createImage("/img/author.png");
  	    }
  	    
        rms=RS.j("Data");
  	  // RS.j(rms,1) reads record 1; any value other than "04" sends the game through first-run
  	  // setup, which writes "04" back to record 1 so later starts take the else branch.
  	  if(RS.j(rms,1).compareTo("04")!=0) //if program first started
  		{

            // count the bundled levels
            for(i2=0;;i2++)
            {
            	test = S.r("/maps/test"+i2+".lvl");
              	  if(test==null)
              		  break;
              	  else
              	  {
                 		S.r(test);
                  		if(0!=0)
                  			break;

              	  }
            }

         	   // The loop leaves i2 at the index of the first missing test file, so with
         	   // test0..test3 present i2 is 4 and maps becomes 3, the highest bundled level index.
         	   maps=i2-1;
          music=1;
          keystype=1;
          graphic=0;


          // Appends seven empty records so records 1 to 7 exist before the setters below overwrite
          // them by id.
          for(i=1;i<=7;i++)
         i2=RS.L(rms,"");

         RS.L(rms, "04",1);
          RS.L(rms, ""+maps,2);
          RS.L(rms, path,3);
          RS.L(rms, ""+keystype,6);
          RS.L(rms, ""+keystype,7);
           //set game settings
          text[1]= "Включить музыку?";
          text[2]= "Да";
          text[3]= "Нет";
          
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
          RS.L(rms,""+music,5);
  	}
  	  else
  	  {
          // Record layout: 2 is the level count, 3 the path, 4 the current level, 5 music, 6
          // graphics, 7 the key type. First-run setup writes keystype into both 6 and 7.
          maps=S.parseInt(RS.j(rms,2));
          path= new String(RS.j(rms,3));
          clvl=S.parseInt(RS.j(rms,4));
          music=S.parseInt(RS.j(rms,5));
          graphic=S.parseInt(RS.j(rms,6));
          keystype=S.parseInt(RS.j(rms,7));
  	  }

          RS.L(rms);
    }
    
    
   public static void fps() throws Exception
   {
	   
 	   // Elapsed milliseconds since the previous call. The int casts wrap together, so the
 	   // difference stays right across overflow.
 	   n= (int) System.currentTimeMillis()-savtime;

 	   // adjust the frame delay toward about 31 ms per frame
 	   if(n<31)
 		   delayfps++;
 	   
 	   if(n>31)
 		   delayfps--;
 	   
 	   // The delay is clamped at zero, so a slow device never gets a negative sleep value.
 	   if(delayfps<0)
 		   delayfps=0;
 	   

 	   savtime=(int) System.currentTimeMillis();
 	   
  	   G.setColor(0,0,0);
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
    	 // Masking the sign bit keeps the modulo non-negative, so 0..9 gives 1 to 10 specks.
    	 i3=(RNG.nextInt()&Integer.MAX_VALUE)%10;
    	 // side picks the edge of the tile at (mpx, mpy) to scatter one-pixel specks around: 1
    	 // above, 2 to the right, 3 below, 4 to the left. Any other value draws nothing.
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

}
