/*
 * Runs an Othello game shared between two instances over the messaging base class. The Master
 * instance plays black and owns the game's controls. The Slave plays white. Game actions travel as
 * type-31 messages whose first byte names the action, and the receiver replays them through the
 * same do* methods. Slower actions run on worker threads named by a letter, and these are
 * serialised through the Exclusive ticket queue. setButtonEnable is called after each state
 * change. It refreshes the controls and status, and it launches the computer's move.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;

import webwisdom.tango.interfaces.AppletBase;
import webwisdom.tango.messages.AppEventMessage;
import webwisdom.tango.messages.CAppAnswerEventMessage;
import webwisdom.tango.messages.Message;

public class Othello extends AppletBase
							implements Setting, Runnable {
	/**
	 * Indexed by BLACK/WHITE and holding MAN or COM. These match the Choice indices: 0 is human, 1
	 * is Computer.
	 */
	int Player[] = { MAN, COM };
	boolean manPlay;
	String title = "Othello Game";
	Board board;
	public byte toByte ( boolean b ) { return (byte) (b ? 1: 0); }
	Label3D status, wTag, bTag, lTag;
	Panel3D control, bPanel, wPanel, sPanel;
	Panel uPanel, dPanel;
	Choice wPlayer, bPlayer, level;
	Button Pass, Back, Forward, Clear;
	Exclusive ex = new Exclusive ();
	DialogBox dialog;
	boolean Master = false;
	/**
	 * While a dialog is open, focus is sent back to it.
	 */
	public boolean gotFocus ( Event evt, Object what ) {
if ( dialog == null) return super.gotFocus(evt, what);
		dialog.requestFocus ();
		return true;
	}
	static void delay ( int ms ) {
		try {
			Thread.sleep ( ms );
		} catch ( Exception e ) {}
	}
	/**
	 * At most one dialog exists at a time. A second message only refocuses the open one.
	 */
	void ExclamationBox ( String s ) {
		if ( dialog != null ) dialog.requestFocus ();
		else dialog = new DialogBox ( this, title, s );
	}
	/**
	 * The argument controls only whether a finished game pops up the result dialog. Master enables
	 * Pass on black's turn, and the Slave enables it on white's turn.
	 */
	void setButtonEnable ( boolean b ) {
		board.updateMarks ();
		boolean gameOver = board.isGameOver ();
		boolean hasMan = Player[BLACK] == MAN || Player[WHITE] == MAN;
		manPlay = Player[board.getCurrent ()] == MAN;
		Back.enable ( Master &&
			( board.canBack () && manPlay ||
			 hasMan && gameOver )
		);
		Forward.enable ( Master &&
			 board.canForward () && manPlay
		);
		Clear.enable ( Master &&
			( manPlay || gameOver )
		);
		dPanel.enable ( Master );
		if ( board.getCurrent() == BLACK ) {
			if ( Master ) Pass.enable ( board.canPass() && manPlay );
			else Pass.enable ( false );
			// The side to move is listed first, for example "W3/B5" when white is to move.
			status.setText ( "B" + board.getBcount() + "/W" + board.getWcount() );
		}
		else {
			if ( !Master ) Pass.enable ( board.canPass() && manPlay );
			else Pass.enable ( false );
			status.setText ( "W" + board.getWcount() + "/B" + board.getBcount() );
		}
		showStatus ( "Evaluate: " + board.evaluate() );
		if ( gameOver ) {
			if ( b ) {
				int d = board.getBcount() - board.getWcount();
				if ( d < 0 ) ExclamationBox ( "Game Over! White Win by " + -d + "." );
				else if ( d > 0 ) ExclamationBox ( "Game Over! Black Win by " + d + "." );
				else ExclamationBox ( "Game Over! Push." );
			}
		}
		else if ( Master ) {
			// Only the Master starts the computer's move. The Slave learns the move from the
			// Master's 'M' message.
			if ( !manPlay ) {
				( new Thread ( this, "C" ) ).start ();
			}
		}
	}
	public void init () {
		// The Slave asks the Master for the player choices, the level and the move record with an
		// 'I' message.
		register();
		setBackground ( gray );
		setLayout ( new BorderLayout () );
		add ( "South", control = new Panel3D ( 1 ) );
		control.setIRatio ( 5 );
		control.setFont ( bfont );
		control.setLayout (
			new BorderLayout ( 0, DEPTH2 )
		);
		control.add ( "North", uPanel = new Panel () );
		control.add ( "South", dPanel = new Panel () );

		uPanel.setLayout (
			new GridLayout ( 1, 0, DEPTH2+DEPTH2, 0 )
		);
		uPanel.add ( Pass = new Button ( "Pass" ) );
		uPanel.add ( Back = new Button ( "<<" ) );
		uPanel.add ( Forward = new Button ( ">>" ) );
		uPanel.add ( Clear = new Button ( "Clear" ) );
		uPanel.add ( status = new Label3D ( "B2/W2" ) );

		dPanel.setLayout (
			new GridLayout ( 1, 0, DEPTH2+DEPTH2, 0 )
		);
		dPanel.add ( bPanel = new Panel3D ( MAN ) );
		dPanel.add ( wPanel = new Panel3D ( MAN ) );
		dPanel.add ( sPanel = new Panel3D ( MAN ) );

		bPanel.setLayout ( new BorderLayout () );
		bPanel.add ( "West", bTag = new Label3D ( "B:", MAN ) );
		bPanel.add ( "Center", bPlayer = new Choice () );
		wPanel.setLayout ( new BorderLayout () );
		wPanel.add ( "West", wTag = new Label3D ( "W:", MAN ) );
		wPanel.add ( "Center", wPlayer = new Choice () );
		sPanel.setLayout ( new BorderLayout () );
		sPanel.add ( "West", lTag = new Label3D ( "L:", MAN ) );
		sPanel.add ( "Center", level = new Choice () );
		bPlayer.addItem ( "Master" );
		bPlayer.addItem ( "Computer" );
		wPlayer.addItem ( "Slave" );
		wPlayer.addItem ( "Computer" );
		level.addItem ( "Low" );
		level.addItem ( "Medium" );
		level.addItem ( "High" );
		bPlayer.select ( MAN );
		wPlayer.select ( COM );
		board = new Board ( this, control );
		Board.initialReference ();
		// Level 1 matches the "Low" choice: selected index 0, plus 1.
		board.setLevel ( 1 );


		if(!Master) {
			System.out.println("This is slave!");
			byte[] b = new byte[1];
			b[0] = 'I';
			send(new AppEventMessage(31,b)); //request init parameters from master
		
		} else {
			System.out.println("This is master!");
		}
	}
	public void layout () {
		super.layout ();
		if ( board != null ) board.layout ();
	}
	public void start () {
		board.initial ();
		setButtonEnable ( true );
	}
	/**
	 * The thread's name picks the action. Holding an Exclusive ticket keeps back, forward, player
	 * changes and computer moves from running at the same time. 'C' rechecks manPlay because a
	 * player change queued earlier may have made it a human's turn.
	 */
	public void run () {
		String name = Thread.currentThread().getName();
		ex.enter ();
		switch ( name.charAt(0) ) {
		case 'B':
			doBack ();
			break;
		case 'C':
			if ( manPlay ) break;
			doMove ( board.AlphaBeta (), board.getScount (), false );
			break;
		case 'F':
			doForward ();
			break;
		case 'P':
			doBPlayer ();
			break;
		case 'Q':
			doWPlayer ();
			break;
		}
		ex.leave ();
	}
	public void paint ( Graphics g ) { update ( g ); }
	public void update ( Graphics g ) {
		if ( g == null ) return;
		board.draw ( g );
	}
	/**
	 * A human may act only on its own colour: the Master for black and the Slave for white.
	 */
	public boolean manCanPlay () {
		if ( board.getCurrent() == BLACK ) {
			if ( manPlay && Master ) return true;
			else return false;
		}
		else {
			if ( manPlay && !Master ) return true;
			else return false;
		}
	}
	public boolean mouseMove ( Event evt, int x, int y ) {
		if ( manCanPlay() )
			board.setFocus ( y, x );
		return true;
	}
	public boolean mouseDown ( Event evt, int x, int y ) {
		if ( manCanPlay() && board.getSelect() != EMPTY )
			doMove ( board.getSelect(), board.getScount(), false );
		return true;
	}
	/**
	 * c is the move count the move was made at. A message carrying a different count is stale and
	 * is dropped. The Slave applies a move directly when it comes from the Master (b) or when it
	 * is not the Slave's own turn. The Slave's own moves are only sent to the Master, which
	 * applies them and sends them back. The Master sends first, then applies.
	 */
	public void doMove ( int p, int c, boolean b ) {
		if ( c != board.getScount() ) {
			System.out.println ("Discard Extra Message.");
			return;
		}
		if ( !Master && ( b || !manCanPlay() ) ) {
			board.select ( p );
			setButtonEnable ( true );
			return;
		}
		// The message bytes are: the action, the position, the move count, and the sender's role
		// (1 for Master). The role byte lets a receiver skip moves it sent itself.
		byte[] d = { 'M', (byte) p, (byte) c, toByte(Master) };
		send ( new AppEventMessage ( 31, d ) );
		if ( Master ) {
			board.select ( p );
			setButtonEnable ( true );
		} else return;
	}
	/**
	 * The Master tells the other side to close its dialog too.
	 */
	public void doDialog () {
		if ( dialog != null ) dialog.dispose ();
		dialog = null;
		if ( Master ) {
			byte[] d = { 'D' };
			send ( new AppEventMessage ( 31, d ) );	
		}
	}
	public void doPass ( boolean b ) {
		if ( board.canPass() )
			doMove ( EMPTY, board.getScount(), b );
	}
	public void doBack () {
		if ( board.canBack() ) {
			board.back ();
			// When the undone move leaves the computer to play, one more move is undone, so the
			// game stops on a human's turn.
			if ( board.canBack() && Player[board.getCurrent()] == COM ) {
				board.updateMarks ();
				board.back ();
			}
			// false keeps the game-over dialog from appearing again while moving back through
			// history.
			setButtonEnable ( false );
			if ( Master ) {
				byte[] d = { 'B' };
				send ( new AppEventMessage ( 31, d ) );	
			}
		}
	}
	public void doForward () {
		if ( board.canForward() ) {
			board.forward ();
			if ( board.canForward() && Player[board.getCurrent()] == COM ) {
				board.updateMarks ();
				board.forward ();
			}
			setButtonEnable ( true );
			if ( Master ) {
				byte[] d = { 'F' };
				send ( new AppEventMessage ( 31, d ) );	
			}
		}
	}
	public void doClear () {
		board.initial ();
		setButtonEnable ( false );
		repaint ();
		if ( Master ) {
			byte[] d = { 'C' };
			send ( new AppEventMessage ( 31, d ) );	
		}
	}
	public void doBPlayer () {
		Player[BLACK] = bPlayer.getSelectedIndex ();
		setButtonEnable ( false );
		if ( Master ) {
			byte[] d = { 'b', (byte) Player[BLACK] };
			send ( new AppEventMessage ( 31, d ) );	
		}
	}
	public void doWPlayer () {
		Player[WHITE] = wPlayer.getSelectedIndex ();
		setButtonEnable ( false );
		if ( Master ) {
			byte[] d = { 'w', (byte) Player[WHITE] };
			send ( new AppEventMessage ( 31, d ) );	
		}
	}
	public void doLevel () {
		board.setLevel ( level.getSelectedIndex () + 1 );
		if ( Master ) {
			byte[] d = { 'l', (byte) level.getSelectedIndex () };
			send ( new AppEventMessage ( 31, d ) );	
		}
	}
	/**
	 * The whole 'R' message, holding the Master's move record, is handed to the board.
	 */
	public void doFastForward( byte[] d) {
		board.fastForward ( d );
		setButtonEnable ( false );
		repaint ();
	}
		public boolean action ( Event evt, Object what ) {
		// Local controls act only on the master, but for the slave's Pass: like the slave's moves,
		// it is sent to the master and changes the slave's board when the master echoes it back.
		if ( !Master && evt.target != Pass ) return true;
		// Reached only on the Master, since the Slave returns above. The Slave's dialog reference
		// is cleared when the Master's 'D' arrives.
		if(evt.target != null && evt.target == dialog) {
			doDialog();
		}
		if ( evt.target == Pass ) doPass ( false );
		else if ( evt.target == Back )
			( new Thread ( this, "B" ) ).start ();
		else if ( evt.target == Forward )
			( new Thread ( this, "F" ) ).start ();
		else if ( evt.target == Clear ) doClear ();
		else if ( evt.target == bPlayer ) {
			// A worker thread starts only when the selection has actually changed.
			if ( Player[BLACK] != bPlayer.getSelectedIndex() )
				( new Thread ( this, "P" ) ).start ();
		}
		else if ( evt.target == wPlayer ) {
			if ( Player[WHITE] != wPlayer.getSelectedIndex() )
				( new Thread ( this, "Q" ) ).start ();
		}
		else if ( evt.target == level ) doLevel ();
		return true;
	}
