/*
 * Registrator-specific panel type that adds nothing to SpectrumFramePanel.
 */
package com.dorteren.vibran2;

class RegistratorSpectrumFramePanel extends SpectrumFramePanel
{
}
