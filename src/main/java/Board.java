/*
 * Holds the state and rules of an 8x8 Reversi-style board: stones, whose turn it is, move history
 * with undo and redo, a running positional score, a minimax search for computer play, and AWT
 * drawing of the grid. Each cell is one bit-packed int in Data, and every row, column and diagonal
 * is handled as a line through static tables that initialReference fills before the board is used.
 * Before move runs, getValidMove must rebuild the per-line ValidMove results for the current
 * position, because move flips stones from them. place, swap and remove mark the touched lines
 * DIRTY so only those are rescanned, and checkFirm carries stability counts through neighbouring
 * cells while keeping Value, the score evaluate reads, up to date. Drawing reads the Draw copy,
 * which is synced only when marks are updated or a move is animated, so search moves made without
 * animation leave the screen as it was.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Random;

/**
 * Implements Setting to use its shared constants (colours, EMPTY, score limits, DEPTH) without
 * qualification.
 */
public class Board implements Setting
{
    // Data format
    // 
    // MARK BACKWARD FORWARD MOVE OCCUPY WHITE
    //  MSB                              LSB
    //
    // WHITE=1, BLACK=0 OCCUPY=2 MOVE=4 FORWARD=8 BACKWARD=16

    // Board size
    static int  BOARDW  = 8;         // Board width = Board height
    /**
     * BOARDH is the half width used to place the four opening stones, KLINE the number of
     * diagonals per direction (15 for width 8), and NLINE all lines: 8 rows, 8 columns and two
     * sets of 15 diagonals, 46 in total.
     */
    static int  BOARDWM = BOARDW-1;
    static int  BOARDH  = BOARDW/2;
    static int  BOARDW2 = BOARDW*BOARDW;
    static int  BOARDWH = BOARDW*BOARDH;
    static int  KLINE   = BOARDW*2 - 1;
    static int  NLINE   = (BOARDW+KLINE)*2;

    //Data bits
    static int OCCUPY    =  2;
    /**
     * In Data, bit 0 is the colour (set for white), OCCUPY marks a stone, MOVE a legal move for
     * the side to move, FIRM a stone stable in all four directions, MARK a former move cell
     * awaiting repaint, and CHECK a pending stability recheck; FORWARD and BACKWARD are used in
     * ValidMove, and FULL and DIRTY in Status.
     */
    static int MOVE      =  4;
    static int FORWARD   =  8;
    static int BACKWARD  = 16;
    static int FULL      = 32;
    static int FIRM      = 64;
    static int DIRTY     =128;
    static int MARK      =256;
    static int CHECK     =512;
    static int PASS      =  1;
    static int STOP      =  2;

    // Animation timeout in msec
    static int TIMEOUT   =300;

    //Data pattern
    static int MOVE_FORWARD     = MOVE|FORWARD;
    /**
     * MOVE_FORWARD means the move flips toward higher positions on the line, MOVE_BACKWARD toward
     * lower ones; FIRM_OCCUPY is tested as a pair so that only firm stones match.
     */
    static int MOVE_BACKWARD    = MOVE|BACKWARD;
    static int FIRM_OCCUPY      = FIRM|OCCUPY;
    static int WHITE_OCCUPY     = 1|OCCUPY;

    // 4 Graphics offset in all direction 
    static int[]    Length = new int[NLINE];
    /**
     * Bofs[line][pos] gives a cell offset and Length[line] the line's cell count; BmpN[cell][dir]
     * and BmpP[cell][dir] give the line through a cell in direction dir (0 row, 1 column, 2
     * constant row+col, 3 constant row-col) and the cell's position on it.
     */
    static int[][]  Bofs = new int[NLINE][BOARDW];
    static int[][]  BmpN = new int[BOARDW2][4];
    static int[][]  BmpP = new int[BOARDW2][4];
    /**
     * Adjust holds a bonus or penalty per cell near the corners; ratio weights a stone by how many
     * of its four directions are firm, so it is indexed 0..4.
     */
    static int[]    Adjust = new int[BOARDW2];
    static int[]    ratio = new int[]{1,2,3,31,255};
    /**
     * minmax is called with maxdepth 2+level, so each step of level adds one ply.
     */
    static int      level = 1;
    static Random   rand = new Random();

    // Graphics information
    Component   applet;
    Component   control;
    /**
     * Highlighted cell offset, or EMPTY.
     */
    int         focus = EMPTY;
    Image       img;
    /**
     * w,h are the drawing area; dx,dy the cell pitch; ww,hh the cell interior; lw,lh the arm
     * length and kw,kh the half thickness of the move cross; sx,sy the grid origin. All are set by
     * layout.
     */
    int         w;
    int         h;
    int         ww;
    int         hh;
    int         lw;
    int         lh;
    int         kw;
    int         kh;
    int         sx;
    int         sy;
    int         dx;
    int         dy;

