/*
 * Swing window that shows an image held by a Photo object, with a zoomed view, a small navigation
 * map, a zoom slider, rotation and refresh buttons, and a choice of source: two preset URLs, a
 * local JPEG or a typed address. The constructor builds the widgets, then creates the Photo from
 * the command-line arguments and the slider value, and fills both labels from it. Each user action
 * calls one Photo method and then construitVisus or repaint, and the text in champPhoto reports
 * whether the source is reachable. The image is saved whenever the mouse leaves the window.
 */
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;

public class PrisePhoto extends JFrame {
		
    /**
     * With no argument the program exits with status -1; otherwise the whole argument array is
     * handed to Photo through the constructor.
     */
    public static void main(String args[]) {
	if ( args.length==0 ) {
	    System.exit(-1);
	}

	new PrisePhoto( args ).show();
    }

    public PrisePhoto(String args[]) {
	// initComponents must run first: the Photo created below reads its initial zoom from
	// barreZoom, and the labels it fills must already exist.
	initComponents ();
	pack ();
        setSize(550, 600);
	setVisible(true);


	// The frame is already visible while the Photo loads, so mouse events can reach handlers while
	// maPhoto is still null.
	maPhoto = new Photo(args, barreZoom.getValue());

	if ( !maPhoto.urlAccessible() ) {
	    JOptionPane.showMessageDialog(this,"Pb avec l'URL... pas d'image accessible !","Pb de connexion a la caméra",JOptionPane.PLAIN_MESSAGE);

	    champPhoto.setText( "Pb URL..." );
	} else {
	    champPhoto.setText( "ok" );
	}

	construitVisus();

	urlActuelle.setText( maPhoto.texteUrlActuelle() );

	// The chooser is created once and reused by selectFic, starting in the working directory and
	// filtered by JpgFileFilter.
	monSelFic = new JFileChooser();
	monSelFic.setCurrentDirectory( new File(".") );
	monSelFic.setFileFilter( new JpgFileFilter() );

    }

    /**
     * Wraps the zoomed image and the map image that Photo currently returns in new icons. It is
     * called after each load, rotation or refresh so the labels show the new images.
     */
    private void construitVisus() {
	iconePhoto = new ImageIcon(  maPhoto.getVisuPhoto() );
	champPhoto.setIcon( iconePhoto );

	iconePhotoMap = new ImageIcon(  maPhoto.getMapPhoto() );
	mapPhoto.setIcon( iconePhotoMap );
    }

    public void paint( Graphics g ) {
	super.paint( g );
    }

    /**
     * Switches Photo to source 3 (file) before opening the chooser, so the load done inside
     * selectFic applies to that source. If the user cancels or the load fails, the previous source
     * number is put back and the radio buttons stay as they were; on success the Fichier button is
     * selected to match.
     */
    private void choixFic (ActionEvent evt) {
	int oldUrl;

	oldUrl=maPhoto.getNoUrl();
	maPhoto.setNoUrl(3);

	String aLoader=selectFic();

	if ( aLoader!=null ) {
	    ButtonModel model = rbFic.getModel();
	    monGroupBoutons.setSelected(model, true);
	} else
	    maPhoto.setNoUrl(oldUrl);

	repaint();
    }

