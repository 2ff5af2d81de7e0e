/*
 * Runs a session's send loop: while connected, it writes queued byte arrays to the writer in queue
 * order, counting the bytes sent. When the queue is empty it waits on lockSendMessage for up to an
 * hour. A write failure closes the session and interrupts the thread.
 */
package valvonix;

public class RSendMessage implements Runnable{
    public Session session;
    public RSendMessage(Session session) {this.session = session;}
     @Override
    public void run() {
        while (session.isConnected) {
            try {
                session.waitThreadSend = false;
                while (session.vMessage.size() > 0) {
                    byte[] data = (byte[]) session.vMessage.firstElement();
                    session.vMessage.removeElement(data);
                    session.writer.dos.write(data);
                    session.writer.dos.flush();
                    session.countSend += data.length;
                }
                synchronized (session.lockSendMessage) {
                    try {
                        // Checking emptiness again under the lock avoids sleeping on a message
                        // queued after the drain loop ended.
                        if (session.isConnected && session.vMessage.isEmpty()) {
                            session.lockSendMessage.wait(60*60000);
                        }
                    } catch (Exception e) {
                        Utlis.println(e);
                    }
                }
            } catch (Exception e) {
                session.close();
                Thread.currentThread().interrupt();
            }
        }
    }
}