    // Value
    int Bcount; // count of black
    int Wcount; // count of white
    int Scount; // number of moves played
    int Mcount; // number of records saved
    /**
     * Value is positive in white's favour: each white stone adds, and each black stone subtracts,
     * ratio[FirmCount] plus Adjust when firm or minus Adjust when not.
     */
    int Value;
    /**
     * Set to Scount%2 by move and back, so it is used directly as the colour index of ValidMove,
     * MoveOffset and MoveCount.
     */
    int Current; // who is moving
    /**
     * NextMove holds NextMoveCount distinct legal cells for Current.
     */
    int NextMoveCount;
    int[] NextMove=new int[BOARDWH]; 
    int[] Data=new int[BOARDW2];
    int[] Draw=new int[BOARDW2];
    /**
     * Per-line DIRTY and FULL bits.
     */
    int[] Status=new int[NLINE];
    /**
     * ValidMove[line][colour][pos] holds MOVE/FORWARD/BACKWARD bits; MoveOffset lists those cells
     * per colour and MoveCount counts them, with repeats possible.
     */
    int[][][] ValidMove=new int[NLINE][2][BOARDW];
    int[][][] MoveOffset=new int[NLINE][2][BOARDWH];
    int[][] MoveCount=new int[NLINE][2];
    /**
     * Bit pos of LFirm[line] is set when the cell at that position is counted firm along that
     * line; FirmCount[cell] is the number of such bits over its four lines.
     */
    int[] LFirm=new int[NLINE];
    int[] FirmCount=new int[BOARDW2];
    /**
     * Stones per line, used to set and clear FULL.
     */
    int[] StoneCount=new int[NLINE];
    /**
     * MoveRec[k] is the cell played at step k (EMPTY for a pass); UndoRecF and UndoRecB[k][dir]
     * hold how many stones that step flipped in each direction, so back can reverse exactly those.
     */
    byte[] MoveRec=new byte[BOARDW2*2];
    byte[][] UndoRecF=new byte[BOARDW2*2][4];
    byte[][] UndoRecB=new byte[BOARDW2*2][4];

    // Constructor
    public Board() {
    }

    public Board(Component a, Component c) {
        this();
        applet=a;
        control=c;
        layout();
    }

    public void layout() {
        // Does nothing without both components, as the constructor without arguments leaves them.
        if(applet == null || control == null) return;
        w = applet.size().width;
        h = applet.size().height - control.preferredSize().height;
        // Graphics initilization
        dx = (this.w-32)/BOARDW;
        dy = (this.h-32)/BOARDW;
        ww = dx - 4;
        hh = dy - 4;
        lw = ww/8;
        lh = hh/8;
        kw = lw/2;
        kh = lh/2;
        // The clamp runs after ww..kh are set, so it affects only the pitch, the centring and the
        // image size.
        if(dx<3) dx=3;
        if(dy<3) dy=3;
        sx = (this.w - dx*BOARDW)/2;
        sy = (this.h - dy*BOARDW)/2;
        // A single cell-sized buffer that every drawStone call redraws and reuses.
        img = applet.createImage(dx-4,dy-4);
    }

    // get counter
    public int getScount(){ return Scount; }
    public int getMcount(){ return Mcount; }
    public int getBcount(){ return Bcount; }
    public int getWcount(){ return Wcount; }
    public int getCurrent(){ return Current; }
    public int getNextMoveCount(){ return NextMoveCount; }

    // AI strength setting
    public int setLevel(int v){ return Board.level=v; }

