import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class M extends GameCanvas implements Runnable { 
  public static M T;
  public static Graphics G;
  public static Image[] tile;
  public static int w,h,wt,ht,tx,ty, px[], py[], metx[], mety[];  
  public static int i,i2,i3, tsize, graphic, layer[], sipl[], jspeed, plw, plh;   
  public static int vr[],vcr,allmapx,allmapy,spawnx,spawny,key2,iner2,dmx[], w2, h2;
  public static int scx, scy, scx2, scy2, mapx, mapy, iner,usk,usk2,jump,dmy[];
  public static int map,maps,ledit,x,y,tr[];
public static void drawmap() throws Exception{
   G.setColor(140,140,140);
  // only a graphic setting of 0 or below switches to the white background and the tile layer
  for(i=graphic;i<=0;i++) {
    G.setColor(255,255,255);
  }
  G.fillRect(0,0,w,h);
   // Rightmost visible tile column: one past the screen width in tiles from the left edge, e.g.
   // dmx[1]=-64, tsize=16, wt=10 gives 4+10+1=15, capped at mapx.
   dmx[2]=-dmx[1]/tsize+wt+1;
   dmy[2]=-dmy[1]/tsize+ht+1;
   if(dmy[2]>mapy){dmy[2]=mapy;}
   if(dmx[2]>mapx){dmx[2]=mapx;}
   // First visible row and column; dmy[1] and dmx[1] are scroll offsets kept at or below zero, so
   // negating gives the top-left tile.
   dmy[3]=-dmy[1]/tsize;
   dmx[3]=-dmx[1]/tsize;
  for(i=graphic;i<=0;i++){
     Lib_array2d.setarr(0);
    for (i = dmy[3]; i <= dmy[2]; i++) {
      for (i2 = dmx[3]; i2 <= dmx[2]; i2++) {
      G.drawImage(tile[Lib_array2d.getint(i2,i)],i2*tsize+dmx[1],i*tsize+dmy[1],20);
      }
    }
  }
}
public static void drawmap2() throws Exception{
     Lib_array2d.setarr(1);
    for (i = dmy[3]; i <= dmy[2]; i++) {
      for (i2 = dmx[3]; i2 <= dmx[2]; i2++) {
      // Layer 1 stores tile numbers relative to layer[1], so the image index is shifted by that
      // base.
      G.drawImage(tile[layer[1]+Lib_array2d.getint(i2,i)],i2*tsize+dmx[1],i*tsize+dmy[1],20);
      }
    }
}
// returns -1 when the tile under the given map point is solid (1 or 2), otherwise 0
public static int block(int x, int y) throws Exception {
  int i=0;
  tx=x/tsize;
  ty=y/tsize;
  // Both checks use the array last chosen with setarr; callers must select layer 1 first.
  if((Lib_array2d.getint(tx,ty)!=0) & (Lib_array2d.getint(tx,ty)<3)) {
      i=-1;
    }
  return i;
}
public static void scripts() throws Exception{
   Lib_array2d.setarr(2);
     // Probes the script layer at the four corners just outside the player's sides, stopping at
     // the first value of 2 or more.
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
       if(i==2){ 
         spawnx=0; 
         spawny=0;
         if(ledit==2){leveleditor();}
          if(ledit==3){onlinemaplist();}
          // Wraps back to the first map after the last one.
          map++; if(map>maps){map=0;}
      game(); 
      }         
      if(i==3){
          G.setColor(255,255,255);
          G.fillRect(0,0,w,h);
          T.repaint();
          T.serviceRepaints();
         // Shows a blank screen for about eleven 25 ms steps, letting the soft key leave to the
         // menu before the map restarts.
         for(i3=0;i3<=10;i3++) {
          key2=Lib_ukey.getkeyreleased();
           if(key2==-7){ if(ledit==2){leveleditor();} menu();}
          Thread.sleep(25);
         }
      testmap();
      }
      if(i==4){ 
           spawnx=scx*tsize;
           spawny=scy*tsize;
      }
      // Pressing a 50 cell steps the matching layer-1 tile 5 to 51 to 52; the remembered cell
      // steps back down once the player leaves.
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
    // A zero in either coordinate counts as nothing remembered, so cells in row or column 0 are
    // never stepped back.
    if(scx2!=0 & scy2!=0 & i!=50){
            Lib_array2d.setarr(1);
        if(Lib_array2d.getint(scx2,scy2)==51){
          Lib_array2d.putint(scx2,scy2, 5);}
        if(Lib_array2d.getint(scx2,scy2)==52){
          Lib_array2d.putint(scx2,scy2, 51);}
     if(Lib_array2d.getint(scx2,scy2)==5){scx2=0;scy2=0;}
    }
}
public static void phys() throws Exception{
  // Gravity and friction change speed only every second frame; speeds stay within -15..15.
  usk2++;
  iner2++;
  if(usk2>1){usk++;usk2=0;}
  if(iner2>1){if(iner>0){iner--;}if(iner<0){iner++;}iner2=0;}
  if(usk>15){usk=15;}if(usk<-15){usk=-15;}
  if(iner>15){iner=15;}if(iner<-15){iner=-15;}
  if(jump==1){usk=usk-jspeed;usk2=1;jump=0;}
  Lib_array2d.setarr(1);
  // The block checks leave tx and ty from the last call, the right-hand probe, which the snap
  // position below relies on.
  if((block(x-dmx[1],y+plh+usk-dmy[1])|block(x+plw-1-dmx[1],y+plh+usk-dmy[1])|(y+plh+usk-dmy[1]>mapy*tsize?-1:0))!=0){
        y=ty*tsize-plh+dmy[1];
  usk=0;
  }
  if((block(x-dmx[1],y-1+usk-dmy[1])|block(x+plw-1-dmx[1],y-1+usk-dmy[1])|(y-1+usk-dmy[1]<tsize?-1:0))!=0){
  y=(ty+1)*tsize+dmy[1];
  usk=0;
  }
  if((block(x+plw+iner-dmx[1],y+plh-1-dmy[1])|block(x+plw+iner-dmx[1],y+1-dmy[1])|(x+iner-dmx[1]>mapx*tsize-plw?-1:0))!=0){
  x=tx*tsize-plw+dmx[1];
  iner=0;
  }
  if((block(x-1+iner-dmx[1],y+plh-1-dmy[1])|block(x-1+iner-dmx[1],y+1-dmy[1])|(x+iner-dmx[1]<tsize?-1:0))!=0){
  x=(tx+1)*tsize+dmx[1];
  iner=0;
  }
}
public static void camera() throws Exception{
  // The camera keeps the player near screen centre; when the view is clamped at a map edge the
  // player moves on screen instead.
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
  // Entering portal i exits at the other one: i becomes the exit index and i2 the entry index (1
  // gives exit 2, 2 gives exit 1).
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
  // Leaving through a floor portal always throws the player upward at a speed of at least 5.
  if(vr[i]==1 & vr[i2]==1|vr[i]==1 & vr[i2]==3){usk=-usk;
  if(usk>-5){usk=-5;}if(usk<-5){usk--;}
  }
  if(vr[i]==3 & vr[i2]==3){usk=-usk;}
  if(vr[i]==1 & vr[i2]==2|vr[i]==1 & vr[i2]==4){iner=0;
  if(usk>-5){usk=-5;}if(usk<-5){usk--;}}
  // Between a wall and a floor or ceiling portal, vertical speed becomes horizontal speed with a
  // sign that depends on the side.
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
  // tr[0] is set to -1 after every teleport.
  tr[0]=-1;
}
public static void reload() throws Exception{
  vr[1]=0;
  vr[2]=0;
}
public static void portals() throws Exception {
  if(vr[1]!=0&vr[2]!=0){
    // i2 is reset to 0 here, and portalphys then sets it nonzero, so at most one teleport happens
    // per call.
    i2=0;
    for (i=1;i<=2;i++) {
      if (i2==0) {
      if(vr[i]==1 & px[i]<=x+plw-dmx[1]-5 & px[i]>=x-dmx[1]-tsize+5 & py[i]<=y+plh+usk-dmy[1]&py[i]>=y+usk-dmy[1]){
         portalphys();
      }
      if(vr[i]==2 & px[i]<=x+tsize+iner-dmx[1] & px[i]>=x+iner-dmx[1] & py[i]+1<=y-dmy[1]+tsize/2 & py[i]+1>=y-dmy[1]-5){
          portalphys();
      }
      if(vr[i]==3 & px[i]<=x+plw-dmx[1]-5 & px[i]>=x-dmx[1]-tsize+5 & py[i]<=y+plh+usk-dmy[1]&py[i]>=y+usk-dmy[1]){
        portalphys();
      }
      if(vr[i]==4 & px[i]<=x+plw-1+iner-dmx[1] & px[i]>=x-tsize+plw-1+iner-dmx[1] & py[i]+1<=y-dmy[1]+tsize/2 & py[i]+1>=y-dmy[1]-5){
          portalphys();
      } 
        }
      }
}
}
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
        // When both markers share a spot they are drawn in a third colour.
        if(metx[1]==metx[2]&mety[1]==mety[2]){G.setColor(123,15,123);}  
      G.fillRect(metx[i],mety[i],3,3);
      }
    }
  }
}
}
