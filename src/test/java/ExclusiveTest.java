/*
 * Checks that Exclusive admits waiting threads in the order they called enter: the test holds it,
 * queues three threads one at a time, then releases it.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ExclusiveTest {
	@Test public void threadsEnterInTicketOrder () throws Exception {
		Exclusive ex = new Exclusive ();
		List<Integer> order = new ArrayList<> ();
		ex.enter ();
		Thread[] t = new Thread[3];
		for ( int i = 0; i < 3; i++ ) {
			int n = i;
			( t[i] = new Thread ( () -> { ex.enter (); order.add ( n ); Othello.delay ( 30 - 10 * n ); ex.leave (); } ) ).start ();
			while ( ex.size () < i + 1 ) Thread.sleep ( 5 );
		}
		// The pause gives any queued thread time to get in while the test still holds Exclusive;
		// none may.
		Thread.sleep ( 200 );
		assertTrue ( order.isEmpty () );
		ex.leave ();
		for ( Thread x : t ) x.join ( 5000 );
		assertEquals ( Arrays.asList ( 0, 1, 2 ), order );
	}
}
