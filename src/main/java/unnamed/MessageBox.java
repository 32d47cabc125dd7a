package unnamed;

/**
 * The box a speaker's text and the player's choices are shown in.
 */
public final class MessageBox
{

    public int      speaker;
    public String   text;
    public boolean  side;
    public boolean  showing;
    public String[] choiceTexts;
    public int      choiceCount;
    public int      selected;
    public int[]    choiceLabels;
    // the index of the picked choice, -1 until the player picks one
    public int      chosen      = -1;

    public void show(int speaker, String text, boolean side)
    {
        this.speaker = speaker;
        this.text = text;
        this.side = side;
        showing = true;
    }

    public boolean isShowing()
    {
        return showing;
    }

    public void showChoices(String[] texts, int count, int selected, int[] labels)
    {
        choiceTexts = texts;
        choiceCount = count;
        this.selected = selected;
        choiceLabels = labels;
        chosen = -1;
    }

    public boolean hasChoice()
    {
        return chosen >= 0;
    }

    /**
     * The label of the picked choice: a command index.
     */
    public int getChoice()
    {
        return choiceLabels[chosen];
    }
}
