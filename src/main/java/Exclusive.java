/**
 * Hands out increasing tickets from last and lets a caller proceed once first reaches its ticket.
 * enter() polls every 80 ms, and leave() admits the next ticket.
 */
public class Exclusive {
	public volatile int first = 0, last = -1;

	public synchronized int add () { return ++last; }
	public synchronized void leave () { ++first; }
	public int size () { return last-first; }
	public void enter () {
		// wait until every earlier ticket has left
		for( int i=add(); i!=first; ) {
			try {
				Thread.sleep ( 80 );
			} catch ( Exception e ) {}
		}
	}
};
