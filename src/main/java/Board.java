/**
 * Holds an 8x8 grid of discs with a stability flag per square, and scores positions for a
 * two-colour flanking game. loadBoard fills the grid from a padded byte array, and copyFrom clones
 * another board's grid and flags. makeMove places a disc, flips each flanked run and then
 * refreshes stability through markStable, which calls canBeFlipped repeatedly until no further
 * disc qualifies. isValidMove and makeMove both find runs through flanksInDirection, and evaluate
 * folds disc, frontier, mobility, stability and corner differences into one weighted score. Only
 * markStable sets stability flags and only copyFrom clears them, so flags pile up across moves on
 * the same board.
 */
public final class Board{
    //Evaluation weights
    private int cornerWeight = 40;
    private int frontierWeight = 5;
    private int mobilityWeight = 20;
    private int stabilityWeight = 30;
    private int discWeight = 5;



    /**
     * Holds 0 for empty, otherwise a colour value; loadBoard puts the inner (j) offset of the byte
     * layout in the first index, so this grid is the transpose of the source rows.
     */
    private int[][] board = new int[8][8];
    /**
     * Set only by markStable and read by canBeFlipped and evaluate; a true flag stays set until
     * copyFrom overwrites it.
     */
    private boolean[][] stable = new boolean[8][8];
    private int myColor;
    private int opponentColor;
    /**
     * Only its parity is used, to pick the sign of the evaluate result.
     */
    private int side;
    /**
     * Set only by loadBoard; copyFrom and makeMove leave it unchanged.
     */
    public int discCount;


    //Constructor
    public Board(int turn, int c, int o){
        // Every board test treats 0 as an empty square, so the two colours need to be nonzero and
        // different from each other.
        this.side = turn;
        this.myColor = c;
        this.opponentColor = o;
    }

    /**
     * Reads rows and columns 1 to 8 of a 10-wide layout and skips the border cells, so b needs at
     * least 89 entries; for example b[12] (i=0, j=1) lands in board[1][0]. Stability flags are not
     * reset here.
     */
    public final void loadBoard(byte[] b){
        discCount = 0;
        for(int i = 0; i< 8; ++i){
            for(int j = 0; j < 8; ++j){
                int a = b[(i+1)*10 + j+1];
                board[j][i]= a;
                if(a != 0) ++discCount;
            }
        }
    }
    //Copies the discs and stability flags of another board
    public final void copyFrom(Board other){
        // Copies each row's contents into this board's own arrays, so the two boards share no
        // array; colours, side and discCount are not copied.
        for(int i = 0; i< 8; ++i){
            System.arraycopy(other.board[i], 0, this.board[i], 0, 8);
            System.arraycopy(other.stable[i], 0, this.stable[i], 0, 8);
        }
    }
    //Marks discs that can no longer be flipped as stable
    private void markStable(){
        boolean flip = true;
        while(flip){
            flip = false;
            for(int row = 0; row<8; ++row){
                for(int col = 0; col<8; ++col){
                    // Marking one disc stable can make its neighbours unflippable, because
                    // canBeFlipped counts stable same-colour discs as safe, so passes repeat until
                    // one marks nothing. With 64 squares this takes at most 65 passes.
                    if(board[row][col] != 0 && !stable[row][col] && !canBeFlipped(row, col)){
                        flip = true;
                        stable[row][col]=true;
                    }
                }
            }
        }
    }
    //Checks whether a move at (x, y) flanks giver's discs in the given direction
    private boolean flanksInDirection(int x, int y, int dx, int dy, int taker, int giver){
        // Ruling out the zero direction lets callers loop dx and dy over -1..1 without skipping
        // the centre.
        if(dx == 0 && dy == 0) return false;
        int steps = 0;
        while(true){
            ++steps;
            x += dx;
            y += dy;
            if(x < 0 || x >= 8 || y < 0 || y >= 8){
                return false;
            }
            if(board[x][y] != giver){
                break;
            }

        }
        // steps counts the squares stepped, so steps > 1 needs at least one giver disc between the
        // move and the taker disc. A run that reaches the edge returns false.
        return steps > 1 && board[x][y] == taker;
    }

