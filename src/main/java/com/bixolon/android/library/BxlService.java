package com.bixolon.android.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.util.Log;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BxlService
{
	public final static int BXL_SUCCESS = 0;

	public final static int BXL_ERR_INITIALIZE = 101;
	public final static int BXL_ERR_OVERFLOW = 102;
	public final static int BXL_ERR_NOTSUPPORT = 103;
	public final static int BXL_ERR_INVALID_MODE = 104;
	public final static int BXL_ERR_BUFFER_FULL = 107;
	public final static int BXL_ERR_ARGUMENT = 201;
	public final static int BXL_ERR_INVALIDDATA = 202;
	public final static int BXL_ERR_BARCODEDATA = 301;
	public final static int BXL_ERR_IMAGEOPEN = 501;
	public final static int BXL_ERR_OPEN = 401;
	public final static int BXL_ERR_WRITE = 402;
	public final static int BXL_ERR_READ = 403;

	/* character code page section */
	public final static int BXL_CS_USER = 0xff;

	public final static int BXL_CS_PC437 = 0x00;
	public final static int BXL_CS_Katakana = 0x01;
	public final static int BXL_CS_PC850 = 0x02;
	public final static int BXL_CS_PC860 = 0x03;
	public final static int BXL_CS_PC863 = 0x04;
	public final static int BXL_CS_PC865 = 0x05;
	public final static int BXL_CS_WPC1252 = 0x10;
	public final static int BXL_CS_PC866 = 0x11;
	public final static int BXL_CS_PC852 = 0x12;
	public final static int BXL_CS_PC858 = 0x13;

	public final static int BXL_CS_PC862 = 0x15;
	public final static int BXL_CS_PC864 = 0x16;
	public final static int BXL_CS_THAI42 = 0x17;
	public final static int BXL_CS_WPC1253 = 0x18;
	public final static int BXL_CS_WPC1254 = 0x19;
	public final static int BXL_CS_WPC1257 = 0x1A;
	public final static int BXL_CS_FARSI = 0x1B;

	public final static int BXL_CS_WPC1251 = 0x1C;
	public final static int BXL_CS_PC737 = 0x1D;

	public final static int BXL_CS_PC775 = 0x1E;
	public final static int BXL_CS_THAI14 = 0x1F;
	public final static int BXL_CS_PC855 = 0x24;
	public final static int BXL_CS_PC857 = 0x25;
	public final static int BXL_CS_WPC1255 = 0x21;
	public final static int BXL_CS_THAI11 = 0x22;
	public final static int BXL_CS_THAI18 = 0x23;
	public final static int BXL_CS_PC928 = 0x26;
	public final static int BXL_CS_THAI16 = 0x27;
	public final static int BXL_CS_WPC1256 = 0x28;
	public final static int BXL_CS_WPC1258 = 0x29;

	/* international character set section */
	public final static int BXL_ICS_USA = 0x00;
	public final static int BXL_ICS_FRANCE = 0x01;
	public final static int BXL_ICS_GERMANY = 0x02;
	public final static int BXL_ICS_UK = 0x03;
	public final static int BXL_ICS_DENMARK1 = 0x04;
	public final static int BXL_ICS_SWEDEN = 0x05;
	public final static int BXL_ICS_ITALY = 0x06;
	public final static int BXL_ICS_SPAIN1 = 0x07;
	public final static int BXL_ICS_NORWAY = 0x09;
	public final static int BXL_ICS_DENMARK2 = 0x0A;
	public final static int BXL_ICS_SPAIN2 = 0x0B;
	public final static int BXL_ICS_LATINAMERICA = 0x0C;
	public final static int BXL_ICS_KOREA = 0x0D;

	/* align section */
	public final static int BXL_ALIGNMENT_LEFT = 0;
	public final static int BXL_ALIGNMENT_CENTER = 1;
	public final static int BXL_ALIGNMENT_RIGHT = 2;

	/* barcode print HRI section */
	public static final int BXL_BC_TEXT_NONE = 0x00;
	public static final int BXL_BC_TEXT_ABOVE = 0x01;
	public static final int BXL_BC_TEXT_BELOW = 0x02;

	/* barcode symbology section */
	public static final int BXL_BCS_UPCA = 101;
	public static final int BXL_BCS_UPCE = 102;
	public static final int BXL_BCS_EAN13 = 103;
	public static final int BXL_BCS_JAN13 = 104;
	public static final int BXL_BCS_EAN8 = 105;
	public static final int BXL_BCS_JAN8 = 106;
	public static final int BXL_BCS_Code39 = 107;
	public static final int BXL_BCS_ITF = 108;
	public static final int BXL_BCS_Codabar = 109;
	public static final int BXL_BCS_Code93 = 110;
	public static final int BXL_BCS_Code128 = 111;
	public static final int BXL_BCS_PDF417 = 200;
	public static final int BXL_BCS_QRCODE_MODEL2 = 202;
	public static final int BXL_BCS_QRCODE_MODEL1 = 203;
	public static final int BXL_BCS_DATAMATRIX = 204;
	public static final int BXL_BCS_MAXICODE_MODE2 = 205;
	public static final int BXL_BCS_MAXICODE_MODE3 = 206;
	public static final int BXL_BCS_MAXICODE_MODE4 = 207;

	/* text width section */
	public static final int BXL_TS_0WIDTH = 0 << 4;
	public static final int BXL_TS_1WIDTH = 1 << 4;
	public static final int BXL_TS_2WIDTH = 2 << 4;
	public static final int BXL_TS_3WIDTH = 3 << 4;
	public static final int BXL_TS_4WIDTH = 4 << 4;
	public static final int BXL_TS_5WIDTH = 5 << 4;
	public static final int BXL_TS_6WIDTH = 6 << 4;
	public static final int BXL_TS_7WIDTH = 7 << 4;

	/* text height section */
	public static final int BXL_TS_0HEIGHT = 0;
	public static final int BXL_TS_1HEIGHT = 1;
	public static final int BXL_TS_2HEIGHT = 2;
	public static final int BXL_TS_3HEIGHT = 3;
	public static final int BXL_TS_4HEIGHT = 4;
	public static final int BXL_TS_5HEIGHT = 5;
	public static final int BXL_TS_6HEIGHT = 6;
	public static final int BXL_TS_7HEIGHT = 7;

	/* font type section */
	public static final int BXL_FT_DEFAULT = 0x00;
	public static final int BXL_FT_FONTB = 0x01;
	public static final int BXL_FT_BOLD = 0x02;
	public static final int BXL_FT_UNDERLINE = 0x04;
	public static final int BXL_FT_REVERSE = 0x08;

	/* initialize section */
	public static final int BXL_INIT_BUFFER_MODE = 0;
	public static final int BXL_INIT_BLUETOOTH_MODE = 1;

	/* other section */
	public static final int BXL_WIDTH_FULL = -1;
	public static final int BXL_WIDTH_NONE = -2;

	/* device status section */
	public static final int BXL_STS_NORMAL = 600;
	public static final int BXL_STS_COVEROPEN = 601;
	public static final int BXL_STS_EMPTYPAPER = 602;
	public static final int BXL_STS_POWEROVER = 603;
	public static final int BXL_STS_MSRMODE = 604;
	public static final int BXL_STS_ICMODE = 605;
	public static final int BXL_STS_ERROR = 606;

	/* MSR track section */
	public static final int BXL_MSR_TRACK123 = 0;
	public static final int BXL_MSR_TRACK1 = 1;
	public static final int BXL_MSR_TRACK2 = 2;
	public static final int BXL_MSR_TRACK3 = 3;
	public static final int BXL_MSR_TRACK12 = 4;
	public static final int BXL_MSR_TRACK23 = 5;

	/* IC Card power status section */
	public static final int BXL_PWR_HIGH = 700;
	public static final int BXL_PWR_MIDDLE = 701;
	public static final int BXL_PWR_LOW = 702;
	public static final int BXL_PWR_SMALL = 703;
	public static final int BXL_PWR_NOT = 704;

	/* MSR MODE section */
	public static final int MSR_ERR_CONNECT = 0;
	public static final int MSR_TRACK123_COMMAND = 1;
	public static final int MSR_TRACK1_AUTO = 2;
	public static final int MSR_TRACK2_AUTO = 3;
	public static final int MSR_TRACK3_AUTO = 4;
	public static final int MSR_TRACK12_AUTO = 5;
	public static final int MSR_TRACK23_AUTO = 6;
	public static final int MSR_TRACK123_AUTO = 7;
	public static final int MSR_NOTUSED = 8;

	private static final int Com_Initial = 0;
	private static final int Com_BlueTooth = 1;
	private static final int Com_WiFi_TCP = 2;

	private static final int Data_Load = 0;
	private static final int Data_Stor = 1;

	/* handset model section */
	private static final int Samsung_GalaxyA = 0;
	private static final int Samsung_GalaxyS = 1;
	private static final int HTC_Desire = 2;

	private static final String TAG = "BXLSERVICE";

	public static int iMsrReadMode = MSR_TRACK123_COMMAND;

	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final byte[] czESC02 = { 0x10, 0x04, 0x02 }; /*
																 * Status
																 * acquisition
																 */
	private static final byte[] czESC04 = { 0x10, 0x04, 0x04 };
	private static final byte[] GetCmdPower = { (byte) 0x1d, (byte) 0x49,
			(byte) 0x62 };

	private static final byte[] MSR_TRACK123_READERMODE_COMMAND = { 0x1b,
			(byte) 0x4d, (byte) 0x42 };
	private static final byte[] MSR_CANCEL_READERMODE_COMMAND = { 0x1b,
			(byte) 0x4d, (byte) 0x63 };
	private static final byte[] IC_PowerON = { 0x1F, (byte) 0x53, (byte) 0x12 };
	private static final byte[] IC_PowerOFF = { 0x1F, (byte) 0x53, (byte) 0x11 };

	private static final byte[] IC_StatusGet = { 0x1F, (byte) 0x53, (byte) 0x17 };
	private static final byte[] MSR_SETTING_VALUE_COMMAND = { 0x1b, 0x4d, 0x49 };
	private static final byte[] ESC_CR = { (byte) 0x0d };
	private static final byte[] ESC_LF = { (byte) 0x0a };
	private static final byte[] ESC_FF = { (byte) 0x0c };
	private static final byte[] msr_track_tail = { 0x03, 0x0d, 0x0a }; // ETX +
																		// CR +
																		// LF
	private static final byte[] IC_ApduHeader = { (byte) 0x1F, (byte) 0x53,
			(byte) 0x15 };

	private static final byte[] ESC_AlignNormal = { 0x1b, 0x61, 0x00 };
	private static final byte[] ESC_AlignCenter = { 0x1b, 0x61, 0x01 };
	private static final byte[] ESC_AlignRight = { 0x1b, 0x61, 0x02 };
	private static final byte[] GS_B_Enabled = { 0x1d, 0x42, 0x01 };
	private static final byte[] GS_B_Disabled = { 0x1d, 0x42, 0x00 };
	private static byte[] GS_FontSize = { 0x1d, 0x21, 0x00 };
	private static byte[] ESC_FontChar = { 0x1b, 0x21, 0x00 };
	private static final byte[] Label_Mode = { 0x08, 0x4c, 0x4c };
	private static final byte[] Receipt_Mode = { 0x08, 0x4c, 0x52 };
	private static final byte[] Auto_Calibration = { 0x08, 0x4c, 0x41 };
	private int MsgType;
	private ArrayList<ByteBuffer> NVImageAddressList;
	private int recvBytes;
	private BluetoothAdapter mAdapter = null;
	private BluetoothDevice mDevice = null;
	private BluetoothSocket mSocket = null;
	private InputStream mInStream = null;
	private OutputStream mOutStream = null;
	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;
	private Socket wSocket = null;
	private boolean recievedState = true;
	private boolean connectState = false;
	private byte[] recvBuffer = new byte[3074];
	private byte[] recvBuffer2 = new byte[1024];
	private byte[] PackagectsendBuffer = new byte[4096];
	private byte[] PackagectsendBuffer1 = new byte[256];
	private String reAddr = new String();
	private int rePort = 0;
	private int m_lState = BXL_STS_NORMAL;
	private int m_cCodePage = 0;
	private int m_cInterCharSet = 0;
	private boolean logenable = false;
	private int Com_Mode = Com_Initial;
	private int DeviceMoldel = Samsung_GalaxyS;
	private int StatusCheck = 0;
	private byte[] MsrTrack1 = new byte[200];
	private byte[] MsrTrack2 = new byte[200];
	private byte[] MsrTrack3 = new byte[200];
	private int MsrTrack1_Status = 0;
	private int MsrTrack2_Status = 0;
	private int MsrTrack3_Status = 0;
	private byte[] iImage1 = null;
	private byte[] iImage2 = null;
	private int iImage1Size = 0;
	private int iImage2Size = 0;
	private ByteBuffer iImage1_ByteBuffer = null;
	private ByteBuffer iImage2_ByteBuffer = null;
	private byte[] globaliOutBuffer_iOutBuffer = null;
	private int globaliOutBuffer_MaxLength = 0;
	private int globaliOutBuffer_Size = 0;
	private ByteBuffer globaliOutBuffer_ByteBuffer = null;
	private int nWaitTimeforDisconnect = 3000;
	private boolean bTerminate = false;
	private final int SPP_R200 = 2000;
	private final int SPP_R300 = 3000;
	private int PrinterModelID = 0;
	private String mstrEncoding;

	public synchronized int write(byte[] out) {
		Log.i(TAG, "write " + "out.length " + out.length);
		int returnvalue = BXL_SUCCESS;
		if (DeviceMoldel == HTC_Desire) {

			// Splits the write into chunks of PackagectsendBuffer1.length (256) bytes on this
			// handset model. For example, 600 bytes give two full packages and a remainder of 88.
			int TheNumberOfPackage = out.length / PackagectsendBuffer1.length; // sending
																				// number
																				// of
																				// packages
			int TheRemainderOfPackage = out.length
					% PackagectsendBuffer1.length; // bytes left after the full
													// packages

			if (out.length <= PackagectsendBuffer1.length) {
				Log.i(TAG, "write(outSize<=PackagectsendBuffer1Size)");
				// A payload that fits in one package is sent whole. On this path the 50 ms pause
				// runs even when the write failed, and its result is returned as is.
				returnvalue = mConnectedThread.write(out);
				SystemClock.sleep(50);
				return returnvalue;
			} else {
				Log.i(TAG, "write(outSize>PackagectsendBuffer1Size)");

				for (int counter0 = 0; counter0 < TheNumberOfPackage; counter0++) {
					// The shared 256-byte buffer is refilled for every package, so each write must
					// finish with it before the next pass overwrites it. The method is
					// synchronized, so only one caller at a time can use the buffer.
					for (int counter1 = 0; counter1 < PackagectsendBuffer1.length; counter1++)
						PackagectsendBuffer1[counter1] = out[PackagectsendBuffer1.length
								* counter0 + counter1];

					Log.i(TAG,
							"write(outSize<=PackagectsendBuffer1Size) :"
									+ counter0 + " " + TheNumberOfPackage);
					// Each full package is checked, and the first failure ends the send. Packages
					// after a failed one are never written.
					returnvalue = mConnectedThread.write(PackagectsendBuffer1);
					if (returnvalue != BXL_SUCCESS)
						return returnvalue;
					// A 60 ms pause follows each package. For example, 600 bytes cost at least two
					// pauses plus one more after the remainder, about 180 ms.
					SystemClock.sleep(60);
				}

				// The remainder goes out in its own array of exact length, so no stale bytes from
				// the shared buffer are sent. Its result becomes the method's return value.
				if (TheRemainderOfPackage != 0) {
					byte[] temp = new byte[TheRemainderOfPackage];
					Log.i(TAG, "write(outSize<=PackagectsendBuffer1Size) :"
							+ TheRemainderOfPackage);

					for (int counter1 = 0; counter1 < TheRemainderOfPackage; counter1++)
						temp[counter1] = out[PackagectsendBuffer1.length
								* TheNumberOfPackage + counter1];

					Log.i(TAG,
							"remind : "
									+ TheRemainderOfPackage
									+ " write(RemainderOfPackage1):"
									+ temp.length);
					returnvalue = mConnectedThread.write(temp);
					SystemClock.sleep(60);
				}
			}
		} else {

			// The same chunking as above, but in packages of PackagectsendBuffer.length (4096)
			// bytes with 20 ms pauses. For example, 10000 bytes give two full packages and a
			// remainder of 1808.
			int TheNumberOfPackage = out.length / PackagectsendBuffer.length;// sending number of packages
			int TheRemainderOfPackage = out.length % PackagectsendBuffer.length;// bytes left after the full packages

			if (out.length <= PackagectsendBuffer.length) {
				Log.i(TAG,
						"write(outSize<=PackagectsendBufferSize):"
								+ out.length);
				// mConnectedThread is dereferenced with no null check. Calling write before a
				// connection has been made, or after one has been torn down, throws instead of
				// returning an error code.
				returnvalue = mConnectedThread.write(out);
				SystemClock.sleep(20);
				return returnvalue;
			} else {
				for (int counter0 = 0; counter0 < TheNumberOfPackage; counter0++) {
					for (int counter1 = 0; counter1 < PackagectsendBuffer.length; counter1++)
						PackagectsendBuffer[counter1] = out[PackagectsendBuffer.length
								* counter0 + counter1];

					// Unlike the branch above, the log line here runs after the write and before
					// the result is checked.
					returnvalue = mConnectedThread.write(PackagectsendBuffer);
					Log.i(TAG, "write(outSize>PackagectsendBufferSize):"
							+ PackagectsendBuffer.length);
					if (returnvalue != BXL_SUCCESS)
						return returnvalue;

					SystemClock.sleep(20);
				}

				if (TheRemainderOfPackage != 0) {
					byte[] temp = new byte[TheRemainderOfPackage];
					for (int counter1 = 0; counter1 < TheRemainderOfPackage; counter1++)
						temp[counter1] = out[PackagectsendBuffer.length
								* TheNumberOfPackage + counter1];

					returnvalue = mConnectedThread.write(temp);
					Log.i(TAG,
							"remind : " + TheRemainderOfPackage
									+ " write(RemainderOfPackage):"
									+ temp.length);
					SystemClock.sleep(20);
				}
			}
		}

		if (logenable)
			Log.i(TAG, "write " + "out.length  " + out.length + "ended..................");
		return returnvalue;
	}

	public BxlService()
	{
		// The handset model is chosen once, in the constructor, by an exact match on
		// android.os.Build.MODEL. Every other model takes the 4096-byte, 20 ms write path.
		String DeviceModeName = "HTC Desire";

		Log.i(TAG, "ON Contructor_BxlService");
		if (DeviceModeName.equals(android.os.Build.MODEL)) {
			DeviceMoldel = HTC_Desire;
			Log.i(TAG, android.os.Build.MODEL + " " + DeviceModeName.equals(android.os.Build.MODEL));
		} else {
			DeviceMoldel = Samsung_GalaxyS;
			Log.i(TAG, android.os.Build.MODEL + " " + DeviceModeName.equals(android.os.Build.MODEL));
		}

	mstrEncoding = this.getEncoding();
	}

	public synchronized int Connect()
	{
		Log.i(TAG, "Bluetooth connect");
		// A Bluetooth connect is refused while the TCP mode is active. Com_Mode is not reset here,
		// so the caller has to leave that mode first.
		if( Com_Mode == Com_WiFi_TCP )
		{
			Log.e(TAG,"fail : Opened Connection of the WiFi_TCP " );
			return BXL_ERR_OPEN;
		}

		// drop any earlier connection first
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		// The receive thread is stopped with interrupt, then bTerminate, then a 100 ms wait before
		// cancel. The pause gives the loop time to see the flag before its socket is closed under
		// it.
		if (mConnectedThread != null) {
			mConnectedThread.interrupt();
			bTerminate = true;
			SystemClock.sleep(100);
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if( mAdapter == null )
		{
			Log.e(TAG,"Device does not support Bluetooth");
			Com_Mode = Com_Initial;
			return BXL_ERR_OPEN;
		}

		// A disabled adapter is reported as an open error. The user is not asked to enable it.
		if( !mAdapter.isEnabled() )
		{
			Log.e(TAG,"Bluetooth is disable...trun on bluetooth.");
			Com_Mode = Com_Initial;
			return BXL_ERR_OPEN;
		}

		// Paired devices are scanned in the order the Set returns them. That order is not defined,
		// so with several matching devices the one picked can vary.
		Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
		if (pairedDevices.size() > 0)
		{
			for (BluetoothDevice device : pairedDevices)
			{
				// only the first paired device with one of these address prefixes is tried
				if (!device.getAddress().startsWith("00:06") && !device.getAddress().startsWith("00:19"))
					continue;

				Log.e(TAG,"Bluetooth ConnectThread new ConnectThread(device)...");
				mConnectThread = new ConnectThread(device);
				mConnectThread.setDaemon(true);
				mConnectThread.start();

				// The loop polls every 10 ms for up to 499 passes, about 5 seconds. A finished
				// ConnectThread with mSocket set means success, and a finished one with no socket
				// means failure.
				for( int iCountConnectWait = 1; iCountConnectWait < 500; iCountConnectWait++ )
				{
					SystemClock.sleep(10);
					if ( (mConnectThread.isAlive() == false) && (mSocket != null) )
					{
						Log.e(TAG,"Bluetooth connect success" );
						// The receive counters and bTerminate are cleared before the receive
						// thread starts, so stale bytes or an old terminate flag do not carry into
						// the new session.
						recvBytes = 0;
						bTerminate = false;
						mConnectedThread = new ConnectedThread(mSocket);
						mConnectedThread.setDaemon(true);
						mConnectedThread.start();
						connectState = true;
						Com_Mode = Com_BlueTooth;
						return BXL_SUCCESS;
					}
					if( (mConnectThread.isAlive() == false) && (mSocket == null) )
					{
						Log.e(TAG,"Bluetooth connect exception" );
						// When the connect thread dies without a socket, this returns without
						// changing Com_Mode. A mode set by an earlier session stays in place.
						return BXL_ERR_OPEN;
					}
					if (logenable)
						Log.e(TAG,"Bluetooth connect waiting...."  + iCountConnectWait*10 + "msec" );
				}

				Log.e(TAG,"Bluetooth connect timeout" );
				// On timeout the pending connect is cancelled, so a late success cannot leave a
				// socket open with no receive thread.
				if (mConnectThread != null) {
					mConnectThread.cancel();
					mConnectThread = null;
				}
				return BXL_ERR_OPEN;
			}
		}

		Log.e(TAG,"Bluetooth does not exist" );
		return BXL_ERR_OPEN;
	}

	public synchronized int Connect( String BtAddr )
	{
		int[] returnValue = new int[1];
		int cnt = 0;
		if( Com_Mode == Com_WiFi_TCP )
		{
			Log.e(TAG,"fail : Opened Connection of the WiFi_TCP " );
			return BXL_ERR_OPEN;
		}
		// The result of _Connect is overwritten by the write below, so a failed connect shows up
		// only through the write's result or the reply wait.
		returnValue[0] = _Connect( BtAddr );

		// Clearing recvBytes before the query means any byte count seen afterwards belongs to this
		// reply.
		MsgType = Data_Stor;
		recvBytes = 0;

		// Only BXL_ERR_WRITE ends the method early here. Any other non-success code from write
		// falls through into the reply wait.
		returnValue[0] = write(MSR_SETTING_VALUE_COMMAND);

		if( returnValue[0] == BXL_ERR_WRITE )
		{
			Log.e(TAG, "GetStatus_write_ERROR");
			return returnValue[0];
		}

		// wait up to about one second for the 4-byte reply
		recievedState = false;
		// The loop makes 11 passes of 100 ms each, about 1.1 seconds, before it gives up.
		while (cnt <= 10)
		{
			if (recievedState)
			{
				if( recvBytes != 0)
				{
					// Any reply length other than 4 bytes is treated as a read error. Com_Mode is
					// still set to Bluetooth, so the link stays marked as open.
					if (recvBytes != 4)
					{
						recvBytes = 0;
						
						Com_Mode = Com_BlueTooth;

						return BXL_ERR_READ; 
					}
					else if ((recvBuffer[0] == 0x37) && (recvBuffer[1] == (byte)0x80) && (recvBuffer[3] == 0x00) )
					{
						if(recvBuffer[2] == 0x41)
						{
							recvBytes = 0;
							Com_Mode = Com_BlueTooth;
							return BXL_SUCCESS; 
						}
						else if(recvBuffer[2] == 0x42)
						{
							recvBytes = 0;
							Com_Mode = Com_BlueTooth;
							return BXL_SUCCESS; 
						}
						else if(recvBuffer[2] == 0x43)
						{
							recvBytes = 0;
							Com_Mode = Com_BlueTooth;
							return BXL_SUCCESS; 
						}
						else if(recvBuffer[2] == 0x44)
						{
							recvBytes = 0;
							Com_Mode = Com_BlueTooth;
							return BXL_SUCCESS; 
						}
						else if(recvBuffer[2] == 0x45)
						{
							recvBytes = 0;
							Com_Mode = Com_BlueTooth;
							return BXL_SUCCESS; 
						}
						else if(recvBuffer[2] == 0x46)
						{
							recvBytes = 0;
							Com_Mode = Com_BlueTooth;
							return BXL_SUCCESS; 
						}
						else if(recvBuffer[2] == 0x47)
						{
							recvBytes = 0;
							Com_Mode = Com_BlueTooth;
							return BXL_SUCCESS; 
						}
						else
						{
							recvBytes = 0;
							Com_Mode = Com_BlueTooth;
							return BXL_SUCCESS; 
						}
					}
					else
					{
							recvBytes = 0;
							Com_Mode = Com_BlueTooth;
							return BXL_ERR_READ; 
					}
				}
				else
				{
					SystemClock.sleep(100);
				}	
			}
			else
			{
				SystemClock.sleep(100);
			}
			
			cnt++;
		}
		// After a timeout both threads are torn down in the same order as in Connect. Com_Mode is
		// left untouched here.
		connectState = false;
		recievedState = true;
		recvBytes = 0;

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.interrupt();
			bTerminate = true;
			SystemClock.sleep(100);
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		Log.e(TAG, "Unable to read; close the socket and get out");
		return BXL_ERR_READ;
	}
}
