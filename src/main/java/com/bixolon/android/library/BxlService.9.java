package com.bixolon.android.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.UUID;

public class BxlService {
    //Variable Declaration
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    private BluetoothAdapter mAdapter = null;
    private BluetoothDevice mDevice = null;
    private BluetoothSocket mSocket = null;
    private InputStream mInStream = null;
    private OutputStream mOutStream = null;
    private Socket wSocket = null;
    private boolean recievedState = true;
    private boolean connectState = false;
    //recvBuffer Array for Incomming Datas
    private byte[] recvBuffer = new byte[3074];
    private byte[] recvBuffer2 = new byte[1024];
    private int recvBytes;
    private int MsgType;
    private boolean logenable = false;
    private int Com_Mode = 0;
    private byte[] globaliOutBuffer_iOutBuffer = null;
    private int globaliOutBuffer_MaxLength = 0;
    private int globaliOutBuffer_Size = 0;
    private ByteBuffer globaliOutBuffer_ByteBuffer = null;
    private boolean bTerminate = false;

    /**
     * Appends uiLength bytes of Buff to the growing output buffer; Buff must hold at least
     * uiLength bytes. Always returns 0.
     */
    private int inputOutBuffer(byte[] Buff, int uiLength){
		int i;
		int tem_current_size;
		int needBytes;

		// Grows the buffer to current size plus the new data plus 999 spare bytes, e.g. 10 stored
		// + 5 new gives a capacity of 1014, so small appends rarely reallocate. Existing bytes are
		// copied out first because the old array is replaced.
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

	public void DexToHex(byte Data, char[] CharData){
		byte temData0;
		byte temData1;

		// Splits the unsigned byte into high and low nibbles, e.g. 0xAB gives 10 and 11, written
		// as 'a' and 'b'. CharData must have room for two chars.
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
	 * Sleeps by waiting on a shared monitor for waitTime ms; an interrupt ends the wait early and
	 * is ignored.
	 */
	private static void mywait(int waitTime){
		long l = waitTime;
		Runtime runtimein = Runtime.getRuntime();
		synchronized(runtimein){
			try{
			   runtimein.wait(l);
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

		public ConnectThread(BluetoothDevice device){
		   BluetoothSocket tmp = null;
		   Log.e("BXLSERVICE", "Bluetooth ConnectThread ..");
		   mDevice = device;
		   // Get a BluetoothSocket to connect with the given BluetoothDevice
			try{
			   // MY_UUID is the Serial Port Profile UUID, so this opens an RFCOMM serial channel
			   // to the printer.
			   tmp = mDevice.createRfcommSocketToServiceRecord(MY_UUID);
			}catch(IOException e1){
			   e1.printStackTrace();
			   connectState = false;
			}
			mSocket = tmp;
		}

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
				// Blocks until connected or an exception; mSocket is null if socket creation
				// failed in the constructor.
				mSocket.connect();
			}catch(IOException connectException ){
				//Unable to connect, close the socket and fail
				connectException.printStackTrace();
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

		public void cancel() {
			try{
				Log.i("BXLSERVICE", "ConnectThread close socket");
				connectState = false;
				// Com_Mode 1: Bluetooth, otherwise WIFI socket
				if( Com_Mode == 1){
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

		char[]	HexValue = new char[2];
		//send Connect Socket for Bluetooth
		public ConnectedThread(BluetoothSocket socket){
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
			// Assigned even when getting a stream failed, leaving the field null.
			mInStream = tmpIn;
			mOutStream = tmpOut;
		}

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

		@Override
		public void run(){
			int recvRecord = 0;
			Log.i("BXLSERVICE", "ConnectedThread Run Starated");
			try{
				// The loop reads only while recievedState is false; otherwise it polls every 100
				// ms, so bTerminate is noticed within about one sleep unless a read is blocking.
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
						// Blocks until at least one byte arrives; recvBytes is -1 at end of
						// stream, which skips the copy loop below but still adds -1 to recvRecord.
						recvBytes = mInStream.read(recvBuffer2,0,1024);
						
						Log.i("BXLSERVICE", "ConnectedThread(Get_throw away message)");
						if(recievedState){
							Log.i("BXLSERVICE", "throw away message");
						}

						// If the next chunk would not fit in the 3074-byte buffer, the partial
						// message so far is dropped and accumulation restarts at index 0, so one
						// read of up to 1024 bytes always fits.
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

						if(MsgType == 0){
							if(logenable){
								Log.i("BXLSERVICE", "MsgType == 0");
							}

							// Types 0, 1 and 3 only need a minimum byte count (1, 4 and 5); once
							// reached, recvBytes holds the message length and recievedState stops
							// further reads until it is cleared again.
							if(recvRecord >= 1){
								Log.i("BXLSERVICE", "asembly message ok");
								recvBytes = recvRecord;
								recvRecord = 0;
								recievedState = true;
							}
						}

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

							// A frame is complete only when it starts STX, an uppercase letter
							// 'A'..'G', then '1', and ends ETX, CR, LF; until then bytes keep
							// accumulating across reads.
							if((recvRecord >= 3)&&
								(recvBuffer[recvRecord-3] == 3)&&(recvBuffer[recvRecord-2] == 0x0D)&&(recvBuffer[recvRecord-1] == 0x0A)&&
								(recvBuffer[0] == 2)&&(recvBuffer[2] == 0x31)
								&&((recvBuffer[1] == 0x41)||(recvBuffer[1] == 0x42)||(recvBuffer[1] == 0x43)||(recvBuffer[1] == 0x44)
								||(recvBuffer[1] == 0x45)||(recvBuffer[1] == 0x46)||(recvBuffer[1] == 0x47))
								)
							{
								recvBytes = recvRecord;
								recvRecord = 0;
								// Frames of this type are handed straight to the handler instead
								// of setting recievedState, so reading continues for the next
								// frame.
								ptrmsrGetDataReceiveData(recvBuffer, recvBytes);
								recvBytes = 0;
							}
						}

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
		 * Returns 0 on success or 402 when the write fails, which also marks the connection as
		 * lost.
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
		 * Closes both streams, then the socket chosen by Com_Mode; an IOException from any close
		 * skips the remaining closes.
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
				if( Com_Mode == 1){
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
