import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessCanvas 
{
        private int[] cellFlags;
        private int[] boardCells;
    	private static int drawOffsetY;
    	private static String statusText;
    	private static int panelWidth;
    	private static int panelHeight;
    	private static int buttonAreaHeight;
    	private static int buttonSize;
    	private static int lineSpacing;
    	private static int startX;
    	private int posX;
    	private int posY;
    	private int faceRow;
    	private int faceCol;
    	private static int modeCursor;
    	public static int activeMode;
    	private int menuIndex;
    	MenuScreen menuScreen;
		private int captureCount;
		private int animFrame;
        boolean initialized;
    	private Board board;
    	private int boardOffsetX;
    	private int boardOffsetY;
		private static boolean blinkPhase;
		/** 待切换的状态，-1表示没有 */
    	private int lastPieceIndex;
    	private ImageBank bgSprite;
    	private int animPiece;
    	private int cursorCol;
    	private int cursorRow2;
    	private int hitCount;
    	private int hitX;
    	private int dragX;
    	private int dragY;
    	private int dragDeltaX;
    	private int dragDeltaY;
    	private boolean hasSelection;
    	private int menuIndex2;
        private int[] moveHistory;
		private static int animState;
		private static int elapsedTicks;
        private ImageBank effectSprite;
        private int[] boardCache;
		private static int returnState;
    	private int imageCount;
		private static int blinkTick;
    	private Vector animations; //存放吃子的坐标
    	private Image arrowImage;
        private Image[] bannerFrames;  
    	private int focusIndex;
    	private int portraitFrame;
        public boolean paused;
        private static boolean compact = false;
    	private int lastChoice;
    	private boolean atStart;
    	private byte[] cursorBuffer;
    	private int cursorX;
    	private int cursorY;
    	ImageBank cursorState;
        private String moveNames[];   //棋子移动字符表
    	private String[][] labels; 
        public String[] labels2;
    	private int moveIndex;
    	private int[][] buttonRects2;
    	private int homeScreen;

		
	/**
	 * Draws the level screen: level stars, rank, games played and won, wins still needed for the
	 * next rank, and games left. Pressing key -7 here returns to state 0.
	 */
	private void drawLevelInfo(Graphics graphics)
		{ 
        bgSprite.load(3);
        graphics.drawImage(this.bgSprite.image, 0, 0, 0);
		String rank = getRankName(GameCore.level);
        bgSprite.load(7);
        if (GameCore.level == 0)
        {
            bgSprite.load(6);
            graphics.drawImage(bgSprite.image, 154, 20, 0);
        }
        for (int m = 0; m < GameCore.level; m++)
        {
            graphics.drawImage(bgSprite.image, 140 + m * 14, 20, 0);
        }
        drawOutlinedText2(graphics, "等级：", 105, 18, 0, 0xffff00, 0);
        drawOutlinedText2(graphics, "职称：" + rank, 105, 38, 0, 0xffff00, 0);
        drawOutlinedText2(graphics, "参战：" + GameCore.gamesPlayed + "局", 105, 78, 0, 0xffff00, 0);
        drawOutlinedText2(graphics, "胜利：" + GameCore.gamesWon + "局", 105, 98, 0, 0xffff00, 0);
        // Total wins needed to leave the current level: (level+3)(level+2)/2 - 1. For example,
        // level 2 gives 5*4/2 - 1 = 9 wins, and level 0 gives 2.
        int n = (GameCore.level + 3) * (GameCore.level + 2) / 2 - 1;
        int temp = n - GameCore.gamesWon;
        // Only levels 0 to 4 have a next rank. Above that the text says the top level is reached.
        if (GameCore.level <= 4)
        {
            drawOutlinedText2(graphics, "升级：剩" + temp + "局升到" + getRankName(GameCore.level + 1), 10, 122, 0, 0xffff00, 0);
        }else{
            drawOutlinedText2(graphics, "升级：已经是最高等级", 10, 122, 0, 0xffff00, 0);
        }
        // A negative count is clamped to 0, both for display and in the stored value.
        if (GameCore.gamesLeft <= 0)
        {
        	GameCore.gamesLeft = 0;
        }
        drawOutlinedText2(graphics, "剩余棋局：" + GameCore.gamesLeft + "局", 9, 142, 0, 0xffff00, 0);
        drawWrappedText(graphics, new String("你可以免费观赏与自己同&星级的棋谱和残局&"), 162);
        drawOutlinedText2(graphics, "返回", 236, 315, 40, 0xffff00, 0);
        if (GameCore.keyCode == -7)
        {
            returnState = 0;
        }
		}
	
		
		/**
		 * Steps through a recorded game. focusIndex is the index of the shown move, and -1 means
		 * the start position before any move. Key -4 or 54 steps forward, and key -3 or 52 steps
		 * back.
		 */
		private void drawReplay(Graphics graphics)
		{
			// Key -7 leaves the replay for state 88 and reloads the record list, resetting the
			// focus to -1 so the next replay starts from the beginning.
			if (GameCore.keyCode == -7)
            {
                lastChoice = 1;
                compact = false;
                focusIndex = -1;
                setState(88);
                loadQipuPage(lastChoice);
                return;
            }
            int oldSelect = focusIndex;
            switch (GameCore.keyCode)
            {
	            case -4://右
	            case 54:
	            	if(focusIndex < moveNames.length-1)
	            	{
	            		if (focusIndex == -1)
	                    {	
	                        atStart = true;
	                    }
	            		if(atStart)
	            		{
	            			moveIndex = 0;
	            			focusIndex++;
	            			// Each move code is parsed against the current piece squares, so it
	            			// must be parsed just before it is applied, not ahead of time.
	            			moveHistory[focusIndex] = parseMoveCode(moveNames[focusIndex], board.pieceSquares);
	                		moveCursor(cursorBuffer);
	            		}else{   		       		
	            			moveHistory[focusIndex] = parseMoveCode(moveNames[focusIndex], board.pieceSquares);
	                		applyPieceMove(moveHistory[oldSelect],true);
	
	            		}
	            		atStart = true;
	            	}
				break;
	            case -3://左
	            case 52:
	            	if (atStart)
                    {
						applyPieceMove(moveHistory[oldSelect],false);
                    }else if (focusIndex > 0){
                    	focusIndex--;
                    	moveCursor(cursorBuffer);
                    }else{
                    	// Stepping back past the first move undoes move 0 and returns the focus to
                    	// -1. moveIndex counts these steps so the cursor is reset only the first
                    	// time.
                    	if (moveIndex == 0)
                        {
                            moveCursor(cursorBuffer);
                        }
                        moveIndex++;	
                        applyPieceMove(moveHistory[0], false);
                        focusIndex = -1;
                    }
                    atStart = false;
	            	break;	                
            }
            // After the key has been handled, a change of focus applies or undoes the move at the
            // new focus. The direction comes from comparing the old and new index.
            if (focusIndex!= -1)
            {
	            if (oldSelect>focusIndex)
	            {
	                applyPieceMove(moveHistory[focusIndex], false);
	            }else if (oldSelect<focusIndex){	                
	                applyPieceMove(moveHistory[focusIndex],true);
	            }
            }
            
            if (focusIndex!= -1)
            {
                // Bits 16-23 of a packed move hold the index of the moved piece, so this
                // highlights that piece.
                drawCell(graphics, moveHistory[focusIndex] >> 16 & 0xff);
            }
            elapsedTicks++;
            GameCore.prepareFrame(0);
            int dx = 0;
            // In state 48 the portrait is drawn with a random horizontal offset, which shakes it.
            if (returnState == 48 )
            {
                dx = randomInt(0, 3);
            }
            graphics.drawImage(bannerFrames[0], 0, 0, 0);
            graphics.setColor(0x0fffffff);
            graphics.setClip(0, 60, 240, 260);
            // portraitFrame -1 means no portrait has been chosen yet. Above 3 images a random
            // frame is used; otherwise the frame equals imageCount. Frames are loaded at index
            // portraitFrame - 1.
            if(portraitFrame == -1)
            {
            	if(imageCount>3)
            	{
            		portraitFrame = randomInt(1, 3);
            	}else{
            		portraitFrame = imageCount;
            	} 
            }
            graphics.drawImage(cursorState.load(0 + portraitFrame - 1), 0 + dx, 60, 20);
            animFrame++;
            // animFrame wraps so it stays within 0..103.
            if (animFrame >= 104)
            {
            	animFrame = 0;
            }
            for (int i = 0; i < 32; i++)
            {
                // pieceSquares holds 0 for a piece that is off the board. The animated piece is
                // skipped so it is not drawn twice.
                if (board.pieceSquares[i] != 0 && i != animPiece)
                {
                    drawCell(graphics, i);
                }
            }
            if (compact)
            {
                graphics.setFont(GameCore.font);
            }
            drawScrollableList(graphics, cursorBuffer, labels, buttonRects2, null, -1, -1, -1);
            graphics.setColor(0x000);
            graphics.drawString("返", 220, 15, 0);
            graphics.drawString("回", 220, 40, 0);
		}
		
		
		/**
		 * Undoes the last move taken from the board's move stack. It returns false when there is
		 * nothing to undo. Squares are numbered as row*16 + column, so ">> 4" gives the row and "&
		 * 0xf" gives the column.
		 */
		private boolean makeMove()
		{
			if (!board.popMove()) return false;
            board.pieceSquares[board.movedPiece] = board.fromSquare;
            board.squarePieces[board.fromSquare] = board.movedPiece;
            // capturedPiece 32 means nothing was captured. The target square becomes empty, so its
            // bit is cleared from the row and column occupancy masks.
            if (board.capturedPiece == 32)
            {
                board.rowBits[board.toSquare >> 4] ^= board.rowMask[board.toSquare];
                board.colBits[board.toSquare & 0xf] ^= board.colMask[board.toSquare];
            }
            board.rowBits[board.fromSquare >> 4] |= board.rowMask[board.fromSquare];
            board.colBits[board.fromSquare & 0xf] |= board.colMask[board.fromSquare];
            byte chess = Board.pieceTypes[board.movedPiece];
            // Pieces 0 to 15 count toward redValue and pieces 16 to 31 toward blackValue. The
            // positional score of the moved piece is moved back from the target square to the
            // source square.
            if (board.movedPiece < 16)
            {
                board.redValue -= Board.redTable[chess][board.toSquare];
                board.redValue += Board.redTable[chess][board.fromSquare];
            }else{
                board.blackValue -= Board.blackTable[chess][board.toSquare];
                board.blackValue += Board.blackTable[chess][board.fromSquare];
            }
            // A captured piece is put back on the target square and its table value is added back
            // to a side total.
            if (board.capturedPiece != 32)
            {
                board.pieceSquares[board.capturedPiece] = board.toSquare;
                chess = Board.pieceTypes[board.capturedPiece];
                if (board.capturedPiece < 16)
                {
                    board.blackValue += Board.blackTable[chess][board.toSquare];
                }else{
                    board.redValue += Board.redTable[chess][board.toSquare];
                }
            }
            board.squarePieces[board.toSquare] = board.capturedPiece;
            blinkPhase = !blinkPhase;
            hasSelection = false;
            // The side to move alternates between 0 and 1.
            board.side = (board.side + 1) % 2;
            return true;
		}


        private void drawMenuBackground(Graphics g)
        {
            GameCore.prepareFrame(0);
            int dx = 0;
            // In state 52 the portrait is shaken by a random vertical offset.
            if (returnState == 52)
            {
                dx = randomInt(0, 3);
            }
            g.drawImage(effectSprite.load(13), 0, 0, 0);
            g.drawImage(effectSprite.load(14), GameCore.screenWidth, GameCore.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            g.setColor(0);
            g.drawString("菜单", 0, 300, 0);
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            if (arrowImage == null)
            {
                // Only portrait images 1 to 8 are loaded. Any other count falls back to 1.
                if (imageCount <= 0 || imageCount > 8)
                {
                    imageCount = 1;
                }
                arrowImage = loadImage("/girl_pic/" + imageCount + ".png");
            }
    		bgSprite.load(7);
            g.setClip(0, 30, 240, 260);
            if(portraitFrame == -1)
            {
            	if(imageCount>3){
            		portraitFrame = this.randomInt(1,3);
            	}else{
            		portraitFrame = imageCount;
            	}
            	
            }
       	 	g.drawImage(cursorState.load(0 + portraitFrame - 1), 0, dx - 30 + 60, 0x14);
            animFrame++;
            if (animFrame >= 104)
            {
                animFrame = 0;
            }
        }
        
        
		private void playStartSound()
		{
		 // The start values are written only once, before the canvas is initialized.
		 if (initialized)
         {
             return;
         }
		 GameCore.writeInt(1, 1);
		 GameCore.writeByte((byte) boardCache[0], 17);
		 GameCore.writeByte((byte) boardCache[1], 33);
		}

		
        private void drawSelection(Graphics graphics)
        {
        	drawMenuBackground(graphics);
            for (int i = 0; i < 32; i++)
            {
                if (board.pieceSquares[i] != 0 && i != animPiece)
                {
                    drawCell(graphics, i);
                }
            }
            if(dragX != 0)
            {
            	graphics.setColor(0xffffff);
            	if(dragY >=3 ){
            		// Board cells are 26 px apart, and the first playable coordinate is 3. For
            		// example, dragX 3 and dragY 3 give a rectangle at x 4, y 32.
            		graphics.drawRect( 5 + 26 * (dragX - 3 ) -1, 60 + 3 + 26 * (dragY - 3 ) -1 - 30, 21, 21);
            	}
            	graphics.setColor(0xFF00FF);
                if (dragDeltaX >= 3)
                {
                	graphics.drawRect( 5 + 26 * (dragDeltaX - 3 ) - 1, 60 + 3  + 26 * (dragDeltaY - 3 ) - 30, 21, 21);
                }
            }
            boolean drawLabel = hasSelection;
            graphics.setColor(0xBFF3);
            if (cursorCol != 0 && drawLabel)
            {
            	int ix = 3;
                int iy = 3;
            	graphics.drawRect( 5 + 26 * (hitCount - ix ) -1, 60 + 3 + 26 * (hitX - iy) + -1 - 30, 21, 21);
            }
            drawPieceIcon(graphics, boardOffsetX + 5, boardOffsetY + 60 + 3, 1);
            this.drawTransition(graphics);
            return;
        }


		/**
		 * A packed move holds the target square in bits 0-7, the source square in bits 8-15 and
		 * the piece in bits 16-23. Bits 24 and up hold the captured piece index plus one, where 0
		 * means no capture. Square value 32 means empty.
		 */
		private void applyPieceMove(int move, boolean forward)
        {
            if (forward)
            {
            	board.squarePieces[move >> 8 & 0xff] = 32;
            	// When the target square holds a piece, that piece is recorded in the move's top
            	// byte and pushed onto the animations stack, then removed from the board before
            	// the mover lands.
            	if (board.squarePieces[(move & 0xff)] >= 0 && board.squarePieces[(move & 0xff)] <= 31)
                {
            		moveHistory[focusIndex] += ((board.squarePieces[(move & 0xff)] + 1) << 24);
                    int entry[] = new int[]{board.squarePieces[(move & 0xff)], move & 0xff};
                    System.out.println(entry[0]);
                    animations.addElement(entry);
                    System.out.println(animations.size() + "hadDeadChessman++");
                    board.pieceSquares[board.squarePieces[(move & 0xff)]] = 0;
                    board.squarePieces[(move & 0xff)] = 32;
                }
            	board.squarePieces[(move & 0xff)] = (move >> 16) & 0xff;
            	board.pieceSquares[(move >> 16) & 0xff] = move & 0xff;
            }else{
            	//backward
            	board.squarePieces[(move & 0xff)] = 32;
            	board.squarePieces[(move >> 8) & 0xff] = (move >> 16) & 0xff;
            	board.pieceSquares[(move >> 16) & 0xff] = (move >> 8) & 0xff;
            	// Captures are restored in last-in, first-out order from the animations stack.
            	// This holds only while moves are undone in the reverse order they were applied.
            	// The top byte is cleared again, so a second undo does not restore the piece
            	// twice.
            	if (focusIndex != -1 && (moveHistory[focusIndex] >>> 24) > 0)
                {
            		int entry[] = (int[]) animations.lastElement();
            		animations.removeElementAt(animations.size() - 1);
                    System.out.println(animations.size() + "hadDeadChessman--");
                    moveHistory[focusIndex] -=((entry[0] + 1) << 24);
                    board.pieceSquares[entry[0]] = entry[1];
                    board.squarePieces[entry[1]] = entry[0];
                    System.out.println(entry[0]);
                }
            }
            if (focusIndex != -1)
            {
                System.out.println(moveHistory[focusIndex] + "index=" + focusIndex);
            }
        }

		
	   /** 对状态进行准备 */
	   public final void enterState() 
        {
			// lastPieceIndex holds the state waiting to be entered. A negative value means nothing
			// is pending, so the call does nothing.
			if(lastPieceIndex < 0)	return;  //无效直接跳回
       	 	// The state being left is kept in homeScreen before the pending state takes over. The
       	 	// pending state is then cleared to -1 so it is entered only once.
       	 	homeScreen = returnState; //保留原来的状态
       	 	returnState = lastPieceIndex;
       	 	lastPieceIndex = -1;
       	 	animState = 0;
       	 	blinkTick=0;
       	 	elapsedTicks = 0;
		 	menuIndex2 = 1;
		 	System.out.println("gameState = " + returnState);
		 	switch (returnState)
        	{
			 case 0:
                 if (GameCore.menuPending)
                 {
                     GameCore.showScreen(menuScreen);
                 }
                 return;
		 	 case 1:
		 		 modeCursor = 0;
		 		 activeMode = 0;
		 		 return;
		 	 case 5:
		 	 case 8:
		 	 case 10:
		 		return;
		 	 case 17: case 18:  case 19: case 20:	 case 21:
			return;
		 	 case 16:
				 randomInt(0, 1);
                 // When the side to move has no legal moves, the game ends: state 38 (win) if side
                 // 0 is to move, otherwise state 39 (loss).
                 if (!board.hasMoves(board.moveList, 0))
                 {
                	 if (board.side == 0)
                     {
                         System.out.println("canwin");
                         setState(38);
                     }else{	   
                         setState(39);
                     }
                 }
		         return;
		       case 53:
		        return;
		        
		        case 38://胜利
		        	faceRow = 2;faceCol = 1;
		        	return ;
		        case 39://失败
		        	faceRow = 0;faceCol = 2; 
            		return;
		        case 40:
            		// The cursor starts on the target square of the move two plies back when one
            		// exists. Otherwise it goes to 10,10 if captureCount is 1, or to 4,5.
            		if (board.hasMoveAt(board.ply - 2))
                    {
                    	cursorX = (board.toSquare & 0xf);
                    	cursorY = (board.toSquare >> 4);
                    }else if (captureCount == 1){
                    	cursorX = 10;
                    	cursorY = 10;
                    }else{
                    	cursorX = 4;
                    	cursorY = 5;
                    }
            		cursorCol = cursorX;
            		cursorRow2 = cursorY;
            		return;
		        case 54:
		        	menuIndex2 = 1;    
		        	return;
	           
		     	case 57:
		        	return;
		        case 12:
		        	try{
	                    board.think("ddd", -1);
	                } catch (Exception e) {}
		        	menuIndex2 = 1; 
		        	// The cache is created lazily with 16 slots. Slot 1 keeps the current puzzle
		        	// index, which playStartSound writes out.
		        	if( this.boardCache == null)
            		{
            			boardCache = new int[16];
            		}
            		boardCache[1] = GameCore.puzzleIndex;
		        	System.out.println("canJuXuHao = "+menuIndex2);
		        	return;
		        case 3:
		        	this.menuIndex = activeMode;
		        	return;
            	case 4:
		    		menuIndex2 = 1; 
		    		return;
            	case 100:
            		// Any key other than 268435455 moves on to state 51.
            		if (GameCore.keyCode != 268435455)
                     {
                         setState(51);
                     }
            		return;
            	default:
                	return;       	
        	}
        }	
	   
	   
	    private void drawDragPiece(Graphics g)
        {
        	drawMenuBackground(g);
            for (
                int i = 0; i < 32; i++)
            {
                if (board.pieceSquares[i] != 0 && i != animPiece)
                {
                    drawCell(g, i);
                }
            }
            drawPiece(g, boardOffsetX + 5, boardOffsetY + 60 + 3, animPiece);
            this.drawTransition(g);
        }


		private void drawAllPieces(Graphics graphics)
		{
		drawMenuBackground(graphics);
        for (int i = 0; i < 32; i++)
        {
            if (board.pieceSquares[i] != 0)
            {
                drawPiece(graphics, getCellX(i), getCellY(i), i);
            }
        }
        if (hasSelection)
        {
            graphics.setColor(38, 6, 69);
        }else{
            graphics.setColor(0x3322FF);
        }
        if (cursorCol != 0)
        {
            drawPieceIcon(graphics, boardOffsetX + 5, boardOffsetY + 60 + 3, 0);
        }
        this.drawTransition(graphics);
		}

}
