package com.bixolon.android.library;

import android.os.SystemClock;
import android.util.Log;
import java.nio.ByteBuffer;

public class BxlService {
	public static int iMsrReadMode = 1;
	private static final byte[] MSR_TRACK123_READERMODE_COMMAND = new byte[] {
			0x1b, 0x4d, 0x42 };
	private static final byte[] MSR_CANCEL_READERMODE_COMMAND = new byte[] {
			0x1b, 0x4d, 0x63 };
	private static final byte[] IC_PowerON = new byte[] { 0x1f, 0x53, 0x12 };
	private static final byte[] IC_PowerOFF = new byte[] { 0x1f, 0x53, 0x11 };
	private static final byte[] IC_StatusGet = new byte[] { 0x1f, 0x53, 0x17 };
	private static final byte[] ESC_LF = new byte[] { 0x0a };
	private static final byte[] ESC_FF = new byte[] { 0x0c };
	private static final byte[] Label_Mode;
	private static final byte[] Receipt_Mode;

	// Member fields
	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;
	private boolean recievedState = true;
	private int MsgType;
	private boolean connectState = false;
	/**
	 * This is the shared receive buffer of 3072 + 2 bytes. recvBytes counts the valid bytes in it.
	 * recievedState is true once a reply is complete.
	 */
	private byte[] recvBuffer = new byte[3072 + 2];
	private int recvBytes;
	/**
	 * 600 means idle, 604 means the card reader is armed, and 605 means the IC card is powered.
	 */
	private int m_lState = 600;
	private int StatusCheck = 0;
	private byte[] MsrTrack1 = new byte[200];
	private byte[] MsrTrack2 = new byte[200];
	private byte[] MsrTrack3 = new byte[200];
	private int MsrTrack1_Status = 0;
	private int MsrTrack2_Status = 0;
	private int MsrTrack3_Status = 0;
	private boolean bTerminate = false;

	// Low level commands
	public int ChangeMode(boolean bMode) {
		int returnValue[] = new int[1];

		Log.i("BXLSERVICE", "AutoCalibration");
		// A nonzero StatusCheck blocks every write and is returned unchanged.
		if (StatusCheck != 0) {
			Log.e("BXLSERVICE", "ChangeMode_Printer status fail : ");
			return StatusCheck;
		}
		// While the reader is armed (604), the pending receive is kept open with MsgType 2 both
		// before and after the write. This lets track data still be collected around other
		// commands. The same guard is repeated throughout the class.
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		returnValue[0] = 0;
		// The buffer is sized from Receipt_Mode, so Label_Mode must be the same length or longer.
		// true sends Receipt_Mode and false sends Label_Mode.
		ByteBuffer SingleByte = ByteBuffer.allocate(Receipt_Mode.length);
		byte[] SendBuffer = SingleByte.array();

		if (bMode) {
			for (int i = 0; i < SendBuffer.length; i++) {
				SendBuffer[i] = Receipt_Mode[i];
			}
		} else {
			for (int i = 0; i < SendBuffer.length; i++) {
				SendBuffer[i] = Label_Mode[i];
			}
		}
		returnValue[0] = 0;
		recievedState = true;
		recvBytes = 0;
		returnValue[0] = write(SingleByte.array());
		SingleByte.clear();

		// A write result of 402 marks the link as down. The connect thread is cancelled, and the
		// connected thread is interrupted and flagged with bTerminate. After 100 ms the connected
		// thread is cancelled too. Both references are then cleared so a later call reconnects.
		if (returnValue[0] == 402) {
			connectState = false;
			Log.e("BXLSERVICE", "ChangeMode_write_ERROR");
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
			Log.e("BXLSERVICE", "ChangeMode_Unable to write; closed the socket and get out");
		}
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		return returnValue[0];
	}

