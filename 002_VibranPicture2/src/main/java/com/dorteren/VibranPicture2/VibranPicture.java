/*
 * Starts the application: loads global state, tries the system look and feel (keeping the default
 * if that fails), then creates and shows the main window.
 */
package com.dorteren.VibranPicture2;

import com.dorteren.vibran2.Global;
import com.dorteren.vibran2.MainFrame;

public class VibranPicture {

    public static void main(String[] args) {

        Global.load();

        try {
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
        }
        Global.mainFrame = new MainFrame();
        Global.mainFrame.setVisible(true);
    }
}