/**
 * Type 30 with answer type 1 carries this instance's role. A role change once the board exists
 * refreshes the controls, and a demoted Master asks for the current setup. Type 31 is dispatched
 * on its first byte.
 */
public void receive(AppEventMessage msg) {
	try {
	if(msg.getType() == 30) {
		if (((CAppAnswerEventMessage) msg).getAnswerType() == 1){
			boolean b = ((CAppAnswerEventMessage) msg).isMaster();
			if (board != null && b != Master) {
			Master = b;
			setButtonEnable(false);
				if(!Master) { //requesting initial config from master
					System.out.println("Master become Slave.");
					
					byte [] d = { 'I'};
					send ( new AppEventMessage ( 31, d ) );
				
				} else
				System.out.println("Slave become Master.");
			} else Master = b;
			return;
		}
		}
if(msg.getType() == 31) {
byte[] d = msg.getData();
	switch ( d[0] ) {
		case 'B':
			doBack ();
			break;
		case 'F':
			doForward ();
			break;
		case 'I':
			// The Master replies with black player, white player, level and move record, in that
			// order. The Slave applies each one through select plus the matching do* method.
			if ( !Master ) break;
			byte[] d1 = new byte[2];
			d1[0] = 'b'; //set initial player configuration;
			d1[1] = (byte) bPlayer.getSelectedIndex();
			send ( new AppEventMessage ( 31, d1 ) );
			d1[0] = 'w';
			d1[1] = (byte) wPlayer.getSelectedIndex();
			send ( new AppEventMessage ( 31, d1 ) );
			d1[0] = 'l';
			d1[1] = (byte) level.getSelectedIndex();
			send ( new AppEventMessage ( 31, d1 ) );
			send(new AppEventMessage(31, board.getMoveRec())); //send move record
			break;
		case 'R':
			doFastForward(d);
			break;
		case 'C':
			doClear ();
			break;
		case 'l':
			level.select ( d[1] );
			doLevel ();
			break;
		case 'b':
			bPlayer.select ( d[1] );
			doBPlayer ();
			break;
		case 'w':
			wPlayer.select ( d[1] );
			doWPlayer ();
			break;
		case 'M': //move
			// Skips 'M' messages that carry this instance's own role byte.
			if ( toByte ( Master) != d[3] )
				doMove ( d[1], d[2], true );
			break;
		case 'P':
			doPass ( true );
			break;
		case 'D':
			doDialog ();
			break;
		}
	}
	} catch(Exception e) {
		// Any failure, such as a bad cast or a message too short for its action, is printed and
		// the message is dropped.
		e.printStackTrace();
	} 
}
	
}
