package com.dorteren.VibranObjects2;

// The object-names program: reads and writes the instrument's object names.
public class VibranObjects {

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