    private void chgtRBUrl (ActionEvent evt) {
	int noUrlSelected;
	boolean ok;
	String nomFic = null;

	// The action commands are "1", "2" and "3", set in initComponents; 3 means the file source.
	noUrlSelected=Integer.parseInt( evt.getActionCommand() );
	
	if ( noUrlSelected==3 ) {
	    maPhoto.setNoUrl(3);
	    nomFic=maPhoto.texteUrlActuelle();
	    // A file path already known for source 3 is reloaded like a URL below. Only when none is
	    // known does the chooser open, and its own load makes the rest of this method unneeded,
	    // hence the early return; cancel or failure falls back to Url 1.
	    if ( nomFic==null || nomFic.equals("") ) {

		nomFic=selectFic();
		if ( nomFic==null ) {
		    ButtonModel model = rbUrl1.getModel();
		    monGroupBoutons.setSelected(model, true);
		    maPhoto.setNoUrl(1);

		}
		repaint();
		return;
	    }
	}

	champPhoto.setText( "Tentative d'accès à l'URL..." );
	maPhoto.eteintVisu();  

	// Painting the label directly shows the waiting text and blanked view at once, because the
	// load below runs on the event thread and a plain repaint would only show after it.
	champPhoto.paint( champPhoto.getGraphics() );
	
	// A false result means no image could be loaded; the text field is refreshed from Photo in
	// both cases.
	ok=maPhoto.switchUrlActuelle( noUrlSelected );
	
	urlActuelle.setText( maPhoto.texteUrlActuelle() );
	
	if ( !ok )
	    JOptionPane.showMessageDialog(this,"aucun fichier image pour l'URL/Chemin "+maPhoto.texteUrlActuelle(),"Pb chargement image",JOptionPane.PLAIN_MESSAGE);
	else
	    construitVisus();

	if ( !maPhoto.urlAccessible() )
	    champPhoto.setText( "Pb URL..." );
	else
	    champPhoto.setText( "ok" );

	repaint();
    }

    private String selectFic() {
	String nomFic=null;
	int res=monSelFic.showOpenDialog(this);

	if ( res==JFileChooser.APPROVE_OPTION )
	    nomFic=monSelFic.getSelectedFile().getPath();

	if ( res!=JFileChooser.APPROVE_OPTION || !chargeFicUrl("file:///"+nomFic, false) )
	    nomFic=null;

	return nomFic;
    }

    /**
     * Pressing Enter in the URL field tries the typed address as it stands, with the waiting text
     * shown.
     */
    private void changeURL (ActionEvent evt) {
	String urlTest=urlActuelle.getText();

	chargeFicUrl(urlTest,true);

	repaint();
    }

    /**
     * Shared loader for typed addresses and chosen files. With mire true it first shows the
     * waiting text and blanks the view synchronously, as chgtRBUrl does. Whatever the result, the
     * text field is reset from Photo.
     */
    private boolean chargeFicUrl(String urlTest, boolean mire) {

	if (mire) {
	    champPhoto.setText( "Tentative d'accés à l'URL..." );
	maPhoto.eteintVisu();  
	
	champPhoto.paint( champPhoto.getGraphics() );
	}


	boolean ok=maPhoto.changeUrlActuelle(urlTest);

	urlActuelle.setText( maPhoto.texteUrlActuelle() );

	if ( !ok )
	    JOptionPane.showMessageDialog(this,"aucun fichier image pour l'URL/chemin "+urlTest,"Pb chargement image",JOptionPane.PLAIN_MESSAGE);
	else
	    construitVisus();
	
	if ( !maPhoto.urlAccessible() )
	    champPhoto.setText( "Pb URL..." );
	else
	    champPhoto.setText( "ok" );

	return ok;
    }

    // sauvegarde de l'image lorsque la souris quitte la fenêtre
   final void sauveLaPhoto (MouseEvent evt) {
	String fDest;

	// maPhoto is null until the constructor has created it, and the mouse can leave the visible
	// frame before that.
	if ( maPhoto!=null ) {
	    // The destination file name is fetched only when saving fails, for the message.
	    if ( !maPhoto.sauveImage() ) {
		fDest=maPhoto.fichierDestination();
		JOptionPane.showMessageDialog(this,"Pb de création pour le fichier "+fDest,"Pb sauvegarde image",JOptionPane.PLAIN_MESSAGE);
	    }
	}

    }

    /**
     * Records the press point on the map as the start of a drag; deplaceVisu measures movement
     * from it.
     */
    final void debutDeplVisu (MouseEvent evt) {
	ref=new Point(evt.getX(),evt.getY());
    }

      private void rotationPhoto (ActionEvent evt) {
	// Each click turns the image by a further 90 degrees, and both icons are rebuilt from the
	// turned image.
	maPhoto.rotation(90);
	construitVisus();

	repaint();
    }
       