    // initial four Graphics offset of all direction
    public static void initialReference(){
        // Ajustment based on location
        int[] vadj ={ 16384, 4096, 64, 64 };
        int[] cadj ={ 0, 1, 1, 0 };
        int[] radj ={ 0, 1, 0, 1 };

        // Lines are numbered in order: 16 alternating rows and columns, then 16 diagonals of
        // lengths 1..8, then 14 of lengths 1..7, with directions 2 and 3 alternating.
        int n=0;
        for(int i=0;i<BOARDW;i++){
           // Horizontal 
           for(int j=0;j<BOARDW;j++){
              int offset = Offset(i,j);
              Bofs[n][j] = offset;
              BmpN[offset][0]=n;
              BmpP[offset][0]=j;
           }
           Length[n++]=BOARDW;
           // Vertical
           for(int j=0;j<BOARDW;j++){
              int offset = Offset(j,i);
              Bofs[n][j] = offset;
              BmpN[offset][1]=n;
              BmpP[offset][1]=j;
           }
           Length[n++]=BOARDW;
        }  
        for(int i=0;i<BOARDW;i++){
           // Left top to right bottom
           for(int j=0;j<=i;j++){
              // Offset(j,i-j) keeps row+col equal to i, so direction-2 lines have constant
              // row+col; in the loop below row-col equals i-BOARDWM for direction 3.
              int offset = Offset(j,i-j);
              Bofs[n][j] = offset;
              BmpN[offset][2]=n;
              BmpP[offset][2]=j;
           }
           Length[n++]=(i+1);
           // Right top to left bottom
           for(int j=0;j<=i;j++){
              int offset = Offset(i-j, BOARDWM-j);
              Bofs[n][j] = offset;
              BmpN[offset][3]=n;
              BmpP[offset][3]=j;
           }
           Length[n++]=(i+1);
        }
        for(int i=0;i<BOARDWM;i++){
           // Right bottom to left top
           for(int j=0;j<=i;j++){
              // These cover the other half of each diagonal set: row+col is 2*BOARDWM-i here and
              // row-col is BOARDWM-i below.
              int offset = Offset(BOARDWM-j,BOARDWM+j-i);
              Bofs[n][j] = offset;
              BmpN[offset][2]=n;
              BmpP[offset][2]=j;
           }
           Length[n++]=(i+1);
           // Left bottom to right top
           for(int j=0;j<=i;j++){
              int offset = Offset(BOARDWM-i+j, j);
              Bofs[n][j] = offset;
              BmpN[offset][3]=n;
              BmpP[offset][3]=j;
           }
           Length[n++]=(i+1);
        }

        // filled Adjust
        for(int i=0;i<4;i++){
            // Each entry is reflected to all four corners: corners get 16384, their diagonal
            // neighbours 4096, and their edge neighbours 64.
            Adjust[Offset(radj[i],cadj[i])]=vadj[i];
            Adjust[Offset(BOARDWM-radj[i],cadj[i])]=vadj[i];
            Adjust[Offset(BOARDWM-radj[i],BOARDWM-cadj[i])]=vadj[i];
            Adjust[Offset(radj[i],BOARDWM-cadj[i])]=vadj[i];
        }

    }

    // get 2D -> 1D offset in board
    public static int Offset(int row,int col){
        // Row-major; with width 8, offset 19 is row 2, column 3.
        return row*BOARDW+col; 
    }
    // get 1D offset -> board row
    public static int getY(int offset){
        return offset/BOARDW;
    }

    // get 1D offset -> board col
    public static int getX(int offset){
        return offset%BOARDW;
    }

    // Animation timeout delay
    public static void delay(int t){
       try{
           // Any exception, an interrupt included, is ignored, so the delay can end early without
           // notice.
           Thread.currentThread().sleep(t);
       }catch(Exception e){
       }
    }

    // get mouse touched board offset
    public int mouseOffset(int y,int x){
        // Returns EMPTY outside the grid, otherwise the row-major offset; note the y,x argument
        // order.
        if(x<sx) return EMPTY;
        if(x>=sx+dx*BOARDW) return EMPTY;
        if(y<sy) return EMPTY;
        if(y>=sy+dy*BOARDW) return EMPTY;
        // Example: sx=16, dx=46 and x=100 give column (100-16)/46 = 1.
        return ((y-sy)/dy)*BOARDW + (x-sx)/dx;
    }

    // Focus setting wrapper
    public void setFocus(int y,int x){
        setFocus(mouseOffset(y,x));
    }
    // Focus setting real
    public void setFocus(int nf){
        // Both the old and new focus cells are redrawn; drawStone ignores EMPTY.
        if(nf!=focus) {
            int of=focus;
            // focus is updated before either draw, so the new cell gets the outline and the old
            // cell loses it.
            focus=nf;
            drawStone(nf);
            drawStone(of);
        }
    }

    // Mark the playable area only 
    public void  updateMarks(){
        // Order matters: markValidMove reads the MoveCount just rebuilt, and drawMarks reads the
        // Draw copy it produces.
        getValidMove();
        markValidMove();
        drawMarks();
    }

    // return selected mouse position
    public int getSelect(){
        // Only a focused cell that currently has MOVE is returned; the focus>-1 test keeps a
        // negative focus from indexing Data.
        if(focus>-1 && (Data[focus]&MOVE)>0 ) return focus;
        return EMPTY;
    }

    // select a position and save it as new record
    // remove existing forward records
    public void select(int n){
        setFocus(n);
        // Like every move call, this relies on getValidMove having run for the current position.
        move(n,true);
        // Drops any redo entries beyond this step.
        Mcount=Scount;
    }

    // Is game over ?
    public boolean  isGameOver(){
        // at least two steps played, last move was a pass and no where to go, or the board is full
        if((Scount>1 && MoveRec[Scount-1]==EMPTY && NextMoveCount==0) || Wcount+Bcount==BOARDW2 ) return true;
        return false;
    }

