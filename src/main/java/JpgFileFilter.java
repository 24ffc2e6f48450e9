/*
 * Restricts a Swing file chooser to names ending in .jpg, in any letter case, while still listing
 * directories so the user can browse.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

public class JpgFileFilter extends FileFilter  {
        public boolean accept(File f) {
            // Because the name is lower-cased first, "PHOTO.JPG" passes, but "photo.jpeg" is
            // rejected.
            if(!((f.getName().toLowerCase().endsWith(".jpg"))||f.isDirectory())){
                return false ;
            }
            return true;
        }
        public String getDescription() {
            return "Image Jpeg";
        }
}