   private void rafraichirPhoto (ActionEvent evt) {
	maPhoto.rafraichir();
	// A picture of another size gets new images, so both icons are rebuilt.
	construitVisus();
	
	if ( !maPhoto.urlAccessible() ) {
	    JOptionPane.showMessageDialog(this,"Pb avec l'URL... pas d'image accessible !","Pb de connexion a la caméra",JOptionPane.PLAIN_MESSAGE);
	    champPhoto.setText( "Pb URL..." );
	} else {
	    champPhoto.setText( "ok" );
	}
	repaint();
    }

   final void afficheCoord (MouseEvent evt) {
    }

   final void deplaceVisu (MouseEvent evt) {
	// The debug label can be pressed before any press on the map has set ref.
	if ( ref==null ) return;
	// Example: ref at (40,40) and the mouse now at (45,38) give rx=5, ry=-2, passed to Photo as
	// the map shift.
	int  rx=evt.getX()-(int)ref.getX();
	int  ry=evt.getY()-(int)ref.getY();

	debug.setText( "x="+rx+" y="+ry );
	maPhoto.deplaceMap( rx,ry );
	// Moving ref to the current point makes each event carry only the movement since the previous
	// one, not since the press.
	ref=new Point(evt.getX(),evt.getY());

	repaint();
    }

   final void bougeContinue( MouseEvent evt) {
	// Events less than 3 ms after the last handled one are ignored; dernierTime starts at 0, so
	// the first event always passes.
	if ( System.currentTimeMillis()-dernierTime > 2 ) {

	    dernierTime=System.currentTimeMillis();
	    // Photo is only called when the value really changed; dernierZoom starts at 0, so even a
	    // first click at the initial value 1 sends setZoom(1).
	    if ( barreZoom.getValue()!=dernierZoom ) {
		dernierZoom=barreZoom.getValue();

		maPhoto.setZoom(dernierZoom);
		repaint();
	    }
	}
    }

   /**
    * Change events do nothing here; zoom is applied only by bougeContinue from mouse clicks and
    * drags on the slider.
    */
   private void sliderChanged (ChangeEvent evt) {

    }

    // lorsqu'on ferme la fenêtre...
    final void exitForm(WindowEvent evt) {
        // Closing the window ends the whole JVM with status 0.
        System.exit (0);
    }

