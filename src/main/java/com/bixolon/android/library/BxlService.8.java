package com.bixolon.android.library;

// Routines that build printer command buffers for barcode and 2D symbol data,
// plus small helpers that repeat buffer output.
public class BxlService {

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

        int wIndex = 0;
        // Largest case is GS k, symbology, length, "{A" and 255 data bytes, 261 bytes, which fits
        // in 300.
        byte[] RData = new byte[300];

        pBData = Data;
        BarDataSize = DataSize;

        byte[] pData = new byte[17];
        int uiCommandBufferSize = 0;
        byte BarWidth;
        byte BarHeight;


        for (i = 0; i < RData.length; i++)
            RData[i] = 0;

        RData[wIndex++] = 29;    /* GS */
        RData[wIndex++] = 107;   /* 'k' */

        switch (Symbology) {
            case 101:               /* UPC-A */
                RData[wIndex++] = 65;

                // Length is checked before any data byte is read, so pBData must hold at least
                // DataSize bytes.
                if ((BarDataSize > 12) || (BarDataSize < 11))
                    return 301;

                RData[wIndex++] = (byte) ((BarDataSize) & 0xff);


                for (i = 0; i < BarDataSize; i++) {
                    if (pBData[i] < '0' || pBData[i] > '9')
                        return 301;
                    RData[wIndex++] = pBData[i];
                }
                break;

            case 102:               /* UPC-E */
                RData[wIndex++] = 66;

                if ((BarDataSize > 12) || (BarDataSize < 11))
                    return 301;

                RData[wIndex++] = (byte) ((BarDataSize) & 0xff);

                for (i = 0; i < BarDataSize; i++) {
                    if (i == 0)
                        if (pBData[i] != 48)
                            return 301;
                    if (pBData[i] < '0' || pBData[i] > '9')
                        return 301;
                    RData[wIndex++] = pBData[i];
                }
                break;

            case 103:
            case 104:               /* JAN13 / EAN13 */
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

            case 105:
            case 106:               /* JAN8 / EAN8 */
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

            case 107:               /* CODE39 */
                RData[wIndex++] = 69;

                // An empty input passes and yields a zero length byte.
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

            case 108:               /* ITF */
                RData[wIndex++] = 70;

                // ITF needs an even number of digits; an empty input passes this check and yields
                // a zero length byte.
                if (BarDataSize > 255 || BarDataSize % 2 != 0)
                    return 301;

                RData[wIndex++] = (byte) ((BarDataSize) & 0xff);

                for (i = 0; i < BarDataSize; i++) {
                    if (pBData[i] < '0' || pBData[i] > '9')
                        return 301;
                    RData[wIndex++] = pBData[i];
                }
                break;

            case 109:               /* CODABAR */
                RData[wIndex++] = 71;
                // codeBarCnt is counted but never read.
                int codeBarCnt = 0;

                if (BarDataSize > 255) return 301;

                RData[wIndex++] = (byte) ((BarDataSize) & 0xff);
                for (i = 0; i < BarDataSize; i++) {
                    // The first character must be an uppercase letter, yet the checks below accept
                    // only A to D among letters, so the first character is effectively A, B, C or
                    // D.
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

            case 110:               /* CODE93 */
                RData[wIndex++] = 72;

                if ((BarDataSize) > 255) return 301;

                RData[wIndex++] = (byte) ((BarDataSize) & 0xff);
                for (i = 0; i < BarDataSize; i++) {
                    // Both bounds are tested on an unsigned value joined by "and", so this
                    // condition never holds and any byte is accepted.
                    if ((pBData[i] & 0xff) < 0x00 && (pBData[i] & 0xff) > 0x7F)
                        return 301;

                    RData[wIndex++] = pBData[i];
                }
                break;

            case 111:               /* CODE128 */
                RData[wIndex++] = 73;

                // At least two bytes are required so a code set selector such as "{B" can be
                // given.
                if ((BarDataSize) > 255 || (BarDataSize) < 2) return 301;

                RData[wIndex++] = (byte) ((BarDataSize) & 0xff);

                for (i = 0; i < BarDataSize; i++) {
                    if (i == 0) {
                        /* data without a code set selector gets "{A" in front */
                        if (pBData[i] != 0x7b) {
                            // The length byte already written is raised by 2 so it counts the
                            // inserted "{A" prefix; e.g. 10 data bytes become a length of 12. The
                            // prefix is checked only at index 0, so data starting with '{' passes
                            // through unchanged.
                            RData[wIndex - 1] = (byte) ((BarDataSize + 2) & 0xff);
                            RData[wIndex++] = 0x7b;
                            RData[wIndex++] = 'A';
                        }
                    }

                    // Both bounds are tested on an unsigned value joined by "and", so this
                    // condition never holds and any byte is accepted.
                    if ((pBData[i] & 0xff) < 0x00 && (pBData[i] & 0xff) > 0x7F)
                        return 301;

                    RData[wIndex++] = pBData[i];
                }
                break;

            default:
                return 103;
        }

        // Truncation to one byte is harmless only because Height and Width are range checked
        // before these bytes are used.
        BarWidth = (byte) (Width & 0xff);
        BarHeight = (byte) (Height & 0xff);

        for (i = 0; i < pData.length; i++)
            pData[i] = 0;

        // The two leading zero bytes are part of the output and counted in the returned length.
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

        // Validation happens after earlier bytes were written, so on a 201 return pParsedData is
        // left untouched but no partial output is reported.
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

        // pParsedData must hold at least 17 bytes plus the symbol part; CODE128 with 255 bytes and
        // the "{A" prefix needs 17 + 4 + 255 = 276.
        for (i = 0; i < pData.length; i++)
            pParsedData[i] = pData[i];
        // The symbol data is placed after the full 17-byte layout block, not after the bytes
        // actually used; uiCommandBufferSize is 17 here, matching pData.length, so no gap is left.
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
        byte[] pdf417Cmd_Set_columnrow = new byte[16];
        byte[] pdf417Cmd_Set_width_mod = new byte[8];
        byte[] pdf417Cmd_Set_high_mod = new byte[8];
        byte[] pdf417Cmd_Set_store = new byte[8];
        // Byte 4 (pH) is left at 0 by array initialisation.
        byte[] pdf417Cmd_Set_print = new byte[8];


        // Nine bytes are allocated, so a zero byte follows the model parameter and is sent as part
        // of the command.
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
        // Byte 4 (pH) is left at 0 by array initialisation in this and the following commands.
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

        // Height, Alignment and TextPosition are ignored for 2D symbols; DataSize is not limited,
        // so pParsedData must hold the blocks plus DataSize bytes.
        switch (Symbology) {
            case 200:              /* PDF417*/
                // Each case restarts writing at index 0, then appends every block in order;
                // uiParsedData[0] is both the write offset and the final length.
                for (i = 0; i < pdf417Cmd_Set_columnrow.length; i++)
                    pParsedData[i] = pdf417Cmd_Set_columnrow[i];
                uiParsedData[0] = pdf417Cmd_Set_columnrow.length;

                // Module width is clamped to 2 or 3; any value above 2 becomes 3.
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

                // The stored length covers cn, fn and m plus the data; e.g. 100 data bytes give k
                // = 103, pL = 103 and pH = 0, and 300 bytes give pL = 47 and pH = 1.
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

            case 202:              /* QR Code Model 2*/
            case 203:              /* QR Code Model 1*/
                // Byte 7 picks the model: 49 for Model 1, 50 for Model 2.
                if (Symbology == 203)
                    QrCodeCmd_Set_model[7] = 49;
                else
                    QrCodeCmd_Set_model[7] = 50;

                for (i = 0; i < QrCodeCmd_Set_model.length; i++)
                    pParsedData[i] = QrCodeCmd_Set_model[i];
                uiParsedData[0] = QrCodeCmd_Set_model.length;
                // Module size is clamped into 1 to 8.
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

            case 204:              /* DataMatrix */
                // A width of exactly 8 is kept, while anything above 8 becomes 7.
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

            case 205:              /* MaxiCode */
            case 206:
            case 207:
                // Byte 7 picks the mode: 50, 51 or 52 for symbologies 205, 206 and 207.
                if (Symbology == 205)
                    MaxiCodeCmd_SetMode[7] = 50;
                else if (Symbology == 206)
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
     * Sends the whole array.
     */
    private int inputOutBuffer_init(byte[] Buff) {
        return inputOutBuffer(Buff, Buff.length);
    }

    /* Sends the buffer up to uiCount times, stopping at the first failure. */
    private int inputOutBuffer_uiCount(byte[] Buff, int uiLength, int uiCount) {
        int returnvalue;
        int Count;

        returnvalue = 0;

        // A uiCount of zero or less sends nothing and returns 0.
        for (Count = 0; Count < uiCount; Count++) {
            returnvalue = inputOutBuffer(Buff, uiLength);

            if (returnvalue != 0)
                break;
        }

        return returnvalue;
    }


}
