package unnamed;

/**
 * Stand-in for the phone's SMS billing service, which is not part of this project. It sends
 * nothing and answers every purchase at once unpaid: sending false, failed true. Only a test may
 * set succeeded itself.
 */
public final class SmsManager
{

    public static boolean sending;
    public static boolean failed;
    public static boolean succeeded;
    public static int     lastId;

    public void send(int id)
    {
        lastId = id;
        sending = false;
        succeeded = false;
        failed = true;
        System.out.println("SMS purchase " + id + ": not paid");
    }
}
