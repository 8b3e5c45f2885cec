package com.bixolon.android.library;
import android.os.SystemClock;
import android.util.Log;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BxlService {
	public static int iMsrReadMode = 1;
	private static final byte[] IC_ApduHeader = {0x1F, 0x53, (byte)0x15};

	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;

	private ArrayList<ByteBuffer> NVImageAddressList;

	private boolean recievedState = true;
	private boolean connectState = false;
	private int MsgType;
	private int recvBytes;
	private byte[] recvBuffer = new byte[3074];
	private byte[] recvBuffer2 = new byte[1024];
	private int m_lState = 600;
	private int StatusCheck = 0;
	
	private boolean bTerminate = false;
	private int PrinterModelID;

    public int Directio(byte[] pSend, int uiLength, byte[] pReceive, int[] uiReceiveLength)
    {
    	Log.i("BXLSERVICE", "Directio");

    	if (m_lState == 605 || m_lState == 604)
    	{
    		return 103;
    	}

    	// uiLength is only checked for zero; the whole pSend array is written regardless of its
    	// value.
    	if (pSend == null || uiLength == 0 || pReceive == null || uiReceiveLength[0] == 0)
    	{
    		return 201;
    	}

    	// Statuses 603, 604 and 605 are still allowed to send, so only other nonzero statuses
    	// block the exchange.
    	int status = GetStatus();
    	if (status != 0 && status != 604 && status != 605 && status != 603)
    	{
    		Log.e("BXLSERVICE", "Directio_Printer status fail : " + status);
    		return status;
    	}

    	int ret2 = write(pSend);
    	if (ret2 == 402)
    	{
    		connectState = false;
    		Log.e("BXLSERVICE", "DirectioSendData_write_ERROR");
    		recievedState = true;
    		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
    		// Setting bTerminate and waiting 100 ms gives the receive thread a chance to leave its
    		// loop before its socket is closed.
    		if (mConnectedThread != null) {mConnectedThread.interrupt(); bTerminate = true; SystemClock.sleep(100); mConnectedThread.cancel(); mConnectedThread = null;}
    		Log.e("BXLSERVICE", "DirectioSendData_Unable to write; closed the socket and get out");
    		return ret2;
    	}

    	// These counters are reset only after a successful write, so a reply that arrives before
    	// they are reset is discarded.
    	MsgType = 0;
    	recvBytes = 0;
    	recievedState = false;

    	// wait for the response, polling every 100 ms
    	for (int Indexi = 0; Indexi <= 100; Indexi++)
    	{
    		if (recievedState && recvBytes != 0)
    		{
    			// A reply larger than the caller's buffer is dropped and reported as 102;
    			// uiReceiveLength keeps its original value.
    			if (recvBytes > uiReceiveLength[0])
    			{
    				recvBytes = 0;
    				recievedState = true;
    				return 102;
    			}
    			for (int Indexj = 0; Indexj < recvBytes; Indexj++)
    			{
    				// The caller supplies the capacity in uiReceiveLength[0] and gets back the
    				// number of bytes actually copied.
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
    	Log.i("BXLSERVICE", "IcApdu");

    	// Unless iMsrReadMode is 8, state 604 rejects the exchange before anything is sent.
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
    	// The length is sent as a single byte, so any uiLength above 255 wraps and no longer
    	// matches the bytes that follow.
    	SendBufferByte.array()[IC_ApduHeader.length] = (byte) uiLength;
    	for (int Indexi = 0; Indexi < uiLength; Indexi++)
    	{
    		SendBufferByte.array()[IC_ApduHeader.length + 1 + Indexi] = pApdu[Indexi];
    	}

    	MsgType = 3;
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

    	recievedState = false;
    	recvBytes = 0;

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
    			if (recvBuffer[0] == 2 && recvBuffer[1] == -128)
    			{
    				// response data starts at offset 4, result code is at offset 3
    				for (int Indexj = 0; Indexj < recvBytes - 5; Indexj++)
    				{
    					pReceive[Indexj] = recvBuffer[Indexj + 4];
    				}
    				// Five bytes of framing are dropped: four before the payload and one after it.
    				// A 12-byte reply yields 7 bytes of response data.
    				uiReceiveLength[0] = recvBytes - 5;
    				// The device result byte is returned directly, so a negative byte becomes a
    				// negative return value and 0 means success; callers cannot tell it apart from
    				// a local error code by sign alone.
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

    	// This overwrites the MsgType of 2 set just above, so in state 604 only the reset of
    	// recievedState from that block takes effect.
    	MsgType = 1;
    	recvBytes = 0;
    	recievedState = false;
    	// A write failure does not return here; the loop below still polls for up to about 10
    	// seconds and then ends in the read-failure path.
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
    				&& recvBuffer2[2] == 100 && recvBuffer2[recvBuffer2.length - 1] == 0)
    		{
    			try
    			{
    				// Skips the three-byte prefix and the trailing byte; a 12-byte reply gives an
    				// 8-character name before trim.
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
    		
    	// Capacity is command, two setting bytes, the PIN, a CR, the name and a CR. Name
    	// characters are cast to one byte each, so non-ASCII characters are truncated rather than
    	// encoded.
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
    			// Returning here happens before MsgType and recievedState are reset for the write,
    			// so only the 604 adjustments above remain in effect.
    			return 201;
    		}
    		SendBufferByte.put(PINCode);  
    	
    		SendBufferByte.put((byte)'\r');  
    	
    		for(int Indexi=0; Indexi<PrinterName.length();Indexi++)
    		{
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
    	
    	// The model is queried once and cached in PrinterModelID; later calls return the cached
    	// 2000 or 3000 without touching the link.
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
        	        		// The whole 1024-byte buffer is decoded, so bytes left over from
        	        		// earlier replies can also match a model string.
        	        		String str = new String(recvBuffer2);    
				            //[Getting printer model] SPP-R200 = 2000, SPP-R300 = 3000
				            if(str.indexOf("SPP-R200") >= 0) 
				            {
				                PrinterModelID = 2000;
				    		}
				            else if(str.indexOf("SPP-R300") >= 0)
				            {
				    			PrinterModelID = 3000;
				    		}
				            else
				            {
				    			// An unrecognised reply returns 103 straight out of the loop,
				    			// skipping the link teardown that other read failures perform.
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
	    
	    // Callers compare this value with 2000 and 3000; status codes returned on earlier paths
	    // fall into their "unsupported model" branch.
	    return PrinterModelID;
    }

    public int PrintNVImage(int ImageIndex)
    {
    	int ret = -1;
    	// On the 2000 model the index is sent as a single raw byte.
    	byte[] command1 = {(byte) 0x08, (byte) 0x5e, (byte) 0x4c, (byte) 0x04, (byte) 0x00, (byte) 0x45, (byte) ImageIndex, (byte) 0x01, (byte) 0x01}; // Print Flash User Memory
    	// On the 3000 model the index is sent as two ASCII digits, for example 7 becomes '0','7'.
    	// Only 0..99 fit; larger values produce non-digit bytes.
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
		
		int PrinterModelID = GetPrinterModel();
		
		if (PrinterModelID == 2000)
		{
			command = command1;
		}
		else if (PrinterModelID == 3000)
		{			
	    	command = command2;
		}
	    else
	    {
	    	// unsupported model
	    	return 103;
	    }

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

	    if (PrinterModelID == 2000)
	    {
	    	command = command1;	    	
	    	// The 2000 model is driven through a fixed 78 slots, indices 0..77, whether or not
	    	// each holds an image.
	    	iLoopCount = 78;	    	
	    }
	    else if (PrinterModelID == 3000)
	    {
	    	command = command2;
			// The 3000 model prints only the addresses reported by the printer; each list entry
			// supplies the two address bytes written at offsets 7 and 8.
			ret = GetNVImageAddressList();
			if (ret != 0)
			{
				return ret;	
			}    
			iLoopCount = NVImageAddressList.size();
	    }
	    else
	    {
	    	// unsupported model
	    	return 103;
	    }
    	
    	MsgType = 1; 
    	recvBytes = 0; 
    	recievedState = false;

		for (int Indexi=0; Indexi < iLoopCount; Indexi++)
		{
    	    if (PrinterModelID == 2000)
    	    {
    	    	// The same array is reused for each write, so only the index bytes change between
    	    	// iterations.
    	    	command[6] = (byte) Indexi;
    	    }
    	    else if (PrinterModelID == 3000)
    	    {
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

    public int RemoveNVImage(int Index)
    {
    	int ret = -1;
    	// The index is encoded as two ASCII digits, the same way as in PrintNVImage for the 3000
    	// model, and only 0..99 fit.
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
		
	    if (PrinterModelID != 3000)
	    {
	    	// only supported on the SPP-R300
	    	return 103;
	    }    	
    	
    	MsgType = 1;
    	recvBytes = 0; 
    	recievedState = false;
    	
    	int ret2 = write(command);
    	
    	// Unlike the other NV image methods, any nonzero write result here tears down the
    	// connection, not just 402.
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
    	
	    if (PrinterModelID == 2000)
	    {
	    	command = command1;	    	
	    }
	    else if(PrinterModelID == 3000)
	    {
        	command = command2;
	    }
	    else
	    {
	    	// unsupported model
	    	return 103;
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
}
