/*
 * Tests Photo and JpgFileFilter by building small JPEGs in a temporary folder and passing their
 * file: URLs to Photo through command-line style options: -u and -u2 for sources, -d for the save
 * file, -x and -y for the view size. Each test then reads pixels from getVisuPhoto, the 288x384
 * view, or getMapPhoto, the thumbnail, and checks which side of a black/white border shows. The
 * second constructor argument acts as a starting zoom: passing 100 gives the same view as
 * setZoom(100).
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the window, through Photo and JpgFileFilter called as PrisePhoto calls them. */
class PrisePhotoTest {

    /**
     * JUnit fills this field with a new temporary directory before each test and deletes it
     * afterwards, so files written by one test never reach another.
     */
    @TempDir
    File dossier;

    /** Writes a black JPEG that is white from column blancDepuis on, and returns its file: URL. */
    private String jpeg(String nom, int largeur, int hauteur, int blancDepuis) throws IOException {
        BufferedImage im = new BufferedImage(largeur, hauteur, BufferedImage.TYPE_INT_RGB);
        Graphics g = im.getGraphics();
        g.setColor(Color.white);
        // A new TYPE_INT_RGB image starts all black, so only the rectangle from blancDepuis to the
        // right edge turns white. With blancDepuis 0 the whole picture is white.
        g.fillRect(blancDepuis, 0, largeur - blancDepuis, hauteur);
        File f = new File(dossier, nom);
        ImageIO.write(im, "jpeg", f);
        // Returns a file: URI string, the form the -u options take.
        return f.toURI().toString();
    }

    /** The usual camera picture: 800x1000, black, white from column 500. */
    private String camera() throws IOException {
        return jpeg("camera.jpg", 800, 1000, 500);
    }

    private static boolean blanc(BufferedImage im, int x, int y) {
        // Reads only the low byte, the blue channel, against the midpoint. JPEG compression blurs
        // the border, so the checks test a few pixels away from it, as with 240 and 248 around
        // 244.
        return (im.getRGB(x, y) & 0xff) > 128;
    }

    private static int[] pixels(BufferedImage im) {
        // Packs the whole image into one row-major ARGB array, so two views can be compared pixel
        // for pixel.
        return im.getRGB(0, 0, im.getWidth(), im.getHeight(), null, 0, im.getWidth());
    }

    @Test
    void demarrageEtChargement() throws IOException {
        Photo photo = new Photo(new String[] {"-u:" + camera(), "-d:" + new File(dossier, "out.jpg")}, 1);
        assertTrue(photo.urlAccessible());
        assertEquals(288, photo.getVisuPhoto().getWidth());
        assertEquals(384, photo.getVisuPhoto().getHeight());
        assertFalse(blanc(photo.getVisuPhoto(), 144, 192));
        assertTrue(blanc(photo.getVisuPhoto(), 287, 192));
        assertEquals(160, photo.getMapPhoto().getWidth());

        String seule = jpeg("seule.jpg", 400, 400, 0);
        // With only -u2 given, getNoUrl reports 1. The view takes its height, 17, from -y, but its
        // width stays 288 with -x:16.
        Photo taille = new Photo(new String[] {"-u2:" + seule, "-x:16", "-y:17"}, 1);
        assertEquals(1, taille.getNoUrl());
        assertEquals(seule, taille.texteUrlActuelle());
        assertTrue(taille.urlAccessible());
        assertEquals(288, taille.getVisuPhoto().getWidth());
        assertEquals(17, taille.getVisuPhoto().getHeight());

        // A missing file and an unparseable -x still leave the default 288x384 view.
        Photo absente = new Photo(new String[] {"-u:" + new File(dossier, "absente.jpg").toURI(), "-x:abc", "-y:16"}, 1);
        assertFalse(absente.urlAccessible());
        assertEquals(288, absente.getVisuPhoto().getWidth());
        assertEquals(384, absente.getVisuPhoto().getHeight());
    }

    @Test
    void zoom() throws IOException {
        Photo photo = new Photo(new String[] {"-u:" + camera()}, 1);
        photo.setZoom(100);
        // real pixels: the view spans source columns 256..543, so column 500 falls at 244
        assertFalse(blanc(photo.getVisuPhoto(), 240, 192));
        assertTrue(blanc(photo.getVisuPhoto(), 248, 192));
        // With zoom 0, 384/1000 = 0.384 scale, so the 288-pixel width covers 750 source columns,
        // 25..774. Column 500 maps to (500-25)*0.384 ≈ 182.
        photo.setZoom(0);
        // 750x1000 source pixels scaled down: column 500 falls at about 182
        assertFalse(blanc(photo.getVisuPhoto(), 176, 192));
        assertTrue(blanc(photo.getVisuPhoto(), 188, 192));
    }

    @Test
    void deplacementSurLaVignette() throws IOException {
        Photo photo = new Photo(new String[] {"-u:" + camera()}, 100);
        assertFalse(blanc(photo.getVisuPhoto(), 220, 192));
        // The 160-wide thumbnail stands for 800 source columns, so each thumbnail pixel is 5
        // source pixels. The view moves to columns 306..593, which puts the border at 194.
        photo.deplaceMap(10, 0);  // 50 source pixels to the right
        assertTrue(blanc(photo.getVisuPhoto(), 220, 192));
        assertFalse(blanc(photo.getVisuPhoto(), 190, 192));
        photo.deplaceMap(1000, 0);  // stops with the view against the right edge: columns 512..799
        assertTrue(blanc(photo.getVisuPhoto(), 0, 192));
        // -30 moves the view 150 source pixels to columns 362..649, so view column 0 shows black
        // source column 362.
        photo.deplaceMap(-30, 0);
        assertFalse(blanc(photo.getVisuPhoto(), 0, 192));
    }

