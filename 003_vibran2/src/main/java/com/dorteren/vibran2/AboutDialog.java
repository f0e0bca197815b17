/*
 * Builds a modal, fixed-size dialog that shows five centered text labels above a single close
 * button and places itself in the middle of the screen. The constructor assembles the panels,
 * fills every caption from Global.getResourceText, then packs and positions the window, so the
 * texts are in place before the size is computed. Pressing the button, or Enter through the
 * default-button binding, only hides the dialog, which ends the blocking call that showed it.
 */
package com.dorteren.vibran2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

class AboutDialog extends JDialog
{
  private JPanel mainPanel=new JPanel();
  private JPanel infoPanel0=new JPanel();
  private JLabel manufacturerLabel=new JLabel();
  private JLabel programLabel=new JLabel();
  private JLabel versionLabel=new JLabel();
  private JLabel developedLabel=new JLabel();
  private JLabel cityLabel=new JLabel();
  private JPanel buttonsPanel0=new JPanel();
  private JButton closeButton=new JButton();

  public AboutDialog(Frame parent)
  {
    super(parent);
    // The content pane is swapped in first, so the later layout and pack work on mainPanel.
    setContentPane(mainPanel);
    // Being modal, a setVisible(true) call on this dialog blocks the caller until closeButton
    // hides it.
    setModal(true);

    setResizable(false);

    createMainPanel();

    // Enter anywhere in the dialog fires closeButton.
    getRootPane().setDefaultButton(closeButton);

    // Captions must be set before pack(), because pack sizes the dialog from the labels' preferred
    // sizes; swapping these lines would size it around empty labels.
    useLanguage();
    pack();

    // Centers on the whole screen rather than over parent; e.g. a 1920x1080 screen and a 300x200
    // dialog give location (810,440).
    Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((int)(screenSize.getWidth()-getWidth())/2,(int)(screenSize.getHeight()-getHeight())/2);
  }

  private void createMainPanel()
  {
    JPanel panel=mainPanel;
    panel.setLayout(new BorderLayout());
    panel.add(infoPanel0,BorderLayout.CENTER);
    panel.add(buttonsPanel0,BorderLayout.SOUTH);
    createInfoPanel0();
    createButtonsPanel0();
  }

  private void createInfoPanel0()
  {
    JPanel panel=infoPanel0;
    panel.setBorder(new EmptyBorder(8,20,8,20));
    panel.setLayout(new BzCenterLayout());
    panel.add(manufacturerLabel);
    // One-pixel vertical struts put a small fixed gap between consecutive labels.
    panel.add(Box.createVerticalStrut(1));
    panel.add(programLabel);
    panel.add(Box.createVerticalStrut(1));
    panel.add(versionLabel);
    panel.add(Box.createVerticalStrut(1));
    panel.add(developedLabel);
    panel.add(Box.createVerticalStrut(1));
    panel.add(cityLabel);
    createManufacturerLabel();
    createProgramLabel();
    createVersionLabel();
    createDevelopedLabel();
    createCityLabel();
  }

  private void createManufacturerLabel()
  {
    JLabel label=manufacturerLabel;
    // Alignment 0.5 asks layouts that honour alignmentX to center the label, and the horizontal
    // alignment centers its text inside its own bounds.
    label.setAlignmentX(0.5f);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setForeground(new Color(80,80,128));
    label.setFont(new Font("Serif",Font.PLAIN,18));
  }

  private void createProgramLabel()
  {
    JLabel label=programLabel;
    label.setAlignmentX(0.5f);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setForeground(new Color(128,0,0));
    label.setFont(new Font("Serif",Font.BOLD,22));
  }

  private void createVersionLabel()
  {
    JLabel label=versionLabel;
    label.setAlignmentX(0.5f);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setForeground(new Color(80,80,128));
    label.setFont(new Font("Serif",Font.PLAIN,12));
  }

  private void createDevelopedLabel()
  {
    JLabel label=developedLabel;
    label.setAlignmentX(0.5f);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setForeground(new Color(80,80,128));
    label.setFont(new Font("Serif",Font.PLAIN,12));
  }

  private void createCityLabel()
  {
    JLabel label=cityLabel;
    label.setAlignmentX(0.5f);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setForeground(new Color(80,80,128));
    label.setFont(new Font("Serif",Font.PLAIN,12));
  }

  private void createButtonsPanel0()
  {
    JPanel panel=buttonsPanel0;

    BzBorder bzBorder=new BzBorder();
    bzBorder.setOuterBevelType(BzBorder.LOWERED);
    EmptyBorder emptyBorder=new EmptyBorder(8,8,8,8);
    // The outer border is the lowered BzBorder, and the inner one adds 8 pixels of padding on
    // every side around the button row.
    panel.setBorder(BorderFactory.createCompoundBorder(bzBorder,emptyBorder));

    panel.setLayout(new FlowLayout());
    panel.add(closeButton);
    createButton(closeButton);
  }

  private void createButton(JButton button)
  {
    // Every button passed here reports to button_actionPerformed, which picks the handler by event
    // source, so a further button needs only a new branch there.
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e){button_actionPerformed(e);}
    });
  }

  private void button_actionPerformed(ActionEvent e)
  {
    Object object=e.getSource();
    if(object==closeButton) closeButton_actionPerformed(e);
  }

  private void closeButton_actionPerformed(ActionEvent e)
  {
    // Hides without dispose, so the instance can be shown again and its components are kept.
    setVisible(false);
  }

  /**
   * Integer keys select localized strings; calling this again would refresh the captions but would
   * not re-pack the dialog.
   */
  private void useLanguage()
  {
    setTitle(Global.getResourceText(1400));
    closeButton.setText(Global.getResourceText(1002));
    manufacturerLabel.setText(Global.getResourceText(1401));
    programLabel.setText(Global.getResourceText(1402));
    versionLabel.setText(Global.getResourceText(1403));
    developedLabel.setText(Global.getResourceText(1404));
    cityLabel.setText(Global.getResourceText(1405));
  }
}