    // Get the sequence of game 
    // return the byte array "1 + 1 + Mcount"
    public byte[] getMoveRec(){
        // Layout: 'R', the current step truncated to a byte, then the first Mcount cells of
        // MoveRec, pass entries included.
        byte[] so=new byte[Mcount+2];
        so[0]='R';
        so[1]=(byte)Scount;
        System.arraycopy(MoveRec,0,so,2,Mcount);
        System.out.println("Send Fast Forward with "+Mcount+" records.");
        return so;
    }

    // Forwarding with received records
    // then return to current move numbers
    public void fastForward(byte[] so){
        // A first byte other than 'R' leaves the board as it was.
        if(so[0]!='R')  return;
        initial(); getValidMove();
        System.out.println("Fast Forward with "+(so.length-2)+" records.");
        // Replays all records, then steps back to so[1]; getValidMove before the first step and
        // after each keeps ValidMove current.
        for(int i=2;i<so.length;i++) { move(so[i],false); getValidMove(); }
        // Mcount is set before stepping back, so forward can redo up to the end of the received
        // record.
        Mcount=Scount; byte mc=so[1];
        System.out.println("Back to current record at "+mc+".");
        while(Scount>mc) { back(false); getValidMove(); }
    }
    
    // can pass ??
    public boolean  canPass(){
        // A pass is offered when the side to move has no move but the game goes on, or at the very
        // first step.
        if((NextMoveCount==0 && ! isGameOver()) || Scount==0) return true;
        return false;
    }

    // pass
    public void pass(){
        move(EMPTY,true);
        Mcount=Scount;
    }

    // can it take back a step
    public boolean  canBack(){
        if(Scount>0) return true;
        return false;
    }

    // one step back
    public void back(){
        back(true);
    }

    // can it move forward a step
    public boolean  canForward(){
        if(Scount<Mcount) return true;
        return false;
    }

    // one step forward
    public void forward(){
        // Redo replays the recorded cell, EMPTY included; valid only while canForward holds.
        move(MoveRec[Scount],true);
    }

    // Initial Game
    public void initial(){
        for(int i=0;i<BOARDW2;i++) { Data[i]=0;FirmCount[i]=0;}
        // Every line is marked DIRTY so the next getValidMove scans them all.
        for(int i=0;i<NLINE;i++) { Status[i]=DIRTY; StoneCount[i]=0; LFirm[i]=0; }
        Current=BLACK;
        place(Offset(BOARDH-1,BOARDH),false);
        place(Offset(BOARDH  ,BOARDH-1),false);
        Current=WHITE;
        place(Offset(BOARDH-1,BOARDH-1),false);
        place(Offset(BOARDH  ,BOARDH),false);
        // Counts and Value are set here outright, overriding whatever place added.
        Wcount=2;
        Bcount=2;
        Current=BLACK;
        Scount=0;
        Mcount=0;
        Value=0;
        // Syncs the drawn copy with the fresh position.
        System.arraycopy(Data,0,Draw,0,BOARDW2);
    }

    // get Valid Move
    public void getValidMove(){
        // outside loop 
        boolean[] flag = new boolean[BOARDW2];
        // flag keeps each cell once in NextMove.
        NextMoveCount=0;
        int m,b=0,e=0,n,op,cd,ne;

        for(int i=0;i<NLINE;i++){
           n=Length[i];
           // Only lines changed since the last scan are rescanned; lines of one cell or full lines
           // cannot hold a move, so their counts stay 0.
           if((Status[i]&DIRTY)>0) {
              Status[i]&=(~DIRTY);
              MoveCount[i][1]=MoveCount[i][0]=0;
              if(n>1 && (Status[i]&FULL)==0){
                 // process white and black both
                 op=4; m=4; ne=0;
                 // Cells are grouped into runs of equal state (0 empty, 2 black, 3 white): op is
                 // the current run, m the run before, b the last index of run m and e the last
                 // index of run op; 4 is a sentinel meaning no run yet. Both colours are cleared
                 // at j before any mark at j is set.
                 for(int j=0;j<n;j++) { 
                       ValidMove[i][1][j]=ValidMove[i][0][j]=0;
                       if((cd=Data[Bofs[i][j]]&3) == op) { e=j; continue; } // same state as previous cell
                       // At a change of state with three distinct runs m, op and cd, op not empty:
                       // if m is empty, cd is the other colour and may play at b, flipping
                       // forward; otherwise cd is empty and colour m may play at j, flipping
                       // backward.
                       if(op!=0 && m<4 && m!=cd){
                          // opposite and move color
                          if(m==0){
                             // Example: line E,W,W,B. At j=3, m=0, op=3 and b=0, so black (colour
                             // 0) may play cell 0 and flip cells 1 and 2.
                             ValidMove[i][ne=(cd&1)][b]|=MOVE_FORWARD;
                             MoveOffset[i][ne][MoveCount[i][ne]++]=Bofs[i][b];
                          }else{
                             ValidMove[i][ne=(m&1)][j]|=MOVE_BACKWARD;
                             MoveOffset[i][ne][MoveCount[i][ne]++]=Bofs[i][j];
                          }
                       }
                       m=op; op=cd; b=e; e=j;
                 }
              }
           }
           // Every line, dirty or not, contributes its stored moves for Current; one cell can be
           // listed by up to four lines, or twice by one line.
           for(int j=0;j<MoveCount[i][Current];j++) {
               cd=MoveOffset[i][Current][j];
               if(! flag[cd] ) { 
                 NextMove[NextMoveCount++]=cd; flag[cd]=true;
               }
           }

        }

        }

