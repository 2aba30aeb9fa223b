// Stand-in for the collaboration host: the type of what AppletBase.send takes.
package webwisdom.tango.messages;

public abstract class Message {
}
