// Stand-in for the collaboration host: its answer to a participant, an event of type 30.
package webwisdom.tango.messages;

public class CAppAnswerEventMessage extends AppEventMessage {
	int answerType;
	boolean master;

	/**
	 * Answer type 1 tells a participant whether it is the session's master.
	 */
	public CAppAnswerEventMessage ( int answerType, boolean master ) {
		super ( 30, new byte[0] );
		this.answerType = answerType;
		this.master = master;
	}
	public int getAnswerType () { return answerType; }
	public boolean isMaster () { return master; }
}
