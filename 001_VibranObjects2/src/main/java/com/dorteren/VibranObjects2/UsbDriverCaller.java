package com.dorteren.VibranObjects2;

/**
 * Class provides native methods to communicate with device via USB.
 */
public class UsbDriverCaller {	
	/// Operation timeout parameters
	final static public int IOCTL_TIMEOUT = 1000;
	/**
	 * IOCTL_TIMEOUT is used for control commands, the other two for data phases.
	 */
	final static public int WRITE_TIMEOUT = 500;
	final static public int READ_TIMEOUT = 500;
	
	/**
	 * Open device object.
	 * 
	 * @return handle.
	 */
	public native static Handle open(int[] id);

	/**
	 * Close device object.
	 */
	public native static void close(Handle handle);

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Bulk read/write
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Read buffer with bulk transfer.
	 */
	public native static int read(Handle handle, byte[] buffer, int length, int timeout);

	/**
	 * Write buffer with bulk transfer.
	 */
	public native static int write(Handle handle, byte[] buffer, int length, int timeout);

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Commands
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Execute Command.
	 */
	public native static int executeCommand(Handle handle, int vendorId, int value, int index, int timeout);

	/**
	 * Sends the command and receives the reply in one transfer. Usb treats the result as the
	 * number of bytes received.
	 */
	public native static int executeCommandGetData(Handle handle, int vendorId, int value, int index, byte[] data,
			int length, int timeout);

	public native static int executeCommandSetData(Handle handle, int vendorId, int value, int index, byte[] data,
			int length, int timeout);

	/**
	 * Usb treats a negative result as failure and otherwise as the number of bytes read.
	 */
	public native static int readCommandData(Handle handle, byte[] buffer, int length, int timeout);
	
	public native static int writeCommandData(Handle handle, byte[] buffer, int length, int timeout);

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Errors
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	public native static int getInvalidHandleValue();
	
	public native static int getError();

	/**
	 * Get debug string value.
	 * 
	 * @return the string
	 */
	public native static String getDebugString();

	/**
	 * Get debug integer value.
	 * 
	 * @return the integer
	 */
	public native static int getDebugValue();
	
	/**
	 * Usb branches on this value: 10 uses separate command and data transfers, and 0 makes recover
	 * fail.
	 */
	public native static int getUsbVer();
	
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Helpers
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Convert bytes to int, least significant byte first.
	 */
	static protected int bytesToInt(int immb, int imb, int lib, int limb) {
		// Each argument is masked to its low byte, so sign-extended bytes do not spill into higher
		// bits. For example, (0x34, 0x12, 0, 0) gives 0x1234, and (byte)-1, 0, 0, 0 gives 255.
		return (immb & 0xff) | (imb & 0xff) << 8 | (lib & 0xff) << 16 | (limb & 0xff) << 24;
	}

	/**
	 * Convert bytes to float (IEEE 754 bits), least significant byte first.
	 */
	static protected float bytesToFloat(int immb, int imb, int lib, int limb) {
		return Float.intBitsToFloat(bytesToInt(immb, imb, lib, limb));
	}

	public static class Handle {
		/**
		 * Fetched from native code once when Handle is initialised, so the native library must
		 * already be loaded.
		 */
		private static final int INVALID_HANDLE = UsbDriverCaller.getInvalidHandleValue();
		
		// ///////////////////////////////////////////////////////////////////////////////////////////////////
		// Fields (used from native code)
		// ///////////////////////////////////////////////////////////////////////////////////////////////////
		// devices handles
		private int readCommandHandle = INVALID_HANDLE;
		/**
		 * Native code sets these fields, so their names and types must stay in step with it.
		 */
		private int writeCommandHandle = INVALID_HANDLE;
		private int readHandle = INVALID_HANDLE;
		private int writeHandle = INVALID_HANDLE;

		/**
		 * Only the read-command handle decides validity.
		 */
		public boolean isValid() {
			return readCommandHandle != INVALID_HANDLE;
		}		
	}
}