    // Check Firm Stone recursively
    public void checkFirm(int os,boolean s){
        int b,e,i,j,n,m,np;
        boolean f,f2,rc[]=new boolean[4];
        // f2 says the cell holds a stone; chk says place, swap or remove flagged it, and the flag
        // is cleared here so it starts propagation only once.
        f2=(Data[os]&OCCUPY)>0;
        boolean chk=((Data[os]&CHECK)>0);
        Data[os]&=(~CHECK);
        int of=FirmCount[os];
        int cd=Data[os]&1;
        for(int cl=0;cl<4;cl++){
            n=BmpP[os][cl];i=BmpN[os][cl];
            f=false;
            // A stone is firm in a direction when it sits at a line end, its line is full, both
            // neighbours are firm stones, or one neighbour is a firm stone of its own colour;
            // empty cells are never firm.
            if(n>0 && n<Length[i]-1 ){
               if(f2){
                  if((Status[i]&FULL)==FULL) f=true;
                  else {
                      b=Data[Bofs[i][n-1]];
                      e=Data[Bofs[i][n+1]];
                      // Only when s is set, as in back, do b and e skip runs of firm own-colour
                      // stones, so the test looks at the first cell past such a run.
                      if(s){
                         for(j=n-1;j>0 && (b&FIRM_OCCUPY)==FIRM_OCCUPY && (b&1)==cd;) b=Data[Bofs[i][--j]];
                         for(j=n+1;j<Length[i]-1 && (e&FIRM_OCCUPY)==FIRM_OCCUPY && (e&1)==cd;) e=Data[Bofs[i][++j]];
                      }
                      if((b&FIRM_OCCUPY)==FIRM_OCCUPY && (e&FIRM_OCCUPY)==FIRM_OCCUPY) f=true;
                      else if((b&FIRM_OCCUPY)==FIRM_OCCUPY && (b&1)==cd) f=true;
                      else if((e&FIRM_OCCUPY)==FIRM_OCCUPY && (e&1)==cd) f=true;
                  }
               }
            }else if(f2) f=true;

            // rc records which of the four LFirm bits changed; FirmCount moves by one for each.
            rc[cl]=((LFirm[i]>>n)&1)!=(f?1:0);
            if(rc[cl]){ 
                if(f) { FirmCount[os]++; LFirm[i]|=(1<<n); }
                else {  FirmCount[os]--; LFirm[i]&=(~(1<<n)); }
            }
        } 
        np=0;
        // Reaching 4 sets FIRM and turns the stone's Adjust term from minus to plus, a change of
        // 2*Adjust; leaving 4 reverses it. Example: a white corner stone going from 0 to 4 adds
        // 32768+(255-1)=33022.
        if((m=FirmCount[os])!=of){
            // firm count changed, mark for check again
            chk=true;
            if(m==4) { Data[os]|=FIRM; np=Adjust[os]*2; }
            else if(of==4) { Data[os]&=(~FIRM); np=-Adjust[os]*2; }
            // recalculate value
            if(f2) {
               // Empty cells change their count but never Value.
               n=np+(ratio[m]-ratio[of]);
               if(cd==1) Value+=n;
               else Value-=n;
            }
        }
        // Neighbours are rechecked along each direction whose bit changed, or along all four when
        // the count changed or CHECK was set; only interior neighbours are visited because line
        // ends are judged without neighbours.
        for(int cl=0;cl<4;cl++) {
            if(rc[cl] || chk) {
                 n=BmpP[os][cl];i=BmpN[os][cl];
                 if(n>1)        checkFirm(Bofs[i][n-1],s);
                 if(n<Length[i]-2) checkFirm(Bofs[i][n+1],s);
            }
         }
    }

    // Mark play area only
    public void markValidMove(){
        // Old MOVE cells become MARK so drawMarks repaints them without the cross; then MOVE is
        // set on each cell listed for Current.
        for(int i=0;i<BOARDW2;i++) { if((Data[i]&MOVE)>0) Data[i]|=MARK; else Data[i]&=(~MARK); Data[i]&=(~MOVE); }
        for(int i=0;i<NLINE;i++) {
             for(int j=0;j<MoveCount[i][Current];j++){
                 Data[MoveOffset[i][Current][j]]|=MOVE;
             }
        }
        System.arraycopy(Data,0,Draw,0,BOARDW2);
    }

