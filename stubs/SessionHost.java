// Stand-in for the collaboration host's page that holds the applet, and the program's start:
// one window a participant, each with the applet, the host's status line, a control that joins
// one more participant and one that makes this participant the master.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

public class SessionHost extends Frame
							implements AppletStub, AppletContext {
	static int windows = 0;
	Othello applet = new Othello ();
	Label status = new Label ();
	Button join = new Button ( "Join" ), master = new Button ( "Make master" );

	SessionHost () {
		super ( "Othello" );
		add ( "Center", applet );
		Panel p = new Panel ();
		p.setLayout ( new BorderLayout () );
		p.add ( "Center", status );
		Panel b = new Panel ();
		b.add ( join );
		b.add ( master );
		p.add ( "East", b );
		add ( "South", p );
		applet.setStub ( this );
	}
	/**
	 * Does what an applet viewer does for one more participant; runs on the event thread.
	 */
	static SessionHost open () {
		SessionHost h = new SessionHost ();
		windows++;
		h.applet.init ();
		h.reshape ( ( windows - 1 ) % 3 * 410, 0, 400, 480 );
		h.show ();
		h.applet.start ();
		return h;
	}
	/**
	 * Stops the applet and leaves the session.
	 */
	void close () {
		applet.stop ();
		applet.leave ();
		dispose ();
		windows--;
	}
	public static void main ( String[] args ) {
		int n = args.length > 0 ? Integer.parseInt ( args[0] ) : 2;
		for ( int i = 0; i < n; i++ )
			EventQueue.invokeLater ( SessionHost::open );
	}
	public boolean action ( Event evt, Object what ) {
		if ( evt.target == join ) open ();
		else if ( evt.target == master ) applet.makeMaster ();
		else return false;
		return true;
	}
	public boolean handleEvent ( Event evt ) {
		if ( evt.id != Event.WINDOW_DESTROY ) return super.handleEvent ( evt );
		close ();
		if ( windows == 0 ) System.exit ( 0 );
		return true;
	}

	// AppletStub and AppletContext: the status line is all this page offers.
	public void showStatus ( String s ) { status.setText ( s ); }
	public AppletContext getAppletContext () { return this; }
	public boolean isActive () { return isShowing (); }
	public URL getDocumentBase () { return null; }
	public URL getCodeBase () { return null; }
	public String getParameter ( String name ) { return null; }
	public void appletResize ( int width, int height ) {}
	public AudioClip getAudioClip ( URL url ) { return null; }
	public Image getImage ( URL url ) { return null; }
	public Applet getApplet ( String name ) { return null; }
	public Enumeration getApplets () { return null; }
	public void showDocument ( URL url ) {}
	public void showDocument ( URL url, String target ) {}
	public void setStream ( String key, InputStream stream ) {}
	public InputStream getStream ( String key ) { return null; }
	public Iterator getStreamKeys () { return null; }
}
