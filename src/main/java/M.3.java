import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Shared state for the map loader and the level editor. Everything is static and reached through T
 * and G, so only one editor or game session can run at a time.
 */
public class M extends GameCanvas implements Runnable{
    public static int delayfps; 

    public static int key,KP,key2;
    public static int come;
    public static int keystype;
   
    public static int w,h,h2,ha;
    public static Image[]tile;
    
    public static int[] vr;
    public static int r;
    public static int spawnx,spawny;

    public static int pwall;
    public static int[] px, py;

    public static int byte_,t1,t2;
    public static int layer[];
    public static Command cback,con;
    public static int w2,click;
    public static Command clicked;
    public static int allmapx,allmapy;
    public static int mapx,mapy,layers,tsize;
    public static int usk;//переменная для считывания позиции
    public static int ledit;//переменная для типа редактирования уровня
    public static int x,y,i2,i,iner,i3;
    public static int []tmp,dmx,dmy;
    public static int pox,poy;
    public static String path; //путь к файлу карты
    public static String name;//переменная для хранения имени файла сохранения

        public static M T;
    public static Graphics G;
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
G.drawString("Файл не является картой v.03",w/10, h-ha-5,20);
T.repaint();
T.serviceRepaints();
Lib_connect.close();//закрываем файл и ресурсы им занимаемые
Thread.sleep(1000);
//после паузы в одну секунду возвращаемся с кодом ошибки
come=4;
game();
}
// The map file starts with three header bytes: width, height and layer count. Tile bytes begin at
// offset 3, row by row, with x changing fastest.
usk=3;//позиция чтения+ 3 байта(первые три это размеры и количество слоев в бд)
// Stored sizes are the last index, so a map holds mapx+1 by mapy+1 tiles. allmapx is the most
// negative camera offset. Example: mapx=19, tsize=16, w=176 gives -(20*16)+176 = -144.
allmapx=(-(mapx+1)*tsize)+w;//ограничение на прорисовку видимой части игрового поля по иксу: ширина в тайлах*размер тайла плюс ширина экрана устройства
allmapy=(-(mapy+1)*tsize)+h;//тоже самое только по игреку
for(i3=0;i3<=1;i3++){//нулевой и первый слой
        Lib_array2d.setarr(i3);//выбираем слой массива
        // dim sizes the selected layer to match the header before it is filled. The returned value
        // is not needed, because i is reset by the loop.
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
        i=Lib_array2d.dim(mapx+1,mapy+1);
for(i=0;i<=mapy;i++){
for(i2=0;i2<=mapx;i2++){
byte_=Lib_connect.getb(usk);
usk++;
Lib_array2d.putint(i2,i,byte_);
// A logic byte of 1 marks the spawner. If there is more than one, the last one read sets x, y and
// the camera.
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
// Only screen heights of exactly 220 and 160 get an extra upward shift. Other heights keep the
// general placement.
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
// On touch input (keystype 2) the cursor starts on layer 1, which holds the spawner and other
// entity tiles.
if(keystype==2){
r=1;//если сенсорное то курсор ставим на первый слой
}else{
r=0;//иначе на нулевой слой
}
mapoptimize();
}
public static void settile()throws Exception{
// The screen cursor plus the camera offset in tiles gives the map cell. Example: x=3, dmx[1]=-32,
// tsize=16 gives cell 5.
int getint=Lib_array2d.getint(x-dmx[1]/tsize,y-dmy[1]/tsize);
FW.TB=new TextBox("Тайл ",getint+"",3,2);//создание строки ввода для номера тайла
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
// cleared each pass so an earlier click is not reused.
while(true){
clicked=FW.LC;
FW.LC=null;
Thread.sleep(100);//ждем до нажатия кнопок и включения обработчика комманд
if(clicked!=null){
break;
}
}
if(clicked==con){
click=S.parseInt(FW.TB.getString());//введенную строку преобразовываем в число
Lib_array2d.putint(x-dmx[1]/tsize,y-dmy[1]/tsize,click);//устанавливаем в массив
}
// Without this reset, the released key that opened the dialog would be handled again by the editor
// loop.
key2=0;//сбрасываем отпущенную клавишу чтобы не было повторной обработки
//возвращаемся к редактору уровня
Display.getDisplay(FW.fw).setCurrent(T);
FW.CD=T;
}
/**
Редактор уровней
*/
public static void leveleditor()throws Exception{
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
if(layers>3){//если больше 3 то ошибка
G.drawString("Файл не является картой v.03",w/10, h-ha-5,20);
T.repaint();
        T.serviceRepaints();
i=Lib_jsr75i.close_file(path);
Thread.sleep(1000);
// The error branch still reads the layers after manager() returns, so that call is expected not to
// return here.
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
for(r=0;r<=2;r++){
vr[r]=0;
}//курсор переставляем на нулевой слой
for(i=1,r=0;i<=2;i++){
px[i]=0;
py[i]=0;
}//обнуление координат угла выделяемой области
}
// Here the screen size is rounded down to whole tiles, unlike downloadmap, so the editor camera
// stops on a tile boundary.
allmapx=(-(mapx+1)*tsize)+w/tsize*tsize;//ограничение прорисовки игрового поля в редакторе
allmapy=(-(mapy+1)*tsize)+h/tsize*tsize;
pwall=0;//область не выделяется
come=2;
ledit=1;
x=0;//левый верхний угол
y=0;
dmx[1]=0;//сдвиг координат игрового поля на экране на ноль
dmy[1]=0;
// The loop waits until every key is released. Otherwise the key that entered the editor would act
// as the first command.
do{//ждем пока будут отпущены все клавиши
key2=Lib_ukey.getkeyreleased();
key=KP;
Thread.sleep(delayfps);
}while(key2!=0||key!=0);
while(true){//основной цикл редактора: прорисовка видимой части слоев и обработка клавиш
// When the cursor reaches the scroll column, the camera moves and is clamped to the range
// [allmapx, 0]. The cursor is pulled back only if the camera did not hit a limit.
if(x==w2/tsize*tsize){//прокрутка поля по иксу
dmx[1]=dmx[1]+(w2/tsize*tsize)-x*tsize;
if(dmx[1]<allmapx){
dmx[1]=allmapx;
}
if(dmx[1]>0){
dmx[1]=0;
}
if(dmx[1]<0&&dmx[1]>allmapx){
x=w2/tsize;
}
} 
if(y==h2/tsize*tsize){//прокрутка поля по игреку
dmy[1]=dmy[1]+(h2/tsize*tsize)-y*tsize;
if(dmy[1]<allmapy){
dmy[1]=allmapy;
}
if(dmy[1]>0){
dmy[1]=0;
}
if(dmy[1]<0&&dmy[1]>allmapy){
y=h2/tsize;
}
}
G.setColor(255,255,255);
G.fillRect(0,0,w,h);
// The last visible row is one past the screen height so that partially shown tiles are drawn. It
// is capped at the last map row.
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
// Logic values of 20 or more, such as the 50 written for tile 5, are kept in the data but not
// drawn.
if(Lib_array2d.getint(i2,i)<20){
G.drawImage(tile[layer[2]+Lib_array2d.getint(i2,i)],i2*tsize+dmx[1],i*tsize+dmy[1],Graphics.TOP|Graphics.LEFT);
}
}
}
G.drawImage(tile[layer[r]+vr[r]],x*tsize,y*tsize,Graphics.TOP|Graphics.LEFT);//отрисовка курсора
G.setColor(0,0,0);//рамка курсора
G.drawRect(x*tsize,y*tsize,tsize,tsize);
if(pwall==1){//если задан первый угол области то рисуем прямоугольник до самого курсора
// The rectangle width is measured from the first corner to the cursor cell, inclusive, which is
// why tsize is added.
G.drawRect(px[1]*tsize+dmx[1],py[1]*tsize+dmy[1],x*tsize-px[1]*tsize-dmx[1]+tsize,y*tsize-py[1]*tsize-dmy[1]+tsize);
if((key2!=0?T.getGameAction(key2):0)==Canvas.FIRE){//заполнение области выбранным тайлом
Lib_array2d.setarr(r);
// The fill only runs when the first corner is at or above and to the left of the cursor. Otherwise
// the loops run zero times.
for(i2=py[1];i2<=y-dmy[1]/tsize;i2++){
for(i=px[1];i<=x-dmx[1]/tsize;i++){
Lib_array2d.putint(i,i2,vr[r]);
}
}
pwall=0;
}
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
// This wraps the tile index within each layer's range: layer 0 uses 0..1, layer 1 uses 0..5, layer
// 2 uses 0..4. The tile image is layer[r]+vr[r].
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
if(key2==Canvas.KEY_NUM7){//установка угла области
px[1]=x-dmx[1]/tsize;
py[1]=y-dmy[1]/tsize;
if(pwall==0){
pwall=1;
}else{
pwall=0;
}
}
if(key2==Canvas.KEY_NUM9){//взять тайл из-под курсора
Lib_array2d.setarr(r);
vr[r]=Lib_array2d.getint(x-dmx[1]/tsize,y-dmy[1]/tsize);
}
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
if((key2!=0?T.getGameAction(key2):0)==Canvas.FIRE&&pwall==0){//установка тайла под курсором
// Placing entity 3 or 5 on layer 1 also writes the matching logic value (3 or 50) into layer 2 at
// the same cell.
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
if(key2==-7){
game();
}
if(key2==-6){
// Saving is refused when the name is empty or only ".lvl", or when the path is just the root "/".
if(name.compareTo("")==0|name.compareTo(".lvl")==0|path.compareTo(String.valueOf('/'))==0){//проверка пути сохранения
G.drawString("Неверный путь сохранения.",w/10, h-ha-5,20);
T.repaint();
        T.serviceRepaints();
Thread.sleep(1000);
}else{
savemap();
}
}
// Held number keys move the cursor on every frame, while the arrow keys act only once per release.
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
// Stepping back by one keeps the cursor cell within the last map column or row.
if(x-dmx[1]/tsize>mapx){
x=x-1;
}
if(y<0){
y=0;
}
if(y-dmy[1]/tsize>mapy){
y=y-1;
}
t1=x-dmx[1]/tsize;//координаты тайла под курсором
t2=y-dmy[1]/tsize;
G.drawString(r+"|"+vr[r],1,0,20);//слой и тайл в левом верхнем углу
G.drawString("x: "+t1,1,ha,20);//координата тайла по иксу
G.drawString("y: "+t2,1,ha*2,20);
T.repaint();
        T.serviceRepaints();
        Thread.sleep(delayfps);
if(0!=0){
return;
}
}
}
}