    // place a stone
    public void place(int os,boolean animation){
        int cf=FirmCount[os];
        // cv is the stone's score term for its current FirmCount, the same term checkFirm later
        // adjusts.
        int cv=ratio[cf]+(cf==4?Adjust[os]:-Adjust[os]);
        if(Current==WHITE) {
           Data[os]|=WHITE_OCCUPY;
           Wcount++;
           Value+=cv;
        }else { 
           Data[os]|=OCCUPY;
           Bcount++;
           Value-=cv;
        }
        int n;
        for(int i=0;i<4;i++) {
           n=BmpN[os][i];
           Status[n]|=DIRTY;
           // FULL is set when the last cell of a line is filled.
           if(++StoneCount[n]==Length[n]) Status[n]|=FULL;
        }
        // Makes the checkFirm run in move treat this cell as changed.
        Data[os]|=CHECK;
        if(animation) {
           // Only this cell is copied to Draw and painted, then the thread sleeps TIMEOUT ms.
           Draw[os]=Data[os]; drawStone(os); delay(TIMEOUT);
        }
    }

    // swap from white to black or vice versa
    public void swap(int os,boolean animation,boolean undo){
        int cf=FirmCount[os];
        // A colour change moves the stone's term from one side to the other, hence twice cv; for
        // example FirmCount 1 and Adjust 0 give a change of 4.
        int cv=2*(ratio[cf]+(cf==4?Adjust[os]:-Adjust[os]));
        if((Data[os]&1)>0){ Data[os]&=(~1); Wcount--; Bcount++; Value-=cv; }
        else { Data[os]|=1; Wcount++; Bcount--; Value+=cv; }
        // Stone counts are unchanged, so FULL stays as it is.
        for(int i=0;i<4;i++) Status[BmpN[os][i]]|=DIRTY;
        Data[os]|=CHECK;
        if(animation) {
           Draw[os]=Data[os]; drawStone(os); delay(TIMEOUT);
        }
    }

    // move a stone
    public void move(int nx,boolean animation){
        int n,l,b,m,v,cf;
        // nx EMPTY is a pass: nothing is placed, but it is recorded and the turn still changes.
        if(nx!=EMPTY){
            place(nx,animation);
            for(int i=0;i<4;i++) {
                n=BmpP[nx][i]; l=BmpN[nx][i]; m=Length[l];
                // v is read from the last getValidMove for Current, made before this stone was
                // placed.
                v=ValidMove[l][Current][n]; 
                UndoRecF[Scount][i]=UndoRecB[Scount][i]=0;
                if((v&MOVE)>0){
                   if((v&FORWARD)>0){      // flip stones forward
                       // Flipping stops at an empty cell or an own stone, and the line end is
                       // never flipped. Example: playing position 0 and flipping 1 and 2 leaves
                       // b=3 and records 2.
                       for(b=n+1;b<m-1;b++){
                          cf=Data[Bofs[l][b]]&3;
                          if(cf<=0 ||(cf&1)==Current) break;
                          swap(Bofs[l][b],animation,false);
                       }
                       UndoRecF[Scount][i]=(byte)(b-n-1);
                   }
                   if((v&BACKWARD)>0){     // flip stones backward
                       for(b=n-1;b>0;b--){
                          cf=Data[Bofs[l][b]]&3;
                          if(cf<=0 ||(cf&1)==Current) break;
                          swap(Bofs[l][b],animation,false);
                       }
                       UndoRecB[Scount][i]=(byte)(n-1-b);
                   }
                }
            }
            // Runs after all flips, since the flipped stones also carry CHECK.
            checkFirm(nx,false);
        }
        MoveRec[Scount]=(byte)nx;
        // The turn passes even on a pass, and Current follows the new Scount's parity.
        Current=++Scount%2;
        
     }

    // remove a stone
    public void remove(int os,boolean animation){
        int cf=FirmCount[os];
        // Takes back the score term using the FirmCount still held; the checkFirm in back then
        // drops that count to zero.
        int cv=ratio[cf]+(cf==4?Adjust[os]:-Adjust[os]);
        if((Data[os]&1)>0) { Wcount--;Value-=cv; }
        else { Bcount--;Value+=cv; }
        Data[os]&=(~WHITE_OCCUPY);
        int n;
        for(int i=0;i<4;i++) {
           n=BmpN[os][i];
           Status[n]|=DIRTY;
           // Post-decrement compares the count before removal, so only a line that was full loses
           // FULL.
           if(StoneCount[n]--==Length[n]) Status[n]&=(~FULL);
        }
        Data[os]|=CHECK;
        if(animation) {
           Draw[os]=Data[os]; drawStone(os); delay(TIMEOUT);
        }
    }