    @Test
    void rotation() throws IOException {
        Photo photo = new Photo(new String[] {"-u:" + camera()}, 100);
        int[] avant = pixels(photo.getVisuPhoto());
        photo.rotation(90);
        BufferedImage map = photo.getMapPhoto();
        // After the quarter turn the thumbnail swaps from 160x200 to 200x160. Its 160 rows now
        // cover the 800 source columns, so the border sits at row 100.
        assertEquals(200, map.getWidth());
        assertEquals(160, map.getHeight());
        // a quarter turn clockwise takes the white right side to the bottom
        assertTrue(blanc(map, 60, 150));
        assertFalse(blanc(map, 60, 20));
        photo.rotation(90);
        photo.rotation(90);
        // three quarter turns are one back: the white side goes to the top
        assertTrue(blanc(photo.getMapPhoto(), 60, 20));
        photo.rotation(90);
        // Four quarter turns must restore the view exactly as it was before any rotation.
        assertArrayEquals(avant, pixels(photo.getVisuPhoto()));
    }

    @Test
    void changementDeSource() throws IOException {
        String blanche = jpeg("blanche.jpg", 800, 1000, 0);
        Photo photo = new Photo(new String[] {"-u:" + camera(), "-u2:" + blanche}, 1);
        assertFalse(blanc(photo.getVisuPhoto(), 144, 192));
        assertTrue(photo.switchUrlActuelle(2));
        assertEquals(blanche, photo.texteUrlActuelle());
        assertTrue(blanc(photo.getVisuPhoto(), 144, 192));
        // There is no third source, so the switch fails and the current source counts as
        // unreachable.
        assertFalse(photo.switchUrlActuelle(3));
        assertFalse(photo.urlAccessible());
    }

    @Test
    void adresseSaisieOuFichierChoisi() throws IOException {
        Photo photo = new Photo(new String[] {"-u:" + camera()}, 1);
        jpeg("choisie.jpg", 600, 600, 0);
        // The typed address is stored and returned exactly as given, not normalised.
        String choisie = "file:///" + new File(dossier, "choisie.jpg").getPath();
        assertTrue(photo.changeUrlActuelle(choisie));
        assertEquals(choisie, photo.texteUrlActuelle());
        assertTrue(blanc(photo.getVisuPhoto(), 144, 192));
        int[] avant = pixels(photo.getVisuPhoto());

        photo.eteintVisu();
        // A failed change after eteintVisu keeps both the previous address and the previous view.
        assertFalse(photo.changeUrlActuelle(new File(dossier, "rien.jpg").toURI().toString()));
        assertEquals(choisie, photo.texteUrlActuelle());
        assertArrayEquals(avant, pixels(photo.getVisuPhoto()));
    }

    @Test
    void rafraichissement() throws IOException {
        Photo photo = new Photo(new String[] {"-u:" + camera()}, 1);
        assertFalse(blanc(photo.getVisuPhoto(), 144, 192));
        // Overwrites the same file with an all-white picture, so the view only changes if
        // rafraichir rereads the source.
        jpeg("camera.jpg", 800, 1000, 0);
        photo.rafraichir();
        assertTrue(blanc(photo.getVisuPhoto(), 144, 192));

        File absente = new File(dossier, "plus_tard.jpg");
        // The source is unreachable when the Photo is built. The file only appears afterwards.
        Photo injoignable = new Photo(new String[] {"-u:" + absente.toURI()}, 1);
        jpeg("plus_tard.jpg", 800, 1000, 500);
        injoignable.rafraichir();  // the camera answers now, with a larger picture
        assertEquals(160, injoignable.getMapPhoto().getWidth());
        assertEquals(200, injoignable.getMapPhoto().getHeight());
        assertTrue(blanc(injoignable.getVisuPhoto(), 248, 192));  // view centred: column 500 at 244
    }

    @Test
    void sauvegardeEnQuittantLaFenetre() throws IOException {
        File dest = new File(dossier, "photo.jpg");
        Photo photo = new Photo(new String[] {"-u:" + camera(), "-d:" + dest.getPath()}, 100);
        // The saved file holds the 288x384 view as displayed, not the full source picture.
        assertTrue(photo.sauveImage());
        byte[] debut = java.nio.file.Files.readAllBytes(dest.toPath());
        assertEquals((byte) 0xFF, debut[0]);  // a JPEG starts with FF D8
        assertEquals((byte) 0xD8, debut[1]);
        BufferedImage lue = ImageIO.read(dest);
        assertEquals(288, lue.getWidth());
        assertEquals(384, lue.getHeight());
        assertFalse(blanc(lue, 240, 192));
        assertTrue(blanc(lue, 248, 192));

        assertTrue(dest.delete());
        assertTrue(photo.sauveImage());
        // A second save with no change in between writes nothing, so the deleted file is not
        // recreated. The zoom change that follows makes the next save write it again.
        assertFalse(dest.exists());  // nothing changed since the last save
        photo.setZoom(0);
        assertTrue(photo.sauveImage());
        assertTrue(dest.exists());

        File impossible = new File(dossier, "absent/photo.jpg");
        // The save fails with false when the target folder does not exist.
        assertFalse(new Photo(new String[] {"-u:" + camera(), "-d:" + impossible.getPath()}, 1).sauveImage());
    }

    @Test
    void filtreJpeg() {
        JpgFileFilter filtre = new JpgFileFilter();
        assertTrue(filtre.accept(new File(dossier, "a.jpg")));
        assertTrue(filtre.accept(new File(dossier, "b.JPG")));
        // Directories pass the filter, and the check on the .jpg extension ignores case.
        assertTrue(filtre.accept(dossier));
        assertFalse(filtre.accept(new File(dossier, "c.png")));
    }
}
