/*
 * Drives a printer over a Bluetooth RFCOMM socket or a TCP socket, turning text, barcodes, images,
 * card-reader and IC-card requests into byte commands and reporting the outcome as integer result
 * codes. A Connect method opens the link with a ConnectThread and then starts a ConnectedThread
 * that reads replies in the background; most sends go through the synchronized write, which splits
 * large buffers into packets with short pauses. A request and its reply meet in shared fields: the
 * caller sets MsgType, clears recvBytes and recievedState, writes a query and polls every 100 ms
 * until the reader has gathered enough bytes for that MsgType and set recievedState back to true.
 * A failed write or a missing reply closes both threads and clears connectState, so a later status
 * query reopens the link through ReConnect. While card-reader mode is on (m_lState 604), most
 * methods set MsgType 2 and clear recievedState on the way out, so the reader keeps collecting
 * card frames.
 */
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
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.util.Random;

/**
 * One instance holds one printer link. Queries hand work to the reader thread through plain
 * fields, with no lock held across a request and its reply, so one caller at a time should drive a
 * query.
 */
public class BxlService
{
	/**
	 * Result codes. Most methods return them as literals such as 0, 201, 401, 402 and 403 rather
	 * than by these names, so a search for a code should include its number.
	 */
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

	/**
	 * Code pages that SetCharacterSet accepts (0 to 5, 16 to 19, 21 to 31, 33 to 41 and 255); the
	 * stored value becomes the third byte of ESC t in prnBaseMode and ptrPrintEscText.
	 */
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
	/**
	 * International sets, sent as the third byte of ESC R by prnBaseMode once SetInterCharacterSet
	 * has stored one.
	 */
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
	/**
	 * PrintText, PrintBarcode and PrintImage map 0, 1 and 2 to ESC a 0, 1 and 2 and reject any
	 * other value with 201.
	 */
	public final static int BXL_ALIGNMENT_CENTER = 1;
	public final static int BXL_ALIGNMENT_RIGHT = 2;

	/* barcode print HRI section */
	public static final int BXL_BC_TEXT_NONE = 0x00;
	/**
	 * Passed as TextPosition to bcMake1st, which writes it into GS H; values outside 0 to 2 give
	 * 201.
	 */
	public static final int BXL_BC_TEXT_ABOVE = 0x01;
	public static final int BXL_BC_TEXT_BELOW = 0x02;

	/* barcode symbology section */
	public static final int BXL_BCS_UPCA = 101;
	/**
	 * PrintBarcode sends the codes from 200 up to bcMake2st and all others to bcMake1st, and each
	 * of them returns 103 for a code it lacks.
	 */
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
	/**
	 * Widths sit in the high nibble and the heights below in the low nibble, so a TextSize is
	 * their OR: BXL_TS_1WIDTH | BXL_TS_2HEIGHT is 0x12, which prnTextSizeMode sends unchanged as
	 * the n of GS ! n.
	 */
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
	/**
	 * Attribute bits for PrintText: prnBaseMode turns FONTB into ESC ! bit 0x01, BOLD into 0x08,
	 * UNDERLINE into 0x80 and REVERSE into GS B 1, so BOLD | UNDERLINE sends ESC ! 0x88.
	 */
	public static final int BXL_FT_FONTB = 0x01;
	public static final int BXL_FT_BOLD = 0x02;
	public static final int BXL_FT_UNDERLINE = 0x04;
	public static final int BXL_FT_REVERSE = 0x08;

	/* initialize section */
	public static final int BXL_INIT_BUFFER_MODE = 0;
	public static final int BXL_INIT_BLUETOOTH_MODE = 1;

	/* other section */
	public static final int BXL_WIDTH_FULL = -1;
	/**
	 * PrintImage and SetImage replace -1 with 384 and -2 with the decoded image's own width before
	 * they scale.
	 */
	public static final int BXL_WIDTH_NONE = -2;

	/* device status section */
	public static final int BXL_STS_NORMAL = 600;
	/**
	 * GetStatus results: 601 from bit 0x04 and 606 from bit 0x40 of the DLE EOT 2 reply, 602 from
	 * bits 0x60 of the DLE EOT 4 reply, and 603 when the power query returns 704. 604 and 605 are
	 * also stored in m_lState for card-reader and IC mode.
	 */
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
	/**
	 * GetPowerStatus results for reply byte 0x30 to 0x34; GetStatus treats 700 to 703 as ready and
	 * turns 704 into 603.
	 */
	public static final int BXL_PWR_MIDDLE = 701;
	public static final int BXL_PWR_LOW = 702;
	public static final int BXL_PWR_SMALL = 703;
	public static final int BXL_PWR_NOT = 704;

	/* MSR MODE section */
	public static final int MSR_ERR_CONNECT = 0;
	/**
	 * Values of iMsrReadMode. MsrReady and MsrCancel act only for 1 to 7; 8 marks the card reader
	 * as not used, which the IC methods require while m_lState is 604.
	 */
	public static final int MSR_TRACK123_COMMAND = 1;
	public static final int MSR_TRACK1_AUTO = 2;
	public static final int MSR_TRACK2_AUTO = 3;
	public static final int MSR_TRACK3_AUTO = 4;
	public static final int MSR_TRACK12_AUTO = 5;
	public static final int MSR_TRACK23_AUTO = 6;
	public static final int MSR_TRACK123_AUTO = 7;
	public static final int MSR_NOTUSED = 8;

	/**
	 * Values of Com_Mode. With Com_Initial, ReConnect returns 0 without connecting.
	 */
	private static final int Com_Initial = 0;
	private static final int Com_BlueTooth = 1;
	private static final int Com_WiFi_TCP = 2;

	/**
	 * Data_Stor has the same value as MsgType 1, the reader's at-least-4-bytes reply type, and
	 * Connect(String) uses it that way.
	 */
	private static final int Data_Load = 0;
	private static final int Data_Stor = 1;

	/* handset model section */
	private static final int Samsung_GalaxyA = 0;
	/**
	 * Values of DeviceMoldel. The constructor picks one of the last two by Build.MODEL, and write
	 * uses that choice to pick 256-byte or 4096-byte packets.
	 */
	private static final int Samsung_GalaxyS = 1;
	private static final int HTC_Desire = 2;

	private static final String TAG = "BXLSERVICE";

	/**
	 * Static, so every instance shares one read mode; callers set it before MsrReady, and the MSR
	 * and IC methods test it.
	 */
	public static int iMsrReadMode = MSR_TRACK123_COMMAND;

	/**
	 * RFCOMM service UUID that ConnectThread passes to createRfcommSocketToServiceRecord.
	 */
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * GetStatus sends this first and reads a one-byte reply, testing bits 0x04 and 0x40 of it.
	 */
	private static final byte[] czESC02 = { 0x10, 0x04, 0x02 }; /*
																 * Status
																 * acquisition
																 */
	private static final byte[] czESC04 = { 0x10, 0x04, 0x04 };
	/**
	 * GetPowerStatus sends this and expects a 4-byte reply of 0x37, 0x45, a level byte and 0x00.
	 */
	private static final byte[] GetCmdPower = { (byte) 0x1d, (byte) 0x49,
			(byte) 0x62 };

	/**
	 * Sent by MsgGetData-style callers: MsrGetData sends this to ask for tracks 1 to 3.
	 */
	private static final byte[] MSR_TRACK123_READERMODE_COMMAND = { 0x1b,
			(byte) 0x4d, (byte) 0x42 };
	/**
	 * Sent by MsrCancel when it leaves card-reader mode.
	 */
	private static final byte[] MSR_CANCEL_READERMODE_COMMAND = { 0x1b,
			(byte) 0x4d, (byte) 0x63 };
	/**
	 * IcOn, IcOff and IcGetStatus send these and read a reply of at least 4 bytes that starts 0x02
	 * 0x80.
	 */
	private static final byte[] IC_PowerON = { 0x1F, (byte) 0x53, (byte) 0x12 };
	/**
	 * IcOff sends this; a reply result byte of 0 returns m_lState to 600.
	 */
	private static final byte[] IC_PowerOFF = { 0x1F, (byte) 0x53, (byte) 0x11 };

	/**
	 * IcGetStatus sends this and returns byte 3 of the reply.
	 */
	private static final byte[] IC_StatusGet = { 0x1F, (byte) 0x53, (byte) 0x17 };
	/**
	 * Connect(String) sends this once the link is open; a 4-byte reply that starts 0x37 0x80
	 * counts as a printer that answers.
	 */
	private static final byte[] MSR_SETTING_VALUE_COMMAND = { 0x1b, 0x4d, 0x49 };
	/**
	 * Single-byte controls: ptrPrintEscText passes CR and LF through, LineFeed repeats LF and
	 * MarkFeed repeats FF.
	 */
	private static final byte[] ESC_CR = { (byte) 0x0d };
	private static final byte[] ESC_LF = { (byte) 0x0a };
	private static final byte[] ESC_FF = { (byte) 0x0c };
	private static final byte[] msr_track_tail = { 0x03, 0x0d, 0x0a }; // ETX +
																		// CR +
																		// LF
	private static final byte[] IC_ApduHeader = { (byte) 0x1F, (byte) 0x53,
			(byte) 0x15 };

	/**
	 * ESC a 0, 1 and 2, copied by prnAlignMode and emitted by the ESC|lA, ESC|cA and ESC|rA
	 * sequences.
	 */
	private static final byte[] ESC_AlignNormal = { 0x1b, 0x61, 0x00 };
	private static final byte[] ESC_AlignCenter = { 0x1b, 0x61, 0x01 };
	private static final byte[] ESC_AlignRight = { 0x1b, 0x61, 0x02 };
	/**
	 * GS B on and off. ptrPrintEscText closes each output with the off command, so reversed
	 * printing does not carry into later text.
	 */
	private static final byte[] GS_B_Enabled = { 0x1d, 0x42, 0x01 };
	private static final byte[] GS_B_Disabled = { 0x1d, 0x42, 0x00 };
	/**
	 * Not final: prnTextSizeMode and ptrPrintEscText rewrite its third byte, so the size left by
	 * one call, on any instance, is the starting point of the next.
	 */
	private static byte[] GS_FontSize = { 0x1d, 0x21, 0x00 };
	/**
	 * Not final: prnBaseMode and ptrPrintEscText rewrite its third byte with the print mode before
	 * they copy it out.
	 */
	private static byte[] ESC_FontChar = { 0x1b, 0x21, 0x00 };
	/**
	 * ChangeMode sends Receipt_Mode for true and Label_Mode for false.
	 */
	private static final byte[] Label_Mode = { 0x08, 0x4c, 0x4c };
	private static final byte[] Receipt_Mode = { 0x08, 0x4c, 0x52 };
	/**
	 * Sent unchanged by AutoCalibration.
	 */
	private static final byte[] Auto_Calibration = { 0x08, 0x4c, 0x41 };
	/**
	 * Tells the reader thread when a reply is complete: 0 after the first chunk, 1 at 4 bytes or
	 * more, 2 for a full card frame, which it parses itself, and 3 at 5 bytes or more.
	 */
	private int MsgType;
	/**
	 * Two-byte addresses of stored NV images, refilled by GetNVImageAddressList and read by
	 * PrintAllNVImage and DownloadNVImage.
	 */
	private ArrayList<ByteBuffer> NVImageAddressList;
	/**
	 * Length of the reply in recvBuffer once recievedState is true; while a read is under way the
	 * reader also stores each raw chunk's length here.
	 */
	private int recvBytes;
	/**
	 * Bluetooth adapter, device and socket. ConnectThread sets mSocket to null when its connect
	 * fails, which the Connect loops use to tell failure from success.
	 */
	private BluetoothAdapter mAdapter = null;
	private BluetoothDevice mDevice = null;
	private BluetoothSocket mSocket = null;
	/**
	 * Streams of the open socket, set by the ConnectedThread constructors and used by write and
	 * the TCP probe.
	 */
	private InputStream mInStream = null;
	private OutputStream mOutStream = null;
	/**
	 * The connect thread ends once the socket is connected; the connected thread reads replies
	 * until bTerminate is set or its read fails.
	 */
	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;
	/**
	 * TCP socket, opened by the ConnectThread(String, int) constructor; it stays null when that
	 * open fails.
	 */
	private Socket wSocket = null;
	/**
	 * true means no reply is awaited and the reader only sleeps; a caller clears it before a
	 * query, and the reader sets it again once the reply is complete.
	 */
	private boolean recievedState = true;
	/**
	 * Cleared by a failed read or write and by every cancel; GetStatus, GetPowerStatus and the MSR
	 * methods call ReConnect while it is false.
	 */
	private boolean connectState = false;
	/**
	 * Assembled reply, built up from chunks over several reads; it holds at most 3074 bytes.
	 */
	private byte[] recvBuffer = new byte[3074];
	/**
	 * Raw chunk of the latest read, up to 1024 bytes. GetPrinterName, GetPrinterModel and the NV
	 * image queries read their replies from here rather than from recvBuffer.
	 */
	private byte[] recvBuffer2 = new byte[1024];
	/**
	 * Reused packet arrays for write: 4096 bytes normally and 256 bytes in the small-packet mode.
	 */
	private byte[] PackagectsendBuffer = new byte[4096];
	private byte[] PackagectsendBuffer1 = new byte[256];
	/**
	 * Last TCP address and port, kept for ReConnect.
	 */
	private String reAddr = new String();
	private int rePort = 0;
	/**
	 * 600 normally, 604 in card-reader mode set by MsrReady, 605 in IC mode set by IcOn; many
	 * methods return 103 or restore card-frame reading when it is 604.
	 */
	private int m_lState = BXL_STS_NORMAL;
	/**
	 * Code page and international set chosen by the setters, sent only with later text.
	 */
	private int m_cCodePage = 0;
	private int m_cInterCharSet = 0;
	/**
	 * Gates the verbose logs; it starts false and no setter is shown.
	 */
	private boolean logenable = false;
	/**
	 * Kind of the open link, which ReConnect repeats and ConnectedThread.cancel uses to pick the
	 * socket to close.
	 */
	private int Com_Mode = Com_Initial;
	/**
	 * Chooses write's packet size; set once in the constructor.
	 */
	private int DeviceMoldel = Samsung_GalaxyS;
	/**
	 * Checked first by most print and NV methods, which return it unchanged without sending
	 * anything when it is nonzero; it starts at 0.
	 */
	private int StatusCheck = 0;
	/**
	 * Track data from the last parsed card frame, 200 bytes each, with a status of 1 while unread.
	 */
	private byte[] MsrTrack1 = new byte[200];
	private byte[] MsrTrack2 = new byte[200];
	private byte[] MsrTrack3 = new byte[200];
	private int MsrTrack1_Status = 0;
	private int MsrTrack2_Status = 0;
	private int MsrTrack3_Status = 0;
	/**
	 * Images kept by SetImage in slots 1 and 2, each starting with ESC a n, with the byte counts
	 * that ESC|1B and ESC|2B send.
	 */
	private byte[] iImage1 = null;
	private byte[] iImage2 = null;
	private int iImage1Size = 0;
	private int iImage2Size = 0;
	private ByteBuffer iImage1_ByteBuffer = null;
	private ByteBuffer iImage2_ByteBuffer = null;
	/**
	 * Output accumulator that ptrPrintEscText fills through inputOutBuffer: backing array,
	 * capacity and bytes used.
	 */
	private byte[] globaliOutBuffer_iOutBuffer = null;
	private int globaliOutBuffer_MaxLength = 0;
	private int globaliOutBuffer_Size = 0;
	private ByteBuffer globaliOutBuffer_ByteBuffer = null;
	/**
	 * Milliseconds Disconnect() waits before it stops the threads.
	 */
	private int nWaitTimeforDisconnect = 3000;
	/**
	 * Stops the reader loop; each Connect clears it before starting a new reader.
	 */
	private boolean bTerminate = false;
	/**
	 * Model ids stored by GetPrinterModel and compared by the NV image methods.
	 */
	private final int SPP_R200 = 2000;
	private final int SPP_R300 = 3000;
	/**
	 * Cached model id; 0 means not yet known and makes GetPrinterModel ask the printer.
	 */
	private int PrinterModelID = 0;
	/**
	 * Charset name chosen from the locale in the constructor, or null for languages getEncoding
	 * does not map.
	 */
	private String mstrEncoding;