    // back one move
    public  void back(boolean  animation){
        int i,l,n,b;
        if(Scount==0) return;
        // Current returns to the side that made the step being undone.
        Current=--Scount%2;
        byte nx=MoveRec[Scount];
        if(nx!=EMPTY){
            remove(nx,animation);
            for(int t=0;t<4;t++) {
                n=BmpN[nx][t]; b=BmpP[nx][t]; 
                if(UndoRecF[Scount][t]>0) {
                   // Forward flips covered positions b+1 to b+count; for b=0 and count 2, i=3
                   // unflips 1 and 2.
                   i=b+UndoRecF[Scount][t]+1;
                   for(l=b+1;l<i;l++) swap(Bofs[n][l],animation,true);
                }
                if(UndoRecB[Scount][t]>0) {
                   i=b-UndoRecB[Scount][t]-1;
                   for(l=b-1;l>i;l--) swap(Bofs[n][l],animation,true);
                }
            }
            // s=true lets checkFirm look past firm runs while unwinding.
            checkFirm(nx,true);
        }
    }

    // draw a single position
    public void drawStone(Graphics g,int os){
        int cell;
        if(os==EMPTY) return;
        if(g==null) return;
        // Cell content comes from Draw, but the cross colour comes from Current.
        cell=Draw[os];
        Graphics g2d=img.getGraphics();
        g2d.setColor(gray);
        g2d.fillRect(0,0,ww,hh);
        if((cell&OCCUPY)>0) {
           g2d.setColor((cell&1)>0?white:black);
           g2d.fillOval(4,4,ww-8,hh-8);
           g2d.setColor(black);
        }else if((cell&MOVE)>0){
           // A legal-move cell shows a plus in the mover's colour, with a red focus outline.
           int xx=ww/2;
           int yy=hh/2;
           g2d.setColor(Current==WHITE?white:black);
           g2d.fillRect(xx-kw,yy-lh,kw+kw,lh+lh); // vertical
           g2d.fillRect(xx-lw,yy-kh,lw+lw,kh+kh); // horizontal
           g2d.setColor(red);
        }else g2d.setColor(black);
        if(os==focus) g2d.drawRect(2,2,ww-5,hh-5);
        g2d.dispose();
        // The buffer is copied inside the cell at a 2-pixel inset.
        g.drawImage(img,dx*(getX(os))+sx+2,dy*(getY(os))+sy+2,applet);
    }

    // draw a single stone wapper
    void drawStone(int os){

        if(applet==null) return;
        Graphics g=applet.getGraphics();
        drawStone(g,os);
        if(g!=null) g.dispose();
    }

    // draw MOVE position
    public void drawMarks(){
        if(applet==null) return;
        Graphics g=applet.getGraphics();
        // Cells with either MOVE or MARK are repainted, so old crosses are cleared and new ones
        // drawn.
        for(int i=0;i<BOARDW2;i++) { if((Draw[i]&MOVE)+(Draw[i]&MARK)>0) drawStone(g,i); }
        if(g!=null) g.dispose();
    }

    // draw board
    public void draw(Graphics g){
        Rectangle cr=g.getClipRect();
        Rectangle ir;
        int sx1,sy1,x2,y2;
        sx1= 0; sy1= 0; x2=w; y2=h;
        // draw 3D edge
        Label3D.Draw3DRect(g,sx1,sy1,x2,y2,DEPTH,null);
        if(cr==null) cr=new Rectangle(sx1,sy1,x2,y2);
        // Limits work to the clip: with sx=16, dx=46 and a clip spanning x 100..200, columns 1 to
        // 4 are redrawn (sx1=1, x2=5).
        ir=cr.intersection(new Rectangle(this.sx,this.sy,BOARDW*dx-1,BOARDW*dy-1));
        sx1=Math.max(0,(ir.x-sx)/dx); sy1=Math.max(0,(ir.y-sy)/dy);x2=Math.max(0,Math.min(BOARDW,(ir.x+ir.width-sx)/dx+1));y2=Math.max(0,Math.min(BOARDW,(ir.y+ir.height-sy)/dy+1));
        // The strip below the grid is where AlphaBeta draws its progress bar.
        Label3D.Draw3DRect(g,this.sx,this.sy+BOARDW*dy+2,BOARDW*dx,8,-DEPTH,null);
        if(sy1<y2 && sx1<x2){
            // draw valid area
            int dyy=ir.y+ir.height;
            int dxx=ir.x+ir.width;
            int sx1t=this.sx+sx1*dx;
            int sy1t=this.sy+sy1*dy;
            int sxt,syt;
            sxt=sx1t;
            // Each grid line is two pixels wide, dark at a cell's left or top edge and light at
            // its right or bottom edge (offset dx-2).
            g.setColor(dkGray);for(int k=sx1;k<x2;k++){g.drawLine(sxt,ir.y,sxt,dyy);sxt++;g.drawLine(sxt,ir.y,sxt,dyy);sxt+=(dx-1);}
            syt=sy1t;for(int k=sy1;k<y2;k++){g.drawLine(ir.x,syt,dxx,syt);g.drawLine(ir.x,++syt,dxx,syt);syt+=(dy-1);}
            sxt=this.sx+sx1*dx+(dx-2);syt=this.sy+sy1*dy+(dy-2);
            g.setColor(ltGray);for(int k=sx1;k<x2;k++){g.drawLine(sxt,ir.y,sxt,dyy);sxt++;g.drawLine(sxt,ir.y,sxt,dyy);sxt+=(dx-1);}
            for(int k=sy1;k<y2;k++){g.drawLine(ir.x,syt,dxx,syt);g.drawLine(ir.x,++syt,dxx,syt);syt+=(dy-1);}
            for(int ii=sx1;ii<x2;ii++) for(int j=sy1;j<y2;j++) drawStone(g,Offset(j,ii));
        }
    }

