package com.bixolon.android.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.util.Log;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Locale;

public class BxlService {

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

	private byte recvBuffer[] = new byte[3074];
	private byte recvBuffer2[] = new byte[1024];
	private String reAddr = new String();
	private int rePort = 0;

	private int MsgType;
	private int recvBytes;
	private static final byte[] czESC02 = { 0x10, 0x04, 2 };
	private static final byte[] czESC04 = { 0x10, 0x04, 4 };
	private int m_lState = 600;
	private int m_cCodePage = 0;
	private boolean logenable = false;
	private static final byte[] GetCmdPower = { 0x1d, 0x49, 0x62 };
	private int Com_Mode = 0; // 0: not open, 1: bluetooth, 2: wifi
	private int StatusCheck = 0;
	private int nWaitTimeforDisconnect=3000;  //default: 3000
	private boolean bTerminate=false;

	/*
	 * Connect to remote printer (via bluetooth)
	 */

	public synchronized int _Connect(String BtAddr) {
		Log.i("BXLSERVICE", "Bluetooth connect");

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		// The reader thread is interrupted and flagged to stop, then given 100 ms to leave its
		// loop before its socket is cancelled.
		if (mConnectedThread != null) {
			mConnectedThread.interrupt();		
			bTerminate = true;
			SystemClock.sleep(100);			
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter == null) {
			Log.e("BXLSERVICE", "Device does not support Bluetooth");
			return 401;
		}
		mDevice = mAdapter.getRemoteDevice(BtAddr);

		if (mDevice != null) {
			mConnectThread = new ConnectThread(mDevice);
			mConnectThread.setDaemon(true);
			mConnectThread.start();

			// Polls up to 50 times at 100 ms, about 5 s in all, for the connect thread to finish;
			// a live thread after that counts as a timeout.
			for (int i = 0; i < 50; i++) {

				SystemClock.sleep(100);

				// A finished thread with a socket means success; a finished thread without one
				// means the connect failed.
				if (!mConnectThread.isAlive() && mSocket != null) {
					Log.e("BXLSERVICE", "Bluetooth connect success");
					recvBytes = 0;
					bTerminate = false;
					mConnectedThread = new ConnectedThread(mSocket);
					mConnectedThread.setDaemon(true);
					mConnectedThread.start();
					connectState = true;
					Com_Mode = 1;

					return 0;
				}
				if (!mConnectThread.isAlive() && mSocket == null) {

					Log.e("BXLSERVICE", "Bluetooth connect exception");
					return 401;
				}
			}		
			Log.e("BXLSERVICE", "Bluetooth connect timeout");
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}			
			return 401;
		} else {
			Log.e("BXLSERVICE", "Device does not support Bluetooth");
			return 401;
		}		
	}

	public int Connect(String Addr, int Port) {
		synchronized (this) {

			Log.i("BXLSERVICE", "Wifi connect");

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

			// An open Bluetooth session blocks a WiFi connect; this path falls through to 401
			// without touching the Bluetooth state.
			if (Com_Mode == 1) {
				Log.e("BXLSERVICE", "fail : Opened Connection of the BlueTooth ");				
			} else {
				mConnectThread = new ConnectThread(Addr, Port);
				mConnectThread.setDaemon(true);

				// wSocket is only checked here, never assigned in this method; the new
				// ConnectThread must have set it in its constructor, or this returns 401.
				if (wSocket == null) {
					Log.e("BXLSERVICE", "WiFi Connetion Error_Connect(String BtAddr)");
					return 401;
				} else {
					Log.e("BXLSERVICE", "WiFi connect success");
					recvBytes = 0;
					bTerminate = false;
					mConnectedThread = new ConnectedThread(wSocket);
					mConnectedThread.setDaemon(true);															

					// send DLE EOT 2 once and read the reply before starting the reader thread
					SystemClock.sleep(100);
					byte[] _czESC02 = new byte[3];
					_czESC02[0] = 0x10;
					_czESC02[1] = 0x04;
					_czESC02[2] = 2;
					try {
						mOutStream.write(_czESC02, 0, _czESC02.length);
						mInStream.read(recvBuffer2, 0, 1024);
						Log.e("BXLSERVICE", "WiFi_readTest " + recvBuffer2[0]);
					} catch (IOException e) {
						Log.e("BXLSERVICE", "Fail to close Socket");
						e.printStackTrace();
						return 401;
					}

					bTerminate = false;
					mConnectedThread.start();
					// setDaemon on a started thread throws IllegalThreadStateException; it is
					// caught so a connected session still returns 0.
					try {
						mConnectedThread.setDaemon(true);
					} catch (IllegalThreadStateException e) {						
						e.printStackTrace();
						Log.i("BXLSERVICE", mConnectedThread.getState().toString());
					}
					connectState = true;
					Com_Mode = 2;
					reAddr = Addr;
					rePort = Port;
					return 0;
				}
			}
			return 401;
		}
	}

	/**
	 * Reuses the last transport: Bluetooth goes through Connect(), WiFi through the saved address
	 * and port; with Com_Mode 0 nothing is tried and 0 is returned.
	 */
	public synchronized int ReConnect() {
		int returnValue[] = new int[1];
		returnValue[0] = 0;
		Log.i("BXLSERVICE", "ReConnect");
		if (Com_Mode == 1) {
			returnValue[0] = Connect();
		} else if (Com_Mode == 2) {
			returnValue[0] = Connect(reAddr, rePort);
		}
		
		return returnValue[0];
	}

	public synchronized int Disconnect() {
		return Disconnect(nWaitTimeforDisconnect);
	}

	public int getnWaitTimeforDisconnect() {
		return nWaitTimeforDisconnect;
	}

	public void setnWaitTimeforDisconnect(int nWaitTimeforDisconnect) {
		this.nWaitTimeforDisconnect = nWaitTimeforDisconnect;
	}

	/**
	 * Sleeps about 100 ms plus waitTimeforDisconnect before tearing down, so queued output can
	 * drain; the default adds 3000 ms.
	 */
	public int Disconnect(int waitTimeforDisconnect) {

		Log.i("BXLSERVICE", "Bluetooth disconnect");
		bTerminate = true;		

		Log.i("BXLSERVICE", "Bluetooth disconnect : sleep= "+waitTimeforDisconnect);
		mywait(100);
		SystemClock.sleep(waitTimeforDisconnect);

		if (mConnectedThread != null) {
			mConnectedThread.interrupt();			
			bTerminate = true;
			mywait(100);			
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		if (mConnectThread != null) {
			mConnectThread.interrupt();
			mywait(100);
			mConnectThread.cancel();
			mConnectThread = null;
		}

		mywait(100);
		Com_Mode = 0;
		return 0;
	}

	private String mstrEncoding;

	/**
	 * Returns null for languages other than ko, ja, zh and tr; PrintText then falls back to the
	 * platform default charset.
	 */
	public String getEncoding() {
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		String country = locale.getCountry();
		Log.i("BXLSERVICE", "Current language :" + lang + ", country :" + country);
		String enc = null;

		if (lang.equals("ko")) { // korea
			enc = "EUC_KR";
		} else if (lang.equals("ja")) { // japan
			enc = "SJIS";
		} else if (lang.equals("zh")) { // Chinese.
			if (country.equals("CN"))
				enc = "EUC_CN";
			else
				enc = "BIG5";
		} else if (lang.equals("tr")) { // Turkish.
			enc = "ISO-8859-9";
		}
		return enc;
	}

	public int PrintText(String Data, int Alignment, int Attribute,
			int TextSize) {
		return PrintText(Data, Alignment, Attribute, TextSize, mstrEncoding);
	}

	public int PrintText(String Data, int Alignment, int Attribute,
			int TextSize, String encoding) {

		byte[] SendData = null;
		byte[] pszAlignMode = new byte[3];
		byte[] pszBaseMode = new byte[14];
		byte[] pszTsMode = new byte[3];
		int[] returnValue = new int[1];

		Log.i("BXLSERVICE", "PrintText");

		if (StatusCheck != 0) {
			Log.e("BXLSERVICE", "PrintText_Printer status fail : ");
			return StatusCheck;
		}
		returnValue[0] = 0;

		// In state 604 the receive flag is cleared and MsgType set to 2 on every exit; the same
		// pair repeats before each return in the status methods.
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}

		byte[] Buff = new byte[128];
		int len = MakeSecurityCode(Buff);
		returnValue[0] = prnAlignMode(Alignment, pszAlignMode);
		if (returnValue[0] == 201) {
			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}
			return 201;
		}

		returnValue[0] = prnBaseMode(Attribute, pszBaseMode);
		if (returnValue[0] == 201) {
			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}
			return 201;
		}

		returnValue[0] = prnTextSizeMode(TextSize, pszTsMode);

		if (returnValue[0] == 201) {
			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}
			return 201;
		}

		// The trailing extra byte holds a terminating zero. The size uses default-charset length,
		// so a longer encoded string would overrun the buffer.
		int total_size = len + pszAlignMode.length + pszBaseMode.length
				+ pszTsMode.length + Data.getBytes().length + 1;
		ByteBuffer sendBuffer = ByteBuffer.allocate(total_size);
		byte[] SendBuffer = sendBuffer.array();
		int m;
		for (m = 0; m < SendBuffer.length; m++) {
			SendBuffer[m] = 0;
		}

		// Layout: security code, then base mode, then alignment, then text size, then text, then a
		// final zero; the copy offsets must keep this order.
		for (m = 0; m < len; m++) {
			SendBuffer[m] = Buff[m];
		}
		for (m = 0; m < pszBaseMode.length; m++) {
			SendBuffer[len + m] = pszBaseMode[m];
		}

		for (m = 0; m < pszAlignMode.length; m++) {
			SendBuffer[pszBaseMode.length + len + m] = pszAlignMode[m];
		}
		for (m = 0; m < pszTsMode.length; m++) {
			SendBuffer[pszBaseMode.length + len + pszAlignMode.length + m] = pszTsMode[m];
		}

		// A null or unsupported encoding falls back to the platform default charset instead of
		// failing the print.
		try {
			SendData = Data.getBytes(encoding);
		} catch (NullPointerException e) {
			e.printStackTrace();
			SendData = Data.getBytes();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			SendData = Data.getBytes();
		}
		for (m = 0; m < SendData.length; m++) {
			SendBuffer[pszBaseMode.length + len + pszAlignMode.length
					+ pszTsMode.length + m] = SendData[m];
		}

		SendBuffer[SendBuffer.length - 1] = 0;

		// Resets receive state before sending, so a reply left over from an earlier command is not
		// read as this one's.
		recievedState = true;
		recvBytes = 0;

		returnValue[0] = write(sendBuffer.array());
		sendBuffer.clear();
		// A 402 write failure drops the connection, so the next status call will try ReConnect
		// first.
		if (returnValue[0] == 402) {
			Log.e("BXLSERVICE", "PrintText_write_ERROR");
			connectState = false;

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
			Log.e("BXLSERVICE", "PrintText_Unable to write; closed the socket and get out");
		}

		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		return returnValue[0];
	}

	public int GetStatus() {
		int[] returnValue = new int[1];
		int check_receiveData = 403;

		byte[] txCmd;
		returnValue[0] = 0;
		int check_cnt;
		Log.i("BXLSERVICE", "GetStatus");

		if (connectState == false) {
			if (ReConnect() != 0) {
				if (m_lState == 604) {
					recievedState = false;
					MsgType = 2;
				}
				Log.e("BXLSERVICE", "GetStatus_Bluetooth reconnect fail");
				return 401;
			}
			SystemClock.sleep(50);
		}

		// Sends DLE EOT 2 and waits for a single status byte: bit 0x04 gives 601 and bit 0x40
		// gives 606.
		txCmd = czESC02;
		MsgType = 0;
		recvBytes = 0;
		if(logenable)
			Log.i("BXLSERVICE", "GetStatus_receivedState to false......: current vlaue"
				+ recievedState);
		recievedState = false;
		Log.i("BXLSERVICE", "GetStatus_write_DLE_02");
		returnValue[0] = write(txCmd);

		if (returnValue[0] == 402) {
			Log.e("BXLSERVICE", "GetStatus_write_ERROR");
			recievedState = true;
			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}

			connectState = false;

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
			Log.e("BXLSERVICE", "GetStatus_Unable to write; closed the socket and get out");
			return returnValue[0];
		}

		// read
		
		check_cnt = 0;
		// Up to 101 polls at 100 ms, about 10 s, waiting for the reader thread to set
		// recievedState with recvBytes filled.
		while (check_cnt <= 100) {
			if(logenable)
				Log.i("BXLSERVICE",
					"GetStatus :  recvBuffer[0]:" + recvBuffer[0]
							+ "length :" + recvBytes + "receivedStatus "
							+ recievedState);
			if (recievedState == true && recvBytes != 0) {
				// Any reply that is not exactly one byte is rejected as 403.
				if (recvBytes == 1) {
					if ((recvBuffer[0] & 0x04) == 0x04) {
						if (m_lState == 604) {
							recievedState = false;
							MsgType = 2;
						}
						return 601;
					}
					if ((recvBuffer[0] & 0x40) == 0x40) {
						if (m_lState == 604) {
							recievedState = false;
							MsgType = 2;
						}
						return 606;
					}
					Log.e("BXLSERVICE", "GetStatus_paper sensor ok");
					check_receiveData = 0;
					break;

				} else {
					if (m_lState == 604) {
						recievedState = false;
						MsgType = 2;
					}
					return 403;
				}

			} else {
				Log.e("BXLSERVICE", "GetStatus_readBuffer check repeat :" + check_cnt);
			}
			SystemClock.sleep(100);
			check_cnt++;
		}
		// error
		if (check_receiveData != 0) {
			Log.e("BXLSERVICE", "GetStatus_Unable to read; close the socket and get out");

			connectState = false;

			recievedState = true;
			recvBytes = 0;
			
			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}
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

			Log.e("BXLSERVICE", "GetStatus_Unable to read; closed the socket and get out");
			return 403;
		}		

		check_receiveData = 403;
		if (connectState == false) {
			if (ReConnect() != 0) {
				if (m_lState == 604) {
					recievedState = false;
					MsgType = 2;
				}
				Log.e("BXLSERVICE", "Bluetooth reconnect fail");
				return 401;
			}
			SystemClock.sleep(50);
		}

		returnValue[0] = 0;
		// Second query, DLE EOT 4: both bits of 0x60 set gives 602.
		txCmd = czESC04;
		MsgType = 0;
		recvBytes = 0;
		recievedState = false;
		Log.i("BXLSERVICE", "GetStatus_write_DLE_04");
		

		returnValue[0] = write(txCmd);

		if (returnValue[0] == 402) {
			Log.i("BXLSERVICE", "GetStatus_write_ERROR");
			recievedState = true;
			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}

			connectState = false;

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

			Log.e("BXLSERVICE", "GetStatus_Unable to write; closed the socket and get out");
			return returnValue[0];
		}

		check_cnt = 0;
		while (check_cnt <= 100) {
			if (recievedState == true && recvBytes != 0) {
				if (recvBytes == 1) {
					if ((recvBuffer[0] & 0x60) == 0x60) {
						if (m_lState == 604) {
							recievedState = false;
							MsgType = 2;
						}
						return 602;
					}
					check_receiveData = 0;
					break;

				} else {
					if (m_lState == 604) {
						recievedState = false;
						MsgType = 2;
					}
					return 403;
				}

			} else {
				SystemClock.sleep(100);
				Log.e("BXLSERVICE", "GetStatus_readBuffer check repeat :" + check_cnt);
			}
			check_cnt++;
		}
		// check error
		if (check_receiveData != 0) {
			Log.e("BXLSERVICE", "GetStatus_Unable to read; close the socket and get out");

			connectState = false;

			recievedState = true;
			recvBytes = 0;
			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}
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

			Log.e("BXLSERVICE", "GetStatus_Unable to read; closed the socket and get out");

			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}
			return 403;
		}
		returnValue[0] = 0;
		// the power status is not queried over WiFi
		if (Com_Mode == 2) {
			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}
			return returnValue[0];
		}

		if (returnValue[0] == 0) {
			returnValue[0] = GetPowerStatus();
			// Power code 704 becomes 603; codes 700 to 703 count as ready and give 0; anything
			// else passes through.
			if (returnValue[0] == 704) {
				if (m_lState == 604) {
					recievedState = false;
					MsgType = 2;
				}
				return 603;
			} else if (returnValue[0] == 700
					|| returnValue[0] == 701
					|| returnValue[0] == 702
					|| returnValue[0] == 703) {
				if (m_lState == 604) {
					recievedState = false;
					MsgType = 2;
				}
				return 0;
			}

			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}
			return returnValue[0];
		} else {
			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}
			return returnValue[0];
		}
	}

	public int GetPowerStatus() {
		byte[] txCmd;
		int[] returnValue = new int[1];
		returnValue[0] = 0;
		Log.i("BXLSERVICE", "GetPowerStatus");

		if (connectState == false) {
			if (ReConnect() != 0) {
				if (m_lState == 604) {
					recievedState = false;
					MsgType = 2;
				}
				Log.i("BXLSERVICE", "GetPowerStatus_Bluetooth reconnect fail");
				return 401;
			}
			SystemClock.sleep(50);
		}		
		returnValue[0] = 0;
		txCmd = GetCmdPower;
		// MsgType 1 marks the pending reply as the 4-byte power answer.
		MsgType = 1;
		recvBytes = 0;

		returnValue[0] = write(txCmd);

		if (returnValue[0] == 402) {
			Log.i("BXLSERVICE", "GetPowerStatus_write_ERROR");
			recievedState = true;
			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}

			connectState = false;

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

			Log.e("BXLSERVICE", "GetPowerStatus_Unable to write; closed the socket and get out");
			return returnValue[0];
		}
		// read
		recievedState = false;

		int check_cnt = 0;
		while (check_cnt <= 100) {
			if (recievedState == true && recvBytes != 0) {
				// Accepts only 0x37 0x45 x 0x00; x from 0x30 to 0x34 maps to 700 to 704, any other
				// x gives 606.
				if (recvBytes == 4) {
					if (recvBuffer[0] == (byte) 0x37
							&& recvBuffer[1] == (byte) 0x45
							&& recvBuffer[3] == (byte) 0x00) {

						if (recvBuffer[2] == 0x30) {

							recvBytes = 0;
							if (m_lState == 604) {
								recievedState = false;
								MsgType = 2;
							}
							return 700;

						} else if (recvBuffer[2] == 0x31) {
							recvBytes = 0;
							if (m_lState == 604) {
								recievedState = false;
								MsgType = 2;
							}
							return 701;

						} else if (recvBuffer[2] == 0x32) {
							recvBytes = 0;
							if (m_lState == 604) {
								recievedState = false;
								MsgType = 2;
							}
							return 702;

						} else if (recvBuffer[2] == 0x33) {

							recvBytes = 0;
							if (m_lState == 604) {
								recievedState = false;
								MsgType = 2;
							}
							return 703;

						} else if (recvBuffer[2] == 0x34) {
							recvBytes = 0;
							if (m_lState == 604) {
								recievedState = false;
								MsgType = 2;
							}
							return 704;
						} else {
							recvBytes = 0;
							if (m_lState == 604) {
								recievedState = false;
								MsgType = 2;
							}
							return 606;
						}

					} else {
						recvBytes = 0;
						if (m_lState == 604) {
							recievedState = false;
							MsgType = 2;
						}
						return 403;
					}
				} else {
					recvBytes = 0;
					if (m_lState == 604) {
						recievedState = false;
						MsgType = 2;
					}

					return 403;
				}
			} else {
				SystemClock.sleep(100);
			}
			check_cnt++;
		}

		connectState = false;

		recievedState = true;
		recvBytes = 0;

		Log.e("BXLSERVICE", "GetPowerStatusUnable to read; close the socket and get out");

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

		Log.e("BXLSERVICE", "GetPowerStatusUnable to read; closed the socket and get out");
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		return 403;
	}

	public int SetCharacterSet(int Value) {

		int returnvalue = 0;
		Log.i("BXLSERVICE", "SetCharacterSet");

		// Accepted values are 0-5, 16-19, 21-31, 33-41 and 255; anything else resets the code page
		// to 0 and returns 201.
		if ((Value >= 0 && Value <= 5) || (16 <= Value && Value <= 19)
				|| (21 <= Value && Value <= 31) || (33 <= Value && Value <= 41)
				|| Value == 255) {

			m_cCodePage = Value;
		} else {
			m_cCodePage = 0;
			returnvalue = 201;
		}

		return returnvalue;
	}

	public int CheckSetCharacterSet() {
		Log.i("BXLSERVICE", "CheckSetCharacterSet");

		return m_cCodePage;
	}

}