    /**
     * Builds every widget with absolute positions under a null layout in a fixed-size frame, and
     * wires each listener to the handler methods above.
     */
    private void initComponents () {
	monGroupBoutons = new javax.swing.ButtonGroup();
        barreZoom = new javax.swing.JSlider();
        labelZoom = new javax.swing.JLabel();
        champPhoto = new javax.swing.JLabel();
        mapPhoto = new javax.swing.JLabel();
        debug = new javax.swing.JLabel();
        bouttonRafraichir = new javax.swing.JButton();
	boutonRotation   = new javax.swing.JButton();

        choixUrlPanel = new javax.swing.JPanel();
        rbUrl1 = new javax.swing.JRadioButton();
        rbUrl2 = new javax.swing.JRadioButton();
        rbFic = new javax.swing.JRadioButton();
        urlActuelle = new javax.swing.JTextField();
        bOuvreFic = new javax.swing.JButton();
        getContentPane ().setLayout (null);

        setName ("Prise Photo");
        setResizable (false);
        addMouseListener (new java.awt.event.MouseAdapter () {
	    public void mouseExited (MouseEvent evt) {
		sauveLaPhoto (evt);
	    }
        });

        addWindowListener (new java.awt.event.WindowAdapter () {
	    public void windowClosing (WindowEvent evt) {
		exitForm (evt);
	    }
        });

        barreZoom.setPaintLabels (true);
        barreZoom.setPaintTicks (true);
        barreZoom.setMajorTickSpacing (10);
        barreZoom.setToolTipText ("Le facteur de Zoom max correspond aux pixels réels");
        // JSlider's default range is 0 to 100; the starting value 1 is the first zoom handed to
        // Photo by the constructor.
        barreZoom.setValue (1);
        barreZoom.setName ("maBarreDeZoom");
        barreZoom.addChangeListener (new javax.swing.event.ChangeListener () {
	    public void stateChanged (ChangeEvent evt) {
		sliderChanged (evt);
	    }
        });

        // Clicks and drags on the slider, not its change events, drive the zoom.
        barreZoom.addMouseListener (new java.awt.event.MouseAdapter () {
	    public void mouseClicked (MouseEvent evt) {
		bougeContinue (evt);
	    }
        });

        barreZoom.addMouseMotionListener (new java.awt.event.MouseMotionAdapter () {
	    public void mouseDragged (MouseEvent evt) {
		bougeContinue (evt);
	    }
        });

        getContentPane ().add (barreZoom);
        barreZoom.setBounds (340, 70, 130, 20);

        labelZoom.setText ("Zoom");
        labelZoom.setForeground (java.awt.Color.black);
        labelZoom.setHorizontalAlignment (javax.swing.SwingConstants.LEFT);
        labelZoom.setFont (new java.awt.Font ("Dialog", 0, 14));
        labelZoom.setName ("factZoom");
        getContentPane ().add (labelZoom);
        labelZoom.setBounds (480, 70, 50, 20);

        champPhoto.setVerticalAlignment (javax.swing.SwingConstants.BOTTOM);
        champPhoto.setHorizontalAlignment (javax.swing.SwingConstants.CENTER);
        champPhoto.setFont (new java.awt.Font ("Dialog", 1, 14));
        champPhoto.setBorder (new javax.swing.border.SoftBevelBorder (javax.swing.border.BevelBorder.RAISED));
        champPhoto.setIconTextGap (8);
        champPhoto.setVerticalTextPosition (javax.swing.SwingConstants.BOTTOM);
        champPhoto.setHorizontalTextPosition (javax.swing.SwingConstants.CENTER);
        getContentPane ().add (champPhoto);
        champPhoto.setBounds (10, 10, 330, 440);

        mapPhoto.setHorizontalAlignment (javax.swing.SwingConstants.CENTER);
        mapPhoto.setBorder (new javax.swing.border.LineBorder (new java.awt.Color (0, 0, 0)));
        // A press starts a drag, and both drags and clicks move the map; a click at the press
        // point gives a zero shift.
        mapPhoto.addMouseListener (new java.awt.event.MouseAdapter () {
		public void mousePressed (MouseEvent evt) {
		    debutDeplVisu (evt);
		}
		public void mouseClicked (MouseEvent evt) {
		    deplaceVisu (evt);
		}
        });

        mapPhoto.addMouseMotionListener (new java.awt.event.MouseMotionAdapter () {
	    public void mouseDragged (MouseEvent evt) {
		deplaceVisu (evt);
	    }
        });

        getContentPane ().add (mapPhoto);
        mapPhoto.setBounds (360, 100, 150, 150);

        debug.setText ("jLabel3");
        debug.setForeground (new java.awt.Color (204, 204, 255));
        // A press here also calls deplaceVisu, measured against the last ref set on the map but in
        // this label's own coordinates.
        debug.addMouseListener (new java.awt.event.MouseAdapter () {
	    public void mousePressed (MouseEvent evt) {
		deplaceVisu (evt);
		afficheCoord (evt);
	    }
        });

        getContentPane ().add (debug);
        debug.setBounds (410, 570, 120, 20);

        bouttonRafraichir.setToolTipText ("Cliquer pour avoir une nouvelle image...");
        bouttonRafraichir.setFont (new java.awt.Font ("Dialog", 1, 14));
        bouttonRafraichir.setText ("Rafraichir Photo");
        bouttonRafraichir.setBorder (new javax.swing.border.BevelBorder (javax.swing.border.BevelBorder.RAISED));
        bouttonRafraichir.addActionListener (new java.awt.event.ActionListener () {
	    public void actionPerformed (ActionEvent evt) {
		rafraichirPhoto (evt);
	    }
        });

        getContentPane ().add (bouttonRafraichir);
        bouttonRafraichir.setBounds (350, 10, 170, 50);


        boutonRotation.setFont (new java.awt.Font ("Dialog", 0, 10));

        boutonRotation.setText ("rotation image (+90°)");
        boutonRotation.addActionListener (new java.awt.event.ActionListener () {
	    public void actionPerformed (ActionEvent evt) {
		rotationPhoto (evt);
	    }
        });


        getContentPane ().add (boutonRotation);
        boutonRotation.setBounds (360, 250, 150, 40);

        choixUrlPanel.setBorder (new javax.swing.border.TitledBorder("Source de l'image à travailler :"));
        rbUrl1.setSelected (true);
        rbUrl1.setText ("Url 1");
        monGroupBoutons.add (rbUrl1);
        // Each radio button's action command is its source number, parsed by chgtRBUrl.
        rbUrl1.setActionCommand("1");
        rbUrl1.addActionListener (new java.awt.event.ActionListener () {
	    public void actionPerformed (ActionEvent evt) {
		chgtRBUrl (evt);
	    }
        });

        choixUrlPanel.add (rbUrl1);

        rbUrl2.setText ("Url 2");
        monGroupBoutons.add (rbUrl2);
        rbUrl2.setActionCommand("2");
        rbUrl2.addActionListener (new java.awt.event.ActionListener () {
	    public void actionPerformed (ActionEvent evt) {
		chgtRBUrl (evt);
	    }
        });

        choixUrlPanel.add (rbUrl2);

        rbFic.setText ("Fichier");
        monGroupBoutons.add (rbFic);
        rbFic.setActionCommand("3");
        rbFic.addActionListener (new java.awt.event.ActionListener () {
	    public void actionPerformed (ActionEvent evt) {
		chgtRBUrl (evt);
	    }
        });

        choixUrlPanel.add (rbFic);
        urlActuelle.setToolTipText ("adresse URL de l'image actuellement visualisée");
        urlActuelle.setPreferredSize (new java.awt.Dimension(300, 20));
        urlActuelle.setMinimumSize (new java.awt.Dimension(200, 20));
        urlActuelle.addActionListener (new java.awt.event.ActionListener () {
	    public void actionPerformed (ActionEvent evt) {
		changeURL (evt);
	    }
        });

        choixUrlPanel.add (urlActuelle);

        bOuvreFic.setText (" ... ");
        bOuvreFic.setBorder (new javax.swing.border.BevelBorder (javax.swing.border.BevelBorder.RAISED));
        bOuvreFic.addActionListener (new java.awt.event.ActionListener () {
	    public void actionPerformed (ActionEvent evt) {
		choixFic (evt);
	    }
        });

        choixUrlPanel.add (bOuvreFic);

        getContentPane ().add (choixUrlPanel);
        choixUrlPanel.setBounds (10, 470, 520, 60);

    } // end initComponents ()

    /**
     * Created in the constructor after the widgets, so it is null during initComponents and the
     * first moments of display.
     */
    private Photo maPhoto;

    /**
     * Time in milliseconds of the last slider event that bougeContinue handled.
     */
    private long dernierTime;
    // donc... dernier zoom connu
    private int  dernierZoom = 0;

    /**
     * Replaced on each construitVisus call; the labels show whichever icons were set last.
     */
    private ImageIcon iconePhoto;
    private ImageIcon iconePhotoMap;

    // point de référence pour le glisser de la carte
    private Point ref;

    private JFileChooser monSelFic;

    private javax.swing.JSlider barreZoom;
    private javax.swing.JLabel  labelZoom;
    private javax.swing.JLabel	champPhoto;

    private javax.swing.JButton bouttonRafraichir;
    private javax.swing.JButton boutonRotation;

    private javax.swing.JPanel  choixUrlPanel;
    private javax.swing.JRadioButton rbUrl1, rbUrl2, rbFic;

    private javax.swing.ButtonGroup monGroupBoutons;

    private javax.swing.JTextField urlActuelle;
    private javax.swing.JButton bOuvreFic;

    private javax.swing.JLabel  mapPhoto;

    private javax.swing.JLabel  debug;

}
