/**
 * One saved SMS: status 0 is drawn with the first frame of readstatus.png, any other value with
 * the second.
 */
public final class Message {
    public String sender;
    public String body;
    public int status;

    public Message(String sender, String body, int status) {
        this.sender = sender;
        this.body = body;
        this.status = status;
    }
}
