// Stand-in for Sun's private JPEG encoder interface (com.sun.image.codec.jpeg, gone from the JDK
// since Java 7): only the method that Photo.sauveImage calls.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {
    void encode(BufferedImage image) throws IOException;
}
