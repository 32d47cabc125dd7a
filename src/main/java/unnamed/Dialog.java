package unnamed;

/**
 * The dialog frame that script command 68 opens; the screen draws it while it is shown.
 */
public final class Dialog
{

}