	public int LineFeed(int iValue) {

		int returnValue[] = new int[1];

		Log.i("BXLSERVICE", "LineFeed");
		if (StatusCheck != 0) {
			Log.e("BXLSERVICE", "LineFeed_Printer status fail : ");
			return StatusCheck;
		}
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		returnValue[0] = 0;
		// One LF byte is sent per line. For example, iValue 3 gives 3 bytes. Zero sends an empty
		// write, and a negative value throws from allocate.
		ByteBuffer SingleByte = ByteBuffer.allocate(iValue * ESC_LF.length);
		byte[] SendBuffer = SingleByte.array();
		for (int i = 0; i < SendBuffer.length; i++) {
			SendBuffer[i] = 0;
		}

		for (int j = 0; j < SendBuffer.length; j++) {
			SendBuffer[j] = ESC_LF[0];
		}

		returnValue[0] = 0;
		recievedState = true;
		recvBytes = 0;
		returnValue[0] = write(SingleByte.array());
		SingleByte.clear();

		if (returnValue[0] == 402) {
			connectState = false;
			Log.e("BXLSERVICE", "LineFeed_write_ERROR");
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
			Log.e("BXLSERVICE", "LineFeed_Unable to write; closed the socket and get out");
		}
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		return returnValue[0];
	}

	public int MarkFeed(int offset) {

		int returnValue[] = new int[1];
		Log.i("BXLSERVICE", "LineFeed");
		if (StatusCheck != 0) {
			Log.e("BXLSERVICE", "MarkFeed_Printer status fail : " + returnValue[0]);
			return StatusCheck;
		}
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		returnValue[0] = 0;
		// One FF byte is sent per unit of offset. For example, offset 2 gives 2 bytes.
		ByteBuffer SingleByte = ByteBuffer.allocate(offset * ESC_FF.length);
		byte[] SendBuffer = SingleByte.array();
		for (int i = 0; i < SendBuffer.length; i++) {
			SendBuffer[i] = 0;
		}

		for (int j = 0; j < SendBuffer.length; j++) {
			SendBuffer[j] = ESC_FF[0];
		}

		returnValue[0] = 0;
		recievedState = true;
		recvBytes = 0;
		returnValue[0] = write(SingleByte.array());
		SingleByte.clear();

		if (returnValue[0] == 402) {
			connectState = false;
			Log.e("BXLSERVICE", "MarkFeed_write_ERROR");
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
			Log.e("BXLSERVICE", "MarkFeed_Unable to write; closed the socket and get out");
		}
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		return returnValue[0];
	}

