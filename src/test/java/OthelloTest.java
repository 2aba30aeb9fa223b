/*
 * Each test opens a master and a slave through SessionHost on the event thread, drives them with
 * the AWT 1.0 action and mouse calls a user would trigger, then polls until both boards agree.
 * Messages between participants arrive later through invokeLater, so checks on the other side go
 * through until or settle, never a direct assert.
 */
import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The jobs of shared/jobs.md, on participants started as SessionHost starts them. */
public class OthelloTest implements Setting {
	List<SessionHost> hosts = new ArrayList<> ();
	Othello master, slave;

	@Before public void start () throws Exception {
		Board.TIMEOUT = 0;
		master = join ();
		slave = join ();
		// Lets the join messages queued by each register be handled before a test starts.
		settle ();
	}
	@After public void stop () throws Exception {
		// Closing from the last host back to the master means no leaving participant is the
		// session's first, so leave queues no hand-over of mastership.
		onEdt ( () -> {
			for ( int i = hosts.size () - 1; i >= 0; i-- ) {
				if ( hosts.get ( i ).applet.dialog != null ) hosts.get ( i ).applet.dialog.dispose ();
				hosts.get ( i ).close ();
			}
		} );
	}
	Othello join () throws Exception {
		// SessionHost.open must run on the event thread, and invokeAndWait ensures hosts holds the
		// new entry when it returns.
		onEdt ( () -> hosts.add ( SessionHost.open () ) );
		return hosts.get ( hosts.size () - 1 ).applet;
	}
	static void onEdt ( Runnable r ) throws Exception { EventQueue.invokeAndWait ( r ); }
	static void settle () throws Exception {
		// Each empty invokeAndWait lets everything already queued run, and the sleep gives
		// handlers time to queue their replies for the next round.
		for ( int i = 0; i < 10; i++ ) { onEdt ( () -> {} ); Thread.sleep ( 20 ); }
	}
	static void until ( BooleanSupplier c ) throws Exception {
		boolean[] ok = new boolean[1];
		// The condition is read on the event thread so it never races a message handler; up to
		// 1000 tries, 20 ms apart, before failing.
		for ( int i = 0; i < 1000 && !ok[0]; i++, Thread.sleep ( 20 ) ) onEdt ( () -> ok[0] = c.getAsBoolean () );
		assertTrue ( ok[0] );
	}
	static void press ( Othello o, Component target ) throws Exception {
		// Calls action directly with the component as target, as an AWT 1.0 button or choice would
		// deliver it.
		onEdt ( () -> o.action ( new Event ( target, Event.ACTION_EVENT, null ), null ) );
	}
	static void choose ( Othello o, Choice c, int i ) throws Exception {
		// The choice is selected first so the handler reads the new index.
		onEdt ( () -> c.select ( i ) );
		press ( o, c );
	}
	static void hover ( Othello o, int cell ) {
		Board b = o.board;
		// Aims at the cell's centre: cell 19 is column 3, row 2, so x is sx + 3*dx + dx/2.
		o.mouseMove ( null, b.sx + cell % 8 * b.dx + b.dx / 2, b.sy + cell / 8 * b.dy + b.dy / 2 );
	}
	static void click ( Othello o, int cell ) throws Exception {
		// Hovering first sets board.focus, as moveByClickWithFocus checks; mouseDown is then given
		// 0,0.
		onEdt ( () -> { hover ( o, cell ); o.mouseDown ( null, 0, 0 ); } );
	}
	static boolean same ( Othello a, Othello b, int step ) {
		// Equal stones, both boards at the given step, and records of equal length, so redo moves
		// match too.
		return Arrays.equals ( BoardTest.stones ( a.board ), BoardTest.stones ( b.board ) ) && a.board.getScount () == step
			&& b.board.getScount () == step && a.board.getMcount () == b.board.getMcount ();
	}
	String statusLine ( int i ) { return hosts.get ( i ).status.getText (); }