    // Evalue board
    public int evaluate(){
        // Score from the point of view of the side to move.
        return (Current==WHITE?Value:-Value);
    }

    // AlphaBeta search 
    public int minmax(int depth,int maxdepth,int value ,int before){
        // Gives other threads a chance to run during a long search.
        Thread.currentThread().yield();
        int temp,n,x,y,px,py,max;
        // At the leaf it returns minus the mover's score, i.e. the score for the side that just
        // moved; the existing edge test can extend that by up to four plies.
        if(depth>=maxdepth) {
           n=MoveRec[Scount-2]; x=n/BOARDW; y=n%BOARDW;
           // Opponent not pass
           if( n!=EMPTY && x%BOARDWM ==0 || y%BOARDWM ==0) {
               px=x; py=y;
               n=MoveRec[Scount-1]; x=n/BOARDW; y=n%BOARDW;
               // this-player not-pass
               if( n!=EMPTY && x%BOARDWM ==0 || y%BOARDWM ==0) {
                  // both moves on the edge in the same row or col: search a few more levels
                  if((x==px || y==py) && depth<=maxdepth+4 ) ;
                  else return -evaluate();
               }else return -evaluate();
           }else return -evaluate();
        }
        // Negamax: temp is this node's mover's score for each reply, and the best is negated for
        // the parent. value and before are negated and swapped at each level, and the loop stops
        // once temp beats the bound for this depth's parity.
        if(NextMoveCount>0){
            max=MININT;
            for(int i=0;i<NextMoveCount;i++){
                // Each trial is undone and ValidMove rebuilt both times, so the loop leaves the
                // position as it found it.
                move(NextMove[i],false); getValidMove();
                temp=minmax(depth+1,maxdepth,-value,-before);
                back(false); getValidMove();
                if(temp>max){ max=temp; if(depth==1) before=max; }
                if(depth%2==0 ? temp>before : temp>value) break;
            }
            return -max;
        }
        // With no move and the game not over, the side passes and the search goes one level
        // deeper.
        if(! isGameOver()) { move(EMPTY,false); getValidMove(); temp=minmax(depth+1,maxdepth,-value,-before); back(false); return -temp; }
        return -evaluate();
    }

   // Computer play 
   public  int   AlphaBeta(){
            // Tries every legal move at depth 2+level, keeps all best-scoring moves in bestMoves
            // and picks one at random.
            int  alpha=MININT;
            int  beta=MAXINT;
            int  n,m=0,z=0;
            int  bestMoves[] = new int[NextMoveCount+1];
            // The bar sits inside the strip that draw frames below the grid.
            int  barWidth=BOARDW*dx-4,barX=sx+2,barY=sy+BOARDW*dy+4;
            int  barHeight=4;
            Graphics g2d=applet.getGraphics();
            g2d.setColor(Color.cyan);
            // bestMoves[0] is EMPTY, so with no legal move m stays 1 and a pass is returned.
            bestMoves[m++]=EMPTY;
            for(int i=0;i<NextMoveCount;i++) {
                // progress bar
                g2d.fillRect(barX,barY,(i+1)*barWidth/NextMoveCount,barHeight);
                n=NextMove[i];
                move(n,false); getValidMove();
                // minmax returns the score for the side that moved into it, here the computer;
                // -alpha and -beta serve as its bounds.
                z=minmax(1,2+level,-alpha,-beta);
                // A better score restarts the tie list, an equal one is added; scores 5, 7, 7
                // leave m=2 with the second and third moves.
                if(z>alpha) { alpha=z; m=0; bestMoves[m++]=n; }
                else if(z==alpha) bestMoves[m++]=n;
                back(false); getValidMove();
            }
            // Clears the progress bar.
            g2d.setColor(gray);
            g2d.fillRect(barX,barY,barWidth,barHeight);
            g2d.dispose();
            // nextDouble()*m truncates to 0..m-1, so each tied move is equally likely.
            return bestMoves[(int)(rand.nextDouble()*m)];
    }

}
