package com.bixolon.android.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BxlService
{
	private int MsgType = 0;

	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;

	private boolean recievedState = true;
	private boolean connectState = false;
	
	private int recvBytes;
	private byte[] recvBuffer2 = new byte[1024];

	private int m_lState = 600;
	private int StatusCheck = 0;

	private ArrayList<ByteBuffer> NVImageAddressList;
	
	/*First track data*/
	private byte[] MsrTrack1=new byte[200]; 
	/*Second track data*/
	private byte[] MsrTrack2=new byte[200]; 
	/*Third track data*/
	private byte[] MsrTrack3=new byte[200]; 
	/*First track status*/
	private int MsrTrack1_Status=0;
	/*Second track status*/
	private int MsrTrack2_Status=0;
	/*Third track status*/
	private int MsrTrack3_Status=0;
	private boolean bTerminate = false;
	

	private static final byte[] msr_track_tail = new byte[] { 0x03, 0x0D, 0x0A };
	
	/**
	 * This is a method to get unused capacity in NV image memory. Only queried for printer model 3000.<br>
	 * 
	 * @return Unused capacity in NV image memory, or null if it could not be queried<br>
	 */
	private String GetUnusedNVImageCapacity()
	{
		String strUnusedNVImageCapacity = null;
		Log.i("BXLSERVICE", "GetUnusedNVImageCapacity");
		if (GetPrinterModel() == 3000)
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
				// MsgType and recievedState are reset before writing so the receive thread marks
				// any reply as new; recvBytes = 0 tells this wait apart from stale data.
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

					// If no valid reply comes within about ten seconds, the connection is closed,
					// and the string returned is whatever was collected, which may be empty.
					for (int i = 0; i < 100; i++)
					{
						if ((recievedState == true) && (recvBytes != 0))
						{
							if ((recvBuffer2[0] == 0x37) && (recvBuffer2[1] == 0x31)
									&& (recvBuffer2[recvBytes - 1] == (byte) 0x00))
							{
								// The digits from offset 2 up to the last three bytes are appended
								// one by one as decimal values, each taking off 0x30 to turn ASCII
								// into a digit.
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
							// The thread is interrupted and flagged to end, then given 100 ms
							// before its cancel is called.
							mConnectedThread.interrupt();
							bTerminate = true;
							SystemClock.sleep(100);
							mConnectedThread.cancel();
							mConnectedThread = null;
						}
					}
					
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

					// The reply is polled 100 times at 100 ms intervals, about ten seconds,
					// waiting for the receive thread to set recievedState and recvBytes.
					for (int i = 0; i < 100; i++)
					{
						if ((recievedState == true) && (recvBytes != 0))
						{
							// A reply counts only once the last byte of the whole 1024-byte
							// receive buffer is zero, not just the last received byte.
							if (recvBuffer2[0] == 0x37 // 7
									&& recvBuffer2[1] == 0x72 // r
									&& recvBuffer2[2] == 0x40 // @
									&& recvBuffer2[recvBuffer2.length - 1] == (byte) 0x00) // NULL
							{
								NVImageAddressList.clear();
								// Addresses arrive as two-byte pairs from offset 3 up to a
								// terminating zero byte; a pair whose first byte is zero ends the
								// list.
								for (int j = 3; recvBuffer2[j] != 0;)
								{
									byte[] address = new byte[2];
									address[0] = recvBuffer2[j++];
									address[1] = recvBuffer2[j++];

									// Add address to the list of NV image
									NVImageAddressList.add(ByteBuffer.wrap(address));
								}

								// The reply is acknowledged with 0x06 after it is parsed; a failed
								// acknowledgement closes the connection, but the result is still
								// forced to 0.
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
		int lRet = 0;
		for (int i = 0; i < ImageFiles.length; i++)
		{
			Log.i("BXLSERVICE", "DownloadNVImage " + ImageFiles[i]);
		}

		Log.i("BXLSERVICE", "DownloadNVImage_ExternalStorageDirectory " + Environment.getExternalStorageDirectory().getAbsolutePath());

		Log.i("BXLSERVICE", "DownloadNVImage_ExternalStorageState " + Environment.getExternalStorageState());

		lRet = GetStatus();


		// Besides 0, the status codes 603, 604 and 605 still let the download go ahead.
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
					// Every break inside this loop jumps straight to return lRet, skipping the
					// remaining steps.
					do // Single pass; break leaves early with lRet set
					{
						int printerModelId = GetPrinterModel();
						int iCount = 0;
						if (printerModelId == 2000)
						{
							iCount = ImageFiles.length;
						}
						else if (printerModelId == 3000)
						{
							iCount = AddressCodes.length;

							lRet = GetNVImageAddressList();
							if (lRet != 0)
							{
								break;
							}

							// An empty list means no images are stored, so every requested code
							// can be used without a check.
							if (NVImageAddressList.size() > 0)
							{
								for (int i = 0; i < AddressCodes.length; i++)
								{
									ByteBuffer address = NVImageAddressList.get(i);
									// An address already stored matching a requested code ends the
									// download with 201; the list is read at the same index as
									// AddressCodes, so a shorter list throws IndexOutOfBounds and
									// gives 402.
									if (address.get(0) == ((AddressCodes[i] / 10) + 0x30)
											&& address.get(1) == ((AddressCodes[i] % 10) + 0x30))
									{
										lRet = 201;
										break;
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
							lRet = 103;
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
							int lImageWidth = 384;
							if (printerModelId == 3000)
							{
								lImageWidth = 576;
							}
							// Scale down to the maximum printable width
							if (lWidth > lImageWidth)
							{
								// Height is scaled by the same ratio before the width is clamped,
								// e.g. 800x600 on model 2000 becomes 384x288; the integer division
								// truncates.
								lHeight = lHeight * lImageWidth / lWidth;
								lWidth = lImageWidth;
							}

							Bitmap bitmap = Bitmap.createScaledBitmap(bmp, lWidth, lHeight, true);
							bmp.recycle();

							byte[] colors = new byte[lWidth * lHeight * 2];
							bitmap.copyPixelsToBuffer(ByteBuffer.wrap(colors));

							// Buffer to store image data, starting with the command header
							int lBufferSize = 6;
							if (printerModelId == 3000)
							{
								lBufferSize = 16;
							}
							// Image data starts right after the header
							int position = lBufferSize;
							// Each row takes ceil(lWidth / 8) bytes, e.g. 384 px is 48 bytes and
							// 100 px is 13; a 384x100 image for model 2000 needs 6 + 4800 = 4806
							// bytes.
							lBufferSize += (lWidth / 8 + (lWidth % 8 == 0 ? 0 : 1)) * lHeight;
							if (printerModelId == 3000)
							{
								String strUnusedNVImageCapacity;
								strUnusedNVImageCapacity = GetUnusedNVImageCapacity();
								// The capacity string comes back null when the query is skipped or
								// the write fails, and parseInt then throws; the generic handler
								// below turns that into 501.
								int UnusedNVImageCapacity = Integer.parseInt(strUnusedNVImageCapacity);
								if (lBufferSize > UnusedNVImageCapacity)
								{
									return 107;
								}
							}

							lTotalSize += lBufferSize;
							// The running total over every image is held to 256 KB; going past it
							// stops the download with 107 before anything is sent.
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
							byte[] lMatrix = { 1, 5, 8, 7, 9, 3, 4, 2, 6 };

							// Division process to convert the black and white font
							for (int i = 0; i < lHeight; i++)
							{
								int width = 0;
								for (int k = 0; k < lWidth; k++)
								{

									GetPixel(colors, lWidth, lHeight, temp, k, i);
									byte b = 0;

									// The 3x3 matrix is indexed by (k % 3, i % 3); every cell
									// valued 5 or less prints white no matter the pixel, so only 4
									// of the 9 cells in each block can ever print black.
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

									// Bits are packed most significant first: pixel k lands at bit
									// 7 - k % 8 of its byte, so k = 0 sets 0x80 and k = 7 sets
									// 0x01.
									b = (byte) (b << (7 - k % 8));

									// Adding into a freshly allocated, zero-filled buffer works
									// like OR, because each bit of a byte is set at most once per
									// row.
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
								// A row whose width is not a multiple of 8 ends on a partly filled
								// byte; it is stepped past so each row starts on a fresh byte,
								// matching the row size used in lBufferSize.
								if (width != 0)
								{
									j++;
								}
								position = position + j;
								j = 0;
							}

							if (printerModelId == 2000)
							{
								bxlBufferArray[0] = 0x01;
								bxlBufferArray[1] = (byte) (lWidth % 256);
								bxlBufferArray[2] = (byte) (lWidth / 256);
								bxlBufferArray[3] = (byte) (lHeight % 256);
								bxlBufferArray[4] = (byte) (lHeight / 256);
								bxlBufferArray[5] = 0x31;
							}
							else if (printerModelId == 3000)
							{
								bxlBufferArray[0] = 0x1D;
								bxlBufferArray[1] = (byte) 0x28;
								bxlBufferArray[2] = (byte) 0x4C;
								// The two length bytes count everything after the first five
								// header bytes, low byte first; a 4816-byte buffer gives 4811,
								// sent as 0xCB, 0x12.
								bxlBufferArray[3] = (byte) ((lBufferSize - 5) % 256);
								bxlBufferArray[4] = (byte) ((lBufferSize - 5) / 256);
								bxlBufferArray[5] = 0x30;
								bxlBufferArray[6] = 0x43;
								bxlBufferArray[7] = 0x30;
								// The address code is sent as two ASCII digits, e.g. 7 becomes
								// '0','7', so codes must lie between 0 and 99 to fit.
								bxlBufferArray[8] = (byte) ((AddressCodes[iCnt] / 10) + 0x30);
								bxlBufferArray[9] = (byte) ((AddressCodes[iCnt] % 10) + 0x30);
								bxlBufferArray[10] = 0x01;
								bxlBufferArray[11] = (byte) (lWidth % 256);
								bxlBufferArray[12] = (byte) (lWidth / 256);
								bxlBufferArray[13] = (byte) (lHeight % 256);
								bxlBufferArray[14] = (byte) (lHeight / 256);
								bxlBufferArray[15] = 0x31;
							}

							SystemClock.sleep(1000);
						}
						if (printerModelId == 2000)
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
							int length = bxlBuffer[iCnt].capacity();

							// Sending stops at the first nonzero result from write, and this also
							// skips every remaining image; only 402 also closes the connection.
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
								// get() advances the buffer position, so the chunks come out in
								// order without any extra offset tracking; a 10000-byte image goes
								// out as 4096, 4096 and 1808.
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

		// Rejects null data, sizes under 3 or past the array, and any frame lacking the 02H,
		// 'A'..'F', 31H header or the 03H 0DH 0AH tail; all tracks stay cleared in that case.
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

		// Ids are tested in ascending order, so each branch handles exactly one letter: A=1, B=2,
		// C=1+2, D=3, E=2+3, F=1+2+3.
		if (iTrackBuffer[1] <= 0x41) {
			/* Track 1 Only */
			at_1 = 5;
			// Single-track data starts at offset 5 and ends just before the 3-byte tail; copies
			// are cut off at 200 bytes.
			sz_1 = iTrackBuffer_Size - 3 - at_1;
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
			// When no 1CH separator turns up, both sizes stay 0, yet the tracks are still marked
			// as read with empty data.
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
}
