package unnamed;

/**
 * The viewport frame that script command 68 opens; it keeps what it is given for the screen.
 */
public final class ViewPort
{

    public int     width;
    public int     height;
    public int     alpha;
    public boolean bordered;
    public String  title;
    public int     screenWidth;
    public int     screenHeight;

    public ViewPort(int width, int height, int alpha, boolean bordered, String title, int screenWidth, int screenHeight)
    {
        this.width = width;
        this.height = height;
        this.alpha = alpha;
        this.bordered = bordered;
        this.title = title;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }
}
