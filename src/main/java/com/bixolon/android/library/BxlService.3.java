package com.bixolon.android.library;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BxlService  {
	private static final byte[] Auto_Calibration;
		
   private int MsgType;
   private int recvBytes;
   private ConnectThread mConnectThread = null;
   private ConnectedThread mConnectedThread = null;
   private boolean recievedState = true;
   private boolean connectState = false;
   private int m_lState = 600;
   private int m_cInterCharSet = 0;
   private boolean logenable = false;
   private int StatusCheck = 0; 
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
   private boolean bTerminate = false;
   
   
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
	   byte[] SendBuffer;
       int iTextLength = 0;
       byte[] szBuff = new byte[128];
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
			
			iTextLength = MakeSecurityCode(szBuff);
			
			uiDataLen[0] = 0;
			
			switch (iSymb)
			{       
				case 200:    
				case 202:    
				case 203:   
				case 204:    
				case 205:  
				case 206:  
				case 207:   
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
		   byte[] buffer = new byte[lengthOfFile];
		   for(int i = 0; i < lengthOfFile; i++)
		   {
			   buffer[i] = 0;
		   }

		   BufferedInputStream bufferin = new BufferedInputStream(conn.getInputStream(),lengthOfFile);
		   FileOutputStream out = new FileOutputStream(mFullFileName); 
		   while(true)
		   {   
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
        
       int[] pdwValue = new int[1];
       int[] iResult = new int[1];
       iResult[0] = 0;
       Log.i("BXLSERVICE", "PrintImage " +szPathName);
       
       Log.i("BXLSERVICE", "PrintImage_ExternalStorageDirectory " +Environment.getExternalStorageDirectory().getAbsolutePath());
       Log.i("BXLSERVICE", "PrintImage_ExternalStorageState " + Environment.getExternalStorageState());
              
       if((dwWidth != -1 && dwWidth != -2 && 1 > dwWidth) || ((iAlignment < 0) || (iAlignment > 2)) || (cThreshold < 0) || (cThreshold > 100))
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
		   options.inPreferredConfig = Bitmap.Config.RGB_565;

		   orgImage = BitmapFactory.decodeFile(szPathName, options);
		    
		   if(orgImage == null)
		   {
			   
			    Log.e("BXLSERVICE", szPathName + " does not exist_PrintImage");
   	   			return 201;
		   }
		   
		   int dwTargetHeight  = orgImage.getHeight();
		   int dwTargetWidth = orgImage.getWidth();
		   
		   if(dwWidth == -1)
			   dwWidth = 384;
		   else if(dwWidth == -2)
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
		   
		   ByteBuffer DataRGB= ByteBuffer.allocate(dwTargetWidth * dwTargetHeight * 2);
		   sclaledImage.copyPixelsToBuffer(DataRGB);
		   sclaledImage.recycle();
		   
		   int bmp_bytewidth = dwTargetWidth / 8;
		   if(dwTargetWidth % 8 != 0)
			   bmp_bytewidth++;
		   
		   ByteBuffer DataRGB_Out = ByteBuffer.allocate(bmp_bytewidth * dwTargetHeight + 11);
		   byte[] temBuffer = DataRGB_Out.array();
		   for(int i = 0; i < temBuffer.length; i++)
			   temBuffer[i] = 0;
		   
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
              
       if((dwWidth != -1 && dwWidth != -2 && 1 > dwWidth) || ((iAlignment < 0) || (iAlignment > 2)) || (cThreshold < 0) || (cThreshold > 100))
	   {
			Log.e("BXLSERVICE", "SetImage_Width(or Alignment or Level)' value Error");
			return 201;
	   }
       
       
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
		   
			if(dwWidth == -1)
				dwWidth = 384;
			else if(dwWidth == -2)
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
			sclaledImage.copyPixelsToBuffer(DataRGB);
			sclaledImage.recycle();
		   
			int bmp_bytewidth = dwTargetWidth / 8;
			if(dwTargetWidth % 8 != 0)
				bmp_bytewidth++;
		   
			ByteBuffer DataRGB_Out = ByteBuffer.allocate(bmp_bytewidth * dwTargetHeight + 11);
		   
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
   
   
   
   
}
