/*
 * Hosts two panels in one window and switches between them with a CardLayout, keeping the window
 * title in step with the card that is showing. Callers pick a card with activateSpectrum or
 * activateRegistrator, then pass it data through the matching setCurrentItem overload.
 * languageChanged refreshes the title and both panels' texts.
 */
package com.dorteren.vibran2;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;

class SpectrumFrame extends JFrame
{
	private JPanel mainPanel = new JPanel();
	private CardLayout mainPanelLayout = new CardLayout();
	private SpectrumSpectrumFramePanel spectrumSpectrumFramePanel = new SpectrumSpectrumFramePanel();
	private RegistratorSpectrumFramePanel registratorSpectrumFramePanel = new RegistratorSpectrumFramePanel();

	public SpectrumFrame()
	{
		super();

		// Global.mainFrame must already exist when this frame is built, because its icon is copied
		// here.
		setIconImage(Global.mainFrame.getIconImage());
		setContentPane(mainPanel);

		createMainPanel();

		languageChanged();

		Dimension frameSize;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// The frame is half the screen in each direction at the top-left corner, e.g. a 1920x1080
		// screen gives a 960x540 frame at (0,0).
		frameSize = new Dimension(screenSize.width/2, screenSize.height/2);
		setLocation(0, 0);
		setSize(frameSize);
	}

	private void createMainPanel()
	{
		mainPanel.setLayout(mainPanelLayout);

		mainPanel.add(spectrumSpectrumFramePanel, "spectrum");
		mainPanel.add(registratorSpectrumFramePanel, "registrator");
	}

	public void languageChanged()
	{
		// CardLayout shows the first card added until another is chosen, so at construction this
		// picks the spectrum title.
		if(spectrumSpectrumFramePanel.isVisible())
		{
			setTitle(Global.getResourceText(3503));
		}
		else
		{
			setTitle(Global.getResourceText(3504));
		}

		spectrumSpectrumFramePanel.languageChanged();
		registratorSpectrumFramePanel.languageChanged();
	}

	public void activateSpectrum()
	{
		activateX("spectrum");
	}

	public void activateRegistrator()
	{
		activateX("registrator");
	}

	private void activateX(String x)
	{
		mainPanelLayout.show(mainPanel, x);

		languageChanged();
	}

	public void setCurrentItem(Data.SpectrumItem item)
	{
		spectrumSpectrumFramePanel.setCurrentItem(item);
	}

	public void setCurrentItem(Data.RegistratorItem registratorItem, Data.SpectrumItem spectrumItem)
	{
		// Rewrites measureParam on the passed spectrum item in place. Registrator values 0 and 3
		// are copied over; for registrator value 1, spectrum 2 becomes 1 and 3 becomes 2; any
		// other combination leaves it as it was.
		if(registratorItem.measureParam == 0 || registratorItem.measureParam == 3)
		{
			spectrumItem.measureParam = registratorItem.measureParam;
		}

		if(registratorItem.measureParam == 1)
		{
			if(spectrumItem.measureParam == 2)
			{
				spectrumItem.measureParam = 1;
			}
			else if(spectrumItem.measureParam == 3)
			{
				spectrumItem.measureParam = 2;
			}
		}

		registratorSpectrumFramePanel.setCurrentItem(spectrumItem);
	}
}
