import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

public class BoardTest {
	/** A move record after which White has no move and Black has. */
	static final byte[] WHITE_PASSES = { 'R', 11, 26, 18, 19, 34, 17, 20, 33, 16, 8, 40, 24 };
	static final int[] DR = { -1, -1, -1, 0, 0, 1, 1, 1 }, DC = { -1, 0, 1, -1, 1, -1, 0, 1 };

	@BeforeClass public static void tables () {
		Board.TIMEOUT = 0;
		Board.initialReference ();
	}
	static Board board () {
		Board b = new Board ();
		b.initial ();
		b.getValidMove ();
		return b;
	}
	/** -1 empty, 0 black, 1 white */
	static int[] stones ( Board b ) {
		int[] s = new int[64];
		for ( int i = 0; i < 64; i++ ) s[i] = ( b.Data[i] & 2 ) == 0 ? -1 : b.Data[i] & 1;
		return s;
	}
	/** The stones color c turns by playing at p, walking the eight directions. */
	static List<Integer> flips ( int[] s, int p, int c ) {
		List<Integer> f = new ArrayList<> ();
		for ( int d = 0; s[p] == -1 && d < 8; d++ ) {
			List<Integer> run = new ArrayList<> ();
			int r = p / 8 + DR[d], k = p % 8 + DC[d];
			for ( ; r >= 0 && r < 8 && k >= 0 && k < 8 && s[r*8+k] == 1 - c; r += DR[d], k += DC[d] ) run.add ( r*8+k );
			if ( r >= 0 && r < 8 && k >= 0 && k < 8 && s[r*8+k] == c ) f.addAll ( run );
		}
		return f;
	}
	static List<Integer> offered ( Board b ) {
		List<Integer> m = new ArrayList<> ();
		for ( int i = 0; i < b.getNextMoveCount (); i++ ) m.add ( b.NextMove[i] );
		m.sort ( null );
		return m;
	}
	static int[] state ( Board b ) {
		int[] s = Arrays.copyOf ( stones ( b ), 68 );
		s[64] = b.getBcount (); s[65] = b.getWcount (); s[66] = b.evaluate (); s[67] = b.getScount ();
		return s;
	}

	/**
	 * Random games checked against a plain walk of the eight directions: the moves offered, the
	 * stones flipped, back and forward, the redo moves a new move drops, pass and game over.
	 */
	@Test public void rulesAgainstEveryDirection () {
		Random r = new Random ( 7 );
		for ( int game = 0; game < 40; game++ ) {
			Board b = board ();
			while ( !b.isGameOver () ) {
				int[] s = stones ( b );
				int c = b.getCurrent ();
				List<Integer> legal = new ArrayList<> ();
				for ( int p = 0; p < 64; p++ ) if ( !flips ( s, p, c ).isEmpty () ) legal.add ( p );
				assertEquals ( legal, offered ( b ) );
				assertEquals ( legal.isEmpty () || b.getScount () == 0, b.canPass () );
				if ( legal.isEmpty () ) { b.pass (); b.getValidMove (); continue; }
				int[] before = state ( b );
				int m = legal.get ( r.nextInt ( legal.size () ) );
				for ( int p : flips ( s, m, c ) ) s[p] = c;
				s[m] = c;
				b.select ( m );
				assertArrayEquals ( s, stones ( b ) );
				assertEquals ( b.getBcount () + b.getWcount (), 64 - (int) Arrays.stream ( s ).filter ( v -> v == -1 ).count () );
				int[] after = state ( b );
				b.back ();
				b.getValidMove ();
				assertArrayEquals ( before, state ( b ) );
				assertTrue ( b.canForward () );
				if ( r.nextInt ( 4 ) == 0 && legal.size () > 1 ) {
					b.select ( legal.get ( legal.indexOf ( m ) == 0 ? 1 : 0 ) );
					assertFalse ( b.canForward () );
				} else {
					b.forward ();
					assertArrayEquals ( after, state ( b ) );
				}
				b.getValidMove ();
			}
			int[] s = stones ( b );
			for ( int p = 0; p < 64; p++ ) assertTrue ( flips ( s, p, 0 ).isEmpty () && flips ( s, p, 1 ).isEmpty () );
		}
	}
	/** A board at another position is brought to the same position, step and redo moves. */
	@Test public void moveRecordFastForwards () {
		Board a = board (), b = board ();
		for ( int i = 0; i < 3; i++ ) { a.select ( a.NextMove[0] ); a.getValidMove (); }
		for ( int i = 0; i < 5; i++ ) { b.select ( b.NextMove[0] ); b.getValidMove (); }
		a.back ();
		a.getValidMove ();
		b.fastForward ( a.getMoveRec () );
		b.getValidMove ();
		assertArrayEquals ( state ( a ), state ( b ) );
		assertEquals ( 3, b.getMcount () );
		assertEquals ( offered ( a ), offered ( b ) );
	}
	/** The computer plays one of the offered moves, or passes when there is none. */
	@Test public void alphaBetaPicksAnOfferedMoveOrPasses () {
		Board b = new Board ( new Canvas () {
			public Graphics getGraphics () { return new BufferedImage ( 1, 1, BufferedImage.TYPE_INT_RGB ).getGraphics (); }
		}, null );
		b.fastForward ( WHITE_PASSES );
		b.getValidMove ();
		assertEquals ( -1, b.AlphaBeta () );
		// A forced pass in the search goes on with the opponent's moves, not as game over.
		int searched = b.minmax ( 1, 3, 50, -50 );
		b.pass ();
		b.getValidMove ();
		assertEquals ( -b.minmax ( 2, 3, -50, 50 ), searched );
		assertTrue ( offered ( b ).contains ( b.AlphaBeta () ) );
	}
}
