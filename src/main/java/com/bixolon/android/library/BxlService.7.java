package com.bixolon.android.library;
import java.nio.ByteBuffer;
import java.util.Random;

public class BxlService {


	private static final byte[] ESC_CR = { 0x0d };

	private static final byte[] ESC_LF = { 0x0a };

	private static final byte[] ESC_AlignNormal;
	private static final byte[] ESC_AlignCenter;
	private static final byte[] ESC_AlignRight;
	private static final byte[] GS_B_Enabled;
	private static final byte[] GS_B_Disabled;
	private static byte[] GS_FontSize;
	private static byte[] ESC_FontChar;

	private int m_cCodePage = 0;
	private int m_cInterCharSet = 0;

	private byte[] iImage1 = null;
	private byte[] iImage2 = null;
	private int iImage1Size = 0;
	private int iImage2Size = 0;

	/**
	 * Expands the tagged text in Data into printer commands. Output starts with the
	 * MakeSecurityCode bytes, then the base settings, and ends by restoring them. Text stops at
	 * the first 0x00 byte of Data, even if more bytes follow.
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
		// 12 bytes fit exactly: 6 defaults, 3 for the code page and 3 for the print mode.
		byte[] iPrinterSettings = new byte[12];

		int iPrinterSettingsSize;

		byte TChar;

		byte[] aBuf = new byte[1];

		for (i = 0; i < Buff.length; i++) {
			Buff[i] = 0x00;
		}

		len = MakeSecurityCode(Buff);
		inputOutBuffer(Buff, len);

		ByteBuffer TemData_ByteBuffer = ByteBuffer.allocate(Data.length + 1);
		byte[] szBuf = TemData_ByteBuffer.array();

		for (i = 0; i < Data.length; i++) {
			szBuf[i] = Data[i];
		}
		// The appended 0x00 is the terminator the loop stops on. Because 0x00 is neither a digit
		// nor a letter, escape parsing that looks ahead also stops here instead of running past
		// the buffer.
		szBuf[Data.length] = 0x00;

		/**************************************************
		 * default printer Settings
		 **************************************************/
		for (i = 0; i < s_Defaults.length; i++) {
			iPrinterSettings[i] = s_Defaults[i];
		}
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

