/*
 * Encodes a string into a reversible scrambled form and decodes it back, using ENC_TABLE's plain
 * alphabet row and fifty permuted rows. encrypt adds a "99" prefix, appends a four-digit checksum,
 * reorders characters with a random mask row, then substitutes characters through a random table
 * row. It puts both row numbers in front as two letters. decrypt reads those two letters, undoes
 * the substitution, replays the reordering backwards, and returns null unless the checksum and
 * prefix match. Both methods must use the same tables and step order, or stored output will no
 * longer decode.
 */
package com.bratetor.client.android;

public class LejiaCode {
	// Row 0 is the plain alphabet; the other rows are substitution and mask tables
	final static String ENC_TABLE[] ={
			//0
		  "-/0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_!abcdefghijklmnopqrstuvwxyz\0"
		//1
		, "2S7s4e9xPf0qIUrEyVngXjDi!5bwAvNpMFBd68o/tOlhLmZRTCJaHzWGKu3k_QY-1c\0"
		//2
		, "kzHBJMja6gmChT1_oFx0REu/GlOPdIcNpVivYfenqb4Q!Z7ASyD98-L5rsUK3XwtW2\0"
		//3
		, "K-8iDpE9Y0ZyQSW3eVamA_sn54b6vh2cNF/IwgMxCOJXG7Hdzoujft!l1BTrURPqLk\0"
		//4
		, "oj85W-BuY0ZUQap/SVDmAi!4krb6vhCqtFlIwgzJ3O1X27Hd9TLsfEcKMGxenRP_Ny\0"
		//5
		, "rtf/uN_jwm7oXzLUMF9Zd3BxlJOYIQk2cVnhP0paybDR5H8v-esEgqG4WiS1TA6C!K\0"
		//6
		, "1qgnsc3EPZHeR-!TpVj7vUia4DbwhXKk2FxQ6mN9oOuAl8fItMB_0C5JL/zWSdYyGr\0"
		//7
		, "WC0xB2U_678MAtGSNFEHIT/9JuOPQRrKkVaXYZcjebsd4fghqpi3mylD!n-Lzvwo51\0"
		//8
		, "tnmWkUJlYHfjdiyu_V58hDr!pcb6XAzSTFLRw73G9O2vMg0Q/EK4ZxeNC1BqsIPao-\0"
		//9
		, "Ca7!rSuJPf0_IneBUV4gXsW5ckbwAvt-zFGd68TlEOKhNmZRx31DH9p2oL/yiQYjMq\0"
		//10
		, "y9HG1zsD6gm3hxMiTFJ0RBLl2KOPdIqt-V5vYfS4_brQcZ7AaUWu8jNke!no/XwEpC\0"
		//11
		, "eEflLtiswm7TX9NnzFuZd/GJK1OYIQyCqV4hP0-DUbWRkH8vjS!Bg_2rp5aMxA63co\0"
		//12
		, "M_g4!q/BPZHSRjcx-Vs7vn5DrWbwhXoyCFJQ6mtuTOLAK8fIEzGi03k1Nl9padYU2e\0"
		//13
		, "p30JGCni678zAE2atFBHIxlu1LOPQReoyVDXYZqsSb!drfgh_-5/mUKWc4jN9vwTkM\0"
		//14
		, "SB0KNE5!678xAut49FLHIl21oMOPQRU3_VrXYZjWnbpdyfghsacGmiCe-kDzJvw/qT\0"
		//15
		, "p3ZJGCniw8gzvE2atFBfQxlu1LOYRdeoyVDAPHqsSb!Ir0mX_-5/7UKWc4jN9h6TkM\0"
		//16
		, "zimrc_lGYHfadsqJjV!8h4kWepb6XATU3F1Rw7ELxONvog0QB925Z/yMtKu-DIPnCS\0"
		//17
		, "-/Z12345w8g9vBCDEFGfQJKLMNOYRdSTUVWAPH_!abcIe0mXijkl7nopqrstuh6xyz\0"
		//18
		, "NUmD5yx/YHf-d_k9qVi8ha4sW!b6XAMeoFuRw7CBzOGv1g0Q3tlnZTrL2JEcjIPSKp\0"
		//19
		, "qxZLKTD4w8gEv/os3FlfQu1GN2OYRd-zSV!APHU5jbkIp0mXn_rJ7aMcyWiCBh69et\0"
		//20
		, "cTZuloanw8gtv3KjCF/fQ9JBLGOYRdpMeVsAPHyi-b5IW0mXUq4x7S1!kD_2Eh6zrN\0"
		//21
		, "sKZz3leyw8gLv2/pGFCfQMTt9EOYRdDJ4V-APH5qWb_Ia0mXk!Uo7rxjiScBNh61nu\0"
		//22
		, "lp8_aWtzY0ZkQeDCrVSmAqjUinb6vhG!LF3Iwg1T2OxXB7HdMK9-fNs/JEo4yRPcu5\0"
		//23
		, "Br7-U4MoPf0!IknN5VygXpSqj_bwAvuDJFtd68lCLO3h9mZRKGTeH1aE/z2icQYWxs\0"
		//24
		, "i1HtTJpe6gmGhKxclFo0RNzCE3OPdIsuDVqvYf4y!bUQjZ7Ar5SM8W9_n-k/2XwLaB\0"
		//25
		, "_JHNoxWr6gmBhlT!/FK0RLM2tCOPdIj9aVcvYfnksbyQ-Z7A4ie18DzqUp53GXwuSE\0"
		//26
		, "tn7WkUJlPf0jIiyu_V5gXDr!pcbwAvzSTFLd683G9O2hMmZR/EK4HxeNC1BqsQYao-\0"
		//27
		, "qxHLKTD46gmEh/os3Fl0Ru1GN2OPdI-zSV!vYfU5jbkQpZ7An_rJ8aMcyWiCBXw9et\0"
		//28
		, "y9fG1zsDwm73XxMiTFJZdBLl2KOYIQqt-V5hP0S4_brRcH8vaUWugjNke!no/A6EpC\0"
		//29
		, "ojg5W-BuPZHURap/SVD7vi!4krbwhXCqtFlQ6mzJ3O1A28fI9TLs0EcKMGxendY_Ny\0"
		//30
		, "M_m4!q/BYHfSdjcx-Vs8hn5DrWb6XAoyCFJRw7tuTOLvKg0QEzGiZ3k1Nl9paIPU2e\0"
		//31
		, "eE0lLtis678TA9NnzFuHI/GJK1OPQRyCqV4XYZ-DUbWdkfghjS!Bm_2rp5aMxvw3co\0"
		//32
		, "nLfCzucpwm7lX19kJFMZd2to3TOYIQiBsVyhP0De5bSR_H8vW4-Ng!EUaqrxKA6Gj/\0"
		//33
		, "x!gy-s2NPZH4RWjKDVp7vkqeUSbwhX/iBFoQ6muMlOzA38fILJtc0G_T9C1ardY5En\0"
		//34
		, "95meqiK2YHfDd!_1sVc8hrypS-b6XAxn/FMRw7BNJOtvTg0QGuCkZlUzEoLjWIP43a\0"
		//35
		, "jlZMC/rkw8guvG3WBF2fQ1oNztOYRdaxnVpAPHicDbqIS0mX5syK74T-_e!ELh6JU9\0"
		//36
		, "E47pyn1KPf0sI5ULiVkgXWec-qbwAv9axFNd68/2uOChzmZRlBorHJSt3MG_!QYDTj\0"
		//37
		, "aG0otBkc678JALEruFNHIKCMTzOPQRn/iVeXYZsp4b-dUfgh!Dq2m53SjyW91vwl_x\0"
		//38
		, "LymaikT3YHfpdq5zcV_8hSnjDsb6XA1rKF9Rw72EMOBvJg0QCN/UZo4uGxt!-IPelW\0"
		//39
		, "!oZ9/KSUw8gNvCl-2F3fQzxEuBOYRdW1rVjAPHk_pbiID0mXycnT7eJs5aqGth6M4L\0"
		//40
		, "Ge7jnrzTPf0cIy4tkVUgX-a_sibwAvLW1FEd68K3NO/humZRo2xSHMDBl9C5qQYpJ!\0"
		//41
		, "5MHEx1-S6gm2hoJqKFT0Rt93B/OPdI!LWV_vYfrUcbnQsZ7Aekaz8pui4jylCXwNDG\0"
		//42
		, "JcgUj!CtPZHrRpsoWV-7vy_SnabwhXl5GFTQ6mLzKO9A/8fIN1Eq02ixu3MDedYkB4\0"
		//43
		, "D20TEGyq6781ANBeLFtHIo3zx9OPQR4l5VSXYZ!-rbjdnfghcW_Cmk/asUpuMvwKiJ\0"
		//44
		, "4Nf39Lq-wm7KXMuy1FzZdCET/xOYIQ5G!VUhP0WSkbaRiH8vprjtgcBnD_eJoA62sl\0"
		//45
		, "ukmS_5oCYHfWdciM!Vq8heU-ajb6XAJ4lFzRw7Gt1OEvxg0Q2L3yZKn9BTNspIPr/D\0"
		//46
		, "/W8qSDNMY0Z5Qra24VemAc-y_Ub6vhBsuFCIwgJoGOTXE7Hd1lzpfLj3xtKnkRP!9i\0"
		//47
		, "3D8ceaL1Y0ZiQ4SGnVrmA!pkqyb6vhEj9F2IwgxKBOoXt7HdJ/MWfu-CTNlU5RPsz_\0"
		//48
		, "Uuf2M9!Wwm7/XJz5xF1ZdGNKCoOYIQ_EjVkhP0aribeRqH8vDnpLgstySc4TlA6B-3\0"
		//49
		, "Ca8!rSuJY0Z_QneBUV4mAsW5ckb6vht-zFGIwgTlEOKXN7Hdx31Df9p2oL/yiRPjMq\0"
		//50
		, "TsgkpjGLPZHnRD-laVW7v5cryebwhX3_EFKQ6m91/OMAC8fIuxN!0Bqoz2JS4dYitU\0"
	};
    /**
     * The output is two header letters plus one character per character of the prefixed,
     * checksummed input; "ab" becomes "99ab0309", so the result has 2+8 characters. A new random
     * pair of rows is picked on each call, so the same input can encode differently each time.
     */
    public static String encrypt (String source) {
        String destStr = "";
        String srcStr = "";
        // decrypt checks this "99" marker to reject text that decoded wrongly.
        srcStr += "99" + source;
        Double o1;
        // Math.random()*50 lies in [0,50), so intValue() is 0..49 and the +1 gives 1..50; row 0,
        // the plain alphabet, is never picked.
        o1 = Math.random() * 50;
        int tableNum = (1 + o1.intValue()%50);
        o1 = Math.random() * 50;
        int maskNum = (1 + o1.intValue()%50);
        // Bytes come from the platform default charset while decrypt sums chars, so the checksums
        // agree where each character is one byte of the same value, as with ASCII.
        byte[] srcBytes = srcStr.getBytes();
        int checkSum = 0;
        // Sums the byte values; "99ab" gives 57+57+97+98 = 309.
        for (int i=srcBytes.length; i-->0;)
        {
            checkSum += (int)srcBytes[i];
        }

        // %04d pads to at least four digits, so 309 becomes "0309"; decrypt reads the last four
        // characters back as this number.
        String checkStr = String.format("%04d", checkSum);
        srcStr += checkStr;
        String maskStr = ENC_TABLE[maskNum];
        // Leaves out the row's trailing \0, so the mask pass takes one step per real character of
        // the row.
        int maskLen = maskStr.length() - 1;
        int srcLen = srcStr.length();
        int k, p;
        // Each step moves the character at p to the end, where p is the mask character's code
        // modulo the length. Code 50 on "99ab0309" (length 8) gives p=2 and "99b0309a". The length
        // never changes, so srcLen stays valid.
        for (k=0; k<maskLen; k++)
        {
            maskStr = ENC_TABLE[maskNum];
            maskStr = maskStr.substring(k, k+1);
            p = maskStr.charAt(0);
            p = (p % srcLen);
            String strTmp = srcStr;
            srcStr = strTmp.substring(0, p);
            srcStr += strTmp.substring(p+1);
            srcStr += strTmp.substring(p, p+1);
        }
        k = 0;
        while (k < srcLen)
        {
            String tmpStr = srcStr.substring(k,k+1);
            k++;
            // A character found in row 0 is replaced by the character at the same index in the
            // chosen row; any other character is copied unchanged, and decrypt mirrors this.
            p = ENC_TABLE[0].indexOf(tmpStr, 0);
            if (p >= 0) {
                tmpStr = ENC_TABLE[tableNum].substring(p, p+1);
            }
            destStr += tmpStr;
        }

        byte[] tableByte = new byte[1];
        // Each row number becomes one letter: 1..24 map to 'A'..'X' (n+64) and 25..50 map to
        // 'a'..'z' (n-25+'a'), so 30 gives 'f'.
        if (tableNum < 25) {
            tableByte[0] = (byte)(tableNum + 64);
        }
        else {
            tableByte[0] = (byte)(tableNum - 25 + 'a');
        }
        byte[] maskByte  = new byte[1];
        if (maskNum < 25) {
            maskByte[0] = (byte)(maskNum + 64);
        }
        else {
            maskByte[0] = (byte)(maskNum - 25 + 'a');
        }
        String temp = destStr;
        destStr = new String(tableByte);
        destStr += new String(maskByte);
        destStr += temp;
        return destStr;
    }