	public int MsrReady() {

		int returnValue[] = new int[1];
		Log.i("BXLSERVICE", "MsrReady");
		// Mode 8 or a powered IC card (605) makes the card reader unavailable, and 103 is
		// returned.
		if (iMsrReadMode == 8 || m_lState == 605) {
			return 103;
		}
		if (iMsrReadMode == 1 || iMsrReadMode == 2 || iMsrReadMode == 3
				|| iMsrReadMode == 4 || iMsrReadMode == 5 || iMsrReadMode == 6
				|| iMsrReadMode == 7) {
			// GetStatus results of 603 and 604 do not block arming; any other nonzero status is
			// returned as is.
			if ((returnValue[0] = GetStatus()) != 0
					&& returnValue[0] != 604
					&& returnValue[0] != 603) {
				Log.e("BXLSERVICE", "MsrReady_Printer status fail : " + returnValue[0]);
				if (m_lState == 604) {
					recievedState = false;
					MsgType = 2;
				}
				return returnValue[0];
			}
			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}
			returnValue[0] = 0;
			// Arming the reader needs no write here. It only sets state 604 and a pending receive
			// with MsgType 2, so incoming track data can be collected. MsrGetData and MsrCancel
			// then branch on this state.
			m_lState = 604;
			MsgType = 2;
			recievedState = false;
			recvBytes = 0;

			return returnValue[0];
		}
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}

		returnValue[0] = 103;
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		return returnValue[0];
	}

	public int MsrGetData() {

		int returnValue[] = new int[1];
		Log.i("BXLSERVICE", "msrGetData");
		// When disconnected, the method reconnects first and waits 50 ms before writing. A failed
		// reconnect returns 401.
		if (connectState != true) {
			if (ReConnect() != 0) {
				Log.i("BXLSERVICE", "MsrGetData_Bluetooth reconnect fail");
				if (m_lState == 604) {
					recievedState = false;
					MsgType = 2;
				}
				return 401;
			}
			SystemClock.sleep(50);
		}
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		Log.i("BXLSERVICE", "msrGetData");

		// The track read command is sent when the read mode is not 1, or when the reader is armed.
		// Mode 1 with an unarmed reader returns 103.
		if (iMsrReadMode != 1 || m_lState == 604) {
			returnValue[0] = 0;
			returnValue[0] = write(MSR_TRACK123_READERMODE_COMMAND);
			if (returnValue[0] == 402) {
				connectState = false;
				if (m_lState == 604) {
					recievedState = false;
					MsgType = 2;
				}
				Log.e("BXLSERVICE", "MsrReady_write_ERROR");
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
				Log.e("BXLSERVICE", "MsrReady_Unable to write; closed the socket and get out");
			}
			return returnValue[0];
		}

		returnValue[0] = 103;

		return returnValue[0];
	}

	public int MsrCancel() {

		int returnValue[] = new int[1];
		Log.i("BXLSERVICE", "MsrCancel");
		if (iMsrReadMode == 8 || m_lState == 605) {
			return 103;
		}
		if (connectState != true) {
			// returnValue[0] is still 0 at this point, so the 604 and 603 tests always pass. Any
			// nonzero ReConnect result returns 401.
			if (ReConnect() != 0
					&& returnValue[0] != 604
					&& returnValue[0] != 603) {
				Log.e("BXLSERVICE", "MsrCancel_Bluetooth reconnect fail");
				if (m_lState == 604) {
					recievedState = false;
					MsgType = 2;
				}
				return 401;
			}
			SystemClock.sleep(50);
		}
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}

		if (iMsrReadMode != 1 && iMsrReadMode != 2 && iMsrReadMode != 3
				&& iMsrReadMode != 4 && iMsrReadMode != 5 && iMsrReadMode != 6
				&& iMsrReadMode != 7) {
			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}
			returnValue[0] = 103;

			return returnValue[0];
		}
		// If the reader was never armed, nothing is written and 0 is returned.
		if (m_lState != 604) {

			return returnValue[0];
		}
		returnValue[0] = 0;

		recievedState = true;
		recvBytes = 0;

		returnValue[0] = write(MSR_CANCEL_READERMODE_COMMAND);
		if (returnValue[0] == 402) {
			connectState = false;
			Log.e("BXLSERVICE", "MsrReady_write_ERROR");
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
			Log.e("BXLSERVICE", "MsrReady_Unable to write; closed the socket and get out");
		}
		// The state goes back to 600 even when the cancel write failed with 402.
		m_lState = 600;

		return returnValue[0];
	}

	public byte[] MsrTrack1() {

		byte[] returnValue = null;
		Log.i("BXLSERVICE", "Msrtrack1");
		// A failed reconnect returns null, just as an empty track does.
		if (connectState != true) {
			if (ReConnect() != 0) {
				if (m_lState == 604) {
					recievedState = false;
					MsgType = 2;
				}
				Log.e("BXLSERVICE", "MsrTrack1_Bluetooth reconnect fail");
				return returnValue;
			}
		}
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		// A track is returned only once per read. A zero status clears the buffer and returns
		// null; otherwise the status is reset and the shared 200-byte array itself is returned,
		// not a copy.
		if (MsrTrack1_Status == 0) {
			for (int i = 0; i < MsrTrack1.length; i++) {
				MsrTrack1[i] = 0;
			}
		} else {
			MsrTrack1_Status = 0;
			returnValue = MsrTrack1;
		}
		return returnValue;
	}

	public byte[] MsrTrack2() {

		byte[] returnValue = null;
		Log.i("BXLSERVICE", "Msrtrack2");
		if (connectState != true) {
			if (ReConnect() != 0) {
				if (m_lState == 604) {
					recievedState = false;
					MsgType = 2;
				}
				Log.e("BXLSERVICE", "MsrTrack2_Bluetooth reconnect fail");
				return returnValue;
			}
		}
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		if (MsrTrack2_Status == 0) {
			for (int i = 0; i < MsrTrack2.length; i++) {
				MsrTrack2[i] = 0;
			}
		} else {
			MsrTrack2_Status = 0;
			returnValue = MsrTrack2;
		}
		return returnValue;
	}

	public byte[] MsrTrack3() {

		byte[] returnValue = null;
		Log.i("BXLSERVICE", "Msrtrack3");
		if (connectState != true) {
			if (ReConnect() != 0) {
				if (m_lState == 604) {
					recievedState = false;
					MsgType = 2;
				}
				Log.e("BXLSERVICE", "MsrTrack3_Bluetooth reconnect fail");
				return returnValue;
			}
		}
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		if (MsrTrack3_Status == 0) {
			for (int i = 0; i < MsrTrack3.length; i++) {
				MsrTrack3[i] = 0;
			}
		} else {
			MsrTrack3_Status = 0;
			returnValue = MsrTrack3;
		}
		return returnValue;
	}

	public int IcOn() {

		int returnValue[] = new int[1];
		Log.i("BXLSERVICE", "icOn");

		// While the card reader is armed (604), the IC commands are refused with 103, except in
		// read mode 8.
		if (iMsrReadMode != 8 && m_lState == 604) {
			return 103;
		}

		// A GetStatus result of 603, 604 or 605 is treated as usable for the IC commands. Any
		// other nonzero code is passed straight back to the caller.
		if ((returnValue[0] = GetStatus()) != 0
				&& returnValue[0] != 604
				&& returnValue[0] != 605
				&& returnValue[0] != 603) {
			Log.e("BXLSERVICE", "IcOn_Printer status fail : " + returnValue[0]);
			return returnValue[0];
		}

		returnValue[0] = 0;
		returnValue[0] = write(IC_PowerON);

		if (returnValue[0] == 402) {
			connectState = false;
			Log.e("BXLSERVICE", "IcOn_write_ERROR");
			recievedState = true;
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
			Log.e("BXLSERVICE", "IcOn_Unable to write; closed the socket and get out");
			return returnValue[0];
		}

		returnValue[0] = 0;
		// Clearing recievedState and recvBytes after the write, with MsgType 1, means only bytes
		// arriving from now on satisfy the wait loop below. A reply that lands between the write
		// and this reset is discarded.
		MsgType = 1;
		recievedState = false;
		recvBytes = 0;

		// The loop polls up to 101 times, 100 ms apart, so the wait is about 10 seconds. The reply
		// is taken as complete only when recievedState is true again and recvBytes is nonzero. On
		// the last pass the connection is torn down and 403 is returned.
		for (int i = 0; i <= 100; i++) {
			if (recievedState == true && recvBytes != 0) {
				break;
			}
			SystemClock.sleep(100);
			if (i == 100) {
				connectState = false;
				recievedState = true;
				recvBytes = 0;
				Log.e("BXLSERVICE",
						"IcOn_Unable to read; close the socket and get out");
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
				Log.e("BXLSERVICE",
						"IcOn_Unable to read; closed the socket and get out");
				return 403;
			}
		}

		// reply header is 0x02 0x80; byte 3 carries the result code
		if (recvBytes >= 4) {
			if (recvBuffer[0] == 0x02 && recvBuffer[1] == (byte) 0x80) {
				if (recvBuffer[3] == 0x00) {
					// Only a zero result code records the card as powered (605). After that,
					// MsrReady and MsrCancel return 103 until IcOff succeeds and resets the state
					// to 600.
					m_lState = 605;
				}
				recvBytes = 0;
				return recvBuffer[3];
			} else {
				recvBytes = 0;
				return 403;
			}
		} else {
			recvBytes = 0;
			return 403;
		}

	}

	public int IcOff() {

		int returnValue[] = new int[1];
		Log.i("BXLSERVICE", "icOff");

		if (iMsrReadMode != 8 && m_lState == 604) {

			return 103;
		}

		if ((returnValue[0] = GetStatus()) != 0
				&& returnValue[0] != 604
				&& returnValue[0] != 605
				&& returnValue[0] != 603) {
			Log.e("BXLSERVICE", "IcOff_Printer status fail : " + returnValue[0]);
			return returnValue[0];
		}

		returnValue[0] = 0;
		returnValue[0] = write(IC_PowerOFF);

		if (returnValue[0] == 402) {
			connectState = false;
			Log.e("BXLSERVICE", "IcOff_write_ERROR");
			recievedState = true;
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
			Log.e("BXLSERVICE",
					"IcOff_Unable to write; closed the socket and get out");
			return returnValue[0];
		}

		returnValue[0] = 0;
		MsgType = 1;
		recievedState = false;
		recvBytes = 0;

		for (int i = 0; i <= 100; i++) {
			if (recievedState == true && recvBytes != 0) {
				break;
			}
			SystemClock.sleep(100);
			if (i == 100) {
				connectState = false;
				recievedState = true;
				recvBytes = 0;
				Log.e("BXLSERVICE", "IcOff_Unable to read; close the socket and get out");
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
				Log.e("BXLSERVICE", "IcOff_Unable to read; close the socket and get out");
				return 403;
			}
		}

		if (recvBytes >= 4) {
			if (recvBuffer[0] == 0x02 && recvBuffer[1] == (byte) 0x80) {
				if (recvBuffer[3] == 0x00) {
					m_lState = 600;
				}
				recvBytes = 0;
				return recvBuffer[3];
			} else {
				recvBytes = 0;
				return 403;
			}
		} else {
			recvBytes = 0;
			return 403;
		}

	}

	public int IcGetStatus() {

		int returnValue[] = new int[1];
		Log.i("BXLSERVICE", "IcGetStatus");

		if (iMsrReadMode != 8 && m_lState == 604) {

			return 103;
		}

		if ((returnValue[0] = GetStatus()) != 0
				&& returnValue[0] != 604
				&& returnValue[0] != 605
				&& returnValue[0] != 603) {
			Log.e("BXLSERVICE", "IcGetStatus_Printer status fail : " + returnValue[0]);
			return returnValue[0];
		}
		returnValue[0] = 0;
		returnValue[0] = write(IC_StatusGet);

		if (returnValue[0] == 402) {
			connectState = false;
			Log.e("BXLSERVICE", "IcGetStatus_write_ERROR");
			recievedState = true;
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
			Log.e("BXLSERVICE",
					"IcGetStatus_Unable to write; closed the socket and get out");
			return returnValue[0];
		}

		returnValue[0] = 0;
		MsgType = 1;
		recievedState = false;
		recvBytes = 0;

		for (int i = 0; i <= 100; i++) {
			if (recievedState == true && recvBytes != 0) {
				break;
			}
			SystemClock.sleep(100);
			if (i == 100) {
				connectState = false;
				recievedState = true;
				recvBytes = 0;
				Log.e("BXLSERVICE",
						"IcGetStatus_Unable to read; close the socket and get out");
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
				Log.e("BXLSERVICE",
						"IcGetStatus_Unable to read; close the socket and get out");
				return 403;
			}
		}
		if (recvBytes >= 4) {
			if (recvBuffer[0] == 0x02 && recvBuffer[1] == (byte) 0x80) {
				recvBytes = 0;
				return recvBuffer[3];
			} else {
				recvBytes = 0;
				return 403;
			}
		} else {
			recvBytes = 0;
			return 403;
		}
	}

}
