package unnamed;

/**
 * Game settings. The game sells through SMS, and no setting turns that off.
 */
public final class Config
{

    public static final boolean smsEnabled = true;
}