    /**
     * x and y must be 0..7; the move is valid when the square is empty and at least one of the
     * eight directions flanks oC discs with a c disc.
     */
    public final boolean isValidMove(int x, int y,int c, int oC){
        if(board[x][y] != 0) return false;
        for(int dx = -1; dx<= 1; ++dx){
            for(int dy=-1; dy <= 1; ++dy){
                if(flanksInDirection(x, y, dx, dy, c, oC)) return true;
            }
        }
        return false;
    }


    //Update the board with a move
    public final void makeMove(int x, int y,int c, int oC){
        if(board[x][y] == 0){
            for(int dx = -1; dx <= 1; ++dx){
                for(int dy = -1; dy <= 1; ++dy){
                    if(flanksInDirection(x, y, dx, dy, c, oC)){
                        int a = x;
                        int b = y;
                        // flanksInDirection has already found a c disc on this ray inside the
                        // board, so the walk stops there without leaving the grid. Rays in
                        // different directions share only the start square, so earlier flips never
                        // alter a later run.
                        while(true){
                            board[a][b] = c;
                            a += dx;
                            b += dy;
                            if(board[a][b] == c) break;
                        }
                    }
                }
            }
        }
        // Runs even when the square was occupied or nothing was flanked, in which case the grid is
        // unchanged.
        markStable();
    }


    /**
     * A disc with any empty neighbour among the eight counts as a frontier disc; squares off the
     * board are skipped.
     */
    private boolean hasAdjacentEmpty(int x, int y){
        for(int dx = -1; dx <= 1; ++dx){
            for(int dy = -1; dy <= 1; ++dy){
                if(dx == 0 && dy == 0) continue;
                int a = x+dx;
                int b = y+dy;
                if(a < 0 || b < 0 || a >=8 || b >= 8) continue;
                if(board[a][b] == 0) return true;
            }
        }
        return false;
    }

    public final int evaluate(){
        int oFrontier = 0;
        int cFrontier = 0;
        int oDisc = 0;
        int cDisc = 0;
        int oStableCount = 0;
        int cStableCount = 0;
        int cMobility = 0;
        int oMobility = 0;
        int cCorner = 0;
        int oCorner = 0;
        // Empty squares feed mobility and corner access, while occupied squares feed disc,
        // frontier and stability counts.
        for(int x = 0; x < 8; ++x){
            boolean isEdge = false;
            if(x == 0 || x == 7){
                isEdge = true;
            }
            for (int y = 0; y < 8; ++y) {
                boolean isCorner = false;
                int disc = board[x][y];
                if (disc == 0) {
                    // Counters prefixed c track opponentColor and those prefixed o track myColor.
                    // The corner flags are the other way round (oCorner is opponentColor's) and are
                    // set only by a move into a corner.
                    if (isValidMove(x, y, opponentColor, myColor)) {
                        ++cMobility;
                        if (isEdge && (y == 0 || y == 7)) oCorner = 1;
                    }
                    if (isValidMove(x, y, myColor, opponentColor)) {
                        ++oMobility;
                        if (isEdge && (y == 0 || y == 7)) cCorner = 1;
                    }
                }
                else {
                    if (isEdge && (y == 0 || y == 7)) {
                        isCorner = true;
                    }
                    if(disc == myColor) {
                        if (hasAdjacentEmpty(x, y))
                            ++oFrontier;
                        ++oDisc;
                        // A stable corner disc adds 2 to its stability count, so it weighs twice
                        // as much as a stable disc elsewhere.
                        if (stable[x][y]) {
                            ++oStableCount;
                            if (isCorner) {
                                ++oStableCount;
                            }
                        }
                    }
                    else if (disc == opponentColor) {
                        if (hasAdjacentEmpty(x, y))
                            ++cFrontier;
                        ++cDisc;
                        if (stable[x][y]) {
                            ++cStableCount;
                            if (isCorner) {
                                ++cStableCount;
                            }
                        }
                    }
                }
            }
        }
        // Each term is positive when it favours opponentColor. For example, if only mobility
        // differs, with cMobility 5 and oMobility 3, pts is 20*(5-3) = 40.
        int pts = discWeight*(cDisc-oDisc) + frontierWeight*(oFrontier-cFrontier)
                + mobilityWeight*(cMobility - oMobility) + stabilityWeight*(cStableCount - oStableCount)
                + cornerWeight*(oCorner-cCorner);
        // With an odd side the same position returns -40 instead.
        if(side%2 == 0){
            return pts;
        }
        else{
            return -pts;
        }
    }


