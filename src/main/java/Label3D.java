/*
 * Draws text-bearing canvases with a bevelled 3D border. The sign of mode picks a raised border, a
 * sunken border or a flat fill. The text is centred and can get an embossed highlight. The static
 * bevel routine is shared with Panel3D.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

public class Label3D extends Canvas
							implements Setting {
	String text;
	int mode = EMPTY, base = 22, ratio = 2, iratio = 1;
	boolean raise = false, fill = true;

	public Label3D () {
		setFont ( bfont );
		setBackground ( gray );
		setForeground ( black );
	}
	public Label3D ( int mode ) {
		this ();
		this.mode = mode;
	}
	public Label3D ( String text ) {
		this ();
		this.text = text;
		// Preferred width scales with text length: "B2/W2" gives ratio (5 + 1) / 2 = 3, so the
		// width is 22 * 3 = 66.
		ratio = (this.text.length()+1)/2;
		// An empty string gives ratio 0, which is raised to 1 so the label keeps a nonzero
		// preferred width.
		if ( ratio == 0 ) ratio++;
	}
	public Label3D ( String text, int mode ) {
		this ( text );
		this.mode = mode;
	}
	public Label3D ( String text, int mode, boolean raise ) {
		this ( text, mode );
		this.raise = raise;
	}
	public Insets insets () { return new Insets (
			iratio*DEPTH, iratio*DEPTH, iratio*DEPTH, iratio*DEPTH
		); }
	public void setBase ( int i ) { base = i; }
	public void setRatio ( int i ) { ratio = i; }
	public void setIRatio ( int i ) { iratio = i; }

	public String getText () { return text; }
	public boolean setText ( String s ) {
		// Compares by reference, so an equal but distinct string is still stored and repainted.
		if ( text == s ) return false;
		text = s;
		repaint ();
		return true;
	}
	public int getMode () { return mode; }
	public boolean setMode ( int i ) {
		if ( mode == i ) return false;
		mode = i;
		repaint ();
		return true;
	}
	public boolean getRaise () { return raise; }
	public boolean setRaise ( boolean b ) {
		if ( raise == b ) return false;
		raise = b;
		repaint ();
		return true;
	}
	public boolean getActive () { return isEnabled (); }
	public boolean setActive ( boolean b ) {
		if ( isEnabled () == b ) return false;
		enable ( b );
		repaint ();
		return true;
	}
	public Dimension preferredSize () {
		return new Dimension (
			base*ratio, base
		);
	}
	public void Draw3DRect ( Graphics g, int d, Color bg ) {
		Draw3DRect ( g, 0, 0, size().width, size().height, d, bg );
	}

	
	/**
	 * A positive d draws a raised bevel, light at top-left and dark at bottom-right. A negative d
	 * swaps the colours to make it sunken. Each pass draws one nested outline, so |d| is the
	 * thickness in pixels.
	 */
	static void Draw3DRect ( Graphics g, int x, int y, int w, int h, int d, Color bg ) {
		Color c1, c2;
		if ( d > 0 ) { c1 = ltGray; c2 = dkGray; }
		else { c1 = dkGray; c2 = ltGray; d = -d; }
		// Turns the width and height into right and bottom edge coordinates for drawLine.
		w += x-1; h += y-1;
		int p;
		for ( p = 0; p < d; p++ ) {
			g.setColor ( c2 );
			g.drawLine ( w-p, h-p, w-p, y+p );
			g.drawLine ( w-p, h-p, x+p, h-p );
			g.setColor ( c1 );
			g.drawLine ( x+p, y+p, w-p, y+p );
			g.drawLine ( x+p, y+p, x+p, h-p );
		}
		if ( bg != null ) {
			// Turns the edges back into sizes, so the fill covers exactly the area inside the
			// bevel of p pixels.
			w -= x; h -= y;
			g.setColor ( bg );
			g.fillRect ( x+p, y+p, w-p-p+1, h-p-p+1 );
		}
	}
	public void paint ( Graphics g ) { update ( g ); }

	public void update ( Graphics g ) {
		if ( g == null ) return;
		int w, h;
		w = size().width-DEPTH2; h = size().height-DEPTH2;
		Color bg = null;
		if ( fill ) bg = getBackground ();
		// Drawn sunken when mode is negative, or when the label is disabled and mode is not MAN.
		// Otherwise a positive mode is raised, and mode zero is only filled.
		if ( mode < 0 || ( mode != MAN && !getActive () ) ) {
			Draw3DRect ( g, -DEPTH, bg );
			// Clipping keeps the text from drawing over the bevel.
			g.clipRect ( DEPTH, DEPTH, w, h );
		}
		else if ( mode > 0 ) {
			Draw3DRect ( g, DEPTH, bg );
			g.clipRect ( DEPTH, DEPTH, w, h );
		}
		else if ( fill ) {
			g.setColor ( bg );
			g.fillRect ( 0, 0, size().width, size().height );
		}
		if ( text == null ) return;
		FontMetrics fm = g.getFontMetrics ();
		int x, y;
		x = (size().width-fm.stringWidth(text))/2;
		// Centres the font's size box vertically, then moves down to the baseline by subtracting
		// the descent.
		y = (size().height-fm.getFont().getSize())/2+
			(fm.getFont().getSize()-fm.getDescent());
		if ( getActive () ) {
			if ( raise ) {
				g.setColor ( ltGray );
				// The light copy offset by one pixel gives the text an embossed look that matches
				// the bevel direction.
				if ( mode < 0 ) g.drawString ( text, x-1, y-1 );
				else if ( mode > 0 ) g.drawString ( text, x+1, y+1 );
			}
			g.setColor ( getForeground () );
		}
		else g.setColor ( Color.blue );
		g.drawString ( text, x, y );
	}
}
