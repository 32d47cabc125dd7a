package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The script pack of one stage, read from the classpath resource /script/<id>.txt. A line #<n>
 * starts script n; each following non-empty line is one command: the opcode, then its parameter
 * slots, separated by commas. open selects one script; the reader then hands its commands out in
 * order.
 */
public final class ScriptReader
{

    private String[][][] scripts;
    private String[][]   commands    = new String[0][];
    private String[]     current;
    private int          position;
    private int          delayEnd;

    public ScriptReader(int id)
    {
        List<List<String[]>> pack = new ArrayList<>();
        List<String[]> script = null;
        for (String line : readLines("/script/" + id + ".txt"))
        {
            if (line.startsWith("#"))
            {
                int number = Integer.parseInt(line.substring(1).trim());
                while (pack.size() <= number)
                {
                    pack.add(null);
                }
                script = new ArrayList<>();
                pack.set(number, script);
            }
            else if (script != null)
            {
                script.add(line.split(",", -1));
            }
        }

        scripts = new String[pack.size()][][];
        for (int i = 0; i < scripts.length; i++)
        {
            if (pack.get(i) != null)
            {
                scripts[i] = pack.get(i).toArray(new String[0][]);
            }
        }
    }

    /**
     * Returns the non-empty lines of a UTF-8 classpath resource, trimmed.
     */
    static String[] readLines(String path)
    {
        InputStream in = ScriptReader.class.getResourceAsStream(path);
        if (in == null)
        {
            throw new IllegalArgumentException("no resource " + path);
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (!line.trim().isEmpty())
                {
                    lines.add(line.trim());
                }
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return lines.toArray(new String[0]);
    }

    /**
     * Selects script id and puts the reader at its command 0. Returns its command count, 0 where
     * the pack has no such script.
     */
    public int open(int id)
    {
        commands = (id >= 0) && (id < scripts.length) && (scripts[id] != null) ? scripts[id] : new String[0][];
        position = 0;
        current = null;
        return commands.length;
    }

    public int getCommandCount()
    {
        return commands.length;
    }

    public int opcodeAt(int i)
    {
        return Integer.parseInt(commands[i][0].trim());
    }

    /**
     * Makes the command under the reader current, moves on and returns its opcode.
     */
    public int next()
    {
        current = commands[position];
        return opcodeAt(position++);
    }

    public int jumpTo(int i)
    {
        position = i;
        return next();
    }

    /**
     * Fetches like next inside a delay window and counts the fetch in the player's tick. The first
     * fetch of a window notes where the window ends.
     */
    public int nextWithDelay(int delay)
    {
        ScriptPlayer player = ScriptPlayer.getInstance();
        if (player.tick == 0)
        {
            delayEnd = position + delay;
        }
        player.tick++;
        return next();
    }

    /**
     * Closes the delay window: the reader stands after its last command.
     */
    public void endDelay()
    {
        position = delayEnd;
    }

    public int getInt(int slot)
    {
        return Integer.parseInt(getString(slot).trim());
    }

    public String getString(int slot)
    {
        return current[slot + 1];
    }

    public boolean getBoolean(int slot)
    {
        return getInt(slot) == 1;
    }
}
