// Stand-in for the collaboration host: the applet base class, with every participant of this
// process in one session. The first in the session is its master, the others are slaves.
package webwisdom.tango.interfaces;

import java.applet.Applet;
import java.awt.EventQueue;
import java.util.Vector;

import webwisdom.tango.messages.AppEventMessage;
import webwisdom.tango.messages.CAppAnswerEventMessage;
import webwisdom.tango.messages.Message;

public abstract class AppletBase extends Applet {
	static Vector session = new Vector ();

	public abstract void receive ( AppEventMessage msg );

	/**
	 * Joins the session and, before returning, tells the applet whether it is the master.
	 */
	public void register () {
		session.addElement ( this );
		receive ( new CAppAnswerEventMessage ( 1, session.firstElement () == this ) );
	}
	/**
	 * Hands the message to every other participant, in the order sent, later on the event thread.
	 */
	public void send ( Message m ) {
		if ( !session.contains ( this ) ) return;
		Object[] all = session.toArray ();
		for ( int i = 0; i < all.length; i++ )
			if ( all[i] != this ) tell ( (AppletBase) all[i], (AppEventMessage) m );
	}
	static void tell ( AppletBase p, AppEventMessage m ) {
		EventQueue.invokeLater ( () -> p.receive ( m ) );
	}
	/**
	 * Leaves the session; when the master leaves, the next participant becomes the master.
	 */
	public void leave () {
		boolean wasMaster = !session.isEmpty () && session.firstElement () == this;
		session.removeElement ( this );
		if ( wasMaster && !session.isEmpty () )
			tell ( (AppletBase) session.firstElement (), new CAppAnswerEventMessage ( 1, true ) );
	}
	/**
	 * Makes this participant the master; the old master is told that it is a slave.
	 */
	public void makeMaster () {
		AppletBase old = (AppletBase) session.firstElement ();
		if ( old == this ) return;
		session.removeElement ( this );
		session.insertElementAt ( this, 0 );
		tell ( this, new CAppAnswerEventMessage ( 1, true ) );
		tell ( old, new CAppAnswerEventMessage ( 1, false ) );
	}
}
