/*
 * Holds one task's statistics, read from the three lines after its name line, and renders them as
 * plain text or HTML. consume joins those lines into one tokenizer, then calls consumeCount,
 * consumeMin and consumeBytes in that order. Each of these picks up tokens where the previous one
 * stopped, taking them as a label followed by a value.
 */
package org.daltarix.coma;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Task
{
    public String name = null;
    public int count = 0;
    public int ok = 0;
    public int failed = 0;
    public int timedout = 0;
    public int transactions = 0;
    public String min = "N/A";
    public String max = "N/A";
    public int average = 0;
    public long bytesRead = 0;
    public long bytesWritten = 0;
    public ArrayList tasks = null;
    /**
     * Set by parseTasks to the column of "Name:"; generate4Tasks compares these depths to nest
     * blockquotes.
     */
    public int depth = 0;
    
    private StringTokenizer tokenizer = null;
    
    public Task(String name)
    {
        this.name = name;
    }
    
    public void consume(LineNumberReader read)
    throws IOException
    {
        // The three lines are appended with no separator between them.
        StringBuffer buf = new StringBuffer(read.readLine());
        buf.append(read.readLine());
        buf.append(read.readLine());
        // The tokenizer is shared state, so the consume steps must run in this order. A missing
        // token or a bad number throws, and parse catches that to end the parse.
        tokenizer = new StringTokenizer(buf.toString());
        consumeCount();
        consumeMin();
        consumeBytes();
    }
    
    public void consumeCount()
    {
        tokenizer.nextToken(); // Count:
        count = Integer.parseInt(tokenizer.nextToken());
        tokenizer.nextToken(); // Ok:
        ok = Integer.parseInt(tokenizer.nextToken());
        tokenizer.nextToken(); // Failed:
        failed = Integer.parseInt(tokenizer.nextToken());
        // Skips the label before the timed-out count.
        tokenizer.nextToken();
        timedout = Integer.parseInt(tokenizer.nextToken());
        tokenizer.nextToken(); // Transactions:
        transactions = Integer.parseInt(tokenizer.nextToken());
    }

    public void consumeMin()
    {
        tokenizer.nextToken(); // Min:
        // Min and max are kept as raw tokens, so any text is accepted; they stay "N/A" until
        // consumed.
        min = tokenizer.nextToken();
        tokenizer.nextToken(); // Max:
        max = tokenizer.nextToken();
        tokenizer.nextToken(); // Average:
        average = Integer.parseInt(tokenizer.nextToken());
    }

    public void consumeBytes()
    {
        // The byte line holds two words before its first number, e.g. Bytes read: 10 written: 20.
        tokenizer.nextToken(); // Bytes
        tokenizer.nextToken(); // read
        bytesRead = Long.parseLong(tokenizer.nextToken());
        tokenizer.nextToken(); // written
        bytesWritten = Long.parseLong(tokenizer.nextToken());
    }

    public String toString()
    {
        return "Task Name: " + name + "\n"
            + "Count: " + count
            + " Ok: " + ok
            + " Failed: " + failed
            + " Timedout: " + timedout
            + " Transactions: " + transactions
            + "\n"
            + "Min: " + min
            + " Max: " + max
            + " Average: " + average
            + "\n"
            + "Bytes read: " + bytesRead
            + " written: " + bytesWritten
            + "\n";
    }
    
    public String toHtmlString()
    {
        String code = "";
        // A task with any failure is wrapped in a red font tag, which is closed below.
        if (failed > 0)
        {
            code = "<font color='ff0000'>";
        }
        // Name, min and max come from the input text and are escaped; the numbers need no
        // escaping.
        code += "Task Name: " + escapeHtml(name) + "<br>\n"
            + "Count: " + count
            + " Ok: " + ok
            + " Failed: " + failed
            + " Timedout: " + timedout
            + " Transactions: " + transactions
            + "<br>\n"
            + "Min: " + escapeHtml(min)
            + " Max: " + escapeHtml(max)
            + " Average: " + average
            + "<br>\n"
            + "Bytes read: " + bytesRead
            + " written: " + bytesWritten
            + "<br>\n";
        if (failed > 0)
        {
            code += "</font>";
        }
        return code;
    }

    private static String escapeHtml(String s)
    {
        // String.valueOf turns a null name into the text null instead of throwing.
        String value = String.valueOf(s);
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
