/*
 * Shows a fixed-size, non-resizable window centred on the screen, with a message label above a
 * bottom row holding an OK button between two blank spacer labels. Pressing OK records ID_OK and
 * forwards the event to the owning component with the dialog as its target. It then closes itself.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;

public class DialogBox extends Frame
							implements Setting{
	/**
	 * result stays EMPTY until OK is pressed, then becomes ID_OK.
	 */
	int x, y, w, h, result = EMPTY;
	Component item;
	Button OK, Cancel;
	Label3D Text;
	
	DialogBox ( Component item, String title, String text ) {
		super ( title );
		this.item = item;
		w = 340; h = 200;
		// Centres the window: on a 1024-pixel-wide screen, x = (1024 - 340) / 2 = 342.
		x = (scrSize.width - w)/2;
		y = (scrSize.height - h)/2;
		setLayout ( new BorderLayout() );
		setFont ( bfont );
		Panel3D p1, p2;
		add ( "Center", p1 = new Panel3D ( 1 ) );
		add ( "South", p2 = new Panel3D ( 1 ) );
		p1.setIRatio ( 5 );
		p1.setLayout (
			new GridLayout ( 1, 1 )
		);
		p1.add ( Text = new Label3D ( text ) );
		p2.setIRatio ( 5 );
		p2.setLayout (
			new GridLayout ( 1, 4, DEPTH2+DEPTH2, DEPTH2+DEPTH2 )
		);
		p2.add ( new Label3D ( 0 ) );
		p2.add ( OK = new Button ( "OK" ) );
		p2.add ( new Label3D ( 0 ) );
		setResizable ( false );
		show ();
	}
	public void layout () {
		// Reapplies the centred bounds on every layout pass, so the window keeps its place and
		// size.
		reshape ( x, y, w, h );
		super.layout ();
	}
	public boolean action ( Event evt, Object what ) {
		if ( evt.target == OK ) result = ID_OK;
		else return false;
		// Retargeting lets the owner recognise the event as coming from this dialog rather than
		// from the OK button.
		evt.target = this;
		item.action ( evt, this );
		dispose ();
		return true;
	}
}