    //main stability func called in markStable()
    private boolean canBeFlipped(int x, int y){
        // For each line through the square, the first empty square met on a half sets that half's
        // empty flag. Any later square that is not a stable disc of the same colour, a second
        // empty included, sets the blocked flag.
        int disc = board[x][y];
        boolean emptyBefore = false;
        boolean blockedBefore = false;
        boolean emptyAfter = false;
        boolean blockedAfter = false;
        for (int i = 0; i < x; ++i) {
            if(board[i][y] == 0 && !emptyBefore){
                emptyBefore = true;
                continue;
            }
            if(board[i][y] != disc || !stable[i][y]){
                blockedBefore = true;
            }
        }
        for(int i = x+1; i< 8; ++i){
            if(board[i][y] == 0 && !emptyAfter){
                emptyAfter = true;
                continue;
            }
            if(board[i][y] != disc || !stable[i][y]){
                blockedAfter = true;
            }
        }
        // A line makes the disc flippable when both halves have an empty square, or one half has
        // an empty square and the other is blocked. Two blocked halves, or a half that reaches the
        // edge through stable same-colour discs only, do not.
        if((emptyBefore && emptyAfter) || (emptyBefore && blockedAfter) || (blockedBefore && emptyAfter)) return true;

        emptyBefore = false;
        blockedBefore = false;
        emptyAfter = false;
        blockedAfter = false;
        for(int i = 0; i < y; ++i){
            if(board[x][i] == 0 && !emptyBefore){
                emptyBefore = true;
                continue;
            }
            if(board[x][i] != disc || !stable[x][i]){
                blockedBefore = true;
            }
        }
        for(int i = y+1; i< 8; ++i){
            if(board[x][i] == 0 && !emptyAfter){
                emptyAfter = true;
                continue;
            }
            if(board[x][i] != disc || !stable[x][i]){
                blockedAfter = true;
            }
        }

        if((emptyBefore && emptyAfter) || (emptyBefore && blockedAfter) || (blockedBefore && emptyAfter)) return true;
        emptyBefore=false;
        blockedBefore = false;
        emptyAfter = false;
        blockedAfter = false;

        // Main diagonal: for a corner disc, one half of every line has no squares and so sets no
        // flag, so no condition can hold and corners are marked stable on the first pass.
        for(int i = x-1, j = y-1; i >= 0 && j >= 0; --i, --j){
            if(board[i][j] == 0 && !emptyBefore){
                emptyBefore = true;
                continue;
            }
            if(board[i][j] != disc || !stable[i][j]){
                blockedBefore = true;
            }
        }
        for(int i = x+1, j=y+1; i < 8 && j < 8; ++i, ++j){
            if(board[i][j] == 0 && !emptyAfter){
                emptyAfter = true;
                continue;
            }
            if(board[i][j] != disc || !stable[i][j]){
                blockedAfter = true;
            }
        }

        if((emptyBefore && emptyAfter) || (emptyBefore && blockedAfter) || (blockedBefore && emptyAfter)) return true;

        emptyBefore=false;
        blockedBefore = false;
        emptyAfter = false;
        blockedAfter = false;

        // Anti-diagonal, with its halves scanned from the disc outward like the main diagonal.
        for(int i = x+1, j = y-1; i < 8 && j>=0; ++i, --j){
            if(board[i][j] == 0 && !emptyBefore){
                emptyBefore = true;
                continue;
            }
            if(board[i][j] != disc || !stable[i][j]){
                blockedBefore = true;
            }
        }
        for(int i = x-1, j=y+1; i >=0 && j < 8; --i, ++j){
            if(board[i][j] == 0 && !emptyAfter){
                emptyAfter = true;
                continue;
            }
            if(board[i][j] != disc || !stable[i][j]){
                blockedAfter = true;
            }
        }

        return (emptyBefore && emptyAfter) || (emptyBefore && blockedAfter) || (blockedBefore && emptyAfter);
    }

}
