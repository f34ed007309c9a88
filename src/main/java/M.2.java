import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

public class M extends GameCanvas implements Runnable {
    
    public static int mapx, mapy, w, h, x, y, w2, h2, pox, poy, i, i2, i3, keystype,iner, usk, r, tsize, allmapx, allmapy,spawnx, spawny, dmx[],dmy[],vr[],tmp[],tr[]; 
    
    public static int key2, im, ledit;
    
    public static Random RNG;
    public static int pos, come, ha;
    public static M T;
    public static Graphics G;
    public static Command con, clicked, cback;
    public static int bit[][];
    public static String name, path;
    
//полное обновление
    public static void bits (int x, int y, int type) throws Exception {
            // i2 == 2 uses rows 2 and 3 of bit, otherwise rows 0 and 1
            if (i2==2) i3=2; else i3=0;
            // tr[2] works as a one-shot flag: while it is 0 the particles are placed, then it is
            // set to -1 and later calls only move them.
            if (tr[2]==0){
                tr[2]=-1;
                if ((type==1)||(type==3)){
                    for (i=0;i<=10;i++){
                       // Seeding: a fresh run scatters the 11 particles along one tile edge;
                       // masking the sign bit keeps the remainder in 0..tsize, so with tsize 16
                       // each offset is 0..16.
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
            
                if (type==0) {
                    tr[3]=0;
                    for (i=0;i<=10;i++){
                        // Type 0 jitters each particle by -1, 0 or +1 per axis and, with chance
                        // about one in six, drops a coordinate to -100 so the particle vanishes.
                        bit[i3][i]=bit[i3][i]+(RNG.nextInt() & 0x7FFFFFFF) % 3 - 1;
                        bit[i3+1][i]=bit[i3+1][i]+(RNG.nextInt() & 0x7FFFFFFF) % 3 - 1;
                        if ((RNG.nextInt() & 0x7FFFFFFF) % 6 ==1) bit[i3][i]=-100;
                        if ((RNG.nextInt() & 0x7FFFFFFF) % 6 ==1) bit[i3+1][i]=-100;
                        // A particle is drawn only while both coordinates stay positive; tr[3]
                        // ends as -1 if any particle was drawn this frame, else 0.
                        if ((bit[i3][i]>0)&(bit[i3+1][i]>0)){
                            G.fillRect(bit[i3][i]+dmx[1],bit[i3+1][i]+dmy[1],1,1);
                            tr[3]=-1;
                        }
                    }
                }
                //вниз
                if (type==1) {
                    for (i=0;i<=10;i++){
                        bit[i3][i]=bit[i3][i]+(RNG.nextInt() & 0x7FFFFFFF) % 3 - 1;
                        // Subtracting 0..2 makes the particles drift toward smaller y; once one
                        // passes half a tile above y it is reseeded on the start edge.
                        bit[i3+1][i]=bit[i3+1][i]-(RNG.nextInt() & 0x7FFFFFFF) % 3;
                        // Sideways jitter is clamped to 5 pixels past either side of the tile, so
                        // the stream stays about tsize+10 wide.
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
                    for (i=0;i<=10;i++){
                        // Here x only grows, by 0..2 a step; past x+tsize/2 the particle is reset
                        // to x with a new random y.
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
                        // Mirror of the type 2 branch: x shrinks, and the reset happens below
                        // x-tsize/2.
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
       * Clears every cell of layer 1 that holds 1 or 2, writing the 0 into layer 0 at the same
       * spot; spawnx and spawny are also reset so testmap takes the spawn from the map.
       */
      public static void mapoptimize() throws Exception {
       spawnx=spawny=0;
       for (i=0;i<=mapy;i++)
        {for (i2=0;i2<=mapx;i2++)
         {
          // setarr switches the active layer, so it is set again on each cell after the previous
          // cell may have switched to layer 0.
          Lib_array2d.setarr(1); 
          if ((Lib_array2d.getint(i2,i)>0)&(Lib_array2d.getint(i2,i)<3)){
           Lib_array2d.setarr(0); 
           Lib_array2d.putint(i2,i,0);
          }
         
         }
        }
     }
    
    public static void manager() throws Exception {
     dmy[0]=0;  
    // An empty path is treated as the root, which lists the storage roots instead of folders.
    if (path.compareTo("")==0) path=String.valueOf('/'); 
    if (path.compareTo(String.valueOf('/'))==0) {
        Lib_parse.line(Lib_jsr75i.get_roots(),String.valueOf('|'));
        i3=Lib_parse.len(); 
    }
    else {
       if (come!=2) {  
       // Returning from a file pick strips the file name so the path points at its folder again.
       path=path.substring(0,path.length()-name.length());
     }    
       Lib_parse.line(Lib_jsr75i.get_dirs(path),String.valueOf('|'));
      i3=Lib_parse.len(); 
      // The list is folders, then the "В этой папке" entry at index i3, then files; i3 is the
      // folder count, so pos<i3 is a folder, pos>i3 a file, and pos==i3 picks this folder.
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
          // Scrolls the list 2 pixels per frame until the selected row is on screen.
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
      // Key code -7 goes up one level: the path is split on '/' and rebuilt without its last part;
      // at the root it leaves for game().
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
      // Opening a folder recurses, so every move adds a stack frame to manager.
      if (((key2!=0 ? T.getGameAction(key2) : 0) == GameCanvas.FIRE) & pos<i3){        
       path =  path + Lib_parse.get(pos);
       manager();}
      if (((key2!=0 ? T.getGameAction(key2) : 0) == GameCanvas.FIRE) & pos>i3){
          name=Lib_parse.get(pos);
          path=path + name;           
          // An existing file opens in edit mode (come=3, ledit=1).
          if (Lib_jsr75i.file_exists(path)==1){
              come=3;ledit=1;
              game();
          }
          manager();
      }
     
    } while(((key2!=0 ? T.getGameAction(key2) : 0) != GameCanvas.FIRE) | (pos!=i3));
      
    
    FW.TB = new TextBox("Имя карты","",99,TextField.ANY);
    Display.getDisplay(FW.fw).setCurrent(FW.TB);
    FW.CD=FW.TB;
    FW.TB.setCommandListener(FW.fw);
    con = new Command ("OK",Command.OK, 0);
    cback = new Command("Назад",Command.BACK, 2);
    FW.CD.addCommand(con);
    FW.CD.addCommand(cback);
    T.repaint();T.serviceRepaints();
    
    // Polls every 100 ms until the command listener stores the pressed command in FW.LC.
    do {
       clicked = FW.LC;
       FW.LC=null;    
       Thread.sleep(100);
    } while(clicked==null);
   
    if (clicked==con) { 
        // The typed name gets ".lvl"; if that file already exists it is opened for editing instead
        // of created new.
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

    public static void savemap() throws Exception
    {
        // Any old file is deleted first, so a save always writes a new file.
        i3=Lib_jsr75i.file_exists(path); 
        if (i3==1) Lib_jsr75i.delete_file(path);
        Lib_jsr75i.file_create(path);
        i=Lib_jsr75i.open_file(path);
        // File layout: mapx, mapy, the layer count 3, then for each layer the cells row by row,
        // each as one byte, so only cell values of one byte size are kept.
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
        G.drawString("Сохранено.",w / 10,h - ha-5,Graphics.LEFT|Graphics.TOP);
        T.repaint();T.serviceRepaints();
        Thread.sleep(1000);      
    }
    //отображение карты для теста
    public static void testmap() throws Exception {
    x=y=dmx[1]=dmy[1]=0;
       // allmapx is the smallest allowed scroll offset; e.g. mapx=19, tsize=16, w=176 gives
       // -(20*16)+176 = -144.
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
                 // Shifts the view so the player sits at screen center, then clamps the offset to
                 // the map's bounds.
                 dmx[1] = (w2) - x - 7 - iner + dmx[1];
                 if (dmx[1] < allmapx)  dmx[1] = allmapx;
                 if (dmx[1] > 0)  dmx[1] = 0;
                 // While the view is not clamped the player is drawn at the center; at an edge the
                 // player is drawn at its map position plus the offset.
                 x = (dmx[1]<0)&(dmx[1]>allmapx) ? (w2) - 7: x + dmx[1];
                }
                if (y!=h2-usk) {
                 dmy[1] = h2 - y - usk + dmy[1];
                 if (dmy[1] < allmapy)  dmy[1] = allmapy;
                 if (dmy[1] > 0)  dmy[1] = 0;
                 y = (dmy[1]<0)&(dmy[1]>allmapy) ? h2: y + dmy[1];   
                } 
              }    
        vr[1]=vr[2]=iner=usk=pox=poy=tr[0]=tr[1]=0; 
        // Clearing tmp[1..5] releases any held keys so the test does not start moving.
        for (i=1;i<=5;i++) tmp[i]=0;//отпускаем кнопки
       if (keystype==2) r=1; else r=0;
    }
    
}