		// Mode and size changes are only recorded here. They are sent just before the next printed
		// byte, CR or LF, so a run of tags costs one command.
		while (szBuf[num] != 0x00) {

			switch (szBuf[num]) {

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

			// Tag form is ESC '|' [digits] [lowercase] letter. For example, ESC|3lF gives nNumber
			// 3, lowchar 'l' and highchar 'F', which feeds three lines. ESC|2C gives lowchar '-',
			// which sets the 0x20 print-mode bit. If the form does not match, the ESC byte itself
			// is printed as an ordinary character.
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
					if (szBuf[num + 2 + cnt] >= 0x30
							&& szBuf[num + 2 + cnt] <= 0x39) {
						nNumber = 0;
						do {
							nNumber = (nNumber * 10)
									+ ((int) szBuf[num + 2 + cnt] - 0x30);
							cnt++;
						} while ((szBuf[num + 2 + cnt] >= 0x30)
								&& (szBuf[num + 2 + cnt] <= 0x39));

					}
				}

				if (ProcessCharacter == true) {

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

					// Skips the whole tag so that none of its bytes are printed.
					num = num + 2 + cnt;
					switch (highchar) {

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

						// Without a count, a feed tag defaults to one line.
						if (nNumber < 1)
							nNumber = 1;
						if (nNumber != 0) {
							switch (lowchar) {
							case 'l':
								inputOutBuffer_uiCount(ESC_LF, ESC_LF.length,
										nNumber);

								break;
							default:
								ProcessCharacter = false;
								break;
							}
						}
						break;

					case 'C':

						switch (lowchar) {
						// double width / double height in the print mode
						case '-':
							if ((nNumber >= 1) && (nNumber <= 4)) {
								// Clears both size bits first, so the last size tag wins instead
								// of adding to earlier ones.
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
							if (nNumber == 0) {
								inputOutBuffer(GS_B_Enabled, GS_B_Enabled.length);
							}
							break;

						// bold
						case 'b':
							if (nNumber == 0) {
								cPrintMode = (byte) (cPrintMode | 0x08);
							}
							break;

						// under line
						case 'u': // Under line _ single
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

						// character height
						case 'h':
							if ((nNumber >= 1) && (nNumber <= 8)) {

								GS_FontSize[2] = (byte) (GS_FontSize[2] & 0x0F);
								// The height goes into the high nibble: nNumber 3 gives 0x20. The
								// width nibble is kept.
								GS_FontSize[2] += (byte) (((nNumber - 1) * 16) & 0xFF);

								bChrSizeChange = true;

								for (i = 0; i < GS_FontSize.length; i++) {
									strChrSizeCmd[i] = GS_FontSize[i];
								}
							}
							break;
						// character width
						case 'v':
							if ((nNumber >= 1) && (nNumber <= 8)) {

								GS_FontSize[2] = (byte) (GS_FontSize[2] & 0xF0);
								// The width goes into the low nibble: nNumber 3 gives 0x02. The
								// height nibble is kept.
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
						inputOutBuffer(strBasePrinterSet,
								strBasePrinterSetSize);
						GS_FontSize[2] = (byte) (0x00 & 0xff);

						inputOutBuffer(GS_FontSize, GS_FontSize.length);

						cPrintMode = cIntialMode;

						inputOutBuffer(GS_B_Disabled, GS_B_Disabled.length);

						break;
					}

					if (ProcessCharacter == true) {
						continue;
					}
				}
				break;

			default:
				break;
			}

			if (ProcessCharacter == false) {
				ProcessCharacter = true;
			}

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

		// Leaves the printer in the base state whatever tags the text ended with.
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
		Random ranNum = new Random();
		int random = ranNum.nextInt(0x7FFF);
		if (random < 0) {
			random = random * (-1);
		}
		int temp = endNum - startNum + 1;
		// The result is in startNum..endNum. nextInt(0x7FFF) yields 0..32766 before the modulo.
		random = random % temp + startNum;
		return random;
	}

	/**
	 * Generate the security code to validate the Data which is sending through
	 * port.
	 */
	private int MakeSecurityCode(byte[] Buff) {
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
		do {
			m = RandomFun(0, 300);
			m = m % 100;

		} while ((m < 81) || (m >= 100));
		do {
			n = RandomFun(0, 300);
			n = n % 30;
		} while (!((n > 0) && (n < 30)) || (m % n) == 0);
		T = m % n;
		X = T / 5;
		Y = T % 5;
		k = X + Y;
		if (k < 10) {
			k = 20 - k;
		}
		SECURITY_COMMAND[2] = (byte) (m & 0xFF);
		SECURITY_COMMAND[5] = (byte) (n & 0xFF);

		for (i = 0; i < 6; i++) {
			Buff[Dbc++] = SECURITY_COMMAND[i];
		}

		// Y + 2 bytes of SECURITY_DATA, then one 3-byte command chosen by Y.
		for (i = 0; i < (Y + 2); i++) {
			Buff[Dbc++] = SECURITY_DATA[kCount++];
		}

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

		// Pads until kCount reaches k - 3, so at most 17 of the 30 SECURITY_DATA bytes are used.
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

		SendBufferCount = 8;
		byte shift;
		byte[] Buffer = DataRGB_Out;

		// Level is mapped to a threshold 0..9; for example, Level 45 gives 4. Clamping keeps
		// out-of-range levels usable.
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

				// 3x3 ordered-dither matrix. Cells whose value is at or below the threshold are
				// forced to 0, so a higher Level clears more of the pattern. A pure-white 565
				// pixel is always 0.
				if (dbBrightness[(x % 3) + (y % 3 * 3)] <= i)
					color = 0;
				else if ((aColor[0] == 0x1F) && (aColor[1] == 0x3F)
						&& (aColor[2] == 0x1F))
					color = 0;
				else
					color = 1;

				shift = (byte) (7 - (x % 8));
				Buffer[SendBufferCount] += color << shift;

				if (count == 7) {
					SendBufferCount++;
					count = 0;
				} else
					count++;
			}

			// Starts the next row on a fresh byte when the width is not a multiple of 8.
			if (count != 0)
				SendBufferCount++;
		}
		// The header is written last, because pixel data begins at index 8 and does not overlap
		// it.
		Buffer[0] = 0x1D;
		Buffer[1] = 0x76;
		Buffer[2] = 0x30;
		Buffer[3] = 0x00;
		Buffer[4] = (byte) (bmp_bytewidth % 256);
		Buffer[5] = (byte) (bmp_bytewidth / 256);
		Buffer[6] = (byte) (bmp_height % 256);
		Buffer[7] = (byte) (bmp_height / 256);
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
			if ((Attribute & 0x01) == 0x01) {
				cMode = (byte) 0x01;
			}
			if ((Attribute & 0x02) == 0x02) {
				cMode = (byte) (cMode | 8);
			}
			if ((Attribute & 0x04) == 0x04) {
				cMode = (byte) (cMode | 0x80);
			}
			// Writes into the shared ESC_FontChar, so later text output starts from this mode
			// byte.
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
		// Valid sizes have both nibbles in 0..7; for example, 0x23 is accepted and 0x28 is
		// rejected.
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
			// Also updates the shared GS_FontSize that the 'h', 'v' and 'N' tags modify.
			GS_FontSize[2] = cMode;
			for (i = 0; i < GS_FontSize.length; i++) {
				pTsMode[nPos + i] = GS_FontSize[i];
			}
			nPos += GS_FontSize.length;
		}
		return iReturn;
	}

	/**
	 * Reads pixel (x, y) as two bytes, high byte first, with a row stride of cxBitmap * 2. It
	 * splits the value into 5-bit, 6-bit and 5-bit fields.
	 */
	private void GetPixel(byte[] DataRGB, int cxBitmap, int cyBitmap,
			byte[] aColor, int x, int y) {
		int X_axis, Y_axis, Tem_DataRGB;

		/** For RGB color code **/
		X_axis = x * 2;
		Y_axis = cxBitmap * y * 2;

		Tem_DataRGB = (DataRGB[X_axis + Y_axis] & 0xff) << 8;
		Tem_DataRGB = Tem_DataRGB + (DataRGB[X_axis + Y_axis + 1] & 0xff);

		aColor[0] = (byte) ((Tem_DataRGB & 0xF800) >> 11);
		aColor[1] = (byte) ((Tem_DataRGB & 0x07E0) >> 5);
		aColor[2] = (byte) (Tem_DataRGB & 0x001F);

	}


}
