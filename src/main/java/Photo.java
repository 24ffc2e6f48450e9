import java.awt.AWTException;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loads an image from one of three URL slots, rotates it by multiples of 90 degrees, shows a
 * zoomed window of it plus a thumbnail with that window framed, and can save the window as JPEG.
 */
public class Photo{

//-------------- constantes
public static final double DEFAUT_LARGEUR_IMAGE = 288.;
public static final double DEFAUT_HAUTEUR_IMAGE = 384.;

//-------------- variables de classe
private static Component comp ;
private static MediaTracker tracker ;

//------------- variables d'instance
private BufferedImage Bimg ;
private Image img ;
private boolean imAccessible ;
private BufferedImage visuPhoto ;
private BufferedImage timbrePhoto ;
private double largeurSortie;
private double hauteurSortie;
private String[] url;
private String ficDest;
private int rotationIm;
private int nbUrl;
private int noCamera;
private double largeurEntree;
private double hauteurEntree;
private double zoom;
private double zoomMax;
private double correction = 1.;
private double correctionMap = .2;
private java.awt.Point pointChaud;
//--
private boolean doitSauver;

//----------------------------------------------------------------------
public Photo(String[] fargs, int valZoom){
  // Mise en memoire des arguments
  nbUrl = 3;
  // Slot numbers are 1-based; every access to url uses noCamera-1.
  noCamera = 1;
  url = new String[nbUrl];
  recupArgs(fargs);

  // Creation lecture image pour traitements ulterieurs
  imAccessible = false;
  img = loadImage(url[noCamera-1]);
  if(img == null){
    // A black placeholder of output size lets rotationImage still run, while imAccessible stays
    // false so refreshPhoto and refreshMap draw nothing.
    img = new BufferedImage((int)largeurSortie, (int)hauteurSortie, BufferedImage.TYPE_INT_RGB);

  }else{
    imAccessible = true;
  }
  Bimg = rotationImage();
  // Creation et initialisation image visualisee
  setZoom(valZoom);
  initPhotos();
  refreshPhoto();
}

/**
 * determine si une URL d'image est accessible ou non
 * @return true si accessible, false si injoignable (defaut)
 */
public boolean urlAccessible(){
  return imAccessible;
}

public boolean switchUrlActuelle(int noUrl){
  setNoUrl(noUrl);
  imAccessible = false;
  if(url[noCamera-1] == null || url[noCamera-1].equals("")){
    return false;
  }
  Image temp = loadImage(url[noCamera-1]);
  if(temp == null){
    refreshPhoto();
    return false;
  }
  imAccessible = true;
  img = temp;
  refreshSource();
  return true;
}

public boolean setNoUrl(int noUrl){
  if(noUrl < 1 || noUrl > nbUrl){
    return false;
  }
  noCamera = noUrl;
  return true;
}

public int getNoUrl(){
  return noCamera;
}

public boolean changeUrlActuelle(String uneUrl){
  Image temp = loadImage(uneUrl);
  if(temp == null){
    refreshPhoto();
    return false;
  }
  imAccessible = true;
  img = temp;
  refreshSource();
  url[noCamera-1] = uneUrl;
  return true;

}

public String texteUrlActuelle(){
  return url[noCamera-1];
}

public void rotation(int angleSup){
  rotationIm +=angleSup;
  refreshSource();
}

private void refreshSource(){
  Bimg = rotationImage();
  // A rotation by 90 swaps source width and height, which can lower zoomMax, so the current zoom
  // is clamped again to [1, zoomMax].
  zoom = Math.max(1., Math.min(zoomMax, zoom));
  if(pointChaud!=null){
    recalePointChaud(pointChaud.getX(), pointChaud.getY());
  }
  initPhotos();
  refreshPhoto();
}












/**
 * Recharge l'image actuelle d'URL.
 */
public void rafraichir(){
  double largeurAvant = largeurEntree;
  double hauteurAvant = hauteurEntree;
  img = loadImage(url[noCamera-1]);
  if(img==null){
    img = new BufferedImage((int)largeurSortie, (int)hauteurSortie, BufferedImage.TYPE_INT_RGB);
    imAccessible = false;
  }else{
    imAccessible = true;
  }
  Bimg = rotationImage();
  // A loaded picture of another size (e.g. the camera was unreachable at start) needs the zoom,
  // hot point and thumbnail set again, as refreshSource does.
  if(imAccessible && (largeurEntree != largeurAvant || hauteurEntree != hauteurAvant)){
    zoom = Math.max(1., Math.min(zoomMax, zoom));
    initPhotos();
  }
  refreshPhoto();
}





public BufferedImage getVisuPhoto(){
  return visuPhoto;
}

public BufferedImage getMapPhoto(){
  return timbrePhoto;
}

/**
 * sauve l'image actuelle
 * @return true en cas de succes, false en cas d'echec
 */
public boolean sauveImage( ){

  // With no image loaded, nothing is written and success is reported.
  if(!urlAccessible()){
    doitSauver = false;
    return true;
  }
  if(ficDest == null)return false;
  // doitSauver is only set by refreshPhoto, so the file is rewritten only when the view changed
  // since the last save.
  if(!doitSauver){
    return true;
  }

  //--- stockage des anciennes valeurs
  double oxS = pointChaud.getX();
  double oyS = pointChaud.getY();

  //--- creation image pour sauvegarde
  BufferedImage bimSortie = new BufferedImage(
      (int) largeurSortie, (int) hauteurSortie ,
      BufferedImage.TYPE_INT_RGB);

  Graphics gis = bimSortie.getGraphics( );
  // The saved area is the output size times zoom, centred on pointChaud; for 288x384 at zoom 2 it
  // reads 576x768 source pixels.
  double lSource = largeurSortie * zoom;
  double hSource = hauteurSortie * zoom;
  //--- trace de la zone zoomee dans l'image de sortie
  try{
    gis.drawImage(
    Bimg,
    0, 0,
    (int)largeurSortie, (int)hauteurSortie,
    (int)(oxS - lSource/2.) , (int)(oyS - hSource/2.),
    (int)(oxS + lSource/2.) , (int)(oyS + hSource/2.),
    null
    );
  }catch(Exception excep){
    return false;
  }

  //--- sauvegarde sur disque
  try(java.io.FileOutputStream streamSortie = new java.io.FileOutputStream(ficDest)){
    com.sun.image.codec.jpeg.JPEGImageEncoder monEncodeur =
    com.sun.image.codec.jpeg.JPEGCodec.createJPEGEncoder( streamSortie);
    monEncodeur.encode(bimSortie );
  }catch(IOException e){
    return false ;
  }
  doitSauver = false;
  return true;
}

public String fichierDestination(){
  return ficDest;
}

/**
 * initialisation des dimensions des photos en fonction de la photo source
 */
private void initPhotos(){
  // The hot point is reset to the centre of the rotated source each time.
  pointChaud = new java.awt.Point((int)(largeurEntree/2.), (int)(hauteurEntree/2.));
  visuPhoto = new BufferedImage( (int)(largeurSortie * correction ), (int)(hauteurSortie * correction), BufferedImage.TYPE_INT_RGB);
  // The thumbnail is the rotated source scaled by correctionMap; 1000x800 gives 200x160.
  double fx = largeurEntree * correctionMap;
  double fy =  hauteurEntree * correctionMap;
  timbrePhoto = new BufferedImage((int) fx, (int) fy, BufferedImage.TYPE_INT_RGB);
  refreshMap();
}

public void setZoom(int valBarreZoom) {
  // Slider value 100 gives zoom 1 and 0 gives zoomMax; with zoomMax 3, value 50 gives zoom 2.
  zoom = ((100-valBarreZoom)/100.)*(zoomMax-1.) + 1.;

  // pointChaud is null until initPhotos runs, so during construction only the zoom value is set.
  if(pointChaud!=null){
    deplacePointChaud(pointChaud.getX(), pointChaud.getY());
    refreshPhoto();
  }
}

public void deplaceMap(int rX, int rY){
  // Thumbnail pixels become source pixels; with correctionMap 0.2, a 10-pixel drag moves 50 source
  // pixels.
  double nrX = rX/correctionMap;
  double nrY = rY/correctionMap;
  recalePointChaud(nrX, nrY);
  refreshPhoto();
}

private void deplacePointChaud(double nX, double nY){
  // Keeps the zoom window inside the source; if the window is larger than the source, Math.max
  // wins and the point sits at half the window size.
  nX = Math.max(largeurSortie * zoom / 2., Math.min(nX, largeurEntree - largeurSortie *zoom/2.));
  nY = Math.max(hauteurSortie * zoom / 2., Math.min(nY, hauteurEntree - hauteurSortie *zoom/2.));
  pointChaud.move((int)nX,(int)nY);
}

private void recalePointChaud(double nrX, double nrY){
  // Relative move, whereas deplacePointChaud places the point absolutely.
  double nX = pointChaud.getX() + nrX;
  double nY = pointChaud.getY() + nrY;
  nX = Math.max(largeurSortie * zoom / 2., Math.min(nX, largeurEntree - largeurSortie *zoom/2.));
  nY = Math.max(hauteurSortie * zoom / 2., Math.min(nY, hauteurEntree - hauteurSortie *zoom/2.));
  pointChaud.move((int)nX, (int)nY);
}


public void refreshMap(){
  if(!imAccessible)return;
  // dimensions de la vignette
  double largMap = largeurEntree * correctionMap;
  double hautMap = hauteurEntree * correctionMap;

  Graphics g = timbrePhoto.getGraphics();
  // trace image source
  try{
    g.drawImage(Bimg, 0,0, (int)largMap, (int)hautMap,
      0, 0, (int)largeurEntree, (int)hauteurEntree,
     null);
  }catch(Exception e){
  }
  // trace du rectangle representant le zoom
  double largCadre = largeurSortie * zoom * correctionMap;
  double hautCadre =  hauteurSortie * zoom * correctionMap;
  double pcX = pointChaud.getX()*correctionMap;
  double pcY = pointChaud.getY()*correctionMap;
  g.setColor(java.awt.Color.red);
  g.drawRect(
    (int)(pcX - largCadre/2.), (int)(pcY - hautCadre/2.),
    (int) largCadre, (int) hautCadre);
 // point chaud
  g.drawOval( (int)(pcX), (int)(pcY),
             5, 5 );
  // centre de l'image
  g.setColor(java.awt.Color.blue);
  g.drawOval(
    (int)( largeurEntree * correctionMap / 2.),
    (int)( hauteurEntree * correctionMap / 2.),
    5, 5);
  g.dispose();
}

public void eteintVisu(){
  double lAff = largeurSortie * correction;
  double hAff = hauteurSortie * correction;
  Graphics g = visuPhoto.createGraphics();
  g.setColor(java.awt.Color.black);
  g.fillRect(0, 0, (int)lAff, (int)hAff);
}

public void refreshPhoto(){
  if(visuPhoto == null || !imAccessible){
    return;
  }
  //--- stockage des anciennes valeurs
  double oxS = pointChaud.getX();
  double oyS = pointChaud.getY();

  //--- creation image a l'ecran
  Graphics2D g2 = visuPhoto.createGraphics();
  double lAff = largeurSortie * correction;
  double hAff = hauteurSortie * correction;
  double lSource = largeurSortie * zoom;
  double hSource = hauteurSortie * zoom;
  try{
    g2.drawImage(
    Bimg,
    0, 0,
    ( int ) lAff, ( int ) hAff,
    (int)(oxS - lSource/2.) , (int)(oyS - hSource/2.),
    (int)(oxS + lSource/2.) , (int)(oyS + hSource/2.),
    null);
  }catch(Exception e){
    // on ne trace pas l'image
  }
  g2.dispose();
  refreshMap();
  // Marks the view as changed so the next sauveImage writes it.
  doitSauver = true;
}

public BufferedImage rotationImage(){
    // calcul de l'angle reel
    rotationIm = ((rotationIm / 90) * 90)%360;
    if(rotationIm <= - 180){
      rotationIm +=360;
    }else if(rotationIm > 180 ){
      rotationIm -= 360;
    }
    // calcul des valeurs utiles
    int hauteur = img.getHeight(null);
    int largeur = img.getWidth(null);

    if(rotationIm % 180 == 0){ // angle 0 ou 180
        largeurEntree = largeur;
        hauteurEntree = hauteur;
    }else{
        largeurEntree = hauteur;
        hauteurEntree = largeur;
    }

    // creation image temporaire
    BufferedImage tempImage = new BufferedImage((int)largeurEntree,(int)hauteurEntree, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = tempImage.createGraphics();
    double theta = (rotationIm /180.)*Math.PI;
    g2.transform(AffineTransform.getRotateInstance(theta));
    // Rotation turns around the origin; each offset brings the drawn image back into the visible
    // area of tempImage.
    switch (rotationIm) {
      case 90:  g2.drawImage(img, 0, -hauteur, null);
		break;
      case -90: g2.drawImage(img, -largeur, 0, null);
		break;
      case 180: g2.drawImage(img, -largeur, -hauteur, null);
		break;
      default : g2.drawImage(img, 0, 0, null);
    }
    g2.dispose();
    // calcul du zoom maximal
    double rapL = largeurEntree / largeurSortie;
    double rapH = hauteurEntree / hauteurSortie;
    // Largest zoom whose window still fits in the source; a 1152x1536 source with 288x384 output
    // gives 4.
    zoomMax=Math.min(rapL,rapH);
    return tempImage;
}

/**
 * recupere et valorise les arguments de l'application.
 * positionne les variables d'instances correspondantes
 * @param args les chaines de caracteres correspondantes aux arguments de ligne de commande
 */
private void recupArgs(String[] args){
  // recherche des arguments et valorisation
  largeurSortie = retourneEntier(args, "-x:");
  // Values of 16 or less, including -1 for a missing or non-numeric argument, fall back to the
  // defaults.
  if(largeurSortie <= 16){ //image trop petite ou -1 (valeur par defaut)
    largeurSortie = DEFAUT_LARGEUR_IMAGE;
  }
  hauteurSortie = retourneEntier(args, "-y:");
  if(hauteurSortie <= 16){ //image trop petite ou -1 (valeur par defaut)
    hauteurSortie = DEFAUT_HAUTEUR_IMAGE;
  }

  url[0] = retourneChaine(args, "-u:");
  url[1] = retourneChaine(args, "-u2:");
  ficDest = retourneChaine(args,"-d:");
  rotationIm = retourneEntier(args,"-r:");
  // test coherences entre les arguments
  if(url[0].equals("") && url[1].equals("")){
    System.exit(-1);
  }else if(url[0].equals("")){
    String temp = url[1];
    url[1] = "";
    url[0] = temp;
  }
}

/**
 * recupere dans la liste d'arguments un entier
 */
private int retourneEntier(String[] args, String selecteur){
  int resultat = -1;
  String res = retourneChaine(args, selecteur);  // recuperation de la valeur
  // A missing or non-numeric value yields -1.
  if(!res.equals("")){  // conversion en entier si elle existe
    try{
      resultat = Integer.parseInt(res) ;
    }catch(NumberFormatException exc){
      return -1;
    }
  }
  return resultat;  // reponse
}

/**
 * recupere dans la liste d'arguments une chaine
 */
private String retourneChaine(String[] args, String selecteur){
  String res = "";
  int pos = -1;
  int noArg = -1;
  // The search stops at the first argument containing the selector anywhere; it is accepted only
  // if the selector starts it, and the value keeps its case.
  for(int i=0; i < args.length && pos < 0; i++){
    pos = args[i].toLowerCase().indexOf( selecteur );
    noArg = i;
  }
  if(pos == 0){
    return args[noArg].substring(selecteur.length()) ;
  }
  return res;
}


/**
 * charge une image depuis une URL et attend la fin du chargement
 * @param monUrl adresse de l'image
 * @return l'image chargee, ou null en cas d'erreur
 */
private Image loadImage(String monUrl){
  Image img = null;

  comp = new Component(){};

  tracker = new MediaTracker(comp);
  if (monUrl == null) return null;
  try {
    URL url = new URL(monUrl);
    if (url == null) return null;
    img = Toolkit.getDefaultToolkit().createImage(url);
    synchronized(tracker) {
      try{
        tracker.addImage(img,0);
        // Blocks until loading ends or fails; an interruption is ignored and the error check still
        // runs.
        tracker.waitForID(0);
      } catch (InterruptedException e) { }
      try{
        if (tracker.isErrorAny()){
          tracker.removeImage(img);
          throw new AWTException("error loading image " + img.toString());
        }
      }catch (AWTException e) { return null; }
    }
  } catch (MalformedURLException ex) { return null; }
  return img;
}



}
