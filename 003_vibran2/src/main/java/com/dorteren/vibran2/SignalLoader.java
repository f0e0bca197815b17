/*
 * Reads one channel's 16-bit samples from a RegistratorItemStorage, using either its packed or its
 * plain file as chosen at construction. Every call is passed to the storage method for that mode,
 * and the channel is opened by the constructor. I/O errors are printed and then reported as 0 or
 * an unchanged state instead of being thrown.
 */
package com.dorteren.vibran2;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * class SignalLoader load signal from storage
 */

public class SignalLoader implements ISignal {
	private final int m_iChannel;
	private final RegistratorItemStorage m_storage; 
	private final boolean m_bPacked;
	
	public SignalLoader(int iChannel, RegistratorItemStorage storage, boolean bPacked) {
		m_iChannel = iChannel;
		m_storage = storage;
		m_bPacked = bPacked;
		open();
	}
	
	@Override
	public int getLength() {
		if (m_bPacked)
			return m_storage.getPackedSignalLength();

		return m_storage.getSignalLength();
	}

	@Override
	public int read(byte[] buff, int iSize) {
		int iReaded = 0;
		try {
			if (m_bPacked)
				iReaded = m_storage.readPacked(m_iChannel, buff, iSize);
			else
				iReaded = m_storage.read(m_iChannel, buff, iSize);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return iReaded;
	}

	@Override
	public void open() {
		// Closing first means that reopening an already open channel starts it again from a fresh
		// state.
		close();
		try {
			if (m_bPacked)
				m_storage.initChannelPackedFile(m_iChannel);
			else
				m_storage.initChannelFile(m_iChannel);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void close() {
		if (m_bPacked)
			m_storage.closePacked(m_iChannel);
		else
			m_storage.close(m_iChannel);
	}

	@Override
	public void rewind() {
		try {
			if (m_bPacked)
				m_storage.rewindPacked(m_iChannel);
			else
				m_storage.rewind(m_iChannel);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public short next() {
		short sResult = 0;
		try {
			byte[] b = new byte[2];
			int result = read(b, 2);
			if (result == 2) {
				// little-endian 16-bit sample
				sResult = (short) (b[0] & 0xff | b[1] << 8 & 0xff00);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sResult;
	}
	
	@Override
	public void setPosition(int iPosition) {
		try {
			if (m_bPacked)
				m_storage.seekPacked(m_iChannel, 2 * iPosition);
			else
				m_storage.seek(m_iChannel, 2 * iPosition);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public int getPosition() {
		int iPosition = 0;
		try {
			if (m_bPacked)
				iPosition = m_storage.getPositionPacked(m_iChannel);
			else
				iPosition = m_storage.getPosition(m_iChannel);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return iPosition;
	}
	@Override
	public int getChannel() {
		return m_iChannel;
	}

}