	/**
	 * Sends out through the reader thread's output stream in packets: 256 bytes with 50 to 60 ms
	 * pauses in the small-packet mode, otherwise 4096 bytes with 20 ms pauses. It returns 0 or the
	 * 402 of ConnectedThread.write; a failed full packet ends the loop, and the remainder's result
	 * is the one returned. Being synchronized, it lets one caller at a time fill the shared packet
	 * arrays.
	 */
	public synchronized int write(byte[] out) {
		Log.i(TAG, "write " + "out.length " + out.length);
		int returnvalue = BXL_SUCCESS;
		if (DeviceMoldel == HTC_Desire) {

			// Example: 600 bytes make 2 packets of 256 bytes and a remainder of 88.
			int TheNumberOfPackage = out.length / PackagectsendBuffer1.length; // sending
																				// number
																				// of
																				// packages
			int TheRemainderOfPackage = out.length
					% PackagectsendBuffer1.length; // bytes left after the full
													// packages

			if (out.length <= PackagectsendBuffer1.length) {
				Log.i(TAG, "write(outSize<=PackagectsendBuffer1Size)");
				// A buffer that fits in one packet is sent as it is, without a copy.
				returnvalue = mConnectedThread.write(out);
				SystemClock.sleep(50);
				return returnvalue;
			} else {
				Log.i(TAG, "write(outSize>PackagectsendBuffer1Size)");

				// Each full packet is copied into the shared PackagectsendBuffer1, so the same
				// array object goes out on every pass.
				for (int counter0 = 0; counter0 < TheNumberOfPackage; counter0++) {
					for (int counter1 = 0; counter1 < PackagectsendBuffer1.length; counter1++)
						PackagectsendBuffer1[counter1] = out[PackagectsendBuffer1.length
								* counter0 + counter1];

					Log.i(TAG,
							"write(outSize<=PackagectsendBuffer1Size) :"
									+ counter0 + " " + TheNumberOfPackage);
					returnvalue = mConnectedThread.write(PackagectsendBuffer1);
					if (returnvalue != BXL_SUCCESS)
						return returnvalue;
					// The pause comes after each packet; a failed packet has already returned
					// before it.
					SystemClock.sleep(60);
				}

				if (TheRemainderOfPackage != 0) {
					// The remainder gets an array of its own size, since the shared packet array
					// would also send its stale bytes beyond the remainder.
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

			// Example: 10000 bytes make 2 packets of 4096 bytes and a remainder of 1808.
			int TheNumberOfPackage = out.length / PackagectsendBuffer.length;// sending number of packages
			int TheRemainderOfPackage = out.length % PackagectsendBuffer.length;// bytes left after the full packages

			// Up to 4096 bytes go out in one write, followed by a 20 ms pause.
			if (out.length <= PackagectsendBuffer.length) {
				Log.i(TAG,
						"write(outSize<=PackagectsendBufferSize):"
								+ out.length);
				returnvalue = mConnectedThread.write(out);
				SystemClock.sleep(20);
				return returnvalue;
			} else {
				// Same packet loop as above with 4096-byte packets and 20 ms pauses.
				for (int counter0 = 0; counter0 < TheNumberOfPackage; counter0++) {
					for (int counter1 = 0; counter1 < PackagectsendBuffer.length; counter1++)
						PackagectsendBuffer[counter1] = out[PackagectsendBuffer.length
								* counter0 + counter1];

					// The whole 4096-byte shared array is written, which holds exactly one full
					// packet.
					returnvalue = mConnectedThread.write(PackagectsendBuffer);
					Log.i(TAG, "write(outSize>PackagectsendBufferSize):"
							+ PackagectsendBuffer.length);
					if (returnvalue != BXL_SUCCESS)
						return returnvalue;

					SystemClock.sleep(20);
				}

				if (TheRemainderOfPackage != 0) {
					// The final partial packet, 1808 bytes in the 10000-byte example.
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

		// Reached only when there was more than one packet; a one-packet write has already
		// returned.
		if (logenable)
			Log.i(TAG, "write " + "out.length  " + out.length + "ended..................");
		return returnvalue;
	}

	/**
	 * Picks the packet mode by comparing Build.MODEL with one fixed model name, then takes the
	 * text encoding from the default locale; a later locale change does not reach mstrEncoding.
	 */
	public BxlService()
	{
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

	/**
	 * Opens a Bluetooth link to the first bonded device whose address starts with one of two
	 * prefixes, polling the connect thread every 10 ms for up to 499 passes, about 5 seconds. On
	 * success it starts the reader thread and sets Com_Mode to Bluetooth; it returns 401 when TCP
	 * is open, Bluetooth is missing or off, no device matches, or the connect fails or times out.
	 */
	public synchronized int Connect()
	{
		Log.i(TAG, "Bluetooth connect");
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
		if (mConnectedThread != null) {
			// The reader is interrupted and bTerminate raised before cancel closes its streams, so
			// its loop can end; the 100 ms pause gives it time to see the flag.
			mConnectedThread.interrupt();
			bTerminate = true;
			SystemClock.sleep(100);
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		// A missing or disabled adapter also resets Com_Mode, so a later ReConnect does nothing.
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if( mAdapter == null )
		{
			Log.e(TAG,"Device does not support Bluetooth");
			Com_Mode = Com_Initial;
			return BXL_ERR_OPEN;
		}

		if( !mAdapter.isEnabled() )
		{
			Log.e(TAG,"Bluetooth is disable...trun on bluetooth.");
			Com_Mode = Com_Initial;
			return BXL_ERR_OPEN;
		}

		// Bonded devices only; no discovery is started here.
		Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
		if (pairedDevices.size() > 0)
		{
			for (BluetoothDevice device : pairedDevices)
			{
				// only the first paired device with one of these address prefixes is tried
				if (!device.getAddress().startsWith("00:06") && !device.getAddress().startsWith("00:19"))
					continue;

				Log.e(TAG,"Bluetooth ConnectThread new ConnectThread(device)...");
				// The ConnectThread constructor creates the RFCOMM socket in mSocket; run then
				// blocks in connect and sets mSocket to null if it fails.
				mConnectThread = new ConnectThread(device);
				mConnectThread.setDaemon(true);
				mConnectThread.start();

				for( int iCountConnectWait = 1; iCountConnectWait < 500; iCountConnectWait++ )
				{
					SystemClock.sleep(10);
					// Success needs both conditions: the thread has ended and the socket survived
					// it.
					if ( (mConnectThread.isAlive() == false) && (mSocket != null) )
					{
						Log.e(TAG,"Bluetooth connect success" );
						// bTerminate is lowered before the reader starts, since a previous
						// teardown leaves it true and the new reader would otherwise quit at once.
						recvBytes = 0;
						bTerminate = false;
						mConnectedThread = new ConnectedThread(mSocket);
						mConnectedThread.setDaemon(true);
						mConnectedThread.start();
						connectState = true;
						Com_Mode = Com_BlueTooth;
						return BXL_SUCCESS;
					}
					// A failed connect returns without changing Com_Mode.
					if( (mConnectThread.isAlive() == false) && (mSocket == null) )
					{
						Log.e(TAG,"Bluetooth connect exception" );
						return BXL_ERR_OPEN;
					}
					if (logenable)
						Log.e(TAG,"Bluetooth connect waiting...."  + iCountConnectWait*10 + "msec" );
				}

				// After the wait, cancel closes the socket that is still connecting.
				Log.e(TAG,"Bluetooth connect timeout" );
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

	/**
	 * Connects to the given address with _Connect, then checks that the printer answers by sending
	 * MSR_SETTING_VALUE_COMMAND and waiting for a 4-byte reply that starts 0x37 0x80 and ends
	 * 0x00. Any such reply gives 0; a reply of another length or header gives 403 with the link
	 * left open; no reply within the wait closes both threads and gives 403.
	 */
	public synchronized int Connect( String BtAddr )
	{
		int[] returnValue = new int[1];
		int cnt = 0;
		if( Com_Mode == Com_WiFi_TCP )
		{
			Log.e(TAG,"fail : Opened Connection of the WiFi_TCP " );
			return BXL_ERR_OPEN;
		}
		returnValue[0] = _Connect( BtAddr );

		// Clearing recvBytes and recievedState before the query means any byte count seen
		// afterwards belongs to this reply, even one that comes back at once.
		MsgType = Data_Stor;
		recvBytes = 0;
		recievedState = false;

		// Only a 402 from this write ends the method before the wait.
		returnValue[0] = write(MSR_SETTING_VALUE_COMMAND);

		if( returnValue[0] == BXL_ERR_WRITE )
		{
			Log.e(TAG, "GetStatus_write_ERROR");
			return returnValue[0];
		}

		// wait up to about one second for the 4-byte reply
		// The loop makes 11 passes of 100 ms each, about 1.1 seconds, before it gives up.
		while (cnt <= 10)
		{
			// recievedState turns true only after the reader has gathered at least 4 bytes under
			// MsgType 1; until then recvBytes may hold a raw chunk count, so it is read only after
			// the flag.
			if (recievedState)
			{
				if( recvBytes != 0)
				{
					// A reply of any length other than 4 gives 403 with the link left open as
					// Bluetooth.
					if (recvBytes != 4)
					{
						recvBytes = 0;
						
						Com_Mode = Com_BlueTooth;

						return BXL_ERR_READ; 
					}
					else if ((recvBuffer[0] == 0x37) && (recvBuffer[1] == (byte)0x80) && (recvBuffer[3] == 0x00) )
					{
						// Each branch clears recvBytes and sets Com_Mode to Bluetooth before
						// returning 0.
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
		// No reply in the wait: the link is treated as broken and both threads are closed, and the
		// method returns 403.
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

	/*
	 * Connect to remote printer (via bluetooth)
	 */

	public synchronized int _Connect(String BtAddr) {
		// Connects to one address given as text: it stops any earlier threads, gets the device
		// from the adapter, starts the connect thread and polls it every 100 ms for 50 passes,
		// about 5 seconds. It returns 0 with the reader started and Com_Mode set to Bluetooth, or
		// 401.
		Log.i("BXLSERVICE", "Bluetooth connect");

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

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter == null) {
			Log.e("BXLSERVICE", "Device does not support Bluetooth");
			return 401;
		}
		// getRemoteDevice throws IllegalArgumentException for an address not in the form
		// 00:11:22:AA:BB:CC, and this method does not catch it.
		mDevice = mAdapter.getRemoteDevice(BtAddr);

		if (mDevice != null) {
			mConnectThread = new ConnectThread(mDevice);
			mConnectThread.setDaemon(true);
			mConnectThread.start();

			for (int i = 0; i < 50; i++) {

				SystemClock.sleep(100);

				// Same success test as Connect(): the thread has ended and mSocket is still set.
				if (!mConnectThread.isAlive() && mSocket != null) {
					Log.e("BXLSERVICE", "Bluetooth connect success");
					recvBytes = 0;
					bTerminate = false;
					mConnectedThread = new ConnectedThread(mSocket);
					mConnectedThread.setDaemon(true);
					mConnectedThread.start();
					connectState = true;
					Com_Mode = Com_BlueTooth;

					return 0;
				}
				if (!mConnectThread.isAlive() && mSocket == null) {

					Log.e("BXLSERVICE", "Bluetooth connect exception");
					return 401;
				}
			}		
			// The timeout path closes the socket through cancel and leaves Com_Mode unchanged.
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

	/**
	 * Opens a TCP link. The ConnectThread constructor opens the socket at once and the thread
	 * itself is not started. The method then sends DLE EOT 2 straight to the stream and blocks on
	 * one read before the reader thread starts, so the call waits in that read until the printer
	 * answers. On success it stores the address and port for ReConnect and returns 0; otherwise
	 * 401.
	 */
	public int Connect(String Addr, int Port) {
		synchronized (this) {

			Log.i("BXLSERVICE", "Wifi connect");

			// Any earlier threads are stopped first, whatever link they served.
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

			// An open Bluetooth link makes the call return 401, after the threads above have
			// already been stopped.
			if (Com_Mode == Com_BlueTooth) {
				Log.e("BXLSERVICE", "fail : Opened Connection of the BlueTooth ");				
			} else {
				// Opens the socket in the constructor on this thread; wSocket stays null if that
				// fails.
				mConnectThread = new ConnectThread(Addr, Port);
				mConnectThread.setDaemon(true);

				if (wSocket == null) {
					Log.e("BXLSERVICE", "WiFi Connetion Error_Connect(String BtAddr)");
					return 401;
				} else {
					Log.e("BXLSERVICE", "WiFi connect success");
					recvBytes = 0;
					bTerminate = false;
					// The constructor only takes the socket's streams into mInStream and
					// mOutStream; the thread is started later, after the probe.
					mConnectedThread = new ConnectedThread(wSocket);
					mConnectedThread.setDaemon(true);															

					// send DLE EOT 2 once and read the reply before starting the reader thread
					SystemClock.sleep(100);
					byte[] _czESC02 = new byte[3];
					_czESC02[0] = 0x10;
					_czESC02[1] = 0x04;
					_czESC02[2] = 2;
					try {
						// The probe reply lands in recvBuffer2 and is only logged; its contents
						// are not checked.
						mOutStream.write(_czESC02, 0, _czESC02.length);
						mInStream.read(recvBuffer2, 0, 1024);
						Log.e("BXLSERVICE", "WiFi_readTest " + recvBuffer2[0]);
					} catch (IOException e) {
						Log.e("BXLSERVICE", "Fail to close Socket");
						e.printStackTrace();
						mConnectThread.cancel();
						mConnectThread = null;
						return 401;
					}

					// The reader starts only after the probe, so it does not take the probe's
					// reply.
					bTerminate = false;
					mConnectedThread.start();
					try {
						mConnectedThread.setDaemon(true);
					} catch (IllegalThreadStateException e) {						
						e.printStackTrace();
						Log.i("BXLSERVICE", mConnectedThread.getState().toString());
					}
					connectState = true;
					Com_Mode = Com_WiFi_TCP;
					// Kept so ReConnect can reopen the same address and port.
					reAddr = Addr;
					rePort = Port;
					return 0;
				}
			}
			return 401;
		}
	}

	/**
	 * Repeats the last kind of link: the bonded-device scan of Connect() for Bluetooth, or the
	 * saved address and port for TCP. A link opened by address is reopened by the scan, not by
	 * that address. With Com_Mode at Com_Initial, as after Disconnect, it returns 0 without
	 * connecting.
	 */
	public synchronized int ReConnect() {
		int returnValue[] = new int[1];
		returnValue[0] = 0;
		Log.i("BXLSERVICE", "ReConnect");
		if (Com_Mode == Com_BlueTooth) {
			returnValue[0] = Connect();
		} else if (Com_Mode == Com_WiFi_TCP) {
			returnValue[0] = Connect(reAddr, rePort);
		}
		
		return returnValue[0];
	}

	/**
	 * Uses nWaitTimeforDisconnect, 3000 ms unless changed.
	 */
	public synchronized int Disconnect() {
		return Disconnect(nWaitTimeforDisconnect);
	}

	public int getnWaitTimeforDisconnect() {
		return nWaitTimeforDisconnect;
	}

	/**
	 * Milliseconds that Disconnect() sleeps before it stops the threads.
	 */
	public void setnWaitTimeforDisconnect(int nWaitTimeforDisconnect) {
		this.nWaitTimeforDisconnect = nWaitTimeforDisconnect;
	}

	/**
	 * Raises bTerminate, waits 100 ms plus the given milliseconds, then interrupts and closes the
	 * reader and connect threads and resets Com_Mode. The wait lets a reader sleeping between
	 * polls see the flag; a reader blocked in read ends when cancel closes its stream. It returns
	 * 0 in every case.
	 */
	public int Disconnect(int waitTimeforDisconnect) {

		Log.i("BXLSERVICE", "Bluetooth disconnect");
		bTerminate = true;		

		Log.i("BXLSERVICE", "Bluetooth disconnect : sleep= "+waitTimeforDisconnect);
		mywait(100);
		SystemClock.sleep(waitTimeforDisconnect);

		// Same teardown order as elsewhere: interrupt, flag, a short wait, then cancel to close
		// the streams and socket.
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
		// With Com_Mode reset, a later ReConnect returns 0 without connecting.
		Com_Mode = Com_Initial;
		return 0;
	}

	/**
	 * Maps the default locale to a Java charset name: ko to EUC_KR, ja to SJIS, zh to EUC_CN for
	 * country CN and BIG5 otherwise, tr to ISO-8859-9. Any other language gives null, which
	 * PrintText turns into the platform default charset.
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

	/**
	 * Uses the encoding chosen from the locale at construction.
	 */
	public int PrintText(String Data, int Alignment, int Attribute,
			int TextSize) {
		return PrintText(Data, Alignment, Attribute, TextSize, mstrEncoding);
	}

	/**
	 * Builds one buffer from the security code, prnBaseMode's 14 bytes, the alignment and
	 * text-size commands, the text in the given encoding and a closing zero byte, then writes it.
	 * Bad alignment, attribute or size returns 201 before anything is sent; a 402 from write
	 * closes both threads. No reply is awaited.
	 */
	public int PrintText(String Data, int Alignment, int Attribute,
			int TextSize, String encoding) {

		byte[] SendData = null;
		byte[] pszAlignMode = new byte[3];
		byte[] pszBaseMode = new byte[14];
		byte[] pszTsMode = new byte[3];
		int[] returnValue = new int[1];

		Log.i("BXLSERVICE", "PrintText");

		// A nonzero StatusCheck is returned before anything is built.
		if (StatusCheck != 0) {
			Log.e("BXLSERVICE", "PrintText_Printer status fail : ");
			return StatusCheck;
		}
		returnValue[0] = 0;

		// In card-reader mode the reader is set back to collecting card frames, here and before
		// each return, so printing does not stop card reads.
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}

		// MakeSecurityCode writes between 18 and 25 bytes into the 128-byte Buff and returns that
		// count.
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

		// Attribute must lie in 0 to 15.
		returnValue[0] = prnBaseMode(Attribute, pszBaseMode);
		if (returnValue[0] == 201) {
			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}
			return 201;
		}

		// TextSize must have both nibbles in 0 to 7.
		returnValue[0] = prnTextSizeMode(TextSize, pszTsMode);

		if (returnValue[0] == 201) {
			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}
			return 201;
		}

		// The +1 is the closing zero byte; the text's share of the size is measured here in the
		// platform default charset.
		int total_size = len + pszAlignMode.length + pszBaseMode.length
				+ pszTsMode.length + Data.getBytes().length + 1;
		ByteBuffer sendBuffer = ByteBuffer.allocate(total_size);
		byte[] SendBuffer = sendBuffer.array();
		int m;
		for (m = 0; m < SendBuffer.length; m++) {
			SendBuffer[m] = 0;
		}

		for (m = 0; m < len; m++) {
			SendBuffer[m] = Buff[m];
		}
		for (m = 0; m < pszBaseMode.length; m++) {
			SendBuffer[len + m] = pszBaseMode[m];
		}

		// In the buffer the base mode comes before the alignment, although prnAlignMode filled its
		// array first.
		for (m = 0; m < pszAlignMode.length; m++) {
			SendBuffer[pszBaseMode.length + len + m] = pszAlignMode[m];
		}
		for (m = 0; m < pszTsMode.length; m++) {
			SendBuffer[pszBaseMode.length + len + pszAlignMode.length + m] = pszTsMode[m];
		}

		// String.getBytes throws NullPointerException for a null charset name, so a null encoding
		// from getEncoding falls back to the platform charset, as an unknown name does.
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

		// The closing zero byte; the array is already zero-filled, so this only makes it explicit.
		SendBuffer[SendBuffer.length - 1] = 0;

		// recievedState true keeps the reader idle, since no reply is expected; the card-reader
		// check below reverses it in that mode.
		recievedState = true;
		recvBytes = 0;

		returnValue[0] = write(sendBuffer.array());
		sendBuffer.clear();
		if (returnValue[0] == 402) {
			Log.e("BXLSERVICE", "PrintText_write_ERROR");
			connectState = false;

			// A failed write closes both threads; with connectState false, the next GetStatus
			// reconnects.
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

	/**
	 * Asks for the printer state in up to three steps, reconnecting first if the link is down: DLE
	 * EOT 2 and DLE EOT 4 with one-byte replies, then over Bluetooth the power query. Each reply
	 * is polled for up to 101 passes of 100 ms, about 10 seconds, and a missing reply closes both
	 * threads and returns 403. The result is 0 for a ready printer or the first problem found:
	 * 601, 606, 602, 603, or a 401, 402, 403 or 606 from a step.
	 */
	public int GetStatus() {
		int[] returnValue = new int[1];
		int check_receiveData = 403;

		byte[] txCmd;
		returnValue[0] = 0;
		int check_cnt;
		Log.i("BXLSERVICE", "GetStatus");

		// A link marked down by the reader or a failed write is reopened with ReConnect first;
		// failure returns 401.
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

		// MsgType 0 makes the reader hand over the first chunk of one byte or more.
		txCmd = czESC02;
		MsgType = 0;
		recvBytes = 0;
		if(logenable)
			Log.i("BXLSERVICE", "GetStatus_receivedState to false......: current vlaue"
				+ recievedState);
		// Clearing the flag last starts the reader's blocking read for the reply to the write just
		// below.
		recievedState = false;
		Log.i("BXLSERVICE", "GetStatus_write_DLE_02");
		returnValue[0] = write(txCmd);

		// A failed write closes both threads and returns 402.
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
		// Up to 101 passes; a satisfied check breaks before its sleep.
		while (check_cnt <= 100) {
			if(logenable)
				Log.i("BXLSERVICE",
					"GetStatus :  recvBuffer[0]:" + recvBuffer[0]
							+ "length :" + recvBytes + "receivedStatus "
							+ recievedState);
			if (recievedState == true && recvBytes != 0) {
				// A reply of more than one byte is not taken as a status byte and gives 403 with
				// the link kept.
				if (recvBytes == 1) {
					// Bit 0x04 is tested before bit 0x40, so a status byte of 0x44 reports 601.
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
			// After 101 empty passes the link is treated as broken: both threads are closed and
			// 403 returned.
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
		// The reader thread clears connectState when its read fails, so the link is checked again
		// before the second query.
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
		// Same exchange as above with DLE EOT 4, again a one-byte reply.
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
					// Both bits of 0x60 must be set for 602; a status byte with only 0x20 passes
					// as ready.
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
		if (Com_Mode == Com_WiFi_TCP) {
			if (m_lState == 604) {
				recievedState = false;
				MsgType = 2;
			}
			return returnValue[0];
		}

		if (returnValue[0] == 0) {
			// GetPowerStatus does its own reconnect and wait; its 704 becomes 603, levels 700 to
			// 703 count as ready, and any other code such as 401, 402, 403 or 606 is returned as
			// it is.
			returnValue[0] = GetPowerStatus();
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

	/**
	 * Sends GetCmdPower and waits, as GetStatus does, for a 4-byte reply 0x37 0x45 n 0x00; n from
	 * 0x30 to 0x34 maps to 700 to 704 and another n to 606. A reply of another length or header
	 * gives 403 with the link kept; no reply closes both threads and gives 403.
	 */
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
		// MsgType 1 makes the reader gather bytes until it holds at least 4.
		MsgType = 1;
		recvBytes = 0;
		recievedState = false;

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

		int check_cnt = 0;
		while (check_cnt <= 100) {
			if (recievedState == true && recvBytes != 0) {
				// Exactly 4 bytes are required; a longer gathered reply gives 403.
				if (recvBytes == 4) {
					if (recvBuffer[0] == (byte) 0x37
							&& recvBuffer[1] == (byte) 0x45
							&& recvBuffer[3] == (byte) 0x00) {

						// Example: the reply 37 45 32 00 returns 702.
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

		// No reply within the 101 passes: the link is closed as in GetStatus.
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

	/**
	 * Stores a code page for later text; nothing is sent here. A value outside the accepted ranges
	 * resets the stored page to 0 and returns 201.
	 */
	public int SetCharacterSet(int Value) {

		int returnvalue = 0;
		Log.i("BXLSERVICE", "SetCharacterSet");

		// Accepted: 0 to 5, 16 to 19, 21 to 31, 33 to 41 and 255, matching the BXL_CS_ constants;
		// 20 and 32 are refused.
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

	/**
	 * Returns the stored code page, 0 after a refused value.
	 */
	public int CheckSetCharacterSet() {
		Log.i("BXLSERVICE", "CheckSetCharacterSet");

		return m_cCodePage;
	}

   
   
   /**
	* Set inter-national character set <BR>
	* 
	* @param Value character set, 0 to 13
	* @return 0 - Success<BR>
	* 201 - Value out of range<BR>
    */
   public int SetInterCharacterSet(int Value)
   {
	   
	   int lError = 0;
	   Log.i("BXLSERVICE", "SetInterCharacterSet");
	   
	   // As in SetCharacterSet, a refused value also resets the stored set to 0.
	   if(Value >= 0 && Value <= 13)
		   m_cInterCharSet = Value;
	   else 
	   {
		   m_cInterCharSet = 0;
	   	   return 201;
  	   }
	   return lError; 
   }    
   /**
    * Get inter-national character set<BR>
    * 
    * @return inter-national character 
    */      
   public int CheckSetInterCharacterSet()
   {
	   Log.i("BXLSERVICE", "CheckSetCharacterSet");
	   
	   return m_cInterCharSet;
   }
   
   
   
   /**
    * Text data print, escape sequences can be used in the text. <BR>
    * 
    * @param Data Text to print 
    * @return 0 on success, otherwise a status or write error code
    */    
   public int PrintEscText(byte[] Data)
   {
	   // Resets the shared output accumulator to an empty 999-byte buffer, has ptrPrintEscText
	   // translate the text and its escape sequences into it, then writes exactly the bytes
	   // gathered. No reply is awaited.
	   byte[] SendBuffer;
	   int iResult[] = new int[1];
	   Log.i("BXLSERVICE", "PrintEscText");
	   
	   if(StatusCheck == 0)
	   {
		   if(m_lState == 604)
		   {
			   recievedState = false;
			   MsgType = 2;
		   }
		   
		   iResult[0] = 0;
		   
		   Log.e("BXLSERVICE", "PrintEscText_Step0 : ");
		   
		   // The accumulator from a previous call is dropped so output starts empty.
		   if(globaliOutBuffer_ByteBuffer != null)
		   {
			   globaliOutBuffer_ByteBuffer.clear();
			   globaliOutBuffer_ByteBuffer = null;
		   }
		   
		   if(globaliOutBuffer_iOutBuffer != null)
		   {
			   globaliOutBuffer_iOutBuffer = null;
			   globaliOutBuffer_MaxLength = 0;
			   globaliOutBuffer_Size = 0;
		   }
		   
		   // ptrPrintEscText appends through inputOutBuffer, which grows this buffer as needed, so
		   // 999 is only the starting capacity.
		   globaliOutBuffer_ByteBuffer = ByteBuffer.allocate(999);
		   globaliOutBuffer_iOutBuffer = globaliOutBuffer_ByteBuffer.array();
		   globaliOutBuffer_MaxLength = 999;
		   globaliOutBuffer_Size  = 0;
		   
		   for(int i = 0; i < globaliOutBuffer_iOutBuffer.length; i++)
		   {
			   globaliOutBuffer_iOutBuffer[i] = 0; 
		   }
		   Log.e("BXLSERVICE", "PrintEscText_Step1 : ");
		   iResult[0] = BxlService.this.ptrPrintEscText(Data, Data.length);
		   Log.e("BXLSERVICE", "PrintEscText_Step2 : ");
		   
		   if(iResult[0] != 0)
		   {
			   if(m_lState == 604)
			   {
				   recievedState = false;
				   MsgType = 2;
			   }
			   return iResult[0];
		   }
		   
		   // Only the filled part is sent, globaliOutBuffer_Size bytes of the accumulator.
		   ByteBuffer sendBuffer = ByteBuffer.allocate(globaliOutBuffer_Size);
		   SendBuffer = sendBuffer.array();
		   for(int i=0;i < SendBuffer.length;i++)
		   {
			   SendBuffer[i] = globaliOutBuffer_iOutBuffer[i];
		   }
		   
		   iResult[0] = 0;
		   
		   recievedState = true;
		   recvBytes = 0;
		   iResult[0] = BxlService.this.write(SendBuffer);
		   
		   if(iResult[0] == 402)
		   {
			   connectState = false;
			   
			   Log.e("BXLSERVICE", "PrintEscText_write_ERROR");
			   
			   if(mConnectThread != null)
			   {
				   mConnectThread.cancel();
				   mConnectThread = null;
			   }      
			   
			   if(mConnectedThread != null)
			   {
				   mConnectedThread.interrupt();
				   bTerminate = true;
				   SystemClock.sleep(100);
				   mConnectedThread.cancel();
				   mConnectedThread = null;
			   }  
			   Log.e("BXLSERVICE", "GetStatus_Unable to write; closed the socket and get out");      
		   }
		   recievedState = true;
		   
		   if(m_lState == 604)
		   {
			   recievedState = false;
			   MsgType = 2;
		   }
	   }
	   else
	   {
		   Log.e("BXLSERVICE", "PrintEscText_Printer status fail : ");
		   iResult[0] = StatusCheck;
	   }
	   return  iResult[0];
   }
   
   
   /**
    * Select a bar code to print the data<BR>
    * 
    * @param szBcText bar code data 
    * @param cbLen bar code data length
    * @param iSymb bar code type 
    * @param dwHeight barcode height<BR>
    * @param dwWidth barcode width<BR>
    * @param iAlignment alignment, 0 to 2<BR>
    * @param iTextPos position of the human readable text 
    * @return 0 on success, 201 for an invalid alignment, otherwise a status or write error code
    */
   public int PrintBarcode(byte[] szBcText, int cbLen, int iSymb, int dwHeight, int dwWidth, int iAlignment, int iTextPos)
   {
	   // Sends the security code, an ESC a alignment command and the symbol commands built by
	   // bcMake1st or bcMake2st, in that order. Symbol errors are reported before the alignment is
	   // checked here, so the result is the builder's code (301, 201 or 103) when it fails and 201
	   // for a bad alignment otherwise.
	   byte[] SendBuffer;
       int iTextLength = 0;
       byte[] szBuff = new byte[128];
       // Receives the built commands; a 2D symbol adds up to 48 bytes of commands (PDF417) to its
       // data, so its data must fit in the remaining 976 bytes.
       byte[] szData = new byte[1024];
       int[] uiDataLen = new int[1];
       
       // ESC a n : select justification
       byte[] ActionCut = new byte[3];
       ActionCut[0] = 0x1b;
       ActionCut[1] = 0x61;
       int[] iResult = new int[1];
       iResult[0] = 0;
       Log.i("BXLSERVICE", "PrintBarcode");
       
       if(StatusCheck == 0)
       {
    	   if(m_lState == 604)
    	   {
    		   recievedState = false;
    		   MsgType = 2;
    	   }
			
			for(int i=0; i< szBuff.length;i++)
				szBuff[i] = 0;
			for(int i=0; i< szData.length;i++)
				szData[i] = 0;
			
			// The security code leads the buffer.
			iTextLength = MakeSecurityCode(szBuff);
			
			uiDataLen[0] = 0;
			
			switch (iSymb)
			{       
				case BXL_BCS_PDF417:
				case BXL_BCS_QRCODE_MODEL2:
				case BXL_BCS_QRCODE_MODEL1:
				case BXL_BCS_DATAMATRIX:
				case BXL_BCS_MAXICODE_MODE2:
				case BXL_BCS_MAXICODE_MODE3:
				case BXL_BCS_MAXICODE_MODE4:
					iResult[0] = bcMake2st(szBcText, cbLen, iSymb, dwHeight, dwWidth, iAlignment, iTextPos,  szData, uiDataLen);     
					break;  
				default:  
					iResult[0] = bcMake1st(szBcText, cbLen, iSymb, dwHeight, dwWidth, iAlignment, iTextPos,  szData, uiDataLen);     
					break;
			}     
			if(iResult[0] != 0)
			{
				
				if(m_lState == 604)
				{
					recievedState = false;
					MsgType = 2;
				}
				return iResult[0];
			}
			
			// For 1D symbols bcMake1st has already rejected a bad alignment with 201; for 2D
			// symbols this switch is the only check.
			switch(iAlignment)
			{
			case 0:
				ActionCut[2] = 0x00;
				break;
			case 1:
				ActionCut[2] = 0x01;
				break;
			case 2: 
				ActionCut[2] = 0x02;        // Right aligh
				break;
			default:
			    if(m_lState == 604)
			    {
				     recievedState = false;
				     MsgType = 2;
			    }
				return 201;
			}
			
			 ByteBuffer sendBuffer = ByteBuffer.allocate(iTextLength + uiDataLen[0] + ActionCut.length);
			 SendBuffer = sendBuffer.array();
		
		 	 // Buffer order: security code, then the 3-byte ESC a, then the symbol commands.
		 	 for(int i=0;i < iTextLength;i++)
		 	 {
		 		SendBuffer[i] = szBuff[i];
		 	 }
		 	 
		 	 for(int i=0;i < ActionCut.length;i++)
		 	 {
		 		SendBuffer[i + iTextLength] = ActionCut[i];
		 	 } 
			
			for(int i=0;i < uiDataLen[0];i++)
    		 {
    			SendBuffer[i + iTextLength + ActionCut.length] = szData[i];
    		 } 
			
			iResult[0] = 0;
			      
			recievedState = true;
			recvBytes = 0;
			iResult[0] = BxlService.this.write(sendBuffer.array());
			sendBuffer.clear();
			
			if(iResult[0] == 402)
			{
				connectState = false;
				
				 Log.e("BXLSERVICE", "PrintBarcode_write_ERROR");
			   if(mConnectThread != null)
			   {
				   mConnectThread.cancel();
				   mConnectThread = null;
			   }     
			   
			   if(mConnectedThread != null)
			   {
				   mConnectedThread.interrupt();
				   bTerminate = true;
				   SystemClock.sleep(100);
				   mConnectedThread.cancel();
				   mConnectedThread = null;
			   } 
			   
			   Log.e("BXLSERVICE", "PrintBarcode_Unable to write; closed the socket and get out");      
			}
			
			if(m_lState == 604)
			{
				recievedState = false;
				MsgType = 2;
			}
	   }
       else
       {
    	   Log.e("BXLSERVICE", "PrintBarcode_Printer status fail : ");
    	   iResult[0] = StatusCheck;
       }
       return iResult[0];
   }
 
   
   /**
    * PrintDownloadedImage 
    * 
    * Print the downloaded image<BR>
    * @param szFileURL download address
    * @param szSaveDirectory    save path<BR>
    * @param dwWidth image print width<BR>
    * @param iAlignment alignment<BR>
    * @param cThreshold    threshold<BR>
    *  
    * @return 501 if the image could not be downloaded, otherwise the result of PrintImage
    */    
   public  int PrintDownloadedImage(String szFileURL, String szSaveDirectory, int dwWidth, int iAlignment, int cThreshold)
   {
	   // Downloads the URL into the given directory under the URL's last path segment, replacing
	   // any file there, then prints it with PrintImage. Any exception while creating, fetching or
	   // saving returns 501; the file stays on disk after printing.
	   String mFullFileName = null; 
	   String mFileURL = szFileURL;
	   String fileName = mFileURL.substring(mFileURL.lastIndexOf('/')+1);		
	   
	   if(szSaveDirectory.lastIndexOf('/') != szSaveDirectory.length())
	   {
		   mFullFileName = szSaveDirectory + "/" + fileName;
	   }
	   else
	   {
		   mFullFileName = szSaveDirectory + fileName;
	   }			

	   
	   File myfile = new File(mFullFileName);
	   if(myfile.exists())
	   {
		   myfile.delete();
	   }
	   
	   try
	   {
		   myfile.createNewFile();
		   URL imgurl = new URL(szFileURL);
		   HttpURLConnection conn = (HttpURLConnection)imgurl.openConnection();
		   int lengthOfFile = conn.getContentLength();
		   // -1 when the server gives no length: the file is then read 4 KB at a time
		   if(lengthOfFile <= 0)
			   lengthOfFile = 4096;
		   // With a known length the buffer covers the whole file; either way the loop below keeps
		   // reading until read returns -1.
		   byte[] buffer = new byte[lengthOfFile];
		   for(int i = 0; i < lengthOfFile; i++)
		   {
			   buffer[i] = 0;
		   }

		   BufferedInputStream bufferin = new BufferedInputStream(conn.getInputStream(),lengthOfFile);
		   FileOutputStream out = new FileOutputStream(mFullFileName); 
		   while(true)
		   {   
			   // read returns -1 at the end of the stream, which ends the loop.
			   int readCount = bufferin.read(buffer);
			   if(readCount <= 0){
				   break;
			   }
			   out.write(buffer, 0, readCount);
		   }
		   bufferin.close(); 
		   out.close();
		   conn.disconnect(); 
		   
	   } catch (Exception e) {
		   e.printStackTrace();
		   Log.i("TAG", "Create Image file fail");
		   return 501;
	   }
       return PrintImage(mFullFileName, dwWidth, iAlignment, cThreshold);
   }

   /**
    * Print the specified image <BR>
    * 
    * @param szPathName Name of the image to print, including the path<BR>
    * @param dwWidth print width, -1 for 384, -2 for the image width<BR>
    * @param iAlignment alignment, 0 to 2<BR>
    * @param cThreshold threshold, 0 to 100<BR>
    * 
    * @return 0 on success, 201 for an invalid value or an unreadable image, otherwise a status or write error code
    */    
   public int PrintImage(String szPathName, int dwWidth, int iAlignment, int cThreshold)
   {   
	    // ESC a n : select justification
	    byte[] ActionCut = new byte[3];
        ActionCut[0] = 0x1b;
        ActionCut[1] = 0x61;
        
       // Scales the image to at most 384 dots wide, converts it with Mono_Gsv into a GS v 0 raster
       // command and sends ESC a n and then that command in two writes. Arguments are checked
       // before the file is decoded, and an unreadable file gives 201.
       int[] pdwValue = new int[1];
       int[] iResult = new int[1];
       iResult[0] = 0;
       Log.i("BXLSERVICE", "PrintImage " +szPathName);
       
       Log.i("BXLSERVICE", "PrintImage_ExternalStorageDirectory " +Environment.getExternalStorageDirectory().getAbsolutePath());
       Log.i("BXLSERVICE", "PrintImage_ExternalStorageState " + Environment.getExternalStorageState());
              
       // Accepted: width -1, -2 or at least 1; alignment 0 to 2; threshold 0 to 100. Example:
       // width 0 gives 201.
       if((dwWidth != BXL_WIDTH_FULL && dwWidth != BXL_WIDTH_NONE && 1 > dwWidth) || ((iAlignment < 0) || (iAlignment > 2)) || (cThreshold < 0) || (cThreshold > 100))
	   {
			Log.i("BXLSERVICE", "PrintImage_Width(or Alignment or Level)' value Error");
			return 201;
	   }
       
       
	   if(StatusCheck == 0)
	   {
		   if(m_lState == 604)
		   {
			   recievedState = false;
			   MsgType = 2;
		   }
		   
		   iResult[0] = 0;
		   
		   Bitmap orgImage = null;
		   BitmapFactory.Options options = new BitmapFactory.Options();
		   options.inJustDecodeBounds = false;
		   options.inSampleSize = 1;
		   // RGB_565 is requested so GetPixel can read two bytes per pixel; toRgb565 below
		   // converts bitmaps that are decoded in another config.
		   options.inPreferredConfig = Bitmap.Config.RGB_565;

		   orgImage = BitmapFactory.decodeFile(szPathName, options);
		    
		   if(orgImage == null)
		   {
			   
			    Log.e("BXLSERVICE", szPathName + " does not exist_PrintImage");
   	   			return 201;
		   }
		   
		   int dwTargetHeight  = orgImage.getHeight();
		   int dwTargetWidth = orgImage.getWidth();
		   
		   if(dwWidth == BXL_WIDTH_FULL)
			   dwWidth = 384;
		   else if(dwWidth == BXL_WIDTH_NONE)
			   dwWidth = dwTargetWidth;
				   
		   // Scaling keeps the aspect ratio and caps the width at 384: a 600×300 image with width
		   // -1 becomes 384×192, an 800×400 image with width -2 becomes 384×192, and a 200-wide
		   // image with width 300 is enlarged to 300.
		   if (dwTargetWidth == dwWidth)
		   {
			   if (dwWidth > 384)
			   {
				   dwTargetWidth = 384;
				   
				   dwTargetHeight = dwTargetHeight * dwTargetWidth / dwWidth;
			   }
		   }
		   else
		   {
			   if (dwWidth <= 384)
			   {
				   dwTargetHeight = dwTargetHeight * dwWidth / dwTargetWidth;
				   dwTargetWidth = dwWidth;
			   }
			   else
			   {
				   dwTargetHeight = dwTargetHeight * 384 / dwTargetWidth;
				   dwTargetWidth = 384;            
			   }
		   }

		   Bitmap sclaledImage = Bitmap.createScaledBitmap(orgImage, dwTargetWidth, dwTargetHeight,true);
		   orgImage.recycle();
		   
		   // Two bytes per pixel, the size that copyPixelsToBuffer fills for RGB_565.
		   ByteBuffer DataRGB= ByteBuffer.allocate(dwTargetWidth * dwTargetHeight * 2);
		   sclaledImage = toRgb565(sclaledImage);
		   sclaledImage.copyPixelsToBuffer(DataRGB);
		   sclaledImage.recycle();
		   
		   // Each raster row is rounded up to whole bytes: 100 dots take 13 bytes.
		   int bmp_bytewidth = dwTargetWidth / 8;
		   if(dwTargetWidth % 8 != 0)
			   bmp_bytewidth++;
		   
		   // The 8-byte command header plus the raster, with 3 bytes to spare; the whole array is
		   // written, so those 3 zero bytes follow the raster.
		   ByteBuffer DataRGB_Out = ByteBuffer.allocate(bmp_bytewidth * dwTargetHeight + 11);
		   byte[] temBuffer = DataRGB_Out.array();
		   for(int i = 0; i < temBuffer.length; i++)
			   temBuffer[i] = 0;
		   
			// pdwValue receives the used length, 8 plus row bytes times height; PrintImage itself
			// sends the whole array.
			Mono_Gsv(DataRGB.array(), DataRGB_Out.array(), dwTargetWidth, dwTargetHeight, pdwValue, cThreshold);

		   switch(iAlignment)
		   {
		   case 0:
			   ActionCut[2] = 0x00;
			   break;
		   case 1:
			   ActionCut[2] = 0x01;
			   break;
		   case 2: 
			   ActionCut[2] = 0x02;        // Right aligh
			   break;
		   default:
			   break;
		   }
		   
		   DataRGB.clear();
		   
		   iResult[0] = 0;
	       
			recievedState = true;
			recvBytes = 0;
			// The alignment goes out first as a write of its own; a failure there stops before the
			// raster.
			iResult[0] = BxlService.this.write(ActionCut);
			if(iResult[0] == 402)
			{
				recievedState = true;
				
				 if(m_lState == 604)
				 {
					 recievedState = false;
					 MsgType = 2;
				 }
			
				 connectState = false;
				 DataRGB_Out.clear();
				 
				 if(mConnectThread != null)
				 {
					 mConnectThread.cancel();
					 mConnectThread = null;
				 }      
				   
				 if(mConnectedThread != null)
				 {
					 mConnectedThread.interrupt();
					 bTerminate = true;
					 SystemClock.sleep(100);
					 mConnectedThread.cancel();
					 mConnectedThread = null;
				 }  
				   
				 Log.e("BXLSERVICE", "GetPowerStatus_Unable to write; closed the socket and get out"); 
				 
				 return iResult[0];
			}
		   
		   iResult[0] = BxlService.this.write(DataRGB_Out.array());
		   
		   DataRGB_Out.clear();
		   
		   if(iResult[0] == 402)
		   {
			   connectState = false;
			   
			   Log.e("BXLSERVICE", "PrintImage_write_ERROR");
			   
			   if(mConnectThread != null)
			   {
				   mConnectThread.cancel();
				   mConnectThread = null;
			   }      
			   
			   if(mConnectedThread != null)
			   {
				   mConnectedThread.interrupt();
				   bTerminate = true;
				   SystemClock.sleep(100);
				   mConnectedThread.cancel();
				   mConnectedThread = null;
			   }  
			   Log.e("BXLSERVICE", "PrintImage_Unable to write; closed the socket and get out");      
		   }
		   if(m_lState == 604)
		   {
			   recievedState = false;
			   MsgType = 2;
		   }
	   }
	   else
	   {
		   Log.e("BXLSERVICE", "Printer status fail : ");
		   iResult[0] = StatusCheck;
	   }
	   return iResult[0];
   }
 
   
   /**
	    * SetImage
	    * 
	    * Converts an image and keeps it in slot 1 or 2<BR>
	    * @param iImageNo    image number, 1 or else 2<BR>
	    * @param szPathName    image name<BR>
	    * @param dwWidth     image width<BR>
	    * @param iAlignment alignment<BR>
	    * @param cThreshold threshold<BR>
	    * 
	    * @return 0 on success, 201 for an invalid value or an unreadable image, otherwise a status error code
	    */    
   
   public int SetImage(int iImageNo, String szPathName, int dwWidth, int iAlignment, int cThreshold)
   {   
	    // Converts an image as PrintImage does but keeps the result instead of sending it: ESC a n
	    // and the GS v 0 command are stored in slot 1 for iImageNo 1 and in slot 2 for any other
	    // number. ptrPrintEscText emits a stored slot for the sequences ESC|1B and ESC|2B.
	    byte[] SetBuffer;
	    
	    // ESC a n : select justification
	    byte[] ActionCut = new byte[3];
        ActionCut[0] = 0x1b;
        ActionCut[1] = 0x61;
        
       int[] lImageSize = new int[1];
       int[] iResult = new int[1];
       iResult[0] = 0;
       Log.i("BXLSERVICE", "SetImage " +szPathName);
       
       Log.i("BXLSERVICE", "SetImage_ExternalStorageDirectory " +Environment.getExternalStorageDirectory().getAbsolutePath());
       Log.i("BXLSERVICE", "SetImage_ExternalStorageState " + Environment.getExternalStorageState());
              
       if((dwWidth != BXL_WIDTH_FULL && dwWidth != BXL_WIDTH_NONE && 1 > dwWidth) || ((iAlignment < 0) || (iAlignment > 2)) || (cThreshold < 0) || (cThreshold > 100))
	   {
			Log.e("BXLSERVICE", "SetImage_Width(or Alignment or Level)' value Error");
			return 201;
	   }
       
       
	   // A live GetStatus gates the conversion: 0, 603, 604 and 605 pass, and other codes are
	   // returned as they are.
	   iResult[0] = GetStatus();
       if((iResult[0] != 0 ) && (iResult[0] != 604 )&& 
    		   (iResult[0] != 605 ) && (iResult[0] != 603 ))
       {
			Log.e("BXLSERVICE", "SetImage_Printer status fail : "+iResult[0]);
			
			if(m_lState == 604)
			{
				recievedState = false;
				MsgType = 2;
			}
			return iResult[0];
	   }
       else
       {
    	   if(m_lState == 604)
    	   {
    		   recievedState = false;
    		   MsgType = 2;
    	   }
			
			iResult[0] = 0;
			
			Bitmap orgImage = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			orgImage = BitmapFactory.decodeFile(szPathName, options);
			
			if(orgImage == null)
			{
				Log.e("BXLSERVICE", szPathName + " does not exist_SetImage");
				return 201;
			}
			
			int dwTargetHeight  = orgImage.getHeight();
			int dwTargetWidth = orgImage.getWidth();
		   
			if(dwWidth == BXL_WIDTH_FULL)
				dwWidth = 384;
			else if(dwWidth == BXL_WIDTH_NONE)
				dwWidth = dwTargetWidth;
				   
			if (dwTargetWidth == dwWidth)
			{
				if (dwWidth > 384)
				{
					dwTargetWidth = 384;
					dwTargetHeight = dwTargetHeight * dwTargetWidth / dwWidth;
				}
			}
			else
			{
				if (dwWidth <= 384)
				{
					dwTargetHeight = dwTargetHeight * dwWidth / dwTargetWidth;
					dwTargetWidth = dwWidth;
				}
				else
				{
					dwTargetHeight = dwTargetHeight * 384 / dwTargetWidth;
					dwTargetWidth = 384;            
				}
			}

			Bitmap sclaledImage = Bitmap.createScaledBitmap(orgImage, dwTargetWidth, dwTargetHeight,true);
			orgImage.recycle();
           
			if(logenable == true)
				Log.i("BXLSERVICE", "SetImage: " + sclaledImage.getConfig() +" "+ sclaledImage.getWidth() +" "+ sclaledImage.getHeight());
			
			ByteBuffer DataRGB = ByteBuffer.allocate(dwTargetWidth * dwTargetHeight * 2);
			sclaledImage = toRgb565(sclaledImage);
			sclaledImage.copyPixelsToBuffer(DataRGB);
			sclaledImage.recycle();
		   
			int bmp_bytewidth = dwTargetWidth / 8;
			if(dwTargetWidth % 8 != 0)
				bmp_bytewidth++;
		   
			ByteBuffer DataRGB_Out = ByteBuffer.allocate(bmp_bytewidth * dwTargetHeight + 11);
		   
			// lImageSize receives the used length, header plus raster, which sizes the stored
			// copy.
			Mono_Gsv(DataRGB.array(), DataRGB_Out.array(), dwTargetWidth, dwTargetHeight, lImageSize, cThreshold);
			
			SetBuffer = DataRGB_Out.array();
			   
			switch(iAlignment)
			{
			case 0:
				ActionCut[2] = 0x00;
				break;
			case 1:
				ActionCut[2] = 0x01;
				break;
			case 2: 
				ActionCut[2] = 0x02;        // Right aligh
				break;
			default:
				break;
			}
		
		   if(iImageNo == 1)
		   {
			    if(iImage1 != null)
				{
					iImage1_ByteBuffer.clear();
					iImage1_ByteBuffer = null;
					iImage1 = null;
					iImage1Size = 0;
				}
				
				// Room for the 3-byte alignment, lImageSize and 999 spare bytes; the copy below
				// takes the whole converter array, 3 bytes longer than lImageSize, so it fits.
				iImage1_ByteBuffer = ByteBuffer.allocate(lImageSize[0] + 3 + 999);
				iImage1 = iImage1_ByteBuffer.array();
				for(int i = 0; i < iImage1.length; i++)
					iImage1[i] = 0; 
				
				for(int i=0;i < ActionCut.length;i++)
		    		 {
		    			 iImage1[i] = ActionCut[i];
		    		 } 
				
				for(int i=0;i < SetBuffer.length;i++)
		    		 {
		    			 iImage1[i + ActionCut.length] = SetBuffer[i];
		    		 }
				
				// The stored size leaves out the converter's 3 spare bytes, so ESC|1B sends
				// exactly the alignment and the raster command.
				iImage1Size = lImageSize[0] + ActionCut.length;
		   }
		   else
		   {
				if(iImage2 != null)
				{
					iImage2_ByteBuffer.clear();
					iImage2_ByteBuffer = null;
					iImage2 = null;
					iImage2Size = 0;
				}
				
				iImage2_ByteBuffer = ByteBuffer.allocate(lImageSize[0] + 3 + 999);
				iImage2 = iImage2_ByteBuffer.array();
				for(int i = 0; i < iImage2.length; i++)
					iImage2[i] = 0; 
				
				for(int i=0;i < ActionCut.length;i++)
		    		 {
					   iImage2[i] = ActionCut[i];
		    		 } 
				
				for(int i=0;i < SetBuffer.length;i++)
		    		 {
		    			 iImage2[i + ActionCut.length] = SetBuffer[i];
		    		 }
				
				iImage2Size = lImageSize[0] + ActionCut.length;
		   }
	   }
	   return iResult[0];
   }
   
   
   
   
   
   
   /**
	 * AutoCalibration
	 * 
	 * Sends the automatic calibration command to the printer<BR>
	 * 
	 * 
	 * @return 0 on success, otherwise a status or write error code
	 */ 

   public int AutoCalibration()
   {
	   // Sends the Auto_Calibration command as it is and returns the write result; no reply is
	   // awaited.
	   byte[] SendBuffer;
	   int iResult[] = new int[1];
	   Log.i("BXLSERVICE", "AutoCalibration");
	   
	   if(StatusCheck == 0)
	   {
		   if(m_lState == 604)
		   {
			   recievedState = false;
			   MsgType = 2;
		   }
		   
		   iResult[0] = 0;
		   
		   ByteBuffer sendBuffer = ByteBuffer.allocate(Auto_Calibration.length);
		   SendBuffer = sendBuffer.array();
		   
		   for(int i=0;i < SendBuffer.length;i++)
    		 {
			   SendBuffer[i] = Auto_Calibration[i];
    		 }
		   
		   iResult[0] = 0;
	       
		   recievedState = true;
		   recvBytes = 0;
		   iResult[0] = BxlService.this.write(sendBuffer.array());
		   sendBuffer.clear();
		   
		   if(iResult[0] == 402)
		   {
			   connectState = false;
							
			   Log.e("BXLSERVICE", "AutoCalibration_write_ERROR");
			   
			   if(mConnectThread != null)
			   {
				   mConnectThread.cancel();
				   mConnectThread = null;
			   }     
					   
			   if(mConnectedThread != null)
			   {
				   mConnectedThread.interrupt();
				   bTerminate = true;
				   SystemClock.sleep(100);
				   mConnectedThread.cancel();
				   mConnectedThread = null;
			   } 
						
			   Log.e("BXLSERVICE", "AutoCalibration_Unable to write; closed the socket and get out");      
		   }
				
		   if(m_lState == 604)
		   {
			   recievedState = false;
			   MsgType = 2;
		   }
	   }
	   else
	   {
		   Log.e("BXLSERVICE", "AutoCalibration_Printer status fail : ");
		   iResult[0] = StatusCheck;
	   }  
	       
	   return iResult[0];
   }

	// Low level commands
	public int ChangeMode(boolean bMode) {
		// true selects Receipt_Mode and false Label_Mode; the 3-byte command is sent without
		// waiting for a reply.
		int returnValue[] = new int[1];

		Log.i("BXLSERVICE", "AutoCalibration");
		if (StatusCheck != 0) {
			Log.e("BXLSERVICE", "ChangeMode_Printer status fail : ");
			return StatusCheck;
		}
		if (m_lState == 604) {
			recievedState = false;
			MsgType = 2;
		}
		returnValue[0] = 0;
		ByteBuffer sendBuffer = ByteBuffer.allocate(Receipt_Mode.length);
		byte[] SendBuffer = sendBuffer.array();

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
		returnValue[0] = write(sendBuffer.array());
		sendBuffer.clear();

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

		// Sends iValue line feeds in one write; 0 sends an empty buffer, and a negative count
		// makes ByteBuffer.allocate throw IllegalArgumentException.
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
		ByteBuffer sendBuffer = ByteBuffer.allocate(iValue * ESC_LF.length);
		byte[] SendBuffer = sendBuffer.array();
		for (int i = 0; i < SendBuffer.length; i++) {
			SendBuffer[i] = 0;
		}

		// Every byte becomes LF, so the zero fill above has no lasting effect.
		for (int j = 0; j < SendBuffer.length; j++) {
			SendBuffer[j] = ESC_LF[0];
		}

		returnValue[0] = 0;
		recievedState = true;
		recvBytes = 0;
		returnValue[0] = write(sendBuffer.array());
		sendBuffer.clear();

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

		// Sends offset form feeds in one write, with the same behaviour for 0 and negative counts
		// as LineFeed.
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
		ByteBuffer sendBuffer = ByteBuffer.allocate(offset * ESC_FF.length);
		byte[] SendBuffer = sendBuffer.array();
		for (int i = 0; i < SendBuffer.length; i++) {
			SendBuffer[i] = 0;
		}

		for (int j = 0; j < SendBuffer.length; j++) {
			SendBuffer[j] = ESC_FF[0];
		}

		returnValue[0] = 0;
		recievedState = true;
		recvBytes = 0;
		returnValue[0] = write(sendBuffer.array());
		sendBuffer.clear();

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

		// Enters card-reader mode without sending anything: after a GetStatus that returns 0, 603
		// or 604, it sets m_lState to 604 and MsgType to 2 and clears recievedState, so the reader
		// thread starts collecting card frames. Mode 8, IC mode (605) or a read mode outside 1 to
		// 7 give 103.
		int returnValue[] = new int[1];
		Log.i("BXLSERVICE", "MsrReady");
		if (iMsrReadMode == 8 || m_lState == 605) {
			return 103;
		}
		if (iMsrReadMode == 1 || iMsrReadMode == 2 || iMsrReadMode == 3
				|| iMsrReadMode == 4 || iMsrReadMode == 5 || iMsrReadMode == 6
				|| iMsrReadMode == 7) {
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
			// From here the reader parses each complete card frame into the track buffers by
			// itself.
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

		// Sends the track 1-2-3 reader-mode command when iMsrReadMode is not 1 or card-reader mode
		// is on; with mode 1 outside that mode it returns 103 without sending. The track data
		// arrives later through the reader thread and is read with MsrTrack1 to MsrTrack3.
		int returnValue[] = new int[1];
		Log.i("BXLSERVICE", "msrGetData");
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

		// Leaves card-reader mode: with a read mode of 1 to 7 and m_lState 604 it sends the cancel
		// command and sets m_lState to 600 whether or not the write succeeded. Outside card-reader
		// mode it returns 0 without sending; mode 8, IC mode or another read mode give 103.
		int returnValue[] = new int[1];
		Log.i("BXLSERVICE", "MsrCancel");
		if (iMsrReadMode == 8 || m_lState == 605) {
			return 103;
		}
		if (connectState != true) {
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
		// returnValue[0] still holds 0 here, the initial value of the new array.
		if (m_lState != 604) {

			return returnValue[0];
		}
		returnValue[0] = 0;

		// recievedState true stops the reader from reading, now that card frames are no longer
		// expected.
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
		// Set even after a failed write, so the service leaves card-reader mode in both cases.
		m_lState = 600;

		return returnValue[0];
	}

	public byte[] MsrTrack1() {

		// Returns the track 1 bytes of the last parsed card frame, or null when none is waiting.
		// The array returned is MsrTrack1 itself, not a copy, and reading it clears the waiting
		// flag; the next call then zeroes that same array, including bytes a caller still holds,
		// and returns null until another frame is parsed.
		byte[] returnValue = null;
		Log.i("BXLSERVICE", "Msrtrack1");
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

		// Same as MsrTrack1, for track 2.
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

		// Same as MsrTrack1, for track 3.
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

		// Powers the IC card on. It returns 103 in card-reader mode unless the read mode is 8,
		// gates on GetStatus, sends IC_PowerON and waits about 10 seconds for a reply of at least
		// 4 bytes. A reply starting 0x02 0x80 returns its byte 3 and, when that byte is 0, sets
		// m_lState to 605; another header gives 403.
		int returnValue[] = new int[1];
		Log.i("BXLSERVICE", "icOn");

		if (iMsrReadMode != 8 && m_lState == 604) {
			return 103;
		}

		if ((returnValue[0] = GetStatus()) != 0
				&& returnValue[0] != 604
				&& returnValue[0] != 605
				&& returnValue[0] != 603) {
			Log.e("BXLSERVICE", "IcOn_Printer status fail : " + returnValue[0]);
			return returnValue[0];
		}

		returnValue[0] = 0;
		// Clearing recievedState and recvBytes before the write, with MsgType 1, means the wait
		// loop below is satisfied only by the reply, even one that comes back at once.
		MsgType = 1;
		recievedState = false;
		recvBytes = 0;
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

		// 101 passes of 100 ms; the pass with i at 100 gives up after its sleep, closes both
		// threads and returns 403.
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
					m_lState = 605;
				}
				recvBytes = 0;
				// Returned as a signed Java byte, so result bytes from 0x80 up come back negative.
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

		// Mirror of IcOn using IC_PowerOFF; a result byte of 0 returns m_lState to 600.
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
		MsgType = 1;
		recievedState = false;
		recvBytes = 0;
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

		// Same gate, request and wait as IcOn using IC_StatusGet; it returns byte 3 of the reply
		// without changing m_lState.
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
		MsgType = 1;
		recievedState = false;
		recvBytes = 0;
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

    public int Directio(byte[] pSend, int uiLength, byte[] pReceive, int[] uiReceiveLength)
    {
    	// Sends raw bytes and returns the first reply. uiReceiveLength[0] holds the room in
    	// pReceive on entry and the number of bytes copied on return. It returns 103 in IC or
    	// card-reader mode and 201 for null or zero arguments; a reply longer than the room gives
    	// 102 and nothing is copied.
    	Log.i("BXLSERVICE", "Directio");

    	if (m_lState == 605 || m_lState == 604)
    	{
    		return 103;
    	}

    	if (pSend == null || uiLength == 0 || pReceive == null || uiReceiveLength[0] == 0)
    	{
    		return 201;
    	}

    	int status = GetStatus();
    	if (status != 0 && status != 604 && status != 605 && status != 603)
    	{
    		Log.e("BXLSERVICE", "Directio_Printer status fail : " + status);
    		return status;
    	}

    	// The counters are reset before the write, so a reply that comes back at once is kept.
    	MsgType = 0;
    	recvBytes = 0;
    	recievedState = false;

    	int ret2 = write(pSend);
    	if (ret2 == 402)
    	{
    		connectState = false;
    		Log.e("BXLSERVICE", "DirectioSendData_write_ERROR");
    		recievedState = true;
    		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
    		if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;}
    		Log.e("BXLSERVICE", "DirectioSendData_Unable to write; closed the socket and get out");
    		return ret2;
    	}

    	// wait for the response, polling every 100 ms
    	for (int Indexi = 0; Indexi <= 100; Indexi++)
    	{
    		// With MsgType 0 the reader hands over whatever arrived in its first read of one byte
    		// or more.
    		if (recievedState && recvBytes != 0)
    		{
    			if (recvBytes > uiReceiveLength[0])
    			{
    				recvBytes = 0;
    				recievedState = true;
    				return 102;
    			}
    			for (int Indexj = 0; Indexj < recvBytes; Indexj++)
    			{
    				pReceive[Indexj] = recvBuffer[Indexj];
    			}
    			uiReceiveLength[0] = recvBytes;
    			return 0;
    		}
    		SystemClock.sleep(100);
    	}

    	connectState = false;
    	recievedState = true;
    	recvBytes = 0;
    	Log.e("BXLSERVICE", "Directio_Unable to read; close the socket and get out");
    	if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
    	if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;}
    	Log.e("BXLSERVICE", "Directio_Unable to read; closed the socket and get out");
    	return 403;
    }

    public int IcApdu(byte[] pApdu, int uiLength, byte[] pReceive, int[] uiReceiveLength)
    {
    	// Wraps an APDU as IC_ApduHeader, one length byte and the APDU, sends it and waits for a
    	// reply of at least 5 bytes. For a reply starting 0x02 0x80 it copies the bytes from
    	// offset 4 up to, but not including, the last one into pReceive, sets uiReceiveLength[0]
    	// to that count and returns byte 3; other replies give 403.
    	Log.i("BXLSERVICE", "IcApdu");

    	if (iMsrReadMode != 8 && m_lState == 604)
    	{
    		uiReceiveLength[0] = 0;
    		return 103;
    	}

    	if (pApdu == null || uiLength == 0 || pReceive == null || uiReceiveLength[0] == 0)
    	{
    		uiReceiveLength[0] = 0;
    		return 201;
    	}

    	int status = GetStatus();
    	if (status != 0 && status != 604 && status != 605 && status != 603)
    	{
    		Log.e("BXLSERVICE", "IcApdu_Printer status fail : " + status);
    		uiReceiveLength[0] = 0;
    		return status;
    	}

    	// header, APDU length, APDU
    	ByteBuffer SendBufferByte = ByteBuffer.allocate(IC_ApduHeader.length + uiLength + 1);
    	for (int Indexi = 0; Indexi < IC_ApduHeader.length; Indexi++)
    	{
    		SendBufferByte.array()[Indexi] = IC_ApduHeader[Indexi];
    	}
    	// The cast keeps the low 8 bits, so a length of 256 would be sent as 0. Example: a 5-byte
    	// APDU makes the 9-byte frame 1F 53 15 05 followed by the APDU.
    	SendBufferByte.array()[IC_ApduHeader.length] = (byte) uiLength;
    	for (int Indexi = 0; Indexi < uiLength; Indexi++)
    	{
    		SendBufferByte.array()[IC_ApduHeader.length + 1 + Indexi] = pApdu[Indexi];
    	}

    	// MsgType 3 makes the reader wait for at least 5 bytes.
    	MsgType = 3;
    	recievedState = false;
    	recvBytes = 0;
    	int ret2 = write(SendBufferByte.array());
    	SendBufferByte.clear();

    	if (ret2 == 402)
    	{
    		connectState = false;
    		Log.e("BXLSERVICE", "IcApduSendData_write_ERROR");
    		recievedState = true;
    		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
    		if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;}
    		Log.e("BXLSERVICE", "IcApduSendData_Unable to write; closed the socket and get out");
    		uiReceiveLength[0] = 0;
    		return ret2;
    	}

    	for (int Indexi = 0; Indexi <= 100; Indexi++)
    	{
    		if (recievedState && recvBytes != 0)
    		{
    			if (recvBytes > uiReceiveLength[0])
    			{
    				recvBytes = 0;
    				recievedState = true;
    				uiReceiveLength[0] = 0;
    				return 102;
    			}
    			// -128 is 0x80 as a signed byte.
    			if (recvBuffer[0] == 2 && recvBuffer[1] == -128)
    			{
    				// response data starts at offset 4, result code is at offset 3
    				for (int Indexj = 0; Indexj < recvBytes - 5; Indexj++)
    				{
    					pReceive[Indexj] = recvBuffer[Indexj + 4];
    				}
    				// Example: an 8-byte reply yields the 3 data bytes at offsets 4 to 6; the last
    				// byte is left out.
    				uiReceiveLength[0] = recvBytes - 5;
    				return recvBuffer[3];
    			}
    			uiReceiveLength[0] = 0;
    			return 403;
    		}
    		SystemClock.sleep(100);
    	}

    	connectState = false;
    	recievedState = true;
    	recvBytes = 0;
    	Log.e("BXLSERVICE", "IcApdu_Unable to read; close the socket and get out");
    	if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
    	if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;}
    	Log.e("BXLSERVICE", "IcApdu_Unable to read; close the socket and get out");
    	return 403;
    }

    public String GetPrinterName()
    {
    	// Sends a name query and waits about 10 seconds for a reply that begins "7Bd" and ends
    	// with a zero byte, returning the trimmed text in between, or null. The check and the
    	// decoding read recvBuffer2, the reader's latest raw chunk, with recvBytes as its length.
    	String printerName = null;
    	byte[] Command = {(byte) 0x1f, (byte) 0x1f, (byte) 0x69, (byte) 0x64};

    	Log.i("BXLSERVICE", "GetPrinterName");

    	if (StatusCheck != 0)
    	{
    		Log.e("BXLSERVICE", "GetPrinterName fail : ");
    		return null;
    	}

    	if (m_lState == 604)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}

    	MsgType = 1;
    	recvBytes = 0;
    	recievedState = false;
    	if (write(Command) == 402)
    	{
    		connectState = false;
    		Log.e("BXLSERVICE", "GetPrinterName_write_ERROR");
    		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
    		if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;}
    		Log.e("BXLSERVICE", "GetPrinterName_Unable to write; closed the socket and get out");
    	}

    	int ret = 403;
    	int Indexi = 0;
    	while (Indexi < 100)
    	{
    		// response: "7Bd" + name, terminated by 0
    		if (recievedState && recvBytes != 0 && recvBuffer2[0] == 55 && recvBuffer2[1] == 66
    				&& recvBuffer2[2] == 100 && recvBuffer2[recvBytes - 1] == 0)
    		{
    			try
    			{
    				// Offset 3 skips "7Bd" and the length recvBytes - 4 leaves out the closing
    				// zero: a 10-byte reply gives a 6-byte name, decoded in the platform charset.
    				printerName = new String(recvBuffer2, 3, recvBytes - 4);
    				printerName = printerName.trim();
    				ret = 0;
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    				Log.e("BXLSERVICE", e.toString());
    				ret = 403;
    			}
    			break;
    		}
    		else
    		{
    			Log.e("BXLSERVICE", "GetPrinterName_readBuffer check repeat :" + Indexi);
    			SystemClock.sleep(100);
    			Indexi++;
    		}
    	}

    	if (ret != 0)
    	{
    		Log.e("BXLSERVICE", "GetPrinterName_Unable to read; close the socket and get out");
    		connectState = false;
    		recievedState = true;
    		recvBytes = 0;
    		if (m_lState == 604)
    		{
    			recievedState = false;
    			MsgType = 2;
    		}
    		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
    		if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;}
    	}

    	return printerName;
    }
	
    public int SetBluetoothInterface(boolean IsAuthentication, int ConnectionMode, byte[] PINCode, String PrinterName)
    {
    	// Sends one settings command: 1F 1F 70, '0' or '1' for authentication, '1' to '3' for
    	// ConnectionMode, the PIN bytes, CR, the printer name and CR. No reply is read; the result
    	// is that of the write.
    	int ret = -1;
        byte[] Command = {(byte) 0x1f, (byte) 0x1f, (byte) 0x70}; 

    	Log.i("BXLSERVICE", "SetBluetoothInterface");
    	
    	if (StatusCheck != 0)
    	{
    		ret = StatusCheck;
    		Log.e("BXLSERVICE", "SetBluetoothInterface fail : ");
    		return ret;
    	}

    	if (m_lState == 604)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}	 
    		
    	// Sized exactly: 3 + 2 + PIN + 1 + name + 1. Example: a 4-byte PIN and the name "P1" give
    	// 13 bytes.
    	ByteBuffer SendBufferByte = ByteBuffer.allocate(Command.length + 2 + PINCode.length + 1 + PrinterName.length() + 1);

    	try
    	{
    		SendBufferByte.put(Command);  
    	
    		if(IsAuthentication == false)
    		{
    			SendBufferByte.put((byte)'0');
    		}
    		else
    		{
    			SendBufferByte.put((byte)'1');
    		}
    		// A ConnectionMode outside 1 to 3 returns 201 before anything is sent.
    		if (ConnectionMode == 1)
    		{
        	    SendBufferByte.put((byte)'1');
    		}
    		else if (ConnectionMode == 2)
    		{
        	    SendBufferByte.put((byte)'2');
    		}
    		else if (ConnectionMode == 3)
    		{
    			SendBufferByte.put((byte)'3');
    		}
    		else
    		{
    			Log.e("BXLSERVICE", "SetBluetoothInterface_argument_ERROR");
    			return 201;
    		}
    		SendBufferByte.put(PINCode);  
    	
    		SendBufferByte.put((byte)'\r');  
    	
    		for(int Indexi=0; Indexi<PrinterName.length();Indexi++)
    		{
    			// Each char is cast to a byte, so chars above 0xFF lose their high bits.
    			SendBufferByte.put((byte) PrinterName.charAt(Indexi));  
    		}
    		SendBufferByte.put((byte)'\r');  
    	}
    	catch(BufferOverflowException e)
    	{
    		e.printStackTrace();
            Log.e("BXLSERVICE", e.toString());
    		return 102;
    	}   
    	MsgType = 1;
    	recvBytes = 0; 
    	recievedState = false;
    	int ret2 = write(SendBufferByte.array());
    	if (ret2 == 402)
    	{
    		connectState = false;
    		Log.e("BXLSERVICE", "SetBluetoothInterface_write_ERROR");
    		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
    		if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;}
    		Log.e("BXLSERVICE", "SetBluetoothInterface_Unable to write; closed the socket and get out");
    	}
    	ret = ret2;

    	return ret;
    }
    
    /**
     * Returns the cached model id, asking the printer only while PrinterModelID is 0: it sends 1D
     * 49 43, waits for a reply and searches it for the two model names, storing 2000 or 3000. An
     * unrecognised reply returns 103 and leaves the cache at 0, so the next call asks again; a
     * write failure or a timeout closes both threads and returns the error.
     */
    private int GetPrinterModel()
    {
    	int ret;
    	Log.i("BXLSERVICE", "GetPrinterModel");
    	
    	if (StatusCheck != 0)
    	{
    		ret = StatusCheck;
    		Log.e("BXLSERVICE", "GetPrinterModel fail : ");
    		return ret;
    	}
    	
    	if (PrinterModelID == 0)
    	{
        	if (m_lState == 604)
        	{
        		recievedState = false;
        		MsgType = 2;
        	}	 
    		
        	MsgType = 1;
        	recvBytes = 0; 
        	recievedState = false;
	 		// make buffer    	
			byte[] writeBuffer = new byte[3];
			writeBuffer[0] = 0x1d;
			writeBuffer[1] = 0x49;
			writeBuffer[2] = 0x43;

        	// Any nonzero write result, not only 402, is treated as a broken link here.
        	int ret2 = write(writeBuffer);
        	if (ret2 != 0)
        	{
        		connectState = false;
        		Log.e("BXLSERVICE", "GetPrinterModel_write_ERROR");
        		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
        		if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;}
        		Log.e("BXLSERVICE", "GetPrinterModel_Unable to write; closed the socket and get out");
        		
        		return ret2;
        	}
        	else
        	{
        		ret = 403;
	        	int Indexi = 0;
	        	while(Indexi < 100)
	        	{
	        		if(recievedState && recvBytes != 0)
	        		{
        	        	try
        	        	{ 	
        	        		// Only the bytes of this reply are decoded, not those left over from
        	        		// earlier replies.
        	        		String reply = new String(recvBuffer2, 0, recvBytes);    
				            //[Getting printer model] SPP-R200 = 2000, SPP-R300 = 3000
				            if(reply.indexOf("SPP-R200") >= 0) 
				            {
				                PrinterModelID = SPP_R200;
				    		}
				            else if(reply.indexOf("SPP-R300") >= 0)
				            {
				    			PrinterModelID = SPP_R300;
				    		}
				            else
				            {
				    			return 103;
				            }
						    ret = 0;
						    break;
        	        	}
        		        catch(Exception e)
        		        {
        		            e.printStackTrace();
        		            Log.e("BXLSERVICE", e.toString());
        		            ret = 403;
        		            break;
        		        }
	        		}
	        		else
	        		{
	            		Log.e("BXLSERVICE", "GetPrinterModel_readBuffer check repeat :" + Indexi);
	            		SystemClock.sleep(100);
	            		Indexi++;
	        		}
	        	}
	        	
	    	    if(ret != 0)
	    	    {
	        		Log.e("BXLSERVICE", "GetPrinterModel_Unable to read; close the socket and get out");
	        		connectState = false;
	    			recievedState = true;
	        		recvBytes = 0;    	    			
	            	if (m_lState == 604)
	            	{
	            		recievedState = false;
	            		MsgType = 2;
	            	}	 
	        		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
	        		if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;}
	        		return ret;
	    	    }
        	}
    	}
	    
	    // Callers compare this value with 2000 and 3000; any other value, 103 for an unknown model
	    // or the error code of an earlier path, is what they return.
	    return PrinterModelID;
    }

    /**
     * Prints one stored NV image with the model's command: command1 carries ImageIndex as a raw
     * byte for SPP_R200, command2 carries it as two ASCII digits for SPP_R300. Example: ImageIndex
     * 23 puts 0x32 0x33 into command2. For other models it returns GetPrinterModel's code.
     */
    public int PrintNVImage(int ImageIndex)
    {
    	int ret = -1;
    	byte[] command1 = {(byte) 0x08, (byte) 0x5e, (byte) 0x4c, (byte) 0x04, (byte) 0x00, (byte) 0x45, (byte) ImageIndex, (byte) 0x01, (byte) 0x01}; // Print Flash User Memory
    	byte[] command2 = {(byte) 0x1d, (byte) 0x28, (byte) 0x4c, (byte) 0x06, (byte) 0x00, (byte) 0x30, (byte) 0x45, (byte) (ImageIndex/10+0x30), (byte) (ImageIndex%10+0x30), (byte) 0x01, (byte) 0x01}; // Print Flash User Memory
    	byte[] command = null;
    	
    	Log.i("BXLSERVICE", "PrintNVImage");

    	if (StatusCheck != 0)
    	{
    		ret = StatusCheck;
    		Log.e("BXLSERVICE", "PrintNVImage fail : ");
    		return ret;
    	}

    	if (m_lState == 604)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}	 
		
		// This local shadows the PrinterModelID field; it holds a model id or an error code.
		int PrinterModelID = GetPrinterModel();
		
		if (PrinterModelID == SPP_R200)
		{
			command = command1;
		}
		else if (PrinterModelID == SPP_R300)
		{			
	    	command = command2;
		}
	    else
	    {
	    	// unsupported model (103) or the query's error code
	    	return PrinterModelID;
	    }

    	// The reader is left gathering a reply, though this method does not wait for one.
    	MsgType = 1;
    	recvBytes = 0; 
    	recievedState = false;
    	
    	int ret2 = write(command);
    	
    	if (ret2 == 402)
    	{
    		connectState = false;
    		Log.e("BXLSERVICE", "PrintNVImage_write_ERROR");
    		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
    		if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;}
    		Log.e("BXLSERVICE", "PrintNVImage_Unable to write; closed the socket and get out");
    		
    		ret = ret2;
    	}
		else
    	{
    		ret = 0;
    	}

    	return ret;
    }
    
    /**
     * Prints every stored image: indices 0 to 77 on SPP_R200, or each address from
     * GetNVImageAddressList on SPP_R300, one write per image through one reused command array. A
     * 402 stops the run and is returned; otherwise the result is 0.
     */
    public int PrintAllNVImage()
    {
    	int ret = -1;
    	byte[] command1 = {(byte) 0x08, (byte) 0x5e, (byte) 0x4c, (byte) 0x04, (byte) 0x00, (byte) 0x45, (byte) 0x00, (byte) 0x01, (byte) 0x01}; // Print Flash User Memory
    	byte[] command2 = {(byte) 0x1d, (byte) 0x28, (byte) 0x4c, (byte) 0x06, (byte) 0x00, (byte) 0x30, (byte) 0x45, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x01}; // Print Flash User Memory
    	byte[] command = null;
    	     	
    	Log.i("BXLSERVICE", "PrintAllNVImage");

    	if (StatusCheck != 0)
    	{
    		ret = StatusCheck;
    		Log.e("BXLSERVICE", "PrintAllNVImage fail : ");
    		return ret;
    	}

    	if (m_lState == 604)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}	 
		
		int PrinterModelID = GetPrinterModel();
		int iLoopCount = 0;	 

	    if (PrinterModelID == SPP_R200)
	    {
	    	command = command1;	    	
	    	iLoopCount = 78;	    	
	    }
	    else if (PrinterModelID == SPP_R300)
	    {
	    	command = command2;
			ret = GetNVImageAddressList();
			if (ret != 0)
			{
				return ret;	
			}    
			iLoopCount = NVImageAddressList.size();
	    }
	    else
	    {
	    	// unsupported model (103) or the query's error code
	    	return PrinterModelID;
	    }
    	
    	MsgType = 1; 
    	recvBytes = 0; 
    	recievedState = false;

		for (int Indexi=0; Indexi < iLoopCount; Indexi++)
		{
    	    if (PrinterModelID == SPP_R200)
    	    {
    	    	command[6] = (byte) Indexi;
    	    }
    	    else if (PrinterModelID == SPP_R300)
    	    {
    	    	// The two stored address bytes replace the digit pair of command2.
    	    	command[7] = NVImageAddressList.get(Indexi).get(0);
    	    	command[8] = NVImageAddressList.get(Indexi).get(1);
    	    }
    		
    		int ret2 = write(command);
        	
        	if (ret2 == 402)
        	{
        		connectState = false;
        		Log.e("BXLSERVICE", "PrintAllNVImage_write_ERROR");
        		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
        		if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;}
        		Log.e("BXLSERVICE", "PrintAllNVImage_Unable to write; closed the socket and get out");
        		
        		return ret2;
        	}
		}

		return 0;
    }

    /**
     * Removes one image by its two-digit address. Only SPP_R300 is served; SPP_R200 gives 103 and
     * other results of GetPrinterModel are returned as they are.
     */
    public int RemoveNVImage(int Index)
    {
    	int ret = -1;
    	byte[] command = {(byte) 0x1d, (byte) 0x28, (byte) 0x4c, (byte) 0x04, (byte) 0x00, (byte) 0x30, (byte) 0x42, (byte) (Index/10+0x30), (byte) (Index%10+0x30)}; // Remove Flash User Memory
    	 	
    	Log.i("BXLSERVICE", "RemoveNVImage");
    	
    	if (StatusCheck != 0)
    	{
    		ret = StatusCheck;
    		Log.e("BXLSERVICE", "RemoveNVImage fail : ");
    		return ret;
    	}

    	if (m_lState == 604)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}	 
		
		int PrinterModelID = GetPrinterModel();
		
	    if (PrinterModelID != SPP_R300)
	    {
	    	// only supported on the SPP-R300; otherwise the query's error code
	    	return PrinterModelID == SPP_R200 ? 103 : PrinterModelID;
	    }    	
    	
    	MsgType = 1;
    	recvBytes = 0; 
    	recievedState = false;
    	
    	int ret2 = write(command);
    	
    	// Any nonzero write result counts as a failed link here.
    	if (ret2 != 0)
    	{
    		connectState = false;
    		Log.e("BXLSERVICE", "RemoveNVImage_write_ERROR");
    		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
    		if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;}
    		Log.e("BXLSERVICE", "RemoveNVImage_Unable to write; closed the socket and get out");
    		
    		ret = ret2;
    	}
		else
    	{
    		ret = 0;
    	}

    	return ret;
    }
    
    /**
     * Removes all stored images with the model's command; no reply is awaited.
     */
    public int RemoveAllNVImage()
    {
    	int ret = -1;
    	byte[] command1 = {(byte) 0x08, (byte) 0x5e, (byte) 0x4c, (byte) 0x01, (byte) 0x00, (byte) 0x41}; // Remove All Flash User Memory
    	byte[] command2 = {(byte) 0x1d, (byte) 0x28, (byte) 0x4c, (byte) 0x05, (byte) 0x00, (byte) 0x30, (byte) 0x41, (byte) 0x43, (byte) 0x4c, (byte) 0x52}; // Remove All Flash User Memory
    	
    	Log.i("BXLSERVICE", "RemoveAllNVImage");
    	
    	if (StatusCheck != 0)
    	{
    		ret = StatusCheck;
    		Log.e("BXLSERVICE", "RemoveAllNVImage fail : ");
    		return ret;
    	}

    	if (m_lState == 604)
    	{
    		recievedState = false;
    		MsgType = 2;
    	}	 
		
		int PrinterModelID = GetPrinterModel();    	
    	byte[] command = null;
    	
	    if (PrinterModelID == SPP_R200)
	    {
	    	command = command1;	    	
	    }
	    else if(PrinterModelID == SPP_R300)
	    {
        	command = command2;
	    }
	    else
	    {
	    	// unsupported model (103) or the query's error code
	    	return PrinterModelID;
	    }
    	    	
    	MsgType = 1;
    	recvBytes = 0; 
    	recievedState = false;
    	
    	int ret2 = write(command);
    	
    	if (ret2 == 402)
    	{
    		connectState = false;
    		Log.e("BXLSERVICE", "RemoveAllNVImage_write_ERROR");
    		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
    		if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;}
    		Log.e("BXLSERVICE", "RemoveAllNVImage_Unable to write; closed the socket and get out");
    		
    		ret = ret2;
    	}
		else
    	{
    		ret = 0;
    	}

    	return ret;
    }

	
	/**
	 * This is a method to get unused capacity in NV image memory. Only queried for printer model 3000.<br>
	 * 
	 * @return Unused capacity in NV image memory, or null if it could not be queried<br>
	 */
	private String GetUnusedNVImageCapacity()
	{
		String strUnusedNVImageCapacity = null;
		Log.i("BXLSERVICE", "GetUnusedNVImageCapacity");
		// Only SPP_R300 is asked; for other models, or with a nonzero StatusCheck, the result
		// stays null.
		if (GetPrinterModel() == SPP_R300)
		{
			if (StatusCheck != 0)
			{
				Log.e("BXLSERVICE", "GetUnusedNVImageCapacity fail : ");
			}
			else
			{
				if (m_lState == 604)
				{
					recievedState = false;
					MsgType = 2;
				}
				MsgType = 1;
				recvBytes = 0;
				recievedState = false;
				byte[] msgBuf = new byte[7];
				msgBuf[0] = 0x1D;
				msgBuf[1] = 0x28;
				msgBuf[2] = 0x4C;
				msgBuf[3] = 0x02;
				msgBuf[4] = 0;
				msgBuf[5] = 0x30;
				msgBuf[6] = 0x33;

				int lRet = write(msgBuf);

				if (lRet == 0)
				{
					lRet = 403;

					StringBuffer sbUnusedNVImageCapacity = new StringBuffer();

					for (int i = 0; i < 100; i++)
					{
						if ((recievedState == true) && (recvBytes != 0))
						{
							if ((recvBuffer2[0] == 0x37) && (recvBuffer2[1] == 0x31)
									&& (recvBuffer2[recvBytes - 1] == (byte) 0x00))
							{
								// The digits sit between the "71" prefix and the closing zero, and
								// each is appended as its numeric value: the reply 37 31 31 32 38
								// 00 gives "128".
								for (int j = 0; j < (recvBytes - 3); j++)
								{
									sbUnusedNVImageCapacity.append(recvBuffer2[j + 2] - 0x30);
								}

								lRet = 0;
								break;
							}
						}
						Log.e("BXLSERVICE", "GetUnusedNVImageCapacity_readBuffer check repeat :" + i);
						SystemClock.sleep(100);
					}

					if (lRet != 0)
					{
						Log.e("BXLSERVICE", "GetUnusedNVImageCapacity_Unable to read; close the socket and get out");
						connectState = false;
						recievedState = true;
						recvBytes = 0;
						if (m_lState == 604)
						{
							recievedState = false;
							MsgType = 2;
						}
	
						if (mConnectThread != null)
						{
							mConnectThread.cancel();
							mConnectThread = null;
						}
	
						if (mConnectedThread != null)
						{
							mConnectedThread.interrupt();
							bTerminate = true;
							SystemClock.sleep(100);
							mConnectedThread.cancel();
							mConnectedThread = null;
						}
					}
					
					// After a timeout the text built so far is returned, and DownloadNVImage
					// parses whatever it holds.
					strUnusedNVImageCapacity = sbUnusedNVImageCapacity.toString();
				}
				else
				{
					connectState = false;
					Log.e("BXLSERVICE", "GetUnusedNVImageCapacity_write_ERROR");
	
					if (mConnectThread != null)
					{
						mConnectThread.cancel();
						mConnectThread = null;
					}
	
					if (mConnectedThread != null)
					{
						mConnectedThread.interrupt();
						bTerminate = true;
						SystemClock.sleep(100);
						mConnectedThread.cancel();
						mConnectedThread = null;
					}
	
					Log.e("BXLSERVICE", "GetUnusedNVImageCapacity_Unable to write; closed the socket and get out");
				}
			}
		}

		return strUnusedNVImageCapacity;
	}

	/**
	 * This is a method to get list of address of data stored in NV image memory.<br>
	 * 
	 * @return return the result code. Success: 0
	 */
	private int GetNVImageAddressList()
	{
		// Sends the address-list query. On a reply that starts "7r@" and whose last byte is zero,
		// it refills NVImageAddressList with the two-byte addresses that follow and then writes
		// the single byte 0x06. A write failure closes both threads and returns its code; an
		// exception while parsing gives 403 and closes them too.
		int lRet = 0;
		Log.i("BXLSERVICE", "GetNVImageAddressList");

		if (StatusCheck != 0)
		{
			lRet = StatusCheck;
			Log.e("BXLSERVICE", "GetNVImageAddressList fail : ");
		}
		else
		{
			if (m_lState == 604)
			{
				recievedState = false;
				MsgType = 2;
			}
			MsgType = 1;
			recvBytes = 0;
			recievedState = false;
			byte[] msgBuf = new byte[9];
			msgBuf[0] = 0x1D;
			msgBuf[1] = 0x28;
			msgBuf[2] = 0x4C;
			msgBuf[3] = 0x04;
			msgBuf[4] = 0;
			msgBuf[5] = 0x30;
			msgBuf[6] = 0x40;
			msgBuf[7] = 0x4B;
			msgBuf[8] = 0x43;

			lRet = write(msgBuf);

			if (lRet != 0)
			{
				connectState = false;
				Log.e("BXLSERVICE", "GetNVImageAddressList_write_ERROR");

				if (mConnectThread != null)
				{
					mConnectThread.cancel();
					mConnectThread = null;
				}

				if (mConnectedThread != null)
				{
					mConnectedThread.interrupt();
					bTerminate = true;
					SystemClock.sleep(100);
					mConnectedThread.cancel();
					mConnectedThread = null;
				}

				Log.e("BXLSERVICE", "GetNVImageAddressList_Unable to write; closed the socket and get out");
			}
			else
			{
				try
				{
					if (NVImageAddressList == null)
					{
						NVImageAddressList = new ArrayList<ByteBuffer>();
					}

					for (int i = 0; i < 100; i++)
					{
						if ((recievedState == true) && (recvBytes != 0))
						{
							// A reply counts only once its last received byte is the closing zero.
							if (recvBuffer2[0] == 0x37 // 7
									&& recvBuffer2[1] == 0x72 // r
									&& recvBuffer2[2] == 0x40 // @
									&& recvBuffer2[recvBytes - 1] == (byte) 0x00) // NULL
							{
								NVImageAddressList.clear();
								// Addresses are read in pairs from offset 3 up to a zero byte: 7 r
								// @ '0' '1' '0' '5' 0 gives "01" and "05".
								for (int j = 3; recvBuffer2[j] != 0;)
								{
									byte[] address = new byte[2];
									address[0] = recvBuffer2[j++];
									address[1] = recvBuffer2[j++];

									// Add address to the list of NV image
									NVImageAddressList.add(ByteBuffer.wrap(address));
								}

								byte[] msgBuf2 = new byte[1];
								msgBuf2[0] = 0x06;

								lRet = write(msgBuf2);
								if (lRet != 0)
								{
									connectState = false;
									Log.e("BXLSERVICE", "GetNVImageAddressList_write_ERROR");

									if (mConnectThread != null)
									{
										mConnectThread.cancel();
										mConnectThread = null;
									}

									if (mConnectedThread != null)
									{
										mConnectedThread.interrupt();
										bTerminate = true;
										SystemClock.sleep(100);
										mConnectedThread.cancel();
										mConnectedThread = null;
									}

									Log.e("BXLSERVICE", "GetNVImageAddressList_Unable to write; closed the socket and get out");
								}
								lRet = 0;
								break;
							}
						}
						Log.e("BXLSERVICE", "GetPrinterName_readBuffer check repeat :" + i);
						SystemClock.sleep(100);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e("BXLSERVICE", e.toString());
					lRet = 403;
				}

				if (lRet != 0)
				{
					Log.e("BXLSERVICE", "GetPrinterName_Unable to read; close the socket and get out");
					connectState = false;
					recievedState = true;
					recvBytes = 0;
					if (m_lState == 604)
					{
						recievedState = false;
						MsgType = 2;
					}

					if (mConnectThread != null)
					{
						mConnectThread.cancel();
						mConnectThread = null;
					}

					if (mConnectedThread != null)
					{
						mConnectedThread.interrupt();
						bTerminate = true;
						SystemClock.sleep(100);
						mConnectedThread.cancel();
						mConnectedThread = null;
					}
				}
			}
		}

		return lRet;
	}

	/**
	 * This is a method to download image to NV image memory.
	 * 
	 * @param ImageFiles
	 *            File paths array of image<br>
	 * @param AddressCodes
	 *            Address codes of the images in NV image memory (used by printer model 3000)<br>
	 * @return return the result code. Success: 0
	 */
	public int DownloadNVImage(String[] ImageFiles, byte[] AddressCodes)
	{
		// Converts image files to monochrome dot data and stores them in the printer's NV memory.
		// After a GetStatus gate, the model decides the layout: on SPP_R200 all images follow one
		// total-size header, on SPP_R300 each carries its own 16-byte command with an address
		// code, after checks for taken addresses and free capacity. All buffers are built first
		// and written last in chunks of up to 4096 bytes; exceptions map to 201, 402, 102 or 501.
		int lRet = 0;
		for (int i = 0; i < ImageFiles.length; i++)
		{
			Log.i("BXLSERVICE", "DownloadNVImage " + ImageFiles[i]);
		}

		Log.i("BXLSERVICE", "DownloadNVImage_ExternalStorageDirectory " + Environment.getExternalStorageDirectory().getAbsolutePath());

		Log.i("BXLSERVICE", "DownloadNVImage_ExternalStorageState " + Environment.getExternalStorageState());

		lRet = GetStatus();


		if (lRet == 0 || lRet == 604 || lRet == 605 || lRet == 603)
		{
			if (StatusCheck != 0)
			{
				lRet = StatusCheck;
				Log.e("BXLSERVICE", "Printer status fail : ");
			}
			else
			{
				if (m_lState == 604)
				{
					recievedState = false;
					MsgType = 2;
				}
				try
				{
					do // Single pass; break leaves early with lRet set
					{
						int printerModelId = GetPrinterModel();
						int iCount = 0;
						if (printerModelId == SPP_R200)
						{
							iCount = ImageFiles.length;
						}
						else if (printerModelId == SPP_R300)
						{
							// On SPP_R300 the image count comes from AddressCodes, so ImageFiles
							// needs at least that many entries.
							iCount = AddressCodes.length;

							lRet = GetNVImageAddressList();
							if (lRet != 0)
							{
								break;
							}

							if (NVImageAddressList.size() > 0)
							{
								for (int i = 0; i < AddressCodes.length && lRet != 201; i++)
								{
									// An address already stored, at any place in the list, matching
									// a requested code ends the download with 201.
									for (ByteBuffer address : NVImageAddressList)
									{
										// Stored addresses are two ASCII digits, so code 7 is
										// compared as '0' '7'.
										if (address.get(0) == ((AddressCodes[i] / 10) + 0x30)
												&& address.get(1) == ((AddressCodes[i] % 10) + 0x30))
										{
											lRet = 201;
											break;
										}
									}
								}

								if (lRet == 201)
								{
									break;
								}
							}
						}
						else
						{
							lRet = printerModelId;
							break;
						}

						int lTotalSize = 0;
						ByteBuffer[] bxlBuffer = new ByteBuffer[iCount];

						for (int iCnt = 0; iCnt < iCount; iCnt++)
						{

							BitmapFactory.Options lBitmapFactoryOption = new BitmapFactory.Options();
							lBitmapFactoryOption.inJustDecodeBounds = false;
							lBitmapFactoryOption.inSampleSize = 1;
							lBitmapFactoryOption.inPreferredConfig = Bitmap.Config.RGB_565;
							Bitmap bmp = BitmapFactory.decodeFile(ImageFiles[iCnt], lBitmapFactoryOption);

							if (bmp == null)
							{
								Log.e("BXLSERVICE", ImageFiles[iCnt] + " does not exist_DownloadNVImage");
								return 201;
							}

							int lWidth = bmp.getWidth();
							int lHeight = bmp.getHeight();
							// Example: a 1000×500 image on SPP_R300, 576 dots wide, becomes
							// 576×288.
							int lImageWidth = 384;
							if (printerModelId == SPP_R300)
							{
								lImageWidth = 576;
							}
							// Scale down to the maximum printable width
							if (lWidth > lImageWidth)
							{
								lHeight = lHeight * lImageWidth / lWidth;
								lWidth = lImageWidth;
							}

							Bitmap bitmap = Bitmap.createScaledBitmap(bmp, lWidth, lHeight, true);
							bmp.recycle();

							byte[] colors = new byte[lWidth * lHeight * 2];
							bitmap = toRgb565(bitmap);
							bitmap.copyPixelsToBuffer(ByteBuffer.wrap(colors));

							// Buffer to store image data, starting with the command header
							int lBufferSize = 6;
							if (printerModelId == SPP_R300)
							{
								lBufferSize = 16;
							}
							// Image data starts right after the header
							int position = lBufferSize;
							// Rows round up to whole bytes: 576×288 adds 72 × 288 = 20736 bytes to
							// the 16-byte header.
							lBufferSize += (lWidth / 8 + (lWidth % 8 == 0 ? 0 : 1)) * lHeight;
							if (printerModelId == SPP_R300)
							{
								String strUnusedNVImageCapacity;
								// Integer.parseInt throws NumberFormatException, a subclass of
								// IllegalArgumentException, for a null or non-numeric string, so
								// that case ends in 201 through the first catch below.
								strUnusedNVImageCapacity = GetUnusedNVImageCapacity();
								int UnusedNVImageCapacity = Integer.parseInt(strUnusedNVImageCapacity);
								// the images before this one take their room too, as all are sent at the end
								if (lTotalSize + lBufferSize > UnusedNVImageCapacity)
								{
									return 107;
								}
							}

							lTotalSize += lBufferSize;
							if (lTotalSize > 262144) // 256KB limit
							{
								return 107;
							}

							bitmap.recycle();

							int j = 0;

							bxlBuffer[iCnt] = ByteBuffer.allocate(lBufferSize);
							// Image data array pointer
							byte[] bxlBufferArray = bxlBuffer[iCnt].array();

							byte[] temp = new byte[3];
							// The same 3×3 matrix as Mono_Gsv with a fixed cut of 5: at positions
							// holding 1 to 5 the dot stays white, elsewhere any pixel that is not
							// pure white prints, as Mono_Gsv does with a Level of 50 to 59.
							byte[] lMatrix = { 1, 5, 8, 7, 9, 3, 4, 2, 6 };

							// Division process to convert the black and white font
							for (int i = 0; i < lHeight; i++)
							{
								int width = 0;
								for (int k = 0; k < lWidth; k++)
								{

									GetPixel(colors, lWidth, lHeight, temp, k, i);
									byte b = 0;

									if (lMatrix[k % 3 + (i % 3) * 3] <= 5)
									{
										b = 0;
									}
									else if (temp[0] == 0x1F && temp[1] == 0x3F && temp[2] == 0x1F)
									{
										b = 0;
									}
									else
									{
										b = 1;
									}

									// Bits fill from the top: pixel k lands in bit 7 - k % 8 of
									// its byte.
									b = (byte) (b << (7 - k % 8));

									// += relies on the buffer starting at zero, which
									// ByteBuffer.allocate gives.
									bxlBufferArray[position + j] += b;
									if (width == 7)
									{
										width = 0;
										j++;
									}
									else
									{
										width++;
									}
								}
								// A partly filled last byte still counts, so each row takes the
								// rounded-up byte width.
								if (width != 0)
								{
									j++;
								}
								position = position + j;
								j = 0;
							}

							if (printerModelId == SPP_R200)
							{
								bxlBufferArray[0] = 0x01;
								// Dimensions go low byte first: a width of 384 is sent as 0x80
								// 0x01.
								bxlBufferArray[1] = (byte) (lWidth % 256);
								bxlBufferArray[2] = (byte) (lWidth / 256);
								bxlBufferArray[3] = (byte) (lHeight % 256);
								bxlBufferArray[4] = (byte) (lHeight / 256);
								bxlBufferArray[5] = 0x31;
							}
							else if (printerModelId == SPP_R300)
							{
								bxlBufferArray[0] = 0x1D;
								bxlBufferArray[1] = (byte) 0x28;
								bxlBufferArray[2] = (byte) 0x4C;
								// Length of what follows the 5-byte prefix: a 7216-byte buffer
								// gives 7211, sent as 43 and 28.
								bxlBufferArray[3] = (byte) ((lBufferSize - 5) % 256);
								bxlBufferArray[4] = (byte) ((lBufferSize - 5) / 256);
								bxlBufferArray[5] = 0x30;
								bxlBufferArray[6] = 0x43;
								bxlBufferArray[7] = 0x30;
								bxlBufferArray[8] = (byte) ((AddressCodes[iCnt] / 10) + 0x30);
								bxlBufferArray[9] = (byte) ((AddressCodes[iCnt] % 10) + 0x30);
								bxlBufferArray[10] = 0x01;
								bxlBufferArray[11] = (byte) (lWidth % 256);
								bxlBufferArray[12] = (byte) (lWidth / 256);
								bxlBufferArray[13] = (byte) (lHeight % 256);
								bxlBufferArray[14] = (byte) (lHeight / 256);
								bxlBufferArray[15] = 0x31;
							}

							// A one-second pause after each converted image.
							SystemClock.sleep(1000);
						}
						if (printerModelId == SPP_R200)
						{
							byte[] btNVGraphics = new byte[9];
							btNVGraphics[0] = 0x08;
							btNVGraphics[1] = 0x5E;
							btNVGraphics[2] = 0x37;
							iCount = bxlBuffer.length;
							// Length of the total received data
							lTotalSize += 2;
							// Total size, lowest byte first
							btNVGraphics[3] = (byte) (lTotalSize % 16777216 % 65536 % 256);
							// Example: one 384×100 image is 6 + 48 × 100 = 4806 bytes; plus 2
							// gives 4808, sent as 0xC8 0x12 0x00 0x00.
							btNVGraphics[4] = (byte) (lTotalSize % 16777216 % 65536 / 256);
							btNVGraphics[5] = (byte) (lTotalSize % 16777216 / 65536);
							btNVGraphics[6] = (byte) (lTotalSize / 16777216);
							btNVGraphics[7] = 0x43;
							// Number of images
							btNVGraphics[8] = (byte) iCount;

							lRet = write(btNVGraphics);
							if (lRet != 0)
							{
								recievedState = true;
								if (m_lState == 604)
								{
									recievedState = false;
									MsgType = 2;
								}

								connectState = false;
								if (mConnectThread != null)
								{
									mConnectThread.cancel();
									mConnectThread = null;
								}

								if (mConnectedThread != null)
								{
									mConnectedThread.interrupt();
									bTerminate = true;
									SystemClock.sleep(100);
									mConnectedThread.cancel();
									mConnectedThread = null;
								}
								Log.e("BXLSERVICE", "DownloadNVImage_Unable to write; closed the socket and get out");

								break;
							}

						}

						for (int iCnt = 0; iCnt < bxlBuffer.length; iCnt++)
						{
							// Send each image in chunks of at most 4096 bytes
							int position = 0;
							// capacity is the whole buffer, header included; get advances the
							// buffer's position, so each chunk continues where the previous one
							// ended.
							int length = bxlBuffer[iCnt].capacity();

							// Chunks are sent only while lRet is 0, so the first failure also
							// skips every later image.
							while ((lRet == 0) && (position < length))
							{
								byte[] tmp;
								if ((length - position) > 4096)
								{
									tmp = new byte[4096];
								}
								else
								{
									tmp = new byte[length - position];
								}
								bxlBuffer[iCnt].get(tmp, 0, tmp.length);
								position += tmp.length;

								lRet = write(tmp);
								if (lRet == 402)
								{
									connectState = false;
									Log.e("BXLSERVICE", "DownloadNVImage_write_ERROR");

									if (mConnectThread != null)
									{
										mConnectThread.cancel();
										mConnectThread = null;
									}

									if (mConnectedThread != null)
									{
										mConnectedThread.interrupt();
										bTerminate = true;
										SystemClock.sleep(100);
										mConnectedThread.cancel();
										mConnectedThread = null;
									}

									Log.e("BXLSERVICE", "DownloadNVImage_Unable to write; closed the socket and get out");
								}
							}
						}
					} while (false);
				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
					Log.e("BXLSERVICE", e.toString());
					// Also reached by NumberFormatException from the capacity parse.
					lRet = 201;
				}
				catch (IndexOutOfBoundsException e)
				{
					e.printStackTrace();
					Log.e("BXLSERVICE", e.toString());
					lRet = 402;
				}
				catch (BufferUnderflowException e)
				{
					e.printStackTrace();
					Log.e("BXLSERVICE", e.toString());
					lRet = 402;
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
					Log.e("BXLSERVICE", e.toString());
					lRet = 102;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e("BXLSERVICE", e.toString());
					lRet = 501;
				}
			}
		}
		else
		{
			Log.e("BXLSERVICE", "DownloadNVImage_Printer status fail : " + lRet);
			if (m_lState == 604)
			{
				recievedState = false;
				MsgType = 2;
			}
		}

		return lRet;
	}

	/**
	 * This is a method to parse Magnetic Card Track Data.<br>
	 * 
	 * @param Data
	 *            Magnetic field reading result data<br>
	 * @param DataSize
	 *            Length of Magnetic field reading result data<br>
	 */
	private void ptrmsrGetDataReceiveData(byte[] Data,int DataSize)
	{
		
		// Splits a card-reader frame into the three track buffers; the reader thread calls it. All
		// tracks are cleared first, and a frame without STX, an id from 'A' to 'F', '1' at offset
		// 2 and the ETX CR LF tail leaves them empty. The id selects the tracks: A track 1, B
		// track 2, C tracks 1 and 2, D track 3, E tracks 2 and 3, F all three.
		byte[] iTrackBuffer;
		int iTrackBuffer_Size;

		int i;

		int at_1 = 0, at_2 = 0, at_3 = 0;
		int sz_1 = 0, sz_2 = 0, sz_3 = 0;

		for (i = 0; i < MsrTrack1.length; i++)
		{
			MsrTrack1[i] = 0;
		}
		MsrTrack1_Status = 0;

		for (i = 0; i < MsrTrack2.length; i++)
		{
			MsrTrack2[i] = 0;
		}
		MsrTrack2_Status = 0;

		for (i = 0; i < MsrTrack3.length; i++)
		{
			MsrTrack3[i] = 0;
		}
		MsrTrack3_Status = 0;

		// Frame: 02H, track id ('A'..'F'), 31H, ..., track data separated by 1CH, 03H 0DH 0AH
		iTrackBuffer_Size = DataSize;
		iTrackBuffer = Data;

		if (iTrackBuffer == null
				|| iTrackBuffer_Size < 3
				|| iTrackBuffer_Size > iTrackBuffer.length
				|| iTrackBuffer[0] != 0x02
				|| iTrackBuffer[1] < 0x41 || iTrackBuffer[1] > 0x46
				|| iTrackBuffer[2] != 0x31 || iTrackBuffer[iTrackBuffer_Size - 3] != msr_track_tail[0]
				|| iTrackBuffer[iTrackBuffer_Size - 2] != msr_track_tail[1]
				|| iTrackBuffer[iTrackBuffer_Size - 1] != msr_track_tail[2]
			)
		{
			/* FAILED */
			return;
		}

		// A single-track frame carries its data from offset 5 to just before the tail: a frame of
		// n + 8 bytes holds n data bytes.
		if (iTrackBuffer[1] <= 0x41) {
			/* Track 1 Only */
			at_1 = 5;
			sz_1 = iTrackBuffer_Size - 3 - at_1;
			// Copies stop at the 200-byte track buffer.
			for (i = 0; i < sz_1 && i < MsrTrack1.length; i++)
			{
				MsrTrack1[i] = iTrackBuffer[at_1 + i];
			}
			MsrTrack1_Status = 1;
			/* SUCCESS */
			return;
		}
		if (iTrackBuffer[1] <= 0x42) {
			/* Track 2 Only */
			at_2 = 5;
			sz_2 = iTrackBuffer_Size - 3 - at_2;
			for (i = 0; i < sz_2 && i < MsrTrack2.length; i++)
			{
				MsrTrack2[i] = iTrackBuffer[at_2 + i];
			}
			MsrTrack2_Status = 1;
			/* SUCCESS */
			return;
		}
		if (iTrackBuffer[1] <= 0x43) {
			/* Track 1 and 2 */
			at_1 = 6;
			// Multi-track data starts at offset 6 and is split at the 0x1C separator; without one
			// the sizes stay 0 and the tracks are marked present but empty.
			for (i = at_1; i < iTrackBuffer_Size; i++)
			{
				if (iTrackBuffer[i] == 0x1C)
				{
					sz_1 = i - at_1;
					at_2 = i + 1;
					sz_2 = iTrackBuffer_Size - 3 - at_2;
					break;
				}
			}
			for (i = 0; i < sz_1 && i < MsrTrack1.length; i++)
			{
				MsrTrack1[i] = iTrackBuffer[at_1 + i];
			}
			MsrTrack1_Status = 1;
			for (i = 0; i < sz_2 && i < MsrTrack2.length; i++)
			{
				MsrTrack2[i] = iTrackBuffer[at_2 + i];
			}
			MsrTrack2_Status = 1;
			/* SUCCESS */
			return;
		}
		if (iTrackBuffer[1] <= 0x44) {
			/* Track 3 Only */
			at_3 = 5;
			sz_3 = iTrackBuffer_Size - 3 - at_3;
			for (i = 0; i < sz_3 && i < MsrTrack3.length; i++)
			{
				MsrTrack3[i] = iTrackBuffer[at_3 + i];
			}
			MsrTrack3_Status = 1;
			/* SUCCESS */
			return;
		}
		if (iTrackBuffer[1] <= 0x45) {
			/* Track 2 and 3 */
			at_2 = 6;
			for (i = at_2; i < iTrackBuffer_Size; i++)
			{
				if (iTrackBuffer[i] == 0x1C)
				{
					sz_2 = i - at_2;
					at_3 = i + 1;
					sz_3 = iTrackBuffer_Size - 3 - at_3;
					break;
				}
			}
			for (i = 0; i < sz_2 && i < MsrTrack2.length; i++)
			{
				MsrTrack2[i] = iTrackBuffer[at_2 + i];
			}
			MsrTrack2_Status = 1;
			for (i = 0; i < sz_3 && i < MsrTrack3.length; i++)
			{
				MsrTrack3[i] = iTrackBuffer[at_3 + i];
			}
			MsrTrack3_Status = 1;
			/* SUCCESS */
			return;
		}
		if (iTrackBuffer[1] <= 0x46) {
			/* Track 1, 2 and 3 */
			at_1 = 6;
			for (i = at_1; i < iTrackBuffer_Size; i++)
			{
				if (iTrackBuffer[i] == 0x1C)
				{
					sz_1 = i - at_1;
					at_2 = i + 1;
					break;
				}
			}
			for (i = at_2; i < iTrackBuffer_Size; i++)
			{
				if (iTrackBuffer[i] == 0x1C)
				{
					sz_2 = i - at_2;
					at_3 = i + 1;
					sz_3 = iTrackBuffer_Size - 3 - at_3;
					break;
				}
			}
			for (i = 0; i < sz_1 && i < MsrTrack1.length; i++)
			{
				MsrTrack1[i] = iTrackBuffer[at_1 + i];
			}
			MsrTrack1_Status = 1;
			for (i = 0; i < sz_2 && i < MsrTrack2.length; i++)
			{
				MsrTrack2[i] = iTrackBuffer[at_2 + i];
			}
			MsrTrack2_Status = 1;
			for (i = 0; i < sz_3 && i < MsrTrack3.length; i++)
			{
				MsrTrack3[i] = iTrackBuffer[at_3 + i];
			}
			MsrTrack3_Status = 1;
			/* SUCCESS */
			return;
		}
		/* FAILED */
		return;
	}

	/**
	 * Translates text with ESC '|' sequences into printer commands in the shared output
	 * accumulator. It writes the security code and the base settings first, then walks the text up
	 * to its first zero byte: CR and LF pass through, a recognised sequence becomes commands or a
	 * pending mode change, and any other byte is copied. Pending print-mode and size changes are
	 * flushed before the next printed byte or line end, and the base settings close the output. It
	 * returns 0.
	 */
	private int ptrPrintEscText(byte[] Data, int DataSize) {
		byte[] Buff = new byte[128];

		int len;
		int i;
		int num = 0;

		byte cPrintMode = 0;
		byte cOldPrintMode = 0;
		byte cIntialMode = 0;

		byte lowchar = 0;
		byte highchar = 0;
		byte[] ESC_UnderLinethick = { 0x1b, 0x2d, 0x00 };
		boolean ProcessCharacter = true;

		byte[] s_Defaults = { 0x1b, 0x3d, 0x01, 0x1b, 0x61, 0x00 };
		byte[] s_PrintMode = { 0x1b, 0x21, 0x00 };
		byte[] strBasePrinterSet;

		int nNumber = 0;

		int strBasePrinterSetSize = 0;
		boolean bChrSizeChange = false;
		byte[] strChrSizeCmd = new byte[3];
		int cnt = 0;
		byte[] iPrinterSettings = new byte[12];

		int iPrinterSettingsSize;

		byte TChar;

		byte[] aBuf = new byte[1];

		for (i = 0; i < Buff.length; i++) {
			Buff[i] = 0x00;
		}

		len = MakeSecurityCode(Buff);
		inputOutBuffer(Buff, len);

		// A copy with a closing zero, so the walk ends at the end of Data or at an earlier zero
		// byte inside it.
		ByteBuffer TemData_ByteBuffer = ByteBuffer.allocate(Data.length + 1);
		byte[] szBuf = TemData_ByteBuffer.array();

		for (i = 0; i < Data.length; i++) {
			szBuf[i] = Data[i];
		}
		szBuf[Data.length] = 0x00;

		/**************************************************
		 * default printer Settings
		 **************************************************/
		for (i = 0; i < s_Defaults.length; i++) {
			iPrinterSettings[i] = s_Defaults[i];
		}
		// The base settings come to 12 bytes, ESC = 1, ESC a 0, ESC t with the code page and ESC !
		// 0, which fills iPrinterSettings exactly.
		iPrinterSettingsSize = s_Defaults.length;

		if (m_cCodePage >= 0) {
			TChar = 0x1B;
			iPrinterSettings[iPrinterSettingsSize] = TChar;
			iPrinterSettingsSize++;
			TChar = 0x74;
			iPrinterSettings[iPrinterSettingsSize] = TChar;
			iPrinterSettingsSize++;
			TChar = (byte) (m_cCodePage & 0xff);
			iPrinterSettings[iPrinterSettingsSize] = TChar;
			iPrinterSettingsSize++;
		}

		// SetEscMode
		for (i = 0; i < s_PrintMode.length; i++) {
			iPrinterSettings[i + iPrinterSettingsSize] = s_PrintMode[i];
		}
		iPrinterSettingsSize += s_PrintMode.length;
		strBasePrinterSet = iPrinterSettings;
		strBasePrinterSetSize = iPrinterSettingsSize;

		// send the base printer settings
		inputOutBuffer(strBasePrinterSet, strBasePrinterSetSize);

		while (szBuf[num] != 0x00) {

			switch (szBuf[num]) {

			// LF flushes a pending print mode and size first, so they take effect before the line
			// ends.
			case 0x0a:
				if (cOldPrintMode != cPrintMode) {
					cOldPrintMode = cPrintMode;
					ESC_FontChar[2] = cPrintMode;
					inputOutBuffer(ESC_FontChar, ESC_FontChar.length);
				}
				// change the character size
				if (bChrSizeChange == true) {
					bChrSizeChange = false;
					inputOutBuffer(strChrSizeCmd, strChrSizeCmd.length);
				}
				inputOutBuffer(ESC_LF, ESC_LF.length);
				num = num + 1;
				continue;

			case 0x0d:
				if (cOldPrintMode != cPrintMode) {
					cOldPrintMode = cPrintMode;
					cPrintMode = cOldPrintMode;
					ESC_FontChar[2] = cPrintMode;
					inputOutBuffer(ESC_FontChar, ESC_FontChar.length);
				}
				// change the character size
				if (bChrSizeChange == true) {
					bChrSizeChange = false;
					inputOutBuffer(strChrSizeCmd, strChrSizeCmd.length);
				}
				inputOutBuffer(ESC_CR, ESC_CR.length);
				num = num + 1;
				continue;

			case 0x1b:
				// escape sequence: ESC '|' [number] [lowchar] highchar

				if (szBuf[num + 1] != '|')
					ProcessCharacter = false;
				else
					ProcessCharacter = true;

				if (ProcessCharacter) {
					nNumber = 0;
					lowchar = '-';
					highchar = '-';
					cnt = 0;
					// Digits after the '|' form nNumber: ESC|12lF gives 12.
					if (szBuf[num + 2 + cnt] >= 0x30
							&& szBuf[num + 2 + cnt] <= 0x39) {
						nNumber = 0;
						do {
							nNumber = (nNumber * 10)
									+ (szBuf[num + 2 + cnt] - 0x30);
							cnt++;
						} while ((szBuf[num + 2 + cnt] >= 0x30)
								&& (szBuf[num + 2 + cnt] <= 0x39));

					}
				}

				if (ProcessCharacter == true) {

					// A lowercase letter must be followed by another letter, which selects the
					// command; a single uppercase letter selects it alone. Example: ESC|cA has
					// lowchar 'c' and highchar 'A'.
					if ((szBuf[num + 2 + cnt] >= 'a')
							&& (szBuf[num + 2 + cnt] <= 'z')) {

						lowchar = szBuf[num + 2 + cnt];
						cnt++;

						if (((szBuf[num + 2 + cnt] >= 'A') && (szBuf[num + 2
								+ cnt] <= 'Z'))
								|| ((szBuf[num + 2 + cnt] >= 'a') && (szBuf[num
										+ 2 + cnt] <= 'z'))) {

							highchar = szBuf[num + 2 + cnt];
							cnt++;
						} else {
							ProcessCharacter = false;
						}

					} else if ((szBuf[num + 2 + cnt] >= 'A')
							&& (szBuf[num + 2 + cnt] <= 'Z')) {
						highchar = szBuf[num + 2 + cnt];
						cnt++;
					} else if (szBuf[num + 2 + cnt] == 'v') {
					} else {
						ProcessCharacter = false;
					}
				}

				if (ProcessCharacter == true) {

					// num moves past the whole sequence; a handled sequence continues the walk
					// without printing a byte.
					num = num + 2 + cnt;
					switch (highchar) {

					// ESC|1B and ESC|2B insert the image that SetImage stored in that slot; an
					// empty slot adds nothing.
					case 'B':
						switch (nNumber) {

						case 1:

							if (iImage1 != null) {
								inputOutBuffer(iImage1, iImage1Size);
							}

							break;
						case 2:

							if (iImage2 != null) {
								inputOutBuffer(iImage2, iImage2Size);
							}
							break;
						}
						break;

					case 'F':

						// ESC|lF feeds one line and ESC|3lF three.
						if (nNumber < 1)
							nNumber = 1;
						if (nNumber != 0) {
							switch (lowchar) {
							case 'l':
								inputOutBuffer_uiCount(ESC_LF, ESC_LF.length,
										nNumber);

								break;
							default:
								// not a feed: back to the ESC, which is printed as text
								num = num - 2 - cnt;
								ProcessCharacter = false;
								break;
							}
						}
						break;

					case 'C':

						switch (lowchar) {
						// double width / double height in the print mode
						case '-':
							// ESC|1C clears the 0x20 and 0x10 mode bits, ESC|2C sets 0x20, ESC|3C
							// sets 0x10 and ESC|4C sets both.
							if ((nNumber >= 1) && (nNumber <= 4)) {
								cPrintMode = (byte) (cPrintMode & 0xCF);
								if (nNumber == 2 || nNumber == 4) {
									cPrintMode = (byte) (cPrintMode | 0x20);
								}
								if (nNumber >= 3) {
									cPrintMode = (byte) (cPrintMode | 0x10);
								}
							}
							break;

						// reverse printing on
						case 'r':
							// Only ESC|rC, with no number, switches reversed printing on; ESC|N
							// and the end of output switch it off.
							if (nNumber == 0) {
								inputOutBuffer(GS_B_Enabled, GS_B_Enabled.length);
							}
							break;

						// bold
						case 'b':
							// ESC|bC adds bit 0x08 to the pending print mode.
							if (nNumber == 0) {
								cPrintMode = (byte) (cPrintMode | 0x08);
							}
							break;

						// under line
						case 'u': // Under line _ single
							// ESC|uC sets the 0x80 mode bit; ESC|1uC and ESC|2uC send ESC - with
							// that thickness instead.
							if (nNumber == 0) {

								cPrintMode = (byte) (cPrintMode | 0x80);
							} else if (nNumber == 1) {
								ESC_UnderLinethick[2] = (byte) 0x01;
								inputOutBuffer(ESC_UnderLinethick,
										ESC_UnderLinethick.length);
							} else if (nNumber == 2) {
								ESC_UnderLinethick[2] = (byte) 0x02;
								inputOutBuffer(ESC_UnderLinethick,
										ESC_UnderLinethick.length);
							}
							break;

						// horizontal scale (ESC|#hC): the character width
						case 'h':
							if ((nNumber >= 1) && (nNumber <= 8)) {

								// GS_FontSize is static, so the nibble kept here may come from an
								// earlier call on any instance.
								GS_FontSize[2] = (byte) (GS_FontSize[2] & 0x0F);
								// The width goes into the high nibble of GS ! n: nNumber 3 gives
								// 0x20. The height nibble is kept.
								GS_FontSize[2] += (byte) (((nNumber - 1) * 16) & 0xFF);

								bChrSizeChange = true;

								for (i = 0; i < GS_FontSize.length; i++) {
									strChrSizeCmd[i] = GS_FontSize[i];
								}
							}
							break;
						// vertical scale (ESC|#vC): the character height
						case 'v':
							if ((nNumber >= 1) && (nNumber <= 8)) {

								GS_FontSize[2] = (byte) (GS_FontSize[2] & 0xF0);
								// The height goes into the low nibble: nNumber 3 gives 0x02. The
								// width nibble is kept.
								GS_FontSize[2] += (byte) (((nNumber - 1)) & 0xFF);

								bChrSizeChange = true;

								for (i = 0; i < GS_FontSize.length; i++) {
									strChrSizeCmd[i] = GS_FontSize[i];
								}
							}
							break;
						}
						break;
					case 'A':
						switch (lowchar) {

						// text default align
						case 'l':
							inputOutBuffer(ESC_AlignNormal,
									ESC_AlignNormal.length);
							break;

						// text align center
						case 'c':
							inputOutBuffer(ESC_AlignCenter,
									ESC_AlignCenter.length);
							break;

						// text right align
						case 'r':
							inputOutBuffer(ESC_AlignRight,
									ESC_AlignRight.length);
							break;
						}
						break;

					// back to the base settings
					case 'N':
						// ESC|N resends the base settings, clears the size and reversed printing
						// and resets the pending mode to 0.
						inputOutBuffer(strBasePrinterSet,
								strBasePrinterSetSize);
						GS_FontSize[2] = (byte) (0x00 & 0xff);

						inputOutBuffer(GS_FontSize, GS_FontSize.length);

						cPrintMode = cIntialMode;

						inputOutBuffer(GS_B_Disabled, GS_B_Disabled.length);

						break;
					}

					// An unrecognised letter, as in ESC|xZ, leaves ProcessCharacter true, so the
					// sequence is dropped without output.
					if (ProcessCharacter == true) {
						continue;
					}
				}
				// Reached with ProcessCharacter false: the ESC byte is printed as text and the
				// walk resumes after it, so the rest of a malformed sequence prints as plain text.
				break;

			default:
				break;
			}

			if (ProcessCharacter == false) {
				ProcessCharacter = true;
			}

			// A pending print-mode change goes out just before the byte it applies to.
			if (cOldPrintMode != cPrintMode) {
				cOldPrintMode = cPrintMode;
				ESC_FontChar[2] = cPrintMode;
				inputOutBuffer(ESC_FontChar, ESC_FontChar.length);
			}

			if (bChrSizeChange == true) {
				bChrSizeChange = false;
				inputOutBuffer(strChrSizeCmd, strChrSizeCmd.length);
			}

			aBuf[0] = szBuf[num];
			num = num + 1;
			inputOutBuffer(aBuf, 1);
		}

		// The output ends in the base settings with reversed printing off, so later text starts
		// plain.
		inputOutBuffer(strBasePrinterSet, strBasePrinterSetSize);
		inputOutBuffer(GS_B_Disabled, GS_B_Disabled.length);

		return 0;
	}

	/**
	 * to get the random number from the entered senario
	 * 
	 * @param startNum
	 *            Random number start range
	 * @param endNum
	 *            Random number end range
	 */
	private int RandomFun(int startNum, int endNum) {
		// Adds startNum to a remainder of a value from 0 to 32766, keeping the result in startNum
		// to endNum: RandomFun(0, 300) lies in 0 to 300.
		Random ranNum = new Random();
		int random = ranNum.nextInt(0x7FFF);
		if (random < 0) {
			random = random * (-1);
		}
		int temp = endNum - startNum + 1;
		random = random % temp + startNum;
		return random;
	}

	/**
	 * Generate the security code to validate the Data which is sending through
	 * port.
	 */
	private int MakeSecurityCode(byte[] Buff) {
		// Writes a security block into Buff and returns its length: SECURITY_COMMAND carrying the
		// random numbers m and n, Y + 2 bytes of SECURITY_DATA, one of five 3-byte commands picked
		// by Y, then more SECURITY_DATA. The length is k + 6, between 18 and 25 bytes.
		byte[] SECURITY_COMMAND = new byte[] { 0x1B, 0x1D, 0x00, 0x1C, 0x7A,
				0x00 };
		byte[] PRINTMODE_COMMAND = new byte[] { 0x1B, 0x21, 0x10 };
		byte[] JUSTIFICATION_COMMAND = new byte[] { 0x1B, 0x61, 0x02 };
		byte[] CHARACTERSIZE_COMMAND = new byte[] { 0x1D, 0x21, 0x10 };
		byte[] CUTTING_COMMAND = new byte[] { 0x1D, 0x56, 0x42 };
		byte[] NVDOWNLOAD_COMMAND = new byte[] { 0x1C, 0x71, 0x01 };
		// placeholder for the printer's security data
		byte[] SECURITY_DATA = new byte[30];
		int m;
		int n;
		int k;
		int Dbc = 0;
		int kCount = 0;
		int X;
		int Y;
		int i;
		int T;
		// m is drawn again until it lies in 81 to 99.
		do {
			m = RandomFun(0, 300);
			m = m % 100;

		} while ((m < 81) || (m >= 100));
		// n lies in 1 to 29 and must not divide m, so T = m % n is at least 1.
		do {
			n = RandomFun(0, 300);
			n = n % 30;
		} while (!((n > 0) && (n < 30)) || (m % n) == 0);
		// Example: m 90 and n 7 give T 6, X 1, Y 1 and k 18; the block is 6 + 3 + 3 + 12 = 24
		// bytes.
		T = m % n;
		X = T / 5;
		Y = T % 5;
		k = X + Y;
		// With T from 1 to 28, X + Y is 1 to 8, so k always becomes 20 - (X + Y), from 12 to 19.
		if (k < 10) {
			k = 20 - k;
		}
		SECURITY_COMMAND[2] = (byte) (m & 0xFF);
		SECURITY_COMMAND[5] = (byte) (n & 0xFF);

		for (i = 0; i < 6; i++) {
			Buff[Dbc++] = SECURITY_COMMAND[i];
		}

		for (i = 0; i < (Y + 2); i++) {
			Buff[Dbc++] = SECURITY_DATA[kCount++];
		}

		// Y, from 0 to 4, picks which command sits in the middle of the block.
		switch (Y) {
		case 0:
			for (i = 0; i < 3; i++) {
				Buff[Dbc++] = PRINTMODE_COMMAND[i];
			}
			break;
		case 1:
			for (i = 0; i < 3; i++) {
				Buff[Dbc++] = JUSTIFICATION_COMMAND[i];
			}
			break;
		case 2:
			for (i = 0; i < 3; i++) {
				Buff[Dbc++] = CHARACTERSIZE_COMMAND[i];
			}
			break;
		case 3:
			for (i = 0; i < 3; i++) {
				Buff[Dbc++] = CUTTING_COMMAND[i];
			}
			break;
		case 4:
			for (i = 0; i < 3; i++) {
				Buff[Dbc++] = NVDOWNLOAD_COMMAND[i];
			}
			break;
		default:
			for (i = 0; i < 3; i++) {
				Buff[Dbc++] = PRINTMODE_COMMAND[i];
			}
			break;

		}

		// i starts at kCount + 3, so this loop adds k - Y - 5 bytes and brings the total to k + 6.
		for (i = (kCount + 3); i < k; i++) {
			Buff[Dbc++] = SECURITY_DATA[kCount++];
		}

		return Dbc;
	}

	/**
	 * Convert to monochrome bitmap.
	 * 
	 * @param DataRGB
	 *            RGB565 pixel data of the bitmap.
	 * @param DataRGB_Out
	 *            mono rgb values which is outbuffer.
	 * @param cxBitmap
	 *            width of the bitmap.
	 * @param cyBitmap
	 *            height of the bitmap.
	 * @param pdwValue
	 *            length of the monochrome bitmap.
	 * @param Level
	 *            thResHold value of the bitmap
	 */
	private void Mono_Gsv(byte[] DataRGB, byte[] DataRGB_Out, int cxBitmap,
			int cyBitmap, int[] pdwValue, int Level) {
		int bmp_bitwidth, bmp_height, bmp_bytewidth;
		int x, y, i, count, SendBufferCount;
		byte color = 0;
		byte[] aColor = new byte[3];
		byte[] dbBrightness = { 1, 5, 8, 7, 9, 3, 4, 2, 6 };

		bmp_bitwidth = cxBitmap;
		bmp_height = cyBitmap;
		if ((bmp_bitwidth % 8) == 0)
			bmp_bytewidth = bmp_bitwidth / 8;
		else
			bmp_bytewidth = (bmp_bitwidth / 8) + 1;

		// Pixel bits start at offset 8, after the header written at the end.
		SendBufferCount = 8;
		byte shift;
		byte[] Buffer = DataRGB_Out;

		// Level 0 to 100 becomes i 0 to 9, and each pixel's matrix entry at (x % 3, y % 3) is
		// compared with i. Example: Level 50 gives 5, so at the 5 of 9 positions holding 1 to 5
		// the dot stays white and elsewhere non-white pixels print; Level 0 prints every non-white
		// pixel, and 90 or more prints none.
		i = Level / 10;

		if (i > 9) {
			i = 9;
		} else if (i < 0) {
			i = 0;
		}

		for (y = 0; y < bmp_height; y++) {

			count = 0;
			for (x = 0; x < bmp_bitwidth; x++) {

				GetPixel(DataRGB, cxBitmap, cyBitmap, aColor, x, y);

				// A pixel with all three RGB_565 fields at their maximum, pure white, is left
				// white.
				if (dbBrightness[(x % 3) + (y % 3 * 3)] <= i)
					color = 0;
				else if ((aColor[0] == 0x1F) && (aColor[1] == 0x3F)
						&& (aColor[2] == 0x1F))
					color = 0;
				else
					color = 1;

				shift = (byte) (7 - (x % 8));
				// += needs DataRGB_Out to start at zero, as a freshly allocated array does.
				Buffer[SendBufferCount] += color << shift;

				if (count == 7) {
					SendBufferCount++;
					count = 0;
				} else
					count++;
			}

			// A partly filled last byte still ends the row: 100 dots take 13 bytes.
			if (count != 0)
				SendBufferCount++;
		}
		// Header GS v 0 0, then byte width and height, each low byte first.
		Buffer[0] = 0x1D;
		Buffer[1] = 0x76;
		Buffer[2] = 0x30;
		Buffer[3] = 0x00;
		Buffer[4] = (byte) (bmp_bytewidth % 256);
		Buffer[5] = (byte) (bmp_bytewidth / 256);
		Buffer[6] = (byte) (bmp_height % 256);
		Buffer[7] = (byte) (bmp_height / 256);
		// Used length: 8 plus byte width times height.
		pdwValue[0] = SendBufferCount;
	}

	/**
	 * to set the PrintingModeAlign of corresponding taken as a AlignMode arg
	 * 
	 * @param Alignment
	 *            0 left, 1 center, 2 right
	 * @param pAlignMode
	 *            receives the alignment command
	 * @return 0, or 201 for an unknown alignment
	 */
	private int prnAlignMode(int Alignment, byte[] pAlignMode) {

		// Copies the matching ESC a command into pAlignMode, which needs 3 bytes; any other value
		// leaves it untouched and returns 201.
		int iReturn = 0;

		switch (Alignment) {
		case 0:

			for (int i = 0; i < ESC_AlignNormal.length; i++) {
				pAlignMode[i] = ESC_AlignNormal[i];
			}
			iReturn = 0;
			break;
		case 1:

			for (int i = 0; i < ESC_AlignCenter.length; i++) {
				pAlignMode[i] = ESC_AlignCenter[i];
			}

			iReturn = 0;
			break;
		case 2:

			for (int i = 0; i < ESC_AlignRight.length; i++) {
				pAlignMode[i] = ESC_AlignRight[i];
			}
			iReturn = 0;
			break;

		default:
			iReturn = 201;
		}

		return iReturn;
	}


	/**
	 * to select the text mode (bold,underline,reverse,character set)
	 * 
	 * @return 0, or 201 for an attribute outside 0..15
	 */
	private int prnBaseMode(int Attribute, byte[] pBaseMode) {
		// Fills 14 bytes: two zero bytes, ESC ! with the font bits, GS B on or off, ESC t with the
		// code page and ESC R with the international set.
		int i = 0;
		int iReturn = 0;
		int nPos = 0;
		byte cMode = 0;
		byte[] ESC_Init = new byte[2];
		byte[] ChrSet = { 0x1B, 0x74, 0x00 };
		byte[] IChrSet = { 0x1B, 0x52, 0x00 };
		if ((Attribute < 0 || 15 < Attribute)) {
			iReturn = 201;
		} else {
			for (i = 0; i < ESC_Init.length; i++) {
				pBaseMode[i] = ESC_Init[i];

			}
			nPos += ESC_Init.length;
			// Bit 0x01 gives ESC ! 0x01, 0x02 gives 0x08 and 0x04 gives 0x80, so Attribute 6 sends
			// ESC ! 0x88.
			if ((Attribute & 0x01) == 0x01) {
				cMode = (byte) 0x01;
			}
			if ((Attribute & 0x02) == 0x02) {
				cMode = (byte) (cMode | 8);
			}
			if ((Attribute & 0x04) == 0x04) {
				cMode = (byte) (cMode | 0x80);
			}
			// ESC_FontChar is static, so the mode written here stays in the shared array for its
			// next user.
			ESC_FontChar[2] = cMode;
			for (i = 0; i < ESC_FontChar.length; i++) {
				pBaseMode[nPos + i] = ESC_FontChar[i];
			}
			nPos += ESC_FontChar.length;
			if ((Attribute & 0x08) == 0x08) {
				for (i = 0; i < GS_B_Enabled.length; i++) {
					pBaseMode[nPos + i] = GS_B_Enabled[i];
				}

				nPos += GS_B_Enabled.length;

			} else {
				for (i = 0; i < GS_B_Disabled.length; i++) {
					pBaseMode[nPos + i] = GS_B_Disabled[i];
				}
				nPos += GS_B_Disabled.length;
			}
			ChrSet[2] = (byte) (m_cCodePage & 0xff);
			IChrSet[2] = (byte) (m_cInterCharSet & 0xff);
			for (i = 0; i < ChrSet.length; i++) {
				pBaseMode[nPos + i] = ChrSet[i];
			}
			nPos += ChrSet.length;
			for (i = 0; i < IChrSet.length; i++) {

				pBaseMode[nPos + i] = IChrSet[i];
			}
			nPos += IChrSet.length;
		}

		return iReturn;
	}


	/**
	 * to set the text size
	 * 
	 * @param TextSize
	 *            width multiplier in the high nibble, height in the low nibble
	 * @return 0, or 201 for an unsupported size
	 */
	private int prnTextSizeMode(int TextSize, byte[] pTsMode) {

		int i;
		int iReturn = 0;
		int nPos = 0;
		byte cMode = 0;
		// Accepted values have both nibbles in 0 to 7: 0x00 to 0x07, 0x10 to 0x17 and so on up to
		// 0x77; 0x08 and 0x80 give 201.
		if ((TextSize < 0 || TextSize > 7) && (TextSize < 0x10 || TextSize > 0x17)
				&& (TextSize < 0x20 || TextSize > 0x27)
				&& (TextSize < 0x30 || TextSize > 0x37)
				&& (TextSize < 0x40 || TextSize > 0x47)
				&& (TextSize < 0x50 || TextSize > 0x57)
				&& (TextSize < 0x60 || TextSize > 0x67)
				&& (TextSize < 0x70 || TextSize > 0x77)) {
			iReturn = 201;
		} else {
			
			cMode = (byte) (TextSize & 0xFF);
			// The value goes unchanged into the static GS_FontSize and from there into pTsMode.
			GS_FontSize[2] = cMode;
			for (i = 0; i < GS_FontSize.length; i++) {
				pTsMode[nPos + i] = GS_FontSize[i];
			}
			nPos += GS_FontSize.length;
		}
		return iReturn;
	}

	/**
	 * The bitmap as RGB_565, two bytes a pixel as GetPixel reads them. An image with transparency
	 * decodes as ARGB_8888 whatever the preferred config; it is drawn on white, the paper's colour,
	 * and recycled.
	 */
	private static Bitmap toRgb565(Bitmap bmp) {
		// A bitmap already in RGB_565 is returned as it is, neither copied nor recycled.
		if (bmp.getConfig() == Bitmap.Config.RGB_565)
			return bmp;
		Bitmap rgb565 = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(rgb565);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bmp, 0, 0, null);
		bmp.recycle();
		return rgb565;
	}

	/**
	 * Reads pixel (x, y) of a row-major buffer with two bytes per pixel, taking the first byte as
	 * the high half, and splits it into 5-bit red, 6-bit green and 5-bit blue. Example: bytes FF
	 * FF give 31, 63, 31, the white that Mono_Gsv skips.
	 */
	private void GetPixel(byte[] DataRGB, int cxBitmap, int cyBitmap,
			byte[] aColor, int x, int y) {
		int X_axis, Y_axis, Tem_DataRGB;

		/** For RGB color code **/
		X_axis = x * 2;
		// Rows are cxBitmap × 2 bytes apart: pixel (3, 2) of a 384-wide image starts at 6 + 1536 =
		// 1542.
		Y_axis = cxBitmap * y * 2;

		Tem_DataRGB = (DataRGB[X_axis + Y_axis] & 0xff) << 8;
		Tem_DataRGB = Tem_DataRGB + (DataRGB[X_axis + Y_axis + 1] & 0xff);

		aColor[0] = (byte) ((Tem_DataRGB & 0xF800) >> 11);
		aColor[1] = (byte) ((Tem_DataRGB & 0x07E0) >> 5);
		aColor[2] = (byte) (Tem_DataRGB & 0x001F);

	}

    // Routines that build printer command buffers for barcode and 2D symbol data,
    // plus small helpers that repeat buffer output.

    /*
     * Builds the command sequence for a 1D barcode.
     *
     * Alignment    : 0 = left, 1 = center, 2 = right
     * TextPosition : 0 = no text, 1 = above the bars, 2 = below the bars
     *
     * Returns 0 on success, 301 for invalid barcode data, 201 for an invalid
     * layout parameter and 103 for an unknown symbology.
     */
    private int bcMake1st(byte[] Data,
                          int DataSize,
                          int Symbology,
                          int Height,
                          int Width,
                          int Alignment,
                          int TextPosition,
                          byte[] pParsedData,
                          int[] uiParsedData) {

        int i;
        int BarDataSize;
        byte[] pBData;

        // wIndex counts the bytes placed in RData.
        int wIndex = 0;
        // Largest case is GS k, symbology, length and 255 bytes of data with its code set
        // selector, 259 bytes, which fits in 300.
        byte[] RData = new byte[300];

        pBData = Data;
        BarDataSize = DataSize;

        // Holds the 17 setup bytes that precede RData: two zero bytes, then ESC a, GS H, GS f 1,
        // GS h and GS w at three bytes each.
        byte[] pData = new byte[17];
        int uiCommandBufferSize = 0;
        byte BarWidth;
        byte BarHeight;


        for (i = 0; i < RData.length; i++)
            RData[i] = 0;

        RData[wIndex++] = 29;    /* GS */
        RData[wIndex++] = 107;   /* 'k' */

        switch (Symbology) {
            case BXL_BCS_UPCA:
                RData[wIndex++] = 65;

                // UPC-A takes 11 or 12 digits: "01234567890" makes RData 29 107 65 11 and the
                // digits, 15 bytes.
                if ((BarDataSize > 12) || (BarDataSize < 11))
                    return 301;

                RData[wIndex++] = (byte) ((BarDataSize) & 0xff);


                for (i = 0; i < BarDataSize; i++) {
                    if (pBData[i] < '0' || pBData[i] > '9')
                        return 301;
                    RData[wIndex++] = pBData[i];
                }
                break;

            case BXL_BCS_UPCE:
                RData[wIndex++] = 66;

                if ((BarDataSize > 12) || (BarDataSize < 11))
                    return 301;

                RData[wIndex++] = (byte) ((BarDataSize) & 0xff);

                for (i = 0; i < BarDataSize; i++) {
                    // UPC-E data must begin with the digit 0.
                    if (i == 0)
                        if (pBData[i] != 48)
                            return 301;
                    if (pBData[i] < '0' || pBData[i] > '9')
                        return 301;
                    RData[wIndex++] = pBData[i];
                }
                break;

            case BXL_BCS_EAN13:
            case BXL_BCS_JAN13:
                RData[wIndex++] = 67;

                if ((BarDataSize > 13) || (BarDataSize < 12))
                    return 301;

                RData[wIndex++] = (byte) ((BarDataSize) & 0xff);

                for (i = 0; i < BarDataSize; i++) {
                    if (pBData[i] < '0' || pBData[i] > '9')
                        return 301;
                    RData[wIndex++] = pBData[i];
                }
                break;

            case BXL_BCS_EAN8:
            case BXL_BCS_JAN8:
                RData[wIndex++] = 68;

                if ((BarDataSize > 8) || (BarDataSize < 7))
                    return 301;

                RData[wIndex++] = (byte) ((BarDataSize) & 0xff);

                for (i = 0; i < BarDataSize; i++) {
                    if (pBData[i] < '0' || pBData[i] > '9')
                        return 301;
                    RData[wIndex++] = pBData[i];
                }
                break;

            case BXL_BCS_Code39:
                RData[wIndex++] = 69;

                if ((BarDataSize) > 255) return 301;

                RData[wIndex++] = (byte) ((BarDataSize) & 0xff);

                for (i = 0; i < BarDataSize; i++) {
                    if ((pBData[i] != 0x20) && (pBData[i] != 0x24) && (pBData[i] != 0x25)
                            && (pBData[i] != 0x2B) && (pBData[i] != 0x2D) && (pBData[i] != 0x2E)
                            && (pBData[i] != 0x2F) && (pBData[i] < 'A' || pBData[i] > 'Z')
                            && (pBData[i] < '0' || pBData[i] > '9'))
                        return 301;
                    RData[wIndex++] = pBData[i];
                }
                break;

            case BXL_BCS_ITF:
                RData[wIndex++] = 70;

                // ITF needs an even number of digits: "1234" passes and "123" gives 301.
                if (BarDataSize > 255 || BarDataSize % 2 != 0)
                    return 301;

                RData[wIndex++] = (byte) ((BarDataSize) & 0xff);

                for (i = 0; i < BarDataSize; i++) {
                    if (pBData[i] < '0' || pBData[i] > '9')
                        return 301;
                    RData[wIndex++] = pBData[i];
                }
                break;

            case BXL_BCS_Codabar:
                RData[wIndex++] = 71;
                int codeBarCnt = 0;

                if (BarDataSize > 255) return 301;

                RData[wIndex++] = (byte) ((BarDataSize) & 0xff);
                for (i = 0; i < BarDataSize; i++) {
                    // The first character must be A to Z and must also be in the allowed set
                    // below, which together leave only A to D.
                    if (i == 0)
                        if (pBData[i] < 'A' || pBData[i] > 'Z')
                            return 301;

                    if (((pBData[i] >= '0') && (pBData[i] <= '9')) || pBData[i] == 'A' || pBData[i] == 'B' || pBData[i] == 'C' || pBData[i] == 'D' || pBData[i] == '$' || pBData[i] == '-')
                        codeBarCnt++;
                    else if (pBData[i] == '+' || pBData[i] == '.' || pBData[i] == '/' || pBData[i] == ':')
                        ;
                    else
                        return 301;


                    RData[wIndex++] = pBData[i];
                }
                break;

            case BXL_BCS_Code93:
                RData[wIndex++] = 72;

                if ((BarDataSize) > 255) return 301;

                RData[wIndex++] = (byte) ((BarDataSize) & 0xff);
                for (i = 0; i < BarDataSize; i++) {
                    if ((pBData[i] & 0xff) < 0x00 && (pBData[i] & 0xff) > 0x7F)
                        return 301;

                    RData[wIndex++] = pBData[i];
                }
                break;

            case BXL_BCS_Code128:
                RData[wIndex++] = 73;

                // At least two bytes are required so a code set selector such as "{B" can be
                // given; without one, the "{A" put in front must fit the length byte too.
                if ((BarDataSize) < 2 || (BarDataSize) > (pBData[0] == 0x7b ? 255 : 253)) return 301;

                RData[wIndex++] = (byte) ((BarDataSize) & 0xff);

                for (i = 0; i < BarDataSize; i++) {
                    if (i == 0) {
                        /* data without a code set selector gets "{A" in front */
                        if (pBData[i] != 0x7b) {
                            // The length byte already written is raised by 2 for the inserted
                            // "{A": "ABC" is sent with length 5 as {AABC.
                            RData[wIndex - 1] = (byte) ((BarDataSize + 2) & 0xff);
                            RData[wIndex++] = 0x7b;
                            RData[wIndex++] = 'A';
                        }
                    }

                    if ((pBData[i] & 0xff) < 0x00 && (pBData[i] & 0xff) > 0x7F)
                        return 301;

                    RData[wIndex++] = pBData[i];
                }
                break;

            default:
                return 103;
        }

        // Width and Height are range-checked below, after the data, so bad data is reported as 301
        // before a bad layout gives 201.
        BarWidth = (byte) (Width & 0xff);
        BarHeight = (byte) (Height & 0xff);

        for (i = 0; i < pData.length; i++)
            pData[i] = 0;

        pData[uiCommandBufferSize++] = 0;
        pData[uiCommandBufferSize++] = 0;

        pData[uiCommandBufferSize++] = 27;     /* ESC */
        pData[uiCommandBufferSize++] = 97;     /* 'a' */

        switch (Alignment) {
            case 0:
                pData[uiCommandBufferSize++] = 0;
                break;
            case 1:
                pData[uiCommandBufferSize++] = 1;
                break;
            case 2:
                pData[uiCommandBufferSize++] = 2;
                break;
            default:
                return 201;
        }

        pData[uiCommandBufferSize++] = 29;     /* GS */
        pData[uiCommandBufferSize++] = 72;     /* 'H' */

        switch (TextPosition) {
            case 0:
                pData[uiCommandBufferSize++] = 0;
                break;
            case 1:
                pData[uiCommandBufferSize++] = 1;
                break;
            case 2:
                pData[uiCommandBufferSize++] = 2;
                break;
            default:
                return 201;
        }

        pData[uiCommandBufferSize++] = 29;     /* GS */
        pData[uiCommandBufferSize++] = 102;    /* 'f' */
        pData[uiCommandBufferSize++] = 1;

        if (Height < 1 || Height > 255)
            return 201;

        pData[uiCommandBufferSize++] = 29;     /* GS */
        pData[uiCommandBufferSize++] = 104;    /* 'h' */
        pData[uiCommandBufferSize++] = BarHeight;

        if (Width < 2 || Width > 6)
            return 201;

        pData[uiCommandBufferSize++] = 29;     /* GS */
        pData[uiCommandBufferSize++] = 119;    /* 'w' */
        pData[uiCommandBufferSize++] = BarWidth;

        // pParsedData must hold at least 17 bytes plus the symbol part; CODE128 with 255 bytes
        // counting its "{A" prefix needs 17 + 4 + 255 = 276.
        for (i = 0; i < pData.length; i++)
            pParsedData[i] = pData[i];
        // RData follows the 17 setup bytes; uiParsedData gets 17 + wIndex, 32 for the UPC-A
        // example above.
        for (i = 0; i < wIndex; i++)
            pParsedData[i + uiCommandBufferSize] = RData[i];

        uiParsedData[0] = wIndex + uiCommandBufferSize;


        return 0;
    }


    /*
     * Builds the command sequence for a 2D symbol (PDF417, QR Code, DataMatrix, MaxiCode).
     * Returns 0 on success and 103 for an unknown symbology.
     */
    private int bcMake2st(byte[] Data,
                          int DataSize,
                          int Symbology,
                          int Height,
                          int Width,
                          int Alignment,
                          int TextPosition,
                          byte[] pParsedData,
                          int[] uiParsedData) {
        // Each symbol is sent as GS ( k commands: setup, a store command whose pL and pH give the
        // data length plus 3, the data, then a print command.
        byte[] pdf417Cmd_Set_columnrow = new byte[16];
        byte[] pdf417Cmd_Set_width_mod = new byte[8];
        byte[] pdf417Cmd_Set_high_mod = new byte[8];
        byte[] pdf417Cmd_Set_store = new byte[8];
        byte[] pdf417Cmd_Set_print = new byte[8];


        byte[] QrCodeCmd_Set_model = new byte[9];
        byte[] QrCodeCmd_Set_mod = new byte[8];
        byte[] QrCodeCmd_Set_store = new byte[8];
        byte[] QrCodeCmd_Set_print = new byte[8];


        byte[] DataMatrix_Set_mod = new byte[8];
        byte[] DataMatrix_Set_store = new byte[8];
        byte[] DataMatrix_Set_print = new byte[8];


        byte[] MaxiCodeCmd_SetMode = new byte[8];
        byte[] MaxiCodeCmd_Set_store = new byte[8];
        byte[] MaxiCodeCmd_Set_print = new byte[8];


        int i, k;

        pdf417Cmd_Set_columnrow[0] = 29;        /* FunctionCode */
        pdf417Cmd_Set_columnrow[1] = 40;        /* '(' */
        pdf417Cmd_Set_columnrow[2] = 107;       /* 'k' */
        pdf417Cmd_Set_columnrow[3] = (byte) (3 % 256);            /* pL = 3 */
        pdf417Cmd_Set_columnrow[4] = (byte) (3 / 256);            /* pH = 0 */
        pdf417Cmd_Set_columnrow[5] = 48;        /* cn = 48 */
        pdf417Cmd_Set_columnrow[6] = 65;        /* fn = 65 */
        pdf417Cmd_Set_columnrow[7] = 0;                /* p1 = 0 */
        pdf417Cmd_Set_columnrow[8] = 29;        /* FunctionCode */
        pdf417Cmd_Set_columnrow[9] = 40;        /* '(' */
        pdf417Cmd_Set_columnrow[10] = 107;      /* 'k' */
        pdf417Cmd_Set_columnrow[11] = (byte) (3 % 256);            /* pL = 3 */
        pdf417Cmd_Set_columnrow[12] = (byte) (3 / 256);            /* pH = 0 */
        pdf417Cmd_Set_columnrow[13] = 48;       /* cn = 48 */
        pdf417Cmd_Set_columnrow[14] = 66;       /* fn = 66 */
        pdf417Cmd_Set_columnrow[15] = 0;                /* r1 = 0 */


        pdf417Cmd_Set_width_mod[0] = 29;        /* FunctionCode */
        pdf417Cmd_Set_width_mod[1] = 40;        /* '(' */
        pdf417Cmd_Set_width_mod[2] = 107;       /* 'k' */
        pdf417Cmd_Set_width_mod[3] = (byte) (3 % 256);            /* pL = 3 */
        pdf417Cmd_Set_width_mod[4] = (byte) (3 / 256);            /* pH = 0 */
        pdf417Cmd_Set_width_mod[5] = 48;        /* cn = 48 */
        pdf417Cmd_Set_width_mod[6] = 67;        /* fn = 67 */
        pdf417Cmd_Set_width_mod[7] = 3;


        pdf417Cmd_Set_high_mod[0] = 29;        /* FunctionCode */
        pdf417Cmd_Set_high_mod[1] = 40;        /* '(' */
        pdf417Cmd_Set_high_mod[2] = 107;       /* 'k' */
        pdf417Cmd_Set_high_mod[3] = (byte) (3 % 256);            /* pL = 3 */
        pdf417Cmd_Set_high_mod[4] = (byte) (3 / 256);            /* pH = 0 */
        pdf417Cmd_Set_high_mod[5] = 48;        /* cn = 48 */
        pdf417Cmd_Set_high_mod[6] = 68;        /* fn = 68 */
        pdf417Cmd_Set_high_mod[7] = 3;                /* h = 3 */


        pdf417Cmd_Set_store[0] = 29;            /* FunctionCode */
        pdf417Cmd_Set_store[1] = 40;            /* '(' */
        pdf417Cmd_Set_store[2] = 107;           /* 'k' */
        // Bytes 3 and 4 of the store commands are set per call from the data length; bytes left
        // unset, such as byte 4 of the print commands, stay 0 from allocation.
        pdf417Cmd_Set_store[5] = 48;            /* cn = 48 */
        pdf417Cmd_Set_store[6] = 80;            /* fn = 80 */
        pdf417Cmd_Set_store[7] = 48;            /* m = 48 */


        pdf417Cmd_Set_print[0] = 29;            /* FunctionCode */
        pdf417Cmd_Set_print[1] = 40;            /* '(' */
        pdf417Cmd_Set_print[2] = 107;           /* 'k' */
        pdf417Cmd_Set_print[3] = (byte) (3 % 256);                /* pL = 3 */
        pdf417Cmd_Set_print[5] = 48;            /* cn = 48 */
        pdf417Cmd_Set_print[6] = 81;            /* fn = 81 */
        pdf417Cmd_Set_print[7] = 48;            /* m = 48 */


        QrCodeCmd_Set_model[0] = 29;
        QrCodeCmd_Set_model[1] = 40;
        QrCodeCmd_Set_model[2] = 107;
        QrCodeCmd_Set_model[3] = 4;
        QrCodeCmd_Set_model[5] = 49;
        QrCodeCmd_Set_model[6] = 65;
        QrCodeCmd_Set_model[7] = 50;

        QrCodeCmd_Set_mod[0] = 29;
        QrCodeCmd_Set_mod[1] = 40;
        QrCodeCmd_Set_mod[2] = 107;
        QrCodeCmd_Set_mod[3] = 3;
        QrCodeCmd_Set_mod[5] = 49;
        QrCodeCmd_Set_mod[6] = 67;
        QrCodeCmd_Set_mod[7] = 3;

        QrCodeCmd_Set_store[0] = 29;
        QrCodeCmd_Set_store[1] = 40;
        QrCodeCmd_Set_store[2] = 107;
        QrCodeCmd_Set_store[5] = 49;
        QrCodeCmd_Set_store[6] = 80;
        QrCodeCmd_Set_store[7] = 48;

        QrCodeCmd_Set_print[0] = 29;
        QrCodeCmd_Set_print[1] = 40;
        QrCodeCmd_Set_print[2] = 107;
        QrCodeCmd_Set_print[3] = 3;
        QrCodeCmd_Set_print[5] = 49;
        QrCodeCmd_Set_print[6] = 81;
        QrCodeCmd_Set_print[7] = 48;


        DataMatrix_Set_mod[0] = 29;
        DataMatrix_Set_mod[1] = 40;
        DataMatrix_Set_mod[2] = 107;
        DataMatrix_Set_mod[3] = 3;
        DataMatrix_Set_mod[5] = 51;
        DataMatrix_Set_mod[6] = 67;
        DataMatrix_Set_mod[7] = 3;

        DataMatrix_Set_store[0] = 29;
        DataMatrix_Set_store[1] = 40;
        DataMatrix_Set_store[2] = 107;
        DataMatrix_Set_store[5] = 51;
        DataMatrix_Set_store[6] = 80;
        DataMatrix_Set_store[7] = 48;

        DataMatrix_Set_print[0] = 29;
        DataMatrix_Set_print[1] = 40;
        DataMatrix_Set_print[2] = 107;
        DataMatrix_Set_print[3] = 3;
        DataMatrix_Set_print[5] = 51;
        DataMatrix_Set_print[6] = 81;
        DataMatrix_Set_print[7] = 48;


        MaxiCodeCmd_SetMode[0] = 29;
        MaxiCodeCmd_SetMode[1] = 40;
        MaxiCodeCmd_SetMode[2] = 107;
        MaxiCodeCmd_SetMode[3] = 3;
        MaxiCodeCmd_SetMode[5] = 50;
        MaxiCodeCmd_SetMode[6] = 65;
        MaxiCodeCmd_SetMode[7] = 50;

        MaxiCodeCmd_Set_store[0] = 29;
        MaxiCodeCmd_Set_store[1] = 40;
        MaxiCodeCmd_Set_store[2] = 107;
        MaxiCodeCmd_Set_store[5] = 50;
        MaxiCodeCmd_Set_store[6] = 80;
        MaxiCodeCmd_Set_store[7] = 48;

        MaxiCodeCmd_Set_print[0] = 29;
        MaxiCodeCmd_Set_print[1] = 40;
        MaxiCodeCmd_Set_print[2] = 107;
        MaxiCodeCmd_Set_print[3] = 3;
        MaxiCodeCmd_Set_print[5] = 50;
        MaxiCodeCmd_Set_print[6] = 81;
        MaxiCodeCmd_Set_print[7] = 48;

        switch (Symbology) {
            case BXL_BCS_PDF417:
                for (i = 0; i < pdf417Cmd_Set_columnrow.length; i++)
                    pParsedData[i] = pdf417Cmd_Set_columnrow[i];
                uiParsedData[0] = pdf417Cmd_Set_columnrow.length;

                // The PDF417 module width becomes 3 for any Width above 2 and 2 otherwise.
                if (Width > 2)
                    Width = 3;
                else
                    Width = 2;
                pdf417Cmd_Set_width_mod[7] = (byte) (Width & 0xff);

                for (i = 0; i < pdf417Cmd_Set_width_mod.length; i++)
                    pParsedData[uiParsedData[0] + i] = pdf417Cmd_Set_width_mod[i];
                uiParsedData[0] += pdf417Cmd_Set_width_mod.length;

                for (i = 0; i < pdf417Cmd_Set_high_mod.length; i++)
                    pParsedData[uiParsedData[0] + i] = pdf417Cmd_Set_high_mod[i];
                uiParsedData[0] += pdf417Cmd_Set_high_mod.length;

                // Example: 300 data bytes give k 303, stored as pL 47 and pH 1.
                k = DataSize + 3;
                pdf417Cmd_Set_store[3] = (byte) (k % 256 & 0xff);
                pdf417Cmd_Set_store[4] = (byte) (k / 256 & 0xff);

                for (i = 0; i < pdf417Cmd_Set_store.length; i++)
                    pParsedData[uiParsedData[0] + i] = pdf417Cmd_Set_store[i];
                uiParsedData[0] += pdf417Cmd_Set_store.length;

                for (i = 0; i < DataSize; i++)
                    pParsedData[uiParsedData[0] + i] = Data[i];
                uiParsedData[0] += DataSize;

                for (i = 0; i < pdf417Cmd_Set_print.length; i++)
                    pParsedData[uiParsedData[0] + i] = pdf417Cmd_Set_print[i];
                uiParsedData[0] += pdf417Cmd_Set_print.length;

                break;

            case BXL_BCS_QRCODE_MODEL2:
            case BXL_BCS_QRCODE_MODEL1:
                if (Symbology == BXL_BCS_QRCODE_MODEL1)
                    QrCodeCmd_Set_model[7] = 49;
                else
                    QrCodeCmd_Set_model[7] = 50;

                for (i = 0; i < QrCodeCmd_Set_model.length; i++)
                    pParsedData[i] = QrCodeCmd_Set_model[i];
                uiParsedData[0] = QrCodeCmd_Set_model.length;
                // The QR module size is held to 1 to 8.
                if (Width > 8)
                    Width = 8;
                else if (Width < 1)
                    Width = 1;
                QrCodeCmd_Set_mod[7] = (byte) (Width & 0xff);

                for (i = 0; i < QrCodeCmd_Set_mod.length; i++)
                    pParsedData[uiParsedData[0] + i] = QrCodeCmd_Set_mod[i];
                uiParsedData[0] += QrCodeCmd_Set_mod.length;

                k = DataSize + 3;
                QrCodeCmd_Set_store[3] = (byte) (k % 256 & 0xff);
                QrCodeCmd_Set_store[4] = (byte) (k / 256 & 0xff);

                for (i = 0; i < QrCodeCmd_Set_store.length; i++)
                    pParsedData[uiParsedData[0] + i] = QrCodeCmd_Set_store[i];
                uiParsedData[0] += QrCodeCmd_Set_store.length;

                for (i = 0; i < DataSize; i++)
                    pParsedData[uiParsedData[0] + i] = Data[i];
                uiParsedData[0] += DataSize;

                for (i = 0; i < QrCodeCmd_Set_print.length; i++)
                    pParsedData[uiParsedData[0] + i] = QrCodeCmd_Set_print[i];
                uiParsedData[0] += QrCodeCmd_Set_print.length;

                break;

            case BXL_BCS_DATAMATRIX:
                // DataMatrix width: above 8 becomes 7 and below 2 becomes 2, so 8 stays 8 and 9
                // becomes 7.
                if (Width > 8)
                    Width = 7;

                if (Width < 2)
                    Width = 2;

                DataMatrix_Set_mod[7] = (byte) (Width & 0xff);

                for (i = 0; i < DataMatrix_Set_mod.length; i++)
                    pParsedData[i] = DataMatrix_Set_mod[i];
                uiParsedData[0] = DataMatrix_Set_mod.length;


                k = DataSize + 3;
                DataMatrix_Set_store[3] = (byte) (k % 256 & 0xff);
                DataMatrix_Set_store[4] = (byte) (k / 256 & 0xff);

                for (i = 0; i < DataMatrix_Set_store.length; i++)
                    pParsedData[uiParsedData[0] + i] = DataMatrix_Set_store[i];

                uiParsedData[0] += DataMatrix_Set_store.length;

                for (i = 0; i < DataSize; i++)
                    pParsedData[uiParsedData[0] + i] = Data[i];
                uiParsedData[0] += DataSize;

                for (i = 0; i < DataMatrix_Set_print.length; i++)
                    pParsedData[uiParsedData[0] + i] = DataMatrix_Set_print[i];
                uiParsedData[0] += DataMatrix_Set_print.length;

                break;

            case BXL_BCS_MAXICODE_MODE2:
            case BXL_BCS_MAXICODE_MODE3:
            case BXL_BCS_MAXICODE_MODE4:
                // MaxiCode mode byte 50, 51 or 52 for modes 2, 3 and 4.
                if (Symbology == BXL_BCS_MAXICODE_MODE2)
                    MaxiCodeCmd_SetMode[7] = 50;
                else if (Symbology == BXL_BCS_MAXICODE_MODE3)
                    MaxiCodeCmd_SetMode[7] = 51;
                else
                    MaxiCodeCmd_SetMode[7] = 52;

                for (i = 0; i < MaxiCodeCmd_SetMode.length; i++)
                    pParsedData[i] = MaxiCodeCmd_SetMode[i];
                uiParsedData[0] = MaxiCodeCmd_SetMode.length;

                k = DataSize + 3;
                MaxiCodeCmd_Set_store[3] = (byte) (k % 256 & 0xff);
                MaxiCodeCmd_Set_store[4] = (byte) (k / 256 & 0xff);

                for (i = 0; i < MaxiCodeCmd_Set_store.length; i++)
                    pParsedData[uiParsedData[0] + i] = MaxiCodeCmd_Set_store[i];
                uiParsedData[0] += MaxiCodeCmd_Set_store.length;

                for (i = 0; i < DataSize; i++)
                    pParsedData[uiParsedData[0] + i] = Data[i];
                uiParsedData[0] += DataSize;

                for (i = 0; i < MaxiCodeCmd_Set_print.length; i++)
                    pParsedData[uiParsedData[0] + i] = MaxiCodeCmd_Set_print[i];
                uiParsedData[0] += MaxiCodeCmd_Set_print.length;

                break;

            default:
                return 103;
        }
        return 0;
    }


    /**
     * Appends all of Buff to the accumulator.
     */
    private int inputOutBuffer_init(byte[] Buff) {
        return inputOutBuffer(Buff, Buff.length);
    }

    /* Sends the buffer up to uiCount times, stopping at the first failure. */
    private int inputOutBuffer_uiCount(byte[] Buff, int uiLength, int uiCount) {
        int returnvalue;
        int Count;

        returnvalue = 0;

        // ptrPrintEscText uses this for the n line feeds of ESC|nlF.
        for (Count = 0; Count < uiCount; Count++) {
            returnvalue = inputOutBuffer(Buff, uiLength);

            if (returnvalue != 0)
                break;
        }

        return returnvalue;
    }

    private int inputOutBuffer(byte[] Buff, int uiLength){
		// Appends uiLength bytes of Buff to the shared accumulator, growing it first when they do
		// not fit: the new capacity is the current content plus uiLength plus 999, and the content
		// is copied across. Example: 990 bytes held in 999, adding 20 makes a capacity of 2009. It
		// returns 0.
		int i;
		int tem_current_size;
		int needBytes;

		if((globaliOutBuffer_Size + uiLength) > globaliOutBuffer_MaxLength){
			ByteBuffer TemglobaliOutBuffer_ByteBuffer = ByteBuffer.allocate(globaliOutBuffer_Size);
			byte[] tem_point_buffer = TemglobaliOutBuffer_ByteBuffer.array();
			for(i=0;i<globaliOutBuffer_Size;i++){
				tem_point_buffer[i] = globaliOutBuffer_iOutBuffer[i];
			}
			tem_current_size = globaliOutBuffer_Size;
			needBytes = globaliOutBuffer_Size+uiLength+999;

			((Buffer) globaliOutBuffer_ByteBuffer).clear();
			globaliOutBuffer_ByteBuffer = null;

			globaliOutBuffer_ByteBuffer = ByteBuffer.allocate(needBytes);
			globaliOutBuffer_iOutBuffer = globaliOutBuffer_ByteBuffer.array();
			globaliOutBuffer_MaxLength = needBytes;       //new max size
			globaliOutBuffer_Size = 0;
			for(i=0;i<tem_current_size;i++){
				globaliOutBuffer_iOutBuffer[globaliOutBuffer_Size + i] = tem_point_buffer[i];
			}
			globaliOutBuffer_Size = tem_current_size;
			tem_point_buffer = null;

			((Buffer) TemglobaliOutBuffer_ByteBuffer).clear();
		}

		for(i=0;i<uiLength;i++){
			globaliOutBuffer_iOutBuffer[globaliOutBuffer_Size+i] = Buff[i];
		}
		globaliOutBuffer_Size += uiLength;

		return 0;
	}

	/**
	 * Logs each byte of Data in decimal and hex when logenable is set, and does nothing otherwise.
	 */
	public void PrintOutput(String FunctionName,	byte[] Data)
	{
		char[] HexData = new char[2];
		int	i;

		if(logenable){
			for( i= 0; i < Data.length ; i++){
				DexToHex(Data[i],HexData);
				Log.i("BXLSERVICE", FunctionName+"Data["+i+"]= Dec:"+Data[i]+", Hex:0x"+HexData[0]+HexData[1]);
			}
		}
	}

	/**
	 * Writes the two lowercase hex digits of the byte's unsigned value into CharData: 0xAB gives
	 * 'a' 'b' and -1 gives 'f' 'f'.
	 */
	public void DexToHex(byte Data, char[] CharData){
		byte temData0;
		byte temData1;

		temData0 = (byte)((Data & 0xFF) / 16);
		temData1 = (byte)((Data & 0xFF) % 16);
		if(temData0 < 10){
			CharData[0] = (char)(temData0 + 0x30);
		}
		else{
			CharData[0] = (char)((temData0 - 10) + 0x61);
		}

		if(temData1 < 10){
			CharData[1] = (char)(temData1 + 0x30);
		}
		else{
			CharData[1] = (char)((temData1 - 10) + 0x61);
		}
	}

	/**
	 * Waits up to waitTime milliseconds on the Runtime object's monitor; no code here notifies it,
	 * so it works as a timed pause, and an interrupt ends it early without error.
	 */
	private static void mywait(int waitTime){
		Runtime runtimein = Runtime.getRuntime();
		synchronized(runtimein){
			try{
			   runtimein.wait(waitTime);
			}
			catch(InterruptedException interruptedexception){
			}
		}
	}

	private void checkGC(){
		System.runFinalization();
		System.gc();
	}

	//Bluetooth Thread to connect Thread
	private class ConnectThread extends Thread{

		/**
		 * Also stores the device in mDevice; a socket creation failure leaves mSocket null and
		 * clears connectState.
		 */
		public ConnectThread(BluetoothDevice device){
		   BluetoothSocket tmp = null;
		   Log.e("BXLSERVICE", "Bluetooth ConnectThread ..");
		   mDevice = device;
		   // Get a BluetoothSocket to connect with the given BluetoothDevice
			try{
			   tmp = mDevice.createRfcommSocketToServiceRecord(MY_UUID);
			}catch(IOException e1){
			   e1.printStackTrace();
			   connectState = false;
			}
			mSocket = tmp;
		}

		/**
		 * Opens the TCP socket here, on the caller's thread, blocking until it connects or fails;
		 * wSocket stays null on failure, which Connect(String, int) checks.
		 */
		public ConnectThread(String Addr, int Port){
			wSocket = null;
			try{
			   wSocket = new Socket(Addr,Port);
			}catch(IOException e){
				e.printStackTrace();
				connectState = false;
			}
		 }

		@Override
		public void run(){
			// Cancel discovery
			if( mAdapter.isDiscovering()){
				Log.i("BXLSERVICE", "BXLSERVICE cancelDiscovery");
				mAdapter.cancelDiscovery();
			}
			try{
				// Connect the Device through the socket. This will block until it succeeds or throws an Exception
				Log.i("BXLSERVICE", "BXLSERVICE connect thread try connect bluetooth socket");
				// Blocks until connected or an exception. With no socket (its creation failed in
				// the constructor) the thread ends at once, and Connect reports the failure.
				if(mSocket == null)
					return;
				mSocket.connect();
			}catch(IOException connectException ){
				//Unable to connect, close the socket and fail
				connectException.printStackTrace();
				// On failure mSocket is closed and set to null, the signal the Connect loops wait
				// for.
				connectState = false;
				try{
					if(mSocket != null){
						mSocket.close();
						mSocket = null;
					}
				}catch(IOException closeException){
					closeException.printStackTrace();
				}
				Log.i("BXLSERVICE", "BXLSERVICE connection errors");
				return;
			}
			Log.i("BXLSERVICE", "BXLSERVICE connection : mConnectThread connection complete..");
		}

		/**
		 * Closes mSocket if there is one, otherwise wSocket, and marks the link down.
		 */
		public void cancel() {
			try{
				Log.i("BXLSERVICE", "ConnectThread close socket");
				connectState = false;
				// the Bluetooth socket while there is one (Com_Mode becomes 1 only once the connect
				// has succeeded, so a timed-out connect is closed here too), otherwise WIFI socket
				if( mSocket != null){
					if(mSocket != null){
						mSocket.close();
						mSocket = null;
					}
				}
				else{
					if(wSocket != null){
						wSocket.close();
						wSocket = null;
					}
				}
				
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}

	//Bluetooth Thread to Communicate Thread
	private class ConnectedThread extends Thread{

		/**
		 * Scratch pair for DexToHex while logging received bytes.
		 */
		char[]	HexValue = new char[2];
		//send Connect Socket for Bluetooth
		public ConnectedThread(BluetoothSocket socket){
			// Takes the Bluetooth socket's streams into the shared mInStream and mOutStream, which
			// write also uses.
			Log.i("BXLSERVICE", "ConnectedThread_Start");
			//in put & out put  Stream Temp for set  In out put Stream
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try{
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			}catch(IOException e){
				e.printStackTrace();
				connectState = false;
			}
			mInStream = tmpIn;
			mOutStream = tmpOut;
		}

		/**
		 * Same as above for a TCP socket.
		 */
		public ConnectedThread(Socket socket){	//Socket for WIFI
			Log.i("BXLSERVICE", "ConnectedThread_Start");
			try{
				mInStream = socket.getInputStream();
				mOutStream = socket.getOutputStream();
			}catch(IOException e){
				e.printStackTrace();
				connectState = false;
			}
		}

		/**
		 * Reader loop until bTerminate: while recievedState is true it only sleeps 100 ms between
		 * checks; once a caller clears it, it reads chunks into recvBuffer2, appends them to
		 * recvBuffer and, when the reply is complete for the current MsgType, sets recvBytes to
		 * the total and recievedState to true. An IOException, including the end of the stream,
		 * ends the thread and marks the link down.
		 */
		@Override
		public void run(){
			// Bytes gathered so far for the current reply; only this thread uses it.
			int recvRecord = 0;
			Log.i("BXLSERVICE", "ConnectedThread Run Starated");
			try{
				while(!bTerminate)
				{
					//Mssage Reading to MsgType
					if(recievedState){//StandBYGet_message
						if(logenable){
							Log.i("BXLSERVICE", "Thread(run) : Thread count :" + Thread.activeCount() + "\n");
						}
						try{Thread.sleep(100);}catch(InterruptedException e){e.printStackTrace();}
					}else{
						Log.i("BXLSERVICE", "ConnectedThread(StandBYGet_message)");
						// Blocks until at least one byte arrives; -1 means the printer closed the
						// link, which ends the reader as a read error does.
						recvBytes = mInStream.read(recvBuffer2,0,1024);
						if(recvBytes < 0)
							throw new IOException("end of stream");
						
						Log.i("BXLSERVICE", "ConnectedThread(Get_throw away message)");
						if(recievedState){
							Log.i("BXLSERVICE", "throw away message");
						}

						// A chunk that would overrun the 3074-byte buffer restarts gathering at
						// zero, dropping the partial reply.
						if(recvRecord + recvBytes > recvBuffer.length){
							Log.i("BXLSERVICE", "recvBuffer full, discard incomplete message");
							recvRecord = 0;
						}

						for(int i=0;i<recvBytes;i++){
							recvBuffer[recvRecord + i] = recvBuffer2[i];
						}
						recvRecord += recvBytes;
						
						if(logenable){
							Log.i("BXLSERVICE", "Recv Ok : " + recvBytes + " "+ recvRecord);
							for(int i=0;i<recvRecord;i++){
								DexToHex(recvBuffer[i],HexValue);
								Log.i("BXLSERVICE", " recvBuffer[" + i + "] = Dec: "+recvBuffer[i]+" ,Hex :0x"+HexValue[0]+HexValue[1]);
							}
						}

						// MsgType 0: the first chunk completes the reply.
						if(MsgType == 0){
							if(logenable){
								Log.i("BXLSERVICE", "MsgType == 0");
							}

							if(recvRecord >= 1){
								Log.i("BXLSERVICE", "asembly message ok");
								recvBytes = recvRecord;
								recvRecord = 0;
								recievedState = true;
							}
						}

						// MsgType 1: complete at 4 bytes or more.
						if(MsgType == 1){
							if(logenable){
								Log.i("BXLSERVICE", "MsgType == 1");
							}

							if(recvRecord >= 4){
								Log.i("BXLSERVICE", "asembly message ok");
								recvBytes = recvRecord;
								recvRecord = 0;
								recievedState = true;
							}
						}

						if(MsgType == 2){// Frame: STX, 'A'..'G', '1', ..., ETX, CR, LF
							if(logenable){
								Log.i("BXLSERVICE", "MsgType == 2");
							}

							// A complete card frame is parsed into the tracks at once;
							// recievedState stays false, so the reader goes on reading the next
							// card.
							if((recvRecord >= 3)&&
								(recvBuffer[recvRecord-3] == 3)&&(recvBuffer[recvRecord-2] == 0x0D)&&(recvBuffer[recvRecord-1] == 0x0A)&&
								(recvBuffer[0] == 2)&&(recvBuffer[2] == 0x31)
								&&((recvBuffer[1] == 0x41)||(recvBuffer[1] == 0x42)||(recvBuffer[1] == 0x43)||(recvBuffer[1] == 0x44)
								||(recvBuffer[1] == 0x45)||(recvBuffer[1] == 0x46)||(recvBuffer[1] == 0x47))
								)
							{
								recvBytes = recvRecord;
								recvRecord = 0;
								ptrmsrGetDataReceiveData(recvBuffer, recvBytes);
								recvBytes = 0;
							}
						}

						// MsgType 3, used by IcApdu: complete at 5 bytes or more.
						if(MsgType == 3){
							if(logenable){
								Log.i("BXLSERVICE", "MsgType == 3");
							}

							if(recvRecord >= 5){
								Log.i("BXLSERVICE", "asembly message ok");
								recvBytes = recvRecord;
								recvRecord = 0;
								recievedState = true;
							}

						}
					}

				}
			}catch(IOException e){
				e.printStackTrace();
				Log.i("BXLSERVICE", "ConnectedThread IOException..");
				connectState = false;
			}
		}

		/**
		 * Writes and flushes on the caller's thread; an IOException marks the link down and
		 * returns 402.
		 */
		public int write(byte[] bytes){
			try{
				mOutStream.write(bytes);
				mOutStream.flush();
			}catch(IOException e){
				e.printStackTrace();
				connectState = false;
				Log.i("BXLSERVICE", "Data Write IOException..");
				return 402;
			}
			return 0;
		}

		/**
		 * Closes both streams, which also ends a read blocked in run, then the socket that matches
		 * Com_Mode.
		 */
		public void cancel(){
			try{
				Log.i("BXLSERVICE", "ConnectedThread close socket");
				connectState = false;
				if(mInStream != null){
					mInStream.close();
					mInStream = null;
				}
				if(mOutStream != null){
					mOutStream.close();
					mInStream = null;
				}
				// Com_Mode 1: Bluetooth, otherwise WIFI socket
				if( Com_Mode == Com_BlueTooth){
					if(mSocket != null){
						mSocket.close();
						mSocket = null;
					}
				}
				else{
					if(wSocket != null){
						wSocket.close();
						wSocket = null;
					}
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
}