	@Test public void startAndJoin () throws Exception {
		assertTrue ( master.Master );
		assertFalse ( slave.Master );
		for ( Othello o : new Othello[] { master, slave } ) {
			int[] s = BoardTest.stones ( o.board );
			assertEquals ( 4, 64 - Arrays.stream ( s ).filter ( v -> v == -1 ).count () );
			// White holds 27 and 36, Black 28 and 35.
			assertEquals ( "[1, 0, 0, 1]", Arrays.toString ( new int[] { s[27], s[28], s[35], s[36] } ) );
			assertEquals ( 4, o.board.getNextMoveCount () );
			assertEquals ( "B2/W2", o.status.getText () );
		}
		assertEquals ( "Evaluate: 0", statusLine ( 0 ) );
		assertTrue ( master.Clear.isEnabled () && master.bPlayer.isEnabled () );
		assertFalse ( slave.Clear.isEnabled () || slave.Pass.isEnabled () );
	}
	@Test public void moveByClickWithFocus () throws Exception {
		choose ( master, master.wPlayer, MAN );
		// With White human, no computer reply follows, so the game stays at step 1.
		until ( () -> slave.Player[WHITE] == MAN );
		onEdt ( () -> hover ( master, 19 ) );
		assertEquals ( 19, master.board.focus );
		click ( master, 19 );
		until ( () -> same ( master, slave, 1 ) );
		// Playing 19 walks down through White's 27 to Black's 35, so 27 turns black.
		assertEquals ( BLACK, BoardTest.stones ( slave.board )[27] );
		// Black now has 4 stones and White 1; the order changed along with the turn.
		assertEquals ( "W1/B4", slave.status.getText () );
		assertEquals ( "Evaluate: " + master.board.evaluate (), statusLine ( 0 ) );
	}
	@Test public void slaveMoveGoesThroughMasterOnce () throws Exception {
		choose ( master, master.wPlayer, MAN );
		until ( () -> slave.Player[WHITE] == MAN );
		click ( master, 19 );
		until ( () -> same ( master, slave, 1 ) );
		int m = slave.board.NextMove[0];
		click ( slave, m );
		// A second press at the same cell must not add a move, so the step reaches 2 and, after
		// settling, stays there.
		onEdt ( () -> slave.mouseDown ( null, 0, 0 ) );
		until ( () -> same ( master, slave, 2 ) );
		settle ();
		assertTrue ( same ( master, slave, 2 ) );
		assertEquals ( WHITE, BoardTest.stones ( master.board )[m] );
	}
	@Test public void slavePasses () throws Exception {
		choose ( master, master.wPlayer, MAN );
		until ( () -> slave.Player[WHITE] == MAN );
		// WHITE_PASSES leaves White with no move; both boards jump there directly, and only the
		// slave, playing White, may pass.
		onEdt ( () -> { master.doFastForward ( BoardTest.WHITE_PASSES ); slave.doFastForward ( BoardTest.WHITE_PASSES ); } );
		assertTrue ( slave.Pass.isEnabled () && !master.Pass.isEnabled () );
		press ( slave, slave.Pass );
		// The record holds 12 moves; passing keeps the step at 12 and hands the turn to Black on
		// both sides.
		until ( () -> same ( master, slave, 12 ) && slave.board.getCurrent () == BLACK && master.board.getCurrent () == BLACK );
	}
	@Test public void computerMove () throws Exception {
		click ( master, 19 );
		until ( () -> same ( master, slave, 2 ) );
		Board b = BoardTest.board ();
		b.select ( 19 );
		b.getValidMove ();
		// The computer's reply, entry 1 of the slave's record, must be a move a fresh board offers
		// after Black plays 19.
		assertTrue ( BoardTest.offered ( b ).contains ( (int) slave.board.MoveRec[1] ) );
	}
	@Test public void backAndForward () throws Exception {
		click ( master, 19 );
		until ( () -> same ( master, slave, 2 ) );
		press ( master, master.Back );
		// One Back returns both boards to step 0, while the record keeps both moves for Forward.
		until ( () -> same ( master, slave, 0 ) && slave.board.getMcount () == 2 );
		press ( master, master.Forward );
		until ( () -> same ( master, slave, 2 ) );
	}
	@Test public void clear () throws Exception {
		click ( master, 19 );
		until ( () -> same ( master, slave, 2 ) );
		press ( master, master.Clear );
		// Clear empties the record and restores the two starting black stones.
		until ( () -> same ( master, slave, 0 ) && slave.board.getMcount () == 0 && slave.board.getBcount () == 2 );
	}
	@Test public void players () throws Exception {
		choose ( master, master.wPlayer, MAN );
		choose ( master, master.bPlayer, COM );
		// Only Black is the computer, so after its first move the human White holds the game at
		// step 1.
		until ( () -> same ( master, slave, 1 ) );
		assertEquals ( COM, slave.bPlayer.getSelectedIndex () );
		assertEquals ( MAN, slave.wPlayer.getSelectedIndex () );
	}
	@Test public void level () throws Exception {
		choose ( master, master.level, 2 );
		until ( () -> slave.level.getSelectedIndex () == 2 );
		// Board.level is static and shared by every participant in the process, so this shows
		// index 2 maps to 3, not which side set it.
		assertEquals ( 3, Board.level );
	}
	@Test public void gameOver () throws Exception {
		choose ( master, master.bPlayer, COM );
		// With both sides computer, the game runs to its end and each participant opens a dialog.
		until ( () -> master.dialog != null && slave.dialog != null );
		int d = master.board.getBcount () - master.board.getWcount ();
		// For a difference of -4, the text is "Game Over! White Win by 4."
		String s = d < 0 ? "Game Over! White Win by " + -d + "." : d > 0 ? "Game Over! Black Win by " + d + "." : "Game Over! Push.";
		assertEquals ( s, slave.dialog.Text.getText () );
		DialogBox open = master.dialog;
		onEdt ( () -> master.ExclamationBox ( "again" ) );
		// A second box while one is open keeps the same dialog.
		assertSame ( open, master.dialog );
		assertTrue ( master.gotFocus ( null, null ) );
		// Pressing OK on the master's dialog must close both.
		onEdt ( () -> open.action ( new Event ( open.OK, Event.ACTION_EVENT, null ), null ) );
		until ( () -> master.dialog == null && slave.dialog == null );
	}
	@Test public void lateJoin () throws Exception {
		choose ( master, master.level, 1 );
		click ( master, 19 );
		until ( () -> same ( master, slave, 2 ) );
		press ( master, master.Back );
		until ( () -> same ( master, slave, 0 ) );
		Othello late = join ();
		// The late participant must catch up to step 0 with both redo moves, plus the level and
		// players.
		until ( () -> same ( master, late, 0 ) && late.board.getMcount () == 2 );
		settle ();
		assertTrue ( same ( master, late, 0 ) && same ( master, slave, 0 ) );
		assertEquals ( 1, late.level.getSelectedIndex () );
		assertArrayEquals ( master.Player, late.Player );
	}
	@Test public void roleChange () throws Exception {
		click ( master, 19 );
		until ( () -> same ( master, slave, 2 ) );
		onEdt ( () -> slave.makeMaster () );
		until ( () -> slave.Master && !master.Master );
		assertTrue ( slave.Clear.isEnabled () && !master.Clear.isEnabled () );
		click ( slave, slave.board.NextMove[0] );
		// Step 4, since the computer answers the new master's move.
		until ( () -> same ( master, slave, 4 ) );
		onEdt ( () -> hosts.remove ( 1 ).close () );
		// Closing the slave, now first in the session, makes leave hand mastership back to the old
		// master.
		until ( () -> master.Master );
	}
}
