/**
 * Chooses a move on an 8x8 board with a negamax alpha-beta search over ten preallocated Board
 * plies: each level copies its parent ply, applies a move and recurses with colors and bounds
 * swapped and negated. setMode sets the depth, then chooseMove loads the position into ply 0 and
 * returns the best column and row, both 1-based.
 */
public final class MoveSearcher {
	
	// Pregenerated search structures
	private int mode;
	private int opponentColor;
	private int ownColor;
	private int searchDepth;
	private int baseDepth;
	private Board[] plies = new Board[10];
	
	// 统计搜索过的节点数。
	public static int nodeCount;
	
	// 记录最佳走法。
	private int bestRow;		
	private int bestCol;

	public MoveSearcher(int opponentColor, int ownColor) {
	
		this.opponentColor = opponentColor;
		this.ownColor = ownColor;
		
		// 生成最大10层的搜索深度
		for (int i = 0; i < 10; i++) 
			plies[i] = new Board(i, opponentColor, ownColor);
			
		setMode(2);
	}
	
	public final void setMode(int newMode) {
	
		mode = newMode;
		
		// Set search depth
		switch (mode)
		{
			case 0:
				searchDepth = 1;
				break;
			case 1:
				searchDepth = 1;
				break;
			default:
				searchDepth = 2;
				break;
		}

		// baseDepth lets chooseMove raise searchDepth to one above the mode's depth, not one above
		// its last value.
		baseDepth = searchDepth;
	}

	public final byte[] chooseMove(byte[] dmap) {
	
		// 载入当前棋盘状态作为第0层
		plies[0].loadBoard(dmap);

		// 计数超过48且不是模式0时，搜索深度加一层，速度会明显变慢。
		if (plies[0].discCount > 48 && mode != 0)
			searchDepth = baseDepth + 1;
		
		// 己方情况、敌方情况、alpha、beta，一开始的alpha为极小值、beta为极大值
		search(0, ownColor, opponentColor, -999999999, 999999999);	// 搜索
		
		byte[] outmap = new byte[2];				        // 返回的最佳走步
		outmap[0] = (byte)(bestCol + 1);
		outmap[1] = (byte)(bestRow + 1);
		
		return outmap;
	}

	private int search(int depth, int color, int othercolor, int alpha, int beta) {
	
		nodeCount++;					// 搜索节点数加1
		
		int val = -999999999;			// 当前层得到的最佳评估值
		int bestScoreRow = -1;			// 当前层的最佳走法
		int bestScoreCol = -1;
		
		// 达到当前搜索深度时不再搜索，直接返回评估值。
		if (depth >= searchDepth) 
			return plies[depth].evaluate();
		
		boolean moved = false;
		outer:
		for(int x = 0; x < 8; x++) {
			for(int y = 0; y < 8; y++) {
				Board current = plies[depth];
				if(current.isValidMove(x, y, color, othercolor)) {
				
					moved = true;
					Board next = plies[depth+1];
					next.copyFrom(plies[depth]);
					
					// 移动之后的棋盘状态。
					next.makeMove(x, y, color, othercolor);
					
					// 递归调用搜索函数。
					int score = -search(depth+1, othercolor, color, -beta, -alpha);
					
					// 得到更好的局面。
					if (score > alpha) {
					
						alpha = score;
						val = score;
						bestScoreRow = x;
						bestScoreCol = y;
					}
					
					// 剪枝：结束整个搜索循环
					if (alpha >= beta) 
						break outer;
				}
			}
		}
		
		// With no legal move the position is scored directly instead of passing the turn.
		if (!moved)
			return plies[depth].evaluate();
		else {
			// Every level writes these fields, but the root level finishes last, so its choice is
			// what chooseMove reads.
			bestRow = bestScoreRow;
			bestCol = bestScoreCol;
			return val;
		}
	}
}
