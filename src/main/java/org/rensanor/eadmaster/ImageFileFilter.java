package org.rensanor.eadmaster;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filtro dei file mostrati nei selettori: le immagini (apri/esporta) oppure i documenti .cdo
 */
public class ImageFileFilter extends FileFilter {

    /**
     * OPEN e SAVE: immagini; CDO_OPEN e CDO_SAVE: documenti della lavagna
     */
    public enum ImageFilterType {
        OPEN, SAVE, CDO_OPEN, CDO_SAVE
    }

    private final String[] IMAGE_EXTENSIONS = {"png", "jpg", "bmp", "gif"};

    private ImageFilterType type;

    public ImageFileFilter(ImageFilterType t) {
        type = t;
    }

    @Override
    public boolean accept(File f) {
        // Directories are always accepted so the chooser can still open them, even one named like
        // "cartella.cdo".
        if (f.isDirectory()) {
            return true;
        }
        String ext = getExtension(f.getName());
        if (ext == null) {
            return false;
        }
        // The two .cdo types accept only "cdo". OPEN and SAVE share the image list.
        if (type == ImageFilterType.CDO_OPEN || type == ImageFilterType.CDO_SAVE) {
            return ext.equals("cdo");
        }
        for (String e : IMAGE_EXTENSIONS) {
            if (ext.equals(e)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        if (type == ImageFilterType.CDO_OPEN || type == ImageFilterType.CDO_SAVE) {
            return "Documenti lavagna (*.cdo)";
        }
        return "Immagini (*.png, *.jpg, *.bmp, *.gif)";
    }

    /**
     * @param path percorso o nome del file
     * @return l'estensione in minuscolo senza il punto, null se il nome non ne ha
     */
    public String getExtension(String path) {
        // Only the last path element counts, so the dot in "/tmp/x.y/senza" gives no extension.
        String name = new File(path).getName();
        int i = name.lastIndexOf('.');
        // No dot, or a dot as the last character ("punto."), gives null rather than an empty
        // extension.
        if (i < 0 || i == name.length() - 1) {
            return null;
        }
        // Only the part after the last dot, lowercased: "Foto.JPG" gives "jpg" and
        // "archivio.tar.gz" gives "gz".
        return name.substring(i + 1).toLowerCase();
    }
}
