// Stand-in for the collaboration host: an application event, a type and the bytes it carries.
package webwisdom.tango.messages;

public class AppEventMessage extends Message {
	int type;
	byte[] data;

	/**
	 * Keeps a copy of the bytes, so the sender may change its array once the message is made.
	 */
	public AppEventMessage ( int type, byte[] data ) {
		this.type = type;
		this.data = (byte[]) data.clone ();
	}
	public int getType () { return type; }
	public byte[] getData () { return data; }
}
