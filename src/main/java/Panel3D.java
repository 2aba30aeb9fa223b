/*
 * Panels that draw a bevelled 3D border around their children, with the thickness set by DEPTH. A
 * negative mode gives a sunken border, a positive mode a raised one, and zero no border. The
 * background is never filled, so children paint over it.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

public class Panel3D extends Panel
							implements Setting {
	int mode = EMPTY, iratio = 1;

	public Panel3D () {
		setLayout ( flow );
		setBackground ( gray );
		setForeground ( black );
	}
	public Panel3D ( int mode ) {
		this ();
		this.mode = mode;
	}
	/**
	 * The border is iratio * DEPTH pixels on each side, so setIRatio(5) reserves 10 pixels.
	 */
	public Insets insets () { return new Insets (
			iratio*DEPTH, iratio*DEPTH, iratio*DEPTH, iratio*DEPTH
		); }
	public void setIRatio ( int i ) { iratio = i; }

	public int getMode () { return mode; }
	public boolean setMode ( int i ) {
		if ( mode == i ) return false;
		mode = i;
		repaint ();
		return true;
	}
	public void Draw3DRect ( Graphics g, int d, Color bg ) {
		Label3D.Draw3DRect ( g, 0, 0, size().width, size().height, d, bg );
	}
	public void paint ( Graphics g ) { update ( g ); }
	public void update ( Graphics g ) {
		if ( g == null ) return;
		int w, h;
		w = size().width-DEPTH2; h = size().height-DEPTH2;
		// The bevel uses Label3D's shared routine with no fill colour. Clipping keeps later
		// drawing inside it.
		if ( mode < 0 ) {
			Draw3DRect ( g, -DEPTH, null );
			g.clipRect ( DEPTH, DEPTH, w, h );
		}
		else if ( mode > 0 ) {
			Draw3DRect ( g, DEPTH, null );
			g.clipRect ( DEPTH, DEPTH, w, h );
		}
	}
}
