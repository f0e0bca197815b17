/*
 * Subclass that uses SpectrumFramePanel's behaviour unchanged under its own type.
 */
package com.dorteren.vibran2;

class SpectrumSpectrumFramePanel extends SpectrumFramePanel
{
}
