import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class ChessCanvas
{
    private int[] boardColumns;
    private static int textBegin;
    private static String statusText;
    private int[] cellFlags;
    private static int textResult;
    private static int difficulty;
    private static int turnLimit;
    private static int backMarker;
    private static int animSpeed2;
    private ImageBank board2;
    private static int forwardMove;
    private int cursorX;
    private int firstFace;
    private int secondFace;
    private static int sidewaysMove;
    private static int frontMarker;
    private static int backwardMove;
    public static int activeMode;
    private int captureCount;
    private int lastPieceIndex;
    private int depth;
    private Board board;
    private int boardOffsetX;
    private int drawOffsetY;
    private int blackScore;
    private int fromRow;
    private int state;
    private int faceCol;
    private int faceRow;
    private int animPiece;
    private int cursorCol;
    private int cursorRow2;
    private int dragX;
    private int dragY;
    private int dragDeltaX;
    private int dragDeltaY;
    private int boxWidth;
    private int boxHeight;
    private int lastScore;
    private static int charWidthUnit;
    private boolean debugEnabled;
    private String[][] chatHistory;
    private boolean usesChineseDigits;
    public boolean paused;
    private boolean inEffect;
    private String currentText2;
    private int boardTop;
    private Vector messageQueue;

    private void wrapText(int text, int crop[], String[] texts)
    {
        messageQueue = new Vector();
        if(text == textBegin)
        {
            currentText2 = texts[0];
        } else
        if(text == textResult)
            if(inEffect)
                currentText2 = texts[1];
            else
                currentText2 = texts[2];
        // Number of characters per page: characters that fit across the box (crop[3] /
        // charWidthUnit) times the lines that fit down it (crop[4] / font height). Example: width
        // 120, unit 12, height 64, font 16 gives 10 * 4 = 40 characters per page. A zero
        // charWidthUnit throws ArithmeticException.
        int count = crop[3] / charWidthUnit * (crop[4] / Assets.font.getHeight());
        int i = 0;
        // Only whole pages of exactly count characters are added here; if count is 0 the condition
        // stays true and the loop never ends.
        for(messageQueue.removeAllElements(); (i + 1) * count <= currentText2.length(); i++)
            messageQueue.addElement(currentText2.substring(i * count, (i + 1) * count));

        // The remainder after the last full page is always added, so an empty text or one that is
        // an exact multiple of count still ends with one (possibly empty) element.
        messageQueue.addElement(currentText2.substring(i * count, currentText2.length()));
    }

    /**
     * Returns the text that sits between "<ke>:" and the first "<ke><attkey>" in sech, or null if
     * either marker is missing or the end marker comes first.
     */
    private String extractBetween(String sech, int ke, String attkey)
    {
        int start = sech.indexOf((new StringBuilder()).append(String.valueOf(ke)).append(":").toString());
        int end = sech.indexOf((new StringBuilder()).append(String.valueOf(ke)).append(attkey).toString());
        String result = null;
        if(start != -1 && end != -1 && start <= end)
            result = sech.substring(start + 2, end);
        if(debugEnabled)
            System.out.println((new StringBuilder()).append("proText() s = ").append(result).toString());
        // Null is returned whenever either marker is missing, even if the debug print ran first.
        if(start == -1 || end == -1)
            return null;
        else
            return result;
    }
    
    /**
     * Returns a copy of img in which every pixel gets the same alpha, replacing whatever per-pixel
     * alpha it had, so transparent areas become opaque at that level.
     */
    private static Image applyAlpha(Image img, int alpha)
    {
        int width = img.getWidth();
        int height = img.getHeight();
        int rgb[] = new int[width * height];
        img.getRGB(rgb, 0, width, 0, 0, width, height);
        for(int count = 0; count < rgb.length; count++)
        {
            // Clearing the top byte first is needed; otherwise adding the new alpha would carry
            // into and corrupt the existing alpha bits.
            rgb[count] &= 0xffffff;
            // alpha is expected in 0..255; larger values overflow out of the top byte. Example:
            // 128 << 24 gives 0x80000000, a half-transparent pixel.
            rgb[count] += alpha << 24;
        }

        return Image.createRGBImage(rgb, width, height, true);
    }

    /**
     * Advances the play sequence based on lastPieceIndex after a step finishes. Display offsets
     * are cleared first so that stale offsets from the previous step are not drawn.
     */
    private void updatePhase()
    {
        // 32 is used as the "no piece being animated" value (piece indices run 0..31).
        animPiece = 32;
        blackScore = 0;
        fromRow = 0;
        faceCol = 0;
        faceCol = 0;
        boardOffsetX = 0;
        drawOffsetY = 0;
        switch(lastPieceIndex)
        {
        case 0:
        	setState(16);
            break;

        case 1:
        	setState(16);
            updateHint(0);
            setTurn(board.side);
            break;

        // Starts the animated move of the selected piece. Squares are packed as column in the low
        // nibble and row in the high nibble, so 0x53 means column 3, row 5.
        case 2:
        	lastPieceIndex = 3;
            dragX = board.piecePositions[board.selectedPiece] & 0xf;
            dragY = board.piecePositions[board.selectedPiece] >> 4;
            dragDeltaX = board.targetSquare & 0xf;
            dragDeltaY = board.targetSquare >> 4;
            animPiece = board.selectedPiece;
            // Remember what stood on the target square before the move; case 3 compares it with 32
            // to tell whether something was captured.
            boxHeight = board.squares[dragDeltaX + (dragDeltaY << 4)];
            board.movePiece(animPiece, dragX + (dragY << 4), boxHeight, dragDeltaX + (dragDeltaY << 4));
            // Pixel offsets: 26 pixels per square, measured from column/row 3. Example: column 7
            // gives (7 - 3) * 26 = 104.
            blackScore = (dragX - 3) * 26;
            fromRow = (dragY - 3) * 26;
            faceCol = (dragDeltaX - 3) * 26;
            faceRow = (dragDeltaY - 3) * 26;
            boardOffsetX = blackScore;
            drawOffsetY = fromRow;
            setState(24);
            break;

        case 3:
            // The order matters here: a move that ends the game goes to state 39; otherwise the
            // legality and repeated-check tests decide between 38, 52 and returning to normal
            // play.
            if(makeMove(board.selectedPiece, dragX + (dragY << 4), dragDeltaX + (dragDeltaY << 4)))
                setState(39);
            else
            {
                if(isMoveLegal())
                {
                    if(isRepeatedCheck())
                    {
                        setState(38);
                        break;
                    }

                    // state is set directly before enterState() rather than through setState(),
                    // the same as in cases 5 and 6.
                    state = 52;
                    enterState();
                    break;
                }

                if(boxHeight != 32)
                    isMoveLegal();
                // State 48 must survive here, so the turn is only handed back when a call above
                // has not already switched to it.
                if(state != 48)
                {
                    setTurn(board.side);
                    setState(16);
                }
            }

            // The landing animation is shown only when play goes on, not for states 39 or 52.
            if(state != 39 && state != 52)
                init((dragDeltaX - 3) * 26, (dragDeltaY - 3) * 26, 177, 12, 4);
            break;

        case 4:
            setState(16);
            updateHint(1);
            break;

        case 5:
        case 6:
            setState(16);
            cursorCol = cursorRow2 = 0;
            String msg = new StringBuilder().append("show face pvp").append(captureCount).toString();
            System.out.println(msg);
            state = 40;
            enterState();
            // Sets which face images are shown depending on the side (captureCount) and on the
            // range boxWidth falls in: 17..31 for side 0, 1..15 for the other.
            if(captureCount == 0)
            {
                if(boxWidth <= 31 && boxWidth >= 17)
                {
                    firstFace = 2;
                    secondFace = 0;
                }
            } else
            if(boxWidth > 0 && boxWidth <= 15)
            {
                firstFace = 0;
                secondFace = 2;
            }
            break;

        case 7:
        case 8:
            setState(16);
            break;

        case 9:
            // The first pass of step-back undoes one step and, if moves remain, animates another;
            // the second pass ends the sequence.
            if(depth == 0)
            {
                advanceStep();
                lastScore++;
                depth++;
                if(board.remainingMoves > 0)
                {
                	lastPieceIndex = 9;
                    initMoveAnimation();
                } else
                {
                    resetTurnState();
                }
            } else
            {
                advanceStep();
                resetTurnState();
            }
            break;

        default:
            break;
        }
    }

    // Parses a move written in Chinese chess notation and packs the piece index,
    // its source square and its target square into one int.
    private int parseMoveCode(String str, int cx[])
    {
        int direction = -1;
        int piece = -1;
        int from = -1;
        int to = -1;
        int marker = 0;
        if(str.substring(0, 1).equals("\u524D"))
            marker = frontMarker;
        if(str.substring(0, 1).equals("\u540E"))
            marker = backMarker;
        if(str.substring(0, 1).equals("a") || str.substring(0, 1).equals("\u5E05"))
            piece = 0;
        if(str.substring(0, 1).equals("b") || str.substring(0, 1).equals("\u4ED5"))
            piece = 1;
        if(str.substring(0, 1).equals("c") || str.substring(0, 1).equals("\u76F8"))
            piece = 2;
        if(str.substring(0, 1).equals("d") || str.substring(0, 1).equals("\u99AC"))
            piece = 3;
        if(str.substring(0, 1).equals("e") || str.substring(0, 1).equals("\u8ECA"))
            piece = 4;
        if(str.substring(0, 1).equals("f") || str.substring(0, 1).equals("\u7832"))
            piece = 5;
        if(str.substring(0, 1).equals("g") || str.substring(0, 1).equals("\u5175"))
            piece = 6;
        if(str.substring(0, 1).equals("A") || str.substring(0, 1).equals("\u5C06"))
            piece = 8;
        if(str.substring(0, 1).equals("B") || str.substring(0, 1).equals("\u58EB"))
            piece = 9;
        if(str.substring(0, 1).equals("C") || str.substring(0, 1).equals("\u8C61"))
            piece = 10;
        if(str.substring(0, 1).equals("D") || str.substring(0, 1).equals("\u9A6C"))
            piece = 11;
        if(str.substring(0, 1).equals("E") || str.substring(0, 1).equals("\u8F66"))
            piece = 12;
        if(str.substring(0, 1).equals("F") || str.substring(0, 1).equals("\u70AE"))
            piece = 13;
        if(str.substring(0, 1).equals("G") || str.substring(0, 1).equals("\u5352"))
            piece = 14;
        int column;
        // A first character that was neither marker means the file was given directly in the
        // second character.
        if(marker != frontMarker && marker != backMarker)
        {
            usesChineseDigits = false;
            int file;
            if(str.substring(1, 2).equals("\u4E00"))
            {
                file = 1;
                usesChineseDigits = true;
            } else
            if(str.substring(1, 2).equals("\u4E8C"))
            {
                file = 2;
                usesChineseDigits = true;
            } else
            if(str.substring(1, 2).equals("\u4E09"))
            {
                file = 3;
                usesChineseDigits = true;
            } else
            if(str.substring(1, 2).equals("\u56DB"))
            {
                file = 4;
                usesChineseDigits = true;
            } else
            if(str.substring(1, 2).equals("\u4E94"))
            {
                file = 5;
                usesChineseDigits = true;
            } else
            if(str.substring(1, 2).equals("\u516D"))
            {
                file = 6;
                usesChineseDigits = true;
            } else
            if(str.substring(1, 2).equals("\u4E03"))
            {
                file = 7;
                usesChineseDigits = true;
            } else
            if(str.substring(1, 2).equals("\u516B"))
            {
                file = 8;
                usesChineseDigits = true;
            } else
            if(str.substring(1, 2).equals("\u4E5D"))
            {
                file = 9;
                usesChineseDigits = true;
            } else
            {
                file = Integer.parseInt(str.substring(1, 2));
                usesChineseDigits = false;
            }
            // Chinese numerals mean the move is written from one side's view, so pieces 11..13 are
            // moved to their 3..5 counterparts before the lookup below.
            if(usesChineseDigits)
            {
                if(piece == 11)
                    piece = 3;
                if(piece == 12)
                    piece = 4;
                if(piece == 13)
                    piece = 5;
            }
            column = file;
            // One side counts files from the other end. Example: file 3 for piece < 8 becomes 10 -
            // 3 = 7, then +2 gives the stored column 9.
            if(piece < 8)
                file = 10 - file;
            file += 2;
            switch(piece)
            {
            case 0:
                from = cx[0];
                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Each kind of piece owns two slots, piece*2 - 1 and piece*2; the first one found
                // on the file is used, so ties on the same file go to piece*2.
                if((cx[piece << 1] & 0xf) == file)
                {
                    from = cx[piece << 1];
                    piece <<= 1;
                } else
                if((cx[(piece << 1) - 1] & 0xf) == file)
                {
                    from = cx[(piece << 1) - 1];
                    piece = (piece << 1) - 1;
                }
                break;

            case 6:
            case 14:
                // Soldiers use five slots starting at piece*2 - 1; the first one standing on the
                // file is used.
                for(int i2 = 0; i2 < 5; i2++)
                {
                    if((cx[(piece << 1) - 1 + i2] & 0xf) != file)
                        continue;
                    from = cx[(piece << 1) - 1 + i2];
                    piece = (piece << 1) - 1 + i2;
                    break;
                }

                break;

            case 8:
                from = cx[16];
                piece <<= 1;
                break;

            default:
                break;
            }
        } else
        {
            if(str.substring(1, 2).equals("a") || str.substring(0, 1).equals("\u5E05"))
                piece = 0;
            if(str.substring(1, 2).equals("b") || str.substring(1, 2).equals("\u4ED5"))
                piece = 1;
            if(str.substring(1, 2).equals("c") || str.substring(1, 2).equals("\u76F8"))
                piece = 2;
            if(str.substring(1, 2).equals("d") || str.substring(1, 2).equals("\u99AC"))
                piece = 3;
            if(str.substring(1, 2).equals("e") || str.substring(1, 2).equals("\u8ECA"))
                piece = 4;
            if(str.substring(1, 2).equals("f") || str.substring(1, 2).equals("\u7832"))
                piece = 5;
            if(str.substring(1, 2).equals("g") || str.substring(1, 2).equals("\u5175"))
                piece = 6;
            if(str.substring(1, 2).equals("A") || str.substring(1, 2).equals("\u5C06"))
                piece = 8;
            if(str.substring(1, 2).equals("B") || str.substring(1, 2).equals("\u58EB"))
                piece = 9;
            if(str.substring(1, 2).equals("C") || str.substring(1, 2).equals("\u8C61"))
                piece = 10;
            if(str.substring(1, 2).equals("D") || str.substring(1, 2).equals("\u9A6C"))
                piece = 11;
            if(str.substring(1, 2).equals("E") || str.substring(1, 2).equals("\u8F66"))
                piece = 12;
            if(str.substring(1, 2).equals("F") || str.substring(1, 2).equals("\u70AE"))
                piece = 13;
            if(str.substring(1, 2).equals("G") || str.substring(1, 2).equals("\u5352"))
                piece = 14;
            if(str.substring(3, 4).equals("\u4E00"))
                usesChineseDigits = true;
            else
            if(str.substring(3, 4).equals("\u4E8C"))
                usesChineseDigits = true;
            else
            if(str.substring(3, 4).equals("\u4E09"))
                usesChineseDigits = true;
            else
            if(str.substring(3, 4).equals("\u56DB"))
                usesChineseDigits = true;
            else
            if(str.substring(3, 4).equals("\u4E94"))
                usesChineseDigits = true;
            else
            if(str.substring(3, 4).equals("\u516D"))
                usesChineseDigits = true;
            else
            if(str.substring(3, 4).equals("\u4E03"))
                usesChineseDigits = true;
            else
            if(str.substring(3, 4).equals("\u516B"))
                usesChineseDigits = true;
            else
            if(str.substring(3, 4).equals("\u4E5D"))
                usesChineseDigits = true;
            else
                usesChineseDigits = false;
            if(usesChineseDigits)
            {
                if(piece == 11)
                    piece = 3;
                if(piece == 12)
                    piece = 4;
                if(piece == 13)
                    piece = 5;
            }
            // Without Chinese numerals the side is viewed from the other end, so front and back
            // swap.
            if(!usesChineseDigits)
                if(marker == frontMarker)
                    marker = backMarker;
                else
                    marker = frontMarker;
            switch(piece)
            {
            case 0:
                from = cx[0];
                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                if(marker == frontMarker)
                {
                    // Front takes the slot with the larger row for one pair and back the smaller,
                    // comparing the row nibbles of the two slots.
                    piece = (cx[piece << 1] >> 4 & 0xff) > (cx[(piece << 1) - 1] >> 4 & 0xff) ? (piece << 1) - 1 : piece << 1;
                    from = cx[piece];
                }
                if(marker == backMarker)
                {
                    piece = (cx[piece << 1] >> 4 & 0xff) < (cx[(piece << 1) - 1] >> 4 & 0xff) ? (piece << 1) - 1 : piece << 1;
                    from = cx[piece];
                }
                break;

            case 6:
            case 14:
                boolean flag1 = false;
                Vector vector = new Vector();
                // Finds the first group of soldiers sharing a file; slots holding 0 are treated as
                // empty and skipped as partners.
                for(int i1 = 0; i1 < 5; i1++)
                {
                    vector.addElement(Integer.toString((piece << 1) - 1 + i1));
                    for(int k1 = i1 + 1; k1 < 5; k1++)
                        if((cx[(piece << 1) - 1 + i1] & 0xf) == (cx[(piece << 1) - 1 + k1] & 0xf) && cx[(piece << 1) - 1 + k1] != 0)
                        {
                            flag1 = true;
                            vector.addElement(Integer.toString((piece << 1) - 1 + k1));
                        }

                    if(flag1)
                        break;
                    // Drops the soldier that was just added when it shares no file with another,
                    // so only grouped soldiers stay.
                    vector.removeElementAt(vector.size() - 1);
                }

                int ai[] = new int[vector.size()];
                for(int l2 = 0; l2 < ai.length; l2++)
                    ai[l2] = Integer.parseInt((String)vector.elementAt(l2));

                int best = 0;
                for(int l1 = 0; l1 < ai.length - 1; l1++)
                {
                    if(marker == frontMarker && cx[ai[best]] >= cx[ai[l1 + 1]])
                        best = l1 + 1;
                    if(marker == backMarker && cx[ai[best]] <= cx[ai[l1 + 1]])
                        best = l1 + 1;
                }

                piece = ai[best];
                from = cx[piece];
                break;

            case 8:
                from = cx[16];
                piece <<= 1;
                break;

            default:
                break;
            }
            if(piece < 16)
                column = 10 - (cx[piece] & 0xf) + 2;
            else
                column = (cx[piece] & 0xf) - 2;
        }
        if(str.substring(2, 3).equals("\u5E73"))
            direction = sidewaysMove;
        if(str.substring(2, 3).equals("\u8FDB"))
        {
            direction = forwardMove;
            if(piece >= 16)
                direction = backwardMove;
        }
        if(str.substring(2, 3).equals("\u9000"))
        {
            direction = backwardMove;
            if(piece >= 16)
                direction = forwardMove;
        }
        if(str.substring(3, 4).equals("\u4E00"))
            boardTop = 1;
        else
        if(str.substring(3, 4).equals("\u4E8C"))
            boardTop = 2;
        else
        if(str.substring(3, 4).equals("\u4E09"))
            boardTop = 3;
        else
        if(str.substring(3, 4).equals("\u56DB"))
            boardTop = 4;
        else
        if(str.substring(3, 4).equals("\u4E94"))
            boardTop = 5;
        else
        if(str.substring(3, 4).equals("\u516D"))
            boardTop = 6;
        else
        if(str.substring(3, 4).equals("\u4E03"))
            boardTop = 7;
        else
        if(str.substring(3, 4).equals("\u516B"))
            boardTop = 8;
        else
        if(str.substring(3, 4).equals("\u4E5D"))
            boardTop = 9;
        else
            boardTop = Integer.parseInt(str.substring(3, 4));
        int j1 = boardTop;
        if(piece < 16)
            boardTop = 10 - boardTop + 2;
        else
            boardTop += 2;
        // Step size for the two-slot pieces at 5/6 and 21/22: a file change of 2 gives one row and
        // a change of 1 gives two. Example: from file 4 to file 6 gives one row.
        int k2 = 2;
        if(Math.abs(j1 - column) == 2)
            k2 = 1;
        else
        if(Math.abs(j1 - column) == 1)
            k2 = 2;
        switch(direction)
        {
        case 1:
            // Sideways moves keep the row nibble and change only the column.
            to = (cx[piece] & 0xf0) + boardTop;
            break;

        case 2:
            if(piece == 1 || piece == 2 || piece == 17 || piece == 18)
                to = (cx[piece] & 0xf0) - 16 + boardTop;
            else
            if(piece == 3 || piece == 4 || piece == 19 || piece == 20)
                to = (cx[piece] & 0xf0) - 32 + boardTop;
            else
            if(piece == 5 || piece == 6 || piece == 21 || piece == 22)
                to = (cx[piece] & 0xf0) - (k2 << 4) + boardTop;
            else
                to = (cx[piece] & 0xff) - (j1 << 4);
            break;

        case 3:
            if(piece == 1 || piece == 2 || piece == 17 || piece == 18)
                to = (cx[piece] & 0xf0) + 16 + boardTop;
            else
            if(piece == 3 || piece == 4 || piece == 19 || piece == 20)
                to = (cx[piece] & 0xf0) + 32 + boardTop;
            else
            if(piece == 5 || piece == 6 || piece == 21 || piece == 22)
                to = (cx[piece] & 0xf0) + (k2 << 4) + boardTop;
            else
                to = (cx[piece] & 0xff) + (j1 << 4);
            break;

        default:
            break;
        }
        usesChineseDigits = false;
        // Example: piece 3, from 0x53, to 0x35 packs to 0x035335. An unparsed direction leaves to
        // at -1.
        int code = (piece << 16) + (from << 8) + to;
        System.out.println(new StringBuilder().append("lll = ").append(code).toString());
        return code;
    }

    private void resetTurnState()
    {
        depth = 0;
        animPiece = 32;
        blackScore = 0;
        fromRow = 0;
        faceCol = 0;
        faceCol = 0;
        boardOffsetX = 0;
        drawOffsetY = 0;
        // Step-back removes two half-moves; with fewer than two recorded, the count is left as it
        // is.
        if(GameData.stepCount > 1)
            GameData.stepCount -= 2;
        setState(16);
    }

    private void loadChatScript()
    {
    	String sechtxt = "/res/girl_talk_str.txt";
        String sech = null;
        try
        {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(sechtxt));
            sech = dis.readUTF();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if(sech == null)
            return;
        // For each entry i it reads the "begin", "success" and "failed" texts, each ending at the
        // next '|'. Lookups start at the first occurrence of the number i, so "1" may match inside
        // "10".
        for(int i = 1; i <= chatHistory.length; i++)
        {
            int keyIndex = sech.indexOf((new StringBuilder()).append("").append(i).toString());
            int beginIndex = sech.indexOf("begin", keyIndex);
            int successIndex = sech.indexOf("success", keyIndex);
            int failedIndex = sech.indexOf("failed", keyIndex);
            if(beginIndex != -1 && successIndex != -1 && failedIndex != -1)
            {
                beginIndex += 5;
                successIndex += 7;
                failedIndex += 6;
            }
            // If a marker was missing the index was not adjusted and stays -1 or points at the
            // marker, so substring may throw or keep the marker text.
            chatHistory[i - 1][0] = sech.substring(beginIndex, sech.indexOf("|", beginIndex));
            chatHistory[i - 1][1] = sech.substring(successIndex, sech.indexOf("|", successIndex));
            chatHistory[i - 1][2] = sech.substring(failedIndex, sech.indexOf("|", failedIndex));
        }

    }
}
