/*
 * A Swing panel that wraps a JProgressBar in an inner panel and animates a strip sweeping back and
 * forth behind the bar. The inner panel's empty border forms the margins, and the strip is visible
 * only there because the child bar paints over the interior. A daemon thread started by the
 * constructor moves the strip one pixel every updateDelay milliseconds and requests a repaint.
 * That thread and the inner panel's painting share updateProgress.
 */
package com.dorteren.vibran2;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class BzProgressBar extends JPanel { 

	private JPanel mainPanel = this;
	private ProgressPanel progressPanel = new ProgressPanel();
	private JProgressBar progressBar = new JProgressBar();

	/**
	 * Margins in pixels. marginsUpdated turns them into an empty border on progressPanel, which
	 * sets the gap where the strip shows.
	 */
	private int marginLeft = 0;
	private int marginTop = 1;
	private int marginRight = 0;
	private int marginBottom = 1;
	/**
	 * Fill colour of the moving strip, read at paint time. The empty border itself has no colour.
	 */
	private java.awt.Color marginColor = java.awt.Color.BLACK;

	private int updateDelay = 10;
	private volatile boolean updateStopped = false;
	/**
	 * Pixel offset of the strip's right edge. For example, on a 100-pixel panel it climbs to 101,
	 * the direction flips to -1, and it falls to -1 before flipping back.
	 */
	private int updateProgress = 0;
	private int updateProgressDirection = 1;
	/**
	 * The thread is started in the constructor and never exits, but as a daemon it does not keep
	 * the program running. stopUpdate only pauses the stepping; the thread keeps waking every
	 * updateDelay milliseconds.
	 */
	private UpdateThread updateThread = new UpdateThread();

	public BzProgressBar() {
		super();
		createMainPanel();
		// Must follow createMainPanel, because the border goes on the inner panel that call has
		// just added.
		marginsUpdated();
		// Thread accepts setDaemon only before start and throws IllegalThreadStateException
		// afterwards.
		updateThread.setDaemon(true);
		updateThread.start();
	}

	private void createMainPanel() {
		JPanel panel = mainPanel; 
		panel.setLayout(new BorderLayout());
		panel.add(progressPanel, BorderLayout.CENTER);
		createProgressPanel();
	}

	private void createProgressPanel() {
		JPanel panel = progressPanel; 
		panel.setLayout(new BorderLayout());
		panel.add(progressBar, BorderLayout.CENTER);
		createProgressBar();
	}

	private void createProgressBar() {
	}
 
	private void marginsUpdated() {
		JPanel panel = progressPanel; 
		// EmptyBorder takes its values in the order top, left, bottom, right.
		panel.setBorder(
				new javax.swing.border.EmptyBorder(
						marginTop, marginLeft, marginBottom, marginRight
				)
		);
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
		marginsUpdated();
	}

	public int getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
		marginsUpdated();
	}

	public int getMarginRight() {
		return marginRight;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
		marginsUpdated();
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
		marginsUpdated();
	}

	public java.awt.Color getMarginColor() {
		return marginColor;
	}

	public void setMarginColor(java.awt.Color marginColor) {
		this.marginColor = marginColor;
	}
	
	public int getUpdateDelay() {
		return updateDelay;
	}
	
	public void setUpdateDelay(int value) {
		// Not checked. A negative value makes sleep throw IllegalArgumentException, which the loop
		// swallows, so steps then run without a pause.
		updateDelay = value;
	}
	
	public boolean isUpdateStopped() {
		return updateStopped;
	}
	
	public void startUpdate() {
		updateStopped = false;
	}
	
	public void stopUpdate() {
		// Only raises the flag. Position and direction are kept, so startUpdate resumes from the
		// same place.
		updateStopped = true;
	}
	
	public void setMinimum(int value) {
		progressBar.setMinimum(value);
	}

	public void setMaximum(int value) {
		progressBar.setMaximum(value);
	}

	public void setStringPainted(boolean value) {
		progressBar.setStringPainted(value);
	}
	
	public int getValue() {
		return progressBar.getValue();
	}

	public void setValue(int value) {
		progressBar.setValue(value);
	}

	public void setString(String value) {
		progressBar.setString(value);
	}
	
	class ProgressPanel extends JPanel {
		
		public ProgressPanel() {
			super();
			setBackground(java.awt.Color.WHITE);
		}
		
		/**
		 * Does not call super and paints the whole area itself. With width 100 and progress 30,
		 * pixels 0-29 get marginColor and 30-99 get the background.
		 */
		public void paintComponent(java.awt.Graphics g) {
			
			int w = getWidth();
			int h = getHeight();
			
			if (w == 0)
				return;
			
			if (h == 0)
				return;
			
			int progress = BzProgressBar.this.updateProgress;
			
			// The thread overshoots the width by one and goes down to -1. A negative value paints
			// only the background.
			if (progress > w)
				progress = w;
			
			if (progress > 0) {
				g.setColor(marginColor);
				g.fillRect(0, 0, progress, h);
			}
			
			if (progress < w) {
				g.setColor(getBackground());
				g.fillRect(0 + progress, 0, w - progress, h);
			}
			
		}
		
	}
	
	// Moves the indicator back and forth across the panel while updates are running
	class UpdateThread extends Thread {
		
		public void run() {
			
			while(true) {
				
				try {
					sleep(updateDelay);
				}
				catch (Exception p) {
				}
				
				if (isUpdateStopped())
					continue;
				
				// Width is read on each step, so a resize changes the sweep range. At width 0 the
				// strip bounces between -1 and 1.
				int w = BzProgressBar.this.progressPanel.getWidth();
				int progress = BzProgressBar.this.updateProgress;
				
				if (BzProgressBar.this.updateProgressDirection > 0) {
					progress++;
					if (progress > w)
						BzProgressBar.this.updateProgressDirection = -1;
				}
				else if (BzProgressBar.this.updateProgressDirection < 0) {
					progress--;
					if (progress < 0)
						BzProgressBar.this.updateProgressDirection = 1;
				}
				
				BzProgressBar.this.updateProgress = progress;
				BzProgressBar.this.progressPanel.repaint();
				
			}
			
		}
		
	}
	
}
