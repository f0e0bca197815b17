/*
 * A window that holds two signal views in a card layout, one for spectrum items and one for
 * registrator items, and shows one at a time. activateSpectrum and activateRegistrator flip the
 * card and then refresh the texts, because the title depends on which card is visible. The
 * setCurrentItem overloads pass data straight to the matching panel. The window opens at the top
 * of the right half of the screen, at half the screen's width and height.
 */
package com.dorteren.vibran2;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;

//*****************************************************************************************
//  SignalFrame
//*****************************************************************************************

public class SignalFrame extends JFrame
{
  //-------------------------------------------------------------------------------------------
  private JPanel mainPanel = new JPanel();
  
  private CardLayout mainPanelLayout = new CardLayout();

  private SpectrumSignalFramePanel spectrumSignalFramePanel = new SpectrumSignalFramePanel();

  private RegistratorSignalFramePanel registratorSignalFramePanel = new RegistratorSignalFramePanel();
  
  //-------------------------------------------------------------------------------------------
  public SignalFrame ()
  {
    super();
    
    // Reuses the main window's icon, so Global.mainFrame must already exist when this frame is
    // built.
    setIconImage(Global.mainFrame.getIconImage());

    // панели
    setContentPane (mainPanel);

    createMainPanel ();

    // Runs after the cards are added, so the title and panel texts match the first card added,
    // which is the one shown at first.
    languageChanged ();

    Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
    
    // The window starts at half the screen width on the top edge: a 1920x1080 screen gives a
    // 960x540 window at (960, 0).
    setLocation(screenDim.width/2, 0);
    setSize(screenDim.width/2, screenDim.height/2);
  }

  //-------------------------------------------------------------------------------------------
  private void createMainPanel ()
  {
    JPanel panel = mainPanel;
    
    panel.setLayout (mainPanelLayout);
    
    // The card names are the keys that activateX passes to CardLayout.show.
    panel.add(spectrumSignalFramePanel, "spectrum");
    
    panel.add(registratorSignalFramePanel, "registrator");
  }

  //-------------------------------------------------------------------------------------------
  public void languageChanged ()
  {
    // CardLayout keeps only the shown card visible, so this picks the spectrum title while that
    // card is up and the registrator title otherwise.
    if (spectrumSignalFramePanel.isVisible())
    	setTitle(Global.getResourceText(4100));
    else
    	setTitle(Global.getResourceText(4107));
    
    spectrumSignalFramePanel.languageChanged();

    registratorSignalFramePanel.languageChanged();
  }

  //-------------------------------------------------------------------------------------------
  public void setCurrentItem (Data.SpectrumItem spectrumItem)
  {
    // панель
	spectrumSignalFramePanel.setCurrentItem (spectrumItem);
  }

  //-------------------------------------------------------------------------------------------
  public void setCurrentItem (Data.RegistratorItem registratorItem, Signal signal, Signal packedSignal, int packedSignalRatio)
  {
    // панель
	  registratorSignalFramePanel.setCurrentItem (registratorItem, signal, packedSignal, packedSignalRatio);
  }
  
  //-------------------------------------------------------------------------------------------
  public void activateSpectrum()
  {
	  activateX("spectrum");
  }
  
  //-------------------------------------------------------------------------------------------
  public void activateRegistrator()
  {
	  activateX("registrator");
  }
  
  //-------------------------------------------------------------------------------------------
  private void activateX(String x)
  {
	  mainPanelLayout.show(mainPanel, x);
	  
	  // Runs after show so the title is chosen from the newly visible card.
	  languageChanged();
  }
}