    /**
     * Returns the original source, or null for null or empty input, a header letter out of range,
     * a non-numeric or mismatched checksum, or a missing "99" prefix.
     */
    public static String decrypt( String srcStr) {
        if (srcStr == null || srcStr.equals("")) {
            return null;
        }
        else {
            int tableNum, maskNum = 0;
            String destStr = "";
            byte[] byteBuf = srcStr.getBytes();
            if (byteBuf.length < 0) {
                return null;
            }
            else {
                // Inverts the header mapping from encrypt: codes up to 96 subtract 64, and
                // lower-case letters subtract 72 so that 'a' (97) gives 25 and 'f' (102) gives 30.
                tableNum = (int)byteBuf[0];
                if (tableNum <= 96) {
                    tableNum = (tableNum - 64);
                }
                else {
                    tableNum = (tableNum - 72);
                }
                maskNum = (int)byteBuf[1];
                if (maskNum <= 96) {
                    maskNum = (maskNum - 64);
                }
                else {
                    maskNum = (maskNum - 72);
                }
                if (tableNum <1 || tableNum > 50 || maskNum <1 || maskNum>50) {
                    return null;
                }
            }
            // Drops the two header letters; srcLen is the body length and stays fixed through the
            // reorder pass.
            srcStr = srcStr.substring(2);
            int srcLen = srcStr.length();
            int k = 0, p = 0;
            while (k < srcLen)
            {
                String tmpStr = srcStr.substring(k, k+1);
                k++;
                // Reverse lookup: the position in the chosen row gives the plain character at that
                // position in row 0.
                p = ENC_TABLE[tableNum].indexOf(tmpStr, 0);
                if (p >= 0) {
                    tmpStr = ENC_TABLE[0].substring(p, p+1);
                }
                destStr += tmpStr;
            }
            String maskStr = ENC_TABLE[maskNum];
            int maskLen = maskStr.length() - 1;
            // Replays the mask steps from last to first, each taking the final character and
            // reinserting it at p, which undoes the matching move-to-end in encrypt. With p=2,
            // "99b0309a" turns back into "99ab0309".
            k = maskLen;
            while (k-- > 0)
            {
                maskStr = ENC_TABLE[maskNum];
                maskStr = maskStr.substring(k, k+1);
                p = maskStr.charAt(0);
                p = (p % srcLen);
                String strTmp = destStr;
                destStr = strTmp.substring(0, p);
                destStr += strTmp.substring(strTmp.length() - 1,
                        strTmp.length());
                destStr += strTmp.substring(p, srcLen - 1);
                destStr += "";
            }
            int destLen = destStr.length();
            // The last four characters are the checksum written by encrypt; the rest, still
            // carrying "99", is what was summed.
            String checkSumStr = destStr.substring(destLen - 4);
            destStr = destStr.substring(0, destLen - 4);
            int checkSum = 0;
            for (k=destStr.length(); k-->0;)
            {
                checkSum += (int)destStr.charAt(k);
            }
            try {
                // A non-numeric checksum field also counts as a failed check.
                int checkNum = Integer.parseInt(checkSumStr);
                if (checkSum != checkNum) {
                    return null;
                }
            }
            catch(NumberFormatException e) {
                return null;
            }
            destLen = destStr.length();
            String prefixStr = destStr.substring(0, 2);
            if (!prefixStr.equals("99")) {
                return null;
            }

            return destStr.substring(2, destLen);
        }
    }
}
