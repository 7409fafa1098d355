package com.tormeren.applets;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and PostScript files (.ps, .eps).
 */
public class PSFilter extends FileFilter {

    public boolean accept(File f) {
        String name = f.getName().toLowerCase();
        return f.isDirectory() || name.endsWith(".ps") || name.endsWith(".eps");
    }

    public String getDescription() {
        return "PostScript files (*.ps, *.eps)";
    }
}
