package com.tormeren.applets;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and VOTable files (.xml, .vot).
 */
public class VOTableFilter extends FileFilter {

    public boolean accept(File f) {
        String name = f.getName().toLowerCase();
        return f.isDirectory() || name.endsWith(".xml") || name.endsWith(".vot");
    }

    public String getDescription() {
        return "VOTable files (*.xml, *.vot)";
    }
}
